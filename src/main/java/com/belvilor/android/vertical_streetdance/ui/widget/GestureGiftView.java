/*
 * Lets the user drag a finger to lay out copies of a gift bitmap, and replays a received layout.
 * In drawing mode, onTouchEvent turns a gesture into points in elementPoints, spaced by the bitmap
 * size and capped at the gift model's maxNum, and reports progress through OnGiftGestureListener.
 * onDraw paints the bitmap with its top-left corner at every point. setPointList() switches to
 * display mode, where touches are ignored and the supplied points are painted as well.
 * setGiftResource() must run before drawing, and stop() releases the bitmap and returns to drawing
 * mode.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.android.vertical_streetdance.im.model.DrawGiftModel;
import com.belvilor.android.vertical_streetdance.im.model.DrawPoint;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手势绘制礼物控件
 */
public class GestureGiftView extends View {

    private List<DrawPoint> drawPoints; // 手势路线的点组，用于直接显示礼物排列
    private List<DrawPoint> elementPoints; // 用于描绘图形的点组
    /**
     * The previous kept MOVE point, used to fill gaps. It is null at the start of every gesture,
     * so the first MOVE after ACTION_DOWN never gets filler points.
     */
    private DrawPoint lastPoint;
    private Bitmap giftBitmap;
    private Paint heartPaint;
    private int height;
    private int width;
    private float lastX;
    private float lastY;
    private OnGiftGestureListener gestureListener;
    private DrawGiftModel giftModel;
    /**
     * Bounds taken from onLayout, in the parent's coordinates, and used to keep new points inside
     * the canvas.
     */
    private float top;
    private float bottom;
    private float right;
    /**
     * When true, onTouchEvent hands every event to the superclass and adds no points.
     */
    private boolean displayMode;

    public GestureGiftView(Context context) {
        super(context);
        init();
    }

