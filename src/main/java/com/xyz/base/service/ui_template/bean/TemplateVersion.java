/*
 * Carries the layout version string with a status message and return code.
 */
package com.xyz.base.service.ui_template.bean;

import java.io.Serializable;

/**
 * 终端布局查询版本号
 */
public class TemplateVersion implements Serializable {

    private static final long serialVersionUID = -3854470721941805804L;
    public String version;
    public String msg;
    public int ret;
}
