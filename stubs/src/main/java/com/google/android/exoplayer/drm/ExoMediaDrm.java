// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): the DRM requests handed to a MediaDrmCallback.
package com.google.android.exoplayer.drm;

public interface ExoMediaDrm {
    interface KeyRequest {
    }

    interface ProvisionRequest {
    }
}
