/*
 * Abstract FrameLayout that overlays a control panel, built by a subclass, on an anchor view group
 * and exposes the PlayerControl it drives. setAnchorView moves this view and its layout-change
 * listener from the old anchor to the new one. It then removes every existing child and builds a
 * fresh panel through createPanel, so a subclass gets a new panel on each anchor change.
 * Subclasses supply show, hide and buffer-state handling, and they reach the player, anchor and
 * panel through protected getters. Accessibility events report this base class name.
 */
package jp.melrovio.logica.media.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

public abstract class MediaController extends FrameLayout {

  private final static String TAG = MediaController.class.getSimpleName();

  /**
   * Holds the value from setMediaPlayer. It stays null until that call, and getPlayerControl
   * returns it unchanged.
   */
  private PlayerControl player;
  private ViewGroup anchor;
  private View panel;
  protected abstract View createPanel();

  private OnLayoutChangeListener layoutListener;

  public abstract void show();

  public abstract void updateBufferState(boolean ready, int percent);

  public abstract boolean isShowing();

  public abstract void hide();

  protected MediaController(Context context) {
    super(context);
  }

    /**
     * 再生に必要な情報と機能を提供するインタフェース。
     */
  public interface PlayerControl {

  }

  public void setMediaPlayer(PlayerControl player) {
    this.player = player;
  }

  /**
   * Passing null detaches from the old anchor without attaching to a new one, but a panel is still
   * created and added.
   */
  public void setAnchorView(ViewGroup view) {
    if (anchor != null) {
      anchor.removeOnLayoutChangeListener(layoutListener);
      anchor.removeView(this);
    }

    anchor = view;
    if (anchor != null) {
      anchor.addOnLayoutChangeListener(layoutListener);
      anchor.addView(this);
    }

    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);

    // Discards the panel from any earlier call, so only one panel child exists.
    removeAllViews();

    panel = createPanel();
    // The panel fills this controller in both directions.
    addView(panel, frameParams);
  }

  protected View getAnchor() {
    return anchor;
  }

  protected View getPanel() {
    return panel;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
  }

  @Override
  public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(event);
    event.setClassName(MediaController.class.getName());
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setClassName(MediaController.class.getName());
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

    /**
     * システムUIの表示状態を設定します。
     * @param fullscreen false:全画面以外の時、true:全画面の時
     */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void setSystemUIVisibilityWithFullscreen(boolean fullscreen) {
    int nextVisibility;

      if (fullscreen) {//全画面表示の場合
          // On JELLY_BEAN and later, fullscreen lays content out under the status and navigation
          // bars and hides both. Earlier versions can only hide the navigation bar.
          nextVisibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                  ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                      | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                  : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      }else{//全画面以外の場合
          // Outside fullscreen, newer versions keep content laid out behind the visible bars,
          // while older versions clear every flag.
          nextVisibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                  ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  : 0;
      }

    setSystemUiVisibility(nextVisibility);
  }

  protected PlayerControl getPlayerControl() {
    return player;
  }
}
