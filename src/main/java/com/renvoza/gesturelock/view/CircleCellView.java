/*
 * Draws one gesture grid cell per call according to its status, and separately draws the line that
 * joins the touched cells in touch order. Normal cells get a ring in the normal stroke color,
 * while touched and error cells get a ring plus a small center dot in the touch or error color.
 * Every draw uses one shared Paint whose style, width and color are set again each time, and each
 * public method wraps its work in canvas save and restore. The line can run on from the last
 * touched cell to the current finger point.
 */
package com.renvoza.gesturelock.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.renvoza.gesturelock.interfaces.ICellView;
import com.renvoza.gesturelock.interfaces.IStyleDecorator;
import com.renvoza.gesturelock.model.Cell;

import java.util.List;

class CircleCellView implements ICellView {

    /**
     * Number of grid cells, used only to stop the trailing finger segment once the pattern holds
     * that many indices.
     */
    private final int mCellCount;
    private final IStyleDecorator mStyleDecorator;
    /**
     * Shared by all the draw helpers; each helper sets style, width and color itself because the
     * settings left by the previous helper remain on the Paint.
     */
    private final Paint mPaint = Utils.createPaint();

    CircleCellView(int cellCount, IStyleDecorator styleDecorator) {
        this.mCellCount = cellCount;
        this.mStyleDecorator = styleDecorator;
    }

    @Override
    public void drawCellView(Canvas canvas, Cell cell) {
        int saveCount = canvas.save();

        switch (cell.getStatus()) {
            case Cell.Status.ERROR:
                drawErrorCircle(canvas, cell);
                break;

            case Cell.Status.NORMAL:
                drawNormalCircle(canvas, cell);
                break;

            case Cell.Status.TOUCH:
                drawTouchCircle(canvas, cell);
                break;

            // Unknown statuses draw nothing.
            default:
                break;
        }

        canvas.restoreToCount(saveCount);
    }

    private void drawNormalCircle(Canvas canvas, Cell cell) {

        //draw the fill circle
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
        canvas.drawCircle(cell.getCenterX(), cell.getCenterY(), cell.getRadius(), mPaint);

        // draw the stroke circle
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStyleDecorator.getStrokeWidth());
        mPaint.setColor(mStyleDecorator.getNormalStrokeColorInt());
        canvas.drawCircle(cell.getCenterX(), cell.getCenterY(), cell.getRadius(), mPaint);
    }

    private void drawTouchCircle(Canvas canvas, Cell cell) {

        int paintColor = mStyleDecorator.getTouchColorInt();

        // Order matters: the fill goes first, then the ring, then the dot, so the dot ends up on
        // top.
        drawFillCircle(canvas, cell);

        drawOuterCircle(canvas, paintColor, cell);

        drawCenterCircle(canvas, paintColor, cell);
    }

    private void drawFillCircle(Canvas canvas, Cell cell) {
        // draw the fill circle
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
        canvas.drawCircle(cell.getCenterX(), cell.getCenterY(), cell.getRadius(), mPaint);
    }

    private void drawOuterCircle(Canvas canvas, int paintColor, Cell cell) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStyleDecorator.getStrokeWidth());
        mPaint.setColor(paintColor);
        canvas.drawCircle(cell.getCenterX(), cell.getCenterY(), cell.getRadius(), mPaint);
    }

    private void drawCenterCircle(Canvas canvas, int paintColor, Cell cell) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(paintColor);
        // The dot radius follows the line width, not the cell radius: a line width of 4 px gives a
        // 6 px dot.
        canvas.drawCircle(cell.getCenterX(), cell.getCenterY(), mStyleDecorator.getLineWidth() * 1.5F, mPaint);
    }

    private void drawErrorCircle(Canvas canvas, Cell cell) {
        int paintColor = mStyleDecorator.getErrorColorInt();

        drawFillCircle(canvas, cell);

        drawOuterCircle(canvas, paintColor, cell);

        drawCenterCircle(canvas, paintColor, cell);
    }

    @Override
    public void drawLinkedCellViews(Canvas canvas, List<Cell> cellList, List<Integer> touchIndexList,
                                    float lastX, float lastY, int status) {
        // With no cells or no touched indices there is nothing to draw, so the method returns
        // before saving the canvas.
        if (Utils.isEmpty(cellList) || Utils.isEmpty(touchIndexList)) {
            return;
        }

        int saveCount = canvas.save();

        drawTouchPath(canvas, cellList, touchIndexList, lastX, lastY, status);

        canvas.restoreToCount(saveCount);
    }

    private void drawTouchPath(Canvas canvas, List<Cell> cellList, List<Integer> touchIndexList,
                               float lastX, float lastY, int status) {
        Path path = new Path();
        for (int touchIndex : touchIndexList) {
            // Indices outside the cell list are skipped, so the path links only real cells; the
            // first valid index opens the path with moveTo and the rest join with lineTo.
            if (touchIndex >= 0 && touchIndex < cellList.size()) {
                Cell cell = cellList.get(touchIndex);

                if (path.isEmpty()) {
                    path.moveTo(cell.getCenterX(), cell.getCenterY());

                } else {
                    path.lineTo(cell.getCenterX(), cell.getCenterY());
                }
            }
        }

        // A finger point of exactly (0, 0) counts as no point, so a caller passes 0, 0 to end the
        // line at the last cell.
        if (lastX != 0 || lastY != 0) {
            // Once the pattern is full, e.g. 9 indices with mCellCount 9, no loose segment is
            // added toward the finger.
            if (touchIndexList.size() < mCellCount) {
                path.lineTo(lastX, lastY);
            }
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStyleDecorator.getLineWidth());
        mPaint.setColor(getLineColor(status));
        canvas.drawPath(path, mPaint);
    }

    private int getLineColor(int status) {
        switch (status) {
            case Cell.Status.ERROR:
                return mStyleDecorator.getErrorColorInt();
            case Cell.Status.TOUCH:
                return mStyleDecorator.getTouchColorInt();
            // Any other status, such as NORMAL, paints the line transparent, so it does not show.
            default:
                return Color.TRANSPARENT;
        }
    }
}
