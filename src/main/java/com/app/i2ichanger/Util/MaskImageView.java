/*
 * Draws the usual image, then, while a mask is set, keeps only the parts that lie under opaque
 * mask pixels. setImageMask and clearMask swap the mask and invalidate, so the next onDraw uses
 * the new state.
 */
package com.app.i2ichanger.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that draws its image clipped by the alpha of a mask bitmap scaled to the view's
 * content area (inside its padding). Without a mask the whole image shows.
 */
public class MaskImageView extends AppCompatImageView {
    private Bitmap mask;
    /**
     * DST_IN keeps what is already drawn, weighted by the mask's alpha. Bitmap filtering softens
     * the mask edges when it is stretched.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public MaskImageView(Context context) {
        this(context, null);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setImageMask(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    public void clearMask() {
        mask = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) {
            super.onDraw(canvas);
            return;
        }
        // The offscreen layer confines DST_IN to the image just drawn, so the mask does not also
        // erase whatever lies behind the view. restoreToCount then composites the layer onto the
        // canvas.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // A null source rectangle stretches the whole mask over the content area. For example, a
        // 2x2 mask on a 20x20 view with no padding covers 10x10 pixels per mask pixel.
        canvas.drawBitmap(mask, null, new Rect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()), maskPaint);
        canvas.restoreToCount(layer);
    }
}
