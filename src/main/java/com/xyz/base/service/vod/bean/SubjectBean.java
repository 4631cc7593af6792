/*
 * Serializable data holder combining paging counters, subject text and images, and a nested list
 * of AlbumBean entries that may be null.
 */
package com.xyz.base.service.vod.bean;

import java.io.Serializable;
import java.util.List;

public class SubjectBean implements Serializable {

    public int rows;
    public int skipNo;
    public int page;
    public int pageSize;
    public int pageIndex;
    public int subjectId;
    public String subjectName;
    public String subjectPosters;
    public String subjectBgimages;
    public String subjectDesc;
    public int cpId;
    public int seq;
    public int isEffective;
    public List<AlbumBean> subjectContentList;

}
