/*
 * Topic search bar that only works inside a HotTopicsActivity, because init casts the context to
 * that class. Each edit to the keyword field passes through the TextWatcher, which toggles the
 * clear button and hands the new text to the activity's requestData. setKeyWord fills the field
 * without sending that request by clearing mInvokeListener for exactly one change. setEditFilter
 * can cap input length, with ASCII characters counting 1 and others counting 2. The clear button
 * empties the field and brings the keyboard back. init also records whether any speech-recognition
 * activity is installed.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.TagContent;
import com.belvilor.android.vertical_streetdance.ui.HotTopicsActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

/**
 * 话题搜索视图
 */
public class SearchTopicView extends LinearLayout implements View.OnClickListener {
    /**
     * 搜索模块切换布局
     */
    public ViewGroup mListArea;
    private ImageButton mDeleteImg;
    public View mDividerView;
    public ListView mSearchTipListView;
    public TextView mSearchActionTv;
    public EditText mKeywordEdit;
    public boolean mVoiceSearchAvailable = true;
    /**
     * One-shot suppression flag: setKeyWord sets it to false, and the next afterTextChanged skips
     * the request and restores it to true.
     */
    private boolean mInvokeListener = true;
    private boolean mShowSearchResult = true;
    private int mSearchType;
    private HotTopicsActivity mActivity;

    public SearchTopicView(Context context) {
        super(context);
        init();
    }

    public SearchTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * With mInvokeListener true, every change triggers a request, including one that empties the
     * field, so an empty key is also sent to the activity.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                mDeleteImg.setVisibility(View.VISIBLE);
                mSearchActionTv.setText("取消");
            } else {
                mDeleteImg.setVisibility(View.GONE);
                mSearchActionTv.setText("取消");
            }

            if (mInvokeListener) {
                getHistory(s.toString());
            } else {
                mInvokeListener = true;
            }

        }
    };
    final int mMaxLen = 20;
    /**
     * Counts width as 1 per ASCII char and 2 per other char, up to mMaxLen of 20. Example: dest
     * has 18 ASCII chars (count 18) and source is two CJK chars. The second loop reaches 20, then
     * 22 with sindex 2. Because 22 exceeds 20, sindex drops to 1, and only the first CJK char is
     * accepted.
     */
    InputFilter mFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int dindex = 0;
            int count = 0;
            // 根据Dest的内容计算下已经输入的字符数
            while (count <= mMaxLen && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            // 已有内容超过最大长度，截取已有内容返回
            if (count > mMaxLen) {
                // The loop stops right after count passes mMaxLen, so dindex is one past the
                // character that crossed the limit; subtracting 1 leaves that character out.
                return dest.subSequence(0, dindex - 1);
            }
            int sindex = 0;
            // count不大于最大长度，计算即将输入的字符数
            while (count <= mMaxLen && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            // 已经大于最大长度，将要输入的字符截取一段返回
            if (count > mMaxLen) {
                // sindex is one past the single character that pushed count over the limit (the
                // loop stops immediately after), so stepping back drops exactly that character.
                sindex--;
            }
            // 返回即将要输入的字符数，将这些字符保留，追加到Dest后。
            return source.subSequence(0, sindex);
        }
    };


    /**
     * setFilters replaces the whole filter array, so any filters set earlier, such as a maxLength
     * from XML, are no longer applied after this call.
     */
    public void setEditFilter() {
        mKeywordEdit.setFilters(new InputFilter[]{mFilter});
    }

    private void init() {
        // Throws ClassCastException if the view is inflated in any context other than a
        // HotTopicsActivity.
        mActivity = (HotTopicsActivity) getContext();
        LayoutInflater.from(mActivity).inflate(R.layout.include_search_topic_view, this);
        requestFocus();
        mDividerView = findViewById(R.id.v_divider);
        mSearchActionTv = (TextView) findViewById(R.id.tv_search_action);
        mKeywordEdit = (EditText) findViewById(R.id.et_search_keyword);
        mSearchTipListView = (ListView) findViewById(R.id.lv_search_tips);
        mListArea = (ViewGroup) findViewById(R.id.v_list_area);
        mListArea.setVisibility(View.GONE);
        mDeleteImg = (ImageButton) findViewById(R.id.img_clear);
        mKeywordEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取焦点并显示光标
                mKeywordEdit.requestFocus();
                mKeywordEdit.setCursorVisible(true);
            }
        }, 500);
        mKeywordEdit.addTextChangedListener(mTextWatcher);
        mDeleteImg.setOnClickListener(this);
        //语音搜索可用性
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // resolveActivity returns null when no installed activity handles ACTION_RECOGNIZE_SPEECH;
        // otherwise mVoiceSearchAvailable keeps its default of true.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            mVoiceSearchAvailable = false;
        }
    }

    /**
     * The view sends no request itself; every key goes straight to HotTopicsActivity.requestData,
     * which owns fetching and showing results.
     */
    private void getHistory(String key) {
        mShowSearchResult = true;
        //单次请求
        mActivity.requestData(key);
    }

    @Override
    public void onClick(View v) {
        if (v == mDeleteImg) {
            //清空关键字
            mKeywordEdit.setText("");
            // Focus and the forced soft keyboard are applied 100 ms later in a runnable posted on
            // this view, after the text change has been handled.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mKeywordEdit.requestFocus();
                    //弹出系统键盘
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mKeywordEdit, InputMethodManager.SHOW_FORCED);
                }
            }, 100);
        }
    }


    public void setKeyWord(String keyword) {
        // The flag must be cleared before setText, because setText calls afterTextChanged
        // synchronously. A null keyword puts the cursor at 0; otherwise the cursor goes at the
        // end.
        mInvokeListener = false;
        mKeywordEdit.setText(keyword);
        mKeywordEdit.setSelection(keyword != null ? keyword.length() : 0);
        mKeywordEdit.requestFocus();
    }

    /**
     * Inner adapter of keyword strings. Each row inflates list_item_search_history, hides its
     * delete icon and shows the keyword at that position.
     */
    public class SearchAdapter extends AbsListAdapter<String> {

        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        public String getItem(int position) {
            // Returns null when the list is empty or null instead of indexing into it.
            return CommonUtil.isEmpty(mList) ? null : mList.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            view = mInflater.inflate(R.layout.list_item_search_history, null);
            TextView ketTv = (TextView) view.findViewById(R.id.tv_history_keyword);
            view.findViewById(R.id.img_delete).setVisibility(GONE);
            ketTv.setText(getList().get(position));
            return view;
        }
    }

    /**
     * Request for topic suggestions. The URL carries q=key and size=10 against the HOT_TOPICS
     * endpoint, and an empty or null key yields an empty URL string.
     */
    private class SearchTipTask extends GsonRequestWrapper<TagContent> {

        private String key;

        public void setKey(String key) {
            this.key = key;
        }

        @Override
        protected String generalUrl() {
            String requestUrl = "";
            if (!TextUtils.isEmpty(key)) {
                ParamBuilder pb = new ParamBuilder();
                pb.append("q", key);
                pb.append("size", 10);
                requestUrl = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().HOT_TOPICS);
            }
            return requestUrl;
        }


        @Override
        protected void onSuccess(TagContent response) {
            if (!CommonUtil.isEmpty(response.tags)) {
            }
        }

        @Override
        protected void onError(int statusCode, VolleyError error) {
            // A failed request hides the whole list area.
            mListArea.setVisibility(View.GONE);
        }

        @Override
        protected void onAuthFailure(int tokenInvalid) {

        }
    }
}
