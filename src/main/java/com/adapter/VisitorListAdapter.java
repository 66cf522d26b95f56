/*
 * Builds visitor list rows showing a name (or "Individual"), company, designation, a round
 * picture, a check-in marker and an action icon chosen from the connection status. Tapping the
 * profile area or the picture opens VBCard for that visitor through startActivityForResult,
 * passing the row position so the host activity can tell which row a result belongs to. Tapping
 * the action icon opens a chat for connected visitors, shows a toast for pending ones, or calls
 * sendConnectRequest. That method POSTs a connect request; on success it marks the model "pending"
 * and refreshes the list. An Activity is required because screens are launched for a result
 * through it.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.activity.VBCard;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.enums.Connect;
import com.event.app.R;
import com.model.Connection_Model;
import com.model.SpeakerAndVisitorModel;
import com.model.User;
import com.network.JsonObjectRequest;
import com.network.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.utils.AppConfig;
import com.utils.Logger;
import com.utils.StringUtils;
import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns off Android lint's WrongConstant check for the whole class.
 */
@SuppressLint("WrongConstant")
public class VisitorListAdapter extends ArrayAdapter<SpeakerAndVisitorModel> {

    private LayoutInflater inflater;
    private int layoutResId;
    /**
     * Points at the row built last; the picture-failure callback keeps its own row's holder.
     */
    VisitorViewHolder holder = null;
    /**
     * Holds the query string of the latest connect request; each call to sendConnectRequest
     * overwrites it.
     */
    String requestQuery;
    /**
     * This is the host activity. VBCard is started through it so the result is delivered back to
     * that activity.
     */
    Activity activity;
    /**
     * These hold the "what" and "why" of the last invalidData entry from a status "0" connect
     * response; they are shared by all rows.
     */
    String errorField,errorReason;

