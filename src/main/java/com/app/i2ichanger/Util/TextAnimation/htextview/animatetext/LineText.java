/*
 * Draws the growing frame for HTextView's LINE style, with one static call per frame.
 */
package com.app.i2ichanger.Util.TextAnimation.htextview.animatetext;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * "Line" effect: a frame of lines grows around the text over ANIMA_DURATION milliseconds.
 */
public class LineText {
    public static final int ANIMA_DURATION = 800;

    /**
     * Draws the frame around a width x height box, each side drawn to the given share (0..1).
     */
    public static void drawFrame(Canvas canvas, Paint paint, float width, float height, float progress) {
        // Insetting by the stroke width keeps the lines inside the view. Example: width 200,
        // height 60, stroke 4 and progress 0.5 give right 196, bottom 56, w 96 and h 26.
        float inset = paint.getStrokeWidth();
        float right = width - inset;
        float bottom = height - inset;
        float w = (right - inset) * progress;
        float h = (bottom - inset) * progress;
        // Each side starts at a different corner: the top grows rightward, the right side
        // downward, the bottom leftward and the left side upward, so at progress 1 the frame
        // closes clockwise.
        canvas.drawLine(inset, inset, inset + w, inset, paint);
        canvas.drawLine(right, inset, right, inset + h, paint);
        canvas.drawLine(right, bottom, right - w, bottom, paint);
        canvas.drawLine(inset, bottom, inset, bottom - h, paint);
    }
}
