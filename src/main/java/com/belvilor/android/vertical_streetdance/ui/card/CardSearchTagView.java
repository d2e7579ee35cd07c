/*
 * Search row for a recommended tag. It shows the tag name, colors the hot-key ranges when a query
 * is active, and shows a description built from clip and video counts. A click opens the tag
 * detail screen and starts a ReportClickTagTask for the tag.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.model.HotKey;
import com.belvilor.android.vertical_streetdance.task.ReportClickTagTask;
import com.belvilor.android.vertical_streetdance.ui.TagDetailActivity;

public class CardSearchTagView extends AbstractCard<CardContent.Card> implements View.OnClickListener{

	private TextView mTagName;
	private TextView mDescription;

	public CardSearchTagView(Context context, String refer) {
		super(context, refer);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_search_tag_item, this);
		mTagName = (TextView)findViewById(R.id.tv_tag_name);
		mDescription = (TextView)findViewById(R.id.tv_desc);
		setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Clicks do nothing until a card with a recTag has been bound.
		if (mCard != null && mCard.recTag != null) {
			TagDetailActivity.invoke(mContext, mRefer, mCard.recTag.tag);
			new ReportClickTagTask().start(mCard.recTag.tag);
		}
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
		this.mCard = card;
		setData();
	}

	private void setData(){
		// setData dereferences mCard and recTag, so both must be non-null.
		String tagName = mCard.recTag.tag;
		// Highlighting needs a non-null query from the adapter and at least one hot key; otherwise
		// plain text is shown.
		if(!StringUtil.isNull(mAdapter.getQuery()) && !CommonUtil.isEmpty(mCard.hotkeys)){
			SpannableStringBuilder ssb = new SpannableStringBuilder(tagName) ;
			for (HotKey hotKey : mCard.hotkeys) {
				// Only ranges that checkRange accepts for this tag name get a colored span.
				if(checkRange(tagName,hotKey.start,hotKey.getEnd())){
					ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_waring)), hotKey.start, hotKey.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			mTagName.setText(ssb);
		}else{
			mTagName.setText(tagName);
		}
		// Example: 12 clips and 5 videos give "12剪辑.5视频". A single nonzero count appears without
		// the ".", and two zero counts leave the description empty.
		com.badlogic.gdx.utils.StringBuilder descriptionBuilder = new com.badlogic.gdx.utils.StringBuilder();
		if(mCard.recTag.qudianCount != 0){
			descriptionBuilder.append(mCard.recTag.qudianCount).append("剪辑");
			if(mCard.recTag.videoCount != 0){
				descriptionBuilder.append(".");
			}
		}
		if(mCard.recTag.videoCount != 0){
			descriptionBuilder.append(mCard.recTag.videoCount).append("视频");
		}
		mDescription.setText(descriptionBuilder.toString());
	}

}
