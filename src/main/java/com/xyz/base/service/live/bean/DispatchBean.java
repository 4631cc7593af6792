/*
 * Serializable dispatch record with expireTime, url and country, plus host and domain lists whose
 * entries each carry an int sort beside their value, domains also a type.
 */
package com.xyz.base.service.live.bean;

import java.io.Serializable;
import java.util.List;

public class DispatchBean implements Serializable {

    public int expireTime;
    public String url;
    public String country;
    public List<HostsBean> hosts;
    public List<DomainBean> domain;

    public static class HostsBean implements Serializable {

        public int sort;
        public String hosts;
    }

    public static class DomainBean implements Serializable {

        public int sort;
        public String domain;
        public String type;
    }
}
