/*
 * Base class for sync requests: it keeps the reply Handler and takes the session user once, at
 * construction. Subclasses supply the URL, the parameters and the callbacks, and post
 * ISyncDataAction codes to mHandler.
 */
package com.belvilor.android.vertical_streetdance.sync.action;

import android.os.Handler;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.sync.ISyncDataAction;

public abstract class AbstractSyncAction extends StringRequestWrapper implements ISyncDataAction {

    protected UserInfo userInfo;

    protected final Handler mHandler;

    public AbstractSyncAction(Handler handler) {
        this.mHandler = handler;
        try {
            // If IllegalUserException is thrown, userInfo stays null. The history and topic
            // doAction methods then catch the resulting exception and post no message.
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
    }
}
