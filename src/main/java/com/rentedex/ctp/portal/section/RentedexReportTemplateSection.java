/*
 * Builds a portal section that lists the report templates the current user may use, shown as a
 * chessboard grid with a "more" button. projection reads the section preferences, fetches
 * templates through querySectionReportTemplate, turns each into a linked grid item in addItems,
 * then pads the grid with empty items. It is shown only when the report plugin is installed, and
 * it relies on the report template manager and organization manager being injected through the
 * setters first.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.ChessboardTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.seeyonreport.manager.RentedexReportTemplateManager;
import com.rentedex.ctp.seeyonreport.vo.ReportTemplateVo;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.v3x.util.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RentedexReportTemplateSection extends BaseSectionImpl {

	private static final Logger LOGGER = Logger.getLogger(SentSection.class);
	private RentedexReportTemplateManager rentedexReportTemplateManager;
	private OrgManager orgManager;

	public void setRentedexReportTemplateManager(RentedexReportTemplateManager rentedexReportTemplateManager) {
		this.rentedexReportTemplateManager = rentedexReportTemplateManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public String getId() {
		return "rentedexReportTemplateSection";
	}

	@Override
	public boolean isAllowUsed() {
		// 如果没有安装报表插件就不显示该栏目
		return AppContext.hasPlugin("seeyonreport");
	}

	@Override
	public String getName(Map<String, String> preference) {
        //获取栏目管理中的栏目名称
		String name = preference.get("columnsName");
		// A blank configured name falls back to the localized default label, so the encoded name
		// in the "more" URL is never built from an empty preference.
		if(Strings.isBlank(name)){
			name = ResourceUtil.getString(
					"seeyonreport.report.template.sction.my.label");
		}
		return name;
	}

	@Override
	public String getBaseName() {
		return ResourceUtil.getString(
				"seeyonreport.report.template.sction.my.label");
	}

	@Override
	public Integer getTotal(Map<String, String> preference) {
		return null;
	}
	/**
	 * Maps the section width to the second layout value; it is filled by setNewLine2Column before
	 * each lookup in projection.
	 */
	private Map<Integer, Integer> newLine2Column = new HashMap<Integer, Integer>();

	/**
	 * After these puts the map holds 2→2, 5→2, 8→3 and 10→5, because the second put for key 2
	 * replaces the first.
	 */
	public void setNewLine2Column(Map<String, String> newLine2Column) {
		this.newLine2Column.put(2, 1);
		this.newLine2Column.put(2, 2);
		this.newLine2Column.put(5, 2);
		this.newLine2Column.put(8, 3);
		this.newLine2Column.put(10, 5);
	}

	@Override
	public BaseSectionTemplete projection(Map<String, String> preference) {

		String subject = "";

		try {
			// 栏目名称一定要用URLEncoder.encode编码器，因为位于URI请求中
			subject = URLEncoder.encode(getName(preference), "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// If encoding fails, subject stays "" and the "more" URL carries an empty columnsName.
			LOGGER.error("", e);
		}

		ChessboardTemplete chessboard = new ChessboardTemplete();
		String url = new StringBuilder(
				"/rentedexReport/rentedexReportController.do?method=moreReportTemplate&fragmentId=").append(
						preference.get(PortletPropertyContants.PropertyName.entityId.name())).append(
								"&ordinal=").append(preference.get(PortletPropertyContants.PropertyName.ordinal.name())).append(
										"&columnsName=").append(subject).toString();
		chessboard.addBottomButton("common_more_label", url);
		int newLine = 2;
		setNewLine2Column(null);
		// Integer.parseInt throws NumberFormatException if the width preference is missing or not
		// numeric. For example, width 8 gives newLine 3, while width 6 has no entry and keeps 2.
		int width = Integer.parseInt(preference.get(PortletPropertyContants.PropertyName.width.name()));
		Integer newLineStr = newLine2Column.get(width);
		if (newLineStr != null) {
			newLine = newLineStr;
		}

		chessboard.setLayout(8, newLine);

		// 首页板块允许显示的数量
		int total = SectionUtils.getSectionCount(16, preference);
		List<ReportTemplateVo> templates = querySectionReportTemplate(preference);
		addItems(chessboard, templates, preference);

		// The grid is padded to at least 16 cells: with total 10 and 4 templates, 12 empty items
		// are added, and with total 20 and 4 templates, 16 are added. A template count above the
		// target gives a negative number, so no items are added, and a null list adds none.
		int addNullNum = 0;
		if (total < 16) {
			if (templates != null) {
				addNullNum = 16 - templates.size();
			}
		}
		else {
			if (templates != null) {
				addNullNum = total - templates.size();
			}
		}
		for (int i = 0; i < addNullNum; i++) {
			chessboard.addItem();
		}
		return chessboard;
	}

	private List<ReportTemplateVo> querySectionReportTemplate(Map<String, String> preference) {
		FlipInfo flipInfo = new FlipInfo();
		flipInfo.setNeedTotal(false);
		// The "count" preference sets the page size, with 16 as the default. A non-numeric value
		// throws NumberFormatException.
		String count = preference.get("count");
		int size = 16;
		if (Strings.isNotBlank(count)) {
			size = Integer.parseInt(count);
		}

		flipInfo.setSize(size);
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the "track_catagory" panel narrows the query. For "all" or any other panel, an
		// empty category list is sent.
		String panel = SectionUtils.getPanel("all", preference);
		List<Long> categoryIds = new ArrayList<Long>();
		if (!"all".equals(panel)) {
			String tempStr = preference.get(panel + "_value");
			if (Strings.isNotBlank(tempStr)) {
				if ("track_catagory".equals(panel)) {
					// 每项以"|"分隔，第一段为categoryId
					String[] ids = tempStr.split("[,]");
					for (String idPart : ids) {
						String[] parts = idPart.split("[|]");
						categoryIds.add(Long.parseLong(parts[0]));
					}
				}
			}
		}
		params.put("categoryId", categoryIds);
		try {
			flipInfo = this.rentedexReportTemplateManager.getReportTemplatesByAuth(flipInfo, params);
		}
		catch (BusinessException e) {
			LOGGER.error(e);
		}
		// A BusinessException is only logged, and the data of the unchanged FlipInfo is returned.
		return flipInfo.getData();
	}

	private void addItems(ChessboardTemplete chessboard, List<ReportTemplateVo> templates,
			Map<String, String> preference) {
		if (Strings.isNotEmpty(templates)) {
			for (ReportTemplateVo ctpTemplate : templates) {
				ChessboardTemplete.Item item = chessboard.addItem();
				StringBuilder templeteIconMapping = new StringBuilder();

				String iconStyle = "<span class='ico16 text_type_template_16 margin_r_5'></span>";
				
				templeteIconMapping.append(iconStyle);
				// Each item links to the report redirect for its template id, and the subject is
				// HTML-escaped before it is shown.
				item.setLink(
						"/rentedexReport/rentedexReportController.do?method=redirectRentedexReport&templateId="
								+ ctpTemplate.getId());
				String templeteSubject = Strings.toHTML(ctpTemplate.getSubject());
				// Templates owned by another account get that account's short name appended, for
				// example "Budget(East)". If the lookup fails or returns null, this becomes
				// "Budget()".
				if (!ctpTemplate.getOrgAccountId().equals(AppContext.getCurrentUser().getLoginAccount())) {
					V3xOrgAccount account = null;
					try {
						account = this.orgManager.getAccountById(ctpTemplate.getOrgAccountId());
					}
					catch (BusinessException e) {
						LOGGER.error("", e);
					}

					StringBuilder sb = new StringBuilder(templeteSubject);
					sb.append("(");
					sb.append(account == null ? "" : account.getShortName());
					sb.append(")");
					templeteSubject = sb.toString();
				}
				// The name gets an icon span prefix, while the title keeps the plain subject text.
				item.setName(templeteIconMapping.append(templeteSubject).toString());
				item.setTitle(templeteSubject);
			}
		}
	}

}
