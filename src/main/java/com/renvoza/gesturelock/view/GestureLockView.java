/*
 * Draws a square grid of cells and records which ones a finger passes over, in touch order.
 * Attributes read in the constructor set colours, widths, grid size and radius, and the cells are
 * built by Utils once the first layout gives the view a size. A touch runs through down, move and
 * up. Each step marks newly hit cells, redraws, and reports to the listener through onStarted,
 * onChanged and onCompleted. After a non-empty pattern, touch input is switched off and the view,
 * as a Runnable, is posted to clear the pattern and turn input back on, after mConfirmDuration
 * when the status is ERROR.
 */
package com.renvoza.gesturelock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renvoza.gesturelock.R;
import com.renvoza.gesturelock.interfaces.GestureLockListener;
import com.renvoza.gesturelock.interfaces.ICellView;
import com.renvoza.gesturelock.interfaces.IStyleDecorator;
import com.renvoza.gesturelock.model.Cell;
import com.renvoza.gesturelock.model.DefaultStyleDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格View
 */
public class GestureLockView extends View implements Runnable {

    /**
     * Cells in creation order, so a cell's position in this list equals its index; updateStatus
     * relies on that match.
     */
    private final List<Cell> mCellList = new ArrayList<>();
    /**
     * Indices of touched cells in the order they were hit; a cell appears at most once because
     * only NORMAL cells can be added.
     */
    private final List<Integer> mTouchIndexList = new ArrayList<>();

    private ICellView mCellView;
    /**
     * Size of mTouchIndexList when onChanged last fired, so move events that add no cell do not
     * notify the listener.
     */
    private int mLastTouchSize;

    /**
     * Status last applied through updateStatus; handleActionUp reads it to choose between a
     * delayed and an immediate clear.
     */
    private int mStatus = Cell.Status.NORMAL;
    /**
     * Delay in milliseconds, as postDelayed takes it, before an ERROR pattern is cleared; 1000
     * unless the attribute sets it.
     */
    private int mConfirmDuration = 0;
    /**
     * Latest move position, handed to drawLinkedCellViews as the trailing point; set to 0,0 on
     * lift.
     */
    private float mLastX;
    private float mLastY;
    private int mRowColumnCount;
    private boolean mEnableTouchShock = false;
    /**
     * False from a completed non-empty pattern until run() clears it; while false, onTouchEvent
     * leaves events to View's own handling.
     */
    private boolean mEnableHandle = true;
    /**
     * Zero or less, which is the default, makes initCellList use the layout whose radius is
     * derived from the view size.
     */
    private float mCellRadius;
    private GestureLockListener mGestureLockListener;

    public GestureLockView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAttrs(context, attrs, defStyleAttr, defStyleRes);

