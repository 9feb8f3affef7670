package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.ChessboardTemplete;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** [协同-模板]栏目：当前用户的个人模板与授权给他的系统模板，点击即以模板新建协同。 */
public class MyTempleteSection extends BaseSectionImpl {
    private static final Log LOGGER = LogFactory.getLog(MyTempleteSection.class);
    private TemplateManager templateManager;

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void initialize() {
        init();
    }

    public String getId() {
        return "templeteSection";
    }

    public String getIcon() {
        return null;
    }

    public String getBaseName() {
        return ResourceUtil.getString("common.collaboration.template.label");
    }

    public String getName(Map<String, String> preference) {
        String name = preference.get("columnsName");
        return Strings.isBlank(name) ? getBaseName() : name;
    }

    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    public String getResolveFunction(Map<String, String> preference) {
        return ChessboardTemplete.RESOLVE_FUNCTION;
    }

    public BaseSectionTemplete projection(Map<String, String> preference) {
        ChessboardTemplete c = new ChessboardTemplete();
        int[] size = c.getPageSize(preference);
        c.setLayout(size[1], size[2]);
        Long memberId = AppContext.currentUserId();
        List<CtpTemplate> templates = new ArrayList<CtpTemplate>();
        try {
            templates.addAll(templateManager.getPersonalTemplates(memberId));
            templates.addAll(templateManager.getSystemTemplatesByAcl(memberId));
        } catch (BusinessException e) {
            LOGGER.error("", e);
        }
        for (CtpTemplate t : templates.size() > size[0] ? templates.subList(0, size[0]) : templates) {
            ChessboardTemplete.Item item = c.addItem();
            item.addExtIcon("workflow".equals(t.getType()) ? "flow_template_16" : "text".equals(t.getType()) ? "format_template_16" : "collaboration_16");
            item.setLink("/collaboration/collaboration.do?method=newColl&templateId=" + t.getId());
            item.setName(t.getSubject());
            item.setTitle(t.getSubject());
            item.setOpenType(BaseSectionTemplete.OPEN_TYPE.href_blank);
        }
        for (int i = templates.size(); i < size[0]; i++) {
            c.addItem();
        }
        c.addBottomButton("common_more_label", "/collaboration/collaboration.do?method=newColl");
        c.setDataNum(size[0]);
        return c;
    }
}
