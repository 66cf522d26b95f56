/*
 * Hosts the signed-in home screen of an event app. onCreate chooses what to show first: a login
 * form, an event picker, or the full tabbed layout. In the tabbed layout, three areas share the
 * screen: the top pager (Home, Feed, Chat), the bottom pager built from the event's stored tab
 * list, and an overlay container for one-off fragments. The two inner adapters keep these areas in
 * step through shared fields such as selectedTopTab, selectedBottomTab and tabHistory, and
 * onBackPressed reads these to choose between resetting to Home and asking to exit. Around that it
 * queues Volley calls for the store version and the sponsor slideshow, counts unread
 * notifications, and runs a badge-scanning flow that goes from security code to camera permission
 * to scanner to a connect request.
 */
package com.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ImagePagerAdapter;
import com.app.resources.AppResources;
import com.activity.Fragment.AgendaFragment;
import com.activity.Fragment.BadgeFragment;
import com.activity.Fragment.ConnectionsFragment;
import com.activity.Fragment.EventListFragment;
import com.activity.Fragment.EventMapFragment;
import com.activity.Fragment.ExhibitorsFragment;
import com.activity.Fragment.FeedFragment;
import com.activity.Fragment.FloorPlanFragment;
import com.activity.Fragment.HomeFragment;
import com.activity.Fragment.LoginFragment;
import com.activity.Fragment.MoreTabFragment;
import com.activity.Fragment.NotificationFragment;
import com.activity.Fragment.OrganiserFragment;
import com.activity.Fragment.ShareFragment;
import com.activity.Fragment.SpeakersFragment;
import com.activity.Fragment.SponsorsFragment;
import com.activity.Fragment.VisitorListFragment;
import com.activity.Fragment.WebViewFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.network.JsonObjectRequest;
import com.baseActivity.BaseActivity;
import com.model.Agenda;
import com.model.EventModel;
import com.model.FloorPlan;
import com.model.NotificationItem;
import com.model.OrganiserModel;
import com.model.Sponsor;
import com.model.TabItem;
import com.model.TabsInfo;
import com.model.User;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.notifications.NotificationDatabaseHelper;
import com.utils.AppConfig;
import com.utils.PermissionHelper;
import com.utils.StringUtils;
import com.utils.TabsStorage;
import com.zxing.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the event, organiser, agenda and floor plan data that fragments reach through the public
 * accessors, alongside the navigation state. The pagers, tab bars and overlay field are only
 * assigned when onCreate reaches its last branch, and the methods that touch them assume that
 * branch ran.
 */
public class MainActivity extends AppCompatActivity  {


    /**
     * Set from outside through setEvent. shareEvent, showFeedbackDialog, the security-code check
     * and submitFeedback all read it, and the bottom adapter puts it on the intent for map tabs.
     */
    private EventModel event;
    private OrganiserModel organiser;

    public EventModel getEvent() {
        return event;
    }

    public void setEvent(EventModel event) {
        this.event = event;
    }

    Menu menu;

    /**
     * Only its emptiness is read. Each top or bottom tab selection pushes an entry, and
     * onBackPressed treats a non-empty stack as "navigated somewhere": it resets and clears the
     * stack instead of offering to exit.
     */
    private Stack<Integer> tabHistory = new Stack<>();
    private BottomTabAdapter bottomAdapter;

    /**
     * Recomputed from the notification database by checkUnreadNotifications each time that method
     * runs.
     */
    public int unreadCount = 0;
    /**
     * Built in onCreate's last branch from tabsInfo, in stored order. The bottom adapter copies
     * its first four entries when it is constructed, so this list must be filled before that.
     */
    private ArrayList<TabItem> tabList = new ArrayList<>();
    private String tabType, appVersion;
    public String visitorTitle, agendaTitle, sponsorsTitle;
    public ViewPager mainViewPager, bottomViewPager;
    private ImageView bottomIcon;
    public TabLayout topTabs, bottomTabs;
    private Fragment currentFragment;

    public DrawerLayout drawerLayout;
    private LinearLayout slideshowLayout;
    /**
     * Position of the bottom tab last selected or reselected; both adapters use it to clear or set
     * that tab's highlighted custom view.
     */
    public int selectedBottomTab;
    private int unselectedBottomTab;
    /**
     * Position in topTabs whose custom view is highlighted; starts at Home (0), which onCreate
     * highlights after building the tabs.
     */
    public int selectedTopTab = 0;
    /**
     * refreshTabs comes from the launching intent and defaults to true, which sends online
     * launches to the event list. userVerified mirrors the saved user's scanner flag and skips the
     * security-code dialog once set.
     */
    private boolean refreshTabs= true, userVerified;
    /**
     * Badge value cut from the last scanned code, or null when the scan was rejected; postAction
     * sends it as receiverBadge.
     */
    private String scannedBadge;
    /**
     * Set only when this activity itself asks for camera permission, so a grant for the same
     * request code that came from a fragment's request does not open the scanner.
     */
    private boolean scanRequested;

    private Toolbar toolbar;

    private CoordinatorLayout coordinatorLayout;
    String sponsorsUrl;
    ViewPager slideshowPager;

    public List<Agenda> getAgendaList() {
        return agendaList;
    }

    private List<Agenda> agendaList = new ArrayList<>();
    public List<FloorPlan> floorPlans = new ArrayList<>();
    public List<FloorPlan> getFloorPlans() {
        return floorPlans;
    }

    public void setFloorPlans(List<FloorPlan> floorPlans) {
        this.floorPlans = floorPlans;
    }

    public void setAgendaList(List<Agenda> agendaList) {
        this.agendaList = agendaList;
        System.out.println("agenda list in main" + agendaList.size());
    }

    /**
     * Tab descriptors loaded from TabsStorage in onCreate; a null result sends the user to the
     * event list instead of the tab layout.
     */
    public ArrayList<TabsInfo> tabsInfo = new ArrayList<>();
    /**
     * Overlay container for fragments shown over the pagers (login, event list, badge,
     * notifications, sponsors). The navigation methods show or hide it so that only one area is
     * visible at a time.
     */
    public RelativeLayout addMoreContainer;

    /**
     * Titles by page position for the three fixed top pages; getTabView hides the Home title, so
     * only Feed and Chat show text.
     */
    private String[] topTabTitles = {"Home", "Feed", "Chat"};
    private Boolean hasBadgeTab = false;
    /**
     * Page count returned by TopTabAdapter.getCount; it matches the three titles, the three icons
     * and the three getItem branches.
     */
    private int tabCount = 3;
    MenuItem badgeItem;
    public static int[] tabIcons = {AppResources.DrawableIds.event_tab, AppResources.DrawableIds.card_tab, AppResources.DrawableIds.chat_tab};
    private User user;
    /**
     * Text of the last decoded sponsor reply, overwritten by each fetchSponsors response.
     */
    public String responseBody;
    JSONObject sponsorsJson;

    /**
     * Backing list of the sponsor slideshow adapter. fetchSponsors appends to it and then notifies
     * the adapter, so the adapter and this list must stay the same object.
     */
    public List<Sponsor> sponsorList = new ArrayList<>();

    ImagePagerAdapter sponsorAdapter;
    EditText securityCheck;




    Drawable badgeIcon;

