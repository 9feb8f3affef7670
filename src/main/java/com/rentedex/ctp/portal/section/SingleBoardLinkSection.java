/*
 * Supplies a portlet section that shows the links of one link category, chosen by the
 * singleBoardId preference, as a chessboard grid. projection sets the cell layout for the column
 * style and sizes the page. It then loads the current user's links for the category through
 * linkSystemManager and turns each link into an item with an icon, a redirect link and a title.
 * Last, it adds bottom buttons that depend on the category. getBaseName and isAllowUserUsed look
 * the category up through linkCategoryManager and treat a missing category as absent.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.link.manager.LinkCategoryManager;
import com.rentedex.ctp.portal.link.manager.LinkSystemManager;
import com.rentedex.ctp.portal.po.PortalLinkCategory;
import com.rentedex.ctp.portal.po.PortalLinkSystem;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.ChessboardTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SingleBoardLinkSection extends BaseSectionImpl {
    private static Log log = LogFactory.getLog(SingleBoardLinkSection.class) ;

    private LinkSystemManager linkSystemManager;
    private LinkCategoryManager linkCategoryManager;

    public void setLinkSystemManager(LinkSystemManager linkSystemManager) {
        this.linkSystemManager = linkSystemManager;
    }

    public void setLinkCategoryManager(LinkCategoryManager linkCategoryManager) {
        this.linkCategoryManager = linkCategoryManager;
    }

    @Override
    public String getResolveFunction(Map<String, String> preference) {
        return ChessboardTemplete.RESOLVE_FUNCTION;
    }

    @Override
    public String getId() {
        return "singleBoardLinkSection";
    }

    @Override
    public String getBaseName(Map<String, String> preference){
        // toLong turns a missing or non-numeric id into 0, which is passed to the lookup like any
        // other id. A missing category gives null, and so does a failing lookup, after the error
        // is logged.
        Long categoryId = NumberUtils.toLong(preference.get(PortletPropertyContants.PropertyName.singleBoardId.name()));
        try {
            PortalLinkCategory category = linkCategoryManager.selectCategoryById(categoryId);
            if(category == null){
                return null;//找不到单版块，跳过此模块
            }
            return ResourceUtil.getString(category.getCname()) ;
        }
        catch (Exception e) {
            log.error("", e);
        }
        return null ;
    }

    @Override
    public String getName(Map<String, String> preference) {
        // A non-blank columnsName preference overrides the category name; otherwise the result can
        // be null, since getBaseName may return null.
        String name = preference.get("columnsName");
        if(Strings.isNotBlank(name)){
            return name;
        }
        return getBaseName(preference);
    }

    /**
     * True only when the id resolves to an existing category; a lookup error is logged and counts
     * as false.
     */
    public boolean isAllowUserUsed(String singleBoardId) {
        Long categoryId = NumberUtils.toLong(singleBoardId);
        try {
            PortalLinkCategory category = linkCategoryManager.selectCategoryById(categoryId);
            return category != null ;
        }
        catch (Exception e) {
            log.error("", e);
        }
        return false ;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    public Long getLastModify(Map<String, String> preference) {
        return linkSystemManager.getLinkSystemETagDate();
    }

    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {

        String columnsStyle = SectionUtils.getColumnStyle("list", preference);
        String align = preference.get("align");
        // Unlike getBaseName, this parses strictly: a missing or non-numeric singleBoardId throws
        // NumberFormatException.
        Long categoryId = Long.parseLong(preference.get(PortletPropertyContants.PropertyName.singleBoardId.name()));
        ChessboardTemplete c = new ChessboardTemplete();

        // picture is treated as an alias of icon.
        if("picture".equals(columnsStyle))
            columnsStyle = "icon";

        if("list".equals(columnsStyle)){
            c.setPosition(ChessboardTemplete.POSITION_TYPE.left);
            c.setTdWidth(130);
        }else if("icon".equals(columnsStyle)){
            c.setPosition(ChessboardTemplete.POSITION_TYPE.top);
            c.setIconWidth(42);
            c.setIconHeight(42);
            c.setIconClass("img_radius_50");
        }else if("moreImage".equals(columnsStyle)){
            c.setPosition(ChessboardTemplete.POSITION_TYPE.top);
            c.setIconWidth(150);
            c.setIconHeight(70);
            c.setIconClass("img_radius_5");
            String imageShowType = preference.get("imageShowType");
            if(Strings.isBlank(imageShowType)) {
                // This writes into the caller's map, so later readers of the same preference map
                // see stretch.
                preference.put("imageShowType", "stretch");
            }
        } else{
            // Any other style is used as the name of a custom resolve function, and the cell
            // layout keeps its defaults.
            c.setCustomizeResolveFunction(columnsStyle);
        }

        // The cell size of the chosen style is written into the preference map before getPageSize
        // runs, because getPageSize receives that map.
        preference.put(PortletPropertyContants.PropertyName.cellWidth.name(), c.getTdWidth() + "");
        preference.put(PortletPropertyContants.PropertyName.cellHeight.name(), c.getTdHeight() + "");

        // The result holds the item count, the rows and the columns, in that order.
        int[] chessBoardInfo = c.getPageSize(preference, "list");

        int count = chessBoardInfo[0],
                row = chessBoardInfo[1],
                column = chessBoardInfo[2];

        c.setLayout(row, column);
        c.setDataNum(count);

        String showName = preference.get("showName");

        // Names are shown unless showName is exactly "false"; a missing value shows them.
        c.setShowName(!"false".equals(showName));

        try {
            // In tiling mode the size passed to the lookup is 0 instead of the page count.
            if("tiling".equals(align))
                count = 0;
            List<PortalLinkSystem> inners = linkSystemManager.findLinkSystemBySize(AppContext.getCurrentUser().getId(), count,categoryId);
            if(inners != null){
                for(PortalLinkSystem lsin : inners){
                    ChessboardTemplete.Item item = c.addItem();
                    String url = "/portal/linkSystemController.do?method=linkConnect&linkId="+lsin.getId();

                    String icon = lsin.getImage();
                    // Uploaded images lose their first /rentedex before the context path is
                    // prepended. Blank or default images use the bundled default picture.
                    if(!Strings.isBlank(icon) && icon.indexOf("defaultLinkSystemImage") == -1) {
                        icon = icon.replaceFirst("/rentedex", "");
                    }
                    else{
                        icon = "/decorations/css/images/portal/defaultLinkSystemImage.png";
                    }

                    item.setIcon(SystemEnvironment.getContextPath() + icon);
                    item.setName(lsin.getLname());
                    item.setLink(url);
                    item.setTitle(lsin.getDescription());
                    item.setOpenType(BaseSectionTemplete.OPEN_TYPE.href_blank);

                }

                // The data count becomes the number of links returned. If the lookup fails, the
                // count stays at the page count, or at 0 for tiling.
                count = inners.size();
            }
        } catch (Exception e) {
            log.error("", e);
        }
        c.setDataNum(count);

        // Category 1 gets only a more button (doType=1). Category 4 gets a dialog-based setting
        // button plus more (doType=2). Any other category gets a setting-page button plus more
        // (doType=0).
        if(categoryId == 1){
            c.addBottomButton(ResourceUtil.getString("common.more.label"), "/portal/linkSystemController.do?method=linkSystemMore&doType=1");
        }else if(categoryId == 4) {	//个人知识管理添加更多与设置功能
            c.addBottomButton(ResourceUtil.getString("link.configuration.system"), "javascript:$.dialog({id: 'pensonalLink', url: '/rentedex/portal/linkSystemController.do?method=userLinkMain&isKnowledge=true',title: '"+ResourceUtil.getString("doc.jsp.knowledge.personal.link.config")+"',width: 1000,height: 550,targetWindow: window.top})", null, "sectionSetIco");
            c.addBottomButton(ResourceUtil.getString("common.more.label"), "/portal/linkSystemController.do?method=linkSystemMore&doType=2");
        }else {
            c.addBottomButton(ResourceUtil.getString("link.configuration.system"), "/portal/linkSystemController.do?method=userLinkMain", null, "sectionSetIco");
            c.addBottomButton(ResourceUtil.getString("common.more.label"), "/portal/linkSystemController.do?method=linkSystemMore&doType=0");
        }

        return c;
    }

    @Override
    public int getHeight(Map<String, String> preference) {
        // The height uses the same chessboard sizing, with list as the default style.
        return SectionUtils.getChessboardHeight(preference, "list");
    }

}
