/*
 * Holds what one video-loading pass needs in order to start playback: the stream URL taken from
 * the license list, the resume point and the logging parameters.
 */
package me.evdezo.android.ui.wowow;

import me.evdezo.android.data.model.json.logica.LogParams;

class VideoPlaybackInfo {
    String videoUrl;
    long resumePoint;
    LogParams logParams;
    final WowowTopicActivity activity;

    VideoPlaybackInfo(WowowTopicActivity activity, String videoUrl, long resumePoint, LogParams logParams) {
        this.activity = activity;
        this.videoUrl = videoUrl;
        this.resumePoint = resumePoint;
        this.logParams = logParams;
    }
}
