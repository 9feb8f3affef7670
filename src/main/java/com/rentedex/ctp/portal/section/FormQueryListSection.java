/*
 * Fills a chessboard-style portal section with form query shortcuts, each opening the query in a
 * modal dialog. projection takes the cell count from the chessboard page size and first asks
 * getMyRencetQuery for recently used queries. It then fills the remaining cells from getMyQuery,
 * which takes the user's own queries before the general query list sorted by
 * CompareQueryModifyTime. A shared id set carries across both calls so that no query appears
 * twice. Both calls skip queries whose form is disabled or is a plan form. The managers are
 * fetched from the application context on first use when they were not injected.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.UserHelper;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.modules.query.CompareQueryModifyTime;
import com.rentedex.ctp.form.modules.query.FormQueryResultManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.ChessboardTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 查询向导
 * 
 * <p>
 * 最近使用的查询和我的查询
 * 
 */
public class FormQueryListSection extends BaseSectionImpl {
	private static final Log LOGGER = CtpLogFactory.getLog(FormQueryListSection.class);

	private FormQueryResultManager formQueryResultManager;
	private FormCacheManager formCacheManager;
	private FormManager formManager;

	/**
	 * Key of the user's recent-use list, as read through UserHelper.getRecentList.
	 */
	public static final String RECENT = "recent_FormQueryListSection";

	@Override
	public final String getIcon() {
		return null;
	}

	@Override
	public final String getBaseName(Map<String, String> preference) {
		return ResourceUtil.getString("FormQuery.section.name.label");
	}

	@Override
	public final String getId() {
		return "singleBoardFormQueryListSection";
	}

	/**
	 * 获取栏目名称
	 * 
	 * @param preference
	 * @return
	 */
	@Override
	public final String getName(Map<String, String> preference) {
		String name = preference.get("columnsName");
		if (Strings.isBlank(name))
			return ResourceUtil.getString("FormQuery.section.name.label");
		return name;
	}

	@Override
	public String getResolveFunction(Map<String, String> preference) {
		return ChessboardTemplete.RESOLVE_FUNCTION;
	}

	@Override
	public final Integer getTotal(Map<String, String> preference) {
		return null;
	}

	@Override
	public final BaseSectionTemplete projection(Map<String, String> preference) {
		ChessboardTemplete c = new ChessboardTemplete();
		// The array is used below as cell count, rows and columns, in that order.
		int[] chessBoardInfo = c.getPageSize(preference);
		// 记录最多记录数
		int count = chessBoardInfo[0];
		// The recent preference is parsed and capped at the cell count, e.g. recent 12 with 10
		// cells gives 10; a non-numeric value throws NumberFormatException here.
		int recent = 8;
		if (!StringUtil.checkNull(preference.get("recent"))) {
			recent = Integer.parseInt(preference.get("recent"));
			if (recent > count)
				recent = count;
		}
		// 清空
		recent = 0;
		Set<Long> ids = new HashSet<Long>();
		// Since recent is now 0, getMyRencetQuery returns an empty list, so every cell goes to the
		// my-query part.
		List<FormQueryBean> list = getMyRencetQuery(recent, ids);
		// 最近使用的查询
		for (FormQueryBean formQueryBean : list) {
			ChessboardTemplete.Item item = c.addItem();
			item.setName(formQueryBean.getName());
			item.setTitle(formQueryBean.getName());
			item.setLink(this.getQueryLink(formQueryBean));
			item.setOpenType(BaseSectionTemplete.OPEN_TYPE.multiWindow);
			item.addExtIcon("recently_used_queries_16");
		}

		// These are the cells left after the recent items, e.g. 10 cells and no recent items asks
		// getMyQuery for up to 10.
		count = count - list.size();
		if (count < 0)
			count = 0;
		// 我的查询
		try {
			// On BusinessException the list keeps its previous value, which the loop below then
			// renders.
			list = this.getMyQuery(count, ids);
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
		}
		for (FormQueryBean formQueryBean : list) {
			ChessboardTemplete.Item item = c.addItem();
			item.setName(formQueryBean.getName());
			item.setTitle(formQueryBean.getName());
			item.setLink(this.getQueryLink(formQueryBean));
			item.setOpenType(BaseSectionTemplete.OPEN_TYPE.multiWindow);
			item.addExtIcon("search_16");
		}

		int row = 8, column = 2;
		// Cell width and height are written back into the preference map, so the caller's map is
		// changed.
		preference.put(PortletPropertyContants.PropertyName.cellWidth.name(), c.getTdWidth() + "");
		preference.put(PortletPropertyContants.PropertyName.cellHeight.name(), c.getTdHeight() + "");
		row = chessBoardInfo[1];
		column = chessBoardInfo[2];
		c.setLayout(row, column);
		// The data count passed is the remaining cell count, not the number of items added.
		c.setDataNum(count);

		// 显示更多
		c.addBottomButton("common_more_label", "/form/queryResult.do?method=queryIndex");
		return c;
	}

	/**
	 * Own queries link with type=myQuery and all others with type=query; both links carry the
	 * query id.
	 */
	private String getQueryLink(FormQueryBean bean) {
		String link;
		if (bean.isMyQuery()) {// 自由报表
			link = "/form/queryResult.do?method=queryExc&type=myQuery&fromPortal=section&_isModalDialog=true&queryId=" + bean.getId();
		} else {// 查询报表
			link = "/form/queryResult.do?method=queryExc&type=query&fromPortal=section&_isModalDialog=true&queryId=" + bean.getId();
		}
		return link;
	}

