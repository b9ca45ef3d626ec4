/*
 * Binds each article of the shared AppData.gNewsArticlesList to a news_list_item row.
 * onCreateViewHolder inflates a row, CustomViewHolder finds its views once, and onBindViewHolder
 * fills them by position and loads the thumbnail with Picasso. Tapping a row opens the article's
 * URL with an ACTION_VIEW intent started from the constructor's context. The adapter keeps no copy
 * of the list, so the list's owner must notify it when the list changes.
 */
package com.veldevia.cryptokoins;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.veldevia.cryptokoins.dataprovider.AppData;
import com.veldevia.cryptokoins.model.NewsArticle;

/**
 * RecyclerView Adapter for News Activity
 */
class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.CustomViewHolder> {
    /**
     * Used only to start the browser intent when a row is tapped.
     */
    private Context mContext;

    /** ctor */
    NewsListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Final so the click listener below can capture the article bound at this position.
        final NewsArticle art = AppData.gNewsArticlesList.get(position);
        holder.newsTitle.setText(art.mTitle);
        holder.newsDescription.setText(art.mDescription);
        holder.newsSource.setText(String.format("Source: %s", art.mSource));
        holder.newsDate.setText(art.mDate);
        // thumbnail
        if (!art.mImageUrl.isEmpty()) {
            // The default thumbnail shows while loading and replaces a failed load.
            Picasso.get()
                    .load(art.mImageUrl)
                    .error(R.drawable.default_thumbnail)
                    .placeholder(R.drawable.default_thumbnail)
                    .into(holder.newsThumbnail);
        } else {
            // a recycled row may still show, or be loading, the previous article's image
            Picasso.get().cancelRequest(holder.newsThumbnail);
            holder.newsThumbnail.setImageResource(R.drawable.default_thumbnail);
        }

        // Set on every bind so a recycled row opens its new article, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(art.mUrl));
                mContext.startActivity(browserIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no row is bound.
        return AppData.gNewsArticlesList != null ? AppData.gNewsArticlesList.size() : 0;
    }

    /** Custom ViewHolder class for this app */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView newsTitle;
        TextView newsDescription;
        ImageView newsThumbnail;
        TextView newsDate;
        TextView newsSource;

        /**
         * Looks up the row's views once per holder so each bind can reuse them.
         */
        CustomViewHolder(View itemView) {
            super(itemView);
            newsTitle = itemView.findViewById(R.id.news_heading);
            newsDescription = itemView.findViewById(R.id.news_description);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
        }
    }
}
