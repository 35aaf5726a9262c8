/*
 * A Fresco postprocessor that cuts a fixed rectangle out of each decoded bitmap. It then hands the
 * result to the base class, which produces the reference returned to the image pipeline.
 */
package me.evdezo.android.utils;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class CropPostProcessor extends BasePostprocessor {

  private final int cropLeft;
  private final int cropTop;
  private final int cropWidth;
  private final int cropHeight;

  public CropPostProcessor(int cropLeft, int cropTop, int cropWidth, int cropHeight) {
    this.cropLeft = cropLeft;
    this.cropTop = cropTop;
    this.cropWidth = cropWidth;
    this.cropHeight = cropHeight;
  }

  @Override public String getName() {
    return getClass().getSimpleName();
  }

  @Override public CloseableReference<Bitmap> process(Bitmap sourceBitmap,
      PlatformBitmapFactory bitmapFactory) {
    Bitmap cropped = sourceBitmap;
    // If the rectangle does not fit the source, createBitmap throws IllegalArgumentException. A
    // second attempt then halves top, width and height and keeps left; for example 0,100,800,600
    // becomes 0,50,400,300.
    try {
      cropped = Bitmap.createBitmap(sourceBitmap, cropLeft, cropTop, cropWidth, cropHeight);
    } catch (IllegalArgumentException e) {
      try {
        cropped = Bitmap.createBitmap(sourceBitmap, cropLeft, cropTop / 2, cropWidth / 2,
            cropHeight / 2);
      } catch (IllegalArgumentException e_) {
        // If both attempts fail, the error is reported and the uncropped source goes on to the
        // base class.
        ErrorHandler.reportError(e_);
      }
    }
    return super.process(cropped, bitmapFactory);
  }
}
