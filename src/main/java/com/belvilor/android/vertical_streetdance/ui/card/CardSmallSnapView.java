/*
 * Renders one snap as a compact list card with cover image, title, watch and favourite counts with
 * creation time, duration and an optional topic or draft flag, and routes taps to selection, a
 * popup menu, the topic page, or playback or cropping. setCardContent stores the card and
 * position, then setValueInfo fills every view from mCard.qudian, and onClick later acts on that
 * stored card. The refer passed at construction picks the variant: "studio_draft" and
 * "studio_snap" show the action button, and drafts open the crop screen instead of the player.
 * When the popup menu reports a deletion, deleteSnapSuccess removes the card from the adapter's
 * list.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.model.HotKey;
import com.belvilor.android.vertical_streetdance.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPlayActivity;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.vertical_streetdance.task.DeleteRemoteSnapTask;
import com.belvilor.android.vertical_streetdance.ui.BaseViewPageActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

import java.io.File;

/**
 * Also serves as the delete listener handed to the popup menu, so the menu's delete result comes
 * back here.
 */
public class CardSmallSnapView extends AbstractCard<CardContent.Card> implements OnClickListener, DeleteRemoteSnapTask.OnDeleteSnapListener {

    private TextView mSnapTitleTv;

    private ImageView mActionIv;

    private TextView mPlayCountTv;

    private TextView mSnapFlagTv;

    private ImageView mSnapIv;

    /**
     * Adapter position of the bound card, passed on to playback, topic detail and the popup menu.
     */
    private int mPosition;

    public ImageView mImgEdit;
    public View mLayerSnap;
    public View mEditModel;
    private TextView mDurationTv;
    /**
     * Format string for the duration label, loaded once in init and filled with qudian.duration on
     * each bind.
     */
    private String mShowSecodStr;

