/*
 * Shows a list of notable events for one event type. projection reads the column name, type id,
 * style, header and space preferences, loads the type's events from MemorabiliaManager, orders
 * them, and wraps them in a MemorabiliaTemplete together with whether the viewer manages the
 * space. The mobile projection marks the preference map as mobile and reuses projection, which
 * then always reverses the list. getLastModify reads the same source_value preference, so a type
 * id cleared by projection also changes which ETag date is reported.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.manager.MemorabiliaManager;
import com.rentedex.ctp.portal.po.MemorabiliaPO;
import com.rentedex.ctp.portal.po.MemorabiliaTypePO;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.MemorabiliaTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 大事记
 */
public class MemorabiliaSection extends BaseSectionImpl {
    private final Log log = LogFactory.getLog(MemorabiliaSection.class);
    private OrgManager orgManager;
    /**
     * Supplies the events, the type lookup and the ETag date; injected through its setter.
     */
    private MemorabiliaManager memorabiliaManager;
    /**
     * Its isSpaceManager answer decides whether the add button is shown.
     */
    private SpaceManager spaceManager;

    public MemorabiliaManager getMemorabiliaManager() {
        return memorabiliaManager;
    }

    public void setMemorabiliaManager(MemorabiliaManager memorabiliaManager) {
        this.memorabiliaManager = memorabiliaManager;
    }

    /**
     * 得到orgManager
     */
    public OrgManager getOrgManager() {
        return orgManager;
    }

    /**
     * 设置orgManager
     */
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    /**
     * 取得spaceManager
     */
    public SpaceManager getSpaceManager() {
        return spaceManager;
    }

    /**
     * 设置spaceManager
     */
    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getId() {
        return "memorabiliaSection";
    }

    @Override
    public String getBaseName() {
        return ResourceUtil.getString("memorabilia.name");
    }

    @Override
    public String getName(Map<String, String> preference) {
        // Unlike getBaseName, this passes the localized name through getSectionName together with
        // the preferences.
        return SectionUtils.getSectionName(ResourceUtil.getString("memorabilia.name"), preference);
    }

    @Override
    public String getResolveFunction(Map<String, String> preference) {
        return "memorabiliaTemplete";
    }

    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {

        String name = preference.get("columnsName");  // 名称
        String typeId = preference.get("source_value");  // 分类
        String columnsStyle = preference.get("columnsStyle");  // 风格
        String showHeader = preference.get("showHeader");  // 是否显示头部
        String spaceId = preference.get("spaceId");

        // Missing style and header flags default to "0". With a header flag of "0", any configured
        // column name is replaced by the localized default name.
        if (Strings.isBlank(showHeader)) {
            showHeader = "0";
        }
        if (Strings.isBlank(columnsStyle)) {
            columnsStyle = "0";
        }
        if (showHeader.equals("0")) {
            name = ResourceUtil.getString("memorabilia.name");
        }
        List<MemorabiliaPO> memorabilias = new ArrayList<MemorabiliaPO>();
        // Without a type id the list stays empty, and a non-numeric id makes Long.parseLong throw.
        // Events are fetched before the type check. When the type no longer exists, source_value
        // is blanked in the caller's map, so the button's typeId and later getLastModify calls see
        // an empty value.
        if (Strings.isNotBlank(typeId)) {
            memorabilias = memorabiliaManager.getEventThingByEventTypeId(Long.parseLong(typeId));
            MemorabiliaTypePO type = memorabiliaManager.getMemorabiliaTypeById(Long.parseLong(typeId));
            if (type == null) {
                typeId = "";
                preference.put("source_value", typeId);
            }
        }
        // 移动端总是倒序
        boolean isReverse = true;
        // Only a non-blank mobile preference, such as the one set by mProjection, keeps isReverse
        // true. Desktop rendering reverses the list only when columnsStyle is "1".
        if (Strings.isBlank(preference.get("mobile"))) {
            isReverse = false;
        }
        if (columnsStyle.equals("1") || isReverse) {
            // 倒序显示
            Collections.reverse(memorabilias);
        }

        boolean permission = spaceManager.isSpaceManager(spaceId);

        MemorabiliaTemplete f = new MemorabiliaTemplete();
        f.setName(name);
        f.setO(memorabilias);
        f.setStyle(columnsStyle);
        f.setPermission(permission);

        String bbsLabel = ResourceUtil.getString("post.content");
        if (permission) {
            // Each value is escaped with escapeEcmaScript because it is embedded in a
            // single-quoted JavaScript string in the button's link.
            f.addBottomButton(bbsLabel, "javascript:vPortal.sectionHandler.memorabiliaTemplete.operationDialog('" + StringEscapeUtils.escapeEcmaScript(name) + "','" + StringEscapeUtils.escapeEcmaScript(typeId) + "','" + StringEscapeUtils.escapeEcmaScript(spaceId) + "');", null, "sectionNewIco");
        }

        return f;

    }

    @Override
    public BaseSectionTemplete mProjection(Map<String, String> preference) {

        // Writes mobile=true into the caller's map before delegating, so projection reverses the
        // events; the key remains in that map afterwards.
        preference.put("mobile", "true");

        return projection(preference);
    }

    @Override
    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    public Long getLastModify(Map<String, String> preference) {
        String typeId = preference.get("source_value");

        // A blank type id falls back to 0 as the id passed to getEventETagDate.
        Long id = 0L;
        if (Strings.isNotBlank(typeId)) {
            id = Long.parseLong(typeId);
        }
        return memorabiliaManager.getEventETagDate(id);
    }

    @Override
    public int getHeight(Map<String, String> preference) {
        // Only a string of digits is parsed. A missing, empty, signed or suffixed value such as
        // 300px keeps the default of 220, and a digit string beyond int range makes parseInt
        // throw.
        String heightStr = preference.get(PortletPropertyContants.PropertyName.height.name());
        int height = 220;
        if (NumberUtils.isDigits(heightStr)) {
            height = Integer.parseInt(heightStr);
        }
        return height;
    }

}
