/*
 * Draws its text twice so a second color sweeps across it like karaoke lyrics. An ObjectAnimator
 * drives the "progress" property from 0 to 1 over the duration passed to start, and each step
 * stores the fraction and redraws. onDraw first paints all text in the normal color. While
 * playing, it clips to the part covered so far and redraws the layout in the change color. stop
 * and setText both end the colored sweep.
 */
package com.renvoza.onewayvideo.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvoza.onewayvideo.R;

/**
 * 卡拉OK歌词TextView
 */
public class KaraokeTextView extends AppCompatTextView {

    // 正常的颜色和播放的变化的颜色
    private int mNormalColor;
    /**
     * Read from the ktv_change_color attribute, falling back to the text color at construction.
     */
    private int mChangeColor;

    // 歌词进度
    private float mProgress;

    // 轨迹
    private final Path mPath;
    // 画笔
    private final TextPaint mPaint;

    // 动画
    private final ObjectAnimator mAnimator;

    // 是否开始播放
    private boolean isPlaying;

    public KaraokeTextView(Context context) {
        this(context, null);
    }

    public KaraokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KaraokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = getPaint();
        mPath = new Path();
        // The animator reaches setProgress through the property name "progress", so renaming that
        // method stops the animation.
        mAnimator = ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f);
        // 初始化
        init(context, attrs);
    }

    /**
     * 初始化
     *
     */
    private void init(Context context, AttributeSet attrs) {
        // 获取配置的参数
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KaraokeTextView);
        // Fixed at construction; because onDraw resets the text color to this on every frame, a
        // later setTextColor does not last.
        mNormalColor = getTextColors().getDefaultColor();
        mChangeColor = typedArray.getColor(R.styleable.KaraokeTextView_ktv_change_color,
                getTextColors().getDefaultColor());
        typedArray.recycle();
    }

    /**
     * 绘图
     *
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // 1.先画后面的正常的字体
        setTextColor(mNormalColor);
        // The normal-color pass covers the whole text, so the highlighted part is drawn over it.
        super.onDraw(canvas);

        Layout layout = getLayout();
        if (layout == null) {
            // Nothing can be measured before a layout exists, so it asks for another frame and
            // returns.
            invalidate();
            return;
        }
        // 2.中间的变化的还原字体
        if (isPlaying) {
            // 歌词变色
            String content = getText().toString();
            // Progress becomes a pixel width over the whole text measured as one line; progress
            // 0.5 of a 300 px text gives 150 px to spend across the lines.
            float line = mProgress * mPaint.measureText(content);
            int count = layout.getLineCount();
            mPath.reset();
            for (int i = 0; i < count; i++) {
                // 当前行文本的宽
                float measureText = mPaint.measureText(content.substring(layout.getLineStart(i),
                        layout.getLineEnd(i)));
                // mPath is rebuilt from the progress on every frame.
                if (measureText <= line) {
                    // With lines of 120 px and 180 px and 150 px to spend, the first line is
                    // covered fully and 30 px remain. The second line then gets a 30 px rectangle
                    // from its left edge, and the loop breaks.
                    line -= measureText;
                    mPath.addRect(layout.getLineLeft(i), layout.getLineTop(i),
                            layout.getLineRight(i), layout.getLineBottom(i),
                            Path.Direction.CW);
                } else {
                    mPath.addRect(layout.getLineLeft(i), layout.getLineTop(i),
                            layout.getLineLeft(i) + line, layout.getLineBottom(i),
                            Path.Direction.CW);
                    break;
                }
            }
            // mPaint is the TextView's own paint from getPaint, so this color is what layout.draw
            // uses.
            mPaint.setColor(mChangeColor);
            // 把轨迹中的绘制显示
            canvas.clipPath(mPath);
            // The layout draws every line, but the clip limits the change color to the rectangles
            // in mPath.
            layout.draw(canvas);
        }
    }

    /**
     * 提供给动画调用
     *
     * @param progress 进度值
     */
    public void setProgress(float progress) {
        // The animator calls this on each frame with values from 0 to 1.
        this.mProgress = progress;
        // 重新绘制
        invalidate();
    }

    /**
     * 开始绘制
     *
     */
    public void start(long duration) {
        // 切换到中间的
        isPlaying = true;
        mAnimator.setDuration(duration);
        // Each start replays the sweep from progress 0 with the new duration.
        mAnimator.start();
    }

    /**
     * 暂停播放
     *
     */
    public void stop() {
        isPlaying = false;
        // Cancelling leaves mProgress where it stopped; with isPlaying false the redraw shows only
        // the normal color.
        mAnimator.cancel();
        invalidate();
    }

    /**
     * 重置
     *
     */
    private void reset() {
        // Clears the playing flag so new text is first drawn in the normal color only.
        isPlaying = false;
        // 父类构造期间调用setText时mPath尚未赋值
        if (mPath != null) {
            mPath.reset();
        }
    }

    /**
     * 设置文本
     *
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // 每次设置歌词前都要重置
        reset();
        // Reset runs before the text is replaced, so the old sweep is never drawn over new text.
        super.setText(text, type);
    }
}
