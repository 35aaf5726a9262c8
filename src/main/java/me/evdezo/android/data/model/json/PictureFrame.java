/*
 * Holds a crop rectangle as an origin x, y with width w and height h, plus the full image's size
 * read from "image_size". TopicLayoutAdapter passes x, y, w and h to CropPostProcessor to crop
 * topic images.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Crop rectangle of a picture as sent by the server.
 */
public class PictureFrame implements Serializable {
  private int x;
  private int y;
  private int w;
  private int h;

  @SerializedName("image_size")
  private ImageSize imageSize;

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

  public ImageSize getImageSize() {
    return imageSize;
  }

  /**
   * Dimensions of the whole image, stored in fields named x and y.
   */
  public static class ImageSize implements Serializable {
    private int x;
    private int y;

    public int getX() {
      return x;
    }

    public int getY() {
      return y;
    }
  }
}
