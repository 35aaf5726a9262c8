/*
 * Moves images in and out of the device media store. createImageUri inserts a JPEG entry, and
 * createCaptureIntent hands that URI to the camera as its output target. createPickImageIntent
 * builds a picker intent. getFileFromUri and resolveImageFile turn a URI back into a File by
 * reading the media store's data column, and return null when no path is found.
 */
package me.evdezo.android.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public class ImageFileHelper {

    private static String buildTimestampName(String ext) {
        final long time = System.currentTimeMillis();
        // The name is the current time in milliseconds, then a dot and the extension, so two calls
        // within the same millisecond produce the same name.
        return time + "." + ext;
    }

    public static Uri createImageUri(Context context) {
        final String fileName = buildTimestampName("jpg");
        final ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.TITLE, fileName);
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
    }

    public static Intent createCaptureIntent(Uri uri) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    public static File getFileFromUri(Context context, Uri uri) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        ContentResolver contentResolver = context.getContentResolver();
        // Only the path column is queried. The cursor is closed whether or not a row was found.
        Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
        String imagePath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(0);
            }
            cursor.close();
        }
        if (imagePath != null) {
            // create new file object from image path
            return new File(imagePath);
        } else {
            return null;
        }
    }

    public static Intent createPickImageIntent() {
        Intent intent;
        // Below KitKat the GET_CONTENT action is used. CATEGORY_OPENABLE limits the document
        // picker to items that can be opened as streams.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            // For API >= 19 (KitKat, Android 4.4)
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        return intent;
    }

    public static File resolveImageFile(Context context, Uri uri) {
        File file = new File(uri.getPath());
        if (file.exists()) {
            return file;
        } else {
            String imagePath = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                    || !"com.android.providers.media.documents".equals(uri.getAuthority())) {
                // For API < 19 (KitKat, Android 4.4), or URIs not from the media documents provider
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        imagePath = cursor.getString(0);
                    }
                    cursor.close();
                }
            } else {
                //  API >= 19 (KitKat, Android 4.4)
                String wholeID = DocumentsContract.getDocumentId(uri);
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Split at colon, use second item in the array
                String id = wholeID.split(":").length >= 2 ? wholeID.split(":")[1] : wholeID.split(":")[0];
                String sel = MediaStore.Images.Media._ID + "=?";
                Cursor cursor = context.getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                filePathColumn, sel, new String[]{id}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        imagePath = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
            if (imagePath != null) {
                return new File(imagePath);
            } else {
                return null;
            }
        }
    }

}
