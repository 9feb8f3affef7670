/*
 * Builds a portal section that shows a department's system templates as a fixed grid of chessboard
 * cells, each linking to a new-document page for its template. projection sizes the grid from the
 * preferences and takes the department from the ownerId preference or from the current user. It
 * loads templates of seven module types, then fills exactly count cells, truncating extra
 * templates and padding with empty items. A bottom button links to the full department template
 * list.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.ChessboardTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DepartmentTempleteSection extends BaseSectionImpl {
    private static final Log LOGGER = LogFactory.getLog(DepartmentTempleteSection.class);
    /**
     * Package-visible and injected through setTemplateManager; projection fails if it was never
     * set.
     */
    TemplateManager templateManager;

    public String getResolveFunction(Map<String, String> preference) {
        return ChessboardTemplete.RESOLVE_FUNCTION;
    }

    public String getIcon() {
        return null;
    }

    public String getId() {
        return "departmentTempleteSection";
    }

    public String getBaseName() {
        return ResourceUtil.getString("template.department.more.label");
    }

    public String getName(Map<String, String> preference) {
        return ResourceUtil.getString("template.department.more.label");
    }

    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    public BaseSectionTemplete projection(Map<String, String> preference) {
        ChessboardTemplete c = new ChessboardTemplete();
        // Writes the chessboard cell size into the caller's preference map before getPageSize
        // reads it, so the map changes as a side effect.
        preference.put(PortletPropertyContants.PropertyName.cellWidth.name(), c.getTdWidth() + "");
        preference.put(PortletPropertyContants.PropertyName.cellHeight.name(), c.getTdHeight() + "");
        // getPageSize returns count, rows and columns in that order, and count is the number of
        // cells filled below.
        int chessBoardInfo[] = c.getPageSize(preference);
        int count = chessBoardInfo[0];
        int row = chessBoardInfo[1];
        int column = chessBoardInfo[2];

        c.setLayout(row, column);

        Long departmentId = AppContext.getCurrentUser().getDepartmentId();
        String ownerId = preference.get(PortletPropertyContants.PropertyName.ownerId.name());
        // A non-empty ownerId overrides the user's department and must parse as a long, or
        // Long.parseLong throws NumberFormatException.
        if (Strings.isNotEmpty(ownerId)) {
            departmentId = Long.parseLong(ownerId);
        }
        List<CtpTemplate> templeteList = null;
        try {
            List<ModuleType> moduleTypes = new ArrayList<ModuleType>();
            moduleTypes.add(ModuleType.collaboration);
            moduleTypes.add(ModuleType.form);
            moduleTypes.add(ModuleType.edoc);
            moduleTypes.add(ModuleType.edocRec);
            moduleTypes.add(ModuleType.edocSend);
            moduleTypes.add(ModuleType.edocSign);
            moduleTypes.add(ModuleType.info);

            templeteList = templateManager.getSystemTempletesByOrgEntity("Department", departmentId, moduleTypes);
        } catch (BusinessException e) {
            LOGGER.debug("", e);
        }
        if (templeteList == null || templeteList.isEmpty()) {
            for (int i = 0; i < count; i++) {
                c.addItem();
            }
        } else {
            // With count 8 and 11 templates, only the first 8 are shown; subList returns a view of
            // the list from the manager.
            if (templeteList.size() > count) {
                templeteList = templeteList.subList(0, count);
            }
            for (CtpTemplate templete : templeteList) {
                ChessboardTemplete.Item item = c.addItem();
                int type = templete.getModuleType();
                StringBuilder templeteIconMapping = new StringBuilder();
                // Every edoc module type gets the red-text icon whatever its template type.
                // Otherwise the template type decides, with body type "20" required for the form
                // icon and collaboration_16 as the fallback.
                if (type == ModuleType.edocSend.ordinal() || type == ModuleType.edocRec.ordinal() || type == ModuleType.edocSign.ordinal()
                        || type == ModuleType.edoc.ordinal()) {
                    item.addExtIcon("red_text_template_16");
                } else {
                    if ("workflow".equals(templete.getType())) {
                        item.addExtIcon("flow_template_16");
                    } else if ("text".equals(templete.getType())) {
                        item.addExtIcon("format_template_16");
                    } else if ("template".equals(templete.getType())&&"20".equals(templete.getBodyType())) {
                        item.addExtIcon("form_temp_16");
                    } else {
                        item.addExtIcon("collaboration_16");
                    }
                }
                // Collaboration and form templates share the new-collaboration page, while edoc,
                // each edoc variant and info each get their own entry URL. The edoc links name the
                // parameter templeteId, and the others name it templateId.
                if (type == ModuleType.collaboration.ordinal() || type == ModuleType.form.ordinal()) {
                    item.setLink("/collaboration/collaboration.do?method=newColl&templateId=" + templete.getId());
                } else if (type == ModuleType.edoc.ordinal()) {
                    item.setLink("/edocController.do?method=entryManager&entry=newEdoc&templeteId=" + templete.getId());
                } else if (type == ModuleType.edocSend.ordinal()) {
                    item.setLink("/edocController.do?method=entryManager&entry=sendManager&edocType=0&toFrom=newEdoc&templeteId=" + templete.getId());
                } else if (type == ModuleType.edocRec.ordinal()) {
                    item.setLink("/edocController.do?method=entryManager&entry=recManager&edocType=1&toFrom=newEdoc&listType=newEdoc&templeteId=" + templete.getId());
                } else if (type == ModuleType.edocSign.ordinal()) {
                    item.setLink("/edocController.do?method=entryManager&entry=signReport&edocType=2&toFrom=newEdoc&templeteId=" + templete.getId());
                } else if (type == ModuleType.info.ordinal()) {
                    item.setLink("/info/infomain.do?method=infoReport&listType=listCreateInfo&templateId=" + templete.getId());
                }
                String templeteSubject = templete.getSubject();
                // The builder is still empty here, so the name equals the subject.
                item.setName(templeteIconMapping.append(templeteSubject).toString());
                item.setTitle(templeteSubject);
                item.setOpenType(BaseSectionTemplete.OPEN_TYPE.href_blank);
            }
            if (templeteList.size() < count) {
                // Pads the grid up to count cells: with count 8 and 5 templates, 3 empty items are
                // added.
                for (int i = 0; i < (count - templeteList.size()); i++) {
                    c.addItem();
                }
            }
        }
        c.addBottomButton("common_more_label", "/collTemplate/collTemplate.do?method=moreDepartmentTemplate&departmentId=" + departmentId);
        // The data count is the grid capacity, not the number of templates found.
        c.setDataNum(count);
        return c;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

}
