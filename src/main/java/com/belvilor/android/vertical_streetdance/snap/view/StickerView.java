/*
 * Holds a sticker's placement as a centre in view pixels, a scale and a clockwise angle, and turns
 * them into one Matrix that drives drawing, hit testing and the corner handles alike. drawContent
 * renders the picture and single-line text at the sticker's own size, so getBitmap and onDraw
 * produce the same content, one untransformed and one transformed. Placement starts unset (centre
 * -1), is filled in by the first onSizeChanged, and nothing is drawn before that. onTouchEvent
 * picks a mode on ACTION_DOWN from the handles and the sticker area, updates placement as the
 * finger moves, and reports delete, move and tap to the OnStickerTouchListener.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.content.SnapResContent;

/**
 * A sticker (a picture with an optional text box) laid over the video or poster. It fills its
 * container and draws the sticker moved, scaled and turned; while selected it shows a frame with a
 * delete button (top left) and a turn-and-scale button (bottom right). Touches outside the sticker
 * pass on to the stickers below.
 */
public class StickerView extends View {

	/**
	 * The mode is chosen on ACTION_DOWN and kept until ACTION_UP; MODE_NONE also tells the default
	 * branch to stop consuming events.
	 */
	private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_ROTATE = 2, MODE_DELETE = 3;

	public SnapResSelectView mResSelectView;
	public SnapResContent.SnapRes mSnapRes;

	private ViewGroup mParent;
	private Bitmap mBitmap;
	private RectF mTextMargins = new RectF();
	private String mText = "";
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCtrlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mShowDrawController;
	private OnStickerTouchListener mListener;

	/**
	 * -1 marks placement not yet set; onSizeChanged fills it once, and onDraw skips drawing until
	 * then.
	 */
	private float mCenterX = -1, mCenterY = -1;
	private float mScale = 1;
	private float mAngle;
	/**
	 * Handle radius, 11 dp. It also sets the handle touch area (1.5 times) and the tap threshold
	 * used on ACTION_UP.
	 */
	private int mCtrlRadius;

	private int mMode;
	private float mDownX, mDownY, mLastX, mLastY;
	/**
	 * Captured on ACTION_DOWN on the turn handle. Each move is applied against these values rather
	 * than added up step by step, so rounding error does not build up.
	 */
	private float mStartDistance, mStartAngle, mStartScale, mStartRotation;

	public StickerView(Context context, boolean showDrawController, ViewGroup parent) {
		super(context);
		mShowDrawController = showDrawController;
		mParent = parent;
		mCtrlRadius = ScreenUtil.dip2px(context, 11);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCtrlPaint.setStrokeWidth(ScreenUtil.dip2px(context, 1.5f));
	}

	public void setOnStickerTouchListener(OnStickerTouchListener listener) {
		mListener = listener;
	}

	/**
	 * The picture and the text box inside it; a margin up to 1 is a fraction of the picture, a
	 * larger one is in picture pixels.
	 */
	public void setTextDraw(Bitmap bitmap, float marginLeft, float marginTop, float marginRight, float marginBottom) {
		mBitmap = bitmap;
		mTextMargins.set(marginLeft, marginTop, marginRight, marginBottom);
		invalidate();
	}

	/**
	 * A colour string such as "#ffffff"; an unreadable one keeps white.
	 */
	public void setFontColor(String fontColor) {
		try {
			mTextPaint.setColor(Color.parseColor(fontColor));
		} catch (Exception e) {
			mTextPaint.setColor(Color.WHITE);
		}
		invalidate();
	}

	public void resetText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	public String getText() {
		return mText;
	}

	public void setShowDrawController(boolean show) {
		mShowDrawController = show;
		invalidate();
	}

	public boolean isShowDrawController() {
		return mShowDrawController;
	}

	/** Turn in whole degrees, clockwise. */
	public int getAngle() {
		return Math.round(mAngle);
	}

	public float getScale() {
		return mScale;
	}

	/** Centre as a fraction (0 to 1) of the container's width. */
	public float getCenterX() {
		// Falls back to 0.5 before layout, so callers always get a fraction; a centre at 540 in a
		// width of 1080 gives 0.5.
		return getWidth() == 0 ? 0.5f : mCenterX / getWidth();
	}

	/** Centre as a fraction (0 to 1) of the container's height. */
	public float getCenterY() {
		return getHeight() == 0 ? 0.5f : mCenterY / getHeight();
	}

