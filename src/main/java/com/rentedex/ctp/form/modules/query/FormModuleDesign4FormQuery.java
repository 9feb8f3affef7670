/*
 * Plugs query design into the form designer: it supplies the module's id, label key, entry URL and
 * sort value, and it turns the module off for dynamic forms and government document exchange
 * forms. Before a field change is handed to the base class, every query on the form being edited
 * is scanned for uses of that field. A use yields an error code in a failed result instead. When
 * field display names change, the show and search entries of all queries are gathered and renamed
 * by the base class helper.
 */
package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.engin.design.impl.FormBaseModuleDesignManagerImpl;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述：查询设计
 */
public class FormModuleDesign4FormQuery extends FormBaseModuleDesignManagerImpl {

    /**
     * Injected through setFormManager, and read by onFieldInfoChange to get the form being edited,
     * so it must be set before that call.
     */
    private FormManager formManager;
    
    @Override
    public String getId() {
        return "queryDesign";
    }

    @Override
    public String getModuleNameI18n() {
        return "form.pagesign.queryconfig.label";
    }

    @Override
    public String getUrl() {
        return "form/queryDesign.do?method=queryIndex";
    }

    /**
     * 字段被查询定义引用时不允许修改
     */
    @Override
    public FieldInfoChangeResultVO onFieldInfoChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
        FormBean fb = formManager.getEditingForm();
        FormFieldBean fieldBean = fb.getFieldBeanByName(paramVO.getFieldName());
        // isInQueryCondition returns "1" when no query uses the field; any other value is an error
        // code returned in a result marked false, and the base class check is skipped.
        String errCode = isInQueryCondition(fb, fieldBean, paramVO.getFieldType(), paramVO.getInputType());
        if(!"1".equals(errCode)) {
            return new FieldInfoChangeResultVO(false, errCode, null);
        }

        // Reached only when no query blocks the change.
        return super.onFieldInfoChange(paramVO);
    }
    
    @Override
    public void updateFormFieldChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
        super.updateFormFieldChange(paramVO);
    }
    
    @Override
    public boolean canUse4FormType(Enums.FormType formType) {
        // For example, a dynamic form or a government document exchange form gets false, and every
        // other form type gets true.
        return !formType.isDynamicForm() && Enums.FormType.govDocExchangeForm != formType;
    }
    
    /**
     * 判断字段是否被查询定义引用
     * @param fieldBean field
     * @return 未被引用返回"1"，否则返回错误码
     */
    private String isInQueryCondition(FormBean formBean, FormFieldBean fieldBean, String fieldType, String inputType) {
        // Stays "1" unless some query references the field; a null query list returns "1" at once.
        String returnValue = "1";
        List<FormQueryBean> queryList = formBean.getFormQueryList();
        if(queryList != null) {
            // Once set, the formula and search checks of the current query are skipped and the
            // loop stops before the next query. The phone indicator check does not test it, so
            // within one query it can replace -101 with -1011.
            boolean isQuit = false;
            // Show, search and indicator entries name a field as owner table plus field name, so
            // field f1 in table t1 is matched as "t1.f1"; the formula checks use the bare name
            // instead.
            String tempName = fieldBean.getOwnerTableName() + "." + fieldBean.getName();
            for (FormQueryBean fqb : queryList) {
                if (isQuit) {
                    break;
                }
                //大文本、附件、图片、地图、条码等字段不能作为输出列
                if (Enums.FieldType.LONGTEXT.getKey().equals(fieldType)
                        || FormFieldComBean.FormFieldComEnum.HANDWRITE.getKey().equals(inputType)
                        || FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT.getKey().equals(inputType)
                        || FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey().equals(inputType)
                        || FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey().equals(inputType)
                        || FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey().equals(inputType)
                        || FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey().equals(inputType)
                        || FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey().equals(inputType)
                		|| FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(inputType)) {
                    // A show-column use blocks the change (-101) only when the type or input type
                    // passed in is one of the kinds listed above; other fields may stay as output
                    // columns.
                    List<SimpleObjectBean> showList = fqb.getShowFieldList();
                    if (showList != null) {
                        for (SimpleObjectBean sob : showList) {
                            if (sob != null && sob.getName() != null
                                    && sob.getName().equals(tempName)) {
                                isQuit = true;
                                returnValue = "-101";
                                break;
                            }
                        }
                    }
                }
                
                // If a query has a phone view whose indicators point at the field, that gives
                // -1011, whatever the field type.
                if(fqb.hasPhoneViewBean()) {
                    List<FormQueryIndicatorBean> indicatorList = fqb.getPhoneViewBean().getIndicatorList();
                    if(indicatorList != null) {
                        for (FormQueryIndicatorBean indicatorBean : indicatorList) {
                            if(Strings.isNotEmpty(indicatorBean.getIndicateField()) && tempName.equals(indicatorBean.getIndicateField())){
                                returnValue = "-1011";
                                isQuit = true;
                                break;
                            }
                        }
                    }
                }
                
                FormFormulaBean sysFormula = fqb.getSystemCondition();
                if (sysFormula != null && !isQuit) {
                    // -102 means the system condition formula mentions the field; continue goes to
                    // the next query, where isQuit ends the loop.
                    isQuit = sysFormula.isInThisFormula(fieldBean.getName());
                    if (isQuit) {
                        returnValue = "-102";
                        continue;
                    }
                }
                FormFormulaBean userFormula = fqb.getUserCondition();
                // -103 comes from the user condition and is checked only if nothing earlier in
                // this query matched.
                if (userFormula != null && !isQuit) {
                    isQuit = userFormula.isInThisFormula(fieldBean.getName());
                    if (isQuit) {
                        returnValue = "-103";
                        continue;
                    }
                }
                List<SimpleObjectBean> searchList = fqb.getSearchFieldList();
                // -104 means the field is one of the query's search fields.
                if (searchList != null && !isQuit) {
                    for (SimpleObjectBean sob : searchList) {
                        if (sob != null && sob.getName() != null
                                && sob.getName().equals(tempName)) {
                            isQuit = true;
                            returnValue = "-104";
                            break;
                        }
                    }
                }
            }
            return returnValue;
        }
        return returnValue;
    }
    /**
     * 修改字段显示名称的时候更新查询定义中相应的显示控件的名称
     * @param formBean
     * @param editMap
     * @throws BusinessException
     */
    @Override
    public void updateFormFieldDisplayChange(FormBean formBean, Map<String, String> editMap) throws BusinessException {
        // The show and search entries of every query go into one list, so the base class
        // changeSimpleObjectName can rename them all in one pass from editMap.
        List<FormQueryBean> queryList = formBean.getFormQueryList();
        List<SimpleObjectBean> simpleFieldList = new ArrayList<SimpleObjectBean>();
        if (queryList != null) {
            for (FormQueryBean formQueryBean : queryList) {
                simpleFieldList.addAll(formQueryBean.getShowFieldList());
                simpleFieldList.addAll(formQueryBean.getSearchFieldList());
            }
        }
        changeSimpleObjectName(simpleFieldList, editMap);
    }

	/**
	 * 设置排序
	 */
	@Override
	public Integer getSort() {
		return 3;
	}
	/**
	 * 设置manager
	 * @param formManager formManager
	 */
	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
}
