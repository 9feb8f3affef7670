/*
 * Builds a portal chessboard section of form templates the current user can start: recently used
 * ones first, then system form templates granted by access control fill the remaining cells.
 * projection sizes the board from the preference map, caps how many recent templates to show, then
 * passes the recent set to the second query so those templates are not listed twice. addItems
 * turns each template into a cell linking to a new collaboration. The template and organization
 * managers are injected through the setters and are used by projection and addItems.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.enums.TemplateCategoryConstant;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.ChessboardTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 表单模板栏目：先显示最近使用的表单模板，再以有权限的系统表单模板补足
 */
public class FormTemplateSection extends BaseSectionImpl {
	
	private static final Log LOGGER = CtpLogFactory.getLog(FormTemplateSection.class);
	
	/**
	 * Supplies the recent and access-controlled template lists and the per-user enabled check.
	 */
	private TemplateManager templateManager;
	/**
	 * Used only to look up the short name of a template's owning account.
	 */
	private OrgManager orgManager;
	
	@Override
	public String getId() {
		return "formTemplateSection";
	}
	
	@Override
	public String getBaseName(Map<String, String> preference) {
		return ResourceUtil.getString("formtemplete.section.name");
	}
	
	@Override
	public String getResolveFunction(Map<String, String> _preference) {
		return ChessboardTemplete.RESOLVE_FUNCTION;
	}
	
	@Override
	public String getName(Map<String, String> preference) {
		// A non-blank "columnsName" preference overrides the localized default title.
		String name = preference.get("columnsName");
		if(Strings.isBlank(name)){
			name = ResourceUtil.getString("formtemplete.section.name");
		}
		return name;
	}
	@Override
	public Integer getTotal(Map<String, String> preference) {
		return null;
	}
	
	@Override
	public String getIcon() {
		return null;
	}
	
	public BaseSectionTemplete projection(Map<String, String> preference) {
		ChessboardTemplete c = new ChessboardTemplete();
        // Passed only to the recent-template query; the system-template query takes no category.
        String category = String.valueOf(TemplateCategoryConstant.publicRoot.key());        
        // Cell size is written into the caller's preference map before getPageSize is called with
        // that same map.
        preference.put(PortletPropertyContants.PropertyName.cellWidth.name(), c.getTdWidth() + "");
        preference.put(PortletPropertyContants.PropertyName.cellHeight.name(), c.getTdHeight() + "");
        int[] chessBoardInfo = c.getPageSize(preference);
        // getPageSize returns the total cell count, rows and columns in indexes 0, 1 and 2.
        int count = chessBoardInfo[0];
        int row = chessBoardInfo[1];
        int column = chessBoardInfo[2];
        c.setLayout(row, column);
        c.setDataNum(count);
        
        // 默认展示的最近使用模板数
        int recent = 10;
        if (!StringUtil.checkNull(preference.get("recent"))) {
            recent = Integer.parseInt(preference.get("recent"));
            // A non-numeric value throws NumberFormatException, which the catch below does not
            // handle.
        }
        // The configured value and the default are both capped to the board's cell count.
        if (recent > count) {
            recent = count;
        }
		try {
			Set<CtpTemplate> templatesRecent = queryMyRencentCollTemplate(category, recent);
			addItems(c, templatesRecent, "lately_text_type_template_16");
			// Cells left for system templates, clamped at 0.
			count = count - templatesRecent.size();
			count = count < 0 ? 0 : count;
			// The recent set is passed in so templates already shown are skipped.
			Set<CtpTemplate> templates = queryMyCollTemplate(templatesRecent, count);
			addItems(c, templates, null); 
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
		}
		c.addBottomButton("common_more_label", "/form/formSection.do?method=moreTemplate");
		return c;
    }
	
