/*
 * Shows an anchor's nickname, gender, room id and signature, and lets the user edit or copy them.
 * setAnchor must run before any click, because onClick, selectGender and onSaveUserSuc read
 * mAnchor without a null check. Tapping the nickname or signature row opens
 * PersonalInfoInputActivity with the current value and a type key. A gender change goes from a
 * list dialog into SaveUserInfoTask, and its success callback writes only the new gender back into
 * mAnchor before refreshing the label. The copy button copies the room id text that is shown on
 * screen.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.PersonalInfoEditActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.PersonalInfoInputActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.SaveUserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

/**
 * 个人信息编辑
 */
public class PersonalInfoEditView extends RelativeLayout implements View.OnClickListener, SaveUserInfoTask.OnSaveUserListener{

    private Anchor mAnchor;
    /**
     * Field initializers run after super(context) has returned, so getContext() is already set
     * here. The cast throws ClassCastException unless the view is created inside a
     * PersonalInfoEditActivity.
     */
    private PersonalInfoEditActivity mActivity = (PersonalInfoEditActivity) getContext();

    private RelativeLayout mNickNameLayout;
    private RelativeLayout mGenderLayout;
    private RelativeLayout mDescLayout;

    private TextView mNickNameTv;
    private TextView mGenderTv;
    private TextView mRoomIdTv;
    private TextView mRoomIdCopyBtn;
    private TextView mDescTv;

    public PersonalInfoEditView(Context context) {
        super(context);
        // Passing this as the root attaches the layout's children to this view, so the
        // findViewById calls below can find them. The other two constructors repeat the same
        // inflate-and-bind steps.
        inflate(getContext(), R.layout.include_personal_info_edit_view, this);
        mNickNameLayout = (RelativeLayout)findViewById(R.id.rlayout_anchor_nickname);
        mGenderLayout = (RelativeLayout)findViewById(R.id.rlayout_anchor_gender);
        mDescLayout = (RelativeLayout)findViewById(R.id.rlayout_anchor_desc);

        mNickNameTv = (TextView)findViewById(R.id.tv_anchor_nickname);
        mGenderTv = (TextView)findViewById(R.id.tv_anchor_gender);
        mRoomIdTv = (TextView)findViewById(R.id.tv_anchor_roomId);
        mRoomIdCopyBtn = (TextView)findViewById(R.id.tv_copy_roomId);
        mDescTv = (TextView)findViewById(R.id.tv_anchor_desc);

        mNickNameLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mDescLayout.setOnClickListener(this);
        mRoomIdCopyBtn.setOnClickListener(this);
    }

