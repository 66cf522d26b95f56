/*
 * Shows chat messages in a mode fixed at construction. In group mode, type "0" messages appear as
 * sent or received bubbles. In private mode, type "1" notes appear. Each row inflates
 * chat_message_right, which holds sender, receiver and notes sections, and getView hides the
 * sections that don't apply. A date header appears when a message's date differs from the previous
 * message's. addLocalMessage and addMessage append to the same list and notify the view.
 */
package com.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.resources.AppResources;
import com.model.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private Context context;

	private boolean privateMode;

	@Override
	public Object getItem(int i) {
		return getMessage(i);
	}

	/**
	 * The list is kept by reference, so messages added later also appear in the caller's list.
	 */
	public ChatAdapter(Context context, int resourceId,
			ArrayList<ChatMessage> arrayList, boolean isPrivate) {

		this.context = context;
		this.privateMode = isPrivate;

		System.out.println("isPrivate key in adapter" + isPrivate);

		this.messages = arrayList;
	}

	private List<ChatMessage> messages = new ArrayList<ChatMessage>();

	@Override
	public int getCount() {

		return this.messages.size();
	}

	public ChatMessage getMessage(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// localView starts as null, so each call inflates a new row. convertView is not read.
		View localView = null;

		ChatMessage localMessage = this.messages.get(position);

		ChatViewHolder holder;
		if (localView == null) {

			holder = new ChatViewHolder();
			localView = ((LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(AppResources.LayoutIds.chat_message_right, parent, false);

			holder.sendMsg = (TextView) localView
					.findViewById(AppResources.ViewIds.send_msg);
			holder.sendDate = (TextView) localView
					.findViewById(AppResources.ViewIds.send_date);
			holder.receiveMsg = (TextView) localView
					.findViewById(AppResources.ViewIds.recieve_msg);

			holder.notesText = (TextView) localView
					.findViewById(AppResources.ViewIds.notes_text);

			holder.notesDate = (TextView) localView
					.findViewById(AppResources.ViewIds.notes_date);

			holder.receiveDate = (TextView) localView
					.findViewById(AppResources.ViewIds.recieve_date);

			holder.senderView = (RelativeLayout) localView
					.findViewById(AppResources.ViewIds.sender_view);
			holder.receiveView = (RelativeLayout) localView
					.findViewById(AppResources.ViewIds.recieve_view);

			holder.notesView = (RelativeLayout) localView
					.findViewById(AppResources.ViewIds.notes_vew);

			holder.date = (TextView) localView
					.findViewById(AppResources.ViewIds.date);

			localView.setTag(holder);
		} else {
			holder = (ChatViewHolder) localView.getTag();
		}
		if (!privateMode) {

			holder.notesView.setVisibility(View.GONE);

			// The message text is read as HTML and padded with eight trailing non-breaking spaces.
			if (localMessage.isSelf && localMessage.getType().equals("0")) {

				System.out.println("Data in self" + localMessage.getMessage());
				holder.receiveView.setVisibility(View.GONE);

				holder.sendMsg
						.setText(Html
								.fromHtml(localMessage.getMessage()
										+ " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));

				holder.sendDate.setText(localMessage.getTime());

				System.out.println("Date in chat adapter"
						+ localMessage.getDate());

				// For example, dates "Today", "Today", "Today" show a header only on row 0.
				if (position != 0) {

					if (messages.get(position).getDate()
							.equals(messages.get(position - 1).getDate())) {
						holder.date.setVisibility(View.GONE);
					}

					else {
						if (holder.date.getVisibility() == View.GONE) {
							holder.date.setVisibility(View.VISIBLE);
						}

						holder.date.setText(localMessage
								.getDate());

					}

				} else {
					if (holder.date.getVisibility() == View.GONE) {
						holder.date.setVisibility(View.VISIBLE);
					}

					holder.date.setText(localMessage.getDate());
				}

			}

			else if (localMessage.getType().equals("0")) {

				System.out.println("Data in not in self" + localMessage.getMessage());
				String imageUrl = localMessage.getProfilePicture();

				// For Facebook Graph URLs, every "http" substring in the URL is replaced with
				// "https".
				if (imageUrl.contains("graph.facebook.com")
						&& imageUrl.contains("http")) {

					imageUrl = imageUrl.replace("http", "https");

					System.out.println("image in fb" + imageUrl);

				}

				System.out.println("image in connection adapter" + imageUrl);

				holder.senderView.setVisibility(View.GONE);
				holder.receiveView.setVisibility(View.VISIBLE);
				holder.receiveMsg
						.setText(Html
								.fromHtml(localMessage.getMessage()
										+ " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));

				holder.receiveDate.setText(localMessage.getTime());
				System.out.println("Date in chat adapter"
						+ localMessage.getDate() + localMessage.getTime());

				if (position != 0) {

					if (messages.get(position).getDate()
							.equals(messages.get(position - 1).getDate())) {
						holder.date.setVisibility(View.GONE);
					}

					else {
						if (holder.date.getVisibility() == View.GONE) {
							holder.date.setVisibility(View.VISIBLE);
						}

						holder.date.setText(localMessage
								.getDate());

					}

				} else {
					if (holder.date.getVisibility() == View.GONE) {
						holder.date.setVisibility(View.VISIBLE);
					}

					holder.date.setText(localMessage
							.getDate());
				}

			} else {
				// In group mode, messages of any type other than "0" take no space.
				System.out.println("It is here in private chat");
				holder.senderView.setVisibility(View.GONE);
				holder.receiveView.setVisibility(View.GONE);

				holder.date.setVisibility(View.GONE);

			}

		}

		else if (privateMode) {

			System.out.println("It is here in private chat and at notes");
			holder.senderView.setVisibility(View.GONE);
			holder.receiveView.setVisibility(View.GONE);

			// type "1" marks a private note
			if (localMessage.getType().equals("1")) {
				holder.notesText
						.setText(Html
								.fromHtml(localMessage.getMessage()
										+ " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));
				holder.notesDate.setText(localMessage.getTime());

				// Notes set their date on every row, without comparing it to the previous message.
				holder.date.setText(localMessage.getDate());

			}

			else {
				// In private mode, messages of any type other than "1" are hidden.
				holder.notesView.setVisibility(View.GONE);
				holder.date.setVisibility(View.GONE);
			}

		}

		return localView;

	}

	/**
	 * Stamps the message with the current HH:mm and the literal date "Today". It uses type "1" in
	 * private mode and "0" otherwise, so the message shows in the current mode.
	 */
	public void addLocalMessage(String msg) {
		ChatMessage localMessage = new ChatMessage();

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String currentTime = sdf.format(new Date());
		System.out.println("currentTime" + currentTime);
		localMessage.setMine(true);
		localMessage.setMessage(msg);

		if (privateMode) {
			localMessage.setType("1");

		}

		else {
			localMessage.setType("0");
		}

		localMessage.setTime(currentTime);
		localMessage.setDate("Today");
		this.messages.add(localMessage);

		notifyDataSetChanged();

	}

	/**
	 * Copies the text, date and picture from the given message. The time is replaced with the
	 * local current HH:mm and the type is forced to "0", so the message shows only in group mode.
	 */
	public void addMessage(ChatMessage message) {
		ChatMessage localMessage = new ChatMessage();

		localMessage.setMessage(message.getMessage());

		localMessage.setDate(message.getDate());

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		localMessage.setTime(sdf.format(cal.getTime()));
		localMessage.setProfilePicture(message.getProfilePicture());

		localMessage.setType("0");

		this.messages.add(localMessage);

		notifyDataSetChanged();

	}

	private class ChatViewHolder {

		TextView sendMsg;
		TextView sendDate;
		TextView receiveMsg;
		TextView notesText;

		TextView receiveDate;
		TextView date;
		TextView notesDate;
		RelativeLayout senderView;
		RelativeLayout receiveView;
		RelativeLayout notesView;
	}

}
