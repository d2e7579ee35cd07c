/*
 * Shows a person's badges in a LinearListView fed by a PersonalBadgeAdapter. Each of the three
 * constructors inflates the same layout, looks up the list and creates the adapter, so
 * setBadgeList can be called right after construction.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.selfmedia.adapter.PersonalBadgeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;

import java.util.List;

public class PersonBadgesView extends LinearLayout {

	private LinearListView mBadgeListView;
	private PersonalBadgeAdapter mBadgeAdapter;
	
	/**
	 * Marked this way because the three-argument LinearLayout constructor exists only from API 11.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PersonBadgesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_personal_badges_view, this);
		mBadgeListView = (LinearListView) findViewById(R.id.ll_badge);
		mBadgeAdapter = new PersonalBadgeAdapter(getContext());
	}
	
	public PersonBadgesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_personal_badges_view, this);
		mBadgeListView = (LinearListView) findViewById(R.id.ll_badge);
		mBadgeAdapter = new PersonalBadgeAdapter(getContext());
	}

	public PersonBadgesView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_personal_badges_view, this);
		mBadgeListView = (LinearListView) findViewById(R.id.ll_badge);
		mBadgeAdapter = new PersonalBadgeAdapter(getContext());
	}

	/**
	 * A null or empty list returns without touching the adapter, so the badges shown before stay
	 * visible. Any other list is handed to the adapter, and the adapter is attached again on every
	 * call.
	 */
	public void setBadgeList(List<Badge> badgeList){
		if(!CommonUtil.isEmpty(badgeList)){
			mBadgeAdapter.setList(badgeList);
			mBadgeListView.setAdapter(mBadgeAdapter);
		}
	}
	
}
