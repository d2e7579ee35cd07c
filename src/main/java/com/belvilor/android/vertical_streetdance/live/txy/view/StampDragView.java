/*
 * Shows a gift stamp the viewer can drag over the screen and sends it with its position when
 * confirmed. setLiveGift loads the gift image and resets the stamp to its start point.
 * onTouchEvent moves the stamp and keeps it inside the screen, and onLayout puts it back at the
 * stored curX/curY on each pass. The confirm button posts the gift with that position as a
 * fraction of the screen. For a paid gift the diamond balance is lowered before the request and
 * raised again on any failure. On success the view hides and passes the returned message to the
 * activity's stamp helper.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.model.DrawPoint;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;

import java.util.ArrayList;
import java.util.List;

public class StampDragView extends RelativeLayout implements View.OnClickListener {
    /**
     * Set by setLiveGift; the confirm path reads it, so a gift must be set before the stamp is
     * shown.
     */
    private LiveGift liveGift;
    private boolean isBackpackGift;
    /**
     * Screen size in pixels, taken once in initLayout; used both to keep the stamp on screen and
     * to turn its position into fractions.
     */
    private int width;
    private int height;
    private float lastX;
    private float lastY;
    /**
     * Top-left corner of the stamp container in this view's pixels; onLayout and the request both
     * read these values.
     */
    private float curX;
    private float curY;
    private View stampContainer;
    private ImageView stampImageView;
    private ImageButton closeBtn;
    private TextView confirmBtn;
    private AvLiveActivity mAvLiveActivity;
    /**
     * Cleared after a successful send, so later touches fall through to default handling until
     * setLiveGift turns dragging back on.
     */
    private boolean isDragable = true;
    /**
     * Set when confirm is tapped and cleared in each of the three response callbacks; it blocks a
     * second send while one is pending.
     */
    private boolean isRequesting;
    private UserInfo userInfo;

    public StampDragView(Context context) {
        super(context);
        initLayout();
    }

    public StampDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public StampDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        // The cast needs this view to be inflated with an AvLiveActivity as its context, or it
        // throws ClassCastException.
        mAvLiveActivity = (AvLiveActivity) getContext();
        // Inflated without attaching and then added, so the container is a direct child whose
        // bounds onLayout and onTouchEvent can set.
        stampContainer = LayoutInflater.from(getContext()).inflate(R.layout.stamp_layout, this, false);
        addView(stampContainer);
        stampImageView = (ImageView) findViewById(R.id.stamp_iv);
        closeBtn = (ImageButton) findViewById(R.id.close_stamp_btn);
        confirmBtn = (TextView) findViewById(R.id.confirm_stamp_btn);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        height = dm.heightPixels;
        width = dm.widthPixels;
        closeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // Start point is the screen centre minus 66dp on each axis; for example, a 1080px width at
        // density 3 gives 540 - 198 = 342.
        curX = width/2 - ScreenUtil.dip2px(mAvLiveActivity, 66);
        curY = height/2 - ScreenUtil.dip2px(mAvLiveActivity, 66);
        // With no logged-in user, userInfo stays null here; setLiveGift reads the user again for
        // each gift, once the gift board has made sure of a login.
        try {
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
        }
    }

    /**
     * Resets dragging, takes the current user and moves the stamp back to the starting position
     * for each new gift.
     */
    public void setLiveGift(LiveGift liveGift, boolean isBackpackGift) {
        this.liveGift = liveGift;
        this.isBackpackGift = isBackpackGift;
        userInfo = Session.getInstance().getCurUserInfo();
        isDragable = true;
        curX = width/2 - ScreenUtil.dip2px(mAvLiveActivity, 66);
        curY = height/2 - ScreenUtil.dip2px(mAvLiveActivity, 66);
        // Reset in the same way as initLayout, so each new gift starts at the same point and not
        // where the last one was dropped.
        ImageLoaderUtil.loadImage(liveGift.pic, stampImageView);
    }

    public void hideView() {
        setVisibility(GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The parent layout is run first and then overridden, so a relayout does not snap the
        // dragged stamp back to where the XML puts it.
        super.onLayout(changed, l, t, r, b);
        // Each layout pass puts the stamp at the position that is sent with the gift.
        stampContainer.layout((int) curX, (int) curY, (int) curX + stampContainer.getWidth(), (int) curY + stampContainer.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming events here lets taps pass through once the stamp has been sent.
        if (!isDragable) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The delta is measured against the last touch point, which is updated below, since
                // the overlay that reports the touch stays in place while the stamp moves.
                int dx = (int) (x - lastX);
                int dy = (int) (y - lastY);
                // Each edge moves by the same delta, so the stamp keeps its size while moving.
                int left = stampContainer.getLeft() + dx;
                int top = stampContainer.getTop() + dy;
                int right = stampContainer.getRight() + dx;
                int bottom = stampContainer.getBottom() + dy;
                if (left < 0) {
                    left = 0;
                    right = left + stampContainer.getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + stampContainer.getHeight();
                }
                // Clamping keeps the whole box on screen; for example, a 396px-wide stamp at left
                // 700 with dx 50 has right 1146, which is cut to 1080, so left becomes 684.
                if (right > width) {
                    right = width;
                    left = right - stampContainer.getWidth();
                }
                if (bottom > height) {
                    bottom = height;
                    top = bottom - stampContainer.getHeight();
                }
                // Stored so the next layout pass and the sent coordinates match what is on screen.
                curX = left;
                curY = top;
                stampContainer.layout(left, top, right, bottom);
                lastX = x;
                lastY = y;
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes the later ACTION_MOVE events
        // reach this view.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_stamp_btn:
                setVisibility(GONE);
                break;
            case R.id.confirm_stamp_btn:
                if (isRequesting) {
                    return;
                }
                isRequesting = true;
                sendStampGift();
                break;
            default:
                break;
        }
    }

    /**
     * 礼物赠送
     */
    private void sendStampGift() {
        // Backpack gifts cost no diamonds, so only paid gifts lower the balance; each failure
        // callback adds the same amount back.
        if (!isBackpackGift) {
            userInfo.payWadiamond -= liveGift.wadiamond;
        }
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().DONATE_WADIAMOND;
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected int getTimeOutMs() {
                return 20 * 1000;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                final ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("lsid", getLiveLsid());
                map.put("type", liveGift.giftId);
                map.put("num", String.valueOf(1));
                // Sends "pack" for backpack gifts and an empty string for paid ones.
                map.put("consumeType", isBackpackGift ? "pack" : "");
                map.put("tabId", liveGift.tabId);
                DrawPoint point = new DrawPoint();
                // The top-left corner, not the centre, is sent as a screen fraction rounded to
                // three places; for example, 342 / 1080 = 0.31666…, which becomes 317 and then
                // 0.317.
                point.x = Math.round(curX / width * 1000) / 1000f;
                point.y = Math.round(curY / height * 1000) / 1000f;
                List<DrawPoint> list = new ArrayList<>();
                list.add(point);
                map.put("pointList", JsonUtil.toJson(list));
                // The shared public parameters are added to this same map before it is returned.
                PostParams.generalPubParams(map);
                return map;
            }

            @Override
            protected void onSuccess(ResultInfoContent response) {
                // Cleared before the result is checked, so both the success and the failure paths
                // allow a new try.
                isRequesting = false;
                if (response != null && response.success) {
                    setVisibility(GONE);
                    isDragable = false;
                    if (response.imMsg != null) {
                        List<DrawPoint> list = response.imMsg.pointList;
                        if (list != null && list.size() > 0) {
                            // Only messages that carry at least one point are drawn by the
                            // activity's stamp helper.
                            mAvLiveActivity.getStampViewHelper().addStamp(response.imMsg);
                        }
                    }
                } else {
                    // A response that arrives but is not successful is handled like a network
                    // error: the deducted diamonds are added back and a toast is shown.
                    if (!isBackpackGift) {
                        userInfo.payWadiamond += liveGift.wadiamond;
                    }
                    CommonUtil.showToast(getContext(), "送礼物失败!请重试", Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void onError(int status, VolleyError error) {
                isRequesting = false;
                if (!isBackpackGift) {
                    userInfo.payWadiamond += liveGift.wadiamond;
                }
                CommonUtil.showToast(getContext(), "送礼物失败!请重试", Toast.LENGTH_SHORT);
            }

            @Override
            protected void onAuthFailure(int status) {
                isRequesting = false;
                if (!isBackpackGift) {
                    userInfo.payWadiamond += liveGift.wadiamond;
                }
                CommonUtil.showToast(getContext(), "送礼物失败!请重试", Toast.LENGTH_SHORT);
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    public String getLiveLsid() {
        // An empty lsid is sent when the activity has no live object.
        return mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid;
    }
}
