/*
 * Draws a ring progress indicator: a light grey full circle, an arc in the chosen colour running
 * clockwise from the top in proportion to progress, and the percentage in the centre. Each setter
 * stores its value and calls invalidate, so onDraw repaints with it.
 */
package com.pelnevo.farmer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * description：圆环进度（0-100），中间写百分比
 */
public class CustomProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int circleColor = Color.GRAY;
    private int progress;

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param colorRes 颜色资源
     */
    public void setCircleColor(int colorRes) {
        // Takes a colour resource id, not a colour value.
        circleColor = getResources().getColor(colorRes);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width, at least 4 px; e.g. width 200 gives a stroke of 20
        // and an oval from 20 to 180.
        float stroke = Math.max(4, getWidth() / 10f);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(circleColor);
        // The sweep is proportional to progress: 25 gives 90 degrees, starting from -90, which is
        // the top.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
        // The style goes back to FILL so the text is filled, not outlined.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getHeight() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
