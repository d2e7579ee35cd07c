/*
 * Deprecated section that shows guessed-tag cards in a LinearListView through a HomeAdapter and
 * hides itself when there are none.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;

import java.util.List;

@Deprecated
public class GuessTagsView extends RelativeLayout{
	
	private LinearLayout mGuessLayout;
	private LinearListView mListView;
	private HomeAdapter mAdapter;
	
	private String mRefer;
	
	public GuessTagsView(Context context, String refer) {
		super(context);
		// mRefer is set before init so the adapter receives it; the attribute-set constructors
		// leave it null.
		this.mRefer = refer;
		init();
	}
	
	public GuessTagsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public GuessTagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		inflate(getContext(), R.layout.include_guess_tags_view, this);
		mGuessLayout = (LinearLayout) findViewById(R.id.llayout_guess_tags);
		mListView = (LinearListView) findViewById(R.id.llv_guess_tags);
		mAdapter = new HomeAdapter(getContext(), mRefer);
		mListView.setAdapter(mAdapter);
	}
	
	public void setGuessTags(List<CardContent.Card> cards){
		// A list that CommonUtil.isEmpty accepts hides the layout but leaves the old cards in the
		// adapter; otherwise the list is replaced and the view is told to rebuild.
		if(CommonUtil.isEmpty(cards)){
			mGuessLayout.setVisibility(View.GONE);
		}else{
			mGuessLayout.setVisibility(View.VISIBLE);
			mAdapter.setList(cards);
			mListView.notifyDataChanged();
		}
	}
}
