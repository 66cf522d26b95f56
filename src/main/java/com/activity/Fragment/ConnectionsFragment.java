/*
 * Hosts two tabbed lists, "MY CONNECTIONS" and "REQUESTS", in a ViewPager whose pages are child
 * fragments. Swiping a page moves the selected tab, and selecting a tab moves the page. Activity
 * results that reach this fragment are forwarded to every child fragment, so each list can react
 * to them.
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

import com.event.app.R;

public class ConnectionsFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes. The view and adapter are
        // still rebuilt in each call to this method.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.connection_tab, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout.addTab( tabLayout.newTab().setText("MY CONNECTIONS"));
        tabLayout.addTab( tabLayout.newTab().setText("REQUESTS"));
        // The child fragment manager owns the pages. That is why onActivityResult below must
        // forward results to them.
        pagerAdapter = new ConnectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // This listener updates the selected tab when the pager page changes. The tab listener
        // below covers the opposite direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting a tab moves to its page again, in case the pager and tab are out of
            // step.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });


        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MainActivity hands results to its own fragments only; the two lists are this one's
        // children (PendingRequestFragment reloads when the chat rejected or reported a request).
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            // Every child fragment held by the manager receives the same request code, result code
            // and data.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    private class ConnectionsPagerAdapter extends FragmentPagerAdapter {
        public ConnectionsPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for a position whose fragment is not already
            // in the child manager, so each page is normally built once. Any position other than 0
            // or 1 returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MyConnectionFragment();
                    saveState();
                    break;
                case 1:
                    fragment = new PendingRequestFragment();
                    saveState();
                    break;
            }
            return fragment;
        }


        @Override
        public int getCount() {
            // This count matches the two tabs added in onCreateView. Tab positions map to pages
            // one to one.
            return 2;
        }
    }
}
