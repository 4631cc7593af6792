package com.xyz.base.service.app.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Serializable deploy list shaped like the one in DeploymentBean, except that version_code, to and
 * from are int, there is no reboot flag, and black_list is an untyped list.
 */
public class LauncherAppControlBean implements Serializable {
    public List<DeployBean> deploy;
    public List<?> black_list;

    public static class DeployBean implements Serializable {
        @SerializedName("package")
        public String packageX;
        public String url;
        public String checksum;
        public int version_code;
        public String level;
        public int to;
        public int from;
    }
}
