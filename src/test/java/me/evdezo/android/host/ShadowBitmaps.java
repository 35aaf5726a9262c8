package me.evdezo.android.host;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.Bitmaps;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * The phone's libimagepipeline for Fresco's {@link Bitmaps}, in Java (the JVM has no such library): its postprocessors
 * copy the decoded picture into a new bitmap before they process it. Registered in robolectric.properties.
 */
@Implements(Bitmaps.class)
public class ShadowBitmaps {
    /** Instead of loading the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Copies rows of pixel bytes from src to dest, as the native memcpy of each row does. */
    @Implementation
    protected static void nativeCopyBitmap(Bitmap dest, int destStride, Bitmap src, int srcStride, int rows) {
        int row = Math.min(destStride, srcStride);
        ByteBuffer from = ByteBuffer.allocate(srcStride * rows), to = ByteBuffer.allocate(dest.getRowBytes() * dest.getHeight());
        src.copyPixelsToBuffer(from);
        dest.copyPixelsToBuffer(to);
        for (int y = 0; y < rows; y++) to.put(y * destStride, from.array(), y * srcStride, row);
        to.rewind();
        dest.copyPixelsFromBuffer(to);
    }
}
