/*
 * Describes a subject record with channel, column and subject ids, a poster and a title, exposed
 * through plain getters and setters that validate nothing.
 */
package com.callara.vod.entity;

/**
 * 所属专题
 */
public class SubjectX {

    /**
     * The int ids default to 0 and the strings to null until their setters are called.
     */
    private int mChannelId;
    private int mColumnId;
    private String mPoster;
    private int mSubjectId;
    private String mTitle;


    public int getChannelId()
    {
        return this.mChannelId;
    }

    public int getColumnId()
    {
        return this.mColumnId;
    }

    public String getPoster()
    {
        return this.mPoster;
    }

    public int getSubjectId()
    {
        return this.mSubjectId;
    }

    public String getTitle()
    {
        return this.mTitle;
    }

    public void setChannelId(int channelId)
    {
        this.mChannelId = channelId;
    }

    public void setColumnId(int columnId)
    {
        this.mColumnId = columnId;
    }

    public void setPoster(String poster)
    {
        this.mPoster = poster;
    }

    public void setSubjectId(int subjectId)
    {
        this.mSubjectId = subjectId;
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }
}
