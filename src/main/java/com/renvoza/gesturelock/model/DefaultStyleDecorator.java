/*
 * An IStyleDecorator that returns each of the five values given to its constructor unchanged.
 */
package com.renvoza.gesturelock.model;

import com.renvoza.gesturelock.interfaces.IStyleDecorator;

public class DefaultStyleDecorator implements IStyleDecorator {

    private final int normalStrokeColorInt;

    private final int touchColorInt;

    private final int errorColorInt;

    private final int strokeWidth;

    private final int lineWidth;

    /**
     * The values are stored without range checks, in whatever colour and width units the caller
     * uses.
     */
    public DefaultStyleDecorator(int normalStrokeColorInt,
                                 int touchColorInt,
                                 int errorColorInt,
                                 int strokeWidth,
                                 int lineWidth) {
        this.normalStrokeColorInt = normalStrokeColorInt;
        this.touchColorInt = touchColorInt;
        this.errorColorInt = errorColorInt;
        this.strokeWidth = strokeWidth;
        this.lineWidth = lineWidth;
    }

    @Override
    public int getNormalStrokeColorInt() {
        return normalStrokeColorInt;
    }

    @Override
    public int getTouchColorInt() {
        return touchColorInt;
    }

    @Override
    public int getErrorColorInt() {
        return errorColorInt;
    }

    @Override
    public int getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public int getLineWidth() {
        return lineWidth;
    }
}