    /**
     * Picks one of four start states. Without a usable session (no saved user, the islogout
     * preference true or missing, or an empty user id or token), the login fragment fills the
     * overlay. With no event chosen or no stored tabs, the event list fills the overlay with the
     * drawer locked. The same happens when the device is online and the intent did not pass
     * tabDataRefresh=false. Only otherwise are the toolbar, both tab bars and their pagers built
     * from the stored tabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("It is in main activity");
        setContentView(AppResources.LayoutIds.app_main);
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);

        bottomTabs = (TabLayout) findViewById(AppResources.ViewIds.tabBottom);
        drawerLayout = (DrawerLayout) findViewById(AppResources.ViewIds.drawer_layout);

        // Saved user. A null here is caught by the first branch below, so the tab setup in the
        // last branch may dereference it.
        user = AppController.getInstance().loadUser();

        fragmentManager = getSupportFragmentManager();

        VolleyLog.DEBUG = false;
        SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults to true, so a device that never stored the flag is treated as logged out and
        // shown the login form.
        Boolean logout = sharedPre.getBoolean("islogout", true);
        System.out.println("is logout is "+logout+user);
        toolbar.dismissPopupMenus();
        try{
            // A missing extra means refresh, which sends an online launch to the event list rather
            // than the tabs.
            refreshTabs = getIntent().getBooleanExtra("tabDataRefresh",true);
        } catch (Exception e){
            e.printStackTrace();
        }

        tabsInfo = new TabsStorage().loadTabs(getBaseContext());

        // Each check short-circuits before the next, so getUserId and getToken are only called on
        // a non-null user.
        if(user == null || logout || StringUtils.isEmptyText(user.getUserId()) || StringUtils.isEmptyText(user.getToken())) {
            findViewById(AppResources.ViewIds.toolbar).setVisibility(View.GONE);
            findViewById(AppResources.ViewIds.tabBottom).setVisibility(View.GONE);
            fragmentManager.beginTransaction().add(AppResources.ViewIds.add_more_fragment, new LoginFragment()).commit();

        } else if(user!=null && user.getEventId() == null || tabsInfo == null ){
            findViewById(AppResources.ViewIds.toolbar).setVisibility(View.GONE);
            findViewById(AppResources.ViewIds.tabBottom).setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            fragmentManager.beginTransaction().add(AppResources.ViewIds.add_more_fragment, new EventListFragment()).commit();
        } else if(NetworkUtils.isNetworkAvailable(getApplicationContext()) && refreshTabs) {
            findViewById(AppResources.ViewIds.toolbar).setVisibility(View.GONE);
            findViewById(AppResources.ViewIds.tabBottom).setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            fragmentManager.beginTransaction().add(AppResources.ViewIds.add_more_fragment, new EventListFragment()).commit();
        }
        else {


            // Maps each stored tab to a TabItem. Integer.parseInt needs every id to be a decimal
            // integer and throws NumberFormatException otherwise, which nothing here catches.
            for (int i = 0; i < tabsInfo.size(); i++) {
                TabItem tabItem = new TabItem();
                tabType = tabsInfo.get(i).getId();
                // Ids 10 to 20 each pick a built-in fragment with its own colour and grey icons.
                // Any other id falls to the web view case. The titles of the agenda, visitor and
                // sponsor tabs are also copied into public fields for other screens.
                switch (Integer.parseInt(tabType)) {
                    case 10:
                        tabItem.setFragment(new AgendaFragment());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        agendaTitle = tabsInfo.get(i).getTitle();
                        tabItem.setTabIconResId(AppResources.DrawableIds.agenda_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.agenda_grey);
                        tabItem.setType(10);
                        break;
                    case 11:
                        tabItem.setFragment(new VisitorListFragment());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        visitorTitle = tabsInfo.get(i).getTitle();
                        tabItem.setTabIconResId(AppResources.DrawableIds.visitor_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.visitor_trans_grey);
                        tabItem.setType(11);
                        break;
                    case 12:
                        tabItem.setFragment(new ExhibitorsFragment());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        tabItem.setTabIconResId(AppResources.DrawableIds.exhibitor_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.company_grey);
                        tabItem.setTitleResId(AppResources.StringIds.exhibitor);
                        tabItem.setType(12);
                        break;
                    case 13:
                        tabItem.setFragment(new SpeakersFragment());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        tabItem.setTabIconResId(AppResources.DrawableIds.speaker_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.speaker_grey);
                        tabItem.setType(13);
                        break;
                    // Besides adding its page, a badge tab makes onCreateOptionsMenu show the
                    // tinted toolbar badge icon.
                    case 14:
                        tabItem.setFragment(new BadgeFragment());
                        hasBadgeTab = true;
                        System.out.println("badge name is" + tabsInfo.get(i).getTitle());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        tabItem.setTabIconResId(AppResources.DrawableIds.badge_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.qr_code_bottom_grey);
                        tabItem.setType(14);
                        break;
                    case 15:
                        tabItem.setFragment(new EventMapFragment());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        tabItem.setTabIconResId(AppResources.DrawableIds.map_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.map_grey);
                        tabItem.setType(15);
                        break;
                    case 16:
                        tabItem.setFragment(new SponsorsFragment());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        sponsorsTitle = tabsInfo.get(i).getTitle();
                        tabItem.setTabIconResId(AppResources.DrawableIds.sponsors_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.sponsor_grey);
                        tabItem.setType(16);
                        break;
                    case 17:
                        tabItem.setFragment(new FloorPlanFragment());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        tabItem.setTabIconResId(AppResources.DrawableIds.floor_plan_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.floor_plan_grey);
                        tabItem.setType(17);
                        break;
                    case 18:
                        tabItem.setFragment(new OrganiserFragment());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        tabItem.setTabIconResId(AppResources.DrawableIds.orgnaiser_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.organiser_grey);
                        tabItem.setType(18);
                        break;
                    case 19:
                        tabItem.setFragment(new ShareFragment());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        tabItem.setTabIconResId(AppResources.DrawableIds.share_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.share_bottom_grey);
                        tabItem.setType(19);
                        break;
                    case 20:
                        tabItem.setFragment(new FeedFragment());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        tabItem.setTabIconResId(AppResources.DrawableIds.card_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.swipe_grey);
                        tabItem.setType(20);
                        break;
                    // Link tabs keep their url and link type, and use their numeric id as their
                    // type. BottomTabAdapter treats types above 100 as links: for example, id
                    // "105" with link type "weblink" gets a url extra and this WebViewFragment.
                    default:
                        tabItem.setFragment(new WebViewFragment());
                        tabItem.setTitle(tabsInfo.get(i).getTitle());
                        tabItem.setUrl(tabsInfo.get(i).getUrl());
                        tabItem.setLinkType(tabsInfo.get(i).getType());
                        tabItem.setTabIconResId(AppResources.DrawableIds.web_view_tab);
                        tabItem.setGreyIconResId(AppResources.DrawableIds.web_view_tab);
                        tabItem.setType(Integer.parseInt(tabsInfo.get(i).getId()));
                        break;
                }
                // tabList keeps the order of tabsInfo, and that order decides which four tabs
                // appear in the bottom bar.
                tabList.add(tabItem);
            }

            // The title and subtitle are blanked so the toolbar carries only the drawer indicator
            // and the menu.
            setSupportActionBar(toolbar);

            getSupportActionBar().setHomeAsUpIndicator(AppResources.DrawableIds.sandwitch_white);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle("");
            toolbar.setSubtitle("");

            coordinatorLayout = (CoordinatorLayout) findViewById(AppResources.ViewIds.coordinatorLayout);


            TextView demoBook = (TextView) findViewById(AppResources.ViewIds.demo_book);
            // Sponsors load and the demo view is hidden whatever the app_id string holds; the
            // click listener below is still attached to the hidden view.
            if(getString(AppResources.StringIds.app_id).equals("-1")) {
                initSponsors();
                demoBook.setVisibility(View.GONE);
            } else {
                initSponsors();
                demoBook.setVisibility(View.GONE);
            }

            demoBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDemoRequest();
                }
            });

            slideshowLayout = (LinearLayout) findViewById(AppResources.ViewIds.slideshow_layout);
            System.out.println("sponsors position" + sponsorsTitle);




            TextView version = (TextView) findViewById(AppResources.ViewIds.version);

            // Assigned only in this branch; every navigation method below toggles its visibility.
            addMoreContainer = (RelativeLayout) findViewById(AppResources.ViewIds.add_more_fragment);

            // A failure to build the version label is only logged, so the rest of the setup still
            // runs.
            try {
                version.setText(AppController.getInstance().getAppVersion("abc"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If reading the status throws, the event list is stacked in the overlay and the
            // toolbar and bottom bar are hidden. The setup below still continues, so the pagers
            // are built underneath it.
            try {
                // a user without a status is sent back to the event list
                user.getStatus().equals(1);
            } catch (Exception e) {
                e.printStackTrace();
                findViewById(AppResources.ViewIds.toolbar).setVisibility(View.GONE);
                findViewById(AppResources.ViewIds.tabBottom).setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                fragmentManager.beginTransaction().add(AppResources.ViewIds.add_more_fragment, new EventListFragment()).commit();
            }


            // setupWithViewPager further down rebuilds the tab set from the adapter, and the loop
            // after it gives each rebuilt tab its custom view with title and icon.
            topTabs = (TabLayout) findViewById(AppResources.ViewIds.tab_toolbar);
            topTabs.addTab(topTabs.newTab().setIcon(tabIcons[0]));
            topTabs.addTab(topTabs.newTab().setIcon(tabIcons[1]));
            topTabs.addTab(topTabs.newTab().setIcon(tabIcons[2]));
            topTabs.setTabGravity(TabLayout.GRAVITY_FILL);

            mainViewPager = (ViewPager) findViewById(AppResources.ViewIds.main_viewPager);


            // appVersion stays null if the package lookup fails.
            try {
                appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // checkAppVersion only queues a request, and any update dialog appears when the reply
            // arrives. The unread count, by contrast, is computed synchronously from the
            // notification database.
            checkAppVersion();

            checkUnreadNotifications();

            // Read once here; showScannerCheckDialog sets it again after a correct code.
            userVerified = user.isScannerVerified();


            // The page count argument is not used by the constructor; TopTabAdapter.getCount
            // returns tabCount instead.
            TopTabAdapter topAdapter = new TopTabAdapter(fragmentManager, topTabs.getTabCount());
            if (mainViewPager != null) mainViewPager.setAdapter(topAdapter);
            if (topTabs != null) {
                topTabs.setupWithViewPager(mainViewPager);
                for (int i = 0; i < topTabs.getTabCount(); i++) {
                    TabLayout.Tab tab = topTabs.getTabAt(i);
                    if (tab != null)
                        tab.setCustomView(topAdapter.getTabView(i));
                }
                // Highlights Home through its custom view (selectedTopTab is still 0 here). This
                // needs the loop above to have set the custom views first.
                topTabs.getTabAt(selectedTopTab).getCustomView().setSelected(true);
            }
            // Pager swipes move the top tab selection, and tab taps reach topAdapter, which moves
            // the pager; together the two listeners keep tabs and pages in step.
            mainViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(topTabs));
            topTabs.addOnTabSelectedListener(topAdapter);


            // Must be constructed after tabList is filled, because its field initializers copy
            // titles and icons from tabList at this moment.
            bottomAdapter = new BottomTabAdapter(fragmentManager, bottomTabs.getTabCount());
            bottomViewPager = (ViewPager) findViewById(AppResources.ViewIds.bottomViewPager);
            if (bottomViewPager != null) bottomViewPager.setAdapter(bottomAdapter);

            if (bottomViewPager != null && bottomTabs != null) {
                bottomTabs.setupWithViewPager(bottomViewPager);
                for (int i = 0; i < bottomTabs.getTabCount(); i++) {
                    TabLayout.Tab tab = bottomTabs.getTabAt(i);
                    if (tab != null)
                        tab.setCustomView(bottomAdapter.getTabView(i));
                }
            }
            // bottomAdapter receives both page changes and tab selections. Its page callbacks only
            // log, so the tab-selection callbacks drive what is shown.
            bottomViewPager.addOnPageChangeListener(bottomAdapter);
            bottomTabs.addOnTabSelectedListener(bottomAdapter);

            // Removes the More tab when every stored tab already fits. With 3 stored tabs the bar
            // holds tabs 0–2 plus More at 3, and removeTabAt(3) drops More. With 4, More sits at 4
            // and is removed. With 6, the bar shows four tabs plus More and nothing is removed.
            if (tabList.size() <= 4)
                bottomTabs.removeTabAt(tabList.size());
            try {
                // A notification launch opens the notification overlay. A work extra of
                // connectionfrag jumps the top pager to index 2, the Chat page.
                String tabAction = getIntent().getStringExtra("NotificationAction");
                System.out.println("It is in notification" + tabAction);
                if ("AllNotification".equals(tabAction) || getIntent().hasExtra("id"))
                    showNotificationFragment(tabAction);
                if ("connectionfrag".equals(getIntent().getStringExtra("work")))
                    mainViewPager.setCurrentItem(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }





    /**
     * Closes the drawer first if it is open. Otherwise, if an overlay was pushed onto the back
     * stack or any tab was selected since the last reset, it returns to the Home page of the top
     * pager. It then hides the bottom pager and overlay, empties tabHistory and pops every back
     * stack entry. Only when there is nothing to undo does it ask to exit.
     */
    @Override
    public void onBackPressed() {

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(AppResources.ViewIds.drawer_layout);


        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else {
            System.out.println("It is in on back press" + fragmentManager.getBackStackEntryCount());
            if (fragmentManager.getBackStackEntryCount() > 0 || tabHistory.size() > 0) {

                if (mainViewPager.getVisibility() == View.GONE)
                    mainViewPager.setVisibility(View.VISIBLE);

                if (bottomViewPager.getVisibility() == View.VISIBLE)
                    bottomViewPager.setVisibility(View.GONE);

                if (addMoreContainer.getVisibility() == View.VISIBLE)
                    addMoreContainer.setVisibility(View.GONE);
                topTabs.getTabAt(selectedTopTab).getCustomView().setSelected(true);
                bottomTabs.getTabAt(selectedBottomTab).getCustomView().setSelected(false);
                // Back always lands on Home, not on the previously selected tab.
                mainViewPager.setCurrentItem(0);
                topTabs.setSelectedTabIndicatorHeight(4);

                // Fully cleared, so the next back press with no new navigation shows the exit
                // dialog.
                while (!tabHistory.isEmpty()) {
                    tabHistory.pop();
                }
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so a notification
                // overlay and a sponsors overlay opened one after the other both go at once.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                showExitDialog();
            }
        }
    }