    public PersonalInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_personal_info_edit_view, this);
        mNickNameLayout = (RelativeLayout)findViewById(R.id.rlayout_anchor_nickname);
        mGenderLayout = (RelativeLayout)findViewById(R.id.rlayout_anchor_gender);
        mDescLayout = (RelativeLayout)findViewById(R.id.rlayout_anchor_desc);

        mNickNameTv = (TextView)findViewById(R.id.tv_anchor_nickname);
        mGenderTv = (TextView)findViewById(R.id.tv_anchor_gender);
        mRoomIdTv = (TextView)findViewById(R.id.tv_anchor_roomId);
        mRoomIdCopyBtn = (TextView)findViewById(R.id.tv_copy_roomId);
        mDescTv = (TextView)findViewById(R.id.tv_anchor_desc);

        mNickNameLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mDescLayout.setOnClickListener(this);
        mRoomIdCopyBtn.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PersonalInfoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_personal_info_edit_view, this);
        mNickNameLayout = (RelativeLayout)findViewById(R.id.rlayout_anchor_nickname);
        mGenderLayout = (RelativeLayout)findViewById(R.id.rlayout_anchor_gender);
        mDescLayout = (RelativeLayout)findViewById(R.id.rlayout_anchor_desc);

        mNickNameTv = (TextView)findViewById(R.id.tv_anchor_nickname);
        mGenderTv = (TextView)findViewById(R.id.tv_anchor_gender);
        mRoomIdTv = (TextView)findViewById(R.id.tv_anchor_roomId);
        mRoomIdCopyBtn = (TextView)findViewById(R.id.tv_copy_roomId);
        mDescTv = (TextView)findViewById(R.id.tv_anchor_desc);

        mNickNameLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mDescLayout.setOnClickListener(this);
        mRoomIdCopyBtn.setOnClickListener(this);
    }

    /**
     * A null anchor is ignored, and the fields keep whatever the previous call set. The room id is
     * a number, so it is turned into text with String.valueOf.
     */
    public void setAnchor(Anchor anchor){
        if(anchor != null){
            this.mAnchor = anchor;
            mNickNameTv.setText(anchor.nickName);
            setGender();
            mRoomIdTv.setText(String.valueOf(anchor.roomId));
            mDescTv.setText(anchor.autograph);
        }
    }

    //设置性别
    private void setGender() {
        // A non-empty "man" shows 男. Any other non-empty value, such as "lady", shows 女. An empty
        // or missing gender, which the dialog stores for its third choice, shows 保密.
        if(StringUtil.isNotNull(mAnchor.gender)) {
            mGenderTv.setText("man".equals(mAnchor.gender) ? "男" : "女");
        } else {
            mGenderTv.setText("保密");
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the view by reference against the bound children. Launching the
        // input screen casts the context to BaseActivity.
        if(v == mNickNameLayout) {
            PersonalInfoInputActivity.invoke((BaseActivity) getContext(), mAnchor.nickName ,"type_modify_nickname");
        } else if(v == mGenderLayout) {
            selectGender();
        } else if(v == mDescLayout) {
            PersonalInfoInputActivity.invoke((BaseActivity) getContext(), mAnchor.autograph ,"type_modify_desc");
        }else if(v == mRoomIdCopyBtn) {
            // The id is read from the TextView rather than from mAnchor. Before setAnchor has
            // filled it, the text is empty, and StringUtil.isNotNull stops the copy.
            String roomid = mRoomIdTv.getText().toString();
            if(StringUtil.isNotNull(roomid)) {
                ShortcutsUtil.copy2Clipboard(roomid);
            }
        }
    }

    //选择性别
    private void selectGender() {
        AlertDialog.Builder reportBuilder = new AlertDialog.Builder(getContext());
        String[] reportArgs = getContext().getResources().getStringArray(R.array.anchor_gender);
        reportBuilder.setCancelable(true);
        // The tapped index maps to a stored value: 0 becomes "man", 1 becomes "lady", and 2
        // becomes an empty string. The order of R.array.anchor_gender must match this mapping. An
        // index outside the cases also saves an empty string.
        reportBuilder.setItems(reportArgs, (dialogInterface, item) -> {
            String gender = "";
            switch (item) {
                case 0:
                    gender = "man";
                    break;
                case 1:
                    gender = "lady";
                    break;
                case 2:
                    gender = "";
                    break;
            }
            // The picture, nickname and signature are sent back unchanged along with the new
            // gender. This view receives the result as the OnSaveUserListener.
            new SaveUserInfoTask().saveUserInfo(mActivity, mAnchor.picAddress, mAnchor.nickName, mAnchor.autograph,
                    gender, mActivity.getRefer(),this);
        });
        // The dialog is shown only when the context is an Activity that is not finishing. Showing
        // a dialog on a finishing Activity can fail with a window token error.
        if (!(getContext() instanceof Activity) || ((Activity) getContext()).isFinishing()) {
            return;
        }
        final AlertDialog dialog = reportBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onSaveUserSuc(String icon, String nickName,String autoGraph, String gender) {
        mAnchor.gender = gender;
        setGender();
        mActivity.notifyPhotoAlbum();
    }

}
