/*
 * Builds speaker list rows showing name, location, content, a round profile picture and a follow
 * icon. Tapping the icon follows at once, or first asks for confirmation when the speaker is
 * already followed (status "1"). Both paths end in updateFollowStatus, which POSTs to the auth
 * endpoint. On success it flips the model's connect status and calls notifyDataSetChanged, so
 * getView redraws the icon from the new value. Server validation errors come back in the response
 * body and are shown as dialogs; the errorField and errorReason fields are shared by all rows and
 * overwritten by each failed response.
 */
package com.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.event.app.R;
import com.model.SpeakerAndVisitorModel;
import com.model.User;
import com.network.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.utils.CircleTransform;
import com.utils.AppConfig;
import com.utils.Logger;
import com.utils.StringUtils;
import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerListAdapter extends ArrayAdapter<SpeakerAndVisitorModel> {

	private LayoutInflater inflater;
	private int layoutResId;
	/**
	 * When true, every row hides its connect icon with GONE, so the click listener attached later
	 * cannot be reached by a tap.
	 */
	private boolean hideConnectButton = false;
	/**
	 * These hold the "what" and "why" of the last invalidData entry from a status "0" response;
	 * they are shared by all rows.
	 */
	String errorField,errorReason;

	/**
	 * No items are passed in; callers fill the adapter through ArrayAdapter's add methods. The
	 * resource layout must contain all five ids looked up in getView.
	 */
	public SpeakerListAdapter(Context context, int resource, boolean hideConnectBtn) {
		super(context, resource);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hideConnectButton = hideConnectBtn;
		this.layoutResId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are always inflated fresh; convertView is not reused.
		View view = null;
		final SpeakerAndVisitorModel model = getItem(position);

		SpeakerViewHolder holder;
		if (view == null) {
			view = inflater.inflate(layoutResId , parent, false);
			holder = new SpeakerViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.profileImage = (ImageView) view.findViewById(R.id.profile_pic);
			holder.locationView = (TextView) view.findViewById(R.id.location);
			holder.contentView = (TextView) view.findViewById(R.id.content);
			holder.connectButton = (ImageView) view.findViewById(R.id.connect_btn);
			view.setTag(holder);
		} else {
			holder = (SpeakerViewHolder) view.getTag();
		}

		// Rows are inflated fresh each time, so an empty field leaves whatever text the layout
		// itself defines.
		if (StringUtils.isNotEmptyText(model.getName())) {
			holder.titleView.setText(model.getName());
		}
		if (StringUtils.isNotEmptyText(model.getLocation())) {
			holder.locationView.setText(model.getLocation());
		}
		if(StringUtils.isNotEmptyText(model.getContent())) {
			holder.contentView.setText(model.getContent());
		}
		if(hideConnectButton) {
			holder.connectButton.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmptyText(model.getProfileImage())) {
			System.out.println("image here is"+model.getProfileImage());
			// This final copy lets the nested Picasso callbacks reach this row's picture view.
			final SpeakerViewHolder imageHolder = holder;
			// The picture loads through a three-step fallback chain. First comes the URL with
			// "?type=large" appended, cropped to a circle. If that fails, the plain URL is tried
			// with a leading "http:" turned into "https:". If that also fails, the plain URL is
			// loaded once more at 120x120 with a placeholder.
			Picasso.with(getContext()).load(model.getProfileImage()+"?type=large")
			.transform(new CropCircleTransformation())
			.into(holder.profileImage, new com.squareup.picasso.Callback() {

				@Override
				public void onSuccess() {
					Log.d("imageloaded", "true");
				}

				@Override
				public void onError() {
					Log.d("imageloaded", "false");
					String url = model.getProfileImage();
					// Only URLs that contain "http" are rewritten. The regex is anchored at the
					// start, so only a leading "http:" changes and a URL already on https stays as
					// it is.
					if(url.contains("http")){
						url = url.replaceFirst("^http:", "https:");
						url = url.trim();    
					}
					Picasso.with(getContext()).load(url)
					.transform(new CircleTransform())
					.into(imageHolder.profileImage,new com.squareup.picasso.Callback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							// This is the last attempt and has no callback: the raw URL without
							// "?type=large", resized to 120x120, with profile_demo shown while it
							// loads.
							Picasso.with(getContext())
							.load(model.getProfileImage())
							.transform(new CircleTransform())
							.resize(120,120)
							.placeholder(R.drawable.profile_demo)
							.into(imageHolder.profileImage);

						}
					});
				}
			});


		}

		// A status of "1" means followed and shows the checked icon; any other non-empty value
		// shows the unchecked icon. An empty status leaves the icon as inflated.
		if (StringUtils.isNotEmptyText(model.getConnectStatus())) {
			if(model.getConnectStatus().equals("1")){
				holder.connectButton.setImageResource(R.drawable.exhibitor_chk);
			}else{
				holder.connectButton.setImageResource(R.drawable.exhibitor_unchk);
			}
		}


		// The listener reads the model's status when tapped, not when bound. After a successful
		// request and redraw, the next tap therefore takes the other branch. An empty status makes
		// the tap do nothing.
		holder.connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isNotEmptyText(model.getConnectStatus())) {
					if(model.getConnectStatus().equals("1")){
						showUnfollowConfirm(model, "unfollow");
					}else{
						updateFollowStatus(model ,"follow");
					}
				}
			}
		});

		return view;
	}

	static class SpeakerViewHolder {
		TextView titleView;
		TextView locationView;
		TextView contentView;
		ImageView connectButton;
		ImageView profileImage;
	}
	/**
	 * Sends a follow or unfollow request for one speaker. action is "follow" or "unfollow", and
	 * the body differs only by status=2 for unfollow. The progress dialog is dismissed on response
	 * status "1", on "0", or on a network error. On status "1" the model's connect status becomes
	 * "1" or "0" and the list is redrawn; on status "0" an error dialog may be shown.
	 */
	private void updateFollowStatus(final SpeakerAndVisitorModel model, final String action){
		final User user = AppController.getInstance().loadUser();
		String authParam = AppController.getInstance().buildParamString("abc");
		// The query names the sender, the receiving speaker and the logged-in user's event, plus
		// the auth string built by AppController.
		String query = "?Screen=Exhibitor_list&User="+user.getUserId()+"&ReceiverID="+model.getUserId()+"&EventId="+user.getEventId()+"&action=speakerconnect"+authParam;
		String url =  AppConfig.baseUrl + "index.php/v2/auth/" + query;
		final ProgressDialog progressDialog = new ProgressDialog(getContext());                 
		progressDialog.setMessage("Please wait");
		progressDialog.show();
		
		String source = getContext().getString(R.string.api_user) + getContext().getString(R.string.app_id);                                                                   

		Map<String, String> params = new HashMap<String, String>();
		// The user credential is sent as "encode_" plus the user id, an underscore and the user's
		// token.
		params.put("user", "encode_"+user.getUserId()+"_"+user.getToken());
		params.put("key", getContext().getString(R.string.api_key));
		params.put("action", "speaker");
		params.put("source", source);
		params.put("euser", "1");
		params.put("speaker_id", model.getUserId());
		if(action.equals("unfollow")){
			params.put("status", "2");
		}

		System.out.println("follow data send"+user.getUserId()+"source"+source+model.getUserId());
		JsonObjectRequest followRequest = new JsonObjectRequest(Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				Logger.log("in on responce ==>"+ response);
				if (response!= null ) {
					String status = response.optString("status");
					System.out.println("Status"+status+response);

					// The status is compared as a string. optString yields an empty string when
					// the key is missing, which matches neither branch.
					if(status.equals("1")){
						progressDialog.dismiss();
						if(action.equals("follow")){
							model.setConnectStatus("1");
							Toast.makeText(getContext(), "You are following "+model.getName() , Toast.LENGTH_SHORT).show();
						}else if(action.equals("unfollow")){
							model.setConnectStatus("0");
						}

						// The list is redrawn so that getView picks the icon from the updated
						// status.
						notifyDataSetChanged();

					}else if(status.equals("0")){
						progressDialog.dismiss();
						JSONObject error;
						try {
							error = response.getJSONObject("error");
							JSONArray invalidData = error.getJSONArray("invalidData");
							errorField = "";
							for(int i =0 ; i < invalidData.length(); i++){
								JSONObject object = invalidData.getJSONObject(i);

								// Only the last invalidData entry survives the loop. With an empty
								// array errorField stays empty and no dialog is shown.
								errorField = object.getString("what");
								errorReason = object.getString("why");

							}
							// A "city" or "country" error asks the user to complete their profile,
							// and "exceed-limit" shows a daily-limit notice. Any other field, or
							// an empty one, shows nothing.
							if(errorField.equals("city")||errorField.equals("country")){
								new android.support.v7.app.AlertDialog.Builder(getContext(),R.style.AppCompatAlertDialogStyle)
								.setTitle("Please complete your profile!!")
								.setMessage("To make connection's you need to complete your profile")
								.setPositiveButton("Complete",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {

									}
								})
								.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();

									}
								})
								.show();

							}else if(errorField.equals("exceed-limit")){
								new android.support.v7.app.AlertDialog.Builder(getContext(),R.style.AppCompatAlertDialogStyle)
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
				System.out.println("error---------"+error);
			}
		} ) {
			// Each follow request carries a User-Agent header built by AppController.
			@Override public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
				return headers;
			}
		};

		// Adding request to request queue.
		AppController.getInstance().addToRequestQueue(followRequest);
		
	}
	
	/**
	 * Cancel only closes the dialog. Confirm calls updateFollowStatus with "unfollow", which sends
	 * status=2 and on success sets the model's status to "0".
	 */
	private void showUnfollowConfirm(final SpeakerAndVisitorModel model , String action){

		new android.support.v7.app.AlertDialog.Builder(getContext(),R.style.AppCompatAlertDialogStyle)
		.setTitle("Do you want to unfollow "+model.getName()+"?")
		.setNegativeButton("cancel",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("confirm",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {

				updateFollowStatus(model ,"unfollow");
			}
		})
		.show();
	}

}
