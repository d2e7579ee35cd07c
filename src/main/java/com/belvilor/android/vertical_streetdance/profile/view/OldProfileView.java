/*
 * Inflates the profile content layout and fills its llayout_profiles container with four profile
 * rows, each followed by a spacer. In new-version mode it also adds a right-aligned text link
 * tagged "general_child". This view is the click listener for every row and the link, and onClick
 * passes the clicked view's tag, read as a String, to the selection listener.
 */
package com.belvilor.android.vertical_streetdance.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class OldProfileView extends AbsProfileView implements View.OnClickListener{

    private LinearLayout mProfilesLayout;

    public OldProfileView(Context context) {
        // Delegates with isNewVersion false, so no link row is added.
        this(context,false);
    }

    public OldProfileView(Context context,boolean isNewVersion) {
        super(context,isNewVersion);
        // Runs after super has stored mIsNewVersion, which updateProfile reads when choosing
        // whether to add the link.
        initProfileView();
    }

    public OldProfileView(Context context, AttributeSet attrs){
        super(context,attrs);
        // mIsNewVersion keeps its default false here, so inflation from XML never adds the link
        // row.
        initProfileView();
    }

    private void initProfileView(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates into this view, so findViewById can find the container on the next line.
        inflater.inflate(R.layout.include_profile_content,this);
        mProfilesLayout = (LinearLayout) findViewById(R.id.llayout_profiles);
        updateProfile();
    }

    /**
     * 设置cell的属性
     */
    private void updateProfile(){
        // Each of the four passes adds a row and a spacer, giving 8 children, or 10 once the link
        // and its spacer are added.
        for(int i = 0 ; i < 4;i++){
            View v = (LayoutInflater.from(getContext())).inflate(R.layout.include_item_profile, null);
            CircleImageView cimgProfileImage = (CircleImageView) v.findViewById(R.id.cimg_profile);
            TextView tvProfileName = (TextView) v.findViewById(R.id.tv_profile_name);
            TextView tvHottopicNames = (TextView) v.findViewById(R.id.tv_hottopic_names);
            v.setOnClickListener(this);
            mProfilesLayout.addView(v);
            mProfilesLayout.addView(getDividerView());
        }
        if (mIsNewVersion){
            // 前往儿童版
            TextView tvProfile = new TextView(getContext());
            tvProfile.setText("前往儿童版  >");
            tvProfile.setTextColor(getResources().getColor(R.color.color_22));
            tvProfile.setPadding(10, 10, 0,10);
            tvProfile.setOnClickListener(this);
            // This tag is the profile string that onClick hands to the listener.
            tvProfile.setTag("general_child");
            tvProfile.setBackgroundColor(getResources().getColor(R.color.blue_diamond));
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT);
            lparams.gravity = Gravity.RIGHT;
            mProfilesLayout.addView(tvProfile,lparams);
            mProfilesLayout.addView(getDividerView());
        }
    }

    /**
     * 获得cell之间的分割线
     */
    private View getDividerView(){
        View view = new View(getContext());
        // Spacer height comes from the global_padding dimension; its width fills the parent.
        int viewHeight = getResources().getDimensionPixelSize(R.dimen.global_padding);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,viewHeight);
        view.setLayoutParams(lparams);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set through setOnSelectProfileListener.
        if(null != mSelectProfileListener){
            mSelectProfileListener.onSelectProfile((String)v.getTag());
        }
    }

}
