/*
 * Pairs a locale string with a title value that may be a single object or a list.
 */
package com.callara.vod.entity;

import java.util.List;

public class LocaleTitle {
    public String locale;
    public Object str;

    /**
     * Returns the first element when str is a non-empty List, otherwise String.valueOf(str), so
     * null yields "null".
     */
    public String getStr() {
        String str = String.valueOf(this.str);
        Object obj = this.str;
        return ((obj instanceof List) && ((List) obj).size() > 0) ? String.valueOf(((List) this.str).get(0)) : str;
    }
}
