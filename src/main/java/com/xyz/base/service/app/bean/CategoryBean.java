/*
 * Serializable category record holding an id, name, type, state, logo, seq and a set of title
 * strings; createTime is typed Object, so any value type can be stored there.
 */
package com.xyz.base.service.app.bean;

import java.io.Serializable;

public class CategoryBean implements Serializable {
    public int categoryId;
    public String categoryName;
    public int type;
    public Object createTime;
    public String updateTime;
    public String titleCN;
    public String titleEN;
    public String titleTW;
    public String titleKR;
    public String titleJP;
    public String titleES;
    public String titlePT;
    public int state;
    public String logo;
    public int seq;
    public String titleLANG1;
    public String titleLANG2;
}
