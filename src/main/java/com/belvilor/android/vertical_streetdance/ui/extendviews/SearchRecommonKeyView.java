/*
 * Fills the content layout with a fixed title label followed by up to three underlined, clickable
 * suggestion words taken from a list. loadSearchKeyData rebuilds the children from scratch on each
 * call. Tapping a word hands its displayed text to the listener registered with
 * setOnRecommonKeyClickListener. Each click reads the listener field at click time, so the
 * listener may be set before or after the words are loaded.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

import java.util.List;

public class SearchRecommonKeyView extends LinearLayout{

    private LinearLayout mContentLayout;

    /**
     * Read only when a word is clicked; while it is null, clicks do nothing.
     */
    private OnRecommonKeyClickListener mListener;
    public SearchRecommonKeyView(Context context) {
        super(context);
        init();
    }

    public SearchRecommonKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layer_search_recommon_key, this);
        mContentLayout = (LinearLayout) findViewById(R.id.layout_key_content);
    }

    /**
     * 加载推荐搜索词，最多显示三个
     * @param keyList
     */
    public void loadSearchKeyData(List<String> keyList){
        // An empty list leaves the view's visibility and its previously loaded words untouched.
        if(!CommonUtil.isEmpty(keyList)){
            setVisibility(View.VISIBLE);
            // Removing all children first keeps repeated loads from stacking new words after the
            // old ones.
            mContentLayout.removeAllViews();
            mContentLayout.addView(createTitleView());
            for(int i = 0; i < keyList.size(); i++){
                // Stops after indices 0, 1 and 2, so a list of five keys yields the title plus
                // three words. The return ends the whole method, not just the loop.
                if(i>2)
                    return;
                mContentLayout.addView(createKeyTextView(keyList.get(i)));
            }
        }
    }

    private TextView createTitleView(){
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pm.setMargins(0, 0, ScreenUtil.dip2px(getContext(), 10), 0);

        TextView textView = new TextView(getContext());
        textView.setTextSize(18);
        textView.setSingleLine();
        textView.setTextColor(getContext().getResources().getColor(R.color.text_color_second_main));
        textView.setLayoutParams(pm);
        textView.setText("您要找的是不是:");
        return textView;
    }

    private TextView createKeyTextView(String key){
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pm.setMargins(0, 0, ScreenUtil.dip2px(getContext(), 10), 0);

        final TextView textView = new TextView(getContext());
        textView.setTextSize(18);
        textView.setTextColor(getContext().getResources().getColor(R.color.blue_normal));
        // The width cap, together with single-line mode, keeps one long word from taking unbounded
        // width in the row.
        textView.setMaxWidth(ScreenUtil.dip2px(getContext(), 200));
        textView.setSingleLine();
        textView.setLayoutParams(pm);
        // setFlags sets the whole flag set of this paint to just the underline flag.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // A null key still produces a clickable view, only with no text, so clicking it passes an
        // empty string to the listener.
        if (StringUtil.isNotNull(key)) {
            textView.setText(key);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击事件
                if(null != mListener){
                    // Sends the text shown on screen, so the listener receives exactly the word
                    // the user saw and tapped.
                    mListener.onKeyClick(textView.getText().toString());
                }
            }
        });
        return textView;
    }

    public interface OnRecommonKeyClickListener{
        void onKeyClick(String key);
    }

    public void setOnRecommonKeyClickListener(OnRecommonKeyClickListener listener){
        this.mListener = listener;
    }
}
