/*
 * Shows a recommended tag's name with a "new" marker and, on tap, opens the tag's detail page and
 * starts a task that reports the click.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.task.ReportClickTagTask;
import com.belvilor.android.vertical_streetdance.ui.TagDetailActivity;

public class CardTagView extends AbstractCard<CardContent.Card> implements OnClickListener {

    private TextView mTagName;

    private TextView mNewStatus;

    public CardTagView(Context context, String refer) {
        super(context, refer);
        init();
    }

    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.include_tag_item, this);
        mTagName = (TextView) findViewById(R.id.tv_tag_name);
        mNewStatus = (TextView) findViewById(R.id.tv_new);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Both the navigation and the report are skipped if no card with a tag has been bound.
        if (mCard != null && mCard.recTag != null) {
            TagDetailActivity.invoke(mContext, mRefer,mCard.recTag.tag);
            new ReportClickTagTask().start(mCard.recTag.tag);
        }
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
        // Unlike onClick, binding does no null check: setData reads card.recTag directly, so the
        // card and its recTag must be non-null here.
        mPosition = position;
        mCard = card;
        setData();
    }

    private void setData() {
        mTagName.setText(mCard.recTag.tag);
        mNewStatus.setVisibility(mCard.recTag.isNew ? VISIBLE : GONE);
    }
}
