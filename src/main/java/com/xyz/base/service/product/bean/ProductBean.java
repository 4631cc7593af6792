/*
 * Serializable product record of mostly string fields with int state and isPay; cpList, relationId
 * and pricePkgList are typed as Object, so callers must inspect and cast whatever they hold.
 */
package com.xyz.base.service.product.bean;

import java.io.Serializable;

// 产品信息
public class ProductBean implements Serializable {

    public String id;
    public String productName;
    public String imgUrl;
    public int state;
    public String createTime;

    public String parentId;

    public int isPay;

    public String productKey;

    public Object cpList;
    public Object relationId;
    public String stateDesc;
    public String bgImg;
    public String bureauId;
    public String colversion;
    public String extendData;
    public String isPayDesc;

    public Object pricePkgList;

    public String adult;
}
