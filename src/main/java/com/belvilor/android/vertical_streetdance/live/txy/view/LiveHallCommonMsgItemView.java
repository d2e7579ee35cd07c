/*
 * Renders one live-hall chat message as a single styled line in a TextView. The line holds a
 * highlighted level tag, an optional badge image, a clickable coloured nickname and clickable
 * message text, over a rounded background tinted from the sender's settings. setCardContent starts
 * a fresh SpannableStringBuilder, records it in mCurrentBuilder, and has each helper append to it
 * in a fixed order; the badge offsets later depend on that order. The badge loads asynchronously,
 * and its callbacks only update the view while their builder is still the current one. Tapping the
 * nickname opens login or the sender's profile; tapping the message reports this card's position
 * to the replay listener.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.TIMTextElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

/**
 * Card bound to a ChatMsgInfo; the fields below hold state from the latest bind, which click
 * handlers and async callbacks read later.
 */
public class LiveHallCommonMsgItemView extends AbstractCard<ChatMsgInfo> {
    private LinearLayout mChatViewBg;
    private TextView mMyLevel;
    private BackgroundColorSpan mBackColorSpan;
    private ChatMsgInfo mChatMsgInfo;
    /**
     * Identity token for the latest bind: badge callbacks compare their builder against it by
     * reference, so a recycled card ignores images loaded for an earlier message.
     */
    private SpannableStringBuilder mCurrentBuilder;
    private Live mLive;
    /**
     * Position from the latest bind, handed to the replay listener when the message text is
     * tapped.
     */
    private int mPosition;
    private LiveHallChatView.LiveChatViewReplayListener mListener;

    public LiveHallCommonMsgItemView(Context mContext, String refer) {
        super(mContext, refer);
        init();
    }

    /**
     * Only this constructor sets mLive and mListener; with the others, message taps do nothing and
     * the login screen receives a null live.
     */
    public LiveHallCommonMsgItemView(Context mContext, LiveHallChatView.LiveChatViewReplayListener listener, String refer, Live live) {
        super(mContext, refer);
        this.mLive = live;
        this.mListener = listener;
        init();
    }

