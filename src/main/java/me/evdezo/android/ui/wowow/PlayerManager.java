package me.evdezo.android.ui.wowow;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer2.c.i;
import com.google.android.exoplayer2.c.l;
import com.google.android.exoplayer2.g.h;
import com.google.android.exoplayer2.j.k;
import com.google.android.exoplayer2.j.m;
import com.google.android.exoplayer2.j.o;
import com.google.android.exoplayer2.j.q;
import com.google.android.exoplayer2.k.u;
import com.google.android.exoplayer2.r;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide holder of a single player, built lazily from the source given to setSource.
 */
public class PlayerManager  {

    private static PlayerManager instance;

    private final UUID drmSchemeUuid = com.google.android.exoplayer2.b_2.d;

    private Context appContext;
    private k bandwidthMeter = new k();
    private com.google.android.exoplayer2.i.f_2.a_2 dataSourceFactory =
            new com.google.android.exoplayer2.i.a_2.a_3(bandwidthMeter);
    private com.google.android.exoplayer2.i.c_2 trackSelector =
            new com.google.android.exoplayer2.i.c_2(dataSourceFactory);
    private EventLogger eventLogger = new EventLogger(trackSelector);

    private r player;

    private String mediaUrl;
    private String drmLicenseUrl;


    protected String userAgent;

