/*
 * Lists notifications in a RecyclerView, showing a title and message per row and capping the count
 * at 30. Tapping a row whose type is "chat" and that has a target id opens ChatActivity with that
 * id. Creation and binding are split into public typed methods, which the RecyclerView overrides
 * call.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.ChatActivity;
import com.app.resources.AppResources;
import com.model.NotificationItem;
import com.notifications.NotificationDatabaseHelper;
import com.utils.StringUtils;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter
{
	private Context context;
	private ArrayList<NotificationItem> items;
	NotificationDatabaseHelper loader;

	public NotificationAdapter(final Context context, final ArrayList<NotificationItem> items)
	{
		this.items = items;

		loader = new NotificationDatabaseHelper(context);
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		return createNotificationViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		// The cast holds because onCreateViewHolder only ever creates NotificationViewHolder.
		bindNotificationViewHolder((NotificationViewHolder)viewHolder, position);
	}

	public NotificationViewHolder createNotificationViewHolder(ViewGroup viewGroup, int viewType)
	{
		// Inflating with the parent and false applies the RecyclerView's layout params without
		// attaching the row twice.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(AppResources.LayoutIds.notifcation_row, viewGroup, false);

		return new NotificationViewHolder(view);
	}

	public void bindNotificationViewHolder(NotificationViewHolder holder, final int position)
	{
		holder.titleText.setText(items.get(position).getTitle());
		holder.messageText.setText(items.get(position).getMessage());
		holder.notificationView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The item is read again at click time using the position captured when the row
				// was bound.
				NotificationItem notificationModel = items.get(position);

				System.out.println("notification click here is" + notificationModel.getType() + notificationModel.getTitle() + notificationModel.getMessage());

				// Only "chat" items with a non-empty target id open a chat; every other tap just
				// logs.
				if(StringUtils.isNotEmptyText(notificationModel.getType()) && notificationModel.getType().equals("chat"))
				{
					if(StringUtils.isNotEmptyText(notificationModel.getTargetId()))
					{
						final String targetId = notificationModel.getTargetId();

						Intent intent = new Intent(NotificationAdapter.this.context, ChatActivity.class);

						// The chat screen receives the target under the extra key "id".
						intent.putExtra("id", targetId);

						NotificationAdapter.this.context.startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public int getItemCount()
	{
		// With 45 items this returns 30, so items from index 30 onward are never bound; with 12
		// items it returns 12.
		return (items.size() <= 30) ? items.size() : 30;
	}

	public class NotificationViewHolder extends RecyclerView.ViewHolder
	{
		TextView titleText;
		TextView messageText;
		LinearLayout notificationView;

		public NotificationViewHolder(final View itemView)
		{
			super(itemView);

			titleText = (TextView)itemView.findViewById(AppResources.ViewIds.title);
			messageText = (TextView)itemView.findViewById(AppResources.ViewIds.message);
			notificationView = (LinearLayout)itemView.findViewById(AppResources.ViewIds.notification_view);
		}
	}
}
