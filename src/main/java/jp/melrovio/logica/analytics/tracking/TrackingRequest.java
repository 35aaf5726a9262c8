/*
 * Sends one analytics hit as a GET request whose query string is built from the collected
 * parameters in sorted key order. Builder drops null values, picks the scheme from the tracker's
 * SSL flag, and uses the action as the path, with "track" when it is empty. It passes that URL
 * through ServerSetting.url and creates the request with method 0. getUrl rebuilds the query on
 * each call, and results go only to the optional TrackingListener, not to StringRequest's
 * listeners.
 */
package jp.melrovio.logica.analytics.tracking;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melrovio.logica.net.volley.AuthFailureError;
import jp.melrovio.logica.net.volley.NetworkResponse;
import jp.melrovio.logica.net.volley.RequestError;
import jp.melrovio.logica.net.volley.Response;
import jp.melrovio.logica.analytics.LogicaTracker;
import jp.melrovio.logica.media.util.Logger;
import jp.melrovio.logica.net.volley.StringRequest;

public class TrackingRequest extends StringRequest {
    private final static String TAG = TrackingRequest.class.getSimpleName();

    /**
     * Both callbacks receive the request itself, not the response body or the error.
     */
    public interface TrackingListener {
        public void onSuccess(TrackingRequest request);
        public void onError(TrackingRequest request);
    }

    private final TrackingListener trackingListener;
    private final Params params;

    TrackingRequest(int method, String url,
            Params params,
            final TrackingListener listener) {
        // Null listeners go to the superclass because deliverResponse and deliverError below are
        // overridden and never call super.
        super(method, url, null, null);
        this.params = params;
        this.trackingListener = listener;
    }

    /**
     * getメソッドの場合は、リクエストURLにパラメータを含む.
     * {@inheritDoc}
     */
    @Override
    public String getUrl() {
        // メソッド0(GET)の場合
        if (getMethod() == 0) {
            // The query is rebuilt on each call, so parameters added after build still show up,
            // and the debug log in parseNetworkResponse shows the full URL.
            return buildUrl(super.getUrl(), params);
        } else {
            return super.getUrl();
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Used for request bodies on non-GET methods; it is the same map that feeds the GET query.
        return params.map;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Logger.debug(TAG, "STATUS:" + response.statusCode + " " + getUrl());

        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(String response) {
        if (trackingListener != null) {
            trackingListener.onSuccess(this);
        }
    }

    @Override
    public void deliverError(RequestError error) {
        if (trackingListener != null) {
            trackingListener.onError(this);
        }
    }

    /**
     * put skips null values and returns this so calls can be chained.
     */
    public static class Params {
        HashMap<String, String> map = new HashMap<String, String>();

        public Params put(String key, String value) {
            if (value != null) {
                map.put(key, value);
            }
            return this;
        }

        public List<String> keys() {
            // The keys are copied into an array-backed list and sorted, so the query order is
            // fixed whatever order the HashMap uses.
            List<String> dest = Arrays.asList(map.keySet().toArray(new String[] {}));
            Collections.sort(dest);
            return dest;
        }
    }

    public static class Builder {
        protected Params params = new Params();

        public Builder addParams(HashMap<String, String> value) {
            for (String key : value.keySet()) {
                addParam(key, value.get(key));
            }
            return this;
        }

        /**
         * Dropping nulls keeps a missing value from appearing in the query as the text "null".
         */
        protected void addParam(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
        }

        public TrackingRequest build(LogicaTracker config, String action,
                TrackingListener listener) {
            // A null or empty action gives ".../track"; "beacon" gives ".../beacon".
            String endpoint = TextUtils.isEmpty(action) ? "track" : action;

            String protocolString = config.getSSL() ? "https" : "http";

            String url = me.evdezo.android.data.api.ServerSetting.url(protocolString + "://" + config.getHost()
                    + "/" + endpoint);
            // Method 0 is the value getUrl treats as GET, so the parameters go into the query
            // string.
            return new TrackingRequest(0, url, params, listener);
        }
    }

    private static final String buildUrl(String url, Params params) {
        if (params != null && params.map.size() != 0) {
            final StringBuilder builder = new StringBuilder();
            List<String> keys = params.keys();
            for (String key : keys) {
                builder.append("&" + key + "=" + params.map.get(key));
            }
            // The builder holds "&a=1&b=2" for keys a and b; substring(1) drops the first "&",
            // giving "url?a=1&b=2". An empty or null map leaves the URL unchanged.
            url += "?" + builder.toString().substring(1);
        }
        return url;
    }
}
