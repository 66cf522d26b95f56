/*
 * Backs a ListView of exhibitors with view-holder rows, a search filter and a bookmark toggle that
 * talks to the server. getView binds each ExhibitorModel from the current exhibitors list and
 * resets the visibilities a recycled row may carry. It wires three taps: the bookmark icon, the
 * products expand toggle, and the row itself, which opens VBCard for a result. Bookmarking goes
 * through sendBookmarkRequest, either directly or after showUnbookmarkDialog confirms. On a status
 * of "1" the model's connect status is updated and the list redrawn. getFilter swaps exhibitors
 * for the list returned by ExhibitorSearchHelper, and getCount and getItem read whichever list is
 * current.
 */
package com.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.ExhibitorSearchHelper;
import com.activity.VBCard;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.resources.AppResources;
import com.model.ExhibitorModel;
import com.model.SpeakerAndVisitorModel;
import com.model.User;
import com.network.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The superclass is built without items; getCount, getItem and getExhibitor are overridden, so
 * rows come from the exhibitors field instead of ArrayAdapter's own storage.
 */
public class ExhibitorListAdapter extends ArrayAdapter  implements Filterable {
    private LayoutInflater inflater;
    /**
     * The list currently displayed: at first the constructor's list, and after a search the list
     * that performFiltering produced.
     */
    private List<com.model.ExhibitorModel> exhibitors;
    private int resource;
    private Context context;
    private ExhibitorSearchHelper searchHelper=new ExhibitorSearchHelper();
    /**
     * Starts as a copy of the constructor's exhibitors. Each search replaces it with a new result
     * list, which publishResults then makes the displayed list.
     */
    private List<com.model.ExhibitorModel> filteredList=new ArrayList<com.model.ExhibitorModel>();
    /**
     * Set on every getView call to the holder of the row being bound, so after a bind it refers to
     * the last bound row.
     */
    ExhibitorViewHolder holder = null;
    /**
     * Filled from the server's invalidData array when a bookmark request answers with status "0".
     */
    String errorType,errorMessage;
    private Activity activity;

