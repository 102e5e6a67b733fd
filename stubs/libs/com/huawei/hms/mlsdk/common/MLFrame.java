/*
 * COMPILE-ONLY stand-in for Huawei HMS ML Kit's MLFrame (package com.huawei.hms.mlsdk.common),
 * which no registry here serves. Only dead code calls it (HMS/CommonHandler and CommonHandlernew
 * decodeSyn); it just wraps the bitmap.
 */
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

public class MLFrame {

    private final Bitmap bitmap;

    private MLFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap);
    }
}
