// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): performs provisioning and key requests.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
