package com.xyz.base.service.auth.bean;

import java.io.Serializable;

/**
 * Serializable registration result in which every field, including userId and status, is a String.
 */
public class RegResultBean implements Serializable{
    public String userId;
    public String user_account;
    public String accountType;
    public String mac;
    public String sn;
    public String status;
}