    public GestureGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        heartPaint = new Paint();
        elementPoints = new LinkedList<>();
    }

    public void setGestureListener(OnGiftGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setDisplayMode(boolean displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.top = top;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a live bitmap, so after stop() the view stays blank until
        // setGiftResource() runs again. User points are drawn first, and display points are drawn
        // on top.
        if (giftBitmap != null && !giftBitmap.isRecycled()) {
            if (elementPoints != null) {
                for (int i = 0; i < elementPoints.size(); i++) {
                    canvas.drawBitmap(giftBitmap, elementPoints.get(i).x, elementPoints.get(i).y, heartPaint);
                }
            }
            if (drawPoints != null) {
                for (int i = 0; i < drawPoints.size(); i++) {
                    canvas.drawBitmap(giftBitmap, drawPoints.get(i).x, drawPoints.get(i).y, heartPaint);
                }
            }
        }
    }

    private long interval = 40;
    private TimerTask timerTask;
    private Timer timer;
    private int curIndex;

    /**
     * 设置绘制所用的礼物图片及礼物信息
     */
    public void setGiftResource(int resId, DrawGiftModel giftModel) {
        giftBitmap = BitmapFactory.decodeResource(getResources(), resId);
        this.giftModel = giftModel;
        height = giftBitmap.getHeight();
        width = giftBitmap.getWidth();
    }

    /**
     * Clears only the user-drawn points and redraws; display points, the bitmap and the mode are
     * kept.
     */
    public void clean() {
        if (elementPoints != null) {
            elementPoints.clear();
            invalidate();
        }
    }

    /**
     * Recycles and drops the bitmap, discards the display points and turns drawing mode back on,
     * all without redrawing; elementPoints stays allocated but empty.
     */
    public void stop() {
        if (giftBitmap != null) {
            if (!giftBitmap.isRecycled()) {
                giftBitmap.recycle();
            }
            giftBitmap = null;
        }
        this.displayMode = false;
        if (drawPoints != null) {
            drawPoints.clear();
            drawPoints = null;
        }
        if (elementPoints != null) {
            elementPoints.clear();
        }
    }

    public void setPointList(List<DrawPoint> pointList) {
        displayMode = true;
        this.drawPoints = pointList;
        invalidate();
    }

    private void start() {
        if (drawPoints != null) {
            if (timer == null) {
                timer = new Timer();
            }
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (curIndex < drawPoints.size()) {
                            curIndex++;
                            postInvalidate();
                        }
                    }
                };
            }
            timer.schedule(timerTask, 0, interval);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checks run in order: display mode, missing bitmap, then missing model. The last two
        // report an error to the listener. All three fall back to the superclass, whose result
        // decides whether the rest of the gesture is delivered.
        if (displayMode) {
            return super.onTouchEvent(event);
        }
        if (giftBitmap == null) {
            if (gestureListener != null) {
                gestureListener.onDrawError("请选择礼物");
            }
            return super.onTouchEvent(event);
        }
        boolean res = true;
        if (giftModel == null) {
            if (gestureListener != null) {
                gestureListener.onDrawError("未选择任何礼物，请刷新");
            }
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If the limit is already reached when a gesture starts, the warning is sent once
                // and the event goes to the superclass instead of adding a point.
                if (elementPoints.size() >= giftModel.maxNum) {
                    if (gestureListener != null && !hasWarned) {
                        gestureListener.onDrawError("最多只能送" + giftModel.maxNum + "个" + giftModel.name + "哦~");
                        hasWarned = true;
                    }
                    res = super.onTouchEvent(event);
                    break;
                }
                // The down position becomes the reference for MOVE spacing even when it is too far
                // right to be stored as a point.
                lastX = event.getX();
                lastY = event.getY();

                // 要保证在画布范围内，不可以出去画布
                if (lastX <= right - width / 2) {
                    DrawPoint point = new DrawPoint();
                    point.x = lastX;
                    point.y = lastY;
                    elementPoints.add(point);
                    invalidate();
                    if (gestureListener != null) {
                        gestureListener.onDrawing(elementPoints, giftModel);
                    }
                }
                // onStartDraw fires for every down that is under the limit, after any first point
                // has been reported through onDrawing.
                if (gestureListener != null) {
                    gestureListener.onStartDraw();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!checkPoints(elementPoints)) {
                    res = super.onTouchEvent(event);
                    break;
                }

                float x = event.getX();
                float y = event.getY();
                // A move is kept only inside the recorded bounds, and only after it has travelled
                // at least three quarters of the bitmap size on either axis since the last kept
                // position. With a 40x40 bitmap the step is (40*3)/4 = 30 px, so a 25 px move on
                // both axes adds nothing.
                if (y >= top - height / 2
                        && y <= bottom
                        && x <= right - width / 2
                        && (Math.abs(x - lastX) >= ((width * 3) / 4)
                        || Math.abs(y - lastY) >= ((height * 3) / 4))
                        ) {
                    DrawPoint point = new DrawPoint();
                    point.x = x;
                    point.y = y;
                    // Every add is preceded by a limit check, so elementPoints never grows past
                    // maxNum. When a check fails, the break leaves the switch and lastPoint, lastX
                    // and lastY keep their old values.
                    if (!checkPoints(elementPoints)) {
                        res = super.onTouchEvent(event);
                        break;
                    }
                    elementPoints.add(point);
                    update();

                    // 检测一下是否需要加点
                    if (lastPoint != null) {
                        // Filler points keep the trail continuous on fast drags. With a 40x40
                        // bitmap, a dX of 100 lies between 80 and 120, so one midpoint at
                        // lastPoint.x + 50 is added. A dX of 150 reaches 120, so points at +50 and
                        // +100 are added. Fillers are appended after the new point, so the list
                        // order does not follow the path exactly.
                        float dX = point.x - lastPoint.x;
                        float dY = point.y - lastPoint.y;
                        // 只有点之间间隔达到两倍宽高时才补点
                        if (Math.abs(dX) >= width * 2 || Math.abs(dY) >= height * 2) {
                            if (Math.abs(dX) >= width * 3 || Math.abs(dY) >= height * 3) {
                                // 大于三倍就多补充两个
                                DrawPoint addPoint1 = new DrawPoint();
                                addPoint1.x = lastPoint.x + dX / 3;
                                addPoint1.y = lastPoint.y + dY / 3;

                                DrawPoint addPoint2 = new DrawPoint();
                                addPoint2.x = lastPoint.x + dX * 2 / 3;
                                addPoint2.y = lastPoint.y + dY * 2 / 3;

                                if (!checkPoints(elementPoints)) {
                                    res = super.onTouchEvent(event);
                                    break;
                                }
                                elementPoints.add(addPoint1);
                                update();
                                if (!checkPoints(elementPoints)) {
                                    res = super.onTouchEvent(event);
                                    break;
                                }
                                elementPoints.add(addPoint2);
                                update();
                            } else {
                                // 小于三倍，只用补一个
                                DrawPoint addPoint = new DrawPoint();
                                addPoint.x = (point.x + lastPoint.x) / 2;
                                addPoint.y = (point.y + lastPoint.y) / 2;

                                if (!checkPoints(elementPoints)) {
                                    res = super.onTouchEvent(event);
                                    break;
                                }
                                elementPoints.add(addPoint);
                                update();
                            }
                        }
                    }

                    // Only a kept move updates the references; filtered moves leave them
                    // unchanged, so the distance builds up until the threshold is met.
                    lastPoint = point;
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (gestureListener != null) {
                    // The listener receives the live elementPoints list, which is not cleared
                    // here, so the next gesture adds to the same points until clean() or stop()
                    // runs.
                    gestureListener.onDrawCompleted(elementPoints, giftModel);
                }
                // 所有信息重新初始化
                hasWarned = false;
                lastPoint = null;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * 限制显示的点数量
     */
    private boolean checkPoints(List<DrawPoint> elementPoints) {
        // Returns false once the list holds maxNum points or more, and warns the listener only the
        // first time in each gesture.
        boolean res = true;
        if (elementPoints.size() >= giftModel.maxNum) {
            if (gestureListener != null && !hasWarned) {
                gestureListener.onDrawError("最多只能送" + giftModel.maxNum + "个" + giftModel.name + "哦~");
                hasWarned = true;
            }
            res = false;
        }
        return res;
    }

    // 是否已经提示过超过上限的错误
    private boolean hasWarned = false;

    /**
     * 统一的更新方法
     */
    private void update() {
        // Called after every point added during MOVE, so the view repaints and the listener sees
        // the growing list.
        invalidate();
        if (gestureListener != null) {
            gestureListener.onDrawing(elementPoints, giftModel);
        }
    }

    /**
     * Receives drawing progress from onTouchEvent on the UI thread; onDrawError carries a message
     * meant to be shown to the user.
     */
    public interface OnGiftGestureListener {
        /**
         * 绘制中
         */
        void onDrawing(List<DrawPoint> points, DrawGiftModel model);

        /**
         * 绘制完成
         */
        void onDrawCompleted(List<DrawPoint> points, DrawGiftModel model);

        void onDrawError(String msg);

        void onStartDraw();
    }

}
