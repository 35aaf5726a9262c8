/*
 * Fills KatakanaKeyboardFragment's keyViews list with the thirteen key views from the fragment's
 * layout, key1 to key13 in that order, and clears the list on unbind. The fragment calls bind from
 * onCreateView and unbind from onDestroyView, so the list is set only while its view exists.
 */
package me.evdezo.android.ui.profile;

import butterknife.ButterKnife;

import me.evdezo.android.R;
import me.evdezo.android.ui.view.KeyView;

public class KatakanaKeyboardFragment$$ViewBinder<T extends me.evdezo.android.ui.profile.KatakanaKeyboardFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // This list order is the order onCreateView walks when it registers the fragment as each key's
    // listener.
    target.keyViews = ButterKnife.Finder.listOf(
        finder.<KeyView>findRequiredView(source, R.id.key1, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key2, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key3, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key4, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key5, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key6, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key7, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key8, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key9, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key10, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key11, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key12, "field 'keyViews'"), 
        finder.<KeyView>findRequiredView(source, R.id.key13, "field 'keyViews'"));
  }

  /**
   * Only the list reference is dropped; the keys keep the listener the fragment set on them.
   */
  @Override public void unbind(T target) {
    target.keyViews = null;
  }
}
