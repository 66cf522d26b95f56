package com.activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.app.resources.AppResources;
import com.google.gson.Gson;
import com.model.ExhibitorListResponse;
import com.model.ExhibitorModel;
import com.model.User;
import com.utils.AppConfig;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The search behind ExhibitorListAdapter's filter. That adapter shows the user's bookmarked
 * exhibitors and its filter replaces the rows with what this returns, so it asks the server for the
 * bookmarked exhibitors of the current event whose text matches the query (the exhibitor list
 * endpoint with q and bookmarkedOnly=true). The filter runs it on its worker thread, so the request
 * is waited for here. Any failure gives an empty list.
 */
public class ExhibitorSearchHelper {

    /**
     * Blocks the calling thread for up to 30 seconds, so call it off the main thread. Volley
     * delivers the answer on the main thread, so waiting there would only end at the timeout.
     */
    public List<ExhibitorModel> search(String query) {
        List<ExhibitorModel> found = new ArrayList<ExhibitorModel>();
        final AppController controller = AppController.getInstance();
        User user = controller.loadUser();
        // With no loaded user there is no event to search, so no request is made.
        if (user == null) {
            return found;
        }
        try {
            // The query is trimmed and URL-encoded. A null query throws here and falls to the
            // catch, giving an empty list.
            String url = AppConfig.baseUrl + "index.php/v1/event/exhibitors/" + controller.getString(AppResources.StringIds.api_key)
                    + "?id=" + user.getEventId() + "&user=" + user.getUserId() + "&q=" + URLEncoder.encode(query.trim(), "UTF-8")
                    + "&page=1&max=" + AppConfig.pageSize + "&bookmarkedOnly=true" + controller.buildParamString("");
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, future, future) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("User-Agent", controller.buildUserAgent("abc"));
                    return headers;
                }
            };
            controller.addToRequestQueue(request);
            // A timeout, an interruption or an error answer throws here and ends in the catch
            // below.
            JSONObject response = future.get(30, TimeUnit.SECONDS);
            ExhibitorListResponse parsed = new Gson().fromJson(response.toString(), ExhibitorListResponse.class);
            if (parsed == null || parsed.exhibitors == null) {
                return found;
            }
            for (ExhibitorListResponse.Exhibitor item : parsed.exhibitors) {
                found.add(ExhibitorModel.listed(item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }
}
