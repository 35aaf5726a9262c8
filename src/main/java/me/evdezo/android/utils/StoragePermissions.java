/*
 * Provides the one-permission arrays for requesting external storage read or write access, and
 * checks a grant-result array. An empty array counts as not granted; otherwise every entry must be
 * PERMISSION_GRANTED.
 */
package me.evdezo.android.utils;

import android.Manifest;
import android.content.pm.PackageManager;

public abstract class StoragePermissions {

  public static final String[] readStoragePermissions =
      { Manifest.permission.READ_EXTERNAL_STORAGE };
  public static final String[] writeStoragePermissions =
      { Manifest.permission.WRITE_EXTERNAL_STORAGE };

  public static boolean allGranted(int[] grantResults) {
    if (grantResults.length >= 1) {
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
}
