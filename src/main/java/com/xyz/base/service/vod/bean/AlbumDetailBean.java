/*
 * Detail record for one album as a flat set of public fields, with nested static types for its
 * seasons, per-episode videos, trailers and an extra-field block. Many fields are typed Object, so
 * they hold whatever value the filler supplies and callers must check the runtime type before
 * casting. Lists and nested objects have no initializer and stay null until assigned. Every nested
 * type is itself Serializable, so the nested objects do not block serializing the outer bean.
 */
package com.xyz.base.service.vod.bean;

import java.io.Serializable;
import java.util.List;

public class AlbumDetailBean implements Serializable {

    public int stream;
    public Object transcodeStream;
    public String mediaType;
    public int havaDolby;
    public int isFree;
    public Object copyright;
    public int season;
    public int seq;
    public Object phase;
    public Object popid;
    public Object provideMode;
    public Object copyrightId;
    public Object producer;
    public Object composers;
    public Object lyricists;
    public String targetArea;
    public Object trailerstr;

    public int pageIndex;
    /**
     * Stays null when no extra-field block was set; check it before reading its members.
     */
    public ExtFieldBean extField;

    public String cpName;

    public Object partnerId;
    public int cpId;
    public int have_4k;
    public int have_hevc;
    public Object columnName;
    public int have_multilingual;
    public int contentType;
    public String onlineDate;
    public String crEndDate;
    public String albumFocus;
    public String area;
    public int isCopy;
    public int page;
    public String duration;
    public int isEffective;
    public Object issueTime;
    public Object expireDate;

    public Object isSeries;
    public Object lastModify;
    public int playCounts;
    public String subtitleLang;
    public Object up;
    public String directors;
    public String imdbId;
    public int chnId;
    public String albumDesc;
    public String albumEnglishName;
    public String episodeUpdated;
    public String labels;
    public String detailPictures;
    public Object albumVerSmallPic;
    public Object flowerPositiveNum;
    public int cnPremTime;
    public int skipNo;
    public Object vote;
    public String mainActors;
    public String focus;
    public String episodeTotal;
    public int cpPremTime;
    public Object albumVerPic;
    public Object supportCounts;

    public String albumAlias;
    public String blueRayImg;
    public Object streamHerald;

    public String albumName;
    public Object down;
    public String year;
    public int albumType;
    public String cpAlbumId;
    public int is3d;
    public String language;
    public String albumTitle;
    /**
     * Held as a double here, while AlbumBean stores its score as a String.
     */
    public double score;
    public String opUTime;
    public String cTime;

    public String moviedbId;
    public Object episodeToperiods;

    public int rows;
    public int albumId;
    public Object crStartDate;
    public Object isDownload;
    public int pageSize;
    public int contentClass;
    public Object isPurchase;

    /**
     * Each list may be null rather than empty, and the prevue list has an unknown element type.
     */
    public List<SeasonsListBean> seasonsList;
    public List<VideoListBean> videoList;
    public List<?> albumPrevueList;

    public String actors;
    public Object adUrlList;
    public String albumHorPic;
    public Object albumHorSmallPic;
    public String backgroundImg;
    public Object cateCode;
    public Object columnId;
    public Object cornerMark;
    public String detailBgPictures;
    public Object durationHerald;
    public int have_multitrack;
    public Object ipLimit;
    public String keyword;
    public Object m3u8Address;
    public String picUrl;
    public Object platform;
    public List<TrailerBean> trailer;
    /**
     * uTime and cTime are Strings on the album but longs on each VideoListBean, so values with the
     * same name cannot be compared without converting.
     */
    public String uTime;

    /**
     * One season entry; season is a String here but an int on the outer bean.
     */
    public static class SeasonsListBean implements Serializable {

        public String season;
        public String imdbId;
        public String moviedbId;
        public int sumEpisodio;
        public int albumId;

    }

    /**
     * Secondary block repeating album identity and provider fields, plus albumDuration.
     */
    public static class ExtFieldBean implements Serializable {

        public String albumName;
        public int albumId;
        public String columnID;
        public String opUTime;
        public String columnName;

        public int contentType;

        public String cpName;
        public int cpId;
        public int albumDuration;

    }

    /**
     * One episode with its URLs and timing; playUrl is Object-typed while playUrlList, mp4Url and
     * m3u8Url are Strings.
     */
    public static class VideoListBean implements Serializable {

        /**
         * Defaults to -1 instead of 0, so an unset value stays distinguishable from a real 0.
         */
        public int hasSub = -1;

        public int albumId;
        public String name;
        public Object versions;
        public int videoId;

        public int isEffective;

        public Object videoHorPic;
        public String picUrl;
        public Object videoVerPic;
        public int chnId;
        public int cpId;

        public long uTime;
        public Object yearGeneration;
        public String playUrlList;
        public String periods;

        public int audioId;
        public int seq;
        /**
         * duration is an int here but a String on the outer album bean.
         */
        public int duration;
        public Object endTime;
        public String cpVideoId;
        public String startTime;

        public String videoDesc;
        public Object playUrl;
        public int havaDolby;
        public int isTrailer;
        public Object issueTime;
        public String mp4Url;
        public String focus;
        public Object encodeScheme;
        public String m3u8Url;
        public String dolbyIndexs;
        public long cTime;
    }

    /**
     * Trailer entry whose iso_639_1 and iso_3166_1 fields are named after the ISO language and
     * country code standards.
     */
    public static class TrailerBean implements Serializable {

        public String id;
        public String name;
        public String type;
        public String iso_639_1;
        public int size;
        public String iso_3166_1;
        public String key;
        public String site;

    }

}