    /**
     * The Activity is kept both as a Context and as an Activity, because opening VBCard needs
     * startActivityForResult.
     */
    public ExhibitorListAdapter(Activity context, int resource, List<com.model.ExhibitorModel> exhibitors) {
        super(context, resource);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.exhibitors=exhibitors;
        filteredList.addAll(exhibitors);
        this.resource=resource;
        this.context=context;
        this.activity=context;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        if(convertView == null) {
            // A new row is inflated against the parent without attaching it, so layout params
            // apply and the ListView attaches it itself. The holder is stored as the view's tag.
            convertView = inflater.inflate(resource, parent, false);
            this.holder = new ExhibitorViewHolder();
            this.holder.title = (TextView) convertView.findViewById(AppResources.ViewIds.title);
            this.holder.content = (TextView) convertView.findViewById(AppResources.ViewIds.content);
            this.holder.exhibitorLogo=(ImageView)convertView.findViewById(AppResources.ViewIds.exhibitor_logo);
            this.holder.boothNumber=(TextView)convertView.findViewById(AppResources.ViewIds.boothnmbr);
            this.holder.connectButton=(ImageView)convertView.findViewById(AppResources.ViewIds.connect_btn);
            this.holder.products=(TextView)convertView.findViewById(AppResources.ViewIds.products);
            this.holder.productsLayout=(LinearLayout)convertView.findViewById(AppResources.ViewIds.products_ll);
            this.holder.showButton=(TextView)convertView.findViewById(AppResources.ViewIds.show);
            this.holder.fullRow=(LinearLayout)convertView.findViewById(AppResources.ViewIds.full_row);
            this.holder.progressBar=(ProgressBar)convertView.findViewById(AppResources.ViewIds.progressBar);
            this.holder.exhibitorLayout=(RelativeLayout)convertView.findViewById(AppResources.ViewIds.rl_exhibitor);
            convertView.setTag(this.holder);
        }
        else {
            // A recycled row brings its holder in the tag, so findViewById is not repeated.
            holder = (ExhibitorViewHolder) convertView.getTag();
        }
        // A recycled row may come with fullRow hidden or the progress bar shown; both are put back
        // to their default first.
        if(holder.fullRow.getVisibility()==View.GONE)
        {
            holder.fullRow.setVisibility(View.VISIBLE);
        }
        if(holder.progressBar.getVisibility()==View.VISIBLE)
        {
            holder.progressBar.setVisibility(View.GONE);
        }

        final ExhibitorModel exhibitor=getExhibitor(position);
        System.out.println("model list is "+exhibitor.getName());
        // Shown again because the location block below hides content for an exhibitor with neither
        // city nor country.
        if(holder.content.getVisibility()==View.GONE)
        {
            holder.content.setVisibility(View.VISIBLE);
        }
        // The products layout is always hidden on bind; products text visibility is decided
        // separately below.
        if(holder.productsLayout.getVisibility()==View.VISIBLE)
        {
            holder.productsLayout.setVisibility(View.GONE);
        }
        if(com.utils.StringUtils.isNotEmptyText(exhibitor.getLogo())) {
            holder.exhibitorLogo.setVisibility(View.VISIBLE);
            // The suffix is appended to the stored logo URL, for example ".../logo.png" becomes
            // ".../logo.png?type=large".
            Picasso.with(getContext()).load(exhibitor.getLogo() + "?type=large").into(this.holder.exhibitorLogo);

        }
        else
        {
            // Hidden here and shown again above for a row whose exhibitor has a logo.
            if(holder.exhibitorLogo.getVisibility()==View.VISIBLE)
            {
                holder.exhibitorLogo.setVisibility(View.GONE);
            }

        }
        this.holder.title.setText(exhibitor.getName());
        if(com.utils.StringUtils.isNotEmptyText(exhibitor.getProducts()))
        {
            this.holder.products.setText(exhibitor.getProducts());
            this.holder.products.setVisibility(View.VISIBLE); this.holder.showButton.setVisibility(View.VISIBLE);
            // The expanded flag lives on the model, so it survives view recycling. Collapsed rows
            // show one line of products and expanded rows show all of them.
            this.holder.products.setMaxLines(exhibitor.isExpanded() ? Integer.MAX_VALUE : 1);
        }
        else
        {
            this.holder.products.setText("");
            // Products and the show toggle are hidden for an empty value and shown above otherwise.
            this.holder.products.setVisibility(View.GONE);
            this.holder.showButton.setVisibility(View.GONE);
        }
        // The location text covers three cases: both values give "City, Country"; only one gives
        // that one, for example country "India" alone gives "India"; neither hides the content
        // view.
        if(com.utils.StringUtils.isNotEmptyText(exhibitor.getCity())&&com.utils.StringUtils.isNotEmptyText(exhibitor.getCountry()))
        {
            this.holder.content.setText(exhibitor.getCity()+", "+exhibitor.getCountry());
        }
        else if(com.utils.StringUtils.isNotEmptyText(exhibitor.getCountry()))
        {
            this.holder.content.setText(exhibitor.getCountry());
        }
        else if(com.utils.StringUtils.isNotEmptyText(exhibitor.getCity()))

        {
         this.holder.content.setText(exhibitor.getCity());

        }
        else
        {
            this.holder.content.setVisibility(View.GONE);
        }



        // A null booth gives "Booth#" with no number, and "12" gives "Booth# 12".
        if(exhibitor.getBoothNo() !=null){
            this.holder.boothNumber.setText("Booth# "+exhibitor.getBoothNo());
        }else {
            this.holder.boothNumber.setText("Booth#");
        }


        // Without a bookmark status the icon shows "not bookmarked".
        if(com.utils.StringUtils.isNotEmptyText(exhibitor.getConnectStatus())) {
            // Only the exact string "1" counts as bookmarked; any other value shows the unchecked
            // icon.
            if (exhibitor.getConnectStatus().equals("1")) {
                this.holder.connectButton.setImageResource(AppResources.DrawableIds.exhibitor_chk);
            } else {
                this.holder.connectButton.setImageResource(AppResources.DrawableIds.exhibitor_unchk);

            }
        } else { this.holder.connectButton.setImageResource(AppResources.DrawableIds.exhibitor_unchk); }


        // An exhibitor that is already bookmarked asks for confirmation before removing the
        // bookmark. Any other status bookmarks at once.
        this.holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exhibitor.getConnectStatus().equals("1"))
                {
                    ExhibitorListAdapter.this.showUnbookmarkDialog(exhibitor,"unbookmark");
                }
                else
                {
                    ExhibitorListAdapter.this.sendBookmarkRequest(exhibitor,"bookmark");
                }

            }
        });

        this.holder.showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!exhibitor.isExpanded()) {
                    // The shared holder field may be another row's; the rebind below applies the
                    // flag to every row.
                    ExhibitorListAdapter.this.holder.products.setMaxLines(Integer.MAX_VALUE);
                    exhibitor.setExpanded(true);
                } else {
                    ExhibitorListAdapter.this.holder.products.setMaxLines(1);
                    exhibitor.setExpanded(false);
                }
             // Rebinding every row makes getView apply each model's expanded flag through
             // setMaxLines.
             notifyDataSetChanged();

            }
        });
        // Tapping the row maps the exhibitor onto a SpeakerAndVisitorModel for VBCard, with the
        // booth number carried in the designation field. The position and the "exhibitor_list" tag
        // go with it, so the activity's onActivityResult for request code 5554 can tell which row
        // was opened.
        this.holder.exhibitorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VBCard.class);
                SpeakerAndVisitorModel listData = new SpeakerAndVisitorModel();
                listData.setUserId(exhibitor.getId());
                listData.setName(exhibitor.getName());
                listData.setDesignation(exhibitor.getBoothNo());
                listData.setCity(exhibitor.getCity());
                listData.setCountry(exhibitor.getCountry());
                listData.setBio(exhibitor.getDescription());
                listData.setProfileImage(exhibitor.getLogo());
                listData.setProducts(exhibitor.getProducts());
                listData.setConnectStatus(exhibitor.getConnectStatus());
                intent.putExtra("listData", listData);
                intent.putExtra("position", position);
                intent.putExtra("activity", "exhibitor_list");
                activity.startActivityForResult(intent, 5554);
            }
        });
        return convertView;
    }
    /**
     * Sends one bookmark or unbookmark call as a Volley POST. The query string and the body both
     * carry the user and the exhibitor, and a progress dialog stays up until the response or error
     * listener closes it.
     */
    private void sendBookmarkRequest(final ExhibitorModel exhibitor,final String action)
    {


        final User user= AppController.getInstance().loadUser();
        // The returned parameter string is appended after the action parameter at the end of the
        // query.
        String authParam=AppController.getInstance().buildParamString("abc");
        // For user 7, exhibitor 42 and event 3 the query begins
        // "?Screen=Exhibitor_list&User=7&ReceiverID=42&EventId=3&action=exhibitorconnect"; values
        // are concatenated as they are.
        String query="?Screen=Exhibitor_list" +
                "&User="+ user.getUserId() +
                "&ReceiverID="+exhibitor.getId()+
                "&EventId="+ user.getEventId() +
                "&action=exhibitorconnect"+authParam;

        String url = AppConfig.baseUrl + "index.php/v2/auth/" +query;
        AppController.getInstance().buildUserAgent("abc");

        // Shown before the request is queued. Only the status "1" and "0" branches and the error
        // listener dismiss it.
        final ProgressDialog dialog=new ProgressDialog(getContext());
        dialog.setMessage("Please wait");
        dialog.show();




        String userstring = context.getString(AppResources.StringIds.api_user);
        // The source is the api_user string directly followed by the app_id string.
        String source = userstring + context.getString(AppResources.StringIds.app_id);
        Map<String, String> params = new HashMap();
        // For example, user id 7 with token "t" gives "encode_7_t".
        params.put("user","encode_"+ user.getUserId() +"_"+ user.getToken());
        params.put("key",getContext().getString(AppResources.StringIds.api_key));
        params.put("meinfo", "YOUR_MEINFO_SECRET");
        params.put("action", "exhibitorconnect");
        params.put("source", source);
        params.put("euser", "1");
        params.put("exhibitor", exhibitor.getId());
        // "bookmark" sends status 1 and "unbookmark" sends status 0; any other action string sends
        // no status parameter.
        if(action.equals("bookmark"))
        {
            params.put("status", "1");

        }
        else if(action.equals("unbookmark"))
        {
            params.put("status", "0");
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        com.utils.Logger.debug("in on responce ==>" + response);
                        if(response!=null)
                        {
                            // optString returns an empty string when status is missing, so such a
                            // response matches neither branch below.
                            String status=response.optString("status");
                            System.out.println("Status"+status+response);
                            if(status.equals("1"))
                            {
                                dialog.dismiss();
                                if(action.equals("bookmark"))
                                {
                                    // The local model is changed only after the server confirms,
                                    // and notifyDataSetChanged redraws the icon from it.
                                    exhibitor.setConnectStatus("1");
                                    Toast.makeText(getContext(),"Successfully bookmarked",Toast.LENGTH_SHORT).show();
                                }
                                else if(action.equals("unbookmark"))
                                {
                                    exhibitor.setConnectStatus("0");
                                }
                                notifyDataSetChanged();
                            }
                            else if(status.equals("0"))
                            {
                                dialog.dismiss();


                                try {
                                    // If the error object or the invalidData array is missing,
                                    // getJSONObject or getJSONArray throws and the catch below
                                    // skips any dialog.
                                    JSONObject error = response.getJSONObject("error");
                                    JSONArray jsonArray = error.getJSONArray("invalidData");
                                    errorType = "";
                                    // Each item overwrites the previous one, so with several
                                    // invalid fields only the last item's what and why remain.
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject item = jsonArray.getJSONObject(i);
                                        errorType = item.getString("what");
                                        errorMessage = item.getString("why");

                                    }

                                    // errorType is reset above, so an empty array shows no dialog.
                                    if (errorType.equals("city") || errorType.equals("country")) {
                                        new AlertDialog.Builder(getContext(), AppResources.StyleIds.AppCompatAlertDialogStyle)
                                                .setTitle("Please complete your profile!!").setMessage("To make connection's you need to complete your profile").setPositiveButton("Complete", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                            }
                                        }).show();
                                    } else if (errorType.equals("exceed-limit")) {
                                        new AlertDialog.Builder(getContext(), AppResources.StyleIds.AppCompatAlertDialogStyle).setTitle("Limit exceed!!").setMessage("You have exhausted your daily limit").show();
                                    }
                                } catch (JSONException e1) {

                                    e1.printStackTrace();
                                }



                            }


                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                System.out.println("error---------" + error);
            }
        }) {
            /**
              * Passing some request headers
              */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The User-Agent is built again each time Volley asks for the headers of this
                // request.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                return headers;
            }


        };

        // With Volley's default queue, the listeners above run on the main thread, where they can
        // touch views and dialogs.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
    @Override
    public Filter getFilter() {
        // A new Filter is created on each call; it shares filteredList and exhibitors with the
        // adapter.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Any search result is shown, an empty one too; only a search that did not run
                // (null constraint) invalidates the list and keeps the previous rows.
                if (results != null && results.values != null) {
                    // Exhibitors now points at the same list object as filteredList. A later
                    // search assigns filteredList a new list, so the list shown here is not
                    // cleared by it.
                    exhibitors = filteredList ;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence contraint) {
                FilterResults filterResults = new FilterResults();
                System.out.println("text"+contraint);
                // A null constraint returns no values, which publishResults treats as no search.
                if (contraint != null ) {
                    // The result list comes from ExhibitorSearchHelper, and its size is reported
                    // as the count.
                    filteredList = searchHelper.search(contraint.toString());
                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                    System.out.println("result size"+filteredList.size());

                }
                System.out.println("result"+ filterResults.toString());
                return filterResults;
            }};

        return filter;
    }
    @Override
    public Object getItem(int position) {
        // Returns the model at this position of the displayed list, the same object that getView
        // binds.
        return getExhibitor(  position);
    }

    @Override
    public int getCount() {
        // The count follows whichever list is displayed, so after a search it is the size of the
        // search result.
        return exhibitors.size();
    }

    public ExhibitorModel getExhibitor(int position) {
        return exhibitors.get(position);
    }

    /**
     * Static holder kept in each row's tag, so each row has its own set of view references.
     */
    static class ExhibitorViewHolder {
        TextView content;
        ImageView exhibitorLogo;
        TextView title;
        TextView boothNumber;
        ImageView connectButton;
        TextView products;
        LinearLayout productsLayout;
        TextView showButton;
        LinearLayout fullRow;
        ProgressBar progressBar;
        RelativeLayout exhibitorLayout;

    }
    /**
     * Confirming sends the unbookmark request and a successful response clears the icon;
     * cancelling only closes the dialog.
     */
    private void showUnbookmarkDialog(final ExhibitorModel exhibitor, final String action) {
        new AlertDialog.Builder(getContext(), AppResources.StyleIds.AppCompatAlertDialogStyle)
                .setTitle("Do you want to unbookmark "+ exhibitor.getName()+"?")
                .setPositiveButton("confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ExhibitorListAdapter.this.sendBookmarkRequest(exhibitor, "unbookmark");
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
