/*
 * Holds one app entry as plain public fields, with its version details nested in a VersionBean.
 * Serializable lets instances go through Java serialization, which works here because VersionBean
 * is serializable too.
 */
package com.xyz.base.service.app.bean;

import java.io.Serializable;

public class AppBean  implements Serializable {
    public int appId;
    public String usbDevice;
    public int seq;
    public int appType;
    public String appName;
    public String appLongIcon;
    public String appIcon;
    public String appDescribe;
    public String latestVersion;
    public String bundleId;
    public String downloads;
    public int categoryId;
    public String updateTime;
    public String developer;
    public String developerId;
    public String tagName;
    public VersionBean version;

    public int pay;
}
