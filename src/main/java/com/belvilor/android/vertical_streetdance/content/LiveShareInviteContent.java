/*
 * Extends CommonShare with invite data: success, a wacoin amount, the inviteCode, the inviting
 * Anchor and a message.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.vertical_streetdance.share.model.CommonShare;

import java.io.Serializable;

public class LiveShareInviteContent extends CommonShare implements Serializable{

	/**
	 * Fixed so serialized instances keep deserializing after compatible class edits.
	 */
	private static final long serialVersionUID = -8351279273611348068L;

	@Expose
    public boolean success;

    @Expose
    public int wacoin;

    @Expose
    public String inviteCode;

    @Expose
    public Anchor inviteUser;

    @Expose
    public String message;


}
