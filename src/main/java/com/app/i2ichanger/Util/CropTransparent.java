/*
 * Trims edge rows and columns whose pixels are all zero and returns a sub-bitmap of what remains.
 * It finds the first and last non-empty rows first, then scans columns only within that row band.
 * A pixel counts as empty only when its whole ARGB int is 0, so transparent pixels with nonzero
 * color bits are kept.
 */
package com.app.i2ichanger.Util;

import android.graphics.Bitmap;

import java.util.Arrays;

public class CropTransparent {
    /**
     * Example: a 10x10 bitmap whose only nonzero pixel is at x 3, y 5 gives a 1x1 crop at (3,5).
     * For an all-zero bitmap, no scan finds content, so the bounds stay at the full size and the
     * whole bitmap is returned.
     */
    public Bitmap crop(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();

        int smallX=0;
        int largeX=imgWidth-1;
        int smallY=0;
        int largeY=imgHeight-1;
        int i;

        int [] emptyRow =new int[imgWidth];
        int []row= new int[imgWidth];
        Arrays.fill(emptyRow,0);
        for(i=0;i<imgHeight;i++){
            bmp.getPixels(row, 0, imgWidth, 0, i, imgWidth, 1);
            if(!Arrays.equals(row, emptyRow))
            {
                smallY=i;
                break;
            }
        }

        // Stops at smallY, so a single content row gives largeY == smallY. If no row has content,
        // smallY stays 0 and largeY stays imgHeight-1.
        for(i=imgHeight-1;i>=smallY;i--){
            bmp.getPixels(row, 0, imgWidth, 0, i, imgWidth, 1);
            if(!Arrays.equals(row, emptyRow))
            {
                largeY=i;
                break;
            }
        }
        int[] emptyColumn = new int[largeY - smallY + 1];
        int[] col = new int[largeY - smallY + 1];
        Arrays.fill(emptyColumn,0);
        for(i=0;i<imgWidth;i++) {

            // Stride 1 with width 1 places the band's pixels for column i one after another in
            // col.
            bmp.getPixels(col, 0, 1, i, smallY, 1, largeY-smallY+1);
            if(!Arrays.equals(emptyColumn, col))
            {
                smallX = i;
                break;
            }
        }
        Arrays.fill(emptyColumn,0);
        for(i=imgWidth-1;i>=smallX;i--){

            bmp.getPixels(col, 0, 1, i, smallY, 1, largeY-smallY+1);

            if(!Arrays.equals(emptyColumn, col))
            {
                largeX=i;
                break;
            }
        }

        bmp = Bitmap.createBitmap(bmp,smallX,smallY,largeX-smallX+1,largeY-smallY+1);
        return bmp;

    }
}
