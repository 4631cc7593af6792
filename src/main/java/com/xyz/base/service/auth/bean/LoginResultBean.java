package com.xyz.base.service.auth.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable login result carrying a user id, rank, two expiry values and two token strings. It
 * also holds a list of ValidDaysBean entries, each pairing a productCode with a day count.
 */
public class LoginResultBean implements Serializable {
    public int userId;
    public String userRank;

    public int expireTime;
    public String maxAge;
    public String token;
    public String token1;

    public List<ValidDaysBean> validDays;
    public static class ValidDaysBean implements Serializable{
        public String productCode;
        public int validDays;
    }
}
