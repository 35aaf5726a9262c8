/*
 * Writes the activity's chosen image file, camera photo URI and talk draft into a saved-state
 * Bundle and reads them back. The keys carry a shared class-name prefix, so these three fields
 * survive when the activity is recreated.
 */
package me.evdezo.android.ui.wowow;

import android.net.Uri;
import android.os.Bundle;

import icepick.Injector;

import java.io.File;

import me.evdezo.android.data.model.Attachment;

public class WowowTopicActivity$$Icepick<T extends WowowTopicActivity> extends Injector.Object<T> {
    private static final Injector.Helper bundleHelper = new Injector.Helper("me.evdezo.android.ui.wowow.WowowTopicActivity$$Icepick.");

    @Override public void restore(T target, Bundle state) {
        // A null Bundle means there is nothing to restore, so the fields keep their defaults and
        // the parent restore is skipped as well.
        if (state == null) {
            return;
        }
        target.imageFile = (File) bundleHelper.getSerializable(state, "uploadImageFile");
        target.photoUri = (Uri) bundleHelper.getParcelable(state, "photoUri");
        target.talkDraft = (Attachment) bundleHelper.getSerializable(state, "talkDraft");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        // The parent's fields are saved first and this class's fields after them. restore reverses
        // this and assigns its own fields before calling the parent.
        super.save(target, state);
        bundleHelper.putSerializable(state, "uploadImageFile", target.imageFile);
        bundleHelper.putParcelable(state, "photoUri", target.photoUri);
        bundleHelper.putSerializable(state, "talkDraft", target.talkDraft);
    }

}
