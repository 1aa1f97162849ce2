/*
 * Sets new text and, for the LINE type, animates a frame around the view. animateText starts a
 * 0-to-1 animator over LineText.ANIMA_DURATION; each update stores the value in progress and
 * invalidates the view. onDraw draws the text, then has LineText draw the frame at that progress
 * in the current text color.
 */
package com.app.i2ichanger.Util.TextAnimation.htextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.app.i2ichanger.Util.TextAnimation.htextview.animatetext.LineText;

/**
 * TextView that shows a new text with an animation; the splash title uses the LINE type.
 */
public class HTextView extends AppCompatTextView {
    private HTextViewType animateType = HTextViewType.LINE;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 1, so text set without animateText still gets a complete frame.
     */
    private float progress = 1f;

    public HTextView(Context context) {
        this(context, null);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(4);
    }

    public void setAnimateType(HTextViewType type) {
        animateType = type;
    }

    public void animateText(CharSequence text) {
        setText(text);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(LineText.ANIMA_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Empty text draws no frame.
        if (animateType == HTextViewType.LINE && getText().length() > 0) {
            linePaint.setColor(getCurrentTextColor());
            LineText.drawFrame(canvas, linePaint, getWidth(), getHeight(), progress);
        }
    }
}
