/*
 * Serializable data holder for one subtitle entry; moviedbId, seanson and seq are Object-typed, so
 * their runtime types must be checked.
 */
package com.xyz.base.service.vod.bean;

import java.io.Serializable;

public class SubtitleBean implements Serializable {

    public int id;
    public String subtitleLang;
    public String subtitleFileSize;
    public String subtitleUrl;
    public String subtitleType;
    public int videoId;
    public String remark;
    public int status;
    public Object moviedbId;
    public Object seanson;
    public int albumId;
    public Object seq;

}
