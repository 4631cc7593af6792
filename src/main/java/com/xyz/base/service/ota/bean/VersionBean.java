/*
 * Serializable upgrade record: strings description, durl, md5, swname, swv; ints speed and umode.
 */
package com.xyz.base.service.ota.bean;

import java.io.Serializable;

/**
 * 升级信息实体类
 */
public class VersionBean implements Serializable {

    public String description;
    public String durl;
    public String md5;
    public int speed;
    public String swname;
    public String swv;
    public int umode;

}
