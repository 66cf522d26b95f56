/*
 * Shows the notifications stored on the device in a vertical RecyclerView, or a default message
 * when none are stored. onCreateView inflates the layout, attaches an adapter built over the
 * notificationItems list, and then calls loadNotifications. loadNotifications refills that list
 * from NotificationDatabaseHelper, marks each loaded notification as read, and asks the adapter to
 * redraw. onResume reports the screen to AppController's screen tracking each time the fragment
 * comes to the foreground.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.AppController;
import com.adapter.NotificationAdapter;
import com.app.resources.AppResources;
import com.model.NotificationItem;
import com.notifications.NotificationDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationFragment extends Fragment {

    private View rootView;
    private RecyclerView notificationList;
    private TextView defaultMessage;
    /**
     * Filled only by loadNotifications, which clears it first, and handed to the adapter when the
     * adapter is built.
     */
    private ArrayList<NotificationItem> notificationItems = new ArrayList<NotificationItem>();
    NotificationAdapter notificationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(AppResources.LayoutIds.notification, container, false);
        notificationList = (RecyclerView) rootView.findViewById(AppResources.ViewIds.notification_list);
        // The RecyclerView's own size does not depend on its content, so item changes need not
        // trigger a new layout of the list container.
        notificationList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        notificationList.setLayoutManager(layoutManager);
        notificationAdapter = new NotificationAdapter(getContext(), notificationItems);
        defaultMessage = (TextView) rootView.findViewById(AppResources.ViewIds.defualt_message);
        notificationList.setAdapter(notificationAdapter);
        // Runs after the adapter is set, so the notifyDataSetChanged at the end of loading reaches
        // an attached adapter.
        loadNotifications();
        return rootView;
    }


    /**
     * Each call reads the list afresh, so a view made again (the fragment back from the back
     * stack) shows each notification once.
     */
    private void loadNotifications() {
        notificationItems.clear();
        NotificationDatabaseHelper notificationDatabaseHelper = new NotificationDatabaseHelper(getContext());
        List<NotificationItem> notifications = notificationDatabaseHelper.getAllNotifications();
        System.out.println("Notification count"
                + notificationDatabaseHelper.getNotificationCount());
        // The empty state is chosen from a separate count query, not from the size of the list
        // read above.
        if (notificationDatabaseHelper.getNotificationCount() == 0) {
            if (notificationList.getVisibility() == View.VISIBLE) {
                notificationList.setVisibility(View.GONE);

            }
            if (defaultMessage.getVisibility() == View.GONE) {
                defaultMessage.setVisibility(View.VISIBLE);

            }
        } else {
            for (NotificationItem notificationItem : notifications) {
                String log = "Id: " + notificationItem.getId() + " ,Title: "
                        + notificationItem.getTitle() + " ,Message: "
                        + notificationItem.getMessage() + " ,Read: "
                        + notificationItem.getReadStatus() + " ,Type: "
                        + notificationItem.getType() + " ,TargetId: "
                        + notificationItem.getTargetId();
                // Listing a notification marks it read in the database, so each notification shown
                // here is stored as read from then on.
                notificationDatabaseHelper.markAsRead(notificationItem.getId());
                notificationItems.add(notificationItem);
                if (notificationList.getVisibility() == View.GONE)
                    notificationList.setVisibility(View.VISIBLE);
                if (defaultMessage.getVisibility() == View.VISIBLE)
                    defaultMessage.setVisibility(View.GONE);
                System.out.println("Notification all: " + log);
            }
            // newest first
            Collections.reverse(notificationItems);

        }
        notificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {


         // The tracked name joins the resolved package name and "Notification" with a comma.
         AppController.getInstance().trackScreen( AppController.getInstance().resolvePackageName("abc")+","+"Notification");
        super.onResume();
    }


}
