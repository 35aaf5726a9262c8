// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): a subtitle cue.
package com.google.android.exoplayer.text;

public class Cue {
}
