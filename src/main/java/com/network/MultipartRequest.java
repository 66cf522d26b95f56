/*
 * Posts a multipart entity through Volley and hands the reply body, as text, to the listener.
 * Volley asks getBodyContentType() and getBody() for the header and the bytes, then
 * parseNetworkResponse() decodes the reply before deliverResponse() passes it on.
 */
package com.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A POST of a multipart entity (a file and its fields); the answer is handed on as text.
 */
public class MultipartRequest extends Request<String> {

    private final MultipartEntity entity;
    private final Response.Listener<String> listener;

    public MultipartRequest(String url, Response.ErrorListener errorListener,
                            Response.Listener<String> listener, MultipartEntity entity) {
        super(Method.POST, url, errorListener);
        this.entity = entity;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        // The entity's content type carries the multipart boundary, so header and body must come
        // from the same entity.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The whole body is written into memory on each call.
            entity.writeTo(out);
        } catch (IOException e) {
            // getBody() may only throw AuthFailureError, so a write failure is wrapped in it.
            throw new AuthFailureError("Could not write the multipart body", e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // A charset Java does not support falls back to the platform default instead of
            // failing.
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
