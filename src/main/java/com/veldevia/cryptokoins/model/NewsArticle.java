/*
 * A plain holder for one news or knowledge-base item. The constructor copies its seven strings
 * into fields in the same order, and the date stays as text.
 */
package com.veldevia.cryptokoins.model;

public class NewsArticle {
    public String id;
    public String mTitle;
    public String mDescription;
    public String mSource;
    public String mUrl;
    public String mImageUrl;
    public String mDate;

    public NewsArticle(String id, String title, String description, String source, String url, String imageUrl, String date) {
        this.id = id;
        mTitle = title;
        mDescription = description;
        mSource = source;
        mUrl = url;
        mImageUrl = imageUrl;
        mDate = date;
    }
}
