// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): performs provisioning and key requests.
package com.google.android.exoplayer.drm;

import java.util.UUID;

public interface MediaDrmCallback {
    byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
}
