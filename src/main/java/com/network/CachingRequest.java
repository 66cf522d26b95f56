package com.network;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A request that hands the raw response to its listener and keeps it in Volley's cache,
 * under its URL, for the given number of milliseconds.
 */
public class CachingRequest extends Request<NetworkResponse> {

    private final long cacheMillis;
    private final Response.Listener<NetworkResponse> listener;

    public CachingRequest(int method, String url, long cacheMillis,
                          Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.cacheMillis = cacheMillis;
        this.listener = listener;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Volley returns null here when the response's Cache-Control says no-cache or no-store. A
        // bare entry is built then, so the copy is still kept for cacheMillis.
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
        }
        // Both TTLs end together. Until then the cache answers with no background refresh; after
        // it, the URL goes to the network. For example, cacheMillis 600000 keeps a copy ten
        // minutes.
        long expires = System.currentTimeMillis() + cacheMillis;
        entry.softTtl = expires;
        entry.ttl = expires;
        return Response.success(response, entry);
    }

    /**
     * The URL itself: the screens look up and drop a cached copy by URL (getCache().get/remove),
     * while this Volley's own key is method + ":" + URL.
     */
    @Override
    public String getCacheKey() {
        return getUrl();
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
