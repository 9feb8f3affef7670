package com.rentedex.ctp.portal.section.util;

import com.rentedex.ctp.portal.section.templete.ChessboardTemplete;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.filemanager.manager.FileManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 栏目取偏好（preference）的工具：栏目名、条数、面板、显示样式等，偏好中没有时取默认值。
 */
public class SectionUtils {

    /** 窄栏目的宽度上限（像素） */
    private static final int NARROW_WIDTH = 400;

    /**
     * 栏目名：偏好中的 columnsName，为空时为 defaultName。
     */
    public static String getSectionName(String defaultName, Map<String, String> preference) {
        return getSectionProperty(defaultName, preference, "columnsName");
    }

    /**
     * 显示条数：偏好中的 count，为空或不是数字时为 defaultCount。
     */
    public static int getSectionCount(int defaultCount, Map<String, String> preference) {
        String count = preference == null ? null : preference.get("count");
        if (count == null || count.trim().isEmpty()) {
            return defaultCount;
        }
        try {
            return Integer.parseInt(count.trim());
        } catch (NumberFormatException e) {
            return defaultCount;
        }
    }

    /**
     * 选中的面板（数据范围）：偏好中的 panel，为空时为 defaultPanel。
     */
    public static String getPanel(String defaultPanel, Map<String, String> preference) {
        return getSectionProperty(defaultPanel, preference, "panel");
    }

    /**
     * 显示样式：偏好中的 columnsStyle，为空时为 defaultStyle。
     */
    public static String getColumnStyle(String defaultStyle, Map<String, String> preference) {
        return getSectionProperty(defaultStyle, preference, "columnsStyle");
    }

    /**
     * 偏好中 key 的值，为空时为 defaultValue。
     */
    public static String getSectionProperty(String defaultValue, Map<String, String> preference, String key) {
        String v = preference == null ? null : preference.get(key);
        return v == null || v.trim().isEmpty() ? defaultValue : v;
    }

    /**
     * 宽度（像素，可带 px）小于 400 时为窄栏目；不是数字时不算窄。
     */
    public static boolean isNarrow(String width) {
        if (width == null) {
            return false;
        }
        try {
            return Double.parseDouble(width.trim().replace("px", "")) < NARROW_WIDTH;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 门户应用的全部属性中属于第 ordinal 个栏目的（键为 name:ordinal），去掉后缀后返回。
     */
    public static Map<String, String> getFragmentProp(Map<String, String> props, String ordinal) {
        Map<String, String> result = new HashMap<String, String>();
        if (props == null) {
            return result;
        }
        String suffix = ":" + ordinal;
        for (Map.Entry<String, String> e : props.entrySet()) {
            if (e.getKey() != null && e.getKey().endsWith(suffix)) {
                result.put(e.getKey().substring(0, e.getKey().length() - suffix.length()), e.getValue());
            }
        }
        return result;
    }

    /**
     * 棋盘栏目的高度：按偏好算出的行数乘格子高度。
     */
    public static int getChessboardHeight(Map<String, String> preference, String style) {
        ChessboardTemplete c = new ChessboardTemplete();
        int[] size = c.getPageSize(preference, style);
        return size[1] * c.getTdHeight();
    }

    /**
     * 图片文件（文件 id）的宽和高，"宽,高"；文件不在或不是图片时为 ""。
     */
    public static String getImageFileWidthHeight(String fileId) {
        try {
            File file = ((FileManager) AppContext.getBean("fileManager")).getFile(Long.valueOf(fileId.trim()));
            BufferedImage image = file == null || !file.exists() ? null : ImageIO.read(file);
            return image == null ? "" : image.getWidth() + "," + image.getHeight();
        } catch (Exception e) {
            return "";
        }
    }
}
