/*
 * Serializable data holder of public fields with no methods; callers set and read each field
 * directly without any validation.
 */
package com.xyz.base.service.user.bean;

import java.io.Serializable;

public class ApiBean implements Serializable {
    public int id;
    public String sn;
    public String mac;
    public String name;
    public String path;
    public int status;
    public int userType;
    public String queryCode;
    public String createTime;
    public String remarks;
}
