/*
 * Offers business maps as a tab of business-modeling links. getItems builds a root node, then one
 * node for each map of the given account and layout, optionally filtered by subject. getItem
 * resolves a single map only for the bizmap source type. The link URL always points to the map
 * view page, and rights are checked through FormService under the BIZMAP module type.
 * bizMapManager must be injected through its setter before getItem or getItems is called.
 */
package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 业务建模关联系统-表单地图 控制类
 */
public class BizMapLinkType4FormMap extends BizMapLinkType {

    /**
     * 业务建模Manager
     */
    private BizMapManager             bizMapManager;

    @Override
    public String getId() {
        return "formMap";
    }

    public String getName() {
        return ResourceUtil.getString("form.bizmap.link.tab.formMap.label");
    }

    @Override
    public FormAppBO getItem(int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // For any source type other than bizmap, this empty item is returned with no id or name;
        // only a deleted map yields null.
        FormAppBO bo = new FormAppBO();
        // 业务建模
        if (Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey() == sourceType) {
            // sourceValue is the map id here.
            CtpBizMap bizMap = bizMapManager.getBizMap(sourceValue);
            if (bizMap == null)// 地图被删除
                return null;
            bo.setId(String.valueOf(bizMap.getId()));
            bo.setName(bizMap.getName());
            bo.setTitle(bizMap.getName());
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey());
            bo.setSourceValue(bizMap.getId());
        }
        return bo;
    }

    @Override
    public String[] getLinkOpenUrl(int linkShowType, int sourceType, Long sourceValue, Long formAppmainId)
            throws BusinessException {
        String linkOpenType = Enums.LinkOpenType.HREF.getKey();
        // The URL is built from sourceValue whatever the source type is; for example, 42 gives
        // "...viewBizMap&mapId=42".
        String linkOpenUrl = "/form/bizMap.do?method=viewBizMap&mapId=" + sourceValue;
        return new String[] { linkOpenType, linkOpenUrl };
    }

    @Override
    public boolean hasRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // formAppmainId is not used; the right depends only on the map id and the user.
        return FormService.checkRight(Enums.FormModuleAuthModuleType.BIZMAP, sourceValue, userId);
    }

    @Override
    public List<FormAppBO> getItems(Long userId, Long accountId, boolean isAll, String conditionType,
            String conditionValue, String layoutType) throws BusinessException {
        List<FormAppBO> items = new ArrayList<FormAppBO>();
        FormAppBO root = new FormAppBO();
        root.setId(String.valueOf(ModuleType.form.getKey()));
        root.setName(getName());
        root.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        items.add(root);
        // NumberUtils.toInt turns a null or non-numeric layoutType into 0, so both "abc" and null
        // ask for layout 0.
        List<CtpBizMap> bizMaps = bizMapManager.getBizMapList(accountId, NumberUtils.toInt(layoutType));
        // The loop runs only when Strings.isNotEmpty accepts the list; otherwise only the root
        // node is returned.
        if (Strings.isNotEmpty(bizMaps)) {
            for (CtpBizMap ctpBizMap : bizMaps) {
                // Filtering needs conditionType to equal the subject search condition's name. Any
                // other non-blank type is ignored, and every map is listed.
                if (Strings.isNotBlank(conditionType) && Strings.isNotBlank(conditionValue)
                        && TemplateEnum.searchCondtion.subject.name().equals(conditionType)) {
                    // 按照主题进行模糊过滤查询
                    if (!ctpBizMap.getName().contains(conditionValue)) {
                        // The match is a case-sensitive substring test on the map name, so "Sales"
                        // keeps "Sales flow" but drops "sales flow".
                        continue;
                    }
                }
                FormAppBO bo = new FormAppBO();
                bo.setId(String.valueOf(ctpBizMap.getId()));
                bo.setName(ctpBizMap.getName());
                bo.setCategoryId(root.getId());
                bo.setSourceType(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey());
                bo.setSourceValue(ctpBizMap.getId());
                items.add(bo);
            }
        }
        return items;
    }

    @Override
    public String getSupportedSearchType() {
        return "1";
    }

    @Override
    public Integer getSort() {
        return 9;
    }

    public void setBizMapManager(BizMapManager bizMapManager) {
        // Injection setter; getItem and getItems depend on this manager.
        this.bizMapManager = bizMapManager;
    }

}
