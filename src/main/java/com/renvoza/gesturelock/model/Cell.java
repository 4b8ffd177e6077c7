/*
 * One cell of the gesture grid, with a fixed index and circle and a changeable status.
 */
package com.renvoza.gesturelock.model;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 九宫格中每个小格子对应的信息
 */
public class Cell {

    @IntDef({Status.NORMAL, Status.TOUCH, Status.ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
        // NORMAL is the resting state, TOUCH marks a cell in the current gesture and ERROR marks a
        // rejected gesture.
        int NORMAL = 0;
        int TOUCH = 1;
        int ERROR = -1;
    }

    private final int index;

    private final float centerX;

    private final float centerY;

    private final float radius;

    private int status = Status.NORMAL;

    public Cell(int index, float centerX, float centerY, float radius) {
        this.index = index;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    /**
     * A point hits when its distance to the centre is at most the radius, edge included; centre
     * (100,100), radius 30 and point (118,124) give a distance of 30, so it hits.
     */
    public boolean intersects(float x, float y) {
        final float distance = (float) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
        return distance <= radius;
    }

    public int getIndex() {
        return index;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        // Reports one less than the radius intersects uses, so a radius of 30 gives 29.
        return radius - 1f;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(@Status int status) {
        this.status = status;
    }
}
