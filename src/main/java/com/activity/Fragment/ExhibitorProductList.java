/*
 * Shows the exhibitors that offer one product. onCreate sets the title, binds an adapter to the
 * exhibitors list and sends one request, built by loadExhibitors. The response replaces the
 * contents of that list and notifies the adapter. An error, a missing user or product id, or an
 * empty result shows a text message instead and hides the loading bar. A tap copies the tapped
 * exhibitor into a SpeakerAndVisitorModel and opens it in VBCard.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.VBCard;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baseActivity.BaseActivity;
import com.event.app.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.model.ExhibitorListResponse;
import com.model.ExhibitorModel;
import com.model.SpeakerAndVisitorModel;
import com.model.User;
import com.squareup.picasso.Picasso;
import com.utils.AppConfig;
import com.utils.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The exhibitors that show one product, opened from the products tab (ExhibitorFragment) with the
 * extras "product_id" and "product_name". It asks the exhibitor list endpoint for the event's
 * exhibitors filtered by that product, shows them in exhibitor rows, and a tap opens the
 * exhibitor's card (VBCard) as the exhibitor list does.
 */
public class ExhibitorProductList extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The adapter is built over this same list, so filling it and calling notifyDataSetChanged
     * redraws the rows. onItemClick reads from it by row position, so rows and entries must stay
     * in the same order.
     */
    private final List<ExhibitorModel> exhibitors = new ArrayList<ExhibitorModel>();
    private ArrayAdapter<ExhibitorModel> adapter;
    private TextView message;
    /**
     * Hidden once loading ends, whatever the outcome: onResponse hides it directly, and
     * showMessage hides it on an error or when there is nothing to load.
     */
    private View loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitor_product_list);
        String productName = getIntent().getStringExtra("product_name");
        if (getSupportActionBar() != null) {
            // With no "product_name" extra the title falls back to "Exhibitors".
            getSupportActionBar().setTitle(productName != null ? productName : "Exhibitors");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ListView listView = (ListView) findViewById(R.id.product_exhibitor_list);
        message = (TextView) findViewById(R.id.product_exhibitor_message);
        loadingBar = findViewById(R.id.product_exhibitor_loading);
        adapter = new ArrayAdapter<ExhibitorModel>(this, R.layout.exhibitors_row, exhibitors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused. Every view in the row is set on each call, including
                // visibility, so a reused row keeps nothing from the exhibitor it showed before.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.exhibitors_row, parent, false);
                ExhibitorModel exhibitor = getItem(position);
                ((TextView) row.findViewById(R.id.title)).setText(exhibitor.getName());
                TextView content = (TextView) row.findViewById(R.id.content);
                // City and country are joined when both have text, for example "Pune" and "India"
                // give "Pune, India". If only the city has text it is shown alone; otherwise the
                // country is used, and when that has no text either, the line is hidden below.
                String location = StringUtils.isNotEmptyText(exhibitor.getCity()) && StringUtils.isNotEmptyText(exhibitor.getCountry())
                        ? exhibitor.getCity() + ", " + exhibitor.getCountry()
                        : StringUtils.isNotEmptyText(exhibitor.getCity()) ? exhibitor.getCity() : exhibitor.getCountry();
                content.setText(location);
                content.setVisibility(StringUtils.isNotEmptyText(location) ? View.VISIBLE : View.GONE);
                ((TextView) row.findViewById(R.id.boothnmbr)).setText(exhibitor.getBoothNo() != null ? "Booth# " + exhibitor.getBoothNo() : "Booth#");
                ImageView logo = (ImageView) row.findViewById(R.id.exhibitor_logo);
                if (StringUtils.isNotEmptyText(exhibitor.getLogo())) {
                    logo.setVisibility(View.VISIBLE);
                    Picasso.with(getContext()).load(exhibitor.getLogo()).into(logo);
                } else {
                    logo.setVisibility(View.GONE);
                }
                // Rows on this screen offer no connect action, so the button is hidden in every
                // row.
                row.findViewById(R.id.connect_btn).setVisibility(View.GONE);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The product id may be null; loadExhibitors checks for that before it builds a URL.
        loadExhibitors(getIntent().getStringExtra("product_id"));
    }

    private void loadExhibitors(String productId) {
        User user = AppController.getInstance().loadUser();
        // Without a saved user or a product id no request is sent, and the screen shows the same
        // message as an empty result.
        if (user == null || productId == null) {
            showMessage("No exhibitors found");
            return;
        }
        // Asks for the event's public exhibitor profiles that match the product, sorted by booth
        // number and then by name. Only the first page is requested, with at most 100 entries, and
        // no later pages are fetched. Uri.encode keeps a product id that contains '&' or spaces
        // from breaking the query.
        String url = AppConfig.baseUrl + "index.php/v1/event/exhibitors/" + getString(R.string.api_key)
                + "?sortBy=boothNo_asc,name_asc&id=" + user.getEventId() + "&profile=public&user=" + user.getUserId()
                + "&product=" + Uri.encode(productId) + AppController.getInstance().buildParamString("") + "&page=1&max=100";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingBar.setVisibility(View.GONE);
                ExhibitorListResponse parsed;
                try {
                    // A body that Gson cannot parse is treated like a response with no exhibitors.
                    parsed = new Gson().fromJson(response.toString(), ExhibitorListResponse.class);
                } catch (JsonSyntaxException e) {
                    parsed = null;
                }
                // The list is cleared before it is refilled, so it only holds rows from this
                // response.
                exhibitors.clear();
                if (parsed != null && parsed.exhibitors != null) {
                    for (ExhibitorListResponse.Exhibitor item : parsed.exhibitors) {
                        exhibitors.add(ExhibitorModel.listed(item));
                    }
                }
                adapter.notifyDataSetChanged();
                // The message is shown only when no rows remain; otherwise the filled list stays
                // visible.
                if (exhibitors.isEmpty()) {
                    showMessage("No exhibitors found");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text comes from BaseActivity.getErrorMessage, and showMessage also
                // hides the loading bar.
                showMessage(getErrorMessage(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Each request carries a User-Agent header from
                // AppController.buildUserAgent("abc"), the same header the other exhibitor calls
                // send.
                headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Hides the loading bar before showing the text, so the bar and the message never show
     * together.
     */
    private void showMessage(String text) {
        loadingBar.setVisibility(View.GONE);
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added to this list, so the click position is also the index into
        // exhibitors.
        ExhibitorModel item = exhibitors.get(position);
        SpeakerAndVisitorModel visitor = new SpeakerAndVisitorModel();
        visitor.setUserId(item.getId());
        visitor.setName(item.getName());
        // The card has no booth field, so the booth number goes in as the designation. The logo
        // goes in as the profile image and the description as the bio.
        visitor.setDesignation(item.getBoothNo());
        visitor.setCity(item.getCity());
        visitor.setCountry(item.getCountry());
        visitor.setWebsite(item.getWebsite());
        visitor.setProfileImage(item.getLogo());
        visitor.setBio(item.getDescription());
        visitor.setConnectStatus(item.getConnectStatus());
        Intent intent = new Intent(this, VBCard.class);
        intent.putExtra("listData", visitor);
        intent.putExtra("position", position);
        // With "activity" set to "exhibitor_list", the card gets the same kind of extras the
        // exhibitor list sends, together with the row position.
        intent.putExtra("activity", "exhibitor_list");
        startActivity(intent);
    }
}
