/*
 * Maps a count to a scale: 0 at zero, 0.2 + 0.016 per item below 50 (49 gives 0.984), otherwise 1.
 */
package me.evdezo.android.utils;

public class CountCurve {

  public static float getScaleForCount(int count) {
    if (count == 0)
      return 0;
    else if (count < 50)
      return (float) 0.2 + ((float) 0.016 * count);
    else
      return 1;
  }
}
