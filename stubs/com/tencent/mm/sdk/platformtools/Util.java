/*
 * Stand-in for the WeChat share SDK (no registry serves it), written from the app's callers alone.
 * bmpToByteArray really compresses the bitmap (PNG) into a byte array for the share thumbnail.
 */
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    private Util() {
    }

    /** Compresses bmp as PNG and returns the bytes; recycles bmp afterwards when needRecycle is set. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
