/*
 * Builds one chat-list row for a live room in a single SpannableStringBuilder shown in one
 * TextView: an optional white-on-colored " Lv.N " tag, some spaces, then the message text colored
 * by message kind. setCardContent writes the level prefix first. It then uses the message
 * element's type to choose displayGroupSystem, displayCustomMsg or a fixed upgrade prompt. It
 * always finishes in setBadge, which sets the text either at once or after a badge image loads.
 * The badge is inserted with MyIm, which centers the bitmap vertically in the line, and its
 * offsets depend on the exact prefix layout built in setCardContent.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.manager.ImUserInfoManager;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

/**
 * 直播间-系统消息
 * 
 */
public class LiveHallSysMsgItemView extends AbstractCard<ChatMsgInfo> {

	/**
	 * The row's only text view; the level tag, badge and message are all drawn in it.
	 */
	private TextView mLevel;

	public LiveHallSysMsgItemView(Context context, String refer) {
		super(context, refer);
		init();
	}

	/**
	 * Created once in init and reused by every bind; each bind makes a new builder, so reuse only
	 * ties it to the current text.
	 */
	private BackgroundColorSpan mBackColorSpan;

	public LiveHallSysMsgItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveHallSysMsgItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this and inflates into the card itself, so mLevel and mBackColorSpan
	 * exist before any setCardContent call.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.live_hall_tip_item_view, this);
		mLevel = (TextView) findViewById(R.id.my_level);
		mBackColorSpan = new BackgroundColorSpan(getResources().getColor(R.color.level_color));
	}

	@Override
	public void setCardContent(final ChatMsgInfo msgInfo, final int position, final ViewGroup parent) {
		// A null message leaves the view showing whatever the previous bind put there.
		if (msgInfo == null) {
			return;
		}

		final SpannableStringBuilder build = new SpannableStringBuilder();

		ImExtUserInfo userInfo = msgInfo.getIMUserInfo();

		// Levels of zero or below get no tag and no leading spaces, so the message starts at index
		// 0.
		if (userInfo.level > 0) {
			build.append(" Lv." + userInfo.level + " ");
			// Both spans cover only the " Lv.N " text, because EXCLUSIVE_EXCLUSIVE keeps text
			// appended later outside them. For example, level 12 gives " Lv.12 " with spans from 0
			// to 7.
			build.setSpan(mBackColorSpan, 0, build.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, build.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// With a badge picture there are three spaces, so the image can sit on the middle one
			// with a gap on each side; otherwise one space separates tag and message.
			if (userInfo.bigBadge != null && StringUtil.isNotNull(userInfo.bigBadge.pic)) {
				build.append("   ");
			} else {
				build.append(" ");
			}
		}

		// Null, Custom and Sound elements take their text and color from the attached user info,
		// GroupSystem reads the group system element, and any other type gets the fixed upgrade
		// prompt.
		final TIMElem e = msgInfo.getElem();
		if (e == null) {
			displayCustomMsg(msgInfo, build);
		} else if (msgInfo.getElem().getType() == TIMElemType.GroupSystem) {
			displayGroupSystem(msgInfo.getElem(), build);
		} else if (msgInfo.getElem().getType() == TIMElemType.Custom) {
			displayCustomMsg(msgInfo, build);
		} else if (TIMElemType.Sound == msgInfo.getElem().getType()) {
			displayCustomMsg(msgInfo, build);
		} else {
			// This branch sets the text itself, and setBadge below sets it again from the same
			// builder.
			build.append("[系统提示]请升级到最新版本,体验更棒的直播服务");
			mLevel.setTextColor(getResources().getColor(R.color.color_50_white));
			mLevel.setText(build);
		}
		// Runs after every branch, so the final setText, with or without badge, happens in
		// setBadge.
		setBadge(userInfo, build);
	}

	/**
	 * Sets the text either at once or when the 17x17 badge load ends. Failure and cancel show the
	 * text without the image. The callback holds this card's builder and sets text only while the
	 * view is still bound to that builder.
	 */
	private void setBadge(final ImExtUserInfo userInfo, final SpannableStringBuilder build) {
		// The tag is replaced on each bind. Once the row is rebound, callbacks from an earlier
		// load find a different builder and return.
		mLevel.setTag(build);
		if (userInfo.bigBadge != null && !StringUtil.isNull(userInfo.bigBadge.pic)) {
			// Requests a 17 by 17 bitmap. Text is only set inside the listener, so until a
			// callback arrives the view keeps its previous text.
			ImageLoaderUtil.preLoadImage(getContext(), userInfo.bigBadge.pic, ImageScaleType.EXACTLY_STRETCHED,
					R.drawable.transparent, 17, 17, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							if (mLevel.getTag() != build) {
								return;
							}
							mLevel.setText(build);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (mLevel.getTag() != build) {
								return;
							}
							// The first length is a guard that the builder is long enough to hold
							// the badge position, and it is then recomputed as the span start. For
							// example, level 5 gives " Lv.5 " of length 6, so the guard is 7 and
							// the span covers index 7 to 8, the middle of the three spaces. With
							// no level the span covers index 0 to 1.
							int length;
							if (userInfo.level > 0) {
								length = (" Lv." + userInfo.level + " ").length() + 1;
							} else {
								length = 1;
							}
							if (build.length() >= length) {
								// ALIGN_BASELINE is passed, but MyIm's own getSize and draw decide
								// where the image is placed.
								MyIm span = new MyIm(getContext(), loadedImage, DynamicDrawableSpan.ALIGN_BASELINE);
								if (userInfo.level > 0) {
									length = (" Lv." + userInfo.level + " ").length() + 1;
								} else {
									length = 0;
								}
								int length2;
								if (userInfo.level > 0) {
									length2 = (" Lv." + userInfo.level + " ").length() + 2;
								} else {
									length2 = 1;
								}
								build.setSpan(span, length, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								mLevel.setText(build);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							if (mLevel.getTag() != build) {
								return;
							}
							mLevel.setText(build);
						}
					});

		} else {
			mLevel.setText(build);
		}
	}

	/**
	 * The element is only used to look up the extended user info, and only non-empty data replaces
	 * the upgrade prompt. Color is set on the whole view, not as a span.
	 */
	private void displayGroupSystem(TIMElem e, SpannableStringBuilder build) {
		TIMGroupSystemElem groupSystem = (TIMGroupSystemElem) e;
		// 显示消息的内容
		String strTmp = "[系统提示]请升级到最新版本,体验更棒的直播服务";
		ImExtUserInfo extInfo = ImUserInfoManager.getInstance().getImExtUserInfo(groupSystem);
		if (StringUtil.isNotNull(extInfo.data)) {
			strTmp = "[系统消息]" + extInfo.data;
		}

		build.append(strTmp);
		mLevel.setTextColor(getResources().getColor(R.color.color_b2));
	}

	private void displayCustomMsg(ChatMsgInfo msgInfo, SpannableStringBuilder build) {
		ImExtUserInfo userInfo = msgInfo.getIMUserInfo();
		String mContent = userInfo.data;
		// Only content that is exactly one newline is emptied; every other string is appended as
		// it is.
		if (mContent.equals("\n")) {
			mContent = mContent.replaceAll("\n", "");
		}
		// Each branch appends the content and colors only that part, starting at the builder
		// length minus the data length, so the level tag keeps its white text. All types listed in
		// this condition share the red color.
		if ("forbid".equals(userInfo.type) || "unforbid".equals(userInfo.type) // 禁言 解禁言
				|| "mic_ban".equals(userInfo.type) // 禁止上麦
				|| "mic_unban".equals(userInfo.type)// 解除禁止上麦
				|| "notice".equals(userInfo.type) // 系统通知
				|| "change_live_mod".equals(userInfo.type) || "wacoin_reward_change".equals(userInfo.type)
				|| "asset".equals(userInfo.type) || "wacoinPk".equals(userInfo.type)
				|| "guardianship_offline_key".equals(userInfo.type)) {
			build.append(mContent);
			// The start uses userInfo.data rather than mContent. The two differ only in the
			// single-newline case, where getStart clamps the negative result.
			build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_normal)),
					getStart(build.length(), userInfo.data.length()), build.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if ("join".equals(userInfo.type)) { // 进入
			build.append(mContent);
			build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple)),
					getStart(build.length(), userInfo.data.length()), build.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if ("like".equals(userInfo.type)) { // 点赞
			build.append(mContent);
			build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_normal)),
					getStart(build.length(), userInfo.data.length()), build.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else if ("donate".equals(userInfo.type)) {
			build.append(mContent);
			// Gift kinds matched here are colored blue; every other donation uses light yellow.
			if (userInfo.isLeftInGift() || userInfo.isFullScreenGift() || "stamp".equals(userInfo.donate_type)
					|| userInfo.isWaquXiu() || "ar".equals(userInfo.donate_type) || "voice".equals(userInfo.donate_type) ||// 语音礼物
					"draw".equals(userInfo.donate_type)) {// 动感涂鸦
				build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_diamond)),
						getStart(build.length(), userInfo.data.length()), build.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_yellow)),
						getStart(build.length(), userInfo.data.length()), build.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if (userInfo.isLineMicMsg() || "global_top_comment".equals(userInfo.type)) { // 线上连接麦位
			// 全局从公屏飞出弹幕
			build.append(mContent);
			build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_diamond)),
					getStart(build.length(), userInfo.data.length()), build.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if ("top_comment".equals(userInfo.type) && userInfo.topComment != null) { // 弹幕

			// When topComment is null, this type falls through to the default gray branch at the
			// end.
			if (userInfo.topComment.isOffline) {
				// Offline comments show offlineReason instead of data, and the colored range is
				// measured from the reason's own length.
				build.append(userInfo.topComment.offlineReason);
				build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_normal)),
						getStart(build.length(), userInfo.topComment.offlineReason.length()), build.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				build.append(mContent);
				build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_diamond)),
						getStart(build.length(), userInfo.data.length()), build.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if ("share_live".equals(userInfo.type)) { // 公屏分享提示公告
			build.append(mContent);
			build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_yellow)),
					getStart(build.length(), userInfo.data.length()), build.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if ("redpackGrab".equals(userInfo.type)) {// 抢红包
			build.append(mContent);
			build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink_normal)),
					getStart(build.length(), userInfo.data.length()), build.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// Any type not matched above is shown in the default gray.
			build.append(mContent);
			build.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_b2)),
					getStart(build.length(), userInfo.data.length()), build.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	// 此处防止长度小于0时，导致span涂色异常
	private int getStart(int sumLength, int currentLength) {

		// Returns where the appended text begins: total length minus appended length, clamped to
		// 0. For example, total 10 and data 4 give 6. An empty builder with data "\n" (appended as
		// "") gives 0 minus 1, clamped to 0.
		if ((sumLength - currentLength) < 0) {
			return 0;
		}
		return sumLength - currentLength;
	}

	/**
	 * ImageSpan that centers its bitmap on the text line rather than resting it on the baseline.
	 */
	public class MyIm extends ImageSpan {

		public MyIm(Context context, int resourceId) {
			super(context, resourceId);
		}

		public MyIm(Context context, Bitmap bitmap, int verticalAlignment) {
			super(context, bitmap, verticalAlignment);
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			Drawable d = getDrawable();
			Rect rect = d.getBounds();
			if (fm != null) {
				Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
				int fontHeight = fmPaint.bottom - fmPaint.top;
				int drHeight = rect.bottom - rect.top;

				int top = drHeight / 2 - fontHeight / 4;
				int bottom = drHeight / 2 + fontHeight / 4;

				fm.ascent = -bottom;
				fm.top = -bottom;
				fm.bottom = top;
				fm.descent = top;
			}
			return rect.right;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
				Paint paint) {
			Drawable b = getDrawable();
			// save and restore keep this translation from affecting other drawing on the canvas.
			canvas.save();
			// Centers the drawable between the line's top and bottom. For example, top 0, bottom
			// 40 and image bottom 17 give (40 - 17) / 2 = 11 by integer division.
			int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
			canvas.translate(x, transY);
			b.draw(canvas);
			canvas.restore();
		}
	}

}
