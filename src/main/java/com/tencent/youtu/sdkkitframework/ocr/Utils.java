package com.tencent.youtu.sdkkitframework.ocr;

import android.graphics.Point;

/**
 * Geometry helpers of the image refiner.
 */
public class Utils {
    /** The straight-line distance between two points. */
    public static double distanceOf2Points(Point a, Point b) {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
