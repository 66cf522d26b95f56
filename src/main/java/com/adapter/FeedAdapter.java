/*
 * Shows feed posts in a RecyclerView and lets the user share each one as text. onBindViewHolder
 * fills a row from the FeedItem at that position. It hides the profile picture, the full image and
 * the action area when their values are empty and shows them otherwise, so a recycled row does not
 * keep another item's state. A tap on the share area calls shareFeed, which opens an ACTION_SEND
 * chooser built from the title and content.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.Fragment.FeedFragment;
import com.android.volley.toolbox.NetworkImageView;
import com.app.resources.AppResources;
import com.model.FeedItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {
    /**
     * Held by reference; getItemCount treats null as zero rows.
     */
    private List<FeedItem> feeds;
    private Context context;
    private FeedFragment fragmentListener;

    public FeedAdapter(Context context, List<FeedItem> feeds, final FeedFragment fragmentListener) {
        this.feeds=feeds;
        this.context=context;
        this.fragmentListener=fragmentListener;

    }
    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null parent the row root's layout_* attributes are not resolved against the
        // RecyclerView.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(AppResources.LayoutIds.feeds_row, null);

        return new FeedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        final FeedItem feed = feeds.get(position);


        System.out.println("It is null profileimage" + feed.getProfileImageUrl());
        // Both branches set the text, so a recycled row's old title is always replaced.
        if (feed.getTitle().equals("")) {
              System.out.println("It is null");
              holder.title.setText("");
        }
        else
        holder.title.setText(feed.getTitle());
        // Comparing as "".equals avoids calling a method on the content value itself.
        if ("".equals(feed.getContent())) {
            System.out.println("It is null");
            holder.content.setText("");

        }
        else
        holder.content.setText(feed.getContent());
        // shown again first, as a recycled row may have hidden it
        holder.profilePic.setVisibility(View.VISIBLE);
        // A non-empty URL is loaded by the NetworkImageView through AppController's shared
        // ImageLoader.
        if (feed.getProfileImageUrl().equals("")) {
            System.out.println("It is null profileimage");
            holder.profilePic.setVisibility(View.GONE);
        }
        else
        holder.profilePic.setImageUrl(feed.getProfileImageUrl(), AppController.getInstance().getImageLoader());


        // An empty URL hides the full image. Any other URL shows the view and has Picasso load
        // into it.
        if (feed.getImageUrl().equals("")) {

            holder.fullImage.setVisibility(View.GONE);
            System.out.println("It is null full image");
        }
        else {

        holder.fullImage.setVisibility(View.VISIBLE);
        Picasso.with(context).load(feed.getImageUrl()).into(holder.fullImage);
        }
        if (!feed.getTimestamp().equals(""))
            holder.timestamp.setText(feed.getTimestamp());
        else
            holder.timestamp.setText("");

        // The layout is made visible first and then hidden in two cases: an empty action, or an
        // action name other than "chat" or "connect". For example, "chat" stays visible with the
        // text "chat", while "share" hides it.
        holder.actionLayout.setVisibility(View.VISIBLE);
        // Emptiness is tested on getAction, while the label and the allowed values come from
        // getActionName.
        if (feed.getAction().equals(""))
        {

            // With no action the action layout is hidden.
            if(holder.actionLayout.getVisibility()==View.VISIBLE)
            {
                holder.actionLayout.setVisibility(View.GONE);
            }
           System.out.println("It is in action null"+feed.getAction());
        }
        else if(feed.getActionName().equals("chat")||feed.getActionName().equals("connect")) {

           holder.action.setText(feed.getActionName());

        }

        else
        {

                if(holder.actionLayout.getVisibility()==View.VISIBLE)
                {
                    holder.actionLayout.setVisibility(View.GONE);

                }

        }

        // The listener captures this row's FeedItem, so a tap shares the item bound at that
        // moment.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFeed(feed.getTitle(), feed.getContent(),feed.getImageUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads from it.
        return (null != feeds ? feeds.size() : 0);
    }


    /**
     * Finds every view of a row once, when the holder is created, so binding only sets values.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected NetworkImageView profilePic;
        protected TextView content;
        protected TextView timestamp;
        protected TextView action;
        protected LinearLayout actionLayout;
        private ImageView fullImage;
        protected RelativeLayout shareLayout;

        public FeedViewHolder(View view) {
            super(view);
            fullImage=(ImageView)view.findViewById(AppResources.ViewIds.full_image);
            title = (TextView) view.findViewById(AppResources.ViewIds.title);
            profilePic = (NetworkImageView) view.findViewById(AppResources.ViewIds.profilePic);
            action = (TextView) view.findViewById(AppResources.ViewIds.action);
            content = (TextView) view.findViewById(AppResources.ViewIds.content);
            timestamp = (TextView) view.findViewById(AppResources.ViewIds.timestamp);
            actionLayout=(LinearLayout)view.findViewById(AppResources.ViewIds.action_layout);
            shareLayout=(RelativeLayout)view.findViewById(AppResources.ViewIds.shareLayout);
        }

    }
    /**
     * Concatenating with "" turns the title into a String, so a null title becomes "null". The
     * content gets a trailing newline, and the send intent is wrapped in a chooser started from
     * the stored context.
     */
    private void shareFeed(String  title,String content,String fullImage) {
        String shareTitle = "" + title;
        String shareContent = content + "\n";
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        i.putExtra(Intent.EXTRA_TEXT, shareContent);
        context.startActivity(Intent.createChooser(i, "Share & Invite Via"));
    }
}
