/*
 * Wraps a status-bearing object in data and answers getCode and getMsg by forwarding both calls to
 * it.
 */
package com.xyz.base.service.security;

import java.io.Serializable;

/**
 * 通用返回封装
 */
public class DATA<DATA extends ResponseStatus> implements ResponseStatus, Serializable {
    public DATA data;

    @Override
    public String getCode() {
        return data.getCode();
    }

    @Override
    public String getMsg() {
        return data.getMsg();
    }
}
