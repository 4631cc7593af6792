/*
 * Serializable column record mixing string fields such as id, name, logo and version strings with
 * int ids and flags like isPay.
 */
package com.xyz.base.service.product.bean;

import java.io.Serializable;

public class ColumnBean implements Serializable {
    public String id;
    public int partnerId;
    public int cpId;
    public String name;
    public String logo;
    public String channelversion;
    public String contentversion;
    public int isPay;
    public String extend;
    public int isEffective;
    public String operationTitle;
    public int recommendedType;
}
