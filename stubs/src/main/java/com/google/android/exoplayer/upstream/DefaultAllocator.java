// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): the sample buffer pool.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
