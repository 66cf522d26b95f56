package com.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for place autocomplete, limited to cities.
 */
public class PlacesClient {

	private static final String logTag = PlacesClient.class.getSimpleName();

	/**
	 * searches for locations that truly exist matching the search parameters given
	 * 
	 * @param input
	 *            part of the search string to autocomplete a places request
	 */
	public List<com.model.Place> autocomplete(String input) {
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();

		try {
			// Encoding keeps spaces or '&' in the typed text from breaking the query string.
			String query = "&input=" + URLEncoder.encode(input, "utf8");
			Log.d("placeapi", "  " + input);
			URL url = new URL(AppConfig.placesUrl + "maps/api/place/autocomplete/json?key=" +
				"YOUR_PLACES_API_KEY" + "&types=(cities)" + query);

			// open the connection and make the request
			conn = (HttpURLConnection) url.openConnection();
			// For an HTTP error status this throws IOException, so the method returns null rather
			// than parsing an error body.
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// read the result into a string
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
				Log.d("placeapi", "===   " + jsonResults.toString());
			}
		} catch (MalformedURLException e) {
			Log.e(logTag, "Error processing Places API URL", e);
			// Null means the request failed, which is distinct from an empty list for no matches.
			return null;

		} catch (IOException e) {
			Log.e(logTag, "Error connecting to Places API", e);
			return null;
		} finally {
			// Runs on the error returns too, and only after the whole body has been read.
			if (conn != null) {
				conn.disconnect();
			}
		}

		// stays null if the response cannot be parsed; holds the entries read so far otherwise
		List<com.model.Place> place = null;
		try {

			JSONObject jsonObject = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObject.getJSONArray("predictions");

			// Extract the descriptions from the results

			place = new ArrayList<com.model.Place>(predsJsonArray.length());

			for (int i = 0; i < predsJsonArray.length(); i++) {

				// Each prediction needs both description and place_id. A missing key throws, and
				// the loop stops at that entry.
				place.add(new com.model.Place(predsJsonArray.getJSONObject(i).getString("description"),
					predsJsonArray.getJSONObject(i).getString("place_id")));

			}
			return place;
		} catch (JSONException e) {
			Log.e(logTag, "Cannot process JSON results", e);
			return place;
		}

	}

}
