/*
 * Sorts the app's resource ids into static holder classes by kind: layouts, views, drawables,
 * strings, colors, styles, animations and menus. Screens can then write
 * AppResources.LayoutIds.home. Each constant is set once, when its holder class is first used, and
 * nothing is computed. HomeFragment, OrganiserFragment, SettingFragment, ShareFragment and
 * WebViewFragment read their layouts, views and strings through these holders.
 * ExhibitorProductList uses R directly for some of the same ids, so both spellings refer to the
 * same resources.
 */
package com.app.resources;

import com.event.app.R;

/** The app's resource ids, by kind; each is the id of the same name in R. */
public final class AppResources {

    /**
     * The private constructor means no instance is ever made; only the static nested holders are
     * used.
     */
    private AppResources() {
    }

    /**
     * Layout ids passed to inflate. Adding a layout means adding a constant here with the same
     * name, or reading it straight from R as ExhibitorProductList does.
     */
    public static final class LayoutIds {
        public static final int agenda_all_days = R.layout.agenda_all_days;
        public static final int agenda_row = R.layout.agenda_row;
        public static final int app_main = R.layout.app_main;
        public static final int app_main_autocomplete = R.layout.app_main_autocomplete;
        public static final int app_main_bottombar = R.layout.app_main_bottombar;
        public static final int chat_message_right = R.layout.chat_message_right;
        public static final int event_list_row = R.layout.event_list_row;
        public static final int exhibitors = R.layout.exhibitors;
        public static final int exhibitors_fragment = R.layout.exhibitors_fragment;
        /**
         * ExhibitorProductList inflates R.layout.exhibitors_row for its rows, which is this same
         * id.
         */
        public static final int exhibitors_row = R.layout.exhibitors_row;
        public static final int feedback_custom_dialog = R.layout.feedback_custom_dialog;
        public static final int feeds = R.layout.feeds;
        public static final int feeds_row = R.layout.feeds_row;
        /**
         * Inflated by HomeFragment as the event details tab.
         */
        public static final int home = R.layout.home;
        public static final int login_page = R.layout.login_page;
        public static final int more_tab_layout = R.layout.more_tab_layout;
        public static final int myconnection_row = R.layout.myconnection_row;
        public static final int notifcation_row = R.layout.notifcation_row;
        public static final int notification = R.layout.notification;
        /**
         * OrganiserFragment inflates organiser as its view and passes organiser_row to
         * OrganiserAdapter as the row layout.
         */
        public static final int organiser = R.layout.organiser;
        public static final int organiser_row = R.layout.organiser_row;
        public static final int product_row = R.layout.product_row;
        public static final int scanner_user_check = R.layout.scanner_user_check;
        public static final int set_reminder_dialog = R.layout.set_reminder_dialog;
        /**
         * setting is inflated by SettingFragment and share by ShareFragment; each layout must
         * contain the view id that fragment looks up (logout and share_button).
         */
        public static final int setting = R.layout.setting;
        public static final int share = R.layout.share;
        public static final int speakers = R.layout.speakers;
        public static final int speakers_row = R.layout.speakers_row;
        public static final int sponsors = R.layout.sponsors;
        public static final int sponsors_row = R.layout.sponsors_row;
        public static final int swipe_tab = R.layout.swipe_tab;
        public static final int tab_row = R.layout.tab_row;
        public static final int top_tab_layout = R.layout.top_tab_layout;
        public static final int view_footerloading = R.layout.view_footerloading;
        public static final int view_footernodata = R.layout.view_footernodata;
        public static final int visitors = R.layout.visitors;
        public static final int visitors_row = R.layout.visitors_row;
        /**
         * Inflated by WebViewFragment, which expects toolbar, webView and progressBar inside it.
         */
        public static final int web_view = R.layout.web_view;
    }