    /**
     * Only the first call's context is kept. Later calls return the existing manager and ignore
     * their context.
     */
    public static PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager(context);
        }

        return instance;
    }

    private PlayerManager(Context context) {
        this.appContext = context;
        userAgent = u.a(context, "SamplePlayer");
    }

    /**
     * setSource must be called before the first call here, because building the player parses
     * mediaUrl.
     */
    public r getPlayer() {
        if (player == null) {
            initPlayer();
        }
        return player;
    }

    /**
     * The URLs are only stored. An already built player keeps its old source until release() and a
     * later getPlayer.
     */
    public void setSource(String mediaUrl, String drmLicenseUrl) {
        this.mediaUrl = mediaUrl;
        this.drmLicenseUrl = drmLicenseUrl;
    }

    /**
     * Also clears the singleton, so the next getInstance creates a fresh manager with no source
     * set. If no player was ever built, nothing is cleared.
     */
    public void release() {
        if (player != null) {
            player.c();
            player.d();
            this.appContext = null;
            this.instance = null;
            this.player = null;
        }
    }

    public boolean hasSource() {
        return mediaUrl != null;
    }

    private e.d_2<r> initPlayer() {


        player = new PlayerBuilder()
                .setPreferExtensions(true)
                .setDrmSchemeUuid(drmSchemeUuid)
                .setLicenseUrl(drmLicenseUrl)
                .setKeyRequestProperties(null)
                .build();



        // Passing "mpd" means the type is looked up from ".mpd" rather than from the URL itself.
        h mediaSource = buildMediaSource(Uri.parse(mediaUrl), "mpd");
        player.a(mediaSource, true, false);

        return null;
    }

    private q.b_2 buildHttpDataSourceFactory(k bandwidthMeter) {
        return new o(userAgent, bandwidthMeter);
    }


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

        public r build() {
            // Null means no DRM. It stays null when no scheme is set or when
            // buildDrmSessionManager returns null.
            com.google.android.exoplayer2.c.d_2<com.google.android.exoplayer2.c.g> drmSessionManager = null;
            r simpleExoPlayer = null;
            if (drmSchemeUuid != null) {
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, licenseUrl, keyRequestProperties);
                } catch (l e) {
                    e.printStackTrace();
                    // When DRM setup fails, build returns null without creating a player, and the
                    // player field is left unchanged.
                    return simpleExoPlayer;
                }
            }
            int extensionRendererMode = 0;

            if ("production".equals("withExtensions")) {
                extensionRendererMode = preferExtensions
                        ? 2 : 1;
            }

            // These replace the outer selector and logger, so the logger attached below watches
            // the same selector the player uses. The DRM manager above was built with the previous
            // logger.
            com.google.android.exoplayer2.i.a_2.a_3 dataSourceFactory =
                    new com.google.android.exoplayer2.i.a_2.a_3(bandwidthMeter);
            trackSelector = new com.google.android.exoplayer2.i.c_2(dataSourceFactory);
            player = com.google.android.exoplayer2.f_2.a(appContext, trackSelector,
                    new com.google.android.exoplayer2.c_2(), drmSessionManager, extensionRendererMode);
            eventLogger = new EventLogger(trackSelector);
            // The casts pick which listener overload each call uses. The same logger is registered
            // in all four roles.
            player.a((com.google.android.exoplayer2.e_2.a_2) eventLogger);
            player.a((com.google.android.exoplayer2.a.d_2) eventLogger);
            player.a((com.google.android.exoplayer2.l.e_2) eventLogger);
            player.a((com.google.android.exoplayer2.f.f_2.a_2) eventLogger);
            simpleExoPlayer = player;
            return simpleExoPlayer;
        }

        private com.google.android.exoplayer2.c.d_2<com.google.android.exoplayer2.c.g> buildDrmSessionManager(UUID uuid,
                                                                                            String licenseUrl, String[] keyRequestPropertiesArray) throws l {
            if (u.a < 18) {
                return null;
            }
            Map<String, String> keyRequestProperties = new HashMap<>();
            if (keyRequestPropertiesArray != null) {
                // The array is read as key/value pairs, and an odd trailing element is ignored.
                // For example, {"a","1","b"} gives only a=1, and a null array gives an empty map.
                for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                    keyRequestProperties.put(keyRequestPropertiesArray[i],
                            keyRequestPropertiesArray[i + 1]);
                }
            }

            // License requests are kept out of the bandwidth meter because false is passed.
            i drmCallback = new i(licenseUrl, buildDrmDataSourceFactory(false), keyRequestProperties);

            return new com.google.android.exoplayer2.c.a_2<>(uuid, com.google.android.exoplayer2.c.h.a(uuid),
                    drmCallback, null, new Handler(), eventLogger);
        }

        private q.b_2 buildDrmDataSourceFactory(boolean useBandwidthMeter) {
            return new o(userAgent, useBandwidthMeter ? bandwidthMeter : null);
        }
    }

    private com.google.android.exoplayer2.j.f_2.a_2 buildDefaultDataSourceFactory(k bandwidthMeter) {
        return new m(appContext, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }


    private h buildMediaSource(Uri uri, String overrideExtension) {

        q.b_2 httpDataSourceFactory = buildHttpDataSourceFactory(bandwidthMeter);

        // A null or empty override falls back to the URL's own text. A non-empty override is
        // prefixed with a dot first, so "mpd" becomes ".mpd".
        int type = TextUtils.isEmpty(overrideExtension) ? u.i(uri.toString())
        : u.i("." + overrideExtension);
        switch (type) {
            case 0:
                return new com.google.android.exoplayer2.g.b.c_2(uri,
                        buildDefaultDataSourceFactory(bandwidthMeter),
                        new com.google.android.exoplayer2.g.b.f_2.a_2(httpDataSourceFactory), new Handler(),
                        eventLogger);
            case 1:
                return new com.google.android.exoplayer2.g.d.d_2(uri, buildDefaultDataSourceFactory(bandwidthMeter),
                        new com.google.android.exoplayer2.g.d.a_2.a_3(httpDataSourceFactory),
                        new Handler(), eventLogger);
            case 2:
                return new com.google.android.exoplayer2.g.c.h(uri, httpDataSourceFactory, new Handler(), eventLogger);
            case 3:
                return new com.google.android.exoplayer2.g.f_2(uri, httpDataSourceFactory,
                        new com.google.android.exoplayer2.d.c_2(), new Handler(),
                        eventLogger);
            default:
                // Any other type fails here, before a player is prepared.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

}
