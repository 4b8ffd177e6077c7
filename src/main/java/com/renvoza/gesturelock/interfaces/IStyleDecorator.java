/*
 * Supplies the colours for the normal, touched and error states, plus two widths.
 */
package com.renvoza.gesturelock.interfaces;

public interface IStyleDecorator {
    int getNormalStrokeColorInt();

    int getTouchColorInt();

    int getErrorColorInt();

    int getStrokeWidth();

    int getLineWidth();
}
