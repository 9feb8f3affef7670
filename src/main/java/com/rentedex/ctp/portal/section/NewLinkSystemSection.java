/*
 * Shows the current user's link systems as a chessboard grid. projection picks the item position
 * and icon size from the column style, then writes the cell size back into the preferences before
 * asking the template for its page size. It then fetches the user's links, cuts them to the grid
 * capacity unless the section is tiled, and adds one item per link with icon, name, description
 * and connect URL. Fetch errors are logged, and the template still gets its configure and more
 * buttons.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.link.manager.LinkSystemManager;
import com.rentedex.ctp.portal.po.PortalLinkSystem;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.ChessboardTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewLinkSystemSection extends BaseSectionImpl {
    private static final Log   log = LogFactory.getLog(NewLinkSystemSection.class);
    private LinkSystemManager  linkSystemManager;

    public void setLinkSystemManager(LinkSystemManager linkSystemManager) {
        this.linkSystemManager = linkSystemManager;
    }

    public String getResolveFunction(Map<String, String> preference) {
        return ChessboardTemplete.RESOLVE_FUNCTION;
    }

    public String getId() {
        return "newLinkSystemSection";
    }

    public String getBaseName() {
        return ResourceUtil.getString("space.section.newLinkSystemSection");
    }

    public String getName(Map<String, String> preference) {
        return SectionUtils.getSectionName(ResourceUtil.getString("space.section.newLinkSystemSection"), preference);
    }

    public String getIcon() {
        return null;
    }

    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    public Long getLastModify(Map<String, String> preference) {
        return this.linkSystemManager.getLinkSystemETagDate();
    }

    public BaseSectionTemplete projection(Map<String, String> preference) {
        // Defaults to the "list" style when none is configured.
        final String columnsStyle = SectionUtils.getColumnStyle("list", preference);
        final String align = preference.get("align");
        final ChessboardTemplete c = new ChessboardTemplete();

        // 获取样式
        if ("list".equals(columnsStyle)) {
            c.setPosition(ChessboardTemplete.POSITION_TYPE.left);
            c.setTdWidth(130);
        } else if ("icon".equals(columnsStyle)) {
            c.setPosition(ChessboardTemplete.POSITION_TYPE.top);
            c.setIconWidth(42);
            c.setIconHeight(42);
            c.setIconClass("img_radius_50");// 设置图片的样式
        } else if ("moreImage".equals(columnsStyle)) {
            c.setPosition(ChessboardTemplete.POSITION_TYPE.top);
            c.setIconWidth(150);
            c.setIconHeight(70);
            c.setIconClass("img_radius_5");// 设置图片的样式
            final String imageShowType = preference.get("imageShowType");
            if (Strings.isBlank(imageShowType)) {
                // Writes into the caller's preference map, so later readers of the map also see
                // "stretch".
                preference.put("imageShowType", "stretch");// 图标铺满全部
            }
        } else {
            // Any other style value is passed on as the name of a custom client render function.
            c.setCustomizeResolveFunction(columnsStyle);
        }
        // 设置单元格宽高
        preference.put(PortletPropertyContants.PropertyName.cellWidth.name(), c.getTdWidth() + "");
        preference.put(PortletPropertyContants.PropertyName.cellHeight.name(), c.getTdHeight() + "");

        // The array holds the item capacity, the row count and the column count, in that order.
        final int[] chessBoardInfo = c.getPageSize(preference, "list");
        int count = chessBoardInfo[0];
        final int row = chessBoardInfo[1];
        final int column = chessBoardInfo[2];
        c.setLayout(row, column);
        c.setDataNum(count);

        String showName = preference.get("showName");
        c.setShowName(!"false".equals(showName));// 显示名称

        try {
            // A count of zero turns off the trim below, so a tiled section lists every link.
            if ("tiling".equals(align)) {// 当栏目平铺时，设置常用连接的最大值为0，以获取全部的连接
                count = 0;
            }
            List<PortalLinkSystem> linkSystems = linkSystemManager.findSysLinkSystem(AppContext.getCurrentUser()
                    .getId());
            if (linkSystems != null) {
                // For example, with 12 links and a capacity of 8, only the first 8 are kept.
                if (linkSystems.size() > count & count > 0) {
                    linkSystems = linkSystems.subList(0, count);
                }
                for (PortalLinkSystem system : linkSystems) {
                    ChessboardTemplete.Item item = c.addItem();
                    String url = "/portal/linkSystemController.do?method=linkConnect&linkId=" + system.getId();
                    String icon = system.getImage();
                    // A blank icon or the stock placeholder is swapped for the bundled default
                    // image. Otherwise the first "/rentedex" is removed before the context path is
                    // added, so that prefix is not doubled.
                    if (Strings.isBlank(icon) || icon.indexOf("defaultLinkSystemImage") != -1) {
                        icon = "/portal/images/linkSystem/linkSystemD.jpg";
                    } else {
                        // Removes only the first match, then the context path is prepended below.
                        icon = icon.replaceFirst("/rentedex", "");
                    }

                    // 设置icon
                    item.setIcon(SystemEnvironment.getContextPath() + icon);
                    // 设置名称
                    item.setName(Strings.toHTML(system.getLname(), false));
                    item.setTitle(system.getDescription());
                    // 设置连接对应的地址
                    item.setLink(url);
                    item.setOpenType(BaseSectionTemplete.OPEN_TYPE.href_blank);
                }
                // After a successful fetch, the data count becomes the number of items actually
                // added rather than the grid capacity.
                count = linkSystems.size();
            }
        } catch (Exception e) {
            log.error("", e);
        }
        // If the fetch threw, this keeps the grid capacity, or zero for a tiled section.
        c.setDataNum(count);
        c.addBottomButton(ResourceUtil.getString("link.configuration.system"),
                "/portal/linkSystemController.do?method=userLinkMain", null, "sectionSetIco");
        c.addBottomButton(ResourceUtil.getString("common.more.label"),
                "/portal/linkSystemController.do?method=linkSystemMore&doType=0", null, "sectionMoreIco");
        return c;
    }

    @Override
    public int getHeight(Map<String, String> preference) {
        return SectionUtils.getChessboardHeight(preference, "list");
    }
}
