/*
 * Draws a green box outline around the set rectangle, with the public text drawn above it. setRect
 * copies the bounds into the view's own Rect and redraws, so the caller may reuse its Rect. onDraw
 * switches the one shared Paint between stroke for the box and fill for the text.
 */
package com.melbelio.jinxingda.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marks the detected hand with a box and the gesture's name above it. An empty rectangle draws
 * nothing.
 */
public class RectView extends View {
    public String text = "";
    private final Rect mRect = new Rect();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(40);
    }

    public void setRect(Rect rect) {
        mRect.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRect.isEmpty()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(mRect, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // The baseline is 8 px above the box's top edge, so the label sits just above the box. A
        // box with top 0 puts the label above the view, where it is cut off.
        canvas.drawText(text, mRect.left, mRect.top - 8, mPaint);
    }
}
