/*
 * Hosts a PSnapFragment in RELATED_SNAP mode for the identifier passed through invoke, under a
 * title bar that hides search and shows a share icon. onCreate reads the identifier before
 * initView, so the fragment is created with it. The share icon opens ShareActivity for the same
 * identifier with this screen's refer.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.fragments.PSnapFragment;

/**
 * 相关剪辑
 *
 */
public class RelatedSnapActivity extends BaseActivity implements View.OnClickListener {
	private String mIdentify;
	private PSnapFragment mSnapFragment;

	public static void invoke(Context context, String refer, String identify) {
		Intent intent = new Intent(context, RelatedSnapActivity.class);
		// source_refer is written here, but this class reads only identify.
		intent.putExtra("source_refer", refer);
		intent.putExtra("identify", identify);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related_snap_view);

		// If the intent has no extras, mIdentify stays null and is passed as null to both the
		// fragment and the share screen.
		if (getIntent().getExtras() != null) {
			mIdentify = getIntent().getStringExtra("identify");
		}

		initView();
		setListener();
	}

	private void setListener() {
		mTitleBar.mShareImageView.setOnClickListener(this);
	}

	private void initView() {
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mShareImageView.setVisibility(View.VISIBLE);
		mTitleBar.mTitleContent.setText("相关剪辑");

		mSnapFragment = PSnapFragment.getInstance(PSnapFragment.RELATED_SNAP, mIdentify, getRefer());
		getSupportFragmentManager().beginTransaction().add(R.id.container, mSnapFragment).commit();

	}

	@Override
	public String getRefer() {
		return "re_interest";
	}

	@Override
	public void onClick(View v) {
		// Compares by reference, so only the title bar's share icon triggers sharing.
		if (v == mTitleBar.mShareImageView){
			ShareActivity.invoke(this, mIdentify, getRefer(), ShareActivity.SHARE_COMMON_SNAP_TAG_TYPE);
		}
	}
}
