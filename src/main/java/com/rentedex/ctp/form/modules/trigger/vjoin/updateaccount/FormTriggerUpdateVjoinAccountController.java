/*
 * Serves the configuration pages for the update-vjoin-account trigger action. updateAccount opens
 * the main page with the form id. triggerFillAccountBack builds the fill-back settings page in
 * three steps. It rebuilds the saved fill-back value with each referenced field's input type and
 * display from the form being edited. It then loads the department roles and the custom account
 * properties of the default vjoin account, rewriting their descriptions into a "key|allowed types"
 * string for the page.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.updateaccount;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.util.Strings;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class FormTriggerUpdateVjoinAccountController extends BaseController{
	
	private FormApi4Cap3 formApi4Cap3;
	public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
		this.formApi4Cap3 = formApi4Cap3;
	}
	
	private JoinOrgManagerDirect joinOrgManagerDirect;
	public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
		this.joinOrgManagerDirect = joinOrgManagerDirect;
	}
	
	public ModelAndView updateAccount(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Only formId is passed on; the view receives nothing else from this request.
		ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/updateAccount/updateAccount");
		String formId = request.getParameter("formId");
		mav.addObject("formId", formId);
		return mav;
	}
	
	@SuppressWarnings({ "unchecked", "unused", "rawtypes" })
	public ModelAndView triggerFillAccountBack(HttpServletRequest request, HttpServletResponse response) throws Exception{
		ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/updateAccount/fillUpdateAccountBackSet");
		String formId = request.getParameter("formId");
		String createMemberFillBackValue = request.getParameter("updateAccountFillBackValue");
		String updateMemberField = request.getParameter("updateAccountField");
		// Decoding happens only for a non-null value; a blank result is then treated as no saved
		// configuration.
		if(createMemberFillBackValue != null){
			createMemberFillBackValue = URLDecoder.decode(createMemberFillBackValue,"UTF-8");
		}
		mav.addObject("formId", formId);
		// Stays empty when nothing was saved, so the page still gets a non-null oldFillBackValue.
		String oldFillBackValue = "";
		if(Strings.isNotBlank(createMemberFillBackValue)){
			FormBean formBean = formApi4Cap3.getEditingForm();
			// Each comma-separated entry is split on "|"; its first segment is compared with
			// "updateAccount" and its second is used as a field name.
			String[] cpInfo = createMemberFillBackValue.split(",");
			for(String ci : cpInfo){
				String mId = ci.split("\\|")[0];
				// Entries whose first segment is "updateAccount" are skipped, so they are left out
				// of oldFillBackValue entirely.
				if( "updateAccount".equals(mId)){
					continue;
				}
				String fbId = ci.split("\\|")[1];
				// The field name is resolved against the form currently being edited, not against
				// formId.
				FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
				String type = ffb.getInputType();
				String display = ffb.getDisplay();
				// Entries are rejoined with commas, each with type and display appended; e.g.
				// "m|field1" with type "text" and display "Name" becomes "m|field1|text|Name".
				if(Strings.isBlank(oldFillBackValue)){
					oldFillBackValue = ci+"|"+type+"|"+display;
				}
				else{
					oldFillBackValue = oldFillBackValue+","+ci+"|"+type+"|"+display;
				}
			}
		}
		mav.addObject("oldFillBackValue", oldFillBackValue);
		mav.addObject("updateMemberField", updateMemberField);
		
		// The account chosen here is used for both the role lookup and the custom property lookup
		// below.
		Long allowAccountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);
		
		//加载角色
        List<V3xOrgRole> customRoleList = new ArrayList<V3xOrgRole>();
        List<V3xOrgRole> roles = joinOrgManagerDirect.getDepartmentRolesByAccount(allowAccountId, OrgConstants.ExternalType.Interconnect2.ordinal());
		// Collects the ids of all loaded roles as one comma-joined string, e.g. "11,12", sent to
		// the page as roleIds.
		String roleIds = "";
        for (V3xOrgRole role : roles) {
            String id = role.getId().toString();
            if(Strings.isBlank(roleIds)){
            	roleIds = id;
            }
            else{
            	roleIds = roleIds+","+id;
            }
            role.setName(role.getShowName());
            // Each role's description becomes its id followed by "|member,multimember", e.g.
            // "11|member,multimember".
            role.setDescription(role.getId() + "|member,multimember");
            customRoleList.add(role);
        }
        mav.addObject("customRoleList", customRoleList);
        mav.addObject("roleIds", roleIds);

        //加载自定义属性
        List<MetadataColumnBO> customFieldList = new ArrayList<MetadataColumnBO>();
		List<MetadataColumnBO> customFieldList0 = joinOrgManagerDirect.getCustomerAccountProperties(allowAccountId);
		// The guard skips the loop when the property list is empty, leaving customFieldList empty
		// for the page.
		if(Strings.isNotEmpty(customFieldList0)) {
			for( MetadataColumnBO mc : customFieldList0 ){
				int type = mc.getType();
				// 只保留类型为 3 的自定义属性
				if( type  == 3 ){
					mc.setDescription( mc.getColumnName() + "|radio,select" ); //可以选
					customFieldList.add(mc);
				}
	        }
		}
        mav.addObject("customFieldList", customFieldList);
		return mav;
	}
}