        // Cells need the laid-out width and height, so they are built here rather than in the
        // constructor; the listener removes itself, so the cells are built once and later size
        // changes do not rebuild them.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initCellList();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 初始化
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attributes absent from XML and style fall back to the Utils defaults; dimension defaults
        // are converted from dp to pixels first, e.g. 3 dp at density 2 gives 6 px.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GestureLockView,
                defStyleAttr, defStyleRes);

        int normalStrokeColorInt = ta.getColor(R.styleable.GestureLockView_glv_normal_stroke_color,
                Utils.DEFAULT_NORMAL_STROKE_COLOR_INT);
        int touchColorInt = ta.getColor(R.styleable.GestureLockView_glv_touch_color,
                Utils.DEFAULT_TOUCH_COLOR_INT);
        int errorColorInt = ta.getColor(R.styleable.GestureLockView_glv_error_color,
                Utils.DEFAULT_ERROR_COLOR_INT);

        int strokeWidth = ta.getDimensionPixelSize(R.styleable.GestureLockView_glv_stroke_width,
                (int) Utils.dp2Px(context, Utils.DEFAULT_STROKE_WIDTH));
        int lineWidth = ta.getDimensionPixelSize(R.styleable.GestureLockView_glv_line_width,
                (int) Utils.dp2Px(context, Utils.DEFAULT_LINE_WIDTH));
        mConfirmDuration = ta.getInteger(R.styleable.GestureLockView_glv_confirm_duration,
                Utils.DEFAULT_CONFIRM_DURATION);
        mEnableTouchShock = ta.getBoolean(R.styleable.GestureLockView_glv_enable_touch_shock,
                Utils.DEFAULT_ENABLE_TOUCH_SHOCK);
        mRowColumnCount = ta.getInt(R.styleable.GestureLockView_glv_row_column_count,
                Utils.DEFAULT_ROW_COLUMN_COUNT);
        mCellRadius = ta.getDimensionPixelSize(R.styleable.GestureLockView_glv_cell_radius,
                (int) Utils.dp2Px(context, Utils.DEFAULT_CELL_RADIUS));

        // Recycled only after every value has been read into a local or field, since a recycled
        // TypedArray cannot be read again.
        ta.recycle();

        IStyleDecorator styleDecorator = new DefaultStyleDecorator(normalStrokeColorInt,
                touchColorInt, errorColorInt, strokeWidth, lineWidth);
        // The cell view receives the total cell count, 9 for the default 3 by 3 grid.
        mCellView = new CircleCellView(mRowColumnCount * mRowColumnCount, styleDecorator);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both arguments are raw measure specs, so the smaller encoded spec is passed for width
        // and height alike.
        int size = Math.min(widthMeasureSpec, heightMeasureSpec);
        // 保证View是正方形
        super.onMeasure(size, size);
    }

    private void initCellList() {
        mCellList.clear();
        // With radius 0 and an 800 px square of 3 columns, the derived layout gives radius 100,
        // gap 100 and centres at 100, 400 and 700.
        if (mCellRadius <= 0) {
            mCellList.addAll(Utils.createCellList(this, mRowColumnCount));
        } else {
            mCellList.addAll(Utils.createCellList(this, mRowColumnCount, mCellRadius));
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cells are drawn first so the connecting lines are painted over them.
        drawCells(canvas);
        drawLines(canvas);
    }

    /**
     * 绘制每个cell图形
     */
    private void drawCells(Canvas canvas) {
        if (mCellView == null) {
            return;
        }
        for (Cell cell : mCellList) {
            mCellView.drawCellView(canvas, cell);
        }
    }

    private void drawLines(Canvas canvas) {
        if (mCellView == null) {
            return;
        }
        mCellView.drawLinkedCellViews(canvas, mCellList, mTouchIndexList, mLastX, mLastY, mStatus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnableHandle) {
            return super.onTouchEvent(event);
        }
        // Returning true for ACTION_DOWN is what keeps the following MOVE and UP events coming to
        // this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
                handleActionUp(event);
                postInvalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                postInvalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void handleActionDown(MotionEvent event) {
        // The previous pattern is cleared first, so a new touch starts from an empty list with
        // every cell NORMAL.
        resetGestureLockData();
        updateCellsStatus(event);

        if (mGestureLockListener != null) {
            mGestureLockListener.onStarted();
        }
    }

    private void resetGestureLockData() {
        mTouchIndexList.clear();
        mLastTouchSize = 0;
        for (Cell cell : mCellList) {
            cell.setStatus(Cell.Status.NORMAL);
        }
    }

    private void updateCellsStatus(MotionEvent event) {
        boolean needUpdateStatus = false;
        for (Cell cell : mCellList) {
            // Only NORMAL cells are tested, so a cell already in the pattern is not added twice;
            // if several cell areas contain the point, all of them are added from this one event.
            if (cell.getStatus() == Cell.Status.NORMAL && cell.intersects(event.getX(), event.getY())) {
                cell.setStatus(Cell.Status.TOUCH);
                needUpdateStatus = true;
                mTouchIndexList.add(cell.getIndex());
                if (mEnableTouchShock) {
                    // These flags make the vibration happen even when haptic feedback is turned
                    // off for the view or in the system settings.
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            }
        }
        // updateStatus re-applies TOUCH to every listed cell, resets the rest to NORMAL and makes
        // TOUCH the current status.
        if (needUpdateStatus) {
            updateStatus(Cell.Status.TOUCH);
        }
    }

    public void setOnGestureLockListener(GestureLockListener gestureLockListener) {
        mGestureLockListener = gestureLockListener;
    }

    private void handleActionMove(MotionEvent event) {
        updateCellsStatus(event);
        saveEventXY(event.getX(), event.getY());

        // onChanged fires only when the list has grown: list sizes 1, 1 and 2 across three moves
        // give two calls. It receives the live list itself.
        int touchSize = mTouchIndexList.size();
        if (mLastTouchSize != touchSize) {
            mLastTouchSize = touchSize;
            if (mGestureLockListener != null) {
                mGestureLockListener.onChanged(mTouchIndexList);
            }
        }
    }

    private void saveEventXY(float x, float y) {
        mLastX = x;
        mLastY = y;
    }

    private void handleActionUp(MotionEvent event) {
        updateCellsStatus(event);
        // From here on, the trailing point passed to drawLinkedCellViews is 0,0 and no longer
        // follows the finger.
        saveEventXY(0, 0);

        if (mGestureLockListener != null) {
            // onCompleted runs before mStatus is read below, so a listener that calls updateStatus
            // with ERROR here gets the delayed clear.
            mGestureLockListener.onCompleted(mTouchIndexList);
        }

        // An empty pattern leaves input on and posts nothing. Otherwise input stops until run():
        // ERROR waits mConfirmDuration, 1000 ms by default, and any other status clears on the
        // next main-thread turn.
        if (!mTouchIndexList.isEmpty()) {
            mEnableHandle = false;
            if (mStatus == Cell.Status.ERROR) {
                postDelayed(this, mConfirmDuration);
            } else {
                post(this);
            }
        }
    }

    /**
     * Posted from handleActionUp, and again on attach when a detach dropped it. Touch handling
     * comes back only after the pattern has been cleared.
     */
    @Override
    public void run() {
        resetGestureLock();
        mEnableHandle = true;
    }

    /**
     * Public so a listener can mark the pattern, e.g. as ERROR from onCompleted; cells whose
     * position is in mTouchIndexList take the new status and all others become NORMAL.
     */
    public void updateStatus(int status) {
        mStatus = status;
        for (int i = 0; i < mCellList.size(); i++) {
            Cell cell = mCellList.get(i);
            // i is boxed and compared with the stored indices, which works because list position
            // and cell index match.
            if (mTouchIndexList.contains(i)) {
                cell.setStatus(status);
            } else {
                cell.setStatus(Cell.Status.NORMAL);
            }
        }
        postInvalidate();
    }

    /**
     * Sets every cell and mStatus to NORMAL but keeps mTouchIndexList and the input flag;
     * resetGestureLock also empties the list.
     */
    public void reset() {
        updateStatus(Cell.Status.NORMAL);
    }

    private void resetGestureLock() {
        resetGestureLockData();
        updateStatus(Cell.Status.NORMAL);
        // The listener is told only after the list is emptied and the cell statuses are reset.
        if (mGestureLockListener != null) {
            mGestureLockListener.onCleared();
        }
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reset dropped at detach runs once the view is attached again.
        if (!mEnableHandle) {
            // Reposted without the confirm delay, so the clear runs on the first main-thread turn
            // after attach.
            post(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending reset so it cannot run while detached; the listener stays for a later attach.
        removeCallbacks(this);
    }
}
