/*
 * Cues one YouTube video in a YouTubePlayerFragment. The API key comes from the youtubeKey extra
 * when present; otherwise it comes from a client settings request. Either way the fragment is
 * initialized with this activity as listener, and onInitializationSuccess cues the videoId extra.
 * The single settings request is held in subscription so onDestroy can cancel it.
 */
package me.evdezo.android.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.json.SettingsResponse;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.utils.ErrorHandler;

public class VideoPlayActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener {

  /**
   * Starts as an empty subscription, so onDestroy can unsubscribe even when the key came from the
   * intent and no request was made.
   */
  private Subscription subscription = Subscriptions.empty();

  /**
   * Supplying the key lets onCreate skip the settings request.
   */
  public static Intent createIntentWithKey(Context context, String videoId, String developKey) {
    Intent intent = new Intent(context, VideoPlayActivity.class);
    intent.putExtra("youtubeKey", developKey);
    intent.putExtra("videoId", videoId);
    return intent;
  }

  /**
   * Without a key, onCreate has to fetch one before the player can start.
   */
  public static Intent createIntentWithVideoId(Context context, String videoId) {
    Intent intent = new Intent(context, VideoPlayActivity.class);
    intent.putExtra("videoId", videoId);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_play);
    ButterKnife.bind(this);
    // Looked up through the platform fragment manager, which is where YouTubePlayerFragment lives.
    final YouTubePlayerFragment youtubeFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
    String youtubeKey = getIntent().getStringExtra("youtubeKey");
    if (youtubeKey == null) {
      // Without a key in the intent, fetch it from the settings first.
      subscription = ApiClient.getService(this)
          .getClientSettings()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<SettingsResponse>() {
            @Override public void onCompleted() {

            }

            // On error the player is never initialized; only the error handler runs.
            @Override public void onError(Throwable e) {
              ErrorHandler.handleError(VideoPlayActivity.this, e);
            }

            @Override public void onNext(SettingsResponse response) {
              handleSettings(response);
            }

            public void handleSettings(SettingsResponse response) {
              youtubeFragment.initialize(response.getResources()
                  .getSettings()
                  .getYoutubeApiKey(), VideoPlayActivity.this);
            }
          });
    } else {
      youtubeFragment.initialize(youtubeKey, this);
    }
  }

  @Override public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
    // A restored player keeps its own video, so the id is cued only on a fresh start; cueVideo
    // loads the video without starting playback.
    if (!wasRestored) {
      youTubePlayer.cueVideo(getIntent().getStringExtra("videoId"));
    }
  }

  @Override public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

  }

  @Override protected void onDestroy() {
    // Unsubscribe right away, before the activity goes away.
    Observable.create(new Observable.OnSubscribe<Object>() {
      @Override public void call(final Subscriber<? super Object> subscriber) {
        // Cancels the settings request if it is still pending, so handleSettings cannot initialize
        // the fragment of a destroyed activity.
        subscription.unsubscribe();
        subscriber.onCompleted();
      }
    }).subscribe();
    super.onDestroy();
  }
}
