/*
 * Hosts two swipeable pages, an exhibitor list and a products page, under a two-tab header. The
 * TabLayout and ViewPager are linked both ways: a swipe moves the tab indicator through
 * TabLayoutOnPageChangeListener, and a tap or re-tap on a tab sets the pager's page. Activity
 * results that report a sent request are handed on to the child fragments.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.resources.AppResources.LayoutIds;
import com.app.resources.AppResources.ViewIds;

import java.util.List;

public class ExhibitorsFragment extends Fragment {
    PagerAdapter pagerAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.exhibitors_fragment, container, false);

        // Keeps this fragment instance and its fields across configuration changes of the host
        // activity.
        setRetainInstance(true);

        tabLayout = (TabLayout) view.findViewById(ViewIds.tabs);

        // The tab order must match the positions in TabsPagerAdapter.getItem: 0 is the exhibitor
        // list and 1 the products page.
        tabLayout.addTab(tabLayout.newTab().setText("All Exhibitors"));
        tabLayout.addTab(tabLayout.newTab().setText("Products"));


        viewPager = (ViewPager) view.findViewById(ViewIds.viewpager);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than to
        // the activity's.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
        return view;
    }

    /**
     * FragmentPagerAdapter keeps each created page in the child fragment manager and calls getItem
     * only for a position that has no page yet.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null; getCount keeps the pager from asking
            // for one.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ExhibitorListFragment();
                    saveState();
                    break;
                case 1:
                    fragment = new ExhibitorFragment();
                    saveState();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("It is back in Exhibitors"+requestCode+resultCode+(data != null ? data.getExtras() : null));
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 5554 whose "request_sent" extra is true is forwarded, with the
        // same request code, result code and data, to each child fragment held by the child
        // manager.
        if (resultCode == 5554 && data != null) {
            if(data.getExtras().getBoolean("request_sent")) {
                try {
                    FragmentManager manager = ExhibitorsFragment.this.getChildFragmentManager();
                    List<Fragment> fragments = manager.getFragments();
                    for (Fragment fr : fragments) {
                        fr.onActivityResult(requestCode, resultCode, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
