/*
 * Shows a list of events in a RecyclerView and records which event the user picks.
 * onCreateViewHolder inflates the row, and EventViewHolder looks up its views once.
 * onBindViewHolder fills those views from the EventInfo at that position and wires two click
 * targets that run the same steps. A click copies the event's ids and type, the list size and
 * status 1 into the User loaded from AppController and saves it. It then either leaves navigation
 * to EventListFragment.showEventLogin or starts MainActivity with tabDataRefresh set to false.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.activity.Fragment.EventListFragment;
import com.app.resources.AppResources;
import com.model.EventInfo;
import com.model.User;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventViewHolder> {
    /**
     * Held by reference and read again on every bind and count, so changes to the caller's list
     * show after a notify call.
     */
    private List<EventInfo> events;
    private Context context;


    /**
     * The context must be a FragmentActivity, because the click handlers cast it to one before
     * calling showEventLogin.
     */
    public EventListAdapter(Context context,List<EventInfo> events) {
        this.events=events;
        this.context=context;

    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent means the row root's layout_* attributes are not resolved
        // against the RecyclerView.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(AppResources.LayoutIds.event_list_row, null);

        return new EventViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        // The position always comes from getItemCount, so it is within 0 and events.size() - 1.
        final EventInfo info = events.get(position);


        System.out.println("It is in BindViewHolder"+
                info.getName()+info.getCity()+info.getLogoUrl());
        // Picasso loads the logo asynchronously into this holder's ImageView, replacing any
        // earlier request for that same view.
        Picasso.with(context).load(info.getLogoUrl()).into(holder.logo);

        holder.title.setText(info.getName());
        holder.content.setText(info.getMonths());
        holder.date.setText(info.getDate());
        holder.eventName.setText(info.getName());
        // For example, city "Paris" and country "France" give "Paris, France".
        holder.venue.setText(info.getCity()+", "+info.getCountry());

        // Loaded once per bind and captured by both listeners, so a click changes and saves this
        // instance, not a fresh load.
        final User user= AppController.getInstance().loadUser();

        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event count is the size of the whole list, for example 3 when three events
                // are listed, whichever row is tapped.
                user.setEventId(info.getEventId());
                user.setEditionId(info.getEditionId());
                user.setEventType(info.getEventType());
                user.setEventCount(events.size());
                user.setStatus(1);
                // Saved before the login check, so the chosen event is stored even when
                // showEventLogin takes over.
                AppController.getInstance().saveUser(user);
                // A true result means showEventLogin handles the next step, so MainActivity is not
                // started.
                if (EventListFragment.showEventLogin((FragmentActivity) context, info.getEventType())) {
                    return;
                }

                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("tabDataRefresh", false);
                context.startActivity(intent);


            }
        });
        // The details area repeats the select button's steps, so either tap selects the event.
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.setEventId(info.getEventId());
                user.setEditionId(info.getEditionId());
                user.setEventType(info.getEventType());
                user.setEventCount(events.size());
                user.setStatus(1);
                AppController.getInstance().saveUser(user);
                if (EventListFragment.showEventLogin((FragmentActivity) context, info.getEventType())) {
                    return;
                }

                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("tabDataRefresh", false);
                context.startActivity(intent);


            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called and events.get is
        // not reached.
        return (null != events ? events.size() : 0);
    }


    /**
     * Finds every view of a row once, when the holder is created, so binding only sets values.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        protected ImageView logo;
        protected TextView title;
        protected TextView content;
        protected TextView date;
        private Button selectButton;
        private TextView eventName;
        private TextView venue;
        protected LinearLayout details;

        public EventViewHolder(View view) {
            super(view);
            logo = (ImageView) view.findViewById(AppResources.ViewIds.event_logo);
            title = (TextView) view.findViewById(AppResources.ViewIds.title);
            content = (TextView) view.findViewById(AppResources.ViewIds.content);
            date = (TextView) view.findViewById(AppResources.ViewIds.date);
            details = (LinearLayout) view.findViewById(AppResources.ViewIds.event_details);
            selectButton = (Button) view.findViewById(AppResources.ViewIds.select_event);
            eventName = (TextView) view.findViewById(AppResources.ViewIds.event_name);
            venue = (TextView) view.findViewById(AppResources.ViewIds.venue);

        }

    }

}
