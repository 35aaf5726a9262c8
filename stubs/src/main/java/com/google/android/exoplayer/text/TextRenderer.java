// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): receives subtitle cues.
package com.google.android.exoplayer.text;

import java.util.List;

public interface TextRenderer {
    void onCues(List<Cue> cues);
}
