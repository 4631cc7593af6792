/*
 * Holds one page of a paged result: its items plus record count, page count, page number and page
 * size.
 */
package com.xyz.base.service.security;

import java.io.Serializable;
import java.util.List;

/**
 * 通用分页返回封装
 */
public class PAGE<T> implements Serializable {
    public int recCount;
    public int pageCount;
    public List<T> pageContent;
    public int pageNo;
    public int pageSize;
}
