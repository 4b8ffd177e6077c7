/*
 * Draws the cells and connecting line of a hint grid that shows a pattern without following the
 * finger. Normal cells get a ring in the normal stroke color, while touched and error cells are
 * filled solid in the touch or error color. The path links the touched cells in order and stops at
 * the last one. It is skipped when the line width is zero or less. One Paint serves every draw and
 * is fully set before each use, inside canvas save and restore.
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

class CircleHintCellView implements ICellView {

    private final IStyleDecorator mStyleDecorator;
    private final Paint mPaint = Utils.createPaint();

    CircleHintCellView(IStyleDecorator styleDecorator) {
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
        // Touched cells are filled across the full cell radius, unlike the ring and center dot
        // that CircleCellView draws.
        drawFillCircle(canvas, paintColor, cell);
    }

    private void drawFillCircle(Canvas canvas, int paintColor, Cell cell) {
        // draw the fill circle
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(paintColor);
        canvas.drawCircle(cell.getCenterX(), cell.getCenterY(), cell.getRadius(), mPaint);
    }

    private void drawErrorCircle(Canvas canvas, Cell cell) {
        int paintColor = mStyleDecorator.getErrorColorInt();
        drawFillCircle(canvas, paintColor, cell);
    }

    @Override
    public void drawLinkedCellViews(Canvas canvas, List<Cell> cellList, List<Integer> touchIndexList,
                                    float lastX, float lastY, int status) {
        if (Utils.isEmpty(cellList) || Utils.isEmpty(touchIndexList)) {
            return;
        }

        // A line width of zero or less turns off the connecting line while the cells are still
        // drawn.
        if (mStyleDecorator.getLineWidth() <= 0) {
            return;
        }


        int saveCount = canvas.save();

        drawTouchPath(canvas, cellList, touchIndexList, status);

        canvas.restoreToCount(saveCount);
    }

    private void drawTouchPath(Canvas canvas, List<Cell> cellList, List<Integer> touchIndexList, int status) {
        Path path = new Path();
        for (int touchIndex : touchIndexList) {
            // Out-of-range indices are skipped; the first valid cell opens the path with moveTo
            // and each later one is joined with lineTo.
            if (touchIndex >= 0 && touchIndex < cellList.size()) {
                Cell cell = cellList.get(touchIndex);

                if (path.isEmpty()) {
                    path.moveTo(cell.getCenterX(), cell.getCenterY());

                } else {
                    path.lineTo(cell.getCenterX(), cell.getCenterY());
                }
            }
        }

        // No segment runs past the last cell, since this drawer takes no finger position.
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
            default:
                // Unlike CircleCellView, lines for NORMAL or unknown status use the normal stroke
                // color, so a pattern shown with NORMAL status stays visible.
                return mStyleDecorator.getNormalStrokeColorInt();
        }
    }
}
