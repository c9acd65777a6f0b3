/*
 * Holds a rectangle given in density-independent units, together with its pixel equivalent at the
 * supplied density. updatePxFromDx replaces the rectangle and refreshes x, y, w and h. dxInit and
 * pxInit keep the rectangle passed at construction.
 */
package org.libsdl.app;

import android.util.DisplayMetrics;

public class RectUtils {
    public int x, y, w, h;

    public float scale;
    public float ratio;
    public float density;

    public float[] dxRect;
    public int[] pxRect;

    public float[] dxInit;
    public int[] pxInit;

    public float pxPwidth, pxPheight;

    public int dxPwidth, dxPheight;

    public RectUtils(DisplayMetrics dm, float density, float ratio, float scale, float[] dxInit) {
        this.scale = scale;
        this.ratio = ratio;
        this.density = density;

        this.dxInit = dxInit;
        this.pxInit = DxFloatToPxInt(dxInit);
        this.pxPwidth = dm.widthPixels;
        this.pxPheight = dm.heightPixels;

        updatePxFromDx(dxInit);
    }

    public void updatePxFromDx(float[] dxRect) {
        this.dxRect = dxRect;
        this.pxRect = DxFloatToPxInt(dxRect);
        this.x = pxRect[0];
        this.y = pxRect[1];
        this.w = pxRect[2];
        this.h = pxRect[3];
    }

    private int[] PxFloatToPxInt(float dstRect[]) {
        return new int[] {
            Math.round(dstRect[0]),
            Math.round(dstRect[1]),
            Math.round(dstRect[2]),
            Math.round(dstRect[3]),
        };
    }
    
    /**
     * Each value is multiplied by density and then rounded by Math.round. With density 2.75,
     * {10.5, 20, 100, 50} becomes {28.875, 55, 275, 137.5} and then {29, 55, 275, 138}.
     */
    private int[] DxFloatToPxInt(float dstRect[]) {
        float dxtoPxConvert[] = new float[] {
            dstRect[0] * density,
            dstRect[1] * density,
            dstRect[2] * density,
            dstRect[3] * density,
        };
        return PxFloatToPxInt(dxtoPxConvert);
    }
}
