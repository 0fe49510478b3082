package com.melbelio.jinxingda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar that only the code moves: touches are ignored.
 */
public class UnScrollSeekBar extends SeekBar {

    public UnScrollSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
