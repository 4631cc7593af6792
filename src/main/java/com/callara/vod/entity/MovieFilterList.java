/*
 * Carries one page of filtered movie entries, each with album and content ids, poster, score and
 * title, plus the total count.
 */
package com.callara.vod.entity;

import java.util.List;

public class MovieFilterList {
    public List<Item>  mItemList;
    public int         mTotalItemCount;

    public static class Item {
        public int mAlbumId;
        public int mColContentId;
        public String mPoster;
        public String mScore;
        public String mTitle;
    }
}
