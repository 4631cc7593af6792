/*
 * Serializable summary of one content item, held as public fields; ChannelBean and SubjectBean
 * keep lists of it.
 */
package com.xyz.base.service.vod.bean;

import java.io.Serializable;

public class AlbumBean implements Serializable {

    public int contentId;
    public String contentName;
    public String albumTitle;
    public int contentType;
    public String albumType;
    public String contentPosters;
    public String cornerMark;
    public String blueRayImg;
    public String picUrl;
    public String episodeTotal;
    public String episodeUpdated;
    public String albumDesc;
    public String score;
    public int isAlbum;
    public int definition;

    public int havaDolby;
    public int havaMultilingual;
    public int haveMultitrack;

    /**
     * Starts at -1 rather than Java's default 0, so an instance where this is never set reads -1.
     */
    public int hasFinished = -1;

}
