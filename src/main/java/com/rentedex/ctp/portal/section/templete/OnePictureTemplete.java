package com.rentedex.ctp.portal.section.templete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片模板：若干张图片，每张有名称、标题、提示、图片地址和链接。
 */
public class OnePictureTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 1L;

    private List<PictureItem> items = new ArrayList<PictureItem>();

    @Override
    public String getResolveFunction() {
        return "onePictureTemplete";
    }

    public PictureItem addItem() {
        PictureItem item = new PictureItem();
        items.add(item);
        return item;
    }

    public List<PictureItem> getItems() {
        return items;
    }

    /**
     * 一张图片
     */
    public static class PictureItem implements Serializable {
        private static final long serialVersionUID = -1019186473707313391L;
        private String name;
        private String title;
        private String alt;
        private String path;
        private String link;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAlt() {
            return alt;
        }

        public void setAlt(String alt) {
            this.alt = alt;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
