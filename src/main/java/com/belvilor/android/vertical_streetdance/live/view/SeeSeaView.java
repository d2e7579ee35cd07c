/*
 * Plays a one-shot scene: a tinted sky with a drifting cloud and pulsing sun, an ocean and island
 * that rise from the bottom edge, bubbles and fish that start once the island has risen, two
 * flapping birds that cross along a curve once, and a word image revealed left to right and then
 * covered by a shimmering gloss layer. initRes loads the bitmaps and builds the off-screen buffers
 * and the animators that do not depend on size. initRects runs from onMeasure once the size is
 * known; it builds every rectangle and the size-dependent animators, then either asks the listener
 * to call start() or calls start() itself. Each animator's update listener only writes a field,
 * and most also invalidate. onDraw reads those fields and composes every layer, redrawing the bird
 * and word images in off-screen bitmaps each frame. stop() recycles every bitmap and cancels every
 * animator, after which nothing is drawn.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;

public class SeeSeaView extends View {

	/**
	 * Callbacks for a host that wants to control when the scene starts. onAnimationReady fires
	 * from initRects once the rectangles and animators exist, and the host must then call start(),
	 * because with a listener set the view does not start itself. onAnimationComplete fires when
	 * the gloss sweep over the words ends.
	 */
	public interface HeavyAnimationViewListener {
		void onAnimationReady();

		void onAnimationComplete();
	}

	private Context context;
	private HeavyAnimationViewListener listener;
	/**
	 * Screen size in pixels, used for realScale and the bird's flight path. Drawing rectangles use
	 * the measured realWidth and realHeight instead.
	 */
	private Point screenPoint;
	// 屏幕密度
	private float density;
	/**
	 * Common scale for most bitmaps. The ocean uses realScale + 0.3, and the bubble height uses
	 * realScale - 0.2.
	 */
	private float realScale;
	// 用于返回测量出的宽和高
	private int realWidth, realHeight;
    // 是否吐泡泡
	private boolean drawBubble;

	// 云彩相关
	private Bitmap cloudBitmap;
	/**
	 * cloudRect is the scaled source size and cloudCurRect the on-screen destination. onDraw moves
	 * the destination's horizontal edges to cloudCurLeft each frame.
	 */
	private Rect cloudRect, cloudCurRect;
	private int cloudCurLeft;
	/**
	 * Slides the cloud across the width over 15 seconds. It is created in initRects because its
	 * end value needs realWidth.
	 */
	private ValueAnimator cloudAnim;

	// 太阳相关
	private Bitmap sunlightBitmap;
	/**
	 * Pulses sunlightScale between 0.5 and 1.0 forever, reversing on each cycle.
	 */
	private ValueAnimator sunlightAnimator;
	private float sunlightScale;
	/**
	 * sunlightCurRect keeps its top-left at the origin. onDraw sets its right and bottom to the
	 * bitmap size times sunlightScale, so the sun grows and shrinks from the top-left corner.
	 */
	private Rect sunlightRect, sunlightCurRect;

	// 小岛相关
	private Bitmap islandBitmap;
	private Rect islandRect, islandCurRect;
	/**
	 * Two thirds of the measured height. The island stops rising at this height minus a fifth of
	 * its bitmap height.
	 */
	private int islandMaxTop;
	/**
	 * Raises the island by writing beachTopOffset; when it ends, the bubbles and fish start.
	 */
	private ValueAnimator beachAnim;
	/**
	 * Shared paint for the cloud, sun, ocean, bubble and fish bitmaps.
	 */
	private final Paint beachPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * How far above the bottom edge the island's top currently sits.
	 */
	private int beachTopOffset;

	// 海洋相关
	private Bitmap oceanBitmap;
	private Rect oceanRect, oceanCurRect;
	/**
	 * How far the ocean's top has risen above the bottom edge, from 0 up to its scaled height.
	 */
	private int oceanCurTop;
	private ValueAnimator oceanAnimator;
	/**
	 * bubbleArea is an off-screen buffer the size of the scaled ocean. Each frame it is cleared
	 * and the single bubble image is drawn into it at its new height, which clips the bubble to
	 * the buffer before it reaches the screen.
	 */
	private Bitmap bubbleBitmap, bubbleArea;
	private Rect bubbleRect, bubbleCurRect, bubbleAreaRect;
	private int bubbleCurTop;
	private ValueAnimator bubbleAnimator;
	private Canvas bubbleCanvas;
	private Bitmap fish1Bitmap, fish2Bitmap, fish3Bitmap, fish4Bitmap;
	/**
	 * Fish positions. fish1Animator to fish4Animator drive the X values, and separate animators
	 * drive the Y values of fish 3 and 4. The Y values of fish 1 and 2 are fixed in initRects.
	 */
	private float fish1X, fish1Y, fish2X, fish2Y, fish3X, fish3Y, fish4X,
			fish4Y;
	private ValueAnimator fish1Animator, fish2Animator, fish3Animator,
			fish4Animator, fish3YAnimator, fish4YAnimator;
	// 鸟
	private Canvas bird1Canvas, bird2Canvas, birdAllCanvas;
	/**
	 * The wing and body bitmaps are composed into bird1AllResult and bird2AllResult, one bird
	 * each. Both birds are then composed into birdAllResult, which is twice as wide and twice as
	 * high and is the only bird image drawn on screen.
	 */
	private Bitmap birdBodyBitmap, birdLeftBitmap, birdRightBitmap,
			bird1AllResult, bird2AllResult, birdAllResult;
	private Rect bird1AllRect, bird1AllCurRect;
	private Rect bird2AllRect, bird2AllCurRect;
	private Rect birdAllRect, birdAllCurRect;
	private Rect birdBodyRect, birdBodyCurRect, bird2BodyRect, bird2BodyCurRect;
	/**
	 * Offsets that place each rotated wing inside its bird buffer. birdLeft and birdTop are
	 * recomputed from the path every frame.
	 */
	private int bird1LeftWingTransX, bird1LeftWingTransY, bird1RightWingTransX,
			bird1RightWingTransY, bird2LeftWingTransX, bird2LeftWingTransY,
			bird2RightWingTransX, bird2RightWingTransY, bird2AllLeft,
			bird2AllTop, birdLeft, birdTop;
	/**
	 * Scale from birdAllResult to its on-screen rectangle: a 200 by 80 buffer is drawn as 240 by
	 * 96.
	 */
	private float birdAllLeftOffset = 1.2f;// 增大倍数
	/**
	 * Current wing flap angle in degrees, from 0 to 22, set by birdWaveAnim.
	 */
	private int birdWaveRadius;
	/**
	 * birdAnimator moves the birds along birdPath once; birdWaveAnim flaps the wings forever.
	 */
	private ValueAnimator birdAnimator, birdWaveAnim;
	private final Paint bird1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint birdAllPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint birdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 泡泡和鱼
	private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 鸟
	private final Paint bird2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 文字光泽层的画笔
	private final Paint wordFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 第一只鸟的翅膀旋转矩阵
	private final Matrix bird1RightWingMatrix = new Matrix();
	private final Matrix bird1LeftWingMatrix = new Matrix();
	// 第二只鸟的翅膀旋转矩阵
	private final Matrix bird2RightWingMatrix = new Matrix();
	private final Matrix bird2LeftWingMatrix = new Matrix();
	// 鸟的飞行路径
	private Path birdPath;
	/**
	 * Measures birdPath so that a distance along it can be turned into a point in birdPos.
	 */
	private PathMeasure birdPathMeasure;
	/**
	 * Current point on the flight path, x then y, written by birdAnimator.
	 */
	private float[] birdPos = new float[2];
	// 文字
	private int wordOffset, wordFrontLeft, wordFrontTop,
			wordLeft, wordTop;
	/**
	 * Alpha for the gloss layer. It stays at 255 until wordFrontShinningAnim starts, then swings
	 * between 255 and 0.
	 */
	private int wordFrontAlpha = 255, wordFrontCurTop;
	private Canvas wordAllCanvas, wordFrontAllCanvas;
	/**
	 * Off-screen copies of the word and gloss images. Only the revealed part of each image is
	 * drawn into them.
	 */
	private Bitmap wordBitmap, wordFrontBitmap, wordAllResult,
			wordFrontAllResult;
	private Rect wordSrcRect, wordDstRect, wordFrontDstRect, wordAllSrcRect,
			wordAllDstRect;
	/**
	 * wordAllCurRect is the clip for the word reveal; onDraw moves its right edge with wordOffset.
	 */
	private Rect wordAllCurRect, wordFrontAllCurRect, wordFrontAllRect;
	private Rect waterFrontSrcRect, waterFrontDstRect;
	private int waterFrontCurLeft, waterFrontCurTop;
	/**
	 * These run as a chain. wordAnimator reveals the words after a start delay; its end starts
	 * wordFrontAnimator to sweep the gloss; that end starts wordFrontShinningAnim and reports
	 * completion.
	 */
	private ValueAnimator wordAnimator, wordFrontAnimator,
			wordFrontShinningAnim;

	// 动画是否已开始，鸟的飞行动画是否已结束
	private boolean started = false, birdAnimatorEnd = false;

	/**
	 * The duration sets when the word reveal begins; see the start delay in initRes.
	 */
	public SeeSeaView(Context context, long duration) {
		super(context);
		this.context = context;
		initRes(duration);
	}

	/**
	 * Inflation constructor. It uses 6000 ms, which gives a 2000 ms delay before the words appear.
	 */
	public SeeSeaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initRes(6000);
	}

	/**
	 * Loads resources and builds the animators that do not depend on the measured size. It must
	 * run before initRects, which draws into and takes sizes from the bitmaps created here.
	 * Nothing here starts an animator; the only start calls sit inside listeners.
	 */
	public void initRes(long duration) {
		// The height comes from ScreenUtil, while the width comes from the display metrics.
		screenPoint = new Point(getResources().getDisplayMetrics().widthPixels,
				ScreenUtil.getScreenHeight(context));
		density = ScreenUtil.getDensity(context);
		// Example: for a 1080 px wide screen at density 3, 1080 / 627 * 3 / 3 - 0.4 gives about
		// 1.32. The cast comes first, so the division is done in float.
		realScale = (float) screenPoint.x / 627 * 3 / density - 0.4f;

		// 加载本地图片
		islandBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.island);
		oceanBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ocean);

		bubbleBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ocean_bubble);
		fish1Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ocean_fish1);
		fish2Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ocean_fish2);
		fish3Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ocean_fish3);
		fish4Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ocean_fish4);
		birdLeftBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bird_left_wing);
		birdBodyBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bird_body);
		birdRightBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bird_right_wing);
		wordBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.love_words);
		wordFrontBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.word_shinning);
		cloudBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.island_cloud);
		sunlightBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sun_light);

		// 计算鸟的宽和高
		double wingAngle = Math.atan(birdRightBitmap.getHeight()
				/ birdRightBitmap.getWidth()), flapAngle = Math.toRadians(22), birdHeight = Math
				.sqrt(Math.pow(birdRightBitmap.getHeight(), 2)
						+ Math.pow(birdRightBitmap.getWidth(), 2))
				* Math.cos(wingAngle + flapAngle);

		// Each per-bird buffer is two wing diagonals wide, one per wing. It is birdHeight tall:
		// the wing diagonal times the cosine of wingAngle plus the 22 degree flap angle.
		bird1AllResult = Bitmap.createBitmap((int) (2 * Math
				.sqrt(Math.pow(birdRightBitmap.getHeight(), 2)
						+ Math.pow(birdRightBitmap.getWidth(), 2))),
				(int) birdHeight, Bitmap.Config.ARGB_8888);
		bird2AllResult = Bitmap.createBitmap((int) (2 * Math
				.sqrt(Math.pow(birdRightBitmap.getHeight(), 2)
						+ Math.pow(birdRightBitmap.getWidth(), 2))),
				(int) birdHeight, Bitmap.Config.ARGB_8888);

        // The combined buffer holds both birds, so it doubles each dimension of a single bird
        // buffer.
        birdAllResult = Bitmap.createBitmap((int) (2 * Math
                .sqrt(Math.pow(birdRightBitmap.getHeight(), 2)
                        + Math.pow(birdRightBitmap.getWidth(), 2))) * 2,
                (int) birdHeight * 2, Bitmap.Config.ARGB_8888);

        wordAllResult = Bitmap.createBitmap(wordBitmap.getWidth(), wordBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        wordFrontAllResult = Bitmap.createBitmap(wordFrontBitmap.getWidth(), wordFrontBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// Sized like the scaled ocean so that the bubble is clipped to it.
		bubbleArea = Bitmap.createBitmap(
				(int) (oceanBitmap.getWidth() * (realScale + 0.3f)),
				(int) (oceanBitmap.getHeight() * (realScale + 0.3f)),
				Bitmap.Config.ARGB_8888);

		// Raises the ocean by its full scaled height in two seconds, so at the end its bottom
		// meets the bottom edge.
		oceanAnimator = ValueAnimator.ofInt(0, (int) (oceanBitmap.getHeight() * (realScale + 0.3f)));
		oceanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				oceanCurTop = (Integer) animation.getAnimatedValue();
				postInvalidate();
			}
		});
		oceanAnimator.setDuration(2000);

		// Moves the bubble up by twice the ocean's realScale height, accelerating and repeating
		// forever. It starts near the bottom of its buffer and has left through the top before it
		// restarts.
		bubbleAnimator = ValueAnimator.ofInt(0, (int) (oceanBitmap.getHeight() * realScale * 2));
		bubbleAnimator.setRepeatCount(ValueAnimator.INFINITE);
		bubbleAnimator.setInterpolator(new AccelerateInterpolator());
		bubbleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				bubbleCurTop = (Integer) animation.getAnimatedValue();
				postInvalidate();
			}
		});
		bubbleAnimator.setDuration(5000);

		birdPath = new Path();
		// The flight starts at half the screen height with the bird's left edge one buffer width
		// left of the screen. It bends toward a control point at 38.2 percent of the width and a
		// third of the height, and ends at the right edge at a quarter of the height.
		float startX = -birdAllResult.getWidth(), startY = screenPoint.y / 2, endX = screenPoint.x, endY = screenPoint.y / 4, controlX = screenPoint.x * 0.38200003f, controlY = screenPoint.y / 3;
		birdPath.moveTo(startX, startY);
		birdPath.quadTo(controlX, controlY, endX,
				endY);

		birdPathMeasure = new PathMeasure();
		birdPathMeasure.setPath(birdPath, false);
		// Animates the distance travelled along the curve, from 0 to its full length over 12
		// seconds. Each update turns that distance into a point in birdPos.
		birdAnimator = ValueAnimator.ofFloat(0.f, birdPathMeasure.getLength());
		birdAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				birdPathMeasure.getPosTan(value, birdPos, null);
				postInvalidate();
			}
		});
		birdAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Stops onDraw from composing and drawing the birds.
				birdAnimatorEnd = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		birdAnimator.setDuration(12000);
		// No repeat count is set, so the flight plays once and onAnimationEnd is reached.
		birdAnimator.setRepeatMode(ValueAnimator.RESTART);

		// Flap angle from 0 to 22 degrees and back, one leg every 600 ms.
		birdWaveAnim = ValueAnimator.ofInt(0, 22);
		birdWaveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				birdWaveRadius = (Integer) animation.getAnimatedValue();
				postInvalidate();
			}
		});
		birdWaveAnim.setRepeatMode(ValueAnimator.REVERSE);
		birdWaveAnim.setRepeatCount(ValueAnimator.INFINITE);
		birdWaveAnim.setDuration(600);

		// The gloss alpha fades from opaque to transparent and back every second, forever.
		wordFrontShinningAnim = ValueAnimator.ofInt(255, 0);
		wordFrontShinningAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				wordFrontAlpha = (Integer) animation.getAnimatedValue();
				postInvalidate();
			}
		});
		wordFrontShinningAnim.setDuration(1000);
		wordFrontShinningAnim.setRepeatMode(ValueAnimator.REVERSE);
		wordFrontShinningAnim.setRepeatCount(ValueAnimator.INFINITE);
		// Reveal width of the words, from 0 to the full bitmap width in one second.
		wordAnimator = ValueAnimator.ofInt(0, wordBitmap.getWidth());
		wordAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				wordOffset = (Integer) animation.getAnimatedValue();
				postInvalidate();
			}
		});
		wordAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The gloss sweep starts only after the word reveal has finished.
				wordFrontAnimator.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		// The start delay is the duration minus four seconds, or the whole duration when that
		// would be negative. For example, 6000 gives 2000 ms and 3000 gives 3000 ms.
		if (duration >= 4000) {
			wordAnimator.setStartDelay(duration - 4000);
		} else {
			wordAnimator.setStartDelay(duration);
		}
		wordAnimator.setDuration(1000);

		// Writes waterFrontOffset, the width of gloss that onDraw reveals.
		wordFrontAnimator = ValueAnimator.ofInt(0, wordFrontBitmap.getWidth());
		wordFrontAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				waterFrontOffset = (Integer) animation.getAnimatedValue();
				postInvalidate();
			}
		});
		wordFrontAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// After the sweep the gloss keeps pulsing, and completion is reported once that
				// pulse has started.
				wordFrontShinningAnim.start();
				if (listener != null) {
					listener.onAnimationComplete();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		wordFrontAnimator.setDuration(1000);
	}

	/**
	 * 初始矩形区域大小
	 */
	private void initRects() {
		// 海水变量
		bubbleCanvas = new Canvas(bubbleArea);

		// 鸟
		bird1Canvas = new Canvas(bird1AllResult);
		// The canvases wrap the off-screen buffers made in initRes. onDraw replaces the bird
		// canvases each frame.
		bird2Canvas = new Canvas(bird2AllResult);
		birdAllCanvas = new Canvas(birdAllResult);
		bird2Paint.setAntiAlias(true);
		// CLEAR mode makes drawPaint wipe bird2AllResult to transparent before each redraw.
		// bird1Paint and birdAllPaint get the same mode in onDraw.
		bird2Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        islandMaxTop = realHeight * 2 / 3;
        int dp8ToPx = ScreenUtil.dip2px(context, 8);

        // 云
        cloudRect = new Rect(0, 0, (int) (cloudBitmap.getWidth() * realScale), (int) (cloudBitmap.getHeight() * realScale));
        // The cloud's bottom sits 8 dp below the top the ocean reaches when fully risen. The ocean
        // is drawn after the cloud, so it covers that strip.
        cloudCurRect = new Rect(cloudCurLeft, (int) (realHeight - oceanBitmap.getHeight() * (realScale + 0.3f)) - (int) (cloudBitmap.getHeight() * realScale) + dp8ToPx, (int) (cloudBitmap
                .getWidth() * realScale) + cloudCurLeft, (int) (realHeight - oceanBitmap.getHeight() * (realScale + 0.3f)) + dp8ToPx);

        //太阳
        sunlightRect = new Rect(0, 0, sunlightBitmap.getWidth(), sunlightBitmap.getHeight());
        // Starts at full size at the origin; onDraw rescales it.
        sunlightCurRect = new Rect(0, 0, sunlightBitmap.getWidth(), sunlightBitmap.getHeight());
        // 岛
        int islandLeft = (realWidth - (int) (islandBitmap.getWidth() * realScale)) / 2;
        islandRect = new Rect(0, 0, (int) (islandBitmap.getWidth() * realScale), (int) (islandBitmap.getHeight() * realScale));
        // The island is centred horizontally and starts with its top at the bottom edge, out of
        // view. onDraw recomputes its top and bottom each frame.
        islandCurRect = new Rect(islandLeft, realHeight, (int) (islandBitmap.getWidth() * realScale) + islandLeft, (int) (islandBitmap.getWidth() * realScale) + realHeight);

        // 鸟

        int bodyLeft = (birdRightBitmap.getWidth() * 2 - birdBodyBitmap.getWidth()) / 2;
        // The body is centred across two wing widths and sits on the bottom of the bird buffer.
        int bodyTop = bird1AllResult.getHeight() - birdBodyBitmap.getHeight();
        birdBodyRect = new Rect(0, 0, birdBodyBitmap.getWidth(), birdBodyBitmap.getHeight());
        birdBodyCurRect = new Rect(bodyLeft, bodyTop, birdBodyBitmap.getWidth() + bodyLeft, birdBodyBitmap.getHeight() + bodyTop);

        // 左翅膀静止时在左边
        bird1LeftWingTransX = 0;
        // 平移中间高度，正好在身体中间
        bird1LeftWingTransY = bird1AllResult.getHeight() - birdLeftBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;

        // The right wing begins where the left wing ends. Each wing's Y places its bottom at the
        // body's vertical middle.
        bird1RightWingTransX = birdLeftBitmap.getWidth();
        // 静止时在右边
        bird1RightWingTransY = bird1AllResult.getHeight() - birdRightBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;

        // The second bird uses the same layout inside its own buffer.
        int leftPadding = (birdRightBitmap.getWidth() * 2 - birdBodyBitmap.getWidth()) / 2;
        int bird2BodyTop = bird2AllResult.getHeight() - birdBodyBitmap.getHeight();
        bird2BodyRect = new Rect(0, 0, birdBodyBitmap.getWidth(), birdBodyBitmap.getHeight());
        bird2BodyCurRect = new Rect(leftPadding, bird2BodyTop, birdBodyBitmap.getWidth() + leftPadding, birdBodyBitmap.getHeight() + bird2BodyTop);

        bird2LeftWingTransX = 0;
        bird2LeftWingTransY = bird2AllResult.getHeight() - birdLeftBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;
        bird2RightWingTransX = birdLeftBitmap.getWidth();
        bird2RightWingTransY = bird2AllResult.getHeight() - birdRightBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;

        // The first bird is mapped from a source rect 4/3 its buffer's size onto a rect the
        // buffer's size. That rect sits one second-bird height down in the combined buffer.
        bird1AllRect = new Rect(0, 0, bird1AllResult.getWidth() * 4 / 3, bird1AllResult.getHeight() * 4 / 3);
        bird1AllCurRect = new Rect(0, bird2AllResult.getHeight(), bird1AllResult.getWidth(), bird1AllResult.getHeight() + bird2AllResult.getHeight());

        // The second bird is shifted right by three eighths of a bird width and down by a sixth of
        // its height, and uses a 5/3 source rect. A 300 px wide buffer gives a left of 112.
        bird2AllLeft = (int) (bird1AllResult.getWidth() * 0.75f / 2);
        bird2AllTop = bird1AllResult.getHeight() / 6;
        bird2AllRect = new Rect(0, 0, bird2AllResult.getWidth() * 5 / 3, bird2AllResult.getHeight() * 5 / 3);
        bird2AllCurRect = new Rect(bird2AllLeft, bird2AllTop, bird2AllResult.getWidth() + bird2AllLeft, bird2AllResult.getHeight() + bird2AllTop);

        // Overwritten in onDraw from birdPos before the bird is drawn.
        birdLeft = 300;
        birdTop = 300;
        birdAllRect = new Rect(0, 0, birdAllResult.getWidth(), birdAllResult.getHeight());
        birdAllCurRect = new Rect(birdLeft, birdTop, birdAllResult.getWidth() + birdLeft, birdAllResult.getHeight() + birdTop);


        // 文字
        wordSrcRect = new Rect(0, 0, wordBitmap.getWidth(), wordBitmap.getHeight());
        wordDstRect = new Rect(0, 0, wordBitmap.getWidth(), wordBitmap.getHeight());
        wordLeft = 0;
        wordTop = 0;
        wordAllCurRect = new Rect(wordLeft, wordTop, wordBitmap.getWidth() + wordLeft, wordBitmap.getHeight() + wordTop);

        // The words are centred horizontally, with their centre at a sixth of the height. On a
        // 1080 by 1920 view with a 600 by 200 word image, left is 240 and top is 220.
        int wordCurLeft = realWidth / 2 - wordBitmap.getWidth() / 2;
        int wordCurTop = realHeight / 6 - wordBitmap.getHeight() / 2;
        wordAllSrcRect = new Rect(0, 0, wordBitmap.getWidth(), wordBitmap.getHeight());
        wordAllDstRect = new Rect(wordCurLeft, wordCurTop, wordBitmap.getWidth() + wordCurLeft, wordBitmap.getHeight() + wordCurTop);

		// 文字光泽层
		waterFrontCurLeft = 0;
		waterFrontCurTop = 0;
		// Source and destination both cover the whole gloss bitmap at the origin, so it is drawn
		// into wordFrontAllResult unscaled.
		waterFrontSrcRect = new Rect(0, 0, wordFrontBitmap.getWidth(),
				wordFrontBitmap.getHeight());
		waterFrontDstRect = new Rect(waterFrontCurLeft, waterFrontCurTop,
				wordFrontBitmap.getWidth() + waterFrontCurLeft,
				wordFrontBitmap.getHeight() + waterFrontCurTop);


        wordFrontLeft = 0;
        wordFrontTop = 0;
        // Clip for the gloss reveal; its right edge follows waterFrontOffset.
        wordFrontDstRect = new Rect(wordFrontLeft, wordFrontTop, wordFrontBitmap.getWidth() + wordFrontLeft, wordFrontBitmap.getHeight() + wordFrontTop);

        
		// The gloss is placed with the same centring as the words.
		int frontCurLeft = (realWidth - wordFrontBitmap.getWidth()) / 2;
		wordFrontCurTop = realHeight / 6 - wordFrontBitmap.getHeight() / 2;
		wordFrontAllRect = new Rect(0, 0, wordFrontBitmap.getWidth(),
				wordFrontBitmap.getHeight());
        wordFrontAllCurRect = new Rect(frontCurLeft, wordFrontCurTop, wordFrontBitmap.getWidth() + frontCurLeft, wordFrontBitmap.getHeight() + wordFrontCurTop);

		// Fish 1 swims along the bottom edge, and fish 2 four of its own heights above it.
		fish1Y = realHeight - fish1Bitmap.getHeight();
		fish2Y = realHeight - fish2Bitmap.getHeight() * 4;
        
        
        //海洋
		oceanRect = new Rect(0, 0, (int) (oceanBitmap.getWidth() * (realScale + 0.3f)),
				(int) (oceanBitmap.getHeight() * (realScale + 0.3f)));
		// The ocean starts just below the bottom edge; onDraw moves it up by oceanCurTop.
		oceanCurRect = new Rect(0,
				realHeight,
				(int) (oceanBitmap.getWidth() * (realScale + 0.3f)),
				realHeight
						+ (int) (oceanBitmap.getHeight() * (realScale + 0.3f)));

		// 泡泡的初始位置
		int bubbleWidth = (int) (bubbleBitmap.getWidth() * realScale);
		int bubbleHeight = (int) (bubbleBitmap.getHeight() * (realScale - 0.2f));
        // 开始是居中的，所以用海洋的宽减去泡泡的宽然后除以2获得左边距
		int startWidth = ((int) (oceanBitmap.getWidth() * (realScale + 0.3f)) - bubbleWidth) / 2;

        bubbleRect = new Rect(0, 0, bubbleWidth, bubbleHeight);
        // Left and right stay fixed; onDraw recomputes top and bottom each frame.
        bubbleCurRect = new Rect(0, 0, bubbleWidth + startWidth, bubbleHeight);

        // The bubble area runs from the ocean's realScale height above the bottom edge down past
        // that edge by 0.3 of the ocean bitmap height.
        int indexHeight = (int) (oceanBitmap.getHeight() * realScale);
        // 泡泡的绘制区域
		bubbleAreaRect = new Rect(0, realHeight - indexHeight,
				(int) (oceanBitmap.getWidth() * (realScale + 0.3f)),
				realHeight
						+ (int) (oceanBitmap.getHeight() * 0.3f));
		
		// Starting at 0 puts the cloud at the left edge. At the end, its right edge meets the
		// right edge of the view.
		cloudAnim = ValueAnimator.ofInt(0,
				(int) (realWidth - cloudBitmap.getWidth() * realScale));
		cloudAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// There is no invalidate here. The cloud moves on frames already requested by the
				// other running animators, such as the endlessly repeating sun pulse.
				cloudCurLeft = (Integer) animation.getAnimatedValue();
			}
		});
		cloudAnim.setDuration(15 * 1000);
		

		// The island rises until its top is islandMaxTop minus a fifth of its bitmap height above
		// the bottom. A 1920 px high view and a 500 px island give 1280 - 100 = 1180, so the top
		// ends at 740.
		beachAnim = ValueAnimator.ofInt(0, islandMaxTop - islandBitmap.getHeight() / 5);
		beachAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				beachTopOffset = (Integer) animation.getAnimatedValue();
				postInvalidate();
			}
		});

		beachAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Bubbles and fish begin only after the island has risen. These animators are
				// created later in this method but before beachAnim can start.
				drawBubble = true;
				bubbleAnimator.start();
				fish1Animator.start();
				fish2Animator.start();
				fish3Animator.start();
				fish4Animator.start();
				fish3YAnimator.start();
				fish4YAnimator.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		beachAnim.setDuration(1500);

		// Each fish crosses the screen forever: fish 1 and 2 go right to left, fish 3 and 4 left
		// to right. Every start and end point is off screen, so the fish enter and leave out of
		// view.
		fish1Animator = ValueAnimator.ofFloat(
				realWidth + fish1Bitmap.getWidth(), -fish1Bitmap.getWidth());
		fish1Animator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						fish1X = (Float) valueAnimator.getAnimatedValue();
						postInvalidate();
					}
				});
		fish1Animator.setDuration(2000);
		fish1Animator.setRepeatCount(ValueAnimator.INFINITE);

		fish2Animator = ValueAnimator.ofFloat(realWidth * 1.5f,
				-fish2Bitmap.getWidth());
		fish2Animator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						fish2X = (Float) valueAnimator.getAnimatedValue();
						postInvalidate();
					}
				});
		fish2Animator.setDuration(4000);
		fish2Animator.setRepeatCount(ValueAnimator.INFINITE);

		fish3Animator = ValueAnimator.ofFloat(-fish3Bitmap.getWidth(),
				realWidth * 1.5f);
		fish3Animator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						fish3X = (Float) valueAnimator.getAnimatedValue();
						postInvalidate();
					}
				});
		fish3Animator.setDuration(5000);
		fish3Animator.setRepeatCount(ValueAnimator.INFINITE);

		fish4Animator = ValueAnimator.ofFloat(-realWidth / 2, realWidth
				+ fish4Bitmap.getWidth());
		fish4Animator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						fish4X = (Float) valueAnimator.getAnimatedValue();
						postInvalidate();
					}
				});
		fish4Animator.setDuration(4000);
		fish4Animator.setRepeatCount(ValueAnimator.INFINITE);

		// Fish 3 also climbs from two to six of its heights above the bottom edge every five
		// seconds, the same period as its horizontal pass. Fish 4 does the same between two and
		// five heights every four seconds.
		fish3YAnimator = ValueAnimator.ofFloat(
				(realHeight - fish3Bitmap.getHeight() * 2),
				realHeight - fish3Bitmap.getHeight() * 6);
		fish3YAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						fish3Y = (Float) valueAnimator.getAnimatedValue();
						postInvalidate();
					}
				});
		fish3YAnimator.setDuration(5000);
		fish3YAnimator.setRepeatCount(ValueAnimator.INFINITE);

		fish4YAnimator = ValueAnimator.ofFloat(
				(realHeight - fish4Bitmap.getHeight() * 2),
				realHeight - fish4Bitmap.getHeight() * 5);
		fish4YAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						fish4Y = (Float) valueAnimator.getAnimatedValue();
						postInvalidate();
					}
				});
		fish4YAnimator.setDuration(4000);
		fish4YAnimator.setRepeatCount(ValueAnimator.INFINITE);

		// 太阳光动画
		sunlightAnimator = ValueAnimator.ofFloat(0.5f, 1.0f);
		sunlightAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						sunlightScale = (Float) valueAnimator.getAnimatedValue();
						postInvalidate();
					}
				});
		sunlightAnimator.setDuration(4000);
		sunlightAnimator.setRepeatMode(ValueAnimator.REVERSE);
		sunlightAnimator.setRepeatCount(ValueAnimator.INFINITE);

		// With a listener, the host decides when to call start(). Without one, the scene starts as
		// soon as the rectangles are built.
		if (listener != null) {// 动画准备好啦
			listener.onAnimationReady();
		} else {
			start();
		}
	}

	/**
	 * Sets started so that onDraw draws, then starts the first-stage animators. Bubbles, fish and
	 * the gloss follow through their listeners, and the words wait for their start delay.
	 * initRects must have run first, since beachAnim and cloudAnim are created there.
	 */
	public void start() {
		started = true;
		beachAnim.start();
		oceanAnimator.start();
		// 翅膀扇动的动画
		birdWaveAnim.start();
		birdAnimator.start();

		wordAnimator.start();

		sunlightAnimator.start();

		cloudAnim.start();

	}

	/**
	 * With started false, onDraw returns before it touches the recycled bitmaps.
	 */
	public void stop() {
		started = false;
		drawBubble = false;
		destroying();
	}

	/**
	 * Recycles and nulls each bitmap. Then, for each animator, it removes the listeners before
	 * cancelling. Removing them first keeps cancel from running end callbacks, such as starting
	 * the fish or the gloss or reporting completion.
	 */
	private void destroying() {
		if (islandBitmap != null && !islandBitmap.isRecycled()) {
			islandBitmap.recycle();
			islandBitmap = null;
		}
		if (oceanBitmap != null && !oceanBitmap.isRecycled()) {
			oceanBitmap.recycle();
			oceanBitmap = null;
		}

		if (bubbleBitmap != null && !bubbleBitmap.isRecycled()) {
			bubbleBitmap.recycle();
			bubbleBitmap = null;
		}

		if (birdBodyBitmap != null && !birdBodyBitmap.isRecycled()) {
			birdBodyBitmap.recycle();
			birdBodyBitmap = null;
		}

		if (birdRightBitmap != null && !birdRightBitmap.isRecycled()) {
			birdRightBitmap.recycle();
			birdRightBitmap = null;
		}

		if (birdLeftBitmap != null && !birdLeftBitmap.isRecycled()) {
			birdLeftBitmap.recycle();
			birdLeftBitmap = null;
		}

		if (sunlightBitmap != null && !sunlightBitmap.isRecycled()) {
			sunlightBitmap.recycle();
			sunlightBitmap = null;
		}

        if (cloudBitmap != null && !cloudBitmap.isRecycled()) {
            cloudBitmap.recycle();
            cloudBitmap = null;
        }

		if (fish1Bitmap != null && !fish1Bitmap.isRecycled()) {
			fish1Bitmap.recycle();
			fish1Bitmap = null;
		}

		if (fish2Bitmap != null && !fish2Bitmap.isRecycled()) {
			fish2Bitmap.recycle();
			fish2Bitmap = null;
		}

		if (fish3Bitmap != null && !fish3Bitmap.isRecycled()) {
			fish3Bitmap.recycle();
			fish3Bitmap = null;
		}

		if (fish4Bitmap != null && !fish4Bitmap.isRecycled()) {
			fish4Bitmap.recycle();
			fish4Bitmap = null;
		}

		if (wordBitmap != null && !wordBitmap.isRecycled()) {
			wordBitmap.recycle();
			wordBitmap = null;
		}

		if (wordFrontBitmap != null && !wordFrontBitmap.isRecycled()) {
			wordFrontBitmap.recycle();
			wordFrontBitmap = null;
		}

		if (bird1AllResult != null && !bird1AllResult.isRecycled()) {
			bird1AllResult.recycle();
			bird1AllResult = null;
		}

		if (bird2AllResult != null && !bird2AllResult.isRecycled()) {
			bird2AllResult.recycle();
			bird2AllResult = null;
		}

		if (birdAllResult != null && !birdAllResult.isRecycled()) {
			birdAllResult.recycle();
			birdAllResult = null;
		}

		if (bubbleArea != null && !bubbleArea.isRecycled()) {
			bubbleArea.recycle();
			bubbleArea = null;
		}

		if (wordAllResult != null && !wordAllResult.isRecycled()) {
			wordAllResult.recycle();
			wordAllResult = null;
		}

		if (wordFrontAllResult != null && !wordFrontAllResult.isRecycled()) {
			wordFrontAllResult.recycle();
			wordFrontAllResult = null;
		}

		if (beachAnim != null) {
			beachAnim.removeAllUpdateListeners();
			beachAnim.removeAllListeners();
			beachAnim.cancel();
			beachAnim = null;
		}

		if (wordFrontShinningAnim != null) {
			wordFrontShinningAnim.removeAllUpdateListeners();
			wordFrontShinningAnim.removeAllListeners();
			wordFrontShinningAnim.cancel();
			wordFrontShinningAnim = null;
		}

		if (cloudAnim != null) {
			cloudAnim.removeAllUpdateListeners();
			cloudAnim.removeAllListeners();
			cloudAnim.cancel();
			cloudAnim = null;
		}

		if (oceanAnimator != null) {
			oceanAnimator.removeAllUpdateListeners();
			oceanAnimator.removeAllListeners();
			oceanAnimator.cancel();
			oceanAnimator = null;
		}

		if (birdAnimator != null) {
			birdAnimator.removeAllUpdateListeners();
			birdAnimator.removeAllListeners();
			birdAnimator.cancel();
			birdAnimator = null;
		}

		if (wordAnimator != null) {
			wordAnimator.removeAllUpdateListeners();
			wordAnimator.removeAllListeners();
			wordAnimator.cancel();
			wordAnimator = null;
		}

		if (wordFrontAnimator != null) {
			wordFrontAnimator.removeAllUpdateListeners();
			wordFrontAnimator.removeAllListeners();
			wordFrontAnimator.cancel();
			wordFrontAnimator = null;
		}

		if (sunlightAnimator != null) {
			sunlightAnimator.removeAllUpdateListeners();
			sunlightAnimator.removeAllListeners();
			sunlightAnimator.cancel();
			sunlightAnimator = null;
		}

		if (fish1Animator != null) {
			fish1Animator.removeAllUpdateListeners();
			fish1Animator.removeAllListeners();
			fish1Animator.cancel();
			fish1Animator = null;
		}

		if (fish2Animator != null) {
			fish2Animator.removeAllUpdateListeners();
			fish2Animator.removeAllListeners();
			fish2Animator.cancel();
			fish2Animator = null;
		}

		if (fish3Animator != null) {
			fish3Animator.removeAllUpdateListeners();
			fish3Animator.removeAllListeners();
			fish3Animator.cancel();
			fish3Animator = null;
		}

		if (fish4Animator != null) {
			fish4Animator.removeAllUpdateListeners();
			fish4Animator.removeAllListeners();
			fish4Animator.cancel();
			fish4Animator = null;
		}

		if (fish3YAnimator != null) {
			fish3YAnimator.removeAllUpdateListeners();
			fish3YAnimator.removeAllListeners();
			fish3YAnimator.cancel();
			fish3YAnimator = null;
		}

		if (fish4YAnimator != null) {
			fish4YAnimator.removeAllUpdateListeners();
			fish4YAnimator.removeAllListeners();
			fish4YAnimator.cancel();
			fish4YAnimator = null;
		}

		if (bubbleAnimator != null) {
			bubbleAnimator.removeAllUpdateListeners();
			bubbleAnimator.removeAllListeners();
			bubbleAnimator.cancel();
			bubbleAnimator = null;
		}

		if (birdWaveAnim != null) {
			birdWaveAnim.removeAllUpdateListeners();
			birdWaveAnim.removeAllListeners();
			birdWaveAnim.cancel();
			birdWaveAnim = null;
		}
	}

	/**
	 * Affects whether the scene waits for the host only if it is set before initRects runs from
	 * onMeasure.
	 */
	public void setListener(HeavyAnimationViewListener listener) {
		this.listener = listener;
	}

	// 文字光泽层的显示宽度，从左到右增加
	private int waterFrontOffset;

	/**
	 * Draws back to front: sky tint, cloud, sun, ocean, bubble and fish, words, gloss, birds,
	 * island. All the positions come from fields the animators write, so this method only moves
	 * rectangles and composes bitmaps.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn before start() or after stop().
		if (!started) {
			return;
		}
        //画一个天空的背景颜色
        canvas.drawARGB(80, 2, 165, 239);
        //See
		cloudCurRect.left = cloudCurLeft;
		// The cloud keeps its scaled width while its left edge follows cloudAnim.
		cloudCurRect.right = cloudCurLeft + (int) (cloudBitmap.getWidth() * realScale);
		canvas.drawBitmap(cloudBitmap, cloudRect, cloudCurRect,
				beachPaint);
		sunlightCurRect.right = (int) (sunlightBitmap.getWidth() * sunlightScale);
		sunlightCurRect.bottom = (int) (sunlightBitmap.getHeight() * sunlightScale);

        canvas.drawBitmap(sunlightBitmap, sunlightRect, sunlightCurRect, beachPaint);
        //Sea
        //海洋的上边距越来越小，也就是海洋越来越大
        oceanCurRect.top = realHeight - oceanCurTop;
        // The bottom follows the top at the scaled height, so the ocean slides up as oceanCurTop
        // grows.
        oceanCurRect.bottom = (int) (oceanCurRect.top + oceanBitmap.getHeight() * (realScale + 0.3f));
        canvas.drawBitmap(oceanBitmap, oceanRect, oceanCurRect, beachPaint);
		if (drawBubble) {
			// Clearing the whole buffer each frame removes the bubble drawn at its previous
			// height.
			bubblePaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.CLEAR));
			bubbleCanvas.drawPaint(bubblePaint);

			// The top starts at the ocean's realScale height and moves up by bubbleCurTop. At the
			// animator's end value, twice that height, the bubble has left the top of the buffer.
			bubbleCurRect.top = (int) (oceanBitmap.getHeight() * realScale)
					- bubbleCurTop;
			bubbleCurRect.bottom = (int) (bubbleCurRect.top + bubbleBitmap
					.getHeight() * (realScale - 0.2f));
			bubbleCanvas.drawBitmap(bubbleBitmap, bubbleRect, bubbleCurRect,
					beachPaint);
			// Copies the region of the buffer covered by bubbleRect, from its top-left corner,
			// onto bubbleAreaRect on screen.
			canvas.drawBitmap(bubbleArea, bubbleRect, bubbleAreaRect, null);
			canvas.drawBitmap(fish1Bitmap, fish1X, fish1Y, beachPaint);
			canvas.drawBitmap(fish2Bitmap, fish2X, fish2Y, beachPaint);
			canvas.drawBitmap(fish3Bitmap, fish3X, fish3Y, beachPaint);
			canvas.drawBitmap(fish4Bitmap, fish4X, fish4Y, beachPaint);
		}

		// 文字
        //透明层Clip
        wordAllCanvas = new Canvas(wordAllResult);
        //裁剪重画
        wordAllCurRect.right = wordLeft + wordOffset;
        // The canvas is not cleared because the revealed width only grows, so earlier pixels are
        // redrawn unchanged.
        wordAllCanvas.clipRect(wordAllCurRect);
        wordAllCanvas.drawBitmap(wordBitmap, wordSrcRect, wordDstRect, null);
        canvas.drawBitmap(wordAllResult, wordAllSrcRect, wordAllDstRect, null);


		// 文字光泽
		wordFrontAllCanvas = new Canvas(wordFrontAllResult);
		// The gloss is revealed left to right the same way. It is then composited with
		// wordFrontPaint, so the pulsing alpha applies to the whole layer.
		wordFrontDstRect.right = wordFrontLeft + waterFrontOffset;
		wordFrontAllCanvas.clipRect(wordFrontDstRect);
		wordFrontPaint.setAlpha(wordFrontAlpha);
		wordFrontAllCanvas.drawBitmap(wordFrontBitmap, waterFrontSrcRect,
				waterFrontDstRect, null);
		canvas.drawBitmap(wordFrontAllResult, wordFrontAllRect,
				wordFrontAllCurRect, wordFrontPaint);
		
		// The birds are composed only while the flight is running.
		if (!birdAnimatorEnd) {
			birdLeft = (int) birdPos[0];
			// The path point is the bird's bottom-left corner, and the destination is scaled by
			// birdAllLeftOffset.
			birdTop = (int) birdPos[1] - birdAllResult.getHeight();
			birdAllRect = new Rect(0, 0, birdAllResult.getWidth(), birdAllResult.getHeight());
			birdAllCurRect = new Rect(birdLeft, birdTop, (int) (birdAllResult.getWidth() * birdAllLeftOffset + birdLeft), (int) (birdAllResult.getHeight() * birdAllLeftOffset + birdTop));
			birdAllCanvas = new Canvas(birdAllResult);
			bird1Canvas = new Canvas(bird1AllResult);
			bird2Canvas = new Canvas(bird2AllResult);

			// Bird 1's wings rotate by 22 minus the flap angle and bird 2's by the flap angle, so
			// the two beat in opposite phase. At a flap of 5, bird 1's right wing is at -17
			// degrees and bird 2's at -5. Right wings pivot on their bottom-left corner and left
			// wings on their bottom-right; postTranslate then moves each rotated wing into place.
			bird1RightWingMatrix.setRotate(-(22 - birdWaveRadius), 0, birdRightBitmap.getHeight());
			bird1RightWingMatrix.postTranslate(bird1RightWingTransX, bird1RightWingTransY);

			bird1LeftWingMatrix.setRotate(22 - birdWaveRadius, birdLeftBitmap.getWidth(), birdLeftBitmap.getHeight());
			bird1LeftWingMatrix.postTranslate(bird1LeftWingTransX, bird1LeftWingTransY);

			bird1Paint.setAntiAlias(true);
			bird1Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// Each bird buffer is wiped before the wings and body are redrawn, because the wing
			// angles change every frame.
			bird1Canvas.drawPaint(bird1Paint);
			bird1Canvas.drawBitmap(birdLeftBitmap, bird1LeftWingMatrix, null);
			bird1Canvas.drawBitmap(birdBodyBitmap, birdBodyRect, birdBodyCurRect, null);
			bird1Canvas.drawBitmap(birdRightBitmap, bird1RightWingMatrix, null);

			bird2RightWingMatrix.setRotate(-birdWaveRadius, 0, birdRightBitmap.getHeight());
			bird2RightWingMatrix.postTranslate(bird2RightWingTransX, bird2RightWingTransY);

			bird2LeftWingMatrix.setRotate(birdWaveRadius, birdLeftBitmap.getWidth(), birdLeftBitmap.getHeight());
			bird2LeftWingMatrix.postTranslate(bird2LeftWingTransX, bird2LeftWingTransY);

			bird2Canvas.drawPaint(bird2Paint);
			bird2Canvas.drawBitmap(birdLeftBitmap, bird2LeftWingMatrix, null);
			bird2Canvas.drawBitmap(birdBodyBitmap, bird2BodyRect, bird2BodyCurRect, null);
			bird2Canvas.drawBitmap(birdRightBitmap, bird2RightWingMatrix, null);

			birdAllPaint.setAntiAlias(true);
			birdAllPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.CLEAR));
			// The combined buffer is wiped as well, then both birds are drawn into it through
			// their 4/3 and 5/3 source rects.
			birdAllCanvas.drawPaint(birdAllPaint);
			birdAllCanvas.drawBitmap(bird1AllResult, bird1AllRect,
					bird1AllCurRect, null);
			birdAllCanvas.drawBitmap(bird2AllResult, bird2AllRect,
					bird2AllCurRect, null);
			canvas.drawBitmap(birdAllResult, birdAllRect, birdAllCurRect,
					birdPaint);
		}

		//岛
		islandCurRect.top = realHeight - beachTopOffset;
		// The island rises with beachTopOffset and is drawn last, over everything else.
		islandCurRect.bottom = islandCurRect.top + (int) (islandBitmap.getHeight() * realScale);
		canvas.drawBitmap(islandBitmap, islandRect, islandCurRect, null);
	}

	/**
	 * 测量View大小
	 */
	private int measure(int measureSpec) {
		// Under EXACTLY the given size is used. Otherwise the result is the left plus right
		// padding, capped by the limit under AT_MOST, and this holds on both axes. For example,
		// AT_MOST 1080 with 16 px padding on each side gives 32.
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// 计算出View实际需要的宽度或高度
			result = getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The previous size is kept so that a change can be detected.
		int oldWidth = realWidth, oldHeight = realHeight;
		realWidth = measure(widthMeasureSpec);
		realHeight = measure(heightMeasureSpec);
		// Runs on the first measure pass and whenever the measured size changes, so all rects and
		// the island, cloud, fish and sunlight animators are rebuilt, and start() or
		// onAnimationReady fires again, only then.
		if (cloudAnim == null || realWidth != oldWidth || realHeight != oldHeight) {
			initRects();
		}
		setMeasuredDimension(realWidth, realHeight);
	}
}
