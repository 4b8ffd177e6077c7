/*
 * Shows a gesture pattern as a square grid of cells, with the given cell indices highlighted and
 * joined in order. Colors, widths and the row and column count come from the view's styleable
 * attributes and go to a CircleHintCellView, which does all the drawing. The cells are built once,
 * on the first global layout. updateStatus and reset may be called before that, because the index
 * list and status are kept in fields and applied again when initCellList runs. onDraw draws
 * nothing until the cells exist, then draws cells before lines.
 */
package com.renvoza.gesturelock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renvoza.gesturelock.R;
import com.renvoza.gesturelock.interfaces.ICellView;
import com.renvoza.gesturelock.interfaces.IStyleDecorator;
import com.renvoza.gesturelock.model.Cell;
import com.renvoza.gesturelock.model.DefaultStyleDecorator;

import java.util.ArrayList;
import java.util.List;

public class GestureHintView extends View {

    /**
     * {@link Cell} list.
     */
    private final List<Cell> mCellList = new ArrayList<>();

    /**
     * Touch index list.
     */
    private final List<Integer> mTouchIndexList = new ArrayList<>();

    /**
     * {@link ICellView} instance.
     */
    private ICellView mCellView;

    /**
     * Status
     */
    private int mStatus = Cell.Status.NORMAL;

    /**
     * Row and column count.
     */
    private int mRowColumnCount;

    /**
     * Reset to the beginning state.
     */
    public void reset() {
        // Passing null clears the highlighted indices, so every cell returns to NORMAL and no line
        // is drawn.
        updateStatus(null, Cell.Status.NORMAL);
    }

    /**
     * Update cell status.
     */
    public void updateStatus(List<Integer> indexList, int status) {
        // The indices are copied into this view's own list, so later changes to the caller's list
        // do not show; null leaves the list empty.
        mTouchIndexList.clear();
        if (indexList != null) {
            mTouchIndexList.addAll(indexList);
        }
        mStatus = status;

        // Only cells that exist now get the status. Before the first layout mCellList is empty, so
        // only the index list and status are stored, and initCellList applies them.
        for (int i = 0; i < mCellList.size(); i++) {
            Cell cell = mCellList.get(i);
            // A cell takes the given status only if its index is listed; duplicate indices have no
            // extra effect, and indices beyond the grid mark nothing.
            if (mTouchIndexList.contains(i)) {
                cell.setStatus(status);

            } else {
                cell.setStatus(Cell.Status.NORMAL);
            }
        }

        // postInvalidate queues a redraw and, unlike invalidate, may be called off the UI thread.
        postInvalidate();
    }

    public GestureHintView(Context context) {
        this(context, null);
    }

    public GestureHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GestureHintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAttrs(context, attrs, defStyleAttr, defStyleRes);

        // The cells are built on the first global layout, once the view has been laid out; the
        // listener then removes itself, so they are built only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initCellList();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GestureHintView,
                defStyleAttr, defStyleRes);
        int normalColor = ta.getColor(R.styleable.GestureHintView_ghv_normal_stroke_color,
                Utils.DEFAULT_NORMAL_STROKE_COLOR_INT);
        int touchColor = ta.getColor(R.styleable.GestureHintView_ghv_touch_color,
                Color.BLUE);
        int errorColor = ta.getColor(R.styleable.GestureHintView_ghv_error_color,
                Color.RED);
        int strokeWidth = ta.getDimensionPixelSize(R.styleable.GestureHintView_ghv_stroke_width,
                (int) Utils.dp2Px(context, Utils.DEFAULT_STROKE_WIDTH));
        int lineWidth = ta.getDimensionPixelSize(R.styleable.GestureHintView_ghv_line_width,
                (int) Utils.dp2Px(context, Utils.DEFAULT_LINE_WIDTH));
        mRowColumnCount = ta.getInt(R.styleable.GestureHintView_ghv_row_column_count, Utils.DEFAULT_ROW_COLUMN_COUNT);
        ta.recycle();

        IStyleDecorator styleDecorator = new DefaultStyleDecorator(normalColor, touchColor, errorColor,
                strokeWidth, lineWidth);
        mCellView = new CircleHintCellView(styleDecorator);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The numerically smaller packed spec is used for both sides, making the view square; when
        // both specs have the same mode this means the smaller size wins, e.g. 300 by 200 px gives
        // 200 by 200.
        int measureSpec = Math.min(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(measureSpec, measureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first layout there are no cells, so nothing is drawn.
        if (mCellList.isEmpty()) {
            return;
        }

        drawCells(canvas);

        drawLines(canvas);
    }

    private void initCellList() {
        mCellList.clear();
        mCellList.addAll(Utils.createCellList(this, mRowColumnCount));
        // A copy is passed because updateStatus clears mTouchIndexList before adding; passing the
        // field itself would leave it empty.
        updateStatus(new ArrayList<>(mTouchIndexList), mStatus);
    }

    private void drawCells(Canvas canvas) {
        if (mCellView != null) {
            for (Cell cell : mCellList) {
                mCellView.drawCellView(canvas, cell);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        if (mCellView != null) {
            // The 0, 0 finger position means no point; CircleHintCellView ignores these values in
            // any case.
            mCellView.drawLinkedCellViews(canvas, mCellList, mTouchIndexList, 0, 0, mStatus);
        }
    }
}