    /**
     * View ids looked up with findViewById. Several names differ only by case or an underscore,
     * such as progressBar and progress_bar, or webView and webview; each pair is two separate ids.
     * Looking up the wrong one in a layout that lacks it gives null.
     */
    public static final class ViewIds {
        public static final int action = R.id.action;
        public static final int action_layout = R.id.action_layout;
        public static final int add_more_fragment = R.id.add_more_fragment;
        public static final int agendaReminder = R.id.agendaReminder;
        public static final int agenda_endtime = R.id.agenda_endtime;
        public static final int announcement_text = R.id.announcement_text;
        public static final int background_image = R.id.background_image;
        public static final int badgeCount = R.id.badgeCount;
        public static final int badgeCountText = R.id.badgeCountText;
        public static final int badge_icon = R.id.badge_icon;
        public static final int boothnmbr = R.id.boothnmbr;
        public static final int bottomViewPager = R.id.bottomViewPager;
        public static final int button_ = R.id.button_;
        public static final int cancel = R.id.cancel;
        public static final int cancel_otp = R.id.cancel_otp;
        public static final int clearable_button = R.id.clearable_button;
        public static final int clearable_button_clear = R.id.clearable_button_clear;
        public static final int close = R.id.close;
        public static final int color_view = R.id.color_view;
        /**
         * HomeFragment shows this view when a load fails with no network, and a tap on it retries
         * the load.
         */
        public static final int con_problem_view = R.id.con_problem_view;
        public static final int confirm = R.id.confirm;
        /**
         * Same id as the R.id.connect_btn that ExhibitorProductList hides in each exhibitor row.
         */
        public static final int connect_btn = R.id.connect_btn;
        /**
         * The exhibitor row's title, content, boothnmbr and exhibitor_logo views are read under
         * these same names straight from R in ExhibitorProductList.
         */
        public static final int content = R.id.content;
        public static final int coordinatorLayout = R.id.coordinatorLayout;
        public static final int custom_email = R.id.custom_email;
        public static final int custom_signUp_view = R.id.custom_signUp_view;
        public static final int date = R.id.date;
        public static final int datelayout = R.id.datelayout;
        public static final int default_connection_msg = R.id.default_connection_msg;
        /**
         * The name is spelled defualt_message and is used that way by both HomeFragment and
         * OrganiserFragment; renaming it means changing the layouts and both fragments.
         */
        public static final int defualt_message = R.id.defualt_message;
        public static final int demo_book = R.id.demo_book;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int edit_profile = R.id.edit_profile;
        public static final int email = R.id.email;
        public static final int email_login_btn = R.id.email_login_btn;
        public static final int enter = R.id.enter;
        public static final int event_code = R.id.event_code;
        public static final int event_code_base_login = R.id.event_code_base_login;
        public static final int event_code_heading = R.id.event_code_heading;
        public static final int event_code_msg = R.id.event_code_msg;
        public static final int event_date = R.id.event_date;
        public static final int event_description = R.id.event_description;
        public static final int event_details = R.id.event_details;
        public static final int event_logo = R.id.event_logo;
        public static final int event_name = R.id.event_name;
        public static final int event_venue = R.id.event_venue;
        public static final int exhibitorCountText = R.id.exhibitorCountText;
        public static final int exhibitor_logo = R.id.exhibitor_logo;
        public static final int fb_login_button = R.id.fb_login_button;
        public static final int feedback_text = R.id.feedback_text;
        public static final int forgot_password = R.id.forgot_password;
        public static final int full_image = R.id.full_image;
        public static final int full_row = R.id.full_row;
        public static final int headline = R.id.headline;
        public static final int icon = R.id.icon;
        public static final int image1 = R.id.image1;
        public static final int image2 = R.id.image2;
        public static final int image3 = R.id.image3;
        public static final int layout_no_request = R.id.layout_no_request;
        public static final int linkedin_login_btn = R.id.linkedin_login_btn;
        public static final int list_by_recycler = R.id.list_by_recycler;
        public static final int ll_agenda_bg = R.id.ll_agenda_bg;
        public static final int ll_cancel = R.id.ll_cancel;
        public static final int ll_login_btn = R.id.ll_login_btn;
        public static final int ll_main = R.id.ll_main;
        public static final int ll_progress_bar = R.id.ll_progress_bar;
        public static final int ll_webview = R.id.ll_webview;
        public static final int loading_bar = R.id.loading_bar;
        public static final int loading_bar_inspeaker = R.id.loading_bar_inspeaker;
        public static final int loginLayout = R.id.loginLayout;
        public static final int login_email_edit_text = R.id.login_email_edit_text;
        public static final int login_password_edit_text = R.id.login_password_edit_text;
        /**
         * SettingFragment attaches its sign-out click to the view with this id.
         */
        public static final int logout = R.id.logout;
        public static final int lv_agenda = R.id.lv_agenda;
        public static final int main_view = R.id.main_view;
        public static final int main_viewPager = R.id.main_viewPager;
        public static final int message = R.id.message;
        public static final int moreTab = R.id.moreTab;
        public static final int msg_date = R.id.msg_date;
        public static final int name = R.id.name;
        public static final int no_alert = R.id.no_alert;
        public static final int no_data_footer_txt = R.id.no_data_footer_txt;
        public static final int not_go = R.id.not_go;
        public static final int notes_date = R.id.notes_date;
        public static final int notes_text = R.id.notes_text;
        public static final int notes_vew = R.id.notes_vew;
        public static final int notification_list = R.id.notification_list;
        public static final int notification_view = R.id.notification_view;
        public static final int on_going = R.id.on_going;
        public static final int option_text = R.id.option_text;
        public static final int or_logic = R.id.or_logic;
        public static final int or_view = R.id.or_view;
        /**
         * OrganiserFragment puts the address in organiser_address and the single contact row in
         * organiser_list.
         */
        public static final int organiser_address = R.id.organiser_address;
        public static final int organiser_list = R.id.organiser_list;
        public static final int phone = R.id.phone;
        public static final int productCount = R.id.productCount;
        public static final int products = R.id.products;
        public static final int products_ll = R.id.products_ll;
        public static final int profileImage = R.id.profileImage;
        public static final int profilePic = R.id.profilePic;
        public static final int profile_pic = R.id.profile_pic;
        /**
         * WebViewFragment uses progressBar, while HomeFragment uses progress_bar.
         */
        public static final int progressBar = R.id.progressBar;
        public static final int progress_bar = R.id.progress_bar;
        public static final int rate_event = R.id.rate_event;
        public static final int recieve_date = R.id.recieve_date;
        public static final int recieve_msg = R.id.recieve_msg;
        public static final int recieve_view = R.id.recieve_view;
        public static final int recycler_view = R.id.recycler_view;
        public static final int refresh_layout = R.id.refresh_layout;
        public static final int resent_otp = R.id.resent_otp;
        public static final int restricted_msg = R.id.restricted_msg;
        public static final int restricted_title = R.id.restricted_title;
        public static final int rl_badge_layout = R.id.rl_badge_layout;
        public static final int rl_bookmark = R.id.rl_bookmark;
        public static final int rl_exhibitor = R.id.rl_exhibitor;
        public static final int rl_notification = R.id.rl_notification;
        public static final int rl_request_layout = R.id.rl_request_layout;
        public static final int rl_select_event = R.id.rl_select_event;
        public static final int rl_setting = R.id.rl_setting;
        public static final int row_view = R.id.row_view;
        public static final int search_box = R.id.search_box;
        public static final int search_exhibitors = R.id.search_exhibitors;
        public static final int search_friend = R.id.search_friend;
        public static final int search_visitor = R.id.search_visitor;
        public static final int security_check = R.id.security_check;
        public static final int select_event = R.id.select_event;
        public static final int send_date = R.id.send_date;
        public static final int send_msg = R.id.send_msg;
        public static final int sender_view = R.id.sender_view;
        public static final int shareLayout = R.id.shareLayout;
        /**
         * ShareFragment's only click target.
         */
        public static final int share_button = R.id.share_button;
        public static final int show = R.id.show;
        public static final int sign_in_msg = R.id.sign_in_msg;
        public static final int signup_btn = R.id.signup_btn;
        public static final int sixty_minutes = R.id.sixty_minutes;
        public static final int slideshow = R.id.slideshow;
        public static final int slideshow_layout = R.id.slideshow_layout;
        public static final int speaker_and_visitor_list = R.id.speaker_and_visitor_list;
        public static final int sponser_image = R.id.sponser_image;
        public static final int submit = R.id.submit;
        public static final int support_badgeCount = R.id.support_badgeCount;
        public static final int support_msg_date = R.id.support_msg_date;
        public static final int support_view = R.id.support_view;
        public static final int tabBottom = R.id.tabBottom;
        public static final int tab_name = R.id.tab_name;
        public static final int tab_toolbar = R.id.tab_toolbar;
        public static final int tabs = R.id.tabs;
        public static final int ten_minutes = R.id.ten_minutes;
        public static final int tentimesApp = R.id.tentimesApp;
        public static final int text_loader = R.id.text_loader;
        public static final int text_subject = R.id.text_subject;
        public static final int thirty_minutes = R.id.thirty_minutes;
        public static final int tick_sixty = R.id.tick_sixty;
        public static final int tick_ten = R.id.tick_ten;
        public static final int tick_thirty = R.id.tick_thirty;
        public static final int timestamp = R.id.timestamp;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int total_row = R.id.total_row;
        public static final int tv_agenda_date = R.id.tv_agenda_date;
        public static final int tv_agenda_des = R.id.tv_agenda_des;
        public static final int tv_agenda_time = R.id.tv_agenda_time;
        public static final int tv_agenda_title = R.id.tv_agenda_title;
        public static final int tv_dis = R.id.tv_dis;
        public static final int tv_place = R.id.tv_place;
        public static final int venue = R.id.venue;
        public static final int version = R.id.version;
        public static final int version_number = R.id.version_number;
        public static final int viewpager = R.id.viewpager;
        /**
         * WebViewFragment looks up webView; webview, with a lower-case v, is a different id.
         */
        public static final int webView = R.id.webView;
        public static final int webview = R.id.webview;
    }

