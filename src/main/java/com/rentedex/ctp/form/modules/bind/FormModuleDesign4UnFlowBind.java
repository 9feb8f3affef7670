/*
 * Guards field edits in the form designer for forms without a workflow, and renames bound field
 * references when display names change. onFieldInfoChange looks up the field in the form being
 * edited through the injected FormManager and runs isInManagerInfoBind over each unflow template
 * binding. It hands the change to the parent class only when that check yields "1"; any other code
 * goes back as the failure message. updateFormFieldDisplayChange gathers the current user's bound
 * show and search fields and passes them to the inherited changeSimpleObjectName. setFormManager
 * must be called before onFieldInfoChange, which dereferences that field.
 */
package com.rentedex.ctp.form.modules.bind;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormModuleDesign4UnFlowBind extends FormModuleDesign4Bind {

	private FormManager formManager;

	private static final Log LOGGER = CtpLogFactory.getLog(FormModuleDesign4UnFlowBind.class);

	@Override
	public FieldInfoChangeResultVO onFieldInfoChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
		FormBean fb = formManager.getEditingForm();
		FormFieldBean fieldBean = fb.getFieldBeanByName(paramVO.getFieldName());
		String returnStr = isInManagerInfoBind(fb, fieldBean, paramVO.getFieldType(), paramVO.getInputType());
		// The result code doubles as the message: "000", "-16" or "-18" block the change, and the
		// parent handler is not consulted.
		if(!"1".equals(returnStr)){
		    return new FieldInfoChangeResultVO(false, returnStr, null);
		}
		return super.onFieldInfoChange(paramVO);
	}

	/**
	 * 判断字段是否是否在管理信息绑定中
	 */
	private String isInManagerInfoBind(FormBean formBean, FormFieldBean fieldBean, String fieldType, String inputType) {
		/**
		 * 返回值说明 * 1：正常            * 000：在搜索条件中         * -16：控件在显示字段中         * -18：在批量修改中配置了
		 *
		 */
		String returnStr = "1";

	    FormFieldComBean.FormFieldComEnum inputTypeEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(inputType);

	    // Bound field entries are named table.field, e.g. owner table t1 and field f2 give
	    // "t1.f2", so every comparison below is on this combined key.
	    String tempName = fieldBean.getOwnerTableName() + "." + fieldBean.getName();

		FormBindBean fbi = formBean.getBind();
		/**
		 * 在以下类型中不允许修改，所以在这提前判断
		 *
		 * 长文本  手写  系列控件（文档、附件、图片）  地图定位控制   地图占位控件  地图照片控件  二维码条形码等控件
		 */
		boolean needCheck = false;
		// needCheck is set only when inputType maps to a known control, so an unknown input type
		// leaves it false even for long text and only the search-condition check applies.
		if (inputTypeEnum != null) {
			if (Enums.FieldType.LONGTEXT.getKey().equals(fieldType)
					|| FormFieldComBean.FormFieldComEnum.HANDWRITE.getKey().equals(inputType)
					|| FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT.getKey().equals(inputType)
					|| FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey().equals(inputType)
					|| FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey().equals(inputType)
					|| FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey().equals(inputType)
					|| FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey().equals(inputType)
					|| FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey().equals(inputType)
					|| FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(inputType)) {
				needCheck = true;
			}
		}

		// With no binding or no unflow template map nothing can block the change, and "1" is
		// returned.
		if (fbi != null) {
			Map<String, FormBindAuthBean> fbiMap = fbi.getUnFlowTemplateMap();
			if (fbiMap != null) {
				boolean isQuit = false;
				for (Map.Entry<String, FormBindAuthBean> map : fbiMap.entrySet()) {
					FormBindAuthBean bindBean = map.getValue();
					List<SimpleObjectBean> showList = bindBean.getShowFieldList();
					List<SimpleObjectBean> searchList = bindBean.getSearchFieldList();

					// For ordinary controls only search conditions matter; a match records "000"
					// but the loop keeps going, so a later binding can still return "-18".
					if (searchList != null && !needCheck) {
						for (SimpleObjectBean  sob : searchList) {

							if (sob != null && tempName.equals(sob.getName())) {
								//说明在此绑定的搜索条件中，不能被修改
								returnStr = "000";
							}
						}
					}
					// For the restricted controls a match in either the show list or the search
					// list of a binding returns "-16" at once, so a search match here gives "-16"
					// rather than "000".
					if (showList != null && needCheck) {
						for (SimpleObjectBean  sob : showList) {
							if (sob != null) {
								if (sob.getName() == null) {
									continue;
								}
							} else {
								continue;
							}

							if (sob.getName().equals(tempName)) {
								//说明在此绑定的显示字段中，不能被修改
								isQuit = true;
								break;
							}
						}

						//---显示字段没有找到，就在搜索中找找看，因为显示和搜索中有可能重复绑定
						if (!isQuit && searchList != null) {
							for (SimpleObjectBean  sob : searchList) {
								if (sob != null) {
									if (sob.getName() == null) {
										continue;
									}
								} else {
									continue;
								}
								if (sob.getName().equals(tempName)) {
									isQuit = true;
									break;
								}
							}
						}

						if (isQuit) {
							returnStr = "-16";
							return returnStr;
						}
					}

					//------------ 判断在批量修改中，是否已经使用了
					String auth = bindBean.getAuthByName(FormBindAuthBean.AuthName.BATHUPDATE.getKey());
					FormulaEnums.BathUpdateFieldType filter = FormulaEnums.BathUpdateFieldType.getTypeByKey(inputType);
					//排除仅仅只是在主表中绑定的情况
					if (Strings.isNotBlank(auth) && auth.contains(tempName) && filter == null) {
						returnStr = "-18";
						return returnStr;
					}
				}
			}
		}

		return returnStr;
	}

	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		// Restricts this design module to forms whose type reports itself as unflow.
		return formType.isUnFlowForm();
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}


	@Override
    public void updateFormFieldDisplayChange(FormBean formBean, Map<String, String> editMap) throws BusinessException {
		FormBindBean fbb = formBean.getBind();
		List<SimpleObjectBean> simpleFieldList = new ArrayList<SimpleObjectBean>();
		if(fbb != null){
		    /**如果格式不正确不影响其他地方的兼容性*/
		    try{
				// A BusinessException from this lookup is logged rather than rethrown, so the
				// rename below still runs with whatever fields were gathered, an empty list if
				// none were.
				List<FormBindAuthBean> fbabList = fbb.getUnflowFormBindAuthByUserId(AppContext.currentUserId());
				for(FormBindAuthBean fbab : fbabList){
					if(fbab.getShowFieldList() != null){ simpleFieldList.addAll(fbab.getShowFieldList()); }
					if(fbab.getSearchFieldList() != null){ simpleFieldList.addAll(fbab.getSearchFieldList()); }
				}
		    }catch(BusinessException e) {
		    	LOGGER.error(e.getMessage(),e);
			}
		}
		// Show and search entries of all the user's bindings are merged into one list and passed
		// on without removing duplicates.
		changeSimpleObjectName(simpleFieldList,editMap);
    }

}
