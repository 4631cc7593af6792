/*
 * Serializable data holder of public fields with no behaviour; callers set and read every value
 * directly.
 */
package com.xyz.base.service.user.bean;

import java.io.Serializable;
import java.util.List;

public class ResumePoint implements  Serializable{

    public int id;
    public int userId;
    public String mac;
    public int type;
    public String forwardUrl;
    public String sn;
    public String resourceId;
    public String createTime;
    public int duration;
    public int userType;
    public int timePosition;
    public String cpVideoId;
    public int playStatus;
    public int cpId;
    public int visitCount;
    /**
     * These three fields are typed Object, so any value type fits and readers must check it before
     * casting.
     */
    public Object codingGradeName;
    public Object albumTitle;
    public Object depict;
    public String posterUrl; // 这里有图片地址
    public String watchTime;
    public String resourceName;
    public String currentIndex;
    /**
     * The element type is left open, and the list may be null.
     */
    public List<?> resourceIdArray;
    public String currentSeries;
    public String sumSeries;
}
