/*
 * Plain serializable node; pramlist refers back to FilterParam, so serializing or walking it
 * recurses through every child level.
 */
package com.xyz.base.service.product.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 影片筛选项的参数，数据采用的是树形
 * 一个筛选分类可能有多个筛选项
 */
public class FilterParam implements Serializable {

    //筛选项的名称
    public String title;
    //筛选项的code
    public String mcode;

    public int sort;
    //子筛选项
    public List<FilterParam> pramlist;

}
