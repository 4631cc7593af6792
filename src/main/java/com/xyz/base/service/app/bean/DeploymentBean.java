/*
 * Serializable deployment plan made of two lists. The black_list entries name a package with a
 * level and a long from/to range. The deploy entries add a url, checksum, version_code and reboot
 * flag to the same package, level and range fields.
 */
package com.xyz.base.service.app.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DeploymentBean implements Serializable {

    public List<BlackListBean> black_list;
    public List<DeployBean> deploy;

    public static class BlackListBean implements Serializable{
        public String level;
        public long from;
        public long to;
        /**
         * Gson reads the JSON key package into packageX, because package is a reserved word in
         * Java and cannot be a field name.
         */
        @SerializedName("package")
        public String packageX;
    }

    public static class DeployBean implements Serializable {
        @SerializedName("package")
        public String packageX;
        public String url;
        public String checksum;
        public long version_code;
        public String level;
        public long to;
        public long from;
        public boolean reboot;
    }
}
