/*
 * Edits the queries of the form currently being designed, which every method except deleteMyQuery
 * gets from formManager.getEditingForm() and changes in place. saveQuerySet and queryAuthSave
 * write the changed form back through formManager.addEditForm. deleteQuerySet and the two
 * phone-view methods only change the bean, so their changes persist only if something later writes
 * that form back. editQuery does the reverse of saveQuerySet: it turns a query back into the same
 * request keys (queryName, the field lists, condition ids, gent1, viewN and showAuthN).
 * deleteMyQuery compares the stored form with an edited one and removes the user query plans of
 * queries that no longer exist.
 */
package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryBean4Phone;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormQueryDesignManagerImpl implements
		FormQueryDesignManager {
	private static final Log LOGGER = CtpLogFactory
			.getLog(FormQueryDesignManagerImpl.class);
	/**
	 * Supplies both the form being edited and the stored form, and takes the edited form back
	 * after a save; it is injected through setFormManager.
	 */
	private FormManager formManager;
	/**
	 * Used only by queryAuthSave, which writes one log entry for each query whose authorization it
	 * replaced.
	 */
	AppLogManager appLogManager;
	/**
	 * Creates or updates one query from the request map: a "queryId" that matches a query of the
	 * edited form selects it, and any other value adds a new query with a fresh id. After that,
	 * the name, field lists, conditions, user fields, drill-through views and description are
	 * overwritten from pam in every case.
	 */
	@Override
	public void saveQuerySet(Map<String, String> pam) throws BusinessException {

		FormBean fb = formManager.getEditingForm();

		//溢出的，就是编辑的情况
		String queryIdStr = pam.get("queryId");

		FormQueryBean formQueryBean ;

		// A non-blank queryId that matches no query does not fail; it falls into the else branch,
		// so the save creates a new query with a new id. A non-numeric id throws
		// NumberFormatException from Long.parseLong.
		if(Strings.isNotBlank(queryIdStr)
				&&fb.getFormQueryBean(Long.parseLong(queryIdStr))!=null){
			formQueryBean = fb.getFormQueryBean(Long.parseLong(queryIdStr));
		}else{
			// The new bean is added to the form's list before its fields are set, so every setter
			// below changes the object that is already in the list.
			formQueryBean = new FormQueryBean(fb);
			fb.getFormQueryList().add(formQueryBean);
			formQueryBean.setId(UUIDLong.longUUID());
			formQueryBean.setCreateTime(DateUtil.get19DateAndTime());
			formQueryBean.setCreator(AppContext.currentUserId());

			String type = pam.get("type");
			// The type is set only when a query is created, so editing keeps the original type; an
			// empty "type" falls back to the FORM_DATA_QUERY key.
			if(Strings.isEmpty(type)){
				type = String.valueOf(Enums.FormQueryType.FORM_DATA_QUERY.getKey());
			}

			formQueryBean.setType(Integer.parseInt(type));

		}

		formQueryBean.setModifyTime(DateUtil.get19DateAndTime());

		// The name is stored trimmed, which matches the trimmed comparison in
		// validateHasSameNameQuery.
		formQueryBean.setName(pam.get("queryName").trim());


		// Each list is built from a pair of request strings, the display names and the values, and
		// is tagged with its ColumnType key; editQuery writes the same pairs back under the same
		// keys.
		formQueryBean.setShowFieldList(FormUtil.<SimpleObjectBean>getSimpleObjectList(SimpleObjectBean.ColumnType.ShowField.getKey(),
				pam.get("showFieldNameList"), pam.get("showFieldList")));


		formQueryBean.setOrderByList(FormUtil.<SimpleObjectBean>getSimpleObjectList(SimpleObjectBean.ColumnType.OrderBy.getKey(),
				pam.get("orderByNameList"), pam.get("orderByList")));

		formQueryBean.setSearchFieldList(FormUtil.<SimpleObjectBean>getSimpleObjectList(SimpleObjectBean.ColumnType.SearchField.getKey(),
				pam.get("searchFieldNameList"), pam.get("searchFieldList")));

		// The phone view keeps only those of its fields whose names are still in the new show
		// list, in the phone list's own order. Example: phone [A,B] and new show list [B,C] gives
		// phone [B].
		if(formQueryBean.hasPhoneViewBean()){
		    List<SimpleObjectBean> showFieldList = formQueryBean.getPhoneViewBean().getShowFieldList();
		    List<SimpleObjectBean> fieldList = formQueryBean.getShowFieldList();
		    List<SimpleObjectBean> newFieldList = new ArrayList<SimpleObjectBean>();
		    if(showFieldList !=null && showFieldList.size()>0){
                if(fieldList!=null){
                    for (SimpleObjectBean sob : showFieldList) {
                        for (SimpleObjectBean ss : fieldList) {
                            if(ss.getName().equals(sob.getName()))newFieldList.add(sob);
                        }
                    }
                }
            }
			// This branch also runs when the phone list is empty or the new show list is null, so
			// the whole phone view is dropped when no field survives.
			if(newFieldList.size() == 0){
				formQueryBean.setPhoneViewBean(null);
			}else{
				formQueryBean.getPhoneViewBean().setShowFieldList(newFieldList);

			}
		}

		String systemCondition = pam.get("systemCondition");
		String systemConditionId = pam.get("systemConditionId");

		// The formula of the old condition is removed by id before any new one is added, so a save
		// without a new condition still clears the old formula.
		if(Strings.isNotBlank(systemConditionId)){
			formQueryBean.clearFormula(Long.parseLong(systemConditionId)); //清空掉去跟新
		}

		if(Strings.isNotBlank(systemCondition)){
			// The formula is parsed against this form and is both set as the condition and
			// registered with addFormula.
			FormFormulaBean formulaBean = new FormFormulaBean(fb);
			formulaBean.loadFromFormula(systemCondition);
			formQueryBean.setSystemCondition(formulaBean);
			formQueryBean.addFormula(formulaBean);//在主体里面忙着后续的跟新。

		}else{
			formQueryBean.setSystemCondition(null);//清空
		}

		//保存自定义选项
		String userFields = pam.get("userFields");
		// Only a JSON array replaces the user fields; a blank value or a non-list result leaves
		// the existing list unchanged.
		if(Strings.isNotBlank(userFields)){
			Object o = JSONUtil.parseJSONString(userFields);
			if(o instanceof List){
				List<FormUserFieldBean> ff = ParamUtil.mapsToBeans((List<Map<String, Object>>) o, FormUserFieldBean.class,false);
                formQueryBean.setUserFieldList4Edit(ff);
			}
		}


		//个人查询条件

		fb.getFormQueryList().remove(fb.getFormQueryBean(AppContext.currentUserId()));//先删除已存在的，重新生成


		String userCondition = pam.get("userCondition");
		String userConditionId = pam.get("userConditionId");

		// This uses the same clear-then-replace order as the system condition above.
		if(Strings.isNotBlank(userConditionId)){
			formQueryBean.clearFormula(Long.parseLong(userConditionId)); //清空掉去跟新
		}

		if(Strings.isNotBlank(userCondition)){
			FormFormulaBean formulaBean = new FormFormulaBean(fb);
			formulaBean.loadFromFormula(userCondition);
			formQueryBean.setUserCondition(formulaBean);
			formQueryBean.addFormula(formulaBean);//在主体里面忙着后续的跟新。
		}else{
			formQueryBean.setUserCondition(null);//清空
		}

		//需要穿透的视图

		String penetration  = pam.get("gent1");

		// Drill-through views are cleared on every save, so a request without gent1="1" leaves the
		// query with none.
		formQueryBean.getShowsThrough().clear();

		// Index i of the form's view list is read as "view"+i and "showAuth"+i, which is the same
		// numbering editQuery writes. Example: with three views and only view1="123" set, exactly
		// one entry is added, with name "123" and value showAuth1.
		if(Strings.isNotBlank(penetration) && "1".equals(penetration)){
			//拆分数据
			List<FormViewBean> viewList = fb.getFormViewList();
			for(int i = 0;i<viewList.size();i++){

				String view = pam.get("view"+i);

				if(Strings.isNotBlank(view)){

					String auth = pam.get("showAuth"+i);

					SimpleObjectBean sob = new SimpleObjectBean(0L, SimpleObjectBean.ColumnType.ShowsThrough.getKey(), view, auth);

					formQueryBean.getShowsThrough().add(sob);
				}
			}

		}

		formQueryBean.setDescription(pam.get("description"));

		try {

			// The edited form is handed back to the manager; a CloneNotSupportedException is only
			// logged, so the method returns normally.
			formManager.addEditForm(fb);

		} catch (CloneNotSupportedException e) {
			LOGGER.error("",e);

		}

	}

	/**
	 * Removes each listed query from the edited form by numeric id and returns "success" in every
	 * case. An id with no query gives a null lookup, so nothing is removed for it; a non-numeric
	 * id throws NumberFormatException.
	 */
	@Override
	public String deleteQuerySet(List<String> ids)throws BusinessException{

		FormBean fb = formManager.getEditingForm();

		for(String id : ids){
			fb.getFormQueryList().remove(fb.getFormQueryBean(Long.parseLong(id)));
		}


		return "success";
	}

	//编辑自定义子集
	@Override
	public Map<String,Object> editQuery(String id)throws BusinessException{

		Map<String,Object> map = new HashMap<String, Object>();

		FormBean fb = formManager.getEditingForm();

		FormQueryBean fqb = fb.getFormQueryBean(Long.parseLong(id));

		if(fqb!=null){

			map.put("queryId", fqb.getId());
			map.put("queryName", fqb.getName());
			map.put("type", fqb.getType());
			map.put("description", fqb.getDescription());


			FormUtil.setMapList4SimpleObject("showFieldNameList", "showFieldList",
					fqb.getShowFieldList(), map,fb);

			FormUtil.setMapList4SimpleObject("orderByNameList", "orderByList",
					fqb.getOrderByList(), map,fb);


			FormUtil.setMapList4SimpleObject("searchFieldNameList", "searchFieldList",
					fqb.getSearchFieldList(), map,fb);

			//必备的系统条件
			if(fqb.getSystemCondition() != null){
				map.put("systemCondition", fqb.getSystemCondition().getFormulaForDisplay());
				map.put("systemConditionId", fqb.getSystemCondition().getFormulaId());

			}
			//个人扩展条件
			if(fqb.getUserCondition()!=null){
				map.put("userCondition", fqb.getUserCondition().getFormulaForDisplay());
				map.put("userConditionId", fqb.getUserCondition().getFormulaId());

			}
			//穿透的显示条件
			if(fqb.getShowsThrough().size()>0) {
				map.put("gent1", "1");

				List<FormViewBean> viewList = fb.getFormViewList();

				for(int i = 0;i<viewList.size();i++){

					boolean isSelect = false;

					for(SimpleObjectBean sob : fqb.getShowsThrough()){
						// Entries store the view id as a string, so the match compares the string
						// form of the id.
						if(sob.getName().equals( ""+ viewList.get(i).getId())){
							map.put("view"+i, sob.getName());
							map.put("showAuth"+i, sob.getValue());
							isSelect = true;
							break;
						}
					}

					if(!isSelect){
						map.put("view"+i, "-1");
					}

				}

			}else{
				map.put("gent2", "0");

			}

			// These are written as JSON in the list shape that saveQuerySet parses back with
			// mapsToBeans.
			if(fqb.getUserFieldList().size()>0){

				map.put("userFields", JSONUtil.toJSONString(fqb.getUserFieldList()));
			}

		}
		return map;
	}

	/**
	 * "selectedQueryId" is a comma list of query ids and "authTo" is a comma list of
	 * "typeText|orgId" entries. Every query that is found has its whole authorization list
	 * replaced by those entries and gets one log record.
	 */
	@Override
	public void queryAuthSave(Map<String, String> pam) throws BusinessException{

		FormBean fb = formManager.getEditingForm();

		String queryIds = pam.get("selectedQueryId");//支持多个ID

		String value = pam.get("authTo");//支持多个授权对象

		if(Strings.isNotBlank(queryIds)){

			String[] ids = queryIds.split(",");
			for(String id : ids){

				if(Strings.isNotBlank(id)){

					FormQueryBean fqb = fb.getFormQueryBean(Long.parseLong(id));

					if(fqb!=null){

						fqb.setModifyTime(DateUtil.get19DateAndTime());

						// An empty authTo splits to a single blank item, which is skipped, so the
						// query ends up with an empty authorization list.
						String[] authObj = value.split(",");

						List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();

						for(String au : authObj){

							if(Strings.isBlank(au)){
								continue;
							}

							FormModuleAuth moduleAuth = new FormModuleAuth();

							moduleAuthList.add(moduleAuth);

							// The split uses an escaped pipe because String.split takes a regex.
							// org[0] is looked up as type text and org[1] is parsed as the org id.
							String[] org = au.split("\\|");

							Enums.FormModuleAuthOrgType orgTypeEnum
									= Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByText(org[0]);

							moduleAuth.setId(UUIDLong.longUUID());
							moduleAuth.setFormId(fb.getId());
							moduleAuth.setState(2);
							moduleAuth.setModuleId(fqb.getId());
							moduleAuth.setModuleType(Enums.FormModuleAuthModuleType.Query.getKey());
							moduleAuth.setOrgType(orgTypeEnum.getKey());
							moduleAuth.setOrgId(Long.parseLong(org[1]));
						}

						fqb.setModuleAuthList(moduleAuthList);
						appLogManager.insertLog(AppContext.getCurrentUser(),AppLogAction.Form_ChangeQueryAuth, AppContext.currentUserName(),fb.getFormName(),fqb.getName());
					}
				}
			}

			// The form is handed back whenever queryIds is non-blank, even if none of its ids
			// matched a query.
			try {
				formManager.addEditForm(fb);
			} catch (CloneNotSupportedException e) {

				LOGGER.error("", e);
			}

		}

	}


	/**
	 * Loads the stored version of fb with getForm and collects the ids of stored queries that fb
	 * no longer has. If there is no stored form, nothing happens; the formQueryPlanDAO bean is
	 * looked up by name and called only when at least one id was collected.
	 */
	@Override
	public void deleteMyQuery(FormBean fb)throws BusinessException{

		FormBean oldForm = formManager.getForm(fb.getId());

		if(oldForm!=null){

			List<Long> queryId = new ArrayList<Long>();

			for(FormQueryBean oldQuery : oldForm.getFormQueryList()){
				if(fb.getFormQueryBean(oldQuery.getId()) == null){ //被删除掉了
					queryId.add(oldQuery.getId());
				}
			}

			if(queryId.size()>0){
				FormQueryPlanDAO dao = (FormQueryPlanDAO) AppContext.getBean("formQueryPlanDAO");

				dao.deleteMyQuery(fb.getId(), queryId);
			}

		}

	}


	//验证编辑或者新建，自定义子集名称重复、检查是否有重名
	@Override
	public String validateHasSameNameQuery(String id,String name)throws BusinessException{
		// The result is the string "true" or "false", not a boolean.
		String o = "false";
		FormBean fb = formManager.getEditingForm();
		for(FormQueryBean fqb : fb.getFormQueryList()){
			// The query with the given id is skipped by comparing its id as a string, so renaming
			// a query to its own name is allowed. Only the incoming name is trimmed. Example: id
			// "5" and name " B " against query 6 named "B" gives "true".
			if( !(""+fqb.getId()).equals(id) && fqb.getName().equals(name.trim())){
				o = "true";
				break;
			}
		}
		return o;
	}

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	public AppLogManager getAppLogManager() {
		return appLogManager;
	}
	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}


	/**
	 * Creates or updates the phone view of an existing query from the string form of four map
	 * values. An id that matches no query returns without any change.
	 */
	@Override
	public void savePhoneQuerySet(Map<String,Object> paramMap)throws BusinessException{

		FormBean fb = formManager.getEditingForm();
		String queryId = paramMap.get("queryIdForPhone").toString();

		FormQueryBean formQueryBean = null;
		if(Strings.isNotBlank(queryId) && fb.getFormQueryBean(Long.parseLong(queryId))!=null){
			formQueryBean = fb.getFormQueryBean(Long.parseLong(queryId));
		}

		if (formQueryBean == null) {
			return ;
		}

		FormQueryBean4Phone phoneViewBean = formQueryBean.getPhoneViewBean();
		if (formQueryBean.getPhoneViewBean() == null) {
			phoneViewBean = new FormQueryBean4Phone(formQueryBean);
			formQueryBean.setPhoneViewBean(phoneViewBean);
			phoneViewBean.setId(UUIDLong.longUUID());
			phoneViewBean.setCreateTime(DateUtil.get19DateAndTime());
			phoneViewBean.setCreator(AppContext.currentUserId());
		}

		phoneViewBean.setModifyTime(DateUtil.get19DateAndTime());

		Map<String, Object> dataMap = (Map<String, Object>) JSONUtil.parseJSONString(paramMap.get("jsonData").toString());
		String showFieldList = paramMap.get("showFieldList4Phone").toString();
		String showFieldNameList=paramMap.get("showFieldNameList4Phone").toString();
		phoneViewBean.setShowFieldList(FormUtil.<SimpleObjectBean> getSimpleObjectList(
				SimpleObjectBean.ColumnType.ShowField.getKey(), showFieldNameList, showFieldList));

		// The old indicators are indexed by id before the list is replaced, so an incoming
		// indicator with a known id starts as a clone of the old one and keeps any fields the
		// request does not set.
		Map<Long, FormQueryIndicatorBean> oldMap = phoneViewBean.convertIndicatorListToMap();
		List<FormQueryIndicatorBean> indicatorList = new ArrayList<FormQueryIndicatorBean>();
		// The new list is attached empty and filled in place afterwards, so if checkIndicatorList
		// returns false the phone view ends up with no indicators.
		phoneViewBean.setIndicatorList(indicatorList);

		List<Map<String, String>> list = (List<Map<String, String>>) dataMap.get("indicatorList");
		if (checkIndicatorList(list)) {
			for (Map<String, String> map : list) {
				String id = map.get("id");

				FormQueryIndicatorBean indicator;
				// A non-numeric indicator id throws NumberFormatException from Long.valueOf. If
				// cloning fails, the indicator starts as a new bean and the old values are lost.
				if (Strings.isNotEmpty(id) && oldMap.keySet().contains(Long.valueOf(id))) {
					try {
						indicator = (FormQueryIndicatorBean) oldMap.get(Long.valueOf(id)).clone();
					} catch (CloneNotSupportedException e) {
						indicator = new FormQueryIndicatorBean();
					}
				} else {
					indicator = new FormQueryIndicatorBean();
				}
				indicator.setType(map.get("type"));
				indicator.setIndicateField(map.get("field"));
				indicator.setFieldDisplay(map.get("display"));
				indicator.setShowTitle(Strings.toHTML(map.get("title")));
				indicatorList.add(indicator);
			}
		} else if(Strings.isEmpty(phoneViewBean.getShowFieldList())){
			formQueryBean.setPhoneViewBean(null);
		}
	}

	/**
	 * 检查表头显示字段是否都为空
	 * 
	 * @param list
	 * @return
	 */
	private boolean checkIndicatorList(List<Map<String, String>> list) {
		// Returns false for a null or empty list, or for a single entry whose type, field, display
		// and title all count as null to StringUtil.checkNull. Two or more entries always return
		// true.
		if (Strings.isEmpty(list)) {
			return false;
		}
		if (list.size() == 1) {
			Map<String, String> map = list.get(0);
			if (StringUtil.checkNull(map.get("type")) && StringUtil.checkNull(map.get("field"))
					&& StringUtil.checkNull(map.get("display")) && StringUtil.checkNull(map.get("title"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes the phone view of one query of the edited form. Any exception, such as a non-numeric
	 * id, is logged at info level with the id and not thrown.
	 */
	@Override
	public void deletePhoneQuery(String queryId)throws BusinessException{
		FormBean fb = formManager.getEditingForm();

		FormQueryBean formQueryBean = null;
		try {
			if (Strings.isNotBlank(queryId) && fb.getFormQueryBean(Long.parseLong(queryId)) != null) {
				formQueryBean = fb.getFormQueryBean(Long.parseLong(queryId));
			}
			if (formQueryBean != null) {
				formQueryBean.setPhoneViewBean(null);
			}
		} catch (Exception e) {
			LOGGER.info("删除移动视图异常，查询设置ID" + queryId);
		}
		
	}
}
