/*
 * Supplies the business map with advanced report template entries: a root node, directory nodes
 * and template leaves, with a link and an access check for each source type. getItems turns a tree
 * of maps from the template manager into flat entries. Each node's parent id becomes its category
 * id, and whether it has a "dir" key decides its source type. getItem resolves a single node
 * through the template category manager or the report template manager, and hasRight permits root
 * and directory nodes outright.
 */
package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.seeyonreport.manager.RentedexReportTemplateManager;
import com.rentedex.ctp.seeyonreport.po.ReportTemplate;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 高级统计报表的动态地图数据处理类
 */
public class BizMapLinkType4RentedexReport extends BizMapLinkType
{
    /**
     * Set through its setter. It supplies the template tree for getItems, single templates for
     * getItem and the permission check for hasRight.
     */
    private RentedexReportTemplateManager rentedexReportTemplateManager;
    private TemplateManager templateManager;

    @Override
    public String getId() {
        return "rentedexReport";
    }
    @Override
    public String getName() {
        return ResourceUtil.getString("seeyonreport.report.template.menu.label");
    }
    /**
     * Any source type other than root or category is treated as a template id. The method returns
     * null when the category or the template cannot be found.
     */
    @Override
    public FormAppBO getItem(int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        FormAppBO bo = new FormAppBO();
        if(Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {//根目录
            // The root uses the form module key as its id, the same id getItems gives children of
            // tree node "1", so those children attach to this root.
            bo.setId(String.valueOf(ModuleType.form.getKey()));
            bo.setName(ResourceUtil.getString("seeyonreport.report.toolbar.template"));
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        }
        else if(Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {//条件目录
            CtpTemplateCategory category = templateManager.getCategorybyId(sourceValue);
            if(category == null) {
                return null;
            }
            bo.setId(String.valueOf(category.getId()));
            bo.setName(category.getName());
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_PARENT.getKey());
            bo.setSourceValue(category.getId());
        }
        else {
            ReportTemplate template = rentedexReportTemplateManager.getReportTemplate(sourceValue);
            if(template == null) {//报表可能删除
                return null;
            }
            bo.setId(String.valueOf(template.getId()));
            bo.setName(template.getSubject());
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_SEEYONREPORT.getKey());
            bo.setSourceValue(template.getId());
        }
        return bo;
    }

    @Override
    public String[] getLinkOpenUrl(int linkShowType, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // The open type is always HREF. sourceValue is appended as a category id for directories
        // and as a template id for templates.
        String linkOpenType = Enums.LinkOpenType.HREF.getKey();
        String linkOpenUrl = "";
        if(Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {//根目录
            linkOpenUrl = "/rentedexReport/rentedexReportController.do?method=reportShowIndex&srcFrom=bizMap";
        }
        else if(Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {//条件目录
            linkOpenUrl = "/rentedexReport/rentedexReportController.do?method=reportShowIndex&srcFrom=bizMap&categoryId=" + sourceValue;
        }
        else {
            linkOpenUrl = "/rentedexReport/rentedexReportController.do?method=redirectRentedexReport&templateId=" + sourceValue;
        }
        return new String[]{linkOpenType, linkOpenUrl};
    }

    @Override
    public boolean hasRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // Root and directory nodes need no check, so only template nodes reach
        // checkReportTemplateAuth.
        if(Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType
                || Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType)
            return true;//根目录、根据目录有权限
        return rentedexReportTemplateManager.checkReportTemplateAuth(userId, sourceValue);
    }

    @Override
    public List<FormAppBO> getItems(Long userId, Long accountId, boolean isAll, String conditionType, String conditionValue, String layoutType) throws BusinessException {
        List<FormAppBO> items = new ArrayList<FormAppBO>();

        FormAppBO root = new FormAppBO();
        root.setId(String.valueOf(ModuleType.form.getKey()));
        root.setName(ResourceUtil.getString("seeyonreport.report.toolbar.template"));
        root.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        items.add(root);

        // The manager applies conditionType, conditionValue and isAll itself. Each map must carry
        // "id", "pId" and "name", since calling toString on a missing value throws
        // NullPointerException.
        List<Map<String, Object>> treeList = this.rentedexReportTemplateManager.getReportTemplate(conditionType, conditionValue, isAll);
        if(Strings.isNotEmpty(treeList)) {
            for(Map<String,Object> map: treeList) {
                // The tree node with id "1" and parent "0" is dropped, because the root entry
                // added above takes its place.
                if("1".equals(map.get("id").toString()) && "0".equals(map.get("pId").toString()))
                    continue;
                FormAppBO bo = new FormAppBO();
                bo.setId(map.get("id").toString());
                bo.setName(map.get("name").toString());
                // Children of node "1" are attached to the root id, while every other node keeps
                // its parent id as its category id.
                if("1".equals(map.get("pId").toString()))//根据目录
                    bo.setCategoryId(String.valueOf(ModuleType.form.getKey()));
                else
                    bo.setCategoryId(map.get("pId").toString());
                // A node without a "dir" key becomes a directory entry, and one with it becomes a
                // template entry, mirroring the source types getItem returns.
                if(map.get("dir") == null)//根据目录
                    bo.setSourceType(Enums.SourceType.SOURCE_TYPE_PARENT.getKey());
                else
                    bo.setSourceType(Enums.SourceType.SOURCE_TYPE_SEEYONREPORT.getKey());

                // The id must parse as a long. formAppmainId is 0 because these entries are not
                // tied to a form app.
                bo.setSourceValue(Long.parseLong(map.get("id").toString()));
                bo.setFormAppmainId(0L);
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
        return 6;
    }

    /**
     * Plain setter injection, and both managers must be set before any lookup method runs.
     */
    public void setRentedexReportTemplateManager(RentedexReportTemplateManager rentedexReportTemplateManager) {
        this.rentedexReportTemplateManager = rentedexReportTemplateManager;
    }
    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }


}
