/*
 * Builds the "more" screen of a tabbed main activity. It shows the user's profile, an
 * unread-notification badge and the app version, then lists each tab past the first four as a
 * clickable table row. It reads the pagers, tab strips, overlay container and selected tab indexes
 * from the host MainActivity once, in onCreateView, and the click handlers use those copies later.
 * Most handlers follow one pattern: clear the top tab's selection and indicator, hide both view
 * pagers, show the shared container, and push a fragment into it on the back stack. Data for some
 * target fragments is passed as extras on the activity's intent rather than as fragment arguments.
 */
package com.activity.Fragment;

import static com.app.resources.AppResources.ColorIds.colorPrimaryDark;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.app.resources.AppResources;
import com.app.resources.AppResources.LayoutIds;
import com.app.resources.AppResources.ViewIds;
import com.model.EventModel;
import com.model.OrganiserModel;
import com.model.TabsInfo;
import com.model.User;
import com.squareup.picasso.Picasso;
import com.utils.CircleTransform;
import com.utils.StringUtils;

import java.util.ArrayList;

/**
 * Must be hosted by MainActivity, because onCreateView casts getActivity() to it without a check;
 * any other host throws ClassCastException there.
 */
public class MoreTabFragment extends Fragment {

    /**
     * Inflated root that onCreateView returns; every view field below is looked up inside it.
     */
    private View rootView;
    /**
     * Overlay container owned by MainActivity; its reference is copied here so handlers can show
     * it and clear it before stacking a new fragment.
     */
    public RelativeLayout fragmentContainer;
    private ImageView profileImageView, backgroundImageView;
    private ImageView editProfileView;
    private TextView nameTextView, titleTextView, announcementTextView, demoBookTextView, versionTextView;
    private TableLayout moreTabLayout;
    private RelativeLayout bookmarkLayout, notificationLayout, settingLayout, selectEventLayout;
    /**
     * Tab list shared with MainActivity; entries from index 4 on become rows, and the default
     * click branch searches it again by id.
     */
    private ArrayList<TabsInfo> moreTabs;
    /**
     * Divider view of the most recently added row; after the loop it holds the last row's divider,
     * or null when no row was added.
     */
    private View lastRowView;
    /**
     * Bottom and top tab indexes, copied from the activity when the view is created; handlers use
     * these copies, so a selection changed later in the activity is not seen here. The initial 0
     * is always overwritten in onCreateView.
     */
    public int selectedTabIndex, firstTabIndex = 0;
    /**
     * Main and bottom pagers of the activity, hidden whenever this screen opens a fragment in the
     * container.
     */
    private ViewPager firstViewPager, secondViewPager;
    /**
     * Top and bottom tab strips; the handlers deselect the tab's custom view, which must be set,
     * or getCustomView() returns null and the call throws.
     */
    private TabLayout firstTabLayout, secondTabLayout;
    /**
     * Unread count read once from the activity; zero hides the badge.
     */
    private int badgeCount = 0;

