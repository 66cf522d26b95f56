/*
 * Shows the floor plans that MainActivity supplies as swipeable, zoomable images, one page per
 * plan, with a TabLayout labelled by plan name. The same cached-root pattern as the map screen
 * means loadData runs only on the first onCreateView. loadData picks between the error view (no
 * network and no plans), the pager adapter (some plans) and a "coming soon" message (network but
 * no plans). The inner adapter builds each page, loads its image with Picasso behind a progress
 * dialog and retries once on failure. It is also the tab listener, moving the pager to the chosen
 * tab.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.MainActivity;
import com.event.app.R;
import com.model.FloorPlan;
import com.network.NetworkUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.utils.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class FloorPlanFragment extends Fragment  implements ViewPager.OnPageChangeListener{

    private View rootView;
     private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TabLayout tabLayout;
    private List<String> floorImageUrls = new ArrayList<String>();
    private List<FloorPlan> floorPlans;
    private View problemView;
    private TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null) {
            container.removeView(rootView);
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.floor_plan, container, false);

            // The list is the activity's own and is read with size(), so it has to be non-null.
            floorPlans = ((MainActivity) getActivity()).getFloorPlans();

            messageView = (TextView) rootView.findViewById(R.id.defualt_message);
            problemView = rootView.findViewById(R.id.con_problem_view);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_floorPlan);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewPageAndroid);
            dotsLayout = (LinearLayout) rootView.findViewById(R.id.viewPagerCountDots);

            loadData();

            // The fragment's page listener only logs positions and scroll events.
            viewPager.addOnPageChangeListener(this);

            // Runs after loadData, so when an adapter was set the tabs are built from it, taking
            // their labels from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);

            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });

            return rootView;
        }
    }

    private void loadData(){

        System.out.println("It is in load data"+floorPlans.size());

        if (!NetworkUtils.isNetworkAvailable(getContext()) && floorPlans.size() == 0){

            if (problemView.getVisibility() == View.GONE) {
                problemView.setVisibility(View.VISIBLE);
            }

        }else if (floorPlans.size() != 0){

            // Each pass adds one image URL and also sets an adapter over the whole list; the
            // adapter set in the last pass is the one the pager keeps.
            for (int i = 0; i < floorPlans.size(); i++) {

                FloorPlan floorPlan = floorPlans.get(i);

                floorImageUrls.add(floorPlan.getImageUrl());

                FloorPlanPagerAdapter floorPlanPagerAdapter = new FloorPlanPagerAdapter(getContext(),floorPlans);
                viewPager.setAdapter(floorPlanPagerAdapter);


                tabLayout.setOnTabSelectedListener(floorPlanPagerAdapter);
            }

        }
        else {

            // Reached when a network is available but the plan list is empty.
            if (messageView.getVisibility() == View.GONE) {
                messageView.setVisibility(View.VISIBLE);
            }

            messageView.setText("coming soon");

        }

    }



    @Override
    public void onResume() {

        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc") + ",Floor Plan");
        System.out.println("It is on resume floor list" + floorPlans.size());

        super.onResume();
    }

    /**
     * Relaunches MainActivity only if a network is available and the error view was showing;
     * without a network the error view is kept visible.
     */
    public void retryLoad(){

        if (NetworkUtils.isNetworkAvailable(getContext())){

            if (problemView.getVisibility() == View.VISIBLE) {
                problemView.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), MainActivity.class));
            }

        }else {
            if (problemView.getVisibility() == View.GONE) {
                problemView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        System.out.println("page scroll"+position);
    }

    @Override
    public void onPageSelected(int position) {


        System.out.println("page selected"+position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Works directly on the activity's plan list, so the page count and titles follow that list's
     * current contents.
     */
    public class FloorPlanPagerAdapter extends PagerAdapter implements TabLayout.OnTabSelectedListener{

        private List<FloorPlan> floorPlans;
        Context context;

        public FloorPlanPagerAdapter(Context context, List<FloorPlan> floorPlans) {
            this.context = context;
            this.floorPlans = floorPlans;

        }


        @Override
        public int getCount() {
            return floorPlans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, the object that instantiateItem returns.
            return view == ((ImageView)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {


            final ZoomImageView zoomImageView = new ZoomImageView(context);

            // MATRIX scale type makes the view draw through its image matrix, which the zoom view
            // can change to pan and scale.
            zoomImageView.setScaleType(ImageView.ScaleType.MATRIX);

            // A new dialog is shown for every page the pager creates, and the Picasso callback
            // dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(context);

            System.out.println("floor image" + floorPlans.get(position).getImageUrl());

            progressDialog.setMessage("Please wait");

            progressDialog.show();


            Picasso.with(context)
                    .load(floorPlans.get(position).getImageUrl()).into(zoomImageView, new Callback() {
                @Override
                public void onSuccess() {

                    progressDialog.dismiss();
                }

                @Override
                public void onError() {


                    // The dialog is closed before the second attempt, so the retry runs without
                    // it; only a second failure shows the toast.
                    progressDialog.dismiss();

                    // Retry the image load once before reporting the failure
                    Picasso.with(context)
                            .load(floorPlans.get(position).getImageUrl()).into(zoomImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError() {

                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();

                        }
                    });

                }
            });

            // The page is added at index 0 of the pager's children.
            container.addView(zoomImageView,0);

            // Caps zooming at five times.
            zoomImageView.setMaxZoom(5.0f);

            return zoomImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the page created by instantiateItem for this position.
            container.removeView((ZoomImageView) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return floorPlans.get(position).getName();

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // Keeps the pager in step with the tab the user picks.
            viewPager.setCurrentItem(tab.getPosition());



        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

            // Moves the pager to the position of the tab being left.
            viewPager.setCurrentItem(tab.getPosition());

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

            viewPager.setCurrentItem(tab.getPosition());

        }


    }





}
