/*
 * Shows a user's connections in a RecyclerView, in one of two modes chosen by screenType:
 * "my_connection" rows show an unread badge, and "pending_request" rows show confirm and cancel
 * buttons. Binding fills each row from a Connection_Model. Tapping a row clears its badge and
 * opens ChatActivity for a result. Confirm or cancel posts a connect_response to the server
 * through Volley behind a progress dialog, and a status of "1" removes that connection from the
 * list. The currentConnection field is shared by binding and every click handler, and each of them
 * overwrites it.
 */
package com.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.resources.AppResources;
import com.model.Connection_Model;
import com.model.User;
import com.network.JsonObjectRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.utils.AppConfig;
import com.utils.Logger;
import com.utils.StringUtils;

import lib.image.picasso.transform.ImageTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConnectionRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Context context;
	/**
	 * Only "my_connection" and "pending_request" change the row; any other value shows neither the
	 * badge section nor the request buttons.
	 */
	private String screenType;
	/**
	 * Held as the same list object the caller passed, so removals after a server reply also change
	 * the caller's list.
	 */
	private ArrayList<Connection_Model> connections;
	/**
	 * Overwritten on every bind, so click handlers look the item up again by position instead of
	 * trusting whatever the last bind left here.
	 */
	Connection_Model currentConnection;

	public ConnectionRequestAdapter(final Context context, String screenType, final ArrayList<Connection_Model> connections)
	{
		this.context = context;
		this.screenType = screenType;
		this.connections = connections;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		RecyclerView.ViewHolder viewHolder = null;

		// View type 1 gives a loading footer, and 0 or 2 give a connection row; any other type
		// returns a null holder.
		if(viewType == 1)
		{
			View view = View.inflate(context, AppResources.LayoutIds.view_footerloading, null);

			viewHolder = new FooterViewHolder(view);
		}
		else if(viewType == 2 || viewType == 0)
		{
			View view = View.inflate(context, AppResources.LayoutIds.myconnection_row, null);

			viewHolder = new PendingViewHolder(view);
		}

		return viewHolder;
	}

	@Override
	public int getItemCount()
	{
		return connections.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
	{
		// The model for this position, used by every field below.
		currentConnection = connections.get(position);

		System.out.println("It is in pending request" + currentConnection.getName());

		if(viewHolder instanceof PendingViewHolder)
		{
			final PendingViewHolder holder = (PendingViewHolder)viewHolder;

			// Each text is reset to "" when empty, so a recycled holder does not keep the previous
			// row's value.
			if(StringUtils.isNotEmptyText(currentConnection.getName()))
			{
				holder.nameText.setText(currentConnection.getName());
			}
			else
			{
				holder.nameText.setText("");
			}

			if(StringUtils.isNotEmptyText(currentConnection.getMessage()))
			{
				holder.messageText.setText(currentConnection.getMessage());
			}
			else
			{
				holder.messageText.setText("");
			}

			if(StringUtils.isNotEmptyText(currentConnection.getBadgeCount()))
			{
				holder.badgeText.setText(currentConnection.getBadgeCount());
			}
			else
			{
				holder.badgeText.setText("");
			}

			if(StringUtils.isNotEmptyText(currentConnection.getProfilePic()))
			{
				final String profilePic = currentConnection.getProfilePic();
				// If the first load fails, the same URL is loaded once more with the same
				// transform but no callback, so a second failure ends there.
				Picasso.with(context).load(currentConnection.getProfilePic()).transform(new ImageTransform()).into(holder.profileImage, new Callback()
				{
					@Override
					public void onSuccess()
					{
					}

					@Override
					public void onError()
					{
						Picasso.with(context).load(profilePic).transform(new ImageTransform()).into(holder.profileImage);
					}
				});
			}

			if(StringUtils.isNotEmptyText(currentConnection.getMessageDate()))
			{
				holder.dateText.setText(currentConnection.getMessageDate());
			}
			else
			{
				holder.dateText.setText("");
			}

			// In "my_connection" mode the badge container is always shown; the inner badge depends
			// on the count.
			if(screenType.equals("my_connection"))
			{
				if(holder.badgeContainer.getVisibility() == View.GONE)
				{
					holder.badgeContainer.setVisibility(View.VISIBLE);
				}

				if(StringUtils.isNotEmptyText(currentConnection.getBadgeCount()))
				{
					// A count of "3" shows the badge; "0" or an empty count hides it.
					if(currentConnection.getBadgeCount() != "0" && !currentConnection.getBadgeCount().equals("0"))
					{
						if(holder.badgeLayout.getVisibility() == View.GONE)
						{
							holder.badgeLayout.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(holder.badgeLayout.getVisibility() == View.VISIBLE)
						{
							holder.badgeLayout.setVisibility(View.GONE);
						}
					}
				}
				else
				{
					holder.badgeLayout.setVisibility(View.GONE);
				}
			}
			else if(screenType.equals("pending_request"))
			{
				if(holder.requestLayout.getVisibility() == View.GONE)
				{
					holder.requestLayout.setVisibility(View.VISIBLE);
				}
			}

			// Each handler captures the position from bind time and reads the model again when
			// clicked.
			holder.confirmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					currentConnection = connections.get(position);

					sendConnectionResponse(currentConnection, "confirm", position);
				}
			});

			holder.cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					currentConnection = connections.get(position);

					sendConnectionResponse(currentConnection, "cancel", position);
				}
			});

			holder.totalRow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					currentConnection = connections.get(position);

					Intent intent = new Intent(context, ChatActivity.class);

					// The badge is cleared before the model goes into the Intent, so ChatActivity
					// receives a zero count and the redraw below hides the badge.
					currentConnection.setBadgeCount("0");
					currentConnection.setHasNewMessage(false);

					intent.putExtra("Connection_Pending_model", currentConnection);

					((android.app.Activity) context).startActivityForResult(intent, 1042);

					notifyDataSetChanged();
				}
			});
		}
		else if(viewHolder instanceof FooterViewHolder)
		{
			// Footer rows need no data; binding only logs.
			Log.e("It is in footer", "");
		}
	}

	/**
	 * Posts the user's answer to one pending connection. Results arrive on Volley callbacks, and
	 * only a status of "1" in the reply removes the item and redraws the list.
	 */
	private void sendConnectionResponse(final Connection_Model currentConnection, final String actionEvent, final int position)
	{
		final User user = AppController.getInstance().loadUser();
		final String authParam = AppController.getInstance().buildParamString("abc");
		// The query string is the same for both actions; the server learns the choice from the
		// posted status field.
		String query = "?Screen=Request_List&SenderId=" + user.getUserId() + authParam + "&ConnectionID=" + currentConnection.getConnectionId() + "&action=accept";

		String url = AppConfig.baseUrl + "index.php/v2/auth/" + query;

		Map<String, String> params = new HashMap<String, String>();

		params.put("user", "encode_" + user.getUserId() + "_" + user.getToken() + "");
		params.put("key", context.getString(AppResources.StringIds.api_key));
		params.put("meinfo", "MEINFO_SECRET");
		params.put("action", "connect_response");
		params.put("euser", "1");
		params.put("source", context.getString(AppResources.StringIds.api_user) + "" + context.getString(AppResources.StringIds.app_id));

		// "confirm" sends status 1 and "cancel" sends -1; any other actionEvent posts no status at
		// all.
		if(actionEvent.equals("confirm"))
		{
			params.put("status", "1");
		}
		else if(actionEvent.equals("cancel"))
		{
			params.put("status", "-1");
		}

		params.put("connection_id", currentConnection.getConnectionId());

		// Shown before the request is queued and closed in each response and error path.
		final ProgressDialog dialog = new ProgressDialog(context);

		dialog.setMessage("Please wait");
		dialog.show();

		System.out.println("It is on post data" + url);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject responce)
			{
				Logger.log("in on responce ==>" + responce);

				if(responce != null)
				{
					String status = responce.optString("status");

					System.out.println("Status" + status + "" + responce);

					// The parameter currentConnection shadows the field and holds the model
					// captured at click time, so the row that was tapped is the one removed, even
					// if a later bind changed the field.
					if(status.equals("1"))
					{
						dialog.cancel();

						// ArrayList.remove(Object) removes the first element equal to this model.
						ConnectionRequestAdapter.this.connections.remove(currentConnection);

						notifyDataSetChanged();

						if(actionEvent.equals("confirm"))
						{
							Toast.makeText(ConnectionRequestAdapter.this.context, "You are now connected with " + currentConnection.getName(), Toast.LENGTH_SHORT).show();
						}
						else if(actionEvent.equals("cancel"))
						{
						}
					}
					else
					{
						// Any status other than "1" keeps the item in the list and shows an error
						// toast.
						dialog.dismiss();

						Toast.makeText(ConnectionRequestAdapter.this.context, "Problem while connecting with" + currentConnection.getName(), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					dialog.dismiss();

					Toast.makeText(ConnectionRequestAdapter.this.context, "Problem while connecting with" + currentConnection.getName(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network error only closes the dialog; the list and the user see no other
				// change.
				dialog.dismiss();

				System.out.println("error---------" + error);
			}
		})
		{
			// Overrides the request headers so every call carries the app's User-Agent.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();

				headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));

				return headers;
			}
		};

		// Queued under the tag "confirmed_request".
		AppController.getInstance().addToRequestQueue(request, "confirmed_request");
	}

	private class FooterViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * Looked up from the footer layout but never written in this adapter.
		 */
		private TextView loaderText;

		public FooterViewHolder(final View convertView)
		{
			super(convertView);

			loaderText = (TextView)convertView.findViewById(AppResources.ViewIds.text_loader);
		}
	}

	/**
	 * Holds every view a connection row needs, so binding does no lookups.
	 */
	private class PendingViewHolder extends RecyclerView.ViewHolder
	{
		private LinearLayout totalRow;
		protected TextView nameText;
		protected TextView messageText;
		protected TextView badgeText;
		protected TextView dateText;
		private RelativeLayout badgeLayout;
		private ImageView profileImage;
		RelativeLayout badgeContainer;
		RelativeLayout requestLayout;
		private ImageView confirmButton;
		private ImageView cancelButton;

		public PendingViewHolder(final View convertView)
		{
			super(convertView);

			nameText = (TextView)convertView.findViewById(AppResources.ViewIds.name);
			messageText = (TextView)convertView.findViewById(AppResources.ViewIds.message);
			badgeText = (TextView)convertView.findViewById(AppResources.ViewIds.badgeCountText);
			dateText = (TextView)convertView.findViewById(AppResources.ViewIds.msg_date);
			badgeLayout = (RelativeLayout)convertView.findViewById(AppResources.ViewIds.badgeCount);
			profileImage = (ImageView)convertView.findViewById(AppResources.ViewIds.profile_pic);
			totalRow = (LinearLayout)convertView.findViewById(AppResources.ViewIds.total_row);
			badgeContainer = (RelativeLayout)convertView.findViewById(AppResources.ViewIds.rl_badge_layout);
			requestLayout = (RelativeLayout)convertView.findViewById(AppResources.ViewIds.rl_request_layout);
			confirmButton = (ImageView)convertView.findViewById(AppResources.ViewIds.confirm);
			cancelButton = (ImageView)convertView.findViewById(AppResources.ViewIds.cancel);
		}
	}

	/**
	 * Swaps in a new list and redraws every row.
	 */
	public void setConnections(final ArrayList<Connection_Model> connections)
	{
		this.connections = connections;

		notifyDataSetChanged();
	}
}
