package com.melbelio.jinxingda.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round stick pad. The knob follows the finger but stays within the pad, so its centre keeps
 * between radius and width - radius on both axes. Each move is posted as the knob's centre in view
 * pixels; the rest position is exactly width / 2. In sensor mode the knob follows the phone's tilt
 * instead of the finger.
 */
public class RockerCopy extends View {

    public interface IPointPost {
        void post(float X, float Y);
    }

    public interface IPostWidthVaule {
        void getViewWidth(int width, float radius);
    }

    /**
     * Tilt, in radians, that moves the knob to the pad's edge.
     */
    private static final float FULL_TILT = (float) (Math.PI / 4);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IPointPost mListener;
    private IPostWidthVaule mWidthListener;
    private boolean mFlag;
    private boolean mSensor;
    private int mWidth;
    private float mRadius;
    private float mKnobX, mKnobY;
    private float mPitch, mRoll;

    public RockerCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mRadius = w / 6f;
        mKnobX = mKnobY = w / 2f;
        if (mWidthListener != null) {
            mWidthListener.getViewWidth(mWidth, mRadius);
        }
    }

    public void setOnWidthListener(IPostWidthVaule listener) {
        mWidthListener = listener;
        if (mWidth > 0) {
            listener.getViewWidth(mWidth, mRadius);
        }
    }

    public void setListener(IPointPost listener) {
        mListener = listener;
    }

    /**
     * When set, the knob springs back to the centre as the finger lifts.
     */
    public void setFlag(boolean flag) {
        mFlag = flag;
    }

    /**
     * Sensor mode: touches are ignored and tilt moves the knob.
     */
    public void setSensor(boolean sensor) {
        mSensor = sensor;
    }

    /**
     * The latest orientation from SensorManager.getOrientation: azimuth, pitch, roll in radians.
     */
    public void setAccValues(float[] values) {
        mPitch = values[1];
        mRoll = values[2];
    }

    /**
     * In sensor mode, moves the knob from the latest pitch and roll and posts it. An orientation
     * sensor's event brings its own pitch and roll, in degrees.
     */
    public void setSensorListener(SensorEvent event) {
        if (!mSensor || mWidth == 0) {
            return;
        }
        if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            mPitch = (float) Math.toRadians(event.values[1]);
            mRoll = (float) Math.toRadians(event.values[2]);
        }
        float range = mWidth / 2f - mRadius;
        moveKnob(mWidth / 2f + mRoll / FULL_TILT * range, mWidth / 2f + mPitch / FULL_TILT * range);
    }

    /**
     * Puts the knob back in the centre and posts it.
     */
    public void resetPostion() {
        moveKnob(mWidth / 2f, mWidth / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSensor || mWidth == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mFlag) {
                    resetPostion();
                }
                break;
        }
        return true;
    }

    /**
     * Moves the knob towards (x, y), held within the pad, and posts where it ends.
     */
    private void moveKnob(float x, float y) {
        float centre = mWidth / 2f;
        float range = centre - mRadius;
        float dx = x - centre;
        float dy = y - centre;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (distance > range) {
            dx = dx * range / distance;
            dy = dy * range / distance;
        }
        mKnobX = centre + dx;
        mKnobY = centre + dy;
        invalidate();
        if (mListener != null) {
            mListener.post(mKnobX, mKnobY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.argb(128, 200, 200, 200));
        canvas.drawCircle(mWidth / 2f, mWidth / 2f, mWidth / 2f, mPaint);
        mPaint.setColor(Color.rgb(74, 144, 217));
        canvas.drawCircle(mKnobX, mKnobY, mRadius, mPaint);
    }
}
