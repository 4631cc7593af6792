/*
 * Home-page extension components: a status message and return code plus one logo and one marquee.
 * Each carries its cell id, type, position and size, and the marquee adds text, colour, font,
 * direction, speed and a global flag.
 */
package com.xyz.base.service.ui_template.bean;

import java.io.Serializable;

/**
 * 主页-扩展组件(logo、跑马灯)
 */
public class ExtComponent implements Serializable {

    private static final long serialVersionUID = 461577523981574907L;

    public String msg;
    public int ret;
    public LogoBean logo;
    public MarqueeBean marquee;

    //static class
    public static class LogoBean implements Serializable {
        private static final long serialVersionUID = 4840613417069788102L;

        public int cellId;
        public String imgUrl;
        public int width;
        public int x;
        public int y;
        public int height;
        public int type;
    }

    /**
     * Marquee settings, serialized together with their enclosing component.
     */
    public static class MarqueeBean implements Serializable {
        private static final long serialVersionUID = 5348944900718077047L;

        public int cellId;
        public String color;
        public int direction;
        public String font;
        public int width;
        public int size;
        public boolean global;
        public int height;
        public int x;
        public int y;
        public int speed;
        public String text;
        public int type;
    }
}
