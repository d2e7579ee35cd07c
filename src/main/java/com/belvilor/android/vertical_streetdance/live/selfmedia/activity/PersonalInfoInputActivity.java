/*
 * Edits either the current user's nickname or their personal profile, chosen by the "type" extra
 * that invoke passes in, and returns RESULT_OK to the caller once the save succeeds. onCreate
 * reads the extras and the session user, builds the screen only for a user whose isSidUser is
 * false, and otherwise closes at once. The title-bar save button and the unsaved-changes dialog
 * both go through saveUserInfo, which checks the input with checkContent before it calls
 * SaveUserInfoTask. The task reports back through onSaveUserSuc, which closes the screen.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.manager.SensitiveWordManager;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.SaveUserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

/**
 * 用户昵称，个人简介编辑
 */
public class PersonalInfoInputActivity extends BaseActivity implements View.OnClickListener,
		SaveUserInfoTask.OnSaveUserListener {

	private EditText mInfoEditText;
	private TextView mInfoNumTv;
	private UserInfo mUserInfo;
	private String mContent;
	private String mType;
	private int mMaxLength;

	/**
	 * Starts the screen with request code 148, so the caller's onActivityResult should match 148
	 * and RESULT_OK to know that a save happened.
	 */
	public static void invoke(Activity activity, String content, String type) {
		Intent intent = new Intent(activity, PersonalInfoInputActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, 148);
	}
	
	@Override
	public String getRefer() {
		return "puser_edit_input";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtra();
		// With no session user, or a user for which isSidUser is true, the layout is never set and
		// the screen finishes without showing anything.
		if(mUserInfo != null && !mUserInfo.isSidUser()){
			setContentView(R.layout.layer_personnal_info_input);
			initView();
		}else{
			finish();
		}
	}
	
	private void getExtra(){
		mContent = getIntent().getStringExtra("content");
		mType = getIntent().getStringExtra("type");
		mUserInfo = Session.getInstance().getCurUserInfo();
	}
	
	private void initView(){
		mInfoEditText = (EditText)findViewById(R.id.edit_user_desc);
		mInfoNumTv = (TextView)findViewById(R.id.tv_desc_num);

		String editontent = "";
		String title = "";
		// Any type other than "type_modify_nickname" is treated as the profile editor: a
		// 60-character limit, five lines and a hint text, against 14 characters and one line for a
		// nickname.
		if("type_modify_nickname".equals(mType)){
			editontent = "";
			title = "昵称";
			mMaxLength = 14;
			mInfoEditText.setLines(1);
		}else{
			editontent = "彰显个性,畅所欲言";
			title = "个人简介";			
			mMaxLength = 60;
			mInfoEditText.setLines(5);
		}

		// The length filter is set before any text is loaded, so prefilled content longer than the
		// limit is cut to fit as well.
		mInfoEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength)});
		mInfoEditText.setHint(editontent);
		mInfoNumTv.setText(String.valueOf(mMaxLength));
		
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction3.setVisibility(View.VISIBLE);
		mTitleBar.mAction3.setText("保存");
		mTitleBar.mAction3.setTextColor(getResources().getColor(R.color.blue_normal));
		mTitleBar.mTitleContent.setText(title);

		// The listener must be attached before the prefilled text goes in, so the counter updates
		// for that text: a 3-character nickname shows 14 - 3 = 11.
		setListener();

		if(StringUtil.isNull(mContent)){
			mInfoEditText.setText("");
		}else{
			mInfoEditText.append(mContent);
		}
	}

	private void setListener(){
		mTitleBar.mAction3.setOnClickListener(this);

		mInfoEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many characters are left, not how many were typed: the limit minus the
				// current length, or the full limit when the field is empty.
				mInfoNumTv.setText(String.valueOf(StringUtil.isNull(mInfoEditText.getText().toString()) ?
						mMaxLength : mMaxLength - mInfoEditText.getText().toString().length()));
			}
		});
	}

	//过滤回车
	private String getEditContent(String regex){
		// The text is trimmed first, so leading and trailing spaces and line breaks never reach
		// the server, and the replace only runs when the text still has an inner "\n".
		String nickName = mInfoEditText.getText().toString().trim();
		try {
			//过滤输入框中的\n
			if(StringUtil.isNotNull(nickName) && StringUtil.isNotNull(regex) && nickName.contains("\n")){
				nickName = nickName.replaceAll(regex, "");
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return nickName;
	}

	@Override
	public void onClick(View v) {
		if(v == mTitleBar.mAction3){
			saveUserInfo();
		}
	}

	/**
	 * 保存个人信息
	 * */
	private void saveUserInfo(){
		String nickname = "";
		String autoGraph = "";

		// Only the field being edited comes from the input; the other field, the avatar and the
		// gender are sent again unchanged from the session user, because the task takes every
		// field at once.
		if("type_modify_nickname".equals(mType)){
			//过滤输入框中的\n
			nickname = getEditContent("\n");
			autoGraph = mUserInfo.signature;
		}else{

			nickname =  mUserInfo.nickName;
			autoGraph = getEditContent("");
		}
		if(checkContent()){
			SaveUserInfoTask saveUserInfoTask = new SaveUserInfoTask();
			saveUserInfoTask.saveUserInfo(this,mUserInfo.picAddress, nickname, autoGraph, mUserInfo.gender,getRefer(),this);
		}
	}

	/**
	 * 校验输入内容
	 * */
	private boolean checkContent(){
		String content = "";
		// The checks run in a fixed order and stop at the first failure, with one toast each: no
		// network, then empty input, then a sensitive-word match.
		if(!NetworkUtil.isConnected(this)){
			CommonUtil.showToast(this, getString(R.string.no_net_error), Toast.LENGTH_SHORT);
		}else{
			content = getEditContent("");
			if (StringUtil.isNull(content)) {
				CommonUtil.showToast(this, "输入的内容不能为空", Toast.LENGTH_SHORT);
			} else if (SensitiveWordManager
					.getInstance().hasIllegalNickname(content)) {
				CommonUtil.showToast(this,
						"您输入的内容违规或不合法", Toast.LENGTH_SHORT);
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		String curContent = mInfoEditText.getText().toString().trim();
		// Compares the trimmed input with the text the screen opened with; leaving without a
		// prompt only happens when they match.
		if(curContent.equals(mContent)){
			super.onBackPressed();
		}else{
			CommonDialog dialog = new CommonDialog(mContext);
			dialog.setMessage(new StringBuilder().append("你的")
					.append("type_modify_nickname".equals(mType)?"昵称":"简介")
					.append("未保存,是否要取消保存?").toString());
			// Choosing save in the dialog runs the same validation as the title-bar button, so a
			// failed check leaves the user on the screen.
			dialog.setPositiveListener("保存", v -> {
				dialog.hidDialog();
				saveUserInfo();
			});

			dialog.setCancelListener("不保存",v -> {
				dialog.hidDialog();
				finish();
			});
			dialog.showDialog();
		}
	}

	@Override
	public void onSaveUserSuc(String picAddress, String nickName, String autoGraph, String gender) {
		setResult(Activity.RESULT_OK);
		finish();
	}

}
