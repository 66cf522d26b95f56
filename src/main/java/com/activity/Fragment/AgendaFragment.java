package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activity.MainActivity;
import com.event.app.R;
import com.model.Agenda;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The agenda tab (type 10): an "All Days" page plus one page per day of the event, each an
 * AgendaAllDaysFragment showing MainActivity's agenda list. The "All Days" page loads the event's
 * schedule into that list when it first appears; the day tabs are then taken from the sessions'
 * days. The session card's result (5553) is handed to the page on screen, which reloads.
 */
public class AgendaFragment extends Fragment {

    /**
     * Both the first tab's title and the page argument that marks the page which loads the
     * schedule.
     */
    private static final String ALL_DAYS = "All Days";

    private final List<String> days = new ArrayList<String>();
    private ViewPager viewPager;
    private DaysPagerAdapter pagerAdapter;
    /**
     * Set once per fragment instance, so a recreated "All Days" page does not load again.
     */
    private boolean loadStarted;
    /**
     * The page whose load last filled the list. getItemPosition keeps it in place and rebuilds the
     * others.
     */
    private Fragment loadedPage;
    /**
     * The page last made primary, which receives the session card's result.
     */
    private Fragment currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agenda_fragment, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.agenda_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.agenda_pager);
        // Must run before the adapter is set, because getCount reads days. Until a load, this is
        // only "All Days".
        readDays();
        pagerAdapter = new DaysPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    /** Called by a page once its views are ready: the first "All Days" page loads the agenda. */
    void onPageReady(AgendaAllDaysFragment page) {
        if (!loadStarted && ALL_DAYS.equals(page.getArguments().getString("days"))) {
            loadStarted = true;
            page.reloadAgenda();
        }
    }

    /** Called by a page that has filled the agenda list: the day tabs follow the new sessions. */
    void onAgendaLoaded(AgendaAllDaysFragment page) {
        loadedPage = page;
        readDays();
        pagerAdapter.notifyDataSetChanged();
    }

    /** "All Days", then each session day once, in the order of the schedule. */
    private void readDays() {
        days.clear();
        days.add(ALL_DAYS);
        // Needs MainActivity as host. Sessions with an empty day are skipped, and a repeated day
        // adds no tab.
        for (Agenda agenda : ((MainActivity) getActivity()).getAgendaList()) {
            if (StringUtils.isNotEmptyText(agenda.getDay()) && !days.contains(agenda.getDay())) {
                days.add(agenda.getDay());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pages share one list, so only the page on screen reloads it.
        if (resultCode == 5553 && data != null && currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class DaysPagerAdapter extends FragmentPagerAdapter {

        DaysPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("days", days.get(position));
            AgendaAllDaysFragment page = new AgendaAllDaysFragment();
            page.setArguments(bundle);
            return page;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return days.get(position);
        }

        /** One page per day name, wherever its tab moves. */
        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter finds a kept page by this id, so two day names must not share a
            // hash.
            return days.get(position).hashCode();
        }

        /**
         * After a load the other pages are re-attached, so they show the new list; the page that
         * loaded keeps its place.
         */
        @Override
        public int getItemPosition(Object object) {
            int position = days.indexOf(((Fragment) object).getArguments().getString("days"));
            // A day that is no longer in the list gives -1, and its page is dropped.
            return object == loadedPage && position >= 0 ? position : POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentPage = (Fragment) object;
        }
    }
}
