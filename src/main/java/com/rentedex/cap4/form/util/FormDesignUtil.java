package com.rentedex.cap4.form.util;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormBindAuthBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormFormulaBean;
import com.rentedex.cap4.form.bean.FormulaValidateResultBean;
import com.rentedex.cap4.form.bean.SimpleObjectBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessRedirectDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessRedirectResultBean;
import com.rentedex.cap4.magic.vo.MagicServiceDetail;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;

/**
 * Design-time helpers of the CAP4 form designer: the JSON form of setting lists, the export and
 * import of formulas carried by business packages, the redirect of org references on import, and
 * the button order of bind auths.
 */
public final class FormDesignUtil {

	private static final Log LOGGER = CtpLogFactory.getLog(FormDesignUtil.class);

	private FormDesignUtil() {
	}

	// ---------- setting lists ----------

	public static List<Map<String, Object>> getJsonObjList4SimpleObj(List<SimpleObjectBean> list) {
		return getJsonObjList4SimpleObj(list, false, null);
	}

	/** needExtMap: also write each bean's extMap */
	public static List<Map<String, Object>> getJsonObjList4SimpleObj(List<SimpleObjectBean> list, boolean needExtMap) {
		return getJsonObjList4SimpleObj(list, needExtMap, null);
	}

	/** For export: numeric values go through the package's export ids. */
	public static List<Map<String, Object>> getJsonObjList4SimpleObj(List<SimpleObjectBean> list, BusinessDataBean businessDataBean) {
		return getJsonObjList4SimpleObj(list, false, businessDataBean);
	}

