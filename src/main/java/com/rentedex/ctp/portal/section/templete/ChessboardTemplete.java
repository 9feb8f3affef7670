package com.rentedex.ctp.portal.section.templete;

import com.rentedex.ctp.portal.util.PortletPropertyContants.PropertyName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 棋盘模板：按行列排放的图标（或文字）项，每项一个链接。
 */
public class ChessboardTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 6030618425437386720L;

    public static final String RESOLVE_FUNCTION = "chessboardTemplete";

    /** 图标相对文字的位置 */
    public static enum POSITION_TYPE {
        top, left
    }

    /** 默认格子宽度 */
    private static final int DEFAULT_TD_WIDTH = 88;

    /** 默认格子高度 */
    private static final int DEFAULT_TD_HEIGHT = 88;

    private int tdWidth = DEFAULT_TD_WIDTH;
    private int tdHeight = DEFAULT_TD_HEIGHT;
    private int row;
    private int column;
    private POSITION_TYPE position = POSITION_TYPE.top;
    private int iconWidth;
    private int iconHeight;
    private String iconClass;
    private boolean showName = true;
    private List<Item> items = new ArrayList<Item>();

    /**
     * 一个格子
     */
    public static class Item implements Serializable {
        private static final long serialVersionUID = 2734178390281402557L;
        private String name;
        private String title;
        private String icon;
        private String link;
        private OPEN_TYPE openType;
        private List<String> extIcons;
        /** false when name already holds HTML (escaped text with icons) that the page shows as is */
        private boolean escapeHtml = true;

        public boolean isEscapeHtml() {
            return escapeHtml;
        }

        public void setEscapeHtml(boolean escapeHtml) {
            this.escapeHtml = escapeHtml;
        }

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

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public OPEN_TYPE getOpenType() {
            return openType;
        }

        public void setOpenType(OPEN_TYPE openType) {
            this.openType = openType;
        }

        public List<String> getExtIcons() {
            return extIcons;
        }

        public void addExtIcon(String extIcon) {
            if (extIcons == null) {
                extIcons = new ArrayList<String>();
            }
            extIcons.add(extIcon);
        }
    }

    @Override
    public String getResolveFunction() {
        return getCustomizeResolveFunction() != null ? getCustomizeResolveFunction() : RESOLVE_FUNCTION;
    }

    public Item addItem() {
        Item item = new Item();
        items.add(item);
        return item;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * 行数和列数
     */
    public void setLayout(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    /**
     * 按栏目的宽高（偏好中的 width、height）与格子的宽高算出 {条数, 行数, 列数}，至少一行一列。
     */
    public int[] getPageSize(Map<String, String> preference) {
        int width = toInt(preference.get(PropertyName.width.name()), 0);
        int height = toInt(preference.get(PropertyName.height.name()), 0);
        int cellWidth = toInt(preference.get(PropertyName.cellWidth.name()), tdWidth);
        int cellHeight = toInt(preference.get(PropertyName.cellHeight.name()), tdHeight);
        int columns = width > 0 && cellWidth > 0 ? Math.max(1, width / cellWidth) : 4;
        int rows = height > 0 && cellHeight > 0 ? Math.max(1, height / cellHeight) : 2;
        return new int[] { rows * columns, rows, columns };
    }

    /**
     * 同 getPageSize(preference)；style 为栏目的显示样式，格子大小已由样式定下（setTdWidth 等），算法相同。
     */
    public int[] getPageSize(Map<String, String> preference, String style) {
        return getPageSize(preference);
    }

    private static int toInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getTdWidth() {
        return tdWidth;
    }

    public void setTdWidth(int tdWidth) {
        this.tdWidth = tdWidth;
    }

    public int getTdHeight() {
        return tdHeight;
    }

    public void setTdHeight(int tdHeight) {
        this.tdHeight = tdHeight;
    }

    public POSITION_TYPE getPosition() {
        return position;
    }

    public void setPosition(POSITION_TYPE position) {
        this.position = position;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public String getIconClass() {
        return iconClass;
    }

    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    public boolean isShowName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }
}
