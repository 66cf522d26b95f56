/*
 * Sends form fields with a Volley request and hands the parsed JSON object of the answer to the
 * listener. Volley calls getParams() to build the body, parses the reply with
 * parseNetworkResponse() on its worker thread, then passes the result to deliverResponse().
 */
package com.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request that sends its parameters as a form body and reads a JSON object back.
 */
public class JsonObjectRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public JsonObjectRequest(int method, String url, Map<String, String> params,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    /** The form fields; a field whose value is null is left out. */
    @Override
    protected Map<String, String> getParams() {
        if (params == null) {
            return null;
        }
        // A LinkedHashMap keeps the caller's field order; a null map is passed on as null.
        Map<String, String> form = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : params.entrySet()) {
            if (field.getValue() != null) {
                form.put(field.getKey(), field.getValue());
            }
        }
        return form;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 when the header names
            // none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // An unsupported charset or a body that is not a JSON object becomes a ParseError for
            // the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
