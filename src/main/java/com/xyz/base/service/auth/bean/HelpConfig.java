package com.xyz.base.service.auth.bean;

import java.io.Serializable;

/**
 * Serializable configuration record pairing an id, code and type with a string data payload, a
 * status and a remark.
 */
public class HelpConfig implements Serializable {

    public int id;

    public String code;

    public String type;

    public String data;

    public int status;

    public String remark;
}