	private static List<Map<String, Object>> getJsonObjList4SimpleObj(List<SimpleObjectBean> list, boolean needExtMap,
			BusinessDataBean businessDataBean) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if (list != null) {
			for (SimpleObjectBean bean : list) {
				if (bean != null) {
					result.add(bean.getJsonObj4Db(needExtMap, businessDataBean));
				}
			}
		}
		return result;
	}

	// ---------- org names ----------

	/** Names of "type|value,type|value": form fields by their display, org entities by their name, joined by "、". */
	public static String getShowMemNameByIds(String typeAndIds, FormBean formBean) throws BusinessException {
		if (Strings.isBlank(typeAndIds)) {
			return "";
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		StringBuilder sb = new StringBuilder();
		for (String item : typeAndIds.split(",")) {
			String name;
			String[] parts = item.split("\\|");
			FormFieldBean field = parts.length > 1 && formBean != null ? formBean.getFieldBeanByName(parts[1]) : null;
			if (field != null) {
				name = field.getDisplay();
			} else {
				name = FormUtil.getShowMemNameByEntity(null, orgManager, item);
			}
			if (Strings.isNotBlank(name)) {
				if (sb.length() > 0) {
					sb.append("、");
				}
				sb.append(name);
			}
		}
		return sb.toString();
	}

	/**
	 * Whether an org reference names entities of this system (by id), which another system that
	 * imports the package must map to its own: true when a piece of the value is an entity id.
	 * Relative references (sender, form field, node roles by name) stay valid and need no redirect.
	 */
	public static boolean validateTriggerMember2Redirect(String orgType, String orgId) {
		if (Strings.isBlank(orgType) || Strings.isBlank(orgId)) {
			return false;
		}
		for (String piece : orgId.split("[_|,:]")) {
			if (piece.matches("-?\\d+") && !"0".equals(piece) && !"-1".equals(piece)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records, for each value of the formula that names org data of this system, a redirect result
	 * of the given class at the given location, with valueMap as its detail.
	 */
	public static void redirectFormulaBean(Long sourceId, String location, FormFormulaBean formula,
			BusinessRedirectDataBean businessRedirectDataBean, Map<String, String> valueMap,
			Class<? extends BusinessRedirectResultBean> resultClass) throws BusinessException {
		if (formula == null) {
			return;
		}
		for (FormulaValidateResultBean validate : formula.validateFormula4BizRedirect((FormBean) null)) {
			if (!validate.isNeedRedirect()) {
				continue;
			}
			String show = Strings.isNotBlank(validate.getOldValueValue()) ? validate.getOldValueValue() : validate.getOldValue();
			if (Strings.isBlank(show)) {
				continue;
			}
			BusinessRedirectResultBean resultBean;
			try {
				resultBean = resultClass.newInstance();
			} catch (Exception e) {
				throw new BusinessException(e);
			}
			resultBean.setSourceId(sourceId);
			resultBean.setLocation(location);
			resultBean.setOldValue4System(validate.getOldValueKey());
			resultBean.setOldValue4Show(show);
			String type = Strings.isNotBlank(validate.getFieldInputType()) ? validate.getFieldInputType() : "Member";
			String key = BusinessRedirectDataBean.createKey(type, show);
			businessRedirectDataBean.addResultBean(key, resultBean);
			businessRedirectDataBean.addRedirectDetail(key, resultBean.getCategory(), valueMap);
		}
	}

	// ---------- formulas in business packages ----------

	/** The export form of a formula: its stored fields, with the id as exported. */
	public static Map<String, Object> getFormulaJsonMap4Export(FormBean formBean, CtpFormula formula, FormFormulaBean formulaBean,
			BusinessDataBean businessDataBean) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (formula == null) {
			return map;
		}
		map.put("id", businessDataBean == null ? formula.getId() : businessDataBean.getRealId4Export(formula.getId()));
		map.put("formulaType", formula.getFormulaType());
		map.put("expression", formula.getExpression());
		map.put("ownerType", formula.getOwnerType());
		map.put("description", formula.getDescription());
		map.put("version", formula.getVersion());
		if (formBean != null) {
			map.put("ownerId", businessDataBean == null ? formBean.getId() : businessDataBean.getRealId4Export(formBean.getId()));
		}
		if (formulaBean != null) {
			map.put("display", formulaBean.getFormulaForDisplay());
		}
		return map;
	}

	/** Import of a formula of a form setting: the map holds "po" (the new CtpFormula) and "bean" (its FormFormulaBean). */
	public static Map<String, Object> getFormulaFromMap4Import(BusinessDataBean businessDataBean, Map<String, Object> formulaMap,
			FormBean formBean, int type, boolean keepId) {
		return getFormulaFromMap4Import(businessDataBean, null, formulaMap, formBean, type, keepId);
	}

	/** Import of a formula over an interface service's columns (type as convertServiceAttrMapper takes it). */
	public static Map<String, Object> getFormulaFromMap4Import(BusinessDataBean businessDataBean, MagicServiceDetail service,
			Map<String, Object> formulaMap, FormBean formBean, int type) {
		return getFormulaFromMap4Import(businessDataBean, service, formulaMap, formBean, type, false);
	}

	private static Map<String, Object> getFormulaFromMap4Import(BusinessDataBean businessDataBean, MagicServiceDetail service,
			Map<String, Object> formulaMap, FormBean formBean, int type, boolean keepId) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		Long oldId = toLong(formulaMap.get("id"));
		Long newId = oldId;
		if (!keepId || oldId == null) {
			newId = oldId == null ? null : businessDataBean.getNewIdByOldId(oldId);
			if (newId == null) {
				newId = UUIDLong.longUUID();
				if (oldId != null) {
					businessDataBean.addOldAndNewIdMap(oldId, newId);
				}
			}
		}
		CtpFormula po = new CtpFormula(newId);
		Long formulaType = toLong(formulaMap.get("formulaType"));
		po.setFormulaType(formulaType == null ? null : formulaType.intValue());
		po.setExpression(formulaMap.get("expression") == null ? null : formulaMap.get("expression").toString());
		Long ownerType = toLong(formulaMap.get("ownerType"));
		po.setOwnerType(ownerType == null ? null : ownerType.intValue());
		po.setDescription(formulaMap.get("description") == null ? null : formulaMap.get("description").toString());
		po.setVersion(formulaMap.get("version") == null ? null : formulaMap.get("version").toString());
		po.setOwnerId(formBean == null ? null : formBean.getId());
		po.setCreateDate(new Date());
		if (AppContext.getCurrentUser() != null) {
			po.setCreateUser(AppContext.currentUserId());
		}
		businessDataBean.addCtpFormulaMap(po);
		businessDataBean.getSingleHandFormulaList().add(po);
		result.put("po", po);
		if (formBean != null && Strings.isNotBlank(po.getExpression())) {
			try {
				FormFormulaBean bean;
				if (service != null) {
					bean = new FormFormulaBean(formBean);
					bean.setFormulaId(newId);
					bean.loadFromFormula(po.getExpression(), service, type);
				} else {
					FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
					bean = formApi4Cap4.loadFormFormulaBean(formBean, po);
				}
				result.put("bean", bean);
			} catch (Exception e) {
				LOGGER.error("导入公式解析异常：" + po.getExpression(), e);
			}
		}
		return result;
	}

	private static Long toLong(Object value) {
		if (value == null || Strings.isBlank(value.toString())) {
			return null;
		}
		try {
			return Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------- buttons of a bind auth ----------

	/** Fills the bind auth's button map: each auth item by its key, each custom button by its id. */
	public static void initBtnShowOrderMap(FormBindAuthBean authBean) {
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		for (FormBindAuthBean.AuthName auth : FormBindAuthBean.AuthName.values()) {
			Map<String, String> info = new HashMap<String, String>();
			info.put("key", auth.getKey());
			info.put("name", auth.getText());
			info.put("type", "auth");
			info.put("mobile", String.valueOf(auth.isMobile()));
			map.put(auth.getKey(), info);
		}
		if (authBean.getCustomBtnList() != null) {
			for (Map<String, Object> custom : authBean.getCustomBtnList()) {
				Map<String, String> info = new HashMap<String, String>();
				for (Map.Entry<String, Object> e : custom.entrySet()) {
					info.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
				}
				info.put("key", String.valueOf(custom.get("id")));
				info.put("type", "custom");
				map.put(String.valueOf(custom.get("id")), info);
			}
		}
		authBean.setBtnShowOrderMap(map);
	}
}