    /**
     * Drawable ids, named as the drawables themselves are.
     */
    public static final class DrawableIds {
        public static final int add_alarm = R.drawable.add_alarm;
        public static final int agenda_grey = R.drawable.agenda_grey;
        public static final int agenda_tab = R.drawable.agenda_tab;
        public static final int alarm_added = R.drawable.alarm_added;
        public static final int badge_tab = R.drawable.badge_tab;
        public static final int border = R.drawable.border;
        public static final int card_tab = R.drawable.card_tab;
        public static final int chat_tab = R.drawable.chat_tab;
        public static final int company_grey = R.drawable.company_grey;
        public static final int cross = R.drawable.cross;
        public static final int event_logo = R.drawable.event_logo;
        public static final int event_tab = R.drawable.event_tab;
        public static final int exhibitor_chk = R.drawable.exhibitor_chk;
        public static final int exhibitor_tab = R.drawable.exhibitor_tab;
        public static final int exhibitor_unchk = R.drawable.exhibitor_unchk;
        public static final int floor_grey = R.drawable.floor_grey;
        public static final int floor_plan_grey = R.drawable.floor_plan_grey;
        public static final int floor_plan_tab = R.drawable.floor_plan_tab;
        public static final int gmap = R.drawable.gmap;
        public static final int mail_grey = R.drawable.mail_grey;
        public static final int map_grey = R.drawable.map_grey;
        public static final int map_tab = R.drawable.map_tab;
        public static final int more = R.drawable.more;
        public static final int organiser_grey = R.drawable.organiser_grey;
        public static final int orgnaiser_tab = R.drawable.orgnaiser_tab;
        public static final int profile_demo = R.drawable.profile_demo;
        public static final int qr_code_bottom_grey = R.drawable.qr_code_bottom_grey;
        public static final int sandwitch_white = R.drawable.sandwitch_white;
        public static final int share_bottom_grey = R.drawable.share_bottom_grey;
        public static final int share_grey = R.drawable.share_grey;
        public static final int share_tab = R.drawable.share_tab;
        public static final int speaker_grey = R.drawable.speaker_grey;
        public static final int speaker_tab = R.drawable.speaker_tab;
        public static final int sponsor_grey = R.drawable.sponsor_grey;
        public static final int sponsors_tab = R.drawable.sponsors_tab;
        public static final int support = R.drawable.support;
        public static final int swipe_grey = R.drawable.swipe_grey;
        public static final int visitor_tab = R.drawable.visitor_tab;
        public static final int visitor_trans_grey = R.drawable.visitor_trans_grey;
        public static final int web_view_tab = R.drawable.web_view_tab;
    }

