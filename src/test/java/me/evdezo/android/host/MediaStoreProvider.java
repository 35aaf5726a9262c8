/*
 * Wraps the media store provider that Robolectric registered: install keeps it in the static store
 * field and registers this class under the media store authority, and from then on query, getType,
 * delete, update and openFile pass straight through while only insert changes its values first.
 * install must run before any call reaches this class, because store stays null until then.
 */
package me.evdezo.android.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The phone's media store as apps of the app's age used it: an insert may name its file by path (_data), which
 * Robolectric's media store refuses; the row then takes the file's name. Everything else goes to Robolectric's.
 */
public class MediaStoreProvider extends ContentProvider {
    private static ContentProvider store;

    static void install() {
        ContentProvider current = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Skipping when this class is already registered keeps store from pointing at the wrapper
        // itself, which would make each call forward to itself; with no provider registered there
        // is nothing to wrap.
        if (current instanceof MediaStoreProvider || current == null) return;
        store = current;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return store.query(uri, p, s, a, o); }
    @Override public String getType(Uri uri) { return store.getType(uri); }
    @Override public int delete(Uri uri, String s, String[] a) { return store.delete(uri, s, a); }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return store.update(uri, v, s, a); }
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException { return store.openFile(uri, mode); }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null) {
            // The values are copied so the caller's own values keep their path; e.g. a path
            // /sdcard/DCIM/a.jpg gives a row whose display name is a.jpg, replacing any display
            // name the caller gave.
            values = new ContentValues(values);
            values.remove(MediaStore.MediaColumns.DATA);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        }
        return store.insert(uri, values);
    }
}
