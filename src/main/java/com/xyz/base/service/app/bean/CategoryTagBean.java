/*
 * Serializable pairing of a category id with a tag id and tag name.
 */
package com.xyz.base.service.app.bean;

import java.io.Serializable;

public class CategoryTagBean implements Serializable{
    public int categoryId;
    public int tagId;
    public String tagName;
}
