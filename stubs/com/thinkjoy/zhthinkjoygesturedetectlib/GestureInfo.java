/*
 * Stand-in for a hand-gesture detector library (not served by any registry): one detected
 * gesture, its type and the two corners of its box in frame pixels.
 */
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.graphics.Point;

public class GestureInfo {
    public int type;
    public Point[] gestureRectangle;

    public GestureInfo(int type, Point topLeft, Point bottomRight) {
        this.type = type;
        this.gestureRectangle = new Point[]{topLeft, bottomRight};
    }
}
