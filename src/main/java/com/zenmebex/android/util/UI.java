/*
 * Decodes a bitmap from a stream with caller-supplied decoding options, passing no padding
 * rectangle.
 */
package com.zenmebex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class UI {

    public static Bitmap decodeStream(InputStream inputStream, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(inputStream, null, options);
    }
}