	private void addItems(ChessboardTemplete c, Set<CtpTemplate> templates, String icon) {
		if (templates != null) {
			ChessboardTemplete.Item item = null;
			for (CtpTemplate ctpTemplate : templates) {
				// A missing module type becomes -1, which still gets the new-collaboration link
				// below.
				int type = ctpTemplate.getModuleType() == null ? -1 : ctpTemplate.getModuleType().intValue();
				long templeteId = ctpTemplate.getId();
				item  = c.addItem();
				StringBuilder templeteIconMapping = new StringBuilder();
				// Icon, link and name are set only for templates of type "template" with body type
				// "20".
				if ("template".equals(ctpTemplate.getType()) && "20".equals(ctpTemplate.getBodyType())) {
					// Recent items get the icon passed in; system items get form_temp_16.
					if (Strings.isNotBlank(icon)) {
						item.addExtIcon(icon);
					} else {
						item.addExtIcon("form_temp_16");
					}
					if (type == -1 || type == ModuleType.collaboration.ordinal() || type == ModuleType.form.ordinal()) {
						item.setOpenType(BaseSectionTemplete.OPEN_TYPE.href_blank);
						item.setLink("/collaboration/collaboration.do?method=newColl&from=section&templateId=" + templeteId);
					}
					
					String templeteSubject = ctpTemplate.getSubject();
					// 非当前登录单位的模板，在标题后追加所属单位简称
					if(!ctpTemplate.getOrgAccountId().equals(AppContext.getCurrentUser().getLoginAccount())) {
						V3xOrgAccount account = null;
						try {
							account = orgManager.getAccountById(ctpTemplate.getOrgAccountId());
						} catch (BusinessException e) {
							LOGGER.error(e.getMessage(), e);
						}
						// If the lookup fails or finds no account, the subject ends in empty
						// parentheses.
						StringBuilder sb = new StringBuilder(templeteSubject);
						sb.append("(");
						sb.append(account != null ? account.getShortName() : "");
						sb.append(")");
						templeteSubject = sb.toString();
					}
					
					// The subject is escaped once here and used for both name and title, so
					// escaping is turned off on the item to avoid escaping it twice.
					templeteSubject = Strings.toHTML(templeteSubject, false);
					item.setName(templeteIconMapping.append(templeteSubject).toString());
					item.setTitle(templeteSubject);
					item.setEscapeHtml(false);
				}
			}
		}
	}
	
	private Set<CtpTemplate> queryMyRencentCollTemplate(String category, int count) throws BusinessException {
		Set<CtpTemplate> set = new LinkedHashSet<CtpTemplate>();	
		// Filtering below can leave fewer than count entries even when the fetched list is longer.
		List<CtpTemplate> templates = templateManager.findCtpTemplateRecents(AppContext.currentUserId(), category, 30);
		for (CtpTemplate ctpTemplate : templates) {
			// With count 0 the loop stops at once and an empty set is returned.
			if (set.size() >= count) {
				break;
			}
			// Keeps only form templates the user still has enabled; the LinkedHashSet keeps the
			// fetched order and drops equal duplicates.
			if ("template".equals(ctpTemplate.getType()) && "20".equals(ctpTemplate.getBodyType())
					&& templateManager.isTemplateEnabled(ctpTemplate.getId(), AppContext.currentUserId())) {
				set.add(ctpTemplate);
			}
		}
		return set;
    }
    
    private Set<CtpTemplate> queryMyCollTemplate(Set<CtpTemplate> set, int count) throws BusinessException {	
		Set<CtpTemplate> templatesSet = new LinkedHashSet<CtpTemplate>();
		// Fills from system form templates visible to the user, in the order returned.
		List<CtpTemplate> templates = templateManager.getSystemFormTemplatesByAcl(AppContext.currentUserId(), null, null);
		for (CtpTemplate ctpTemplate : templates) {
			if (templatesSet.size() >= count) {
				break;
			}
			// Membership uses CtpTemplate's equals and hashCode.
			if (!set.contains(ctpTemplate)) {
				templatesSet.add(ctpTemplate);
			}
		}
		return templatesSet;
    }
	
	@Override
	public boolean isAllowUsed() {
		// Shown to administrators or users holding the F01_newColl resource code.
		return AppContext.isAdministrator() || AppContext.hasResourceCode("F01_newColl");
	}
	
	public OrgManager getOrgManager() {
		return orgManager;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	public TemplateManager getTemplateManager() {
		return templateManager;
	}
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

}
