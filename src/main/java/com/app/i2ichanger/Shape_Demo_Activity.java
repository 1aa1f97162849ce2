/*
 * Demo screen that shows a picture in a MaskImageView, where four buttons switch between two mask
 * bitmaps and two images. Each tap decodes its drawable resource again, hands it to the view, and
 * calls invalidate so the view redraws.
 */
package com.app.i2ichanger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.app.i2ichanger.Util.MaskImageView;

public class Shape_Demo_Activity extends AppCompatActivity {

    /**
     * Holds the view's layout-param width, which can be a MATCH_PARENT or WRAP_CONTENT constant
     * rather than a pixel size.
     */
    int width;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shape_demo_);

        final MaskImageView ivMask = findViewById(R.id.ivMask);
        // post queues the read on the UI thread to run after the current work, by which point the
        // view is attached and has layout params.
        ivMask.post(new Runnable() {
            @Override
            public void run() {
                width = ivMask.getLayoutParams().width;
            }
        });

        // Starting image, shown before any mask is applied.
        ivMask.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.picture));

        Button btn_shape = findViewById(R.id.btn_shape);
        btn_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decodes a fresh mask bitmap on every tap rather than reusing an earlier one.
                Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask__);
                ivMask.setImageMask(mask);
                ivMask.invalidate();
            }
        });
        // Same as the first button, but with the circle mask.
        Button btn_shape2 = findViewById(R.id.btn_shape2);
        btn_shape2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_circle);
                ivMask.setImageMask(mask);
                ivMask.invalidate();
            }
        });

         Button btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the displayed image; invalidate makes the view draw it with the current
                // state.
                Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
                ivMask.setImageBitmap(image);
                ivMask.invalidate();
            }
        });

        Button btn1 = findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.picture);
                ivMask.setImageBitmap(image);
                ivMask.invalidate();
            }
        });
    }

}