    /**
     * No items are passed in; callers add them through ArrayAdapter's methods. The resource layout
     * must contain every id looked up in getView.
     */
    public VisitorListAdapter(Activity context, int resource) {
        super(context, resource);
        activity = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are always inflated fresh; convertView is not reused.
        View view = null;

        final SpeakerAndVisitorModel model = getItem(position);

        // The logged-in user is reloaded for every row and compared with the row's user id to
        // decide whether the action icon shows.
        User user = AppController.getInstance().loadUser();

        if (view == null) {
            view = inflater.inflate(layoutResId, parent, false);
            holder = new VisitorViewHolder();

            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.profileImage = (ImageView) view.findViewById(R.id.profile_pic);
            holder.companyView = (TextView) view.findViewById(R.id.company);
            holder.designationView = (TextView) view.findViewById(R.id.designation);
            holder.connectButton = (ImageView) view.findViewById(R.id.connect_btn);
            holder.profileLayout = (LinearLayout) view.findViewById(R.id.visitor_profile);
            holder.largeProfileImage = (ImageView) view.findViewById(R.id.profile_pic_large);
            holder.checkinStatusView = (ImageView) view.findViewById(R.id.checkinStatus);
            view.setTag(holder);
        } else {
            holder = (VisitorViewHolder) view.getTag();
        }

        // An empty name falls back to "Individual". An empty company, or designation and detail
        // both empty, hides the view instead.
        if (StringUtils.isNotEmptyText(model.getName())) {
            holder.nameView.setText(model.getName());
        }
        else {
            holder.nameView.setText("Individual");
        }
        if (StringUtils.isNotEmptyText(model.getCompany())) {
            holder.companyView.setText(model.getCompany());
        }
        else {
            holder.companyView.setVisibility(View.GONE);
        }
        // Designation and detail are joined with a comma when both are present, so "Manager" with
        // "Sales" shows "Manager, Sales". When only one is present it is shown alone.
        if (StringUtils.isNotEmptyText(model.getDesignation())
                && StringUtils.isNotEmptyText(model.getDesignationDetail())) {
            holder.designationView.setText(model.getDesignation() + ", "
                    + model.getDesignationDetail());
        } else if (StringUtils.isNotEmptyText(model.getDesignation())) {
            holder.designationView.setText(model.getDesignation());
        } else if (StringUtils.isNotEmptyText(model.getDesignationDetail())) {
            holder.designationView.setText(model.getDesignationDetail());
        } else {
            holder.designationView.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmptyText(model.getProfileImage())) {
            System.out.println("Profile pic"+model.getProfileImage());
            // This final copy lets the failure callback reach this row's holder even after the
            // shared holder field moves on to a later row.
            final VisitorViewHolder imageHolder = holder;

            // The raw URL is loaded and cropped to a circle. On error the same request is issued
            // once more with no callback, so there is no further fallback and no placeholder.
            Picasso.with(getContext()).load(model.getProfileImage())
                    .transform(new CropCircleTransformation())
                    .into(holder.profileImage, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                            Picasso.with(getContext())
                                    .load(model.getProfileImage())
                                    .transform(new CropCircleTransformation())
                                    .into(imageHolder.profileImage);
                        }
                    });

        }

        if(StringUtils.isNotEmptyText(model.getAtEventFlag())){
            // Check-in status "1" with flag "1" shows a green marker and flag "0" a second colour.
            // An empty check-in status leaves the marker as inflated; a missing flag hides it.
            if(model.getAtEventFlag().equals("1") && "1".equals(model.getCheckedInFlag())){
                holder.checkinStatusView.setVisibility(View.VISIBLE);
                holder.checkinStatusView.setColorFilter(ContextCompat.getColor(getContext() , R.color.green));
            }else if(model.getAtEventFlag().equals("1") && "0".equals(model.getCheckedInFlag())){
                holder.checkinStatusView.setVisibility(View.VISIBLE);
                holder.checkinStatusView.setColorFilter(ContextCompat.getColor(getContext() , R.color.tentimes));
            }else{
                holder.checkinStatusView.setVisibility(View.GONE);
            }

        }

        // This block only prints to the console and does not change the row.
        if(model.getEventName() != null){
            System.out.println("User id and visitor id"+user.getUserId()+model.getUserId()+model.getConnectStatus());
        }
        // Matching ids mean the row is the current user, so no action icon is shown.
        if(user.getUserId() == model.getUserId() || user.getUserId().equals(model.getUserId())){
            holder.connectButton.setVisibility(View.GONE);
        }
        else{
            if (model.getConnectStatus() != null) {
                // A switch on a String compares with equals and throws on a null value, which is
                // why null is checked above. "pending" shows the pending icon. "friend",
                // "confirmed" and "approval" show the message icon unless the ids match. "Self"
                // hides the icon. Any other value, such as "0" or an empty string, shows the
                // connect icon.
                switch (model.getConnectStatus()) {
                    case "pending":
                        holder.connectButton.setImageResource(R.drawable.pending);//pending
                        break;
                    case "friend":
                        System.out.println("id is "+model.getUserId() + user.getUserId());
                        if (model.getUserId().equals(user.getUserId())) {
                            holder.connectButton.setVisibility(View.GONE);
                        } else {
                            holder.connectButton.setImageResource(R.drawable.message);//message
                        }
                        break;
                    case "confirmed":
                        if (model.getUserId().equals(user.getUserId())) {
                            holder.connectButton.setVisibility(View.GONE);
                        } else {
                            holder.connectButton.setImageResource(R.drawable.message);
                        }
                        break;
                    case "approval":
                        if (model.getUserId().equals(user.getUserId())) {
                            holder.connectButton.setVisibility(View.GONE);
                        } else {
                            holder.connectButton.setImageResource(R.drawable.message);
                        }
                        break;
                    case "Self":  //self
                        holder.connectButton.setVisibility(View.GONE);
                        break;
                    default:
                        holder.connectButton.setImageResource(R.drawable.connect);
                        break;
                }
            }
            else{
                holder.connectButton.setImageResource(R.drawable.connect);
            }
        }

        // The profile area and the picture open the same VBCard screen. Each passes the model, the
        // source tag "visitor_list" and the row position. 5552 is the request code the activity's
        // result handler receives.
        holder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VBCard.class);
                intent.putExtra("listData", model);
                System.out.println("info of model is "+ model+"position"+position);
                intent.putExtra("activity","visitor_list");
                intent.putExtra("position",position);
                activity.startActivityForResult(intent,5552);
            }
        });

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VBCard.class);
                intent.putExtra("listData", model);
                System.out.println("company is "+model.getContent()+model.getConnectStatus()+model.getCompany());
                intent.putExtra("activity","visitor_list");
                intent.putExtra("position",position);
                activity.startActivityForResult(intent,5552);
            }
        });

        // The status is read when tapped, after the network check. Without a network connection
        // only a toast is shown and nothing is sent.
        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(getContext())) {

                    // The three connected states open a chat instead of sending a request,
                    // matching the rows that show the message icon.
                    if (model.getConnectStatus() != null && (model.getConnectStatus().equals("friend") || model.getConnectStatus().equals("confirmed") || model.getConnectStatus().equals("approval"))) {

                        // The chat screen receives a Connection_Model built from the row and
                        // marked not pending; it carries the visitor's connection id, not their
                        // user id.
                        Connection_Model connection = new Connection_Model();
                        connection.setCompany(model.getCompany());
                        connection.setConnectionId(model.getConnectionId());
                        connection.setProfilePic(model.getProfileImage());
                        connection.setName(model.getName());
                        connection.setPending(false);

                        Intent intent = new Intent(getContext(), ChatActivity.class);
                        intent.putExtra("Connection_Pending_model", connection);
                        getContext().startActivity(intent);

                    } else if (model.getConnectStatus() != null && model.getConnectStatus().equals(Connect.PENDING.getValue())) {
                        Toast.makeText(getContext(),"Request Pending",Toast.LENGTH_SHORT).show();
                    } else {
                        // notifyDataSetChanged runs as soon as the request is queued, before any
                        // reply. The status change comes later in the response handler, which
                        // redraws the list again.
                        sendConnectRequest(model);
                        notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getContext(),"Please enable your Internet connection to connect",Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    static class VisitorViewHolder {
        TextView nameView;
        TextView companyView;
        TextView designationView;
        ImageView connectButton;
        ImageView profileImage;
        ImageView largeProfileImage;
        ImageView checkinStatusView;
        LinearLayout profileLayout;

    }

    private void sendConnectRequest(final SpeakerAndVisitorModel model) {

        final User user = AppController.getInstance().loadUser();
        String authParam = AppController.getInstance().buildParamString("abc");
        // Unlike the speaker follow request, the event id here comes from the visitor's model
        // rather than from the logged-in user.
        requestQuery = "?Screen=Visitor_List&User=" + user.getUserId() + "&ReceiverID=" + model.getUserId() + "&EventId=" + model.getEventId() + "&action=connection" + authParam;
        String url = AppConfig.baseUrl + "index.php/v2/auth/" + requestQuery;
        String connectMessage = "Hi " + model.getName() + ", As both of us are attending " + model.getEventName() + ", I would like to meet you during this event.";
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait");
        progressDialog.show();
 
        String source = getContext().getString(R.string.api_user) + getContext().getString(R.string.app_id);

        // The body names the receiver and event again and sends connectStatus "0", attendFlag "1"
        // and the greeting as message.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", "encode_"+user.getUserId()+"_"+user.getToken());
        params.put("key", getContext().getString(R.string.api_key));
        params.put("meinfo","YOUR_MEINFO_KEY");
        params.put("action", "connect");
        params.put("source", source);
        params.put("receiver", model.getUserId());
        params.put("attendFlag", "1");
        params.put("euser", "1");
        params.put("event_id", model.getEventId());
        params.put("connectStatus", "0");
        params.put("message", connectMessage);

        System.out.println("It is on post data"+url+requestQuery);
        JsonObjectRequest connectRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Logger.log("in on responce ==>" + response);
                        if (response != null) {
                            String status = response.optString("status");
                            System.out.println("Status" + status + response);
                            // Setting "pending" makes getView show the pending icon on the next
                            // draw.
                            if (status.equals("1")) {
                                progressDialog.dismiss();
                                model.setConnectStatus("pending");
                                Toast.makeText(getContext(), "Your request has been sent successfully to " + model.getName(), Toast.LENGTH_SHORT).show();
                                notifyDataSetChanged();
                            } else if (status.equals("0")) {
                                progressDialog.dismiss();
                                JSONObject error;
                                try {
                                    error = response.getJSONObject("error");
                                    JSONArray invalidData = error.getJSONArray("invalidData");
                                    // Only the last invalidData entry is kept. With an empty array
                                    // errorField stays empty and no dialog is shown.
                                    errorField = "";
                                    for (int i = 0; i < invalidData.length(); i++) {
                                        JSONObject object = invalidData.getJSONObject(i);

                                        errorField = object.getString("what");
                                        errorReason = object.getString("why");
                                    }
                                    // A "city" or "country" error asks the user to complete their
                                    // profile, and "exceed-limit" shows a daily-limit notice. Any
                                    // other field, or an empty one, shows nothing.
                                    if (errorField.equals("city") || errorField.equals("country")) {
                                        new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                                .setTitle("Please complete your profile!!")
                                                .setMessage("To make connection's you need to complete your profile")
                                                .setPositiveButton("Complete", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                    }
                                                })
                                                .show();
                                    } else if (errorField.equals("exceed-limit")) {
                                        new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                                .setTitle("Limit exceed!!")
                                                .setMessage("You have exhausted your daily limit")
                                                .show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                System.out.println("error---------" + error);
            }
        }) {
            // Each connect request carries a User-Agent header built by AppController.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent",AppController.getInstance().buildUserAgent("abc"));
                return headers;
            }
        };

        // Adding request to request queue.
        AppController.getInstance().addToRequestQueue(connectRequest, "visitor_connect");

    }

}
