/*
 * Holds one SimpleExoPlayer per process, built with Widevine DRM and prepared with the media URL
 * and license URL given to setSource. The player is created lazily by getPlayer: the inner builder
 * makes the DRM session manager, track selector and event logger, then buildMediaSource wraps the
 * URL in a DASH source. Callers must call setSource before the first getPlayer, because initPlayer
 * parses mediaUrl. release stops and frees the player and drops the singleton, so the next
 * getInstance starts with no source.
 */
package me.evdezo.android.ui.wowow;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerManager  {

    private static PlayerManager instance;

    /**
     * Passed to the builder on every player creation, so a DRM session manager is always
     * attempted.
     */
    private final UUID drmSchemeUuid = com.google.android.exoplayer2.C.WIDEVINE_UUID;

    private Context appContext;
    /**
     * Shared by adaptive track selection and HTTP media data sources, so segment downloads feed
     * its bandwidth estimate.
     */
    private DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private com.google.android.exoplayer2.trackselection.TrackSelection.Factory trackSelectionFactory =
            new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector =
            new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
    /**
     * Replaced in build() along with trackSelector; media sources built afterward use the new
     * logger.
     */
    private EventLogger eventLogger = new EventLogger(trackSelector);

    private SimpleExoPlayer player;

    private String mediaUrl;
    private String drmLicenseUrl;


    /**
     * Built from the name "SamplePlayer" together with app and OS version details, and sent by the
     * HTTP data sources for media and for license requests.
     */
    protected String userAgent;

    public static PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager(context);
        }

        return instance;
    }

    private PlayerManager(Context context) {
        this.appContext = context;
        userAgent = Util.getUserAgent(context, "SamplePlayer");
    }

    /**
     * Builds and prepares the player on the first call; if DRM setup throws
     * UnsupportedDrmException, player stays null and so does the result.
     */
    public SimpleExoPlayer getPlayer() {
        if (player == null) {
            initPlayer();
        }
        return player;
    }

    public void setSource(String mediaUrl, String drmLicenseUrl) {
        this.mediaUrl = mediaUrl;
        this.drmLicenseUrl = drmLicenseUrl;
    }

    /**
     * Does nothing when no player was built, so in that case the singleton and its source stay as
     * they are.
     */
    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            this.appContext = null;
            // Clearing the static field makes the next getInstance build a new manager with a
            // fresh context and no source.
            this.instance = null;
            this.player = null;
        }
    }

    /**
     * True once setSource has given a non-null media URL.
     */
    public boolean hasSource() {
        return mediaUrl != null;
    }

    /**
     * Every path returns null; getPlayer ignores the returned value and reads the player field
     * that build() and this assignment set.
     */
    private rx.Observable<SimpleExoPlayer> initPlayer() {


        player = new PlayerBuilder()
                .setPreferExtensions(true)
                .setDrmSchemeUuid(drmSchemeUuid)
                .setLicenseUrl(drmLicenseUrl)
                .setKeyRequestProperties(null)
                .build();
        if (player == null) {
            return null;
        }



        // The "mpd" override makes the type check see ".mpd", which maps to DASH whatever the URL
        // ends with.
        MediaSource mediaSource = buildMediaSource(Uri.parse(mediaUrl), "mpd");
        // Prepares with resetPosition true and resetState false.
        player.prepare(mediaSource, true, false);

        return null;
    }

    /**
     * Passes the shared bandwidth meter so transfers by this factory update the estimate used for
     * adaptive track selection.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }


    /**
     * Collects DRM and extension settings and creates the player; build() writes the outer player,
     * trackSelector and eventLogger fields directly.
     */
    private class PlayerBuilder {
        private boolean preferExtensions;
        private UUID drmSchemeUuid;
        private String licenseUrl;
        private String[] keyRequestProperties;

        public PlayerBuilder setPreferExtensions(boolean preferExtensions) {
            this.preferExtensions = preferExtensions;
            return this;
        }

        public PlayerBuilder setLicenseUrl(String licenseUrl) {
            this.licenseUrl = licenseUrl;
            return this;
        }

        public PlayerBuilder setDrmSchemeUuid(UUID drmSchemeUuid) {
            this.drmSchemeUuid = drmSchemeUuid;
            return this;
        }

        public PlayerBuilder setKeyRequestProperties(String[] keyRequestProperties) {
            this.keyRequestProperties = keyRequestProperties;
            return this;
        }

        public SimpleExoPlayer build() {
            com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmSessionManager = null;
            // Stays null when DRM setup fails, so build() returns null before any player is
            // created.
            SimpleExoPlayer simpleExoPlayer = null;
            if (drmSchemeUuid != null) {
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, licenseUrl, keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    e.printStackTrace();
                    return simpleExoPlayer;
                }
            }
            // 0 uses no extension renderers; the branch below picks 2 to prefer them when
            // preferExtensions is true, else 1.
            int extensionRendererMode = 0;

            if ("production".equals("withExtensions")) {
                extensionRendererMode = preferExtensions
                        ? 2 : 1;
            }

            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory =
                    new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
            player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(appContext, trackSelector,
                    new com.google.android.exoplayer2.DefaultLoadControl(), drmSessionManager, extensionRendererMode);
            // buildDrmSessionManager ran before this line, so the DRM session manager reports to
            // the logger that existed before, not to this new one.
            eventLogger = new EventLogger(trackSelector);
            // The same logger is registered in all four roles.
            player.addListener(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);
            player.setMetadataOutput(eventLogger);
            simpleExoPlayer = player;
            return simpleExoPlayer;
        }

        private com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
                                                                                            String licenseUrl, String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
            // Below API 18 this returns null and the player is built without DRM support.
            if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return null;
            }
            Map<String, String> keyRequestProperties = new HashMap<>();
            if (keyRequestPropertiesArray != null) {
                // Reads the array as key, value pairs; stopping at length - 1 drops a trailing
                // unpaired key, so ["a","1","b"] yields {a=1}, and null yields an empty map.
                for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                    keyRequestProperties.put(keyRequestPropertiesArray[i],
                            keyRequestPropertiesArray[i + 1]);
                }
            }

            // License requests go through a data source with no bandwidth meter, so they do not
            // affect the estimate for media downloads.
            HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, buildDrmDataSourceFactory(false), keyRequestProperties);

            return new com.google.android.exoplayer2.drm.DefaultDrmSessionManager<>(uuid, com.google.android.exoplayer2.drm.FrameworkMediaDrm.newInstance(uuid),
                    drmCallback, null, new Handler(), eventLogger);
        }

        private HttpDataSource.Factory buildDrmDataSourceFactory(boolean useBandwidthMeter) {
            return new DefaultHttpDataSourceFactory(userAgent, useBandwidthMeter ? bandwidthMeter : null);
        }
    }

    /**
     * Used for DASH and SmoothStreaming manifests, and passes the shared meter to the HTTP factory
     * it wraps.
     */
    private com.google.android.exoplayer2.upstream.DataSource.Factory buildDefaultDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(appContext, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }


    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {

        HttpDataSource.Factory httpDataSourceFactory = buildHttpDataSourceFactory(bandwidthMeter);

        // An empty or null override infers the type from the URL itself, for example "video.m3u8"
        // gives HLS.
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri.toString())
        : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new com.google.android.exoplayer2.source.dash.DashMediaSource(uri,
                        buildDefaultDataSourceFactory(bandwidthMeter),
                        new com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory(httpDataSourceFactory), new Handler(),
                        eventLogger);
            case C.TYPE_SS:
                return new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource(uri, buildDefaultDataSourceFactory(bandwidthMeter),
                        new com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory(httpDataSourceFactory),
                        new Handler(), eventLogger);
            case C.TYPE_HLS:
                return new com.google.android.exoplayer2.source.hls.HlsMediaSource(uri, httpDataSourceFactory, new Handler(), eventLogger);
            case C.TYPE_OTHER:
                return new com.google.android.exoplayer2.source.ExtractorMediaSource(uri, httpDataSourceFactory,
                        new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), new Handler(),
                        eventLogger);
            default:
                // Covers any type value not listed above; with the "mpd" override used by
                // initPlayer the DASH case is taken instead.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

}
