package com.xyz.base.service.security;

/**
 * 通用返回状态封装
 */
public interface ResponseStatus {
    /**
     * 获取返回状态码
     */
    String getCode();

    /**
     * 获取返回消息
     */
    String getMsg();
}
