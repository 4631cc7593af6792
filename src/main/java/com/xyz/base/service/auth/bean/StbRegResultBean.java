package com.xyz.base.service.auth.bean;

import java.io.Serializable;

/**
 * Serializable result record with an int userId and String rank, account, password and code
 * fields.
 */
public class StbRegResultBean implements Serializable{
    public int userId;
    public String userRank;
    public String userAccount;
    public String userPwd;
    public String auCode;
    public String proCode;
}
