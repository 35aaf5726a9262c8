// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): receives subtitle cues (none come, as nothing is read).
package com.google.android.exoplayer.text;

public interface TextRenderer {
}
