/*
 * Presents the portal's link systems as one tab of business-modeling links. getItems returns a
 * flat list that starts with a root node, followed by one node for each link system in every group
 * the portal API returns, optionally filtered by name. getItem and getLinkOpenUrl each look up a
 * single link system through the same API, using sourceValue as its id. The portalApi field is
 * used by all three of these methods, so setPortalApi must run before any of them is called.
 * hasRight grants access for any input.
 */
package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.portal.po.PortalLinkSystem;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务建模关联系统-外部链接 控制类
 */
public class BizMapLinkType4ExternalLink extends BizMapLinkType {

    /**
     * Portal service that supplies the link systems; it is injected through setPortalApi and read
     * on every lookup.
     */
    private PortalApi                 portalApi;

    @Override
    public String getId() {
        return "externalLink";
    }

    public String getName() {
        return ResourceUtil.getString("form.bizmap.link.tab.relationSystem.label");
    }

    @Override
    public FormAppBO getItem(int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        FormAppBO bo = new FormAppBO();
        // When no link system matches sourceValue, the method returns null rather than an empty
        // item, so callers must handle null.
        PortalLinkSystem linkSystem = portalApi.selectLinkSystemWithOptions(sourceValue);
        if (linkSystem != null) {
            bo.setId(linkSystem.getId().toString());
            bo.setName(linkSystem.getLname());
            bo.setCategoryId(linkSystem.getLinkCategoryId().toString());
            // The literal source type 66 is also set in getItems; if one is changed without the
            // other, single items and listed items no longer agree.
            bo.setSourceType(66);
            bo.setSourceValue(linkSystem.getId());
            return bo;
        } else {
            return null;
        }
    }

    @Override
    public String[] getLinkOpenUrl(int linkShowType, int sourceType, Long sourceValue, Long formAppmainId)
            throws BusinessException {
        // The open type is fixed, and the URL stays an empty string when the lookup finds nothing,
        // so the array always has two entries.
        String linkOpenType = Enums.LinkOpenType.OPEN.getKey();
        String linkOpenUrl = "";
        PortalLinkSystem linkSystem = portalApi.selectLinkSystemWithOptions(sourceValue);
        if (null != linkSystem) {
            linkOpenUrl = linkSystem.getUrl();
        }
        return new String[] { linkOpenType, linkOpenUrl };
    }

    @Override
    public boolean hasRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // Access is granted without any check on the user or the link system.
        return true;
    }

    @Override
    public List<FormAppBO> getItems(Long userId, Long accountId, boolean isAll, String conditionType,
            String conditionValue, String layoutType) throws BusinessException {
        // The portal returns link systems in groups; the nested loops below flatten them into one
        // list under the root.
        List<List<PortalLinkSystem>> links = portalApi.findAllLinkSystem(0);
        List<FormAppBO> items = new ArrayList<FormAppBO>();
        FormAppBO root = new FormAppBO();
        // The root takes the form module key as its id, and every child node points at it through
        // its category id.
        root.setId(String.valueOf(ModuleType.form.getKey()));
        root.setName(getName()); // 和关联系统名称 保持一致
        root.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        items.add(root);
        for (List<PortalLinkSystem> outLinks : links) {
            for (PortalLinkSystem linkSystem : outLinks) {
                // The filter applies only when both condition strings are non-blank. The type's
                // value is not checked, and the match is a case-sensitive substring test on the
                // name: "CRM" keeps "CRM portal" but drops "crm portal".
                if (Strings.isNotBlank(conditionType) && Strings.isNotBlank(conditionValue)) {
                    if (!linkSystem.getLname().contains(conditionValue)) {
                        continue;
                    }
                }
                FormAppBO bo = new FormAppBO();
                bo.setId(String.valueOf(linkSystem.getId()));
                bo.setName(linkSystem.getLname());
                bo.setCategoryId(root.getId());
                bo.setSourceType(66);
                bo.setSourceValue(linkSystem.getId());
                items.add(bo);
            }
        }
        return items;
    }

    @Override
    public String getSupportedSearchType() {
        return "1";
    }

    public String getSupportedShowType() {
        return null;
    }

    @Override
    public Integer getSort() {
        return 10;
    }

    /**
     * 是否显示
     */
    @Override
    public boolean isShow() {
        // The tab is shown when either form business plugin is installed.
        return AppContext.hasPlugin("formBiz") || AppContext.hasPlugin("formBizModify");
    }

    public void setPortalApi(PortalApi portalApi) {
        this.portalApi = portalApi;
    }

}
