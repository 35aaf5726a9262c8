package me.evdezo.android.ui.setup;

import android.os.Bundle;

import b.b_2;

public class SetupProfileActivity$$Icepick<T extends SetupProfileActivity> extends b_2.b_3<T> {
    /**
     * Keys are prefixed with this class name so they don't clash with other entries in the same
     * Bundle.
     */
    private static final b_2.a_2 bundleHelper = new b_2.a_2("me.evdezo.android.ui.setup.SetupProfileActivity$$Icepick.");

    /**
     * A null state leaves the fields unchanged, so onCreate falls back to its defaults.
     */
    public void restore(T target, Bundle state) {
        if (state != null) {
            // The key "name" differs from the field name nickname. Renaming either one must keep
            // save and restore in agreement.
            target.nickname = bundleHelper.a(state, "name");
            target.profileImageUrl = bundleHelper.a(state, "profileImageUrl");
            super.restore(target, state);
        }
    }

    public void save(T target, Bundle state) {
        super.save(target, state);
        bundleHelper.a(state, "name", target.nickname);
        bundleHelper.a(state, "profileImageUrl", target.profileImageUrl);
    }
}
