/*
 * Page templates returned with a status message, return code and version. Each template carries
 * its background, default cell and tab ids, screen position and tabs, and each tab carries
 * navigation values, order, background, animations and per-state styles.
 */
package com.xyz.base.service.ui_template.bean;

import java.io.Serializable;
import java.util.List;

/**
 * EPG页面模板
 */
public class Templates implements Serializable {
    /**
     * An explicit serialVersionUID keeps Java serialization from deriving one from the class
     * shape.
     */
    private static final long serialVersionUID = -3110675069381730504L;

    public String msg;
    public int ret;
    public String version;
    public List<TemplateBean> template;

    //static class
    public static class TemplateBean implements Serializable {
        private static final long serialVersionUID = 5223135210024165360L;

        public String backgroundColor;
        public String backgroundImage;
        /**
         * Plain ints, so an unset default cell or tab id reads as 0.
         */
        public int defaultCellId;
        public int defaultTabId;
        /**
         * Extra template data kept as a raw string.
         */
        public String extend;
        /**
         * The flag is held as text, not as a boolean.
         */
        public String isdefault; //是否默认模板
        public String resolution;
        public String templateCode; //模板code
        public String templateDetail; //模板详情
        public int templateId;
        public String templateName;
        public List<TabListBean> tabList;
        public int x;
        public int y;

        //static class
        public static class TabListBean implements Serializable {
            private static final long serialVersionUID = -4138116254000605134L;

            public List<?> animation; //动画
            public String bgUrl; //背景
            public int down; //向下
            public Object font;
            public int id; //页面ID
            public int left; //向左
            /**
             * Kept with this spelling as an int next to the tab's other layout values.
             */
            public int marging;
            public String name; //名称
            public int right; //向右
            public int sort; //顺序
            public List<StateStyleBean> stateStyle; //风格信息
            public int up; //向上

            //static class
            public static class StateStyleBean implements Serializable {
                private static final long serialVersionUID = -4295380393659147561L;

                /**
                 * One style entry for a tab state: alpha, colour, font and size, plus paging
                 * values page, pageIndex, pageSize and rows.
                 */
                public int alpha;
                public String color;
                public String font;
                public int id;
                public int page;
                public int pageIndex;
                public int pageSize;
                public int rows;
                public int size;
                public int state;
                public String styleName;
            }
        }
    }
}
