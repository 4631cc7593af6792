package com.xyz.base.service.device.bean;

import java.io.Serializable;

/**
 * Serializable record holding a long time plus int expire_time and auth_level values.
 */
public class DLoginBean implements Serializable {
    public long time;
    public int expire_time;
    public int auth_level;
}