    /**
     * Wires the whole screen in one pass: binds views, fills profile and badge, attaches the fixed
     * handlers, builds one row per extra tab, then hides the last row's divider. Nothing here is
     * refreshed until the view is created again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutIds.more_tab_layout, container, false);
        profileImageView = (ImageView) rootView.findViewById(ViewIds.profileImage);
        nameTextView = (TextView) rootView.findViewById(ViewIds.name);
        titleTextView = (TextView) rootView.findViewById(ViewIds.title);
        bookmarkLayout = (RelativeLayout) rootView.findViewById(ViewIds.rl_bookmark);
        notificationLayout = (RelativeLayout) rootView.findViewById(ViewIds.rl_notification);
        settingLayout = (RelativeLayout) rootView.findViewById(ViewIds.rl_setting);
        selectEventLayout = (RelativeLayout) rootView.findViewById(ViewIds.rl_select_event);
        moreTabLayout = (TableLayout) rootView.findViewById(ViewIds.moreTab);
        backgroundImageView = (ImageView) rootView.findViewById(ViewIds.background_image);
        announcementTextView = (TextView) rootView.findViewById(ViewIds.announcement_text);
        demoBookTextView = (TextView) rootView.findViewById(ViewIds.demo_book);
        editProfileView = (ImageView) rootView.findViewById(ViewIds.edit_profile);
        TextView tentimesApp = (TextView) rootView.findViewById(ViewIds.tentimesApp);
        versionTextView = (TextView) rootView.findViewById(ViewIds.version);

        // A failing version lookup is caught and logged, so the version view keeps its layout text
        // instead of stopping view creation.
        try {
            versionTextView.setText(AppController.getInstance().getAppVersion("abc"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // These host fields are read here, not when clicked, so the activity must have set them up
        // before this fragment's view is created.
        firstViewPager = ((MainActivity) getActivity()).mainViewPager;
        secondViewPager = ((MainActivity) getActivity()).bottomViewPager;
        firstTabLayout = ((MainActivity) getActivity()).topTabs;
        secondTabLayout = ((MainActivity) getActivity()).bottomTabs;
        fragmentContainer = ((MainActivity) getActivity()).addMoreContainer;
        selectedTabIndex = ((MainActivity) getActivity()).selectedBottomTab;
        firstTabIndex = ((MainActivity) getActivity()).selectedTopTab;
        ((MainActivity) getActivity()).checkUnreadNotifications();
        badgeCount = ((MainActivity) getActivity()).unreadCount;
        // Only an exact zero hides the badge; any other value is shown as its decimal text, for
        // example 3 gives "3".
        if (badgeCount == 0) {
            announcementTextView.setVisibility(View.GONE);
        } else {
            announcementTextView.setText(Integer.toString(badgeCount));
        }
        User user = AppController.getInstance().loadUser();
        // Only when the app id string resource equals "-1" is the demo-booking link made visible
        // and wired to the activity's demo request; otherwise it keeps its layout visibility.
        if(getString(AppResources.StringIds.app_id).equals("-1")){
            demoBookTextView.setVisibility(View.VISIBLE);
            demoBookTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                ((MainActivity)getActivity()).sendDemoRequest();
                }
            });
        }
        // The event count is set wherever an event is chosen; only a count of exactly one hides
        // the event picker.
        if (user.getEventCount().equals(1)) {
            selectEventLayout.setVisibility(View.GONE);
        }
        // Both images load only for a non-empty picture URL. The profile view gets a 100 by 100
        // circular crop with a placeholder while loading; the background gets a blurred copy of
        // the same picture.
        if (StringUtils.isNotEmptyText(user.getProfilePicture())) {
            Picasso.with(getContext()).load(user.getProfilePicture()).resize(100, 100).placeholder(AppResources.DrawableIds.profile_demo).transform(new CircleTransform()).into(profileImageView);
            Picasso.with(getContext()).load(user.getProfilePicture()).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getContext(), 20, 20)).into(backgroundImageView);
        }
        // Empty names or designations leave the layout's default text in place.
        if (StringUtils.isNotEmptyText(user.getName())) {
            nameTextView.setText(user.getName());
        }
        if (StringUtils.isNotEmptyText(user.getDesignation())) {
            titleTextView.setText(user.getDesignation());
        }
        // Opens the store listing through the market: scheme first; if no installed app handles
        // that scheme, ActivityNotFoundException falls back to the web listing in a browser. If
        // that also finds no handler, the second startActivity throws uncaught.
        tentimesApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=com.tentimes");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.tentimes")));
                }
            }
        });
        // Unlike the row handlers, this one also deselects the bottom tab. It commits with
        // commitAllowingStateLoss, so the transaction still runs after the activity has saved its
        // state, but it may be lost if that state is restored.
        editProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                // A zero indicator height hides the top strip's underline, so no tab appears
                // active while the overlay is shown.
                firstTabLayout.setSelectedTabIndicatorHeight(0);
                secondTabLayout.getTabAt(selectedTabIndex).getCustomView().setSelected(false);
                if (firstViewPager.getVisibility() == View.VISIBLE) {
                    firstViewPager.setVisibility(View.GONE);
                }
                if (secondViewPager.getVisibility() == View.VISIBLE) {
                    secondViewPager.setVisibility(View.GONE);
                }
                if (fragmentContainer.getVisibility() == View.GONE) {
                    fragmentContainer.setVisibility(View.VISIBLE);
                }
                // add, not replace, stacks the profile editor over whatever the container already
                // holds; back pops the "editProfile" entry and shows the previous content again.
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("editProfile").add(ViewIds.add_more_fragment, new EditProfileFragment2()).commitAllowingStateLoss();
            }
        });
        // Tabs after the first four are listed as rows; each row's id is the tab id
        moreTabs = ((MainActivity) getActivity()).tabsInfo;
        // Starts at index 4, so a list of four or fewer tabs builds no rows. With seven tabs,
        // indexes 4, 5 and 6 give three rows.
        for (int i = 4; i < moreTabs.size(); i++) {
            TableRow tr = new TableRow(getActivity());
            TableRow.LayoutParams trParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            tr.setLayoutParams(trParams);
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row layout's own root layout params are ignored
            // and trParams apply when it is added to the TableRow.
            View rowView = vi.inflate(LayoutIds.tab_row, null);
            // The holder keeps the row's child views together and is stored as the row view's tag.
            TabRowHolder holder = new TabRowHolder();
            holder.tabName = (TextView) rowView.findViewById(ViewIds.tab_name);
            holder.rowView = rowView.findViewById(ViewIds.row_view);
            holder.firstImage = (ImageView) rowView.findViewById(ViewIds.image1);
            holder.secondImage = (ImageView) rowView.findViewById(ViewIds.image2);
            holder.thirdImage = (ImageView) rowView.findViewById(ViewIds.image3);
            holder.tabName.setText(moreTabs.get(i).getTitle());
            rowView.setTag(holder);
            tr.addView(rowView, trParams);
            // The row id is the tab id parsed as an int, which is what the click switch below
            // dispatches on. A tab id that is not numeric throws NumberFormatException here and
            // stops the build. Two tabs with the same id get the same handling.
            tr.setId(Integer.parseInt(moreTabs.get(i).getId()));
            // Only ids "15", "17" and "19" get custom icons tinted with the primary dark colour;
            // every other row keeps the images from the row layout.
            switch (moreTabs.get(i).getId()) {
                case "15":
                    holder.thirdImage.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.gmap));
                    // ImageView keeps its colour filter across drawable changes, so setting the
                    // filter before or after the image, as case "17" does, gives the same tint.
                    holder.thirdImage.setColorFilter(getResources().getColor(colorPrimaryDark));
                    break;
                case "17":
                    holder.thirdImage.setColorFilter(getResources().getColor(colorPrimaryDark));
                    holder.thirdImage.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.floor_grey));
                    break;
                case "19":
                    holder.secondImage.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.share_grey));
                    holder.secondImage.setColorFilter(getResources().getColor(colorPrimaryDark));
                    holder.thirdImage.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.mail_grey));
                    holder.thirdImage.setColorFilter(getResources().getColor(colorPrimaryDark));
                    break;
            }
            // One listener per row; each reads the clicked view's id, which equals that row's tab
            // id, so all rows share the same dispatch logic.
            tr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ids 10 to 20 map to fixed screens; any other id falls to the default branch,
                    // which looks the tab up by id and opens its link.
                    switch (v.getId()) {
                        case 10:
                            if (fragmentContainer.getVisibility() == View.GONE) {
                                fragmentContainer.setVisibility(View.VISIBLE);
                            }
                            firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                            firstTabLayout.setSelectedTabIndicatorHeight(0);
                            if (firstViewPager.getVisibility() == View.VISIBLE) {
                                firstViewPager.setVisibility(View.GONE);
                            }
                            if (secondViewPager.getVisibility() == View.VISIBLE) {
                                secondViewPager.setVisibility(View.GONE);
                            }
                            // Each branch pushes its fragment with add under its own back-stack
                            // name, so back removes just that fragment and leaves the container's
                            // earlier content in place.
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("agenda").add(ViewIds.add_more_fragment, new AgendaFragment()).commit();
                            break;
                        case 11:
                            if (fragmentContainer.getVisibility() == View.GONE) {
                                fragmentContainer.setVisibility(View.VISIBLE);
                            }
                            firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                            firstTabLayout.setSelectedTabIndicatorHeight(0);
                            if (firstViewPager.getVisibility() == View.VISIBLE) {
                                firstViewPager.setVisibility(View.GONE);
                            }
                            if (secondViewPager.getVisibility() == View.VISIBLE) {
                                secondViewPager.setVisibility(View.GONE);
                            }
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("visitor").add(ViewIds.add_more_fragment, new VisitorListFragment()).commit();
                            break;
                        case 12:
                            if (fragmentContainer.getVisibility() == View.GONE) {
                                fragmentContainer.setVisibility(View.VISIBLE);
                            }
                            firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                            firstTabLayout.setSelectedTabIndicatorHeight(0);
                            if (firstViewPager.getVisibility() == View.VISIBLE) {
                                firstViewPager.setVisibility(View.GONE);
                            }
                            if (secondViewPager.getVisibility() == View.VISIBLE) {
                                secondViewPager.setVisibility(View.GONE);
                            }
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("ExhibitorFragment").add(ViewIds.add_more_fragment, new ExhibitorsFragment()).commit();
                            break;
                        case 13:
                            if (fragmentContainer.getVisibility() == View.GONE) {
                                fragmentContainer.setVisibility(View.VISIBLE);
                            }
                            firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                            firstTabLayout.setSelectedTabIndicatorHeight(0);
                            if (firstViewPager.getVisibility() == View.VISIBLE) {
                                firstViewPager.setVisibility(View.GONE);
                            }
                            if (secondViewPager.getVisibility() == View.VISIBLE) {
                                secondViewPager.setVisibility(View.GONE);
                            }
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("Speaker").add(ViewIds.add_more_fragment, new SpeakersFragment()).commit();
                            break;
                        case 14:
                            firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                            if (fragmentContainer.getVisibility() == View.GONE) {
                                fragmentContainer.setVisibility(View.VISIBLE);
                            }
                            firstTabLayout.setSelectedTabIndicatorHeight(0);
                            if (firstViewPager.getVisibility() == View.VISIBLE) {
                                firstViewPager.setVisibility(View.GONE);
                            }
                            if (secondViewPager.getVisibility() == View.VISIBLE) {
                                secondViewPager.setVisibility(View.GONE);
                            }
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("Badge").add(ViewIds.add_more_fragment, new BadgeFragment()).commit();
                            break;
                        case 15: {
                            firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                            if (fragmentContainer.getVisibility() == View.GONE) {
                                fragmentContainer.setVisibility(View.VISIBLE);
                            }
                            firstTabLayout.setSelectedTabIndicatorHeight(0);
                            if (firstViewPager.getVisibility() == View.VISIBLE) {
                                firstViewPager.setVisibility(View.GONE);
                            }
                            if (secondViewPager.getVisibility() == View.VISIBLE) {
                                secondViewPager.setVisibility(View.GONE);
                            }
                            // The event is handed to the map fragment as an intent extra keyed
                            // "Event Model" on the host activity, not as fragment arguments, so it
                            // stays on that intent after the map is closed.
                            EventModel eventModel = ((MainActivity) getActivity()).getEvent();
                            getActivity().getIntent().putExtra("Event Model", eventModel);
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("Map").add(ViewIds.add_more_fragment, new EventMapFragment()).commit();
                            break;
                        }
                        // Sponsors are left entirely to the activity; this branch neither hides
                        // the pagers nor shows the container.
                        case 16:
                            System.out.println("It is in sponsors");
                            ((MainActivity) getActivity()).showSponsorsFragment();
                            break;
                        case 17:
                            firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                            if (fragmentContainer.getVisibility() == View.GONE) {
                                fragmentContainer.setVisibility(View.VISIBLE);
                            }
                            firstTabLayout.setSelectedTabIndicatorHeight(0);
                            if (firstViewPager.getVisibility() == View.VISIBLE) {
                                firstViewPager.setVisibility(View.GONE);
                            }
                            if (secondViewPager.getVisibility() == View.VISIBLE) {
                                secondViewPager.setVisibility(View.GONE);
                            }
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("FloorPlan").add(ViewIds.add_more_fragment, new FloorPlanFragment()).commit();
                            break;
                        case 18: {
                            // The top tab is deselected even when no organiser is returned. Only a
                            // non-null organiser hides the pagers, shows the container and opens
                            // the organiser screen, passed by intent extra.
                            firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                            OrganiserModel organiserModel = ((MainActivity) getActivity()).getOrganiser();
                            if (organiserModel != null) {
                                if (fragmentContainer.getVisibility() == View.GONE) {
                                    fragmentContainer.setVisibility(View.VISIBLE);
                                }
                                firstTabLayout.setSelectedTabIndicatorHeight(0);
                                if (firstViewPager.getVisibility() == View.VISIBLE) {
                                    firstViewPager.setVisibility(View.GONE);
                                }
                                if (secondViewPager.getVisibility() == View.VISIBLE) {
                                    secondViewPager.setVisibility(View.GONE);
                                }
                                System.out.println("organiser detail" + organiserModel.getName());
                                getActivity().getIntent().putExtra("organiserModel", organiserModel);
                                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("Organiser").add(ViewIds.add_more_fragment, new OrganiserFragment()).commit();
                            }
                            break;
                        }
                        // Sharing is delegated to the activity with no view switching.
                        case 19:
                            ((MainActivity) getActivity()).shareEvent();
                            break;
                        case 20:
                            firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                            System.out.println("on click which is" + v.getId());
                            if (fragmentContainer.getVisibility() == View.GONE) {
                                fragmentContainer.setVisibility(View.VISIBLE);
                            }
                            firstTabLayout.setSelectedTabIndicatorHeight(0);
                            if (firstViewPager.getVisibility() == View.VISIBLE) {
                                firstViewPager.setVisibility(View.GONE);
                            }
                            if (secondViewPager.getVisibility() == View.VISIBLE) {
                                secondViewPager.setVisibility(View.GONE);
                            }
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("Feeds").add(ViewIds.add_more_fragment, new FeedFragment()).commit();
                            break;
                        // For ids without a fixed screen, the loop finds the tab whose parsed id
                        // matches the clicked row. It switches views first and only then checks
                        // the type.
                        default:
                            System.out.println("on click which is" + v.getId());
                            // Other tabs open their web link or content page
                            for (int index = 0; index <= moreTabs.size(); index++) {
                                if (v.getId() == Integer.parseInt(moreTabs.get(index).getId())) {
                                    if (fragmentContainer.getVisibility() == View.GONE) {
                                        fragmentContainer.setVisibility(View.VISIBLE);
                                    }
                                    firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                                    firstTabLayout.setSelectedTabIndicatorHeight(0);
                                    if (firstViewPager.getVisibility() == View.VISIBLE) {
                                        firstViewPager.setVisibility(View.GONE);
                                    }
                                    if (secondViewPager.getVisibility() == View.VISIBLE) {
                                        secondViewPager.setVisibility(View.GONE);
                                    }
                                    String type = moreTabs.get(index).getType();
                                    System.out.println("tab web view" + v.getId() + type);
                                    // Only "weblink" and "contain" go on to open a web view. For
                                    // other types the loop stops here after the views have been
                                    // switched, and no fragment is added.
                                    if (!type.equals("weblink") && !type.equals("contain")) {
                                        break;
                                    }
                                    // URL and headline travel as extras on the activity's intent;
                                    // a later web tab overwrites both keys.
                                    getActivity().getIntent().putExtra("url", moreTabs.get(index).getUrl());
                                    getActivity().getIntent().putExtra("headline", moreTabs.get(index).getTitle());
                                    // replace, unlike the other branches, removes every fragment
                                    // currently in the container before showing the web view; the
                                    // transaction is still on the back stack, so back restores
                                    // them.
                                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("WebViewOpenFragment").replace(ViewIds.add_more_fragment, new WebViewFragment()).commit();
                                    break;
                                }
                            }
                            break;
                    }
                }
            });
            moreTabLayout.addView(tr);
            lastRowView = holder.rowView;
        }
        // Hide the divider under the last row
        if (lastRowView != null) {
            lastRowView.setVisibility(View.GONE);
        }
        // The four fixed entries below clear the container's views before adding their fragment,
        // which the row handlers do not do; otherwise they follow the same hide-pagers,
        // show-container sequence.
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                firstTabLayout.setSelectedTabIndicatorHeight(0);
                if (firstViewPager.getVisibility() == View.VISIBLE) {
                    firstViewPager.setVisibility(View.GONE);
                }
                if (secondViewPager.getVisibility() == View.VISIBLE) {
                    secondViewPager.setVisibility(View.GONE);
                }
                if (fragmentContainer.getVisibility() == View.GONE) {
                    fragmentContainer.setVisibility(View.VISIBLE);
                }
                fragmentContainer.removeAllViews();
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("MyBookmark").add(ViewIds.add_more_fragment, new ExhibitorListFragment2()).commit();
            }
        });
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                firstTabLayout.setSelectedTabIndicatorHeight(0);
                if (firstViewPager.getVisibility() == View.VISIBLE) {
                    firstViewPager.setVisibility(View.GONE);
                }
                if (secondViewPager.getVisibility() == View.VISIBLE) {
                    secondViewPager.setVisibility(View.GONE);
                }
                if (fragmentContainer.getVisibility() == View.GONE) {
                    fragmentContainer.setVisibility(View.VISIBLE);
                }
                fragmentContainer.removeAllViews();
                // Opening notifications hides the badge at once; the count is not re-read here, so
                // it stays hidden until the view is recreated.
                announcementTextView.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("Notification").add(ViewIds.add_more_fragment, new NotificationFragment()).commit();
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                firstTabLayout.setSelectedTabIndicatorHeight(0);
                if (firstViewPager.getVisibility() == View.VISIBLE) {
                    firstViewPager.setVisibility(View.GONE);
                }
                if (secondViewPager.getVisibility() == View.VISIBLE) {
                    secondViewPager.setVisibility(View.GONE);
                }
                if (fragmentContainer.getVisibility() == View.GONE) {
                    fragmentContainer.setVisibility(View.VISIBLE);
                }
                fragmentContainer.removeAllViews();
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("setting").add(ViewIds.add_more_fragment, new SettingFragment()).commit();
            }
        });
        // The event picker is always reachable unless the user's event count was exactly one when
        // the view was built.
        selectEventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstTabLayout.getTabAt(firstTabIndex).getCustomView().setSelected(false);
                firstTabLayout.setSelectedTabIndicatorHeight(0);
                if (firstViewPager.getVisibility() == View.VISIBLE) {
                    firstViewPager.setVisibility(View.GONE);
                }
                if (secondViewPager.getVisibility() == View.VISIBLE) {
                    secondViewPager.setVisibility(View.GONE);
                }
                if (fragmentContainer.getVisibility() == View.GONE) {
                    fragmentContainer.setVisibility(View.VISIBLE);
                }
                fragmentContainer.removeAllViews();
                Fragment fragment = new EventListFragment();
                Bundle bundle = new Bundle();
                // The list fragment receives "eventAdded" as the string "true" in its arguments
                // bundle, not as a boolean.
                bundle.putString("eventAdded", "true");
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("EventListAll").add(ViewIds.add_more_fragment, fragment).commit();
            }
        });
        return rootView;
    }

    /**
     * Per-row view references, built once per tab row and kept as the row view's tag; the icons
     * set by tab id go into secondImage and thirdImage, and rowView is the divider hidden on the
     * last row.
     */
    private class TabRowHolder {
        public TextView tabName;
        public View rowView;
        public ImageView firstImage;
        public ImageView secondImage;
        public ImageView thirdImage;

    }
}
