/*
 * Holds one batch of rows together with the total row count.
 */
package com.xyz.base.service.security;

import java.io.Serializable;
import java.util.List;

/**
 * 通用分页返回封装
 */
public class ROW<T> implements Serializable {
    public int total;
    public List<T> rows;
}
