/*
 * Shows a list of Anchor entries as online-member rows, each drawn by an OnLineMemberView that is
 * given this adapter and its own position so the row can call removeItem. removeItem drops an
 * entry and, unless the refer is "paudience", passes the position to an optional
 * RemoveItemListener before redrawing the list.
 */
package com.belvilor.android.vertical_streetdance.popwindow.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.popwindow.live.view.OnLineMemberView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

public class OnLineMemberListAdapter extends AbsListAdapter<Anchor> {

    private String mRefer;
    private Live mLive;
    private RemoveItemListener mRemoveItemListener;

    public OnLineMemberListAdapter(Context context, RemoveItemListener removeItemListener, String refer, Live live) {
        super(context);
        this.mRefer = refer;
        this.mLive = live;
        this.mRemoveItemListener = removeItemListener;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        OnLineMemberView guanzhongView = new OnLineMemberView(mContext);
        // A recycled view is reused whenever one is passed in; inflating with a root returns the
        // OnLineMemberView itself, which is tagged with itself.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.online_member_item_view, guanzhongView);
            guanzhongView.initView(view);
            view.setTag(guanzhongView);
        } else {
            guanzhongView = (OnLineMemberView) view.getTag();
        }
        // Passing this adapter and pos lets the row call removeItem with the index it is showing.
        guanzhongView.setData(this, getList().get(pos), mRefer, mLive,pos);
        return view;
    }

    public void removeItem(int pos){
        // An empty list, or a pos at or past the end, is ignored: pos 5 on a 5-item list returns
        // without change.
        if (CommonUtil.isEmpty(getList())||getList().size()<=pos){
            return;
        }
        getList().remove(pos);
        // the audience list drops the item without telling the listener
        if (mRefer.equals("paudience")){
            notifyDataSetChanged();
            return;
        }

        // The listener receives the index after the entry has already left the list, and it may be
        // null.
        if (mRemoveItemListener!=null) {
            mRemoveItemListener.removeItem(pos);
        }
        notifyDataSetChanged();
    }

    /**
     * Callback for a removal; position is the index the entry held before it was removed.
     */
    public interface RemoveItemListener{
        void removeItem(int position);
    }
}