	/**
	 * The sticker at its own size, unturned and unscaled, with its text; the caller owns it.
	 */
	public Bitmap getBitmap() {
		// Without a usable picture the size defaults to 160×80 dp, so a text-only sticker still
		// has a box.
		int w = contentWidth(), h = contentHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawContent(new Canvas(bitmap));
		return bitmap;
	}

	private int contentWidth() {
		return mBitmap != null && !mBitmap.isRecycled() ? mBitmap.getWidth() : ScreenUtil.dip2px(getContext(), 160);
	}

	private int contentHeight() {
		return mBitmap != null && !mBitmap.isRecycled() ? mBitmap.getHeight() : ScreenUtil.dip2px(getContext(), 80);
	}

	private void drawContent(Canvas canvas) {
		int w = contentWidth(), h = contentHeight();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		if (TextUtils.isEmpty(mText)) {
			return;
		}
		// Example: picture 400×200 with margins 0.1, 0.2, 0.1, 0.2 gives left 40, top 40 and a
		// 320×120 box.
		float left = margin(mTextMargins.left, w), top = margin(mTextMargins.top, h);
		float boxW = w - left - margin(mTextMargins.right, w), boxH = h - top - margin(mTextMargins.bottom, h);
		// A box squeezed to nothing by the margins draws no text.
		if (boxW <= 0 || boxH <= 0) {
			return;
		}
		// One line, as large as the box allows.
		float size = boxH * 0.7f;
		mTextPaint.setTextSize(size);
		float textW = mTextPaint.measureText(mText);
		if (textW > boxW) {
			// Text width scales linearly with size, so multiplying by boxW/textW makes the line
			// just fit. An 84 px size measuring 480 px in a 320 px box drops to 56 px.
			mTextPaint.setTextSize(size * boxW / textW);
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent plus descent centres the glyphs
		// vertically on the middle of the box.
		canvas.drawText(mText, left + boxW / 2, top + boxH / 2 - (fm.ascent + fm.descent) / 2, mTextPaint);
	}

	private static float margin(float value, int size) {
		// Values of 1 and below count as fractions, so a margin of exactly 1 means the whole side,
		// not one pixel.
		return value <= 1 ? value * size : value;
	}

	private Matrix getStickerMatrix() {
		Matrix matrix = new Matrix();
		// Order matters: move the content centre to the origin, scale and turn around it, then
		// place it at the centre; post calls apply in call order.
		matrix.postTranslate(-contentWidth() / 2f, -contentHeight() / 2f);
		matrix.postScale(mScale, mScale);
		matrix.postRotate(mAngle);
		matrix.postTranslate(mCenterX, mCenterY);
		return matrix;
	}

	/** Corners in view coordinates: top left, top right, bottom right, bottom left. */
	private float[] getCorners() {
		int w = contentWidth(), h = contentHeight();
		float[] pts = {0, 0, w, 0, w, h, 0, h};
		// Mapping through the same matrix keeps the frame and handles on the drawn sticker at any
		// angle or scale.
		getStickerMatrix().mapPoints(pts);
		return pts;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mCenterX < 0 && w > 0) {
			// First layout: centred, and no wider than 60% of the container.
			mCenterX = w / 2f;
			mCenterY = h / 2f;
			// Example: container 1080 wide, picture 800 wide gives 648/800 = 0.81. A 400 px
			// picture keeps scale 1, because the first layout never enlarges.
			mScale = Math.min(1f, w * 0.6f / contentWidth());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Placement is unset, and drawing around a -1 centre would put the sticker in the wrong
		// place.
		if (mCenterX < 0) {
			return;
		}
		canvas.save();
		canvas.concat(getStickerMatrix());
		drawContent(canvas);
		canvas.restore();
		if (mShowDrawController) {
			float[] c = getCorners();
			mCtrlPaint.setColor(Color.WHITE);
			for (int i = 0; i < 4; i++) {
				// j wraps to 0, so the fourth edge closes the frame back to the first corner.
				int j = (i + 1) % 4;
				canvas.drawLine(c[i * 2], c[i * 2 + 1], c[j * 2], c[j * 2 + 1], mCtrlPaint);
			}
			// Delete sits on corner 0 (top left) and the turn handle on corner 2 (bottom right),
			// the same corners the hit tests in onTouchEvent check.
			drawButton(canvas, c[0], c[1], true);
			drawButton(canvas, c[4], c[5], false);
		}
	}

	private void drawButton(Canvas canvas, float x, float y, boolean delete) {
		mCtrlPaint.setColor(delete ? Color.parseColor("#FF4A4A") : Color.parseColor("#0099FF"));
		canvas.drawCircle(x, y, mCtrlRadius, mCtrlPaint);
		mCtrlPaint.setColor(Color.WHITE);
		float d = mCtrlRadius / 2f;
		if (delete) {
			canvas.drawLine(x - d, y - d, x + d, y + d, mCtrlPaint);
			canvas.drawLine(x - d, y + d, x + d, y - d, mCtrlPaint);
		} else {
			canvas.drawLine(x - d, y + d, x + d, y - d, mCtrlPaint);
			canvas.drawLine(x + d, y - d, x, y - d, mCtrlPaint);
			canvas.drawLine(x + d, y - d, x + d, y, mCtrlPaint);
		}
	}

	private boolean isInSticker(float x, float y) {
		Matrix inverse = new Matrix();
		// A matrix that cannot be inverted counts as a miss.
		if (!getStickerMatrix().invert(inverse)) {
			return false;
		}
		float[] pt = {x, y};
		// Mapping the touch back into content space turns a test against a turned rectangle into a
		// plain bounds check.
		inverse.mapPoints(pt);
		return pt[0] >= 0 && pt[0] <= contentWidth() && pt[1] >= 0 && pt[1] <= contentHeight();
	}

	private boolean isNear(float x, float y, float px, float py) {
		// Handles accept touches up to 1.5 radii from their centre, a wider area than the drawn
		// circle.
		return Math.hypot(x - px, y - py) <= mCtrlRadius * 1.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float[] c = getCorners();
				// Handles respond only while the controller shows, and delete is tested first, so
				// where the two handles overlap, delete wins.
				if (mShowDrawController && isNear(x, y, c[0], c[1])) {
					mMode = MODE_DELETE;
				} else if (mShowDrawController && isNear(x, y, c[4], c[5])) {
					mMode = MODE_ROTATE;
					mStartDistance = (float) Math.hypot(x - mCenterX, y - mCenterY);
					mStartAngle = (float) Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
					mStartScale = mScale;
					mStartRotation = mAngle;
				} else if (isInSticker(x, y)) {
					mMode = MODE_MOVE;
				} else {
					mMode = MODE_NONE;
					// Returning false lets the touch pass to views below, such as other stickers.
					return false;
				}
				mDownX = mLastX = x;
				mDownY = mLastY = y;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mMode == MODE_MOVE) {
					// Clamping to the parent's size keeps the centre on screen, even when the
					// sticker's edges go past it.
					int w = mParent != null ? mParent.getWidth() : getWidth();
					int h = mParent != null ? mParent.getHeight() : getHeight();
					mCenterX = Math.max(0, Math.min(w, mCenterX + x - mLastX));
					mCenterY = Math.max(0, Math.min(h, mCenterY + y - mLastY));
					if (mListener != null) {
						mListener.onMoving(this);
					}
				} else if (mMode == MODE_ROTATE && mStartDistance > 0) {
					// Scale follows the finger's distance from the centre against the starting
					// distance, with a floor of 0.2. Example: start 100 px, now 150 px, start
					// scale 1 gives 1.5.
					mScale = Math.max(0.2f, mStartScale * (float) Math.hypot(x - mCenterX, y - mCenterY) / mStartDistance);
					// Adds the change in the finger's bearing around the centre. With screen y
					// pointing down, positive atan2 angles are clockwise, which matches
					// postRotate.
					mAngle = mStartRotation + (float) Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX)) - mStartAngle;
				}
				mLastX = x;
				mLastY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				// A release within one handle radius of the press counts as a tap; longer drags
				// neither delete nor select.
				boolean click = Math.hypot(x - mDownX, y - mDownY) < mCtrlRadius;
				if (mMode == MODE_DELETE && click) {
					if (mListener != null) {
						mListener.onDelete(this);
					}
				} else if (mMode == MODE_MOVE && click) {
					// A tap on the sticker body selects it by showing the frame before the
					// listener hears of it.
					setShowDrawController(true);
					if (mListener != null) {
						mListener.onClick(this);
					}
				}
				mMode = MODE_NONE;
				return true;
			default:
				// Other actions, such as a second pointer, are consumed only while a gesture is
				// active.
				return mMode != MODE_NONE;
		}
	}

	public interface OnStickerTouchListener {
		void onDelete(StickerView stickerView);

		void onMoving(StickerView stickerView);

		void onClick(StickerView stickerView);
	}
}
