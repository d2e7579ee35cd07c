/*
 * Inflates a tag layout into this RelativeLayout and shows a Topic's name in its text view. All
 * three constructors run initView, so the text view exists before setTagTv is called, however the
 * view was created.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_streetdance.R;

public class TagSelectItemView extends RelativeLayout
{
 
    private TextView mTagTv;
    
    public TagSelectItemView(Context context) {
        super(context);
        initView();
    }

    public TagSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.layer_tag_select_view, this);
        mTagTv=(TextView)findViewById(R.id.tv_tag_item_view);
    }
 
    /**
     * The topic must be non-null; only its name is displayed.
     */
    public void setTagTv(Topic topic){
        mTagTv.setText(topic.name);
    }
}
