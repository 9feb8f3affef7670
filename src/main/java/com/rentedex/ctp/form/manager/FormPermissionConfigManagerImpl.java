/*
 * Persists a form's permission configuration through FormPermissionConfigDao. The FormBean path
 * first uses the config already on the bean, then tries the stored config for the form id. Only
 * when neither exists does it build a new config. The new config maps each flow permission id of
 * the form's category to a default view-operation relation string, and that map is stored as JSON.
 * Every path ends in the same DAO saveOrUpdate.
 */
package com.rentedex.ctp.form.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.bo.Permission;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.common.permission.vo.PermissionVO;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormPermissionConfigDao;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormPermissionConfigManagerImpl implements FormPermissionConfigManager {

	/**
	 * Injected through its setter. getConfigByFormId and saveOrUpdate delegate straight to it.
	 */
	private FormPermissionConfigDao formPermissionConfigDao;
	public void setFormPermissionConfigDao(FormPermissionConfigDao formPermissionConfigDao) {
		this.formPermissionConfigDao = formPermissionConfigDao;
	}

	@Override
	public FormPermissionConfig getConfigByFormId(Long formId) {
		return formPermissionConfigDao.getConfigByFormId(formId);
	}

	@Override
	public void saveOrUpdate(FormPermissionConfig formPermissionConfig) {
		formPermissionConfigDao.saveOrUpdate(formPermissionConfig);
	}

    /**
     * Saves fb's attached config if present. Otherwise it loads the stored config for fb.getId()
     * and saves it again. Only when none is stored does it build a fresh one with a new long UUID
     * and computed relations.
     */
    @Override
    public void  saveorUpdate(FormBean fb) throws BusinessException{
        FormPermissionConfig formPermissionConfig = fb.getFormPermissionConfig();
        if(formPermissionConfig==null){
            // The lookup goes through the bean registered as formPermissionConfigManager in
            // AppContext rather than through this instance.
            FormPermissionConfigManager formPermissionConfigManager = (FormPermissionConfigManager)AppContext.getBean("formPermissionConfigManager");
            formPermissionConfig = formPermissionConfigManager.getConfigByFormId(fb.getId());
            if(formPermissionConfig == null){
                formPermissionConfig = new FormPermissionConfig();
                formPermissionConfig.setId(UUIDLong.longUUID());
                formPermissionConfig.setFormId(fb.getId());
                Map<String, String> map = new HashMap<String, String>();
                FlipInfo flipInfo = new FlipInfo();
                flipInfo.setPage(-1);
                flipInfo.setSize(-1);
                Map<String,String> params = new HashMap<String,String>();
                // formType must be non-null because intValue() is called on it. govDocSendForm,
                // govDocExchangeForm, govDocReceiveForm and govDocSignForm each select their own
                // EnumNameEnum policy name, and any other type matches no branch.
                Integer formType = fb.getGovDocFormType();
                String category = "";
                if(formType.intValue() == Enums.FormType.govDocSendForm.getKey()){
                    category = EnumNameEnum.edoc_new_send_permission_policy.name();
                } else if(formType.intValue() == Enums.FormType.govDocExchangeForm.getKey()){
                    category = EnumNameEnum.edoc_new_change_permission_policy.name();
                } else if(formType.intValue() == Enums.FormType.govDocReceiveForm.getKey()){
                    category = EnumNameEnum.edoc_new_rec_permission_policy.name();
                } else if(formType.intValue() == Enums.FormType.govDocSignForm.getKey()){
                    category = EnumNameEnum.edoc_new_qianbao_permission_policy.name();
                }
                List<PermissionVO> p_list = null;
                params.put("from", "formRightSetting");
                Object accountId = fb.getExtraAttr("groupNewAccountId");
                PermissionManager permissionManager = (PermissionManager)AppContext.getBean("permissionManager");
                // A non-blank groupNewAccountId extra attribute routes to getPermission with that
                // value parsed as a long and Permission.Node_isActive, and a non-numeric value
                // makes Long.valueOf throw. Otherwise the paged getPermissions query filtered by
                // configCategory supplies the list.
                if(accountId!=null&&Strings.isNotBlank(accountId.toString())){
                    //取集团策略 
                    p_list = permissionManager.getPermission(category,Permission.Node_isActive,Long.valueOf(accountId.toString()));
                }else{
                    params.put("configCategory", category);
                    flipInfo = permissionManager.getPermissions(flipInfo,params);
                    p_list = flipInfo.getData();
                }
                // For each permission, relation is taken from the first operation, scanning views
                // in order, whose type is add when the name is niwen or dengji, and readonly
                // otherwise. The inner break ends the operation loop, and the null check ends the
                // view scan. For example, view 11 with readonly operation 22 gives
                // "11.22.isDefault". With no match the value stays null.
                for (PermissionVO permissionVO : p_list) {
                        String relation = null;
                        for (FormViewBean formViewBean : fb.getAllViewList()) {
                                if(relation !=null)
                                        break;
                                for (FormAuthViewBean formAuthViewBean : formViewBean.getAllOperations()) {
                                        if("niwen".equals(permissionVO.getName()) || "dengji".equals(permissionVO.getName()) ){
                                                if("add".equals(formAuthViewBean.getType()) ){
                                                        relation = formViewBean.getId()+"."+formAuthViewBean.getId()+".isDefault";
                                                        break;
                                                }
                                        }else{
                                                if(!"readonly".equals(formAuthViewBean.getType())) {
                                                        continue;
                                                }
                                                relation = formViewBean.getId()+"."+formAuthViewBean.getId()+".isDefault";
                                                break;
                                        }
                                }
                        }
                        // Keys are flowPermId strings, so a repeated id overwrites the earlier
                        // entry in the HashMap.
                        map.put(permissionVO.getFlowPermId().toString(),relation);
                }
                // The whole map is serialised to one JSON string and stored in the config field.
                formPermissionConfig.setConfig(JSONUtil.toJSONString(map));
            }
        }
        // All three paths persist here through the DAO-backed saveOrUpdate.
        this.saveOrUpdate(formPermissionConfig);
    }
}
