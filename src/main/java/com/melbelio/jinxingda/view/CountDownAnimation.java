package com.melbelio.jinxingda.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

/**
 * Counts down on a TextView, one number a second from the start count to 1, then hides it and
 * tells the listener. Runs on the UI thread.
 */
public class CountDownAnimation {

    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }

    private final TextView mTextView;
    private final int mStartCount;
    private int mCurrentCount;
    private CountDownListener mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mCurrentCount > 0) {
                mTextView.setText(String.valueOf(mCurrentCount));
                AlphaAnimation fade = new AlphaAnimation(1.0f, 0.2f);
                fade.setDuration(1000);
                mTextView.startAnimation(fade);
                mCurrentCount--;
                mTextView.postDelayed(this, 1000);
            } else {
                mTextView.clearAnimation();
                mTextView.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onCountDownEnd(CountDownAnimation.this);
                }
            }
        }
    };

    public CountDownAnimation(TextView textView, int startCount) {
        mTextView = textView;
        mStartCount = startCount;
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }

    /**
     * Starts from the start count again, dropping a count that is running.
     */
    public void start() {
        mTextView.removeCallbacks(mTick);
        mCurrentCount = mStartCount;
        mTextView.setVisibility(View.VISIBLE);
        mTick.run();
    }
}
