/*
 * TextView that draws an outline under its text. A hidden inner TextView receives the same text,
 * layout bounds, layout params and visibility, and uses a stroke-style paint 4 px wide. onDraw
 * paints that inner view onto this canvas first, then the normal fill text on top.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;

/**
 * 继承自TextView
 * 在文字下层绘制一个描边的TextView，实现描边效果
 */
public class StrokeTextView extends TextView {

    /**
     * Never added to a view hierarchy; it is only measured, laid out and drawn manually by this
     * view.
     */
    private TextView innerTextView;

    public StrokeTextView(Context context) {
        super(context);
        innerTextView = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerTextView = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        innerTextView = new TextView(context, attrs, defStyle);
        init();
    }

    /**
     * Gravity is copied once here, so a later setGravity on this view does not reach the outline;
     * the outline colour can be changed afterwards with setBorderTextColor.
     */
    public void init() {
        TextPaint tp = innerTextView.getPaint();
        tp.setStrokeWidth(4);
        tp.setStyle(Paint.Style.STROKE);
        innerTextView.setTextColor(getResources().getColor(R.color.blue_diamond));
        innerTextView.setGravity(getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: drawing the stroke first leaves it beneath the fill text, so only its
        // outer edge shows.
        innerTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Gets the same bounds as this view so the outline lines up with the fill text when drawn
        // on the shared canvas.
        innerTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        CharSequence tt = innerTextView.getText();
        // Re-syncs the outline text at measure time in case this view's text changed without the
        // inner view being updated.
        if (tt == null || !tt.equals(this.getText())) {
            innerTextView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        innerTextView.measure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * 设置描边字体的颜色
     */
    public void setBorderTextColor(int color) {
        innerTextView.setTextColor(color);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        innerTextView.setLayoutParams(params);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The null check is needed because the superclass constructor can call setText before
        // innerTextView is assigned. The buffer type is always forced to NORMAL.
        super.setText(text, BufferType.NORMAL);
        if (innerTextView != null) {
            innerTextView.setText(text);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        innerTextView.setVisibility(visibility);
    }
}
