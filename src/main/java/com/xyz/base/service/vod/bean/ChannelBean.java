/*
 * Serializable data holder with public fields; contentlist nests AlbumBean entries, while child is
 * Object-typed and may hold any value.
 */
package com.xyz.base.service.vod.bean;

import java.io.Serializable;
import java.util.List;

/**
 *      各大板块
 */
public class ChannelBean implements Serializable {
    public String version;
    public int businessType;
    public int operationTagId;
    public String operationTagTitle;
    public String operationTagName;
    public int seq;
    public int cpId;
    public int position;
    public String picUrl;
    public String extendData;
    public List<AlbumBean> contentlist;
    public Object child;

}
