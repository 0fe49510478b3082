package com.melbelio.jinxingda.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melbelio.jinxingda.utils.WF_AVObj;
import com.wifi.IDataFromDevice;

/**
 * Shows the device's JPEG frames. Frames may arrive on any thread; each is decoded there and shown
 * on the UI thread. The latest frame is kept for the gesture detector, and mRefresh marks it as
 * not yet examined.
 */
public class WFImageView extends ImageView implements IDataFromDevice {
    private static volatile boolean mIsReverse;
    private volatile Bitmap mLastFrame;
    public volatile boolean mRefresh = false;

    public WFImageView(Context context) {
        super(context);
    }

    public WFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the first len bytes of data and shows them, turned 180° while reverse is set. A
     * frame that does not decode is dropped.
     */
    public void setStream(byte[] data, int len) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, len);
        if (bitmap == null) {
            return;
        }
        mLastFrame = bitmap;
        mRefresh = true;
        final Bitmap shown;
        if (mIsReverse) {
            Matrix matrix = new Matrix();
            matrix.postRotate(180);
            shown = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } else {
            shown = bitmap;
        }
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(shown);
            }
        });
    }

    public Bitmap getLastFrame() {
        return mLastFrame;
    }

    public static void setReverse(boolean isReverse) {
        mIsReverse = isReverse;
    }

    public static boolean getReverse() {
        return mIsReverse;
    }

    /**
     * Shows the MJPEG frames of the stream client from now on.
     */
    public void regAVObj(WF_AVObj avObj) {
        avObj.regStreamListener(this);
    }

    public void unregAVObj(WF_AVObj avObj) {
        avObj.unregStreamListener(this);
    }

    @Override
    public void OnStreamInfo(int type, int value) {
    }

    @Override
    public void OnMsg(int msgid, byte[] msg, int size) {
    }

    @Override
    public void OnStream(int type, byte[] data, int size) {
        if (type == WF_AVObj.STREAM_MJPEG) {
            setStream(data, size);
        }
    }
}
