/*
 * Feeds a list of Sponsor items into a RecyclerView: onCreateViewHolder inflates one row layout
 * and wraps it in a SponsorViewHolder, and onBindViewHolder fills that row's image and two texts
 * for a position. The adapter keeps the list it was given rather than a copy, so changes to that
 * list show only after the RecyclerView is told to refresh.
 */
package com.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.resources.AppResources;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SponsorsAdapter extends RecyclerView.Adapter{

    private List<Sponsor> sponsors;
    private Context context;

    public SponsorsAdapter(Context context, List<Sponsor> sponsors){
        this.sponsors = sponsors;
        this.context = context;
    }

    public SponsorViewHolder createSponsorViewHolder(ViewGroup parent, int viewType){

        View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.sponsors_row,null);
        return new SponsorViewHolder(itemView);
    }

    public void bindSponsorViewHolder(final SponsorViewHolder holder, final int position){

        // position comes from the RecyclerView and stays below getItemCount, so the get call is in
        // range while the list is unchanged.
        Sponsor sponsor = sponsors.get(position);
        System.out.println("It is in BindViewHolder"+sponsor.getTitle()+sponsor.getCompany()+sponsor.getLogo());

        // shown again first, as a recycled row may have hidden it
        holder.sponsorImage.setVisibility(View.VISIBLE);
        try {
            // The text is set before the load call, so a logo that fails to load (e.g. an empty
            // address) hides only the image.
            holder.title.setText(sponsor.getTitle());
            holder.content.setText(sponsor.getCompany());
            Picasso.with(context).load(sponsor.getLogo()).placeholder(AppResources.DrawableIds.profile_demo).into(holder.sponsorImage);
        } catch (Exception e){
            holder.sponsorImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty, so the view shows no rows instead of failing.
        return sponsors != null ? sponsors.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns SponsorViewHolder instances.
        bindSponsorViewHolder((SponsorViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSponsorViewHolder(parent, viewType);
    }

    public class SponsorViewHolder extends RecyclerView.ViewHolder {

        protected ImageView sponsorImage;
        protected TextView title;
        protected TextView content;


        /**
         * Looks up the three child views once per row, so each later bind reuses them instead of
         * searching the layout again.
         */
        public SponsorViewHolder(View view) {

            super(view);

            sponsorImage = (ImageView) view.findViewById(AppResources.ViewIds.sponser_image);
            title = (TextView) view.findViewById(AppResources.ViewIds.title);
            content = (TextView) view.findViewById(AppResources.ViewIds.content);
        }
    }
}