    /**
     * The badge menu item is shown, tinted with colorPrimaryDark, only when onCreate saw a tab
     * with id 14; otherwise it is hidden. The menu reference is kept in a field for later lookups.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(AppResources.MenuIds.main, menu);
        badgeItem = this.menu.findItem(AppResources.ViewIds.badge_icon);
        if (hasBadgeTab) {
            badgeIcon = badgeItem.getIcon();
            // mutate gives this icon its own drawable state, so the colour filter does not tint
            // other users of the same resource.
            badgeIcon.mutate();
            badgeIcon.setColorFilter(getResources().getColor(AppResources.ColorIds.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        } else {
            badgeItem.setVisible(false);


        }
        return true;
    }

    /**
     * On the badge icon, hides whichever pager is showing, clears its highlight and the top
     * indicator, and adds a BadgeFragment to the overlay. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == AppResources.ViewIds.badge_icon) {
            if(mainViewPager.getVisibility() == View.VISIBLE) {
                mainViewPager.setVisibility(View.GONE);
                topTabs.getTabAt(selectedTopTab).getCustomView().setSelected(false);
                topTabs.setSelectedTabIndicatorHeight(0);
            }
            if(bottomViewPager.getVisibility() == View.VISIBLE) {
                bottomViewPager.setVisibility(View.GONE);
                bottomTabs.getTabAt(selectedBottomTab).getCustomView().setSelected(false);
            }

            if(addMoreContainer.getVisibility() == View.GONE)
                addMoreContainer.setVisibility(View.VISIBLE);

            // The transaction is not put on the back stack, and each tap adds another
            // BadgeFragment on top of whatever the overlay already holds.
            fragmentManager.beginTransaction().add(AppResources.ViewIds.add_more_fragment, new BadgeFragment()).commit();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * The confirm button starts the home screen as a new task. This moves the app to the
     * background rather than finishing this activity.
     */
    private void showExitDialog() {

        new AlertDialog.Builder(this, AppResources.StyleIds.AppCompatAlertDialogStyle).setTitle("Are you sure you want to exit ?")
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .show();

    }