    public LiveHallCommonMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveHallCommonMsgItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_hall_msg_item_view, this);
        mMyLevel = (TextView) findViewById(R.id.my_level);
        mChatViewBg = (LinearLayout) findViewById(R.id.chat_view_bg);
        // Created once per view and attached to every new builder in setUserLever.
        mBackColorSpan = new BackgroundColorSpan(getResources().getColor(R.color.level_color));
    }

    @Override
    public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup rootView) {
        // A null message leaves whatever the previous bind displayed.
        if (chatMsgInfo != null) {
            mPosition = position;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Recorded before any asynchronous work starts, so callbacks from earlier binds
            // already see a different builder.
            mCurrentBuilder = builder;
            // Only text elements are fully rendered; any other element type gets a fixed notice
            // with no spans, and mChatMsgInfo keeps its old value.
            if (chatMsgInfo.getElem() instanceof TIMTextElem) {
                mChatMsgInfo = chatMsgInfo;
                ImExtUserInfo userInfo = chatMsgInfo.getIMUserInfo();
                // Order matters: setBadge computes its span offsets from the level text appended
                // first, and it is also the step that finally sets the text.
                setUserLever(builder, userInfo);
                setNickName(builder, userInfo);
                setChatContent(builder, userInfo, chatMsgInfo);
                setChatBackground(userInfo);
                setBadge(userInfo, builder);
            } else {
                builder.append("蛙趣用户：");
                builder.append("查看此消息,需升级到最新版");
                mMyLevel.setText(builder);
            }
            // Without LinkMovementMethod the ClickableSpans would never receive taps.
            mMyLevel.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setBadge(final ImExtUserInfo userInfo, final SpannableStringBuilder build) {
        // With no badge URL the text is shown at once, and the two placeholder spaces were never
        // appended.
        if (StringUtil.isNull(userInfo.badgeDress)) {
            mMyLevel.setText(build);
        } else {
            // Loads a 17x17 image; one of the callbacks below runs later, possibly after the card
            // has been rebound.
            ImageLoaderUtil.preLoadImage(getContext(), userInfo.badgeDress, ImageScaleType.EXACTLY_STRETCHED, R.drawable.transparent, 17, 17, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the text is still shown, just without the badge.
                    if (build == mCurrentBuilder) {
                        mMyLevel.setText(build);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (build != mCurrentBuilder) {
                        return;
                    }
                    MyIm span = new MyIm(getContext(), bitmap, ImageSpan.ALIGN_BASELINE);
                    // For level 12 the tag " Lv.12 " has length 7, so the span covers [8, 9), the
                    // second of the two spaces appended after the tag; for level 0 or below it
                    // covers [0, 1), the tag's first character.
                    build.setSpan(span, userInfo.level > 0 ? ((" Lv." + userInfo.level + " ").length() + 1) : 0, userInfo.level > 0 ? ((" Lv." + userInfo.level + " ").length() + 2) : 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mMyLevel.setText(build);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (build == mCurrentBuilder) {
                        mMyLevel.setText(build);
                    }
                }
            });
        }
    }

    private void setUserLever(SpannableStringBuilder builder, ImExtUserInfo userInfo) {
        // Levels of 0 or below are shown as level 1, with one extra trailing space.
        if (userInfo.level > 0) {
            builder.append(" Lv." + userInfo.level + " ");
        } else {
            builder.append(" Lv.1  ");
        }
        // The highlight covers only the level tag, because it is applied before the badge spaces
        // are appended.
        builder.setSpan(mBackColorSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Two spaces act as placeholders that the badge image span later replaces visually.
        builder.append(StringUtil.isNotNull(userInfo.badgeDress) ? "  " : "");
    }

    private void setNickName(SpannableStringBuilder builder, final ImExtUserInfo userInfo) {
        if (StringUtil.isNotNull(userInfo.nickName)) {
            int color;
            if (StringUtil.isNotNull(userInfo.charColor)) {
                color = parseUserColor(userInfo.charColor, getResources().getColor(R.color.white));
            } else {
                color = getResources().getColor(R.color.white);
            }
            // Names of 8 or more characters become their first 8 plus "...", so "abcdefghij"
            // becomes "abcdefgh..."; this writes back into userInfo.nickName.
            if (userInfo.nickName.length() >= 8) {
                userInfo.nickName = userInfo.nickName.substring(0, 8) + "...";
            }
            builder.append(" " + userInfo.nickName + ": ");
            final int spanColor = color;
            ClickableSpan mClickNameSpan = new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                    showUserView(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(spanColor);
                }
            };
            // The start offset steps back over the leading space, the name and the trailing ": ",
            // so for " Tom: " all 6 appended characters are clickable.
            builder.setSpan(mClickNameSpan, builder.length() - userInfo.nickName.length() - 3, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Without a nickname a fixed prefix is shown with no click or colour span.
            builder.append("蛙趣用户：");
        }
    }

    private void setChatContent(SpannableStringBuilder builder, ImExtUserInfo userInfo, ChatMsgInfo chatMsgInfo) {
        // Captured before appending so the span covers only the message text.
        int mStartPosition = builder.length();
        String mContent = ((TIMTextElem) chatMsgInfo.getElem()).getText();
        // Newlines are removed so the message stays on one line, then it is cut to at most 60
        // characters.
        if (mContent.contains("\n")) {
            mContent = mContent.replaceAll("\n", "");
        }
        if (mContent.length() > 60) {
            mContent = mContent.substring(0, 60);
        }
        builder.append(mContent);
        int color;
        if (StringUtil.isNotNull(userInfo.charColor)) {
            color = parseUserColor(userInfo.charColor, getResources().getColor(R.color.white));
        } else {
            color = getResources().getColor(R.color.white);
        }

        final int spanColor = color;
        ClickableSpan mReplaySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Does nothing for cards built without a listener.
                if (mListener != null) {
                    mListener.replay(mPosition);
                }
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
                textPaint.setColor(spanColor);
            }
        };
        builder.setSpan(mReplaySpan, mStartPosition, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void setChatBackground(ImExtUserInfo userInfo) {
        // Assumes the layout background is a GradientDrawable; mutate() stops the colour change
        // from leaking into other views that share its state.
        GradientDrawable gradientDrawable = (GradientDrawable) mChatViewBg.getBackground();
        gradientDrawable.mutate();
        // A sender colour wins and falls back to transparent if unparseable; otherwise level 6 and
        // above get a fixed tint and lower levels stay fully transparent.
        if (StringUtil.isNotNull(userInfo.bgColor)) {
            gradientDrawable.setColor(parseUserColor(userInfo.bgColor, Color.TRANSPARENT));
        } else {
            if (userInfo.level >= 6) {
                gradientDrawable.setColor(Color.parseColor("#7D9125f8"));

            } else {
                gradientDrawable.setColor(Color.parseColor("#00000000"));
            }
        }
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.padding5));

    }

    /**
     * Colours arrive without '#', so "FF0000" is parsed as "#FF0000"; malformed input returns
     * defaultColor instead of throwing.
     */
    private int parseUserColor(String value, int defaultColor) {
        try {
            return Color.parseColor("#" + value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    private void showUserView(View widget) {
        // Clears the tap highlight so the clicked span does not flash a background.
        if (widget instanceof TextView) {
            ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
        // Guests are sent to login instead of a profile.
        if (!Session.getInstance().isLogined()) {
            LoginControllerActivity.invoke(mContext, 0, mRefer, mLive, mContext.getString(R.string.login_tip_start_live), "chat");
        } else if (mChatMsgInfo != null && !Session.getInstance().isCurrentUser(mChatMsgInfo.getIMUserInfo().uid)) {
            UserInfoTask userInfoTask = new UserInfoTask(mContext, mChatMsgInfo.getIMUserInfo().uid, new UserInfoTask.LiveUserInfoListener() {

                @Override
                public void getUserInfoSuccess(LiveUserInfoContent content) {

                    // Responses without anchor data are ignored.
                    if (content == null || content.anchor == null) {
                        return;
                    }
                    try {
                        Live mLive = null;
                        UserInfo userInfo = Session.getInstance().getUserInfo();
                        if (!userInfo.isSidUser()) {
                            String mGuardUid = "";
                            String mLiveAnchorUid = "";
                            if (mContext != null)
                                mLive = ((AvLiveActivity) mContext).getLive();
                            if (mLive != null) {
                                if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                                    mGuardUid = mLive.guardianship.uid;
                                }
                                if (StringUtil.isNotNull(mLive.uid)) {
                                    mLiveAnchorUid = mLive.uid;
                                }
                            }
                            // Guard and anchor uids stay empty strings when the live or those
                            // fields are missing, and the live id is empty without a live.
                            LivePortraitActivity.invoke(mContext, content.anchor, mGuardUid, mLiveAnchorUid, mLive == null ? "" : mLive.lsid, userInfo.isLiveCreater, mRefer, "chat");
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }

                @Override
                public void getUserInfoFail() {

                }
            });
            // Starts the fetch; the listener above receives the parsed LiveUserInfoContent.
            userInfoTask.start(LiveUserInfoContent.class);
        }
    }


    // ImageSpan that draws its image vertically centered in the line
    public class MyIm extends ImageSpan {
        public MyIm(Context context, int resourceId) {
            super(context, resourceId);
        }

        public MyIm(Context context, Bitmap b, int verticalAlignment) {
            super(context, b, verticalAlignment);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
            // Reports metrics centred on the image: with an image 40 high and a font 20 high, top
            // is 15 and bottom 25, giving ascent -25 and descent 15. The returned width is the
            // bounds' right edge.
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fontMetricsInt != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;
                fontMetricsInt.ascent = -bottom;
                fontMetricsInt.top = -bottom;
                fontMetricsInt.bottom = top;
                fontMetricsInt.descent = top;
            }
            return rect.right;

        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            canvas.save();
            // Centres the image between line top and bottom: with top 0, bottom 60 and bounds
            // bottom 40 the image is shifted down 10.
            int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

}
