/*
 * Serializable trial package record: numeric id and status, with picture, name, description and
 * products held as strings.
 */
package com.xyz.base.service.mobile.bean;

import java.io.Serializable;

/**
 * 试看套餐详情实体类
 */
public class TrialPackageBean implements Serializable {

    public int packageId;
    public String packagePic;
    public String packageName;
    public String packageDesc;
    public String products;
    public int status;
}