    /**
     * Does nothing until an event is set. Builds a plain-text invite from the saved user's name,
     * the event's share details and a store link for this package, then offers a chooser. A
     * failure to start the chooser is only logged.
     */
    public void shareEvent() {
        User user = AppController.getInstance().loadUser();
        if (event != null) {
            String name = event.getShareDetails();
            String date = event.getDateText();
            System.out.println("Event detail on share" + name + date);
            String shareSubText = user.getName() + " has invited you ";
            String shareBodyText = user.getName() + " is attending and has invited you to join." + "\n\n" + name
                    + "\nFor details, download app \nhttp://play.google.com/store/apps/details?id=" + getPackageName() + "\n";
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubText);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
            try {
                startActivity(Intent.createChooser(intent, "Share & Invite Via"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public OrganiserModel getOrganiser() {
        return organiser;
    }

    public void setOrganiser(OrganiserModel organiser) {
        this.organiser = organiser;
    }

    /**
     * Opens an email chooser prefilled with the saved user's name, email and phone. It starts for
     * result with request code 1021, which onActivityResult only forwards to fragments.
     */
    public void sendDemoRequest() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"mobile@events.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Demo Request from " + user.getName());
        email.putExtra(Intent.EXTRA_TEXT, "I am impressed with the Demo app and want to schedule a demo for the product.\n \nMy Contact Details:\n \n Name: " + user.getName() + "\n Email: " + user.getEmail()
                + "\n Phone: " + user.getPhone() + "\n\n" + " Thanks,\n" + user.getName());
        startActivityForResult(Intent.createChooser(email, "Choose"), 1021);
    }

    /**
     * Marks the app as running in AppController each time the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("It is in resume");
        AppController.getInstance().setAppRunning(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Every attached fragment receives every result first. The scanner result, request 5010
     * started by launchScanner, is then handled here.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        System.out.println("result in main activity" + requestCode + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The try keeps an exception thrown by any fragment from skipping the scanner handling
        // below.
        try {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (requestCode) {

            // Continues only on RESULT_OK with extras; the scanned text is read from the "result"
            // key.
            case 5010:
                if (resultCode == Activity.RESULT_OK) {
                    final Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        System.out.println("result in case" + bundle.getString("result"));
                        handleScanResult(bundle.getString("result"));
                    }
                }
                break;
        }

    }




    /**
     * Queues a GET to the store endpoint for this package. On a reply, both versions are stripped
     * of dots only to check that neither is empty. The installed version, passed through
     * AppController.getAppVersion, is then compared part by part with the store's raw version
     * string, and an older install opens the update dialog.
     */
    public void checkAppVersion() {
        String url = AppConfig.storeUrl + "api/market?app=" + getPackageName();
        Log.d("versiontest", "--compare before request--" + url);
        com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("versiontest", "--compare before request--" + response);
                try {
                    String storeVersion = response.getString("version").replace(".",""); //get Current Google Playstore app version
                    // Overwrites the appVersion field, so after a reply it holds the dotless form;
                    // for example "1.9.2" becomes "192".
                    appVersion = appVersion.replace(".","");
                    Log.d("versiontest", "--compare before request--" + response);
                    System.out.println("version compare" + appVersion + storeVersion);
                    if (StringUtils.isNotEmptyText(storeVersion) && StringUtils.isNotEmptyText(appVersion)) {
                        // A reply without "version" throws JSONException, which is caught and
                        // logged, so no dialog appears.
                        if (isOlderVersion(AppController.getInstance().getAppVersion(appVersion), response.getString("version"))) {
                            showUpdateDialog();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // Network and server errors are ignored, so a failed check shows nothing.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /** Whether the installed version (e.g. "1.9.2") is older than the store's ("1.10"), part by part. */
    private boolean isOlderVersion(String installed, String store) {
        // Splits on literal dots; the shorter list is padded with zeros in the loop.
        String[] mine = installed.split("\\."), theirs = store.split("\\.");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            // Integer.parseInt throws NumberFormatException for a non-numeric part such as "2b",
            // and this method does not catch it.
            int part = i < mine.length ? Integer.parseInt(mine[i]) : 0;
            int storePart = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
            // The first differing part decides. For "1.9.2" against "1.10": part 0 is 1 against 1,
            // and part 1 is 9 against 10, so 9 < 10 returns true. Comparing numbers rather than
            // strings is what puts 9 below 10.
            if (part != storePart)
                return part < storePart;
        }
        // All parts equal after padding, as with "2.0" against "2.0.0", counts as not older.
        return false;
    }

    /**
     * Not cancelable by back or an outside tap, so the user must choose CANCEL or UPDATE.
     */
    private void showUpdateDialog() {

        new AlertDialog.Builder(this, AppResources.StyleIds.AppCompatAlertDialogStyle).setMessage("Would you like to update application")
                .setTitle("New Update is available on store")
                .setCancelable(false)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openPlayStore();
                    }
                })
                .show();
    }

    /**
     * Tries the market scheme first and, when no app handles it, opens the store's web page for
     * the same package.
     */
    private void openPlayStore() {

        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        System.out.println("url for playstore" + getPackageName() + "go to market" + goToMarket);
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initSponsors() {
        loadSponsors();
    }

    /**
     * Binds the slideshow pager to an adapter over sponsorList, then fetches the listing. Online,
     * any cached entry for the URL is dropped first so the reply comes from the network. Offline,
     * the cached entry is left in place.
     */
    public void loadSponsors() {
        slideshowPager = (ViewPager) findViewById(AppResources.ViewIds.slideshow);
        // Extra query parameters from AppController are appended after the key parameters.
        String params = AppController.getInstance().buildParamString("abc");
        sponsorsUrl = AppConfig.baseUrl + "index.php/v2/listing?type=sponsor&key=" + getString(AppResources.StringIds.api_key) + "&keyuser=" + getString(AppResources.StringIds.api_user) + params;
        // the query carries the api keys, so only the base address is logged
        String loggedUrl = sponsorsUrl.substring(0, sponsorsUrl.indexOf('?'));
        Log.e("Sponsor api ", loggedUrl);
        System.out.println("sponsors listing api" + loggedUrl);
        sponsorAdapter = new ImagePagerAdapter(getApplicationContext(), sponsorList);
        slideshowPager.setAdapter(sponsorAdapter);

        // The cache entry is looked up and removed by the same full URL string, query included,
        // that the request uses.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (AppController.getInstance().getRequestQueue().getCache().get(sponsorsUrl) != null)
                AppController.getInstance().getRequestQueue().getCache().remove(sponsorsUrl);
            fetchSponsors(sponsorsUrl);
        } else fetchSponsors(sponsorsUrl);
    }


    /**
     * Decodes the reply using the charset from its headers, parses it as JSON and appends one
     * Sponsor per element of the data array. It then refreshes the slideshow and hides it when
     * still empty. Only a User-Agent header is sent.
     */
    private void fetchSponsors(String url) {
        CachingRequest sponsorsRequest = new CachingRequest(Request.Method.GET, url, 0L, new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {
                if (response != null) {
                    try {
                        responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A body that is not valid JSON returns before sponsorList is touched,
                        // leaving the slideshow as it was.
                        sponsorsJson = new JSONObject(responseBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        // A missing data array, or a missing company, title or logo in an element,
                        // throws JSONException and stops the loop. Entries added before that point
                        // remain in sponsorList.
                        JSONArray sponsors = sponsorsJson.getJSONArray("data");
                        for (int i = 0; i < sponsors.length(); i++) {
                            JSONObject sponsor = sponsors.optJSONObject(i);
                            Sponsor sponsorInfo = new Sponsor();
                            sponsorInfo.setCompany(sponsor.getString("company"));
                            sponsorInfo.setTitle(sponsor.getString("title"));
                            sponsorInfo.setLogo(sponsor.getString("logo"));

                            sponsorList.add(sponsorInfo); //add the Sponsor info in sponsorList
                        }
                        // Entries are appended to whatever sponsorList already held, so the
                        // emptiness check below counts earlier loads too.
                        sponsorAdapter.notifyDataSetChanged();
                        if (sponsorList.size() == 0)
                            slideshowPager.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text comes from getErrorMessage on a BaseActivity instance created
                // just for this call.
                BaseActivity baseActivity = new BaseActivity();
                String msg = baseActivity.getErrorMessage(error);

                // Errors while online change nothing. Offline, an empty slideshow is hidden;
                // otherwise the existing sponsors stay and an indefinite snackbar shows the
                // message.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    if (sponsorList.size() == 0)
                        slideshowPager.setVisibility(View.GONE);
                    else
                        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE).show();
                }
            }
        }) {
            // Only User-Agent is set. Unlike postAction and submitFeedback, headers from the
            // superclass are not merged in.
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(sponsorsRequest);
    }

    /**
     * Resets the count, then counts stored notifications whose read status is the string "false",
     * but only if the database file already exists. For example, three items with statuses
     * "false", "true" and "false" give 2. Checking the file first means the helper is only
     * constructed once a notification database is on disk.
     */
    public void checkUnreadNotifications() {
        unreadCount = 0;
        boolean doesDatabaseExist = getApplicationContext().getDatabasePath("notificationDatabaseManager.db").exists();

        if (doesDatabaseExist) {
            NotificationDatabaseHelper notificationDatabaseHelper = new NotificationDatabaseHelper(getApplicationContext());

            List<NotificationItem> notificationItems = notificationDatabaseHelper.getAllNotifications();
            for (NotificationItem notificationItem : notificationItems) {
                if (notificationItem.getReadStatus().equals("false"))
                    unreadCount++;
                System.out.println("database Exist" + unreadCount + notificationItems.size());
            }
            System.out.println("database Exist" + unreadCount + notificationItems.size() + "notification unread count" + unreadCount);
        } else {
            System.out.println("database doesnot Exist");
        }
    }

    /**
     * Set at the start of onCreate and shared by every fragment transaction and both pager
     * adapters.
     */
    FragmentManager fragmentManager;

    // setting up the bottom view pager adapter containing fragments of bottom bar tabs
    public class BottomTabAdapter extends FragmentPagerAdapter implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

        // the first four tabs (fewer if the event has fewer) and "More"
        private String[] bottomTitles = java.util.stream.Stream.concat(tabList.stream().limit(4).map(TabItem::getTitle), java.util.stream.Stream.of("More")).toArray(String[]::new);
        /**
         * bottomTitles and bottomIcons are built when the adapter is constructed, so later changes
         * to tabList are not reflected. For tabs A, B and C the titles are A, B, C, More, with
         * four icons and the more icon last. getCount uses the icon array's length, which always
         * equals the title array's length.
         */
        public int[] bottomIcons = java.util.stream.IntStream.concat(tabList.stream().limit(4).mapToInt(TabItem::getTabIconResId), java.util.stream.IntStream.of(AppResources.DrawableIds.more)).toArray();

        /**
         * FragmentPagerAdapter keeps the fragments it creates in the manager under a tag per
         * position, so getItem runs for a position only when no fragment for it is found there.
         */
        public BottomTabAdapter(FragmentManager fm, int page_count) {
            super(fm);
        }

        /**
         * The last position is the More page. Positions 0 to 3 return the stored fragment of the
         * matching tabList entry, first putting data on the activity's intent: the event for map
         * tabs (15), the organiser for organiser tabs (18), or the url for link tabs above 100
         * whose link type is weblink. Link tabs with any other link type get a new ShareFragment.
         * The result is also kept in currentFragment.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == bottomTitles.length - 1) {
                currentFragment = new MoreTabFragment();
            } else {
                if (position == 0) {
                    // The branches for positions 1, 2 and 3 repeat this same logic with their own
                    // index into tabList.
                    if (tabList.get(0).getType() == 15) {
                        getIntent().putExtra("Event Model", event);
                        currentFragment = tabList.get(0).getFragment();
                    } else if (tabList.get(0).getType() == 18) {
                        // organiser must already be set through setOrganiser, since its name is
                        // read before the extra is added.
                        System.out.println("organiser detail"+organiser.getName());
                        getIntent().putExtra("organiserModel", organiser);
                        currentFragment = tabList.get(0).getFragment();
                    } else if (tabList.get(0).getType() > 100) {
                        // The link type is compared exactly, so "Weblink" with a capital W would
                        // get a ShareFragment.
                        if (tabList.get(0).getLinkType().equals("weblink")) {
                            getIntent().putExtra("url", tabList.get(0).getUrl());
                            currentFragment = tabList.get(0).getFragment();
                        } else
                            currentFragment = new ShareFragment();
                    } else {
                        currentFragment = tabList.get(0).getFragment();
                    }

                } else if (position == 1) {
                    if (tabList.get(1).getType() == 15) {
                        getIntent().putExtra("Event Model", event);
                        currentFragment = tabList.get(1).getFragment();
                    } else if (tabList.get(1).getType() == 18) {
                        System.out.println("organiser detail"+organiser.getName());
                        getIntent().putExtra("organiserModel", organiser);
                        currentFragment = tabList.get(1).getFragment();
                    } else if (tabList.get(1).getType() > 100) {
                        if (tabList.get(1).getLinkType().equals("weblink")) {
                            getIntent().putExtra("url", tabList.get(1).getUrl());
                            currentFragment = tabList.get(1).getFragment();
                        } else
                            currentFragment = new ShareFragment();
                    } else {
                        currentFragment = tabList.get(1).getFragment();
                    }

                } else if (position == 2) {
                    if (tabList.get(2).getType() == 15) {
                        getIntent().putExtra("Event Model", event);
                        currentFragment = tabList.get(2).getFragment();
                    } else if (tabList.get(2).getType() == 18) {
                        System.out.println("organiser detail"+organiser.getName());
                        getIntent().putExtra("organiserModel", organiser);
                        currentFragment = tabList.get(2).getFragment();
                    } else if (tabList.get(2).getType() > 100) {
                        if (tabList.get(2).getLinkType().equals("weblink")) {
                            getIntent().putExtra("url", tabList.get(2).getUrl());
                            currentFragment = tabList.get(2).getFragment();
                        } else
                            currentFragment = new ShareFragment();
                    } else {
                        currentFragment = tabList.get(2).getFragment();
                    }

                } else if (position == 3) {
                    if (tabList.get(3).getType() == 15) {
                        getIntent().putExtra("Event Model", event);
                        currentFragment = tabList.get(3).getFragment();
                    } else if (tabList.get(3).getType() == 18) {
                        System.out.println("organiser detail"+organiser.getName());
                        getIntent().putExtra("organiserModel", organiser);
                        currentFragment = tabList.get(3).getFragment();
                    } else if (tabList.get(3).getType() > 100) {
                        if (tabList.get(3).getLinkType().equals("weblink")) {
                            getIntent().putExtra("url", tabList.get(3).getUrl());
                            currentFragment = tabList.get(3).getFragment();
                        } else
                            currentFragment = new ShareFragment();
                    } else {
                        currentFragment = tabList.get(3).getFragment();
                    }

                }

            }

            return currentFragment;
        }

        /**
         * Includes the More page, so it is one more than the stored tabs shown: at most five.
         */
        @Override
        public int getCount() {
            return bottomIcons.length;
        }

        /**
         * Each call inflates a fresh tab view with the title and icon for that position. The
         * bottomIcon field ends up pointing at the icon of the last view built.
         */
        public View getTabView(int position) {
            View v = LayoutInflater.from(MainActivity.this).inflate(AppResources.LayoutIds.app_main_bottombar, null);
            TextView title = (TextView) v.findViewById(AppResources.ViewIds.title);
            title.setText(bottomTitles[position]);
            bottomIcon = (ImageView) v.findViewById(AppResources.ViewIds.icon);
            bottomIcon.setImageResource(bottomIcons[position]);
            return v;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return bottomTitles[position];
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            System.out.println("It is in tabbottom pageselected" + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Shows the bottom pager on the tapped page, hides the top pager and the overlay, removes
         * the top highlight and indicator, and records the move in tabHistory. selectedBottomTab
         * is set first because the top adapter and onBackPressed later read it to clear this tab's
         * highlight.
         */
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            int position = tab.getPosition();
            System.out.println("It is in tabBottomSelec" + tab + selectedTopTab);
            selectedBottomTab = position;

            topTabs.setSelectedTabIndicatorHeight(0);

            topTabs.getTabAt(selectedTopTab).getCustomView().setSelected(false);

            bottomViewPager.setCurrentItem(bottomTabs.getSelectedTabPosition());
            // The first entry pushed is always 0 and later entries hold the bottom position,
            // though only the stack's size is ever used.
            if(tabHistory.empty()) {
                tabHistory.push(0);
            } else {
                tabHistory.push(selectedBottomTab);
            }

            if (bottomViewPager.getVisibility() == View.GONE)
                bottomViewPager.setVisibility(View.VISIBLE);
            if (mainViewPager.getVisibility() == View.VISIBLE)
                mainViewPager.setVisibility(View.GONE);

            if (addMoreContainer.getVisibility() == View.VISIBLE)
                addMoreContainer.setVisibility(View.GONE);
            System.out.println("It is in app_main_bottombar" + position);
        }

        /**
         * Clears the highlight of the tab being left. TabLayout calls this for the old tab before
         * it calls onTabSelected for the new one.
         */
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            unselectedBottomTab = tab.getPosition();
            bottomTabs.getTabAt(unselectedBottomTab).getCustomView().setSelected(false);

            System.out.println("It is in tabBottom unselected" + unselectedBottomTab);

        }

        /**
         * Tapping the current bottom tab again, for instance after an overlay or the top pager
         * took the screen, brings the bottom pager back on that page and restores its highlight.
         * Unlike onTabSelected, it leaves tabHistory untouched.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

            int position = tab.getPosition();
            System.out.println("It is in tabBottom Reselected" + tab + selectedTopTab + position);
            selectedBottomTab = position;
            bottomTabs.getTabAt(selectedBottomTab).getCustomView().setSelected(true);

            if (addMoreContainer.getVisibility() == View.VISIBLE)
                addMoreContainer.setVisibility(View.GONE);

            if (bottomViewPager.getVisibility() == View.GONE)
                bottomViewPager.setVisibility(View.VISIBLE);
            if (mainViewPager.getVisibility() == View.VISIBLE)
                mainViewPager.setVisibility(View.GONE);

            topTabs.getTabAt(selectedTopTab).getCustomView().setSelected(false);
            topTabs.setSelectedTabIndicatorHeight(0);

            bottomViewPager.setCurrentItem(bottomTabs.getSelectedTabPosition());
            if (position == 0) {
                System.out.println("It is in first tab" + selectedBottomTab);
                bottomTabs.getTabAt(selectedBottomTab).getCustomView().setSelected(true);
            }
        }

    }

    //setting up main view pager
    public class TopTabAdapter extends FragmentPagerAdapter implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

        /**
         * The page count argument is not used; getCount returns tabCount.
         */
        public TopTabAdapter(FragmentManager fm, int page_count) {
            super(fm);
        }

        /**
         * Creates a new Home, Feed or Connections fragment for positions 0, 1 and 2. Creating Home
         * also clears the first bottom tab's highlight, so that bottom tab must already have its
         * custom view. Any other position returns whatever currentFragment held last.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                currentFragment = new HomeFragment();
                bottomTabs.getTabAt(0).getCustomView().setSelected(false);
            } else if (position == 1) {
                currentFragment = new FeedFragment();
            } else if (position == 2) {
                currentFragment = new ConnectionsFragment();
            }

            return currentFragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        /**
         * Home (position 0) shows its icon at natural size on a border background with no title;
         * Feed and Chat show both title and icon.
         */
        public View getTabView(int position) {
            View v = LayoutInflater.from(MainActivity.this).inflate(AppResources.LayoutIds.top_tab_layout, null);
            TextView title = (TextView) v.findViewById(AppResources.ViewIds.title);
            title.setText(topTabTitles[position]);
            ImageView icon = (ImageView) v.findViewById(AppResources.ViewIds.icon);
            icon.setImageResource(tabIcons[position]);
            if (position == 0) {
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                icon.setBackground(getResources().getDrawable(AppResources.DrawableIds.border));
                icon.setLayoutParams(params);
                title.setVisibility(View.GONE);
            } else
                icon.setImageResource(tabIcons[position]);
            return v;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Any page change of the top pager forces it visible and hides the bottom pager;
         * notifyDataSetChanged then asks the pager to rebind its pages.
         */
        @Override
        public void onPageSelected(int position) {

            System.out.println("It is in main pageslected" + position);

            bottomViewPager.setVisibility(View.GONE);
            mainViewPager.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Mirrors the bottom adapter: shows the top pager, hides the bottom pager and the overlay,
         * highlights the tapped tab and clears the bottom highlight. The indicator line is hidden
         * for Home and 4 pixels tall for Feed and Chat.
         */
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            bottomTabs.setSelected(false);
            int position = tab.getPosition();
            selectedTopTab = position;
            topTabs.getTabAt(selectedTopTab).getCustomView().setSelected(true);
            if (bottomViewPager.getVisibility() == View.VISIBLE)
                bottomViewPager.setVisibility(View.GONE);
            if (addMoreContainer.getVisibility() == View.VISIBLE)
                addMoreContainer.setVisibility(View.GONE);
            if (mainViewPager.getVisibility() == View.GONE) {
                topTabs.setSelectedTabIndicatorHeight(4);
                mainViewPager.setVisibility(View.VISIBLE);
            }

            // Same push rule as the bottom adapter; only the stack's size matters to
            // onBackPressed.
            if(tabHistory.empty()){
                tabHistory.push(0);
            } else {
                tabHistory.push(selectedTopTab);
            }

            if (position == 0)
                topTabs.setSelectedTabIndicatorHeight(0);
            else
                topTabs.setSelectedTabIndicatorHeight(4);

            mainViewPager.setCurrentItem(topTabs.getSelectedTabPosition());
            System.out.println("It is in tabMain selected" + position + selectedBottomTab);
            bottomTabs.getTabAt(selectedBottomTab).getCustomView().setSelected(false);
        }

        /**
         * Points selectedTopTab at the tab being left so its highlight can be cleared; the
         * onTabSelected that follows sets it to the new tab.
         */
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            System.out.println("It is in tabMain unselected" + tab.getPosition());
            selectedTopTab = tab.getPosition();
            topTabs.getTabAt(selectedTopTab).getCustomView().setSelected(false);
        }

        /**
         * Re-tapping a top tab returns from an overlay or the bottom pager to that page, using the
         * same highlight and indicator rules as onTabSelected. It leaves tabHistory untouched.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            System.out.println("It is tabMainresel" + tab.getPosition());
            mainViewPager.setCurrentItem(topTabs.getSelectedTabPosition());
            bottomTabs.getTabAt(selectedBottomTab).getCustomView().setSelected(false);
            topTabs.getTabAt(selectedTopTab).getCustomView().setSelected(true);
            if (bottomViewPager.getVisibility() == View.VISIBLE)
                bottomViewPager.setVisibility(View.GONE);
            if (addMoreContainer.getVisibility() == View.VISIBLE)
                addMoreContainer.setVisibility(View.GONE);
            if (mainViewPager.getVisibility() == View.GONE) {
                mainViewPager.setVisibility(View.VISIBLE);
                topTabs.setSelectedTabIndicatorHeight(4);
            }
            int position = tab.getPosition();
            selectedTopTab = position;
            if (position == 0)
                topTabs.setSelectedTabIndicatorHeight(0);
            else
                topTabs.setSelectedTabIndicatorHeight(4);

            System.out.println("It is in tabMain Reselected" + position);
        }
    }

    /**
     * Hides whichever pager is showing, clears its highlight and adds a NotificationFragment to
     * the overlay.
     */
    private void showNotificationFragment(String value) {
        System.out.println("It is in notification fragment");
        System.out.println("It is in all notification fragment");

        if (mainViewPager.getVisibility() == View.VISIBLE) {
            mainViewPager.setVisibility(View.GONE);
            topTabs.getTabAt(selectedTopTab).getCustomView().setSelected(false);
            topTabs.setSelectedTabIndicatorHeight(0);
        }
        if (bottomViewPager.getVisibility() == View.VISIBLE) {
            bottomViewPager.setVisibility(View.GONE);
            bottomTabs.getTabAt(selectedBottomTab).getCustomView().setSelected(false);
        }

        if (addMoreContainer.getVisibility() == View.GONE)
            addMoreContainer.setVisibility(View.VISIBLE);

        // Added to the back stack, so onBackPressed sees a non-empty stack and removes it with the
        // full pop. Using add rather than replace keeps earlier overlay fragments beneath it.
        fragmentManager.beginTransaction().addToBackStack("NotificationFragment").add(AppResources.ViewIds.add_more_fragment, new NotificationFragment()).commit();
    }

    /**
     * Shows the sponsors list in the overlay, hiding both pagers and the top highlight. It is put
     * on the back stack so back removes it.
     */
    public void showSponsorsFragment() {
        if (addMoreContainer.getVisibility() == View.GONE)
            addMoreContainer.setVisibility(View.VISIBLE);
        topTabs.getTabAt(selectedTopTab).getCustomView().setSelected(false);
        topTabs.setSelectedTabIndicatorHeight(0);
        if (mainViewPager.getVisibility() == View.VISIBLE)
            mainViewPager.setVisibility(View.GONE);
        if (bottomViewPager.getVisibility() == View.VISIBLE)
            bottomViewPager.setVisibility(View.GONE);
        fragmentManager.beginTransaction().addToBackStack("Sponsors").add(AppResources.ViewIds.add_more_fragment, new SponsorsFragment()).commit();
    }

    /**
     * The entered text must equal the event's security code exactly. On a match, the verified flag
     * is saved with the user so later check-ins skip this dialog, and the camera flow starts. A
     * wrong code only shows a toast and leaves the dialog open.
     */
    private void showScannerCheckDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, AppResources.StyleIds.AppCompatAlertDialogStyle);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(AppResources.LayoutIds.scanner_user_check, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        securityCheck = (EditText) dialogView.findViewById(AppResources.ViewIds.security_check);
        Button enter = (Button) dialogView.findViewById(AppResources.ViewIds.enter);

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (securityCheck.getText().toString().equals(event.getSecurityCode())) {
                    user.setScannerVerified(true);
                    AppController.getInstance().saveUser(user);
                    requestCameraAndScan();
                    userVerified=true;
                    dialog.cancel();
                } else
                    Toast.makeText(getApplicationContext(), "Incorrect code", Toast.LENGTH_LONG).show();
            }
        });

    }
    /**
     * Starts the scanner activity with request code 5010, which onActivityResult routes to
     * handleScanResult. If the scanner is already in the task, CLEAR_TOP removes the activities
     * above it.
     */
    private void launchScanner() {
        try {

            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 5010);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * With permission already held, the scanner starts at once. Otherwise the permission is
     * requested, and onRequestPermissionsResult launches the scanner on a grant.
     */
    private void requestCameraAndScan() {
        // 4 is the camera permission request code
        if (PermissionHelper.hasPermission(this, 4)) {
            launchScanner();
        } else {

            scanRequested = true;
            PermissionHelper.requestPermission(4, MainActivity.this);
        }
    }


    /**
     * Semicolons count as commas before splitting, so the first field is the text before the first
     * separator of either kind. That field must contain "Registration", and the badge is then
     * everything from index 20 on; a 26-character field yields its last 6 characters. A field
     * shorter than 20 characters throws, which is caught and clears the badge. A non-empty badge
     * triggers the connect request.
     */
    private void handleScanResult(String result) {
        System.out.println("data after scan is" + result);
        String modifiedResults = result.replaceAll(";", ",");
        String parts[] = modifiedResults.split(",");
        System.out.println("data after replace is" + modifiedResults + parts[0]);
        try {
            if (parts[0].contains("Registration"))


                scannedBadge = parts[0].substring(20);

            else {
                scannedBadge = null;

                Toast.makeText(getBaseContext(), "Incorrect Badge", Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            scannedBadge = null;
            e.printStackTrace();
        }

        if (StringUtils.isNotEmptyText(scannedBadge))

            postAction("autoConnect");

    }

    /**
     * Entry point for badge scanning. Unverified users first pass the security-code dialog;
     * verified ones go straight to the camera permission check.
     */
    public void startCheckIn() {
        if (!userVerified) {
            showScannerCheckDialog();
        } else {
            requestCameraAndScan();
        }
    }

    /**
     * Posts a "notGone" feedback or an "autoConnect" connect request.
     *
     * @param action notGone or autoConnect
     */
    private void postAction(final String action) {


        // The progress dialog is shown, and made non-cancelable, only for autoConnect.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Please wait");
        Map<String, String> params = new HashMap<>();
        params.put("key", getString(AppResources.StringIds.api_key));
        params.put("event_id", user.getEventId());
        params.put("user", "encode_" + user.getUserId() + "_" + user.getToken());
        // notGone posts post-event feedback marked visited 0. autoConnect posts a connect request
        // for scannedBadge, with a source that includes this app's id. Any other action sends only
        // the key, event and user fields.
        if (action.equals("notGone")) {
            params.put("source", "41");
            progress.setTitle("Submitting feedback");
            params.put("action", "feedback");
            params.put("feedback_type", "post_event");
            params.put("visited", "0");
        } else if (action.equals("autoConnect")) {
            params.put("receiverBadge", scannedBadge);
            params.put("connectStatus", "1");
            params.put("euser", "1");
            params.put("action", "connect");
            params.put("source", "eAPP-LCTool-" + getString(AppResources.StringIds.app_id));
            params.put("message", "We both are connected now");
            params.put("attendFlag", "1");
            progress.show();
            progress.setCancelable(false);
        }


        System.out.println("params in activity" + params.keySet());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.baseUrl + "index.php/v2/auth/", params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println("rating and review response" + response);
                if (progress.isShowing())
                    progress.cancel();

                try {
                    String status = response.getString("status");
                    // Only status "1" and "0" are handled. Any other value shows nothing, and a
                    // missing status throws JSONException, which is only logged.
                    if (status.equals("1")) {
                        if (action.equals("notGone"))
                            Toast.makeText(getBaseContext(), "Your feedback is successfully sent", Toast.LENGTH_SHORT).show();
                        else if (action.equals("autoConnect")) {
                            if (progress.isShowing())
                                progress.cancel();
                            String connectRelation = response.optString("connectRelation");
                            // Both friend and request-sent count as connected; any other relation
                            // is shown to the user in the toast.
                            if (connectRelation.equals("friend") || connectRelation.equals("request-sent")) {
                                String receiverId = null;
                                try {
                                    receiverId = response.optString("receiver_id");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String connectId = null;
                                try {
                                    connectId = response.optString("connect_id");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The contact card opens only when the reply carries both ids.
                                // optString returns an empty string for a missing key, so the
                                // catches above do not fire for missing fields.
                                if (StringUtils.isNotEmptyText(receiverId) && StringUtils.isNotEmptyText(connectId)) {
                                    Intent newIntent = new Intent(MainActivity.this, VBCard.class);
                                    newIntent.putExtra("activity", "badge_scanned");
                                    newIntent.putExtra("user_id", receiverId);
                                    newIntent.putExtra("connect_id", connectId);
                                    startActivity(newIntent);
                                }

                                Toast.makeText(getBaseContext(), "Successfully connected", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(getBaseContext(), "Your request is " + connectRelation, Toast.LENGTH_SHORT).show();

                        }
                    } else if (status.equals("0")) {
                        if (progress.isShowing())
                            progress.cancel();
                        Toast.makeText(getBaseContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress.isShowing())
                    progress.cancel();
                System.out.println("error in volley" + error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                // Starts from the superclass headers and then puts User-Agent, replacing any
                // User-Agent already present.
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                return headers;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Forwards the result to every non-null fragment first, then handles request 4 itself. A grant
     * launches the scanner only when this activity made the request; a denial offers to open this
     * app's page in system settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null)
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        switch (requestCode) {

            case 4:
            {
                System.out.println("It is in permission");
                // An empty grantResults array counts as a denial and shows the settings dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (scanRequested) {
                        launchScanner();
                    }


                } else {
                    AlertDialog dialog = new AlertDialog.Builder(this, AppResources.StyleIds.AppCompatAlertDialogStyle).setTitle("Permission Denied")
                            .setMessage("Grant camera permission")
                            .setPositiveButton("go to setting", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();


                    dialog.show();
                }
            }

            break;
        }
    }

    /**
     * Non-cancelable, so only its three buttons close it: submit sends the rating and text, cancel
     * just closes, and the not-attended button posts notGone feedback. event must be set, since
     * its name is shown in the dialog.
     */
    public void showFeedbackDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, AppResources.StyleIds.AppCompatAlertDialogStyle);

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(AppResources.LayoutIds.feedback_custom_dialog, null);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        final EditText reviewText = (EditText) dialogView.findViewById(AppResources.ViewIds.feedback_text);
        Button submit = (Button) dialogView.findViewById(AppResources.ViewIds.submit);
        Button cancel = (Button) dialogView.findViewById(AppResources.ViewIds.cancel);
        Button doneBtn = (Button) dialogView.findViewById(AppResources.ViewIds.not_go);
        TextView eventName = (TextView) dialogView.findViewById(AppResources.ViewIds.event_name);
        eventName.setText(event.getName());

        final RatingBar ratingbar = (RatingBar) dialogView.findViewById(AppResources.ViewIds.rate_event);
        reviewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the dialog window to resize mode when the text field is tapped, so the
                // keyboard does not cover the field.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Float userRating = ratingbar.getRating();
                String review = reviewText.getText().toString();
                System.out.println("rating and text is" + userRating + review);
                submitFeedback(userRating, review);
                dialog.cancel();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postAction("notGone");
                dialog.cancel();
            }
        });

    }

    /**
     * Posts post-event feedback with the rating and the text, marked visited 1 (notGone sends 0),
     * and shows a toast when the status is "1". Other statuses show nothing, and errors are only
     * printed.
     */
    private void submitFeedback(final Float userRating, final String reviewText) {
        final ProgressDialog progress = new ProgressDialog(getBaseContext());
        progress.setTitle("Submitting feedback");
        progress.setMessage("Please wait");
        progress.setCancelable(false);
        Map<String, String> params = new HashMap<>();
        params.put("key", getString(AppResources.StringIds.api_key));
        params.put("source", "41");
        params.put("action", "feedback");
        params.put("event_id", event.getId());
        params.put("feedback_type", "post_event");
        // Float.toString keeps the decimal form, so three and a half stars is sent as "3.5" and
        // four stars as "4.0".
        params.put("rating", userRating.toString());
        params.put("message", reviewText);
        params.put("euser", "1");
        params.put("visited", "1");
        params.put("user", "encode_" + user.getUserId() + "_" + user.getToken());


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.baseUrl + "index.php/v2/auth/", params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println("rating and review response" + response);
                progress.cancel();
                try {
                    String status = response.getString("status");
                    if (status.equals("1"))
                        Toast.makeText(getBaseContext(), "Your feedback is successfully sent", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.cancel();
                System.out.println("error in volley" + error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                // Same header handling as postAction: the superclass headers plus a User-Agent
                // that replaces any existing one.
                Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                return headers;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


}
