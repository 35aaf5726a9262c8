/*
 * Holds the client settings as process-wide static state: an in-memory copy, a Hawk disk cache
 * under "cached_settings", the current network subscription and a listener list. getInstance keeps
 * the latest context, and refresh uses it to call the API. On success the settings are replaced,
 * written to the cache and passed to each listener's onSettingsLoaded. On failure the cached copy
 * is reloaded and passed to onSettingsFailed. getSettings falls back to the disk cache when memory
 * holds nothing.
 */
package me.evdezo.android.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.json.Settings;
import me.evdezo.android.data.model.json.SettingsResponse;
import me.evdezo.android.data.model.json.Topic;

public class SettingsManager {

  /**
   * Overwritten by every getInstance call, so refresh uses the context passed most recently.
   */
  private static Context context;

  private static Settings settings;
  private static Subscription settingsSubscription;
  private static SettingsManager instance = null;

  private static List<SettingsListener> listeners = new ArrayList<>();

  public static synchronized SettingsManager getInstance(Context ctx) {
    if (instance == null) {
      instance = new SettingsManager();
    }
    context = ctx;
    return instance;
  }

  public Settings getSettings() {
    if (settings != null) return settings;

    // Still returns null if nothing was ever cached.
    loadCachedSettings();

    return settings;
  }

  public void refresh() {
    if (context == null) return;
    // Drops any request still in flight, so only the latest response updates the settings and the
    // listeners.
    if (settingsSubscription != null) {
      settingsSubscription.unsubscribe();
    }
    settingsSubscription = ApiClient.getService(context)
        .getClientSettings()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new rx.Observer() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            ErrorHandler.handleError(context, e);
            notifyFailed();
          }

          @Override public void onNext(Object aVoid) {
            handleResponse((SettingsResponse) aVoid);
          }

          private void handleResponse(SettingsResponse response) {
            // The in-memory copy is replaced before caching and notifying, so listeners and later
            // getSettings calls see the new value.
            settings = response.getResources().getSettings();
            cacheSettings();
            notifyLoaded();
          }
        });
  }

  /**
   * Call only after refresh(). Until then the subscription field is null. The screen's listeners
   * go with it, so a later refresh does not call back into a destroyed screen.
   */
  public void cancelSubscription() {
    settingsSubscription.unsubscribe();
    listeners.clear();
  }

  public boolean hasCachedSettings() {
    // True when either memory or disk holds settings; the disk copy is checked without being
    // loaded.
    return settings != null || com.orhanobut.hawk.Hawk.contains("cached_settings");
  }

  /**
   * Add a listener to be notified when data is loaded
   * @param listener the listener that deals with the action
   */
  public void addListener(SettingsListener listener) {
    if (listeners == null) return;
    listeners.add(listener);
  }

  private void notifyLoaded() {
    if (listeners == null) return;
    for (SettingsListener listener : listeners) {
      listener.onSettingsLoaded(settings);
    }
  }

  private void notifyFailed() {
    // Replaces the in-memory settings with the cached copy, which may be null, and listeners
    // receive that value.
    loadCachedSettings();
    if (listeners == null) return;
    for (SettingsListener listener : listeners) {
      listener.onSettingsFailed(settings);
    }
  }

  /**
   * Returns an empty list rather than null when there are no settings or no preview section.
   */
  public List<Topic> getPreviewTopics() {
    return getSettings() != null && getSettings().getWowowPreview() != null
        ? getSettings().getWowowPreview().getTopics()
        : new ArrayList<Topic>();
  }

  public List<Integer> getTopicIds() {
    List<Topic> topics = getPreviewTopics();
    List<Integer> topicIds = new ArrayList<>();
    for (Topic topic : topics) {
      topicIds.add(topic.getId());
    }
    return topicIds;
  }

  /**
   * Reads only the in-memory copy, so it returns false until getSettings or a refresh has filled
   * it.
   */
  public boolean isWowowPreviewActive() {
    return settings != null
        && settings.getWowowPreview() != null
        && settings.getWowowPreview().isActive();
  }

  private boolean cacheSettings() {
    return settings != null && com.orhanobut.hawk.Hawk.put("cached_settings", settings);
  }

  private void loadCachedSettings() {
    settings = (Settings) com.orhanobut.hawk.Hawk.get("cached_settings");
  }

  public interface SettingsListener {
    void onSettingsLoaded(Settings settings);

    void onSettingsFailed(Settings settings);
  }
}
