/*
 * Scales a bitmap to fill a canvas area of cw by ch while keeping one spot from being stretched
 * unevenly. The bitmap is cut into the part before the spot, a one-pixel strip at the spot, and
 * the part from the spot on. Only that strip is stretched to take up the extra room. drawHSpot
 * does this horizontally and drawVSpot vertically. When the bitmap's shape leaves no extra room
 * along that axis, the whole bitmap is simply stretched to the area.
 */
package net.elleria.camilibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class CLSpotBitmap {
    public static void drawHSpot(Canvas canvas, Paint paint, Bitmap bitmap, int cw, int ch, int HSpot) {
        if(HSpot < 0) return;

        Rect rSrc = new Rect();
        Rect rDst = new Rect();

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // Compares aspect ratios by cross-multiplying instead of dividing; a bitmap wider than the
        // canvas is stretched whole.
        if (bw*ch > cw*bh) {
            rDst.set(0, 0, cw, ch);
            canvas.drawBitmap(bitmap, null, rDst, paint);
        } else {
            int p1, p2;
            // Both outer parts are scaled by ch/bh so they keep their proportions. For example,
            // bitmap 20x10, canvas 100x20 and HSpot 5 give p1 10 and p2 30, so source columns 0-5
            // fill 0-10, column 5 fills 10-70 and columns 5-20 fill 70-100.
            p1 = ch*HSpot/bh;
            p2 = ch*(bw-HSpot)/bh;
            rSrc.set(0, 0,HSpot, bh);
            rDst.set(0, 0, p1, ch);
            canvas.drawBitmap(bitmap, rSrc, rDst,paint);

            // When the left part already reaches the canvas width, nothing else is drawn.
            if (p1 < cw) {
                rSrc.set(HSpot, 0, HSpot+1, bh);
                rDst.set(p1, 0, cw-p2, ch);
                canvas.drawBitmap(bitmap, rSrc, rDst,paint);

                rSrc.set(HSpot, 0, bw, bh);
                rDst.set(cw-p2, 0, cw, ch);
                canvas.drawBitmap(bitmap, rSrc, rDst,paint);
            }
        }
    }

    public static void drawVSpot(Canvas canvas, Paint paint, Bitmap bitmap, int cw, int ch, int VSpot) {
        if(VSpot < 0) return;
        Rect rSrc = new Rect();
        Rect rDst = new Rect();

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // Mirror of drawHSpot: a bitmap taller than the canvas is stretched whole; otherwise the
        // parts are scaled by cw/bw and row VSpot is stretched between them.
        if (bw*ch < cw*bh) {
            rDst.set(0, 0, cw, ch);
            canvas.drawBitmap(bitmap, null, rDst, paint);
        } else {
            int p1, p2;
            p1 = cw*VSpot/bw;
            p2 = cw*(bh-VSpot)/bw;
            rSrc.set(0, 0, bw, VSpot);
            rDst.set(0, 0, cw, p1);
            canvas.drawBitmap(bitmap, rSrc, rDst,paint);

            if (p1 < ch) {
                rSrc.set(0, VSpot, bw, VSpot+1);
                rDst.set(0, p1, cw, ch-p2);
                canvas.drawBitmap(bitmap, rSrc, rDst,paint);

                rSrc.set(0, VSpot, bw, bh);
                rDst.set(0, ch-p2, cw, ch);
                canvas.drawBitmap(bitmap, rSrc, rDst,paint);
            }
        }
    }
}