    public CardSmallSnapView(Context context, String refer) {
        super(context, refer);
        init();
    }

    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.list_item_small_snap_view, this);

        mSnapIv = (ImageView) findViewById(R.id.iv_snap_pic);

        mSnapTitleTv = (TextView) findViewById(R.id.tv_snap_title);

        mPlayCountTv = (TextView) findViewById(R.id.tv_play_count);
        mSnapIv = (ImageView) findViewById(R.id.iv_snap_pic);
        mActionIv = (ImageView) findViewById(R.id.img_video_action);
        mLayerSnap = findViewById(R.id.layer_snap);
        mImgEdit = (ImageView) findViewById(R.id.img_edit);
        mEditModel = findViewById(R.id.lv_card_edit_view);
        mDurationTv = (TextView) findViewById(R.id.tv_duration);
        mSnapFlagTv = (TextView) findViewById(R.id.tv_qudian_flag);
        mShowSecodStr = mContext.getString(R.string.snap_video_second);

        // The snap layer is sized to the screen width less 40 pixels (1080 becomes 1040), while
        // the edit root below takes the full screen width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = ScreenUtil.getScreenWidth(mContext) - 40;
        mLayerSnap.setLayoutParams(lp);


        LinearLayout.LayoutParams actionLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionLp.width = ScreenUtil.getScreenWidth(mContext);

        findViewById(R.id.lv_edit_card_root_view).setLayoutParams(actionLp);

        mActionIv.setOnClickListener(this);

        // The card, action button, edit overlay and flag label share this listener, so onClick
        // tells them apart by comparing the view.
        setOnClickListener(this);
        mEditModel.setOnClickListener(this);
        mSnapFlagTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Edit mode is checked first, so while the host activity is in edit mode a tap on any
        // listened view, including the action button or flag, toggles selection instead of doing
        // its own action.
        if (v == mEditModel || (mContext instanceof BaseViewPageActivity && ((BaseViewPageActivity) mContext).isEditMode)) {

            if (mContext instanceof BaseViewPageActivity) {
                // Toggles this card's membership in the activity's selection cache, so a second
                // tap removes what the first added; the icon is then set from the cache's actual
                // contents and the activity is told to refresh its selection state.
                if (((BaseViewPageActivity) mContext).getCardsCaches().contains(mCard)) {
                    ((BaseViewPageActivity) mContext).getCardsCaches().remove(mCard);
                } else {
                    ((BaseViewPageActivity) mContext).getCardsCaches().add(mCard);
                }

                setCheckBtnStatus(((BaseViewPageActivity) mContext).getCardsCaches().contains(mCard));

                ((BaseViewPageActivity) mContext).updataSelectStatus();
            }
        } else if (v == mActionIv) {
            showPopWindow();

        } else if (v == mSnapFlagTv) {
            Topic tp = mCard.qudian.getTopic();
            if (tp != null) {
                TopicDetailActivity.invoke(mContext, tp, mRefer, mReferCid, mPosition, TopicDetailActivity.TOPIC_SNAP);
            }
        } else if (mCard != null && mCard.qudian != null) {

            // Draft snaps open the crop screen; every other refer goes to playback with the
            // position.
            if ("studio_draft".equals(mRefer)) {
                SnapVideoCropActivity.invoke(mContext, mCard.qudian, true, mRefer);
            } else {
                SnapPlayActivity.invoke(mContext, mCard.qudian, mPosition, mRefer);
            }
        }
    }


    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {

        // A null card or null qudian leaves the view showing its previous content, including the
        // old position.
        if (card == null || card.qudian == null) return;
        mPosition = position;
        mCard = card;
        setValueInfo();
        if (mContext instanceof BaseViewPageActivity) {

            // The overlay and check icon are reset on every bind because a reused view may still
            // show the state of an earlier card.
            mEditModel.setVisibility(((BaseViewPageActivity) mContext).isEditMode ? VISIBLE : GONE);
            setCheckBtnStatus(((BaseViewPageActivity) mContext).getVideosCaches().contains(mCard));
        }


        // Snaps without a topic are reported with an empty cid.
        analyticsScanedSnaps(card.qudian, card.qudian.getTopic() == null ? "" : card.qudian.getTopic().cid, getCardRefer(), position);
    }

    private void setValueInfo() {

        if (StringUtil.isNotNull(mCard.qudian.imgUrl)) {
            ImageLoaderUtil.loadImage(mCard.qudian.imgUrl, mSnapIv);
        }


        mPlayCountTv.setText(String.format(mContext.getString(R.string.snap_desc_play_count_time), CommonUtil.getFilterCount(mCard.qudian.watchNum), CommonUtil.getFilterCount(mCard.qudian.favNum), DateHelper.transTimeToString(String.valueOf(mCard.qudian.created))));

        // Hidden first so a reused view doesn't keep an earlier card's topic label; shown again
        // only when a topic exists.
        mSnapFlagTv.setVisibility(View.GONE);

        Topic tp = mCard.qudian.getTopic();
        if (tp != null) {
            mSnapFlagTv.setVisibility(VISIBLE);
            mSnapFlagTv.setText(tp.name);
        }

        // Runs after the topic label and count text are set, so for drafts it overwrites both: the
        // flag shows the draft string and the count line keeps only the creation time.
        if ("studio_draft".equals(mRefer)) {
            mActionIv.setVisibility(VISIBLE);
            mSnapFlagTv.setVisibility(View.VISIBLE);
            mSnapFlagTv.setText(mContext.getString(R.string.snap_draft));
            mPlayCountTv.setText(DateHelper.transTimeToString(String.valueOf(mCard.qudian.created)));
        } else if ("studio_snap".equals(mRefer)) {
            mActionIv.setVisibility(VISIBLE);
        } else {
            mActionIv.setVisibility(GONE);
        }

        mDurationTv.setText(String.format(mShowSecodStr, mCard.qudian.duration));

        // Highlighting happens only when the adapter has a non-empty search query and the card
        // carries hotkeys; otherwise the plain title is set.
        String query = mAdapter.getQuery();
        if (!StringUtil.isNull(query) && !CommonUtil.isEmpty(mCard.hotkeys)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(mCard.qudian.title);
            for (HotKey hotKey : mCard.hotkeys) {

                // Ranges that checkRange rejects are skipped, so a hotkey lying outside the title
                // does not reach setSpan.
                if (checkRange(mCard.qudian.title, hotKey.start, hotKey.getEnd())) {
                    // The span end is passed as getEnd(), so the span covers from start up to
                    // that index.
                    ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_waring)), hotKey.start, hotKey.getEnd(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }

            mSnapTitleTv.setText(ssb);
        } else {
            mSnapTitleTv.setText(mCard.qudian.title);
        }
    }

    /**
     * Swaps between the selected and unselected icon; called both when binding and when a tap
     * toggles selection.
     */
    protected void setCheckBtnStatus(boolean isChecked) {
        mImgEdit.setImageResource((isChecked) ? R.drawable.ic_selected_blue_sel : R.drawable.ic_selected_blue_nor);
    }


    private void showPopWindow() {
        // The popup gets the adapter, snap and refer so it can act on the list, and this view as
        // the listener for a finished delete.
        AdapterItemMenuPopupWindow menuPopupWindow = new AdapterItemMenuPopupWindow(mContext, mPosition);
        menuPopupWindow.setAdapter(mAdapter);
        menuPopupWindow.setSnap(mCard.qudian);
        menuPopupWindow.setRefer(mRefer);
        menuPopupWindow.setDeleteSnapListener(this);
        menuPopupWindow.show();
    }

    @Override
    public void deleteSnapSuccess(Snap snap) {
        // Drafts also exist on the device: the video at localPath and the image at imgUrl, used
        // here as a file path, are deleted if present, then the SnapDao row. Both branches end by
        // removing mCard from the adapter's list and refreshing the whole list.
        if ("studio_draft".equals(mRefer)) {
            File deleteSnapFile = new File(snap.localPath);
            if (deleteSnapFile.exists()) {
                deleteSnapFile.delete();
            }

            File deleteSnapImgFile = new File(snap.imgUrl);
            if (deleteSnapImgFile.exists()) {
                deleteSnapImgFile.delete();
            }

            DaoManager.getDao(SnapDao.class).delete(snap);
            mAdapter.getList().remove(mCard);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.getList().remove(mCard);
            mAdapter.notifyDataSetChanged();
        }
    }

}
