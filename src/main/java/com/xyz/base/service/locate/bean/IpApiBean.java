/*
 * Serializable holder for a location lookup reply read through IpApiService: a query string,
 * status, place names and codes, lat and lon as doubles, timezone and network owner strings.
 */
package com.xyz.base.service.locate.bean;

import java.io.Serializable;

public class IpApiBean implements Serializable {

    public String query;
    public String status;
    public String country;
    public String countryCode;
    public String region;
    public String regionName;
    public String city;
    public String zip;
    public double lat;
    public double lon;
    public String timezone;
    public String isp;
    public String org;
    public String as;

    /**
     * Prints fields in alphabetical order, not declaration order; a null string shows as 'null'
     * inside its quotes, and unset lat or lon print as 0.0 through double concatenation.
     */
    @Override
    public String toString() {
        return "IpApiBean{" +
                "as='" + as + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", isp='" + isp + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", org='" + org + '\'' +
                ", query='" + query + '\'' +
                ", region='" + region + '\'' +
                ", regionName='" + regionName + '\'' +
                ", status='" + status + '\'' +
                ", timezone='" + timezone + '\'' +
                ", zip='" + zip + '\'' +
                '}';
    }
}
