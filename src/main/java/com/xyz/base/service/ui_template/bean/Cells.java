/*
 * Home-page button component: a status message and return code plus a list of cells. Each cell
 * describes its position, size, images, text layout, neighbouring values, style lists and
 * behaviour flags.
 */
package com.xyz.base.service.ui_template.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 主页-按钮组件
 */
public class Cells implements Serializable {
    /**
     * An explicit serialVersionUID stops Java serialization from deriving one from the class
     * shape.
     */
    private static final long serialVersionUID = 4835083233906687395L;

    public String msg;
    public int ret;
    public List<CellListBean> cellList;

    //static class
    public static class CellListBean implements Serializable {
        private static final long serialVersionUID = 3340626833740617430L;

        public String action;
        /**
         * Fields typed Object or List<?> are left untyped, so any value shape fits and callers
         * must cast before use.
         */
        public List<?> animation;
        public Object adsId;
        public String color;
        public Object down;
        public Object left;
        public Object right;
        public Object maxTextLine;
        public Object minTextLine;
        public Object sort;
        public List<?> stateStyle;
        public List<?> subScripts;
        public String text;
        public Object textMaskColor;
        public Object textw;
        public Object texth;
        public Object up;
        public int width;
        public int x;
        public int y;
        public int height;
        public String imgUrlBg;
        public int size;
        public int textx;
        public int texty;
        public Object imageMarginTop;
        public int type;
        public String imgUrl;
        public boolean needAuth;// 是否需要认证
        public Object carouselType;
        public Object carouselTime;
        public int carouselPosition;
        public int cellId;
        public Object extendData;
        public boolean canFocus;
        public Object font;
        public Object showImageNum;
        public Object subCellList;
    }
}
