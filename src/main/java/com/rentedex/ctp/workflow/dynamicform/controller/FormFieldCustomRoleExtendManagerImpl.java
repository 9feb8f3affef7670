/*
 * Registers a form-design field extension for choosing a workflow role. Fixed getters supply its
 * id, label key, icon, page URL, a 400 by 110 dialog and a text value type. getShowVal turns a
 * stored role name into a display name through the injected wapi. getImportVal maps imported
 * strings to a role id via RoleTransferUtil. setWapi must run before getShowVal is called.
 */
package com.rentedex.ctp.workflow.dynamicform.controller;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.engin.field.FormFieldCustomExtendDesignManager;
import com.rentedex.ctp.workflow.dynamicform.util.RoleTransferUtil;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import org.apache.commons.logging.Log;

/**
 * 表单-新增-自定义属性-扩展-角色选择
 *
 */
public class FormFieldCustomRoleExtendManagerImpl extends FormFieldCustomExtendDesignManager{

	private static Log LOG = CtpLogFactory.getLog(FormFieldCustomRoleExtendManagerImpl.class);
   private WorkflowApiManager wapi;
	
	@Override
	public String getId() {
		// 扩展属性id，唯一
		return "34999";
	}

	public String getName() {
		// 扩展属性 名称
        return "wfdynamicform.label.chooserole";
		
	}

	public String getImage() {
		// 扩展属性 图标
		return "/rentedex/skin/dist/images/choseCharacter.png";
	}
	
	public String getJsFileURL(){
        return "/rentedex/form/roleCustom.do?method=formToPlug";
    }

	public boolean needShowInList() {
		// 扩展属性 是否需要在列表中显示 
		return true;
	}

	public String getOnClickEvent() {
		// 扩展属性，需要定义绑定事件的函数名称
		return null;
	}

	public String getValueType() {
		// 扩展属性 值类型
		return "text";
	}

	public int getWindowHeight() {
		return 110;
	}

	public int getWindowWidth() {
		return 400;
	}

	public int getSort() {
		// 扩展属性 排序
		return 0;
	}

	public boolean needShowVal() {
		return true;
	}

	/**
	 * Null gives an empty string; if the role lookup throws BPMException the error is logged and
	 * an empty string is returned instead of failing.
	 */
	public String getShowVal(String val) {
		
		if(val == null){
			return "";
		}
		
		String roleDisplayName = "";
		
        try {
            roleDisplayName = wapi.getRoleShowNameByName(val, null);
        } catch (BPMException e) {
            LOG.error("", e);
        }
        
        return roleDisplayName;
	}
	
	 /**
	  * Only String values are converted to role ids; null and any other type go to the superclass
	  * handling unchanged.
	  */
	 public Object getImportVal(Object val) {
        if(null!=val && val instanceof String){
            String reval=(String) val;
            return RoleTransferUtil.getRoleId(reval);
        }
        return super.getImportVal(val);
    }
	
	public WorkflowApiManager getWapi() {
		return wapi;
	}

	public void setWapi(WorkflowApiManager wapi) {
		this.wapi = wapi;
	}

}
