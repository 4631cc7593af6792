package com.xyz.base.service.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable version record; versionCode and appSize are strings while size is an int, and
 * createTime and appVersionImg are left untyped as Object and List<?>.
 */
public class VersionBean implements Serializable {
    public int id;
    public String versionNo;
    public String versionCode;
    public String appSize;
    public String versionDescribe;
    public int size;
    public String mD5;
    public String updateTime;
    public Object createTime;
    public String versionUrl;
    public List<?> appVersionImg;
}
