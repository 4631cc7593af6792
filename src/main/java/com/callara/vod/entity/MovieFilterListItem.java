/*
 * Flat record of one filtered movie: album id, poster, score and title.
 */
package com.callara.vod.entity;

public class MovieFilterListItem {
    public int mAlbumId;
    public String mPoster;
    public String mScore;
    public String mTitle;
}
