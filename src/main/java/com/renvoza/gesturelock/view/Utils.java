/*
 * Supplies the attribute defaults of the gesture view, a dp-to-pixel conversion, a round-capped
 * paint factory and the grid layout of cells. createCellList places n by n cells row by row inside
 * the padded square, using either a given radius or one derived so that the radius and the gap are
 * equal.
 */
package com.renvoza.gesturelock.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.renvoza.gesturelock.model.Cell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class Utils {

    /**
     * A count outside this 2 to 10 range is replaced with DEFAULT_ROW_COLUMN_COUNT rather than
     * moved to the nearer bound.
     */
    private static final int MIN_ROW_COLUMN_COUNT = 2;
    private static final int MAX_ROW_COLUMN_COUNT = 10;
    static final int DEFAULT_NORMAL_STROKE_COLOR_INT = Color.parseColor("#5166DC");

    static final int DEFAULT_TOUCH_COLOR_INT = Color.BLUE;
    static final int DEFAULT_ERROR_COLOR_INT = Color.RED;
    static final int DEFAULT_ROW_COLUMN_COUNT = 3;
    static final int DEFAULT_STROKE_WIDTH = 1; // DP

    static final int DEFAULT_LINE_WIDTH = 3; // DP

    /**
     * Milliseconds, as the view passes it to postDelayed.
     */
    static final int DEFAULT_CONFIRM_DURATION = 1000;

    static final boolean DEFAULT_ENABLE_TOUCH_SHOCK = false;

    /**
     * Zero makes the view use the layout whose radius is derived from its size.
     */
    static final int DEFAULT_CELL_RADIUS = 0;

    /**
     * 单位转换
     */
    static float dp2Px(Context context, float dp) {
        // Scales by display density, e.g. 3 dp at density 2.0 gives 6 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        context.getResources().getDisplayMetrics());
    }

    /**
     * 创建画笔
     */
    static Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    static boolean isEmpty(Collection<?> collection) {
        // A null collection counts as empty.
        return collection == null || collection.isEmpty();
    }

    /**
     * 根据此view的宽高和行列数count
     * 创建count * count个圆圈
     */
    public static List<Cell> createCellList(View parentView, int rowColumnCount) {
        // 行列数处理
        rowColumnCount = assertRowColumnCount(rowColumnCount);
        // 父view的宽(高)
        int size = getSquareWidth(parentView);

        // count = 3,将要创建3 * 3个圆圈
        // 宽高为size的正方形，将其分成 3 * 3 - 1份
        // 即每个圆圈半径及间距均为1/8
        float ratio = 1f * size / (3 * rowColumnCount - 1);

        // The ratio becomes the radius, and the gap then works out equal to it: for size 800 and 3
        // columns, 800 / 8 = 100 and the gap is (800 - 600) / 2 = 100.
        return createCellList(parentView, rowColumnCount, ratio);
    }

    /**
     * 根据此view的宽高和行列数count
     * 创建count * count个圆圈
     *
     * @param rowColumnCount 行列数
     * @param cellRadius     半径
     */
    public static List<Cell> createCellList(View parentView,
                                            int rowColumnCount,
                                            float cellRadius) {
        rowColumnCount = assertRowColumnCount(rowColumnCount);
        // 父view的宽(高)
        int size = getSquareWidth(parentView);
        // Gap shared by the n - 1 spaces between circles; n is at least 2 after the check above,
        // so the divisor is never zero. For size 600, 3 columns and radius 50, the gap is 150 and
        // the centres fall at 50, 300 and 550. A radius too large for the size makes the gap
        // negative, and the circles overlap.
        float offset = (size - cellRadius * 2 * rowColumnCount) / (rowColumnCount - 1);

        List<Cell> list = new ArrayList<>(rowColumnCount * rowColumnCount);
        // The index runs row-major, so index = row * n + col and equals the cell's position in the
        // list.
        for (int row = 0, index = 0; row < rowColumnCount; row++) {
            for (int col = 0; col < rowColumnCount; col++, index++) {
                float x = (cellRadius * 2 + offset) * col + cellRadius;
                float y = (cellRadius * 2 + offset) * row + cellRadius;
                list.add(new Cell(index, x, y, cellRadius));
            }
        }
        return list;
    }

    /**
     * 校验行列数
     */
    private static int assertRowColumnCount(int rowColumnCount) {
        if (rowColumnCount < MIN_ROW_COLUMN_COUNT
                || rowColumnCount > MAX_ROW_COLUMN_COUNT) {
            // For example, 1 and 11 both become 3.
            rowColumnCount = DEFAULT_ROW_COLUMN_COUNT;
        }
        return rowColumnCount;
    }

    /**
     * 获取正方形长度
     */
    private static int getSquareWidth(View parentView) {// 父view的宽(高)
        int w = parentView.getWidth() - parentView.getPaddingLeft() - parentView.getPaddingRight();
        int h = parentView.getHeight() - parentView.getPaddingTop() - parentView.getPaddingBottom();
        // The smaller padded side bounds the square; width and height read 0 before the first
        // layout.
        return Math.min(w, h);
    }

}
