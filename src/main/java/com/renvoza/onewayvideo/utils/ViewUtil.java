/*
 * Installs click listeners that drop repeat clicks arriving within an interval of the last
 * accepted click. The last accepted time is keyed by view id in one static SparseLongArray, so
 * views that share an id share one timestamp.
 */
package com.renvoza.onewayvideo.utils;

import android.util.SparseLongArray;
import android.view.View;
import android.widget.Checkable;

public class ViewUtil {

    private static final SparseLongArray CLICK_TIME_ARRAY = new SparseLongArray();

    @SuppressWarnings("ALL")
    public static <T extends View> void singleClick(T view, View.OnClickListener onClickListener) {
        // The default window is 400 ms.
        singleClick(view, 400, onClickListener);
    }

    /**
     * view 防止快速点击
     *
     * @param onClickListener
     * @param view
     * @param intervalTime    快速点击时间间隔（ms）此时间以外出发onClick（建议此值设成 400）
     * @param <T>
     */
    @SuppressWarnings("ALL")
    public static <T extends View> void singleClick(T view, long intervalTime, View.OnClickListener onClickListener) {
        // A null listener leaves any listener already on the view in place.
        if (view == null) {
            return;
        }
        if (onClickListener != null) {
            view.setOnClickListener(v -> {
                long currentTime = System.currentTimeMillis();
                int viewId = view.getId();
                // An id never clicked reads 0, so its first click passes. With a 400 ms window,
                // clicks at 1000 and 1300 keep only the first (300 ≤ 400); a click at 1401 passes
                // (401 > 400).
                long lastTime = CLICK_TIME_ARRAY.get(viewId, 0);
                // Checkable views bypass the window so every toggle reaches the listener; the
                // strict comparison drops a click exactly intervalTime later.
                if (currentTime - lastTime > intervalTime || view instanceof Checkable) {
                    CLICK_TIME_ARRAY.put(viewId, currentTime);
                    onClickListener.onClick(view);
                }
            });
        }
    }
}