	public boolean isAllowUsed() {
		// Administrators, or users holding the T05_formQuery resource code, may use the section.
		return AppContext.isAdministrator() || AppContext.hasResourceCode("T05_formQuery");
	}

	/**
	 * 我最近使用的查询
	 * 
	 * @param recent
	 *            最近使用记录的条数
	 * @param ids
	 *            查询过了就不在查了
	 * @return
	 */
	private List<FormQueryBean> getMyRencetQuery(int recent, Set<Long> ids) {
		List<FormQueryBean> list = new ArrayList<FormQueryBean>();
		List<Map<String, String>> list1 = UserHelper.getRecentList(RECENT);
		for (Map<String, String> map : list1) {
			// Each recent entry's id is looked up in the form cache first. If it is absent there,
			// the result manager builds it, and any failure in that build drops the entry. A
			// non-numeric id throws out of the method.
			FormQueryBean queryBean = this.getFormCacheManager().getQuery(Long.parseLong(map.get("id")));
			if (null == queryBean) {
				try {
					queryBean = this.getFormQueryResultManager().toFormQueryBean(Long.parseLong(map.get("id")));
				} catch (Exception e) {
					queryBean = null;
				}
			} else {
				// 判断是否有使用权限
				try {
					// The use right is checked only for queries found in the cache; a
					// BusinessException here is logged and the query is kept.
					if (FormService.checkRight(Enums.FormModuleAuthModuleType.Query, queryBean.getId().longValue(), Long.valueOf(AppContext.currentUserId()), Long.valueOf(queryBean.getFormId())) == false)
						// 没有权限使用，不显示
						continue;
				} catch (BusinessException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (null == queryBean)
				continue;

			// 判断模版是否存在
			FormBean fb = this.getFormCacheManager().getForm(queryBean.getFormId());
			// Queries whose form is disabled or is a plan form are skipped.
			if (false == this.getFormCacheManager().isEnabled(fb) || fb.getFormType() == Enums.FormType.planForm.getKey())
				continue;

			// The size check comes before the add, so at most recent queries are returned; with
			// recent 0 the first query that passes the checks ends the loop with an empty list.
			if (list.size() >= recent)
				return list;

			// ids.add returns false for a repeat, so a query listed twice is added once.
			if (ids.add(queryBean.getId())) {
				list.add(queryBean);
			}
		}
		return list;
	}

	/**
	 * 获取我的查询
	 * 
	 * <p>
	 * 先从自由报表中拿，如果不足再从查询报表中拿
	 * 
	 * @param count
	 *            保留条数
	 * @param ids
	 *            已查询过的便不在查询
	 * @return
	 * @throws BusinessException
	 */
	private List<FormQueryBean> getMyQuery(int count, Set<Long> ids) throws BusinessException {
		List<FormQueryBean> list = new ArrayList<FormQueryBean>();

		// 自由查询
		List<FormQueryBean> queryBeans = this.getFormQueryResultManager().listMyQuery();
		for (FormQueryBean formQueryBean : queryBeans) {
			if (null != formQueryBean) {
				// The id is recorded in ids before the form check, so a skipped query is also kept
				// out of the second list.
				if (ids.add(formQueryBean.getId())) {
					// 判断模版是否存在
					FormBean fb = this.getFormCacheManager().getForm(formQueryBean.getFormId());
					if (false == this.getFormCacheManager().isEnabled(fb) || fb.getFormType() == Enums.FormType.planForm.getKey())
						continue;
					// The loop stops once count queries are held; with count 0 the first eligible
					// query returns an empty list.
					if (list.size() == count)
						return list;
					list.add(formQueryBean);
				}
			}
		}

		queryBeans = this.getFormQueryResultManager().listQuery();
		// The general queries are ordered by CompareQueryModifyTime before they fill the remaining
		// cells.
		Collections.sort(queryBeans, CompareQueryModifyTime.getInstance());
		for (FormQueryBean formQueryBean : queryBeans) {
			if (null != formQueryBean) {
				if (ids.add(formQueryBean.getId())) {
					// 判断模版是否存在
					FormBean fb = this.getFormCacheManager().getForm(formQueryBean.getFormId());
					if (false == this.getFormCacheManager().isEnabled(fb) || fb.getFormType() == Enums.FormType.planForm.getKey())
						continue;
					
					if (list.size() == count)
						return list;
					list.add(formQueryBean);
				}
			}
		}
		return list;
	}

	/**
	 * The bean is looked up once and kept in the field; a manager set through the setter takes its
	 * place.
	 */
	public final FormQueryResultManager getFormQueryResultManager() {
		if (formQueryResultManager == null)
			formQueryResultManager = (FormQueryResultManager) AppContext.getBean("formQueryResultManager");

		return formQueryResultManager;
	}

	public final void setFormQueryResultManager(FormQueryResultManager manager) {
		formQueryResultManager = manager;
	}

	public final FormCacheManager getFormCacheManager() {
		if (formCacheManager == null)
			formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");

		return formCacheManager;
	}

	public final void setFormCacheManager(FormCacheManager manager) {
		formCacheManager = manager;
	}

	public final FormManager getFormManager() {
		if (formManager == null)
			formManager = (FormManager) AppContext.getBean("formManager");

		return formManager;
	}

	public final void setFormManager(FormManager manager) {
		formManager = manager;
	}

}
