/*
 * Shows a list of agenda sessions as rows and lets the user open a session or set a reminder for
 * it. getView fills each row from the Agenda at its position. It hides a row's date header when
 * the item before it has the same date, and when filterTab is not "All Days" it collapses rows for
 * other days. The event state read in the constructor dims rows or makes them blink. Tapping the
 * reminder icon runs showReminderDialog, then computeAlertTime, then sendReminder, whose success
 * handler changes the Agenda in place and calls notifyDataSetChanged so the row is drawn again.
 */
package com.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.VBCard;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.resources.AppResources;
import com.model.Agenda;
import com.model.SpeakerAndVisitorModel;
import com.model.User;
import com.network.JsonObjectRequest;
import com.network.NetworkUtils;
import com.utils.AppConfig;
import com.utils.StringUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AgendaAdapter extends ArrayAdapter<Agenda> {
	Context context;

	int resourceId;

	List<Agenda> agendas;

	String urlPath;

	/**
	 * Shared by every getView call and its click listeners. Each getView call overwrites it, so
	 * the listeners read getItem(position) again before they use it.
	 */
	Agenda currentAgenda;
	/**
	 * Counts the rows bound for the selected day, over all getView calls on this adapter. While it
	 * is 0, the matching row being bound shows its date.
	 */
	int tabCount;

	Activity activity;

	/**
	 * "All Days" binds every row. Any other value is compared with Agenda.getDay() to decide which
	 * rows stay visible.
	 */
	String filterTab;

	Date startDate = null, endDate = null;

	String pendingDate = "", pendingTime = "";

	/**
	 * Reassigned on each getView call. The click listeners do not read it.
	 */
	AgendaViewHolder holder = null;

	String alertTitle = "Set Reminder Alert?";

	/**
	 * Taken from AppController once, at construction. getView checks it against "eventOver" and
	 * "eventStarted", and any other value leaves rows unchanged.
	 */
	String eventState;

	/**
	 * Scratch results of computeAlertTime. postDate is a field, so if parsing fails the method
	 * returns the value left from the previous call, or null on first use.
	 */
	String newTime, postDate;

	public AgendaAdapter(Activity activity, int resourceId,
			List<Agenda> agendas, String filter) {
		// The same list reference goes to ArrayAdapter and to agendas, so getItem and the
		// agendas.get lookups in getView read one list.
		super(activity, resourceId, agendas);

		this.resourceId = resourceId;
		this.context = activity;
		this.activity = activity;
		this.filterTab = filter;
		this.agendas = agendas;
		this.eventState = AppController.getInstance().getPriorEvent();

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// rowView starts as null, so each call inflates a new agenda_row and builds a new holder.
		// The recycled view passed in is not read.
		View rowView = null;

		if (rowView == null) {

			rowView = ((LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					AppResources.LayoutIds.agenda_row, parent, false);

			holder = new AgendaViewHolder();

			holder.titleView = (TextView) rowView
					.findViewById(AppResources.ViewIds.tv_agenda_title);
			holder.timeView = (TextView) rowView
					.findViewById(AppResources.ViewIds.tv_agenda_time);
			holder.descView = (TextView) rowView
					.findViewById(AppResources.ViewIds.tv_agenda_des);
			holder.dateView = (TextView) rowView
					.findViewById(AppResources.ViewIds.tv_agenda_date);
			holder.dateLayout = (LinearLayout) rowView
					.findViewById(AppResources.ViewIds.datelayout);

			holder.backgroundLayout = (LinearLayout) rowView
					.findViewById(AppResources.ViewIds.ll_agenda_bg);

			holder.mainLayout = (LinearLayout) rowView
					.findViewById(AppResources.ViewIds.ll_main);
			holder.endTimeView = (TextView) rowView
					.findViewById(AppResources.ViewIds.agenda_endtime);
			holder.colorView = (View) rowView
					.findViewById(AppResources.ViewIds.color_view);
			holder.reminderIcon = (ImageView) rowView
					.findViewById(AppResources.ViewIds.agendaReminder);

			holder.ongoingView = (View) rowView
					.findViewById(AppResources.ViewIds.on_going);

			rowView.setTag(holder);
		} else {
			holder = (AgendaViewHolder) rowView.getTag();
		}
		// If getItem throws, currentAgenda keeps the Agenda bound by the previous call.
		try {
			currentAgenda = getItem(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The colour string goes through Color.parseColor, which accepts forms such as "#RRGGBB".
		// DARKEN tints the colour strip's background drawable with it.
		if (StringUtils.isNotEmptyText(currentAgenda.getColor())) {

			holder.colorView.getBackground().setColorFilter(
					Color.parseColor(currentAgenda.getColor()),
					PorterDuff.Mode.DARKEN);

		}
		String status = currentAgenda.getReminderFlag();

		System.out.println("event status in adapter" + status);

		// Flag "1" shows alarm_added only when a reminder value is also present. Flag "0" shows
		// add_alarm. Any other flag keeps the icon from the layout.
		if (StringUtils.isNotEmptyText(status)) {

			if (status.equals("1")
					&& StringUtils.isNotEmptyText(currentAgenda.getReminderValue())) {
				holder.reminderIcon.setImageDrawable(getContext()
						.getResources().getDrawable(
								AppResources.DrawableIds.alarm_added));

			} else if (status.equals("0")) {
				holder.reminderIcon.setImageDrawable(getContext()
						.getResources().getDrawable(
								AppResources.DrawableIds.add_alarm));

			}

		}

		if (filterTab.equals("All Days")) {
			if (holder.mainLayout.getVisibility() == View.GONE) {
				holder.mainLayout.setVisibility(View.VISIBLE);
			}

			holder.titleView.setText(currentAgenda.getTitle());

			holder.dateView.setText(currentAgenda.getDisplayDate());

			if (StringUtils.isNotEmptyText(currentAgenda.getDescription())) {
				holder.descView.setText(currentAgenda.getDescription());

			} else {
				holder.descView.setVisibility(View.GONE);
			}

			// An empty timing hides both the start and end time views. Otherwise the start and end
			// times fill their separate views.
			if (StringUtils.isEmptyText(currentAgenda.getTiming())) {
				if (holder.timeView.getVisibility() == View.VISIBLE) {
					holder.timeView.setVisibility(View.GONE);
					holder.endTimeView.setVisibility(View.GONE);
				}

			} else {
				holder.timeView.setText(currentAgenda.getStartTime());
				holder.endTimeView.setText(currentAgenda.getEndTime());

			}

			if (StringUtils.isNotEmptyText(currentAgenda.getDate())) {
				System.out.println("tab date is" + currentAgenda.getDate());

				try {

					// The header is hidden when the previous item in the full list has the same
					// date string. For example, dates D1, D1, D2 show headers on rows 0 and 2 and
					// hide the one on row 1.
					if (position != 0) {

						if (agendas.get(position - 1).getDate()
								.equals(currentAgenda.getDate()))

						{
							holder.dateLayout.setVisibility(View.GONE);

						}

					}

					else {
						holder.dateView.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					// Any failure here, such as a missing date on the previous item, hides the
					// header.
					holder.dateLayout.setVisibility(View.GONE);
					e.printStackTrace();

				}

			}

		}

		else {
			System.out.println("It is in else");

			// Only rows whose day equals the selected tab are bound. Every other row takes the
			// collapse branch below.
			if (filterTab.equals(currentAgenda.getDay())) {

				System.out.println("It is in else and Tab count is" + tabCount);

				holder.mainLayout.setVisibility(View.VISIBLE);
				holder.dateView.setText(currentAgenda.getDisplayDate());
				holder.titleView.setText(currentAgenda.getTitle());

				try {

					if (StringUtils.isNotEmptyText(currentAgenda.getDate())) {
						// position - 1 indexes the full list, so the item compared may belong to
						// another day. tabCount == 0 makes sure the first matching row bound shows
						// its date.
						if (tabCount == 0 || position == 0) {
							holder.dateView.setVisibility(View.VISIBLE);
						}

						else {
							if (agendas.get(position - 1).getDate()
									.equals(currentAgenda.getDate()))

							{
								holder.dateLayout.setVisibility(View.GONE);

							}

						}

					}

				} catch (Exception e) {
					holder.dateLayout.setVisibility(View.GONE);
					e.printStackTrace();

				}

				tabCount++;

				if (StringUtils.isNotEmptyText(currentAgenda.getDescription())) {
					holder.descView.setText(currentAgenda.getDescription());
					if (holder.descView.getVisibility() == View.GONE) {
						holder.descView.setVisibility(View.VISIBLE);
					}

				} else {
					holder.descView.setVisibility(View.GONE);
				}

				if (StringUtils.isEmptyText(currentAgenda.getTiming())) {
					if (holder.timeView.getVisibility() == View.VISIBLE) {
						holder.timeView.setVisibility(View.GONE);
						holder.endTimeView.setVisibility(View.GONE);
					}

				} else {

					holder.timeView.setText(currentAgenda.getStartTime());
					holder.endTimeView.setText(currentAgenda.getEndTime());

				}

				if (position != 0
						&& agendas.get(position - 1).getTiming()
								.equals(agendas.get(position).getTiming())) {
					System.out.println("it is in last"
							+ currentAgenda.getTitle()
							+ currentAgenda.getSpeaker());
				}

			}

			else {
				// rows of other days are collapsed to a 1px hidden row
				rowView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 1));
				rowView.setVisibility(View.GONE);

			}

		}

		// After the event is over, every row is shown at half opacity with no reminder icon.
		if (eventState.equals("eventOver")) {

			if (holder.reminderIcon.getVisibility() == View.VISIBLE) {
				holder.reminderIcon.setVisibility(View.GONE);
			}

			holder.backgroundLayout.setAlpha(0.5f);

		}

		else if (eventState.equals("eventStarted")) {

			// A running session blinks its on_going marker: the alpha goes from 1 to 0 over 1200
			// ms, then reverses, repeating 1000 times. One fade out and back in takes 2400 ms. The
			// reminder icon is hidden and disabled.
			if ("sessionStarted".equals(currentAgenda.getSessionStatus())) {

				Animation animation = new AlphaAnimation(1, 0);

				animation.setDuration(1200);

				animation.setInterpolator(new LinearInterpolator());

				animation.setRepeatCount(1000);

				animation.setRepeatMode(Animation.REVERSE);

				holder.ongoingView.setVisibility(View.VISIBLE);

				holder.ongoingView.setAnimation(animation);

				holder.reminderIcon.setVisibility(View.GONE);
				holder.reminderIcon.setSelected(false);
				holder.reminderIcon.setEnabled(false);

			}

			else if ("sessionEnd".equals(currentAgenda.getSessionStatus())) {
				// An ended session is dimmed like a finished event, and its marker is made
				// invisible.
				holder.backgroundLayout.setAlpha(0.5f);
				holder.reminderIcon.setVisibility(View.GONE);
				holder.ongoingView.setVisibility(View.INVISIBLE);

			}

		}

		// The listener keeps the position, not the Agenda, and reads it again on click. It copies
		// the fields into a SpeakerAndVisitorModel, with the agenda id as user id and the reminder
		// flag as connect status. It passes both objects as extras and starts VBCard for a result.
		holder.mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				System.out.println("It is in on agenda"
						+ currentAgenda.getTitle()
						+ currentAgenda.getSpeaker()
						+ currentAgenda.getTiming());

				SpeakerAndVisitorModel pass = new SpeakerAndVisitorModel();

				currentAgenda = getItem(position);
				pass.setName(currentAgenda.getTitle());
				pass.setTiming(currentAgenda.getTiming());
				pass.setVenue(currentAgenda.getVenue());
				pass.setSpeaker(currentAgenda.getSpeaker());
				pass.setDay(currentAgenda.getDay());
				pass.setUserId(currentAgenda.getId());
				pass.setConnectStatus(currentAgenda.getReminderFlag());
				Intent intent = new Intent(getContext(), VBCard.class);

				intent.putExtra("listData", pass);
				intent.putExtra("agendaModel", currentAgenda);
				intent.putExtra("activity", "agenda_list");

				activity.startActivityForResult(intent, 5553);

			}

		});

		// The network is checked before the dialog opens. When offline, only a toast is shown.
		holder.reminderIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (NetworkUtils.isNetworkAvailable(getContext())) {
					currentAgenda = getItem(position);
					showReminderDialog(currentAgenda);
				} else {
					Toast.makeText(getContext(),
							"Please enable your Internet to set reminder",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		return rowView;

	}

	@Override
	public int getCount() {

		return this.agendas.size();
	}

	/**
	 * Rebuilds the reminder dialog on every call. Its title depends on whether the flag is "1".
	 * Each option computes an alert time, sends it with sendReminder, then dismisses the dialog.
	 * The request runs in the background after the dismiss.
	 */
	private void showReminderDialog(final Agenda agenda) {

		if (agenda.getReminderFlag().equals("1")) {
			alertTitle = "Modify Reminder Alert?";
		}

		else {
			alertTitle = "Set Reminder Alert?";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getContext(), AppResources.StyleIds.AppCompatAlertDialogStyle);

		View dialog = ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(

				AppResources.LayoutIds.set_reminder_dialog, null);

		builder.setView(dialog);

		final AlertDialog d = builder.create();

		ImageView tenminutes = (ImageView) dialog
				.findViewById(AppResources.ViewIds.ten_minutes);
		ImageView thirtyminutes = (ImageView) dialog
				.findViewById(AppResources.ViewIds.thirty_minutes);
		ImageView sixtyminutes = (ImageView) dialog
				.findViewById(AppResources.ViewIds.sixty_minutes);

		TextView text_subject = (TextView) dialog
				.findViewById(AppResources.ViewIds.text_subject);

		ImageView noAlert = (ImageView) dialog
				.findViewById(AppResources.ViewIds.no_alert);

		ImageView ten = (ImageView) dialog
				.findViewById(AppResources.ViewIds.tick_ten);
		ImageView thirty = (ImageView) dialog
				.findViewById(AppResources.ViewIds.tick_thirty);
		ImageView sixty = (ImageView) dialog
				.findViewById(AppResources.ViewIds.tick_sixty);

		// The label is checked for "10", then "30", then "60", and the first match wins. For
		// example, "30 minutes" ticks only thirty.
		if (agenda.getReminderLabel().contains("10")) {
			ten.setVisibility(View.VISIBLE);
		}

		else if (agenda.getReminderLabel().contains("30")) {
			thirty.setVisibility(View.VISIBLE);
		}

		else if (agenda.getReminderLabel().contains("60")) {
			sixty.setVisibility(View.VISIBLE);
		}

		text_subject.setText(alertTitle);

		// "No alert" sends the "noAlert" marker with value "-" only when the agenda has a reminder
		// flag. The dialog closes in either case.
		noAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (StringUtils.isNotEmptyText(agenda.getReminderFlag())) {
					sendReminder(agenda, "noAlert", "-");
				}

				d.dismiss();

			}

		});
		tenminutes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 600000 ms is 10 minutes. The thirty and sixty buttons use 1800000 and 3600000
				// ms.
				long time = 600000;

				String alertTiming = computeAlertTime(agenda.getDate(),
						agenda.getStartTime(), time);

				System.out.println("timing in reminder" + alertTiming
						+ agenda.getId());

				// The alert time is stored on the Agenda before the request goes out, so it stays
				// there even if the server rejects it.
				agenda.setAlertTime(alertTiming);

				sendReminder(agenda, alertTiming, "10");

				d.dismiss();

			}

		});

		thirtyminutes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				long time = 1800000;

				String alertTiming = computeAlertTime(agenda.getDate(),
						agenda.getStartTime(), time);

				System.out.println("timing in reminder" + alertTiming);

				agenda.setAlertTime(alertTiming);

				sendReminder(agenda, alertTiming, "30");

				d.dismiss();

			}

		});

		sixtyminutes.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				long time = 3600000;

				String alertTiming = computeAlertTime(agenda.getDate(),
						agenda.getStartTime(), time);
				System.out.println("timing in reminder" + alertTiming);

				agenda.setAlertTime(alertTiming);

				sendReminder(agenda, alertTiming, "60");

				d.dismiss();

			}

		});

		d.show();

	}

	/**
	 * Turns a start time in 12-hour form into the moment leadTime earlier. Both parsing and
	 * formatting use the default time zone, so the offset cancels out. Example: "09:15 AM" becomes
	 * "09:15:00", is joined to date as "dateT09:15:00", and with 600000 ms subtracted is formatted
	 * as "date 09:05:00". A "12:05 AM" start moves to 23:55:00 on the day before.
	 */
	private String computeAlertTime(String date, String time,
			long leadTime) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		Date oldTime = null;

		try {
			oldTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH)
					.parse(time);

			System.out.println("time format in oldTime" + oldTime);

			newTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
					.format(oldTime);

			System.out.println("time format in newTime" + newTime);

			long milliSeconds = sdf.parse(date + "T" + newTime).getTime();

			long milliSeconds2 = milliSeconds - leadTime;

			postDate = String.valueOf(milliSeconds2);

			// Turning the string back into a Timestamp and then a Date gives the same millisecond
			// value as milliSeconds2.
			Timestamp stamp = new Timestamp(Long.parseLong(postDate));
			Date keydate = new Date(stamp.getTime());

			SimpleDateFormat sdf_set = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			postDate = sdf_set.format(keydate);

			System.out.println("time format in mis" + milliSeconds
					+ "substracted time:" + milliSeconds2 + "postDate:"
					+ postDate);

		} catch (ParseException e) {
			System.out.println("time format exception" + e.getMessage());

			e.printStackTrace();

		}

		return postDate;

	}

	/**
	 * POSTs an agenda_follow action for "agenda_" plus the id. A "noAlert" marker sends status "2"
	 * in place of alert_time. A progress dialog is shown before the request and dismissed by both
	 * the success and the error listener.
	 */
	private void sendReminder(final Agenda agenda, final String alertTime,
			final String alertValue) {

		urlPath = "?Screen=Profile&&action=connection"
				+ AppController.getInstance().buildParamString("abc");

		String url = AppConfig.baseUrl + "index.php/v2/auth/" + urlPath;

		final ProgressDialog progress = new ProgressDialog(getContext());

		final User user = AppController.getInstance().loadUser();
		progress.setMessage("Please wait...");

		progress.show();

		Map<String, String> params = new HashMap<String, String>();
		// The user value has the form "encode_<userId>_<token>", taken from the stored User.
		params.put("user", "encode_" + user.getUserId()
				+ "_" + user.getToken());
		params.put(
				"key",
				getContext().getString(
						AppResources.StringIds.api_key));
		params.put("euser", "1");
		params.put(
				"source",
				getContext().getString(AppResources.StringIds.api_user)
						+ getContext().getString(
								AppResources.StringIds.app_id));
		params.put("action", "agenda_follow");
		params.put("meinfo", "YOUR_MEINFO_TOKEN");

		params.put("entity", "agenda_"
				+ agenda.getId());

		if (alertTime.equals("noAlert")) {
			params.put("status", "2");

		} else {
			params.put("alert_time", alertTime);
		}

		System.out.println("params in set agenda reminder" + params.keySet());

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				url, params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						System.out.println("in on response" + response);

						if (response != null) {
							String status = response.optString("status");
							System.out.println("Status" + status + response);

							// Status "1" updates the Agenda in place. The 10-minute option stores
							// the value "10", while 30 and 60 store "30 minutes" and "60 minutes".
							// getView only checks that the value is not empty.
							if (status.equals("1")) {

								if (alertValue.equals("10")) {

									agenda.setReminderLabel("10 minutes");
									agenda.setReminderValue("10");
								} else if (alertValue.equals("30")) {

									agenda.setReminderLabel("30 minutes");

									agenda.setReminderValue("30 minutes");

								} else if (alertValue.equals("60")) {

									agenda.setReminderLabel("60 minutes");
									agenda.setReminderValue("60 minutes");
								}
								AppController.getInstance().trackEvent(
										"Agenda Screen", "Reminder Session",
										user.getUserId());

								progress.dismiss();

								// The flag is set to "1" first, and then reset to "0" with an
								// empty label when the call removed the reminder.
								agenda.setReminderFlag("1");

								if (alertTime.equals("noAlert")) {

									agenda.setReminderFlag("0");

									Toast.makeText(
											getContext(),
											"Your reminder is successfully removed ",
											Toast.LENGTH_SHORT).show();

									agenda.setReminderLabel("");
								}

								else {

									Toast.makeText(getContext(),
											"Your reminder is successfully added ",
											Toast.LENGTH_SHORT).show();

								}

								// Redraws the list so the reminder icon matches the new flag.
								notifyDataSetChanged();

							} else if (status.equals("0")) {

								progress.dismiss();

								// Status "0" shows the server's message. Any other status only
								// dismisses the progress dialog.
								String msg = response.optString("message");
								System.out.println("in on response error" + msg);

								Toast.makeText(getContext(), msg,
										Toast.LENGTH_SHORT).show();

							}
							progress.dismiss();

						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						System.out.println("error---------" + error);

					}
				}) {
			// Adds a User-Agent header built by AppController to the request.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();

				String ua = AppController.getInstance().buildUserAgent("abc");

				headers.put("User-Agent", ua);

				return headers;
			}
		};

		AppController.getInstance().addToRequestQueue(request);

	}

	/**
	 * One is built for each inflated row and stored as that row's tag.
	 */
	static class AgendaViewHolder {

		TextView titleView;
		TextView timeView;
		TextView endTimeView, descView, dateView;

		LinearLayout mainLayout, dateLayout, backgroundLayout;

		View colorView, ongoingView;

		ImageView reminderIcon;

	}

}
