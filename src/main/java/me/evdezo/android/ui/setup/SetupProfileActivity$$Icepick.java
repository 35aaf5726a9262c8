/*
 * Saves and restores SetupProfileActivity's nickname and profileImageUrl through a Bundle. Keys
 * are prefixed by the helper's class-name string, and the nickname is stored under "name".
 */
package me.evdezo.android.ui.setup;

import android.os.Bundle;

import icepick.Injector;

public class SetupProfileActivity$$Icepick<T extends SetupProfileActivity> extends Injector.Object<T> {
    private static final Injector.Helper bundleHelper = new Injector.Helper("me.evdezo.android.ui.setup.SetupProfileActivity$$Icepick.");

    public void restore(T target, Bundle state) {
        // A null state, as on a first launch, leaves both fields unchanged.
        if (state != null) {
            target.nickname = bundleHelper.getString(state, "name");
            target.profileImageUrl = bundleHelper.getString(state, "profileImageUrl");
            super.restore(target, state);
        }
    }

    public void save(T target, Bundle state) {
        super.save(target, state);
        bundleHelper.putString(state, "name", target.nickname);
        bundleHelper.putString(state, "profileImageUrl", target.profileImageUrl);
    }
}
