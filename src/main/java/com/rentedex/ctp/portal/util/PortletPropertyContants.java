/*
 * Shared names and sizes for saving and laying out portlets. It holds a pattern of property names
 * that are not saved, enums for fragment state, fragment type and property keys, and fixed heights
 * and padding for section cards.
 */
package com.rentedex.ctp.portal.util;

public class PortletPropertyContants {
    /**
     * The names are joined by |. Each of the eight also appears in PropertyName.
     */
    public final static String PropertyName_No_Save_Pattern = "spaceType|ownerId|entityId|layoutType|x|y|width|isNarrow";

    public enum State {
        newFragment, removeFragment, noChangedFragment
    }

    public enum Type {
        portlet, layout
    }

    /**
     * Keys for the properties a portlet or layout fragment can carry.
     */
    public enum PropertyName {
        spaceType, ownerId, entityId, ordinal, layoutType, sections, singleBoardId, x, y, width, sectionWidth, cellWidth, isNarrow, panelId, spaceId, singlePanel, columnsName, sprint, sections_style
    	, sections_bigtitle, sections_showbigtitle, pageNo, height, lineHeight, cellHeight, pageSize,backgroundColor,sectionUuids,baseName
    }

    /** 小标题与横线的高度,60 */
    public static final int SECTION_BIGTITLE_CARD1=60;
    /** 小标题与分割线的高度,90 */
    public static final int SECTION_BIGTITLE_CARD2=90;
    /** 内边距 */
    public static final int SECTION_PADDING=10;
    
    /**
     * Height of a single line, used alongside the card title heights and padding above.
     */
    public static final int SECTION_LINEHEIGHT = 31;
}
