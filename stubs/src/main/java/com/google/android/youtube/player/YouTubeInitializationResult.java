// Stand-in for the YouTube Android Player API (never on a registry): why the player could or could not start.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING
}
