/*
 * Provides a text view that draws its text in the font loaded from the assets path
 * fonts/LCALLIG.TTF, styled bold italic. Each constructor calls init after the superclass
 * constructor, so inflated and code-created instances look the same.
 */
package com.app.i2ichanger.Widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewSplash extends AppCompatTextView {



    public TextViewSplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TextViewSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewSplash(Context context) {
        super(context);
        init();
    }

    public void init() {

        try {
            // createFromAsset throws when the asset cannot be found. The catch below leaves the
            // default typeface in place.
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/LCALLIG.TTF");
            setTypeface(myTypeface, Typeface.BOLD_ITALIC);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
