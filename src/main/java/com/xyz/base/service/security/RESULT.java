/*
 * Generic response envelope with code, message, payload and time fields. getCode returns code,
 * getMsg returns message and never the separate msg field, and result holds the payload typed by
 * the type parameter.
 */
package com.xyz.base.service.security;

import java.io.Serializable;

/**
 * 通用返回封装
 */
public class RESULT<RESULT> implements ResponseStatus, Serializable {
    public String code;
    public long longTime;
    public String stringTime;
    public int codeV;
    public Object count;
    public RESULT result;
    public Object resultex;
    public String tag;
    public String message;
    public String msg;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return message;
    }
}
