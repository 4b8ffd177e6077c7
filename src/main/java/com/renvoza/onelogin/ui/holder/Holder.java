/*
 * Keeps one int style value for the whole process, created when the class loads; it reads 0 until
 * setOneLoginStyle is first called.
 */
package com.renvoza.onelogin.ui.holder;

/**
 * 保存当前授权页样式
 */
public class Holder {
    private static final Holder INSTANCE = new Holder();

    private int oneLoginStyle;

    private Holder() {
    }

    public static Holder with() {
        return INSTANCE;
    }

    public int getOneLoginStyle() {
        return oneLoginStyle;
    }

    public void setOneLoginStyle(int oneLoginStyle) {
        this.oneLoginStyle = oneLoginStyle;
    }
}
