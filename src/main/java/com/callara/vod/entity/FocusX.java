/*
 * Holds one arbitrary data object and a flag saying whether it is an album, through plain getters
 * and setters.
 */
package com.callara.vod.entity;

public class FocusX {


    private Object mData;
    private boolean mIsAlbum;


    public Object getData()
    {
        return this.mData;
    }

    public boolean isAlbum()
    {
        return this.mIsAlbum;
    }

    public void setAlbum(boolean isAlbum)
    {
        this.mIsAlbum = isAlbum;
    }

    public void setData(Object data)
    {
        this.mData = data;
    }
}