    /**
     * String resource ids, read with getString.
     */
    public static final class StringIds {
        public static final int add_new_mail = R.string.add_new_mail;
        /**
         * HomeFragment and ExhibitorSearchHelper put this string into the request URL as the path
         * part after the endpoint name, and ExhibitorProductList does the same through
         * R.string.api_key. Changing its value changes every such URL.
         */
        public static final int api_key = R.string.api_key;
        public static final int api_user = R.string.api_user;
        public static final int app_id = R.string.app_id;
        /**
         * WebViewFragment shows this as the toolbar title when no "headline" extra is given.
         */
        public static final int app_name = R.string.app_name;
        public static final int exhibitor = R.string.exhibitor;
        public static final int invite_code = R.string.invite_code;
        public static final int invite_code_msg = R.string.invite_code_msg;
        public static final int otp_code = R.string.otp_code;
        public static final int otp_msg = R.string.otp_msg;
    }

    /**
     * Color ids, to be resolved against the current theme or resources before use.
     */
    public static final class ColorIds {
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int colorPrimaryDark = R.color.colorPrimaryDark;
        public static final int grey_dark = R.color.grey_dark;
    }

    /**
     * Style id for themed alert dialogs.
     */
    public static final class StyleIds {
        public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;
    }

    /**
     * Animation ids, named as the animation resources are.
     */
    public static final class AnimIds {
        public static final int push_up_in = R.anim.push_up_in;
        public static final int slide_left_to_right = R.anim.slide_left_to_right;
        public static final int zoom_in = R.anim.zoom_in;
    }

    /**
     * Menu resource id, named main as the menu resource is.
     */
    public static final class MenuIds {
        public static final int main = R.menu.main;
    }
}
