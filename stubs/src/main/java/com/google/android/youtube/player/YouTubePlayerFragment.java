// Stand-in for the YouTube Android Player API: a fragment whose player keeps the cued video id and whose view shows it.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the cued video id as plain text instead of playing it, and ignores the developer key.
 * Initialization succeeds whenever the YouTube app is installed. The result is posted to the main
 * thread and is dropped if the fragment is destroyed first.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private static final String KEY_VIDEO_ID = "YouTubePlayerFragment.VIDEO_ID";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String videoId;
    private TextView view;
    private boolean restored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = savedInstanceState != null ? savedInstanceState.getString(KEY_VIDEO_ID) : null;
        restored = videoId != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        view.setText(videoId);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_VIDEO_ID, videoId);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity());
        handler.post(new Runnable() {
            @Override public void run() {
                if (result != YouTubeInitializationResult.SUCCESS) {
                    listener.onInitializationFailure(YouTubePlayerFragment.this, result);
                    return;
                }
                listener.onInitializationSuccess(YouTubePlayerFragment.this, new YouTubePlayer() {
                    @Override public void cueVideo(String id) {
                        videoId = id;
                        if (view != null) view.setText(id);
                    }
                }, restored);
            }
        });
    }
}
