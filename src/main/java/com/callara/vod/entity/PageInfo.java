/*
 * Generic page container holding a list of items together with the current page number, total item
 * count and total page count, each set independently.
 */
package com.callara.vod.entity;

import java.util.List;

public class PageInfo<DATA> {


    /**
     * The setters don't check the current page against the total pages, or the total count against
     * the size of the list.
     */
    private int           mCurrentPage;
    private List<DATA>    mData;
    private int           mTotalCount;
    private int           mTotalPage;


    public int getCurrentPage()
    {
        return this.mCurrentPage;
    }

    public List<DATA> getData()
    {
        return this.mData;
    }

    public int getTotalCount()
    {
        return this.mTotalCount;
    }

    public int getTotalPage()
    {
        return this.mTotalPage;
    }

    public void setCurrentPage(int currentPage)
    {
        this.mCurrentPage = currentPage;
    }

    public void setData(List<DATA> data)
    {
        this.mData = data;
    }

    public void setTotalCount(int totalCount)
    {
        this.mTotalCount = totalCount;
    }

    public void setTotalPage(int totalPage)
    {
        this.mTotalPage = totalPage;
    }
}
