// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): a media source; it tells the player its timeline or the error that stopped it (media not read: duration unknown).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public interface MediaSource {
    interface Listener {
        void onSourceInfoRefreshed(Timeline timeline, Object manifest);

        void onSourceInfoRefreshError(IOException error);
    }

    default void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener) {
        listener.onSourceInfoRefreshed(new Timeline(C.TIME_UNSET), null);
    }

    default void releaseSource() {
    }
}
