/*
 * Draws the grid: one call per cell, and one for the line through the touched cells up to the
 * current finger point, in a given status.
 */
package com.renvoza.gesturelock.interfaces;

import android.graphics.Canvas;

import com.renvoza.gesturelock.model.Cell;

import java.util.List;

public interface ICellView {

    void drawCellView(Canvas canvas, Cell cell);

    void drawLinkedCellViews(Canvas canvas, List<Cell> cellList, List<Integer> touchIndexList, float currentPointX,
                             float currentPointY, @Cell.Status int status);
}
