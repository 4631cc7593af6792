package com.xyz.base.service.app.bean;

import java.io.Serializable;

/**
 * Serializable entry that points to content through contentId, contentType and categoryId, with
 * display fields such as name, icon and image; contentFocus is an untyped Object.
 */
public class FocusItemBean implements Serializable {
    public int id;
    public int contentId;
    public String contentName;
    public String appDescribe;
    public String appIcon;
    public String bundleId;
    public int categoryId;
    public int contentType;
    public String updateTime;
    public int isEffective;
    public int seq;
    public String createTime;
    public Object contentFocus;
    public String contentImg;
}
