/*
 * Immutable request body for a picture crop frame: x, y, width and height, an optional image size,
 * and a version field fixed at 2. It is built either from the four values directly or by copying
 * an existing PictureFrame.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PictureFrameRequest implements Serializable {
  /**
   * Always 2, and serialized with the other fields because it is neither static nor transient.
   */
  private final int version = 2;
  private final int x;
  private final int y;
  private final int w;
  private final int h;

  /**
   * imageSize and version have no getters; they are here to be sent.
   */
  @SerializedName(value="image_size")
  private final ImageSize imageSize;

  public PictureFrameRequest(int x, int y, int w, int h, ImageSize imageSize) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    this.imageSize = imageSize;
  }

  /**
   * Requires a non-null pictureFrame and copies its coordinates. The source image size's x and y
   * become this ImageSize's w and h, so an image size of x 640 and y 480 is sent as w 640 and h
   * 480. A missing image size stays null.
   */
  public PictureFrameRequest(PictureFrame pictureFrame) {
    this.x = pictureFrame.getX();
    this.y = pictureFrame.getY();
    this.w = pictureFrame.getW();
    this.h = pictureFrame.getH();
    final PictureFrame.ImageSize imageSize = pictureFrame.getImageSize();
    if (imageSize != null) {
      this.imageSize = new ImageSize(imageSize.getX(), imageSize.getY());
    } else {
      this.imageSize = null;
    }
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getW() {
    return w;
  }

  public int getH() {
    return h;
  }

  public static class ImageSize implements Serializable {
    private final int w;
    private final int h;

    public ImageSize(int w, int h) {
      this.w = w;
      this.h = h;
    }

    public int getW() {
      return w;
    }

    public int getH() {
      return h;
    }
  }
}
