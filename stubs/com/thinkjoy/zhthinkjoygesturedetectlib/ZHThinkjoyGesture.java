/*
 * Stand-in for a hand-gesture detector library (not served by any registry). It recognises no
 * hands: it reports a solid red patch in the frame as a palm (type 1) and a solid green one as a
 * V sign (type 3), with the patch's box, and nothing for other frames.
 */
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.List;

public class ZHThinkjoyGesture {
    public static final int TYPE_PALM = 1;
    public static final int TYPE_YEAH = 3;
    /**
     * Pixels checked per row and column: every STEP-th one.
     */
    private static final int STEP = 4;
    /**
     * Share of the checked pixels a patch needs to count.
     */
    private static final float MIN_SHARE = 0.01f;
    private static ZHThinkjoyGesture instance;

    public static synchronized ZHThinkjoyGesture getInstance(Context context) {
        if (instance == null) {
            instance = new ZHThinkjoyGesture();
        }
        return instance;
    }

    public void init() {
    }

    /**
     * Adds the gesture found in the frame to result, the larger patch when both colours are there.
     */
    public void gestureDetect(Bitmap frame, List<GestureInfo> result) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Patch red = new Patch();
        Patch green = new Patch();
        int checked = 0;
        for (int y = 0; y < height; y += STEP) {
            for (int x = 0; x < width; x += STEP) {
                int pixel = pixels[y * width + x];
                int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                if (r > 180 && g < 80 && b < 80) {
                    red.add(x, y);
                } else if (g > 180 && r < 80 && b < 80) {
                    green.add(x, y);
                }
                checked++;
            }
        }
        int min = Math.max(1, (int) (checked * MIN_SHARE));
        Patch found = red.count >= green.count ? red : green;
        if (found.count >= min) {
            result.add(new GestureInfo(found == red ? TYPE_PALM : TYPE_YEAH,
                    new Point(found.left, found.top), new Point(Math.min(width, found.right + STEP), Math.min(height, found.bottom + STEP))));
        }
    }

    private static class Patch {
        int count, left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right, bottom;

        void add(int x, int y) {
            count++;
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
        }
    }
}
