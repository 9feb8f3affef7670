/*
 * Backs the serial number admin pages by opening the list and detail views, building a
 * FormSerialNumberBean from posted JSON parameters and saving it, and deleting serial numbers by
 * comma-separated id. A save goes to the SerialNumberManager first and then into the
 * FormCacheManager under the same id. Deletion checks that cache before calling the manager, and
 * save and delete both return null instead of a view.
 */
package com.rentedex.ctp.form.modules.serialNumber;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;
import www.seeyon.com.utils.UUIDUtil;

@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin,OrgConstants.Role_NAME.BusinessDesigner })
public class SerialNumberController extends BaseController {
	
	private SerialNumberManager	serialFormManager;
	// Saves add beans to this cache, and deletion goes ahead only for ids found in it.
	private FormCacheManager	formmanager;
	   /**
     * 流水号管理首页
     *
     */
    public final ModelAndView index(HttpServletRequest request, HttpServletResponse response)  throws Exception{        
    	ModelAndView mav = new ModelAndView("/ctp/form/serial/showSerialNumberList");
        
        return mav;
    }
    /*
     * 显示流水号详细信息
     */
	public ModelAndView showSerialNumberView(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView mav 	= new ModelAndView("/ctp/form/serial/showSerialNumberShow");
		 
		Long serialNumId    = ReqUtil.getLong(request, "id");
		String type         = ReqUtil.getString(request, "type");
        mav.addObject("type",type);

        // A missing id and an id of 0 both skip the lookup, so the view receives only the type.
        if (serialNumId != null&&serialNumId!=0L) {
			FormSerialNumber serialNumber = serialFormManager.querySerialNumberById(serialNumId);
			// The record is set as the request attribute ffmyfrm, not added to the model as type
			// is.
			request.setAttribute("ffmyfrm",serialNumber);
		}
		return mav;
	}

	    
	/*
	 * 显示流水号详细描述
	 */  
	public ModelAndView desc(HttpServletRequest request, HttpServletResponse response)  throws BusinessException {
		ModelAndView mav = new ModelAndView("/ctp/form/serial/serialNumberdesc");
		
		mav.addObject("size", ReqUtil.getString(request, "total"));
		
		return mav;
	}

	/*
	 * 保存流水号
	 */
	public ModelAndView saveSerialNumberInfo(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		
		// Every field below is read from this JSON parameter map, not from the request passed in.
		Map<String, String> params =  ParamUtil.getJsonParams();
		
		FormSerialNumberBean tempBean = new FormSerialNumberBean();
		
		// An empty id gets a fresh UUID-based long; any other value is parsed as the id to update.
		tempBean.setId("".equals(params.get("id"))?UUIDUtil.getUUIDLong():Long.parseLong(params.get("id")+""));
		tempBean.setVariableName(params.get("variableName").trim());
		tempBean.setPrefix(params.get("prefix"));
		// When checkVariableName returns true for this id and trimmed name, the method returns
		// before anything is saved or cached.
		if(serialFormManager.checkVariableName(tempBean.getId(),tempBean.getVariableName())){
			return null;
		}
		// The first of radio1 to radio4 that is present picks the date rule; if none is present,
		// the time rule is left unset on the bean.
		if(params.get("radio1") != null){
			tempBean.setTimeDate(Integer.valueOf(Enums.SerialNumberYearRule.NoRule.getKey()));
		}else if(params.get("radio2") != null){
			tempBean.setTimeDate(Integer.valueOf(Enums.SerialNumberYearRule.Year.getKey()));
		}else if(params.get("radio3") != null){
			tempBean.setTimeDate(Integer.valueOf(Enums.SerialNumberYearRule.YearMonth.getKey()));
		}else if(params.get("radio4") != null){
			tempBean.setTimeDate(Integer.valueOf(Enums.SerialNumberYearRule.YearMonthDay.getKey()));
		}
		tempBean.setMinValue(Long.valueOf(params.get("minValue")+""));
		
 		tempBean.setSuffix(params.get("suffix"));
 		
 		// The reset rule likewise takes the first of radio5 to radio8 that is present, but falls
 		// back to NoRule when none is sent.
 		if(params.get("radio5") != null){
 			tempBean.setRuleReset(Integer.valueOf(Enums.SerialNumberResetRule.NoRule.getKey()));
 		}else if(params.get("radio6") != null) {
 			tempBean.setRuleReset(Integer.valueOf(Enums.SerialNumberResetRule.Year.getKey()));
 		}else if(params.get("radio7") != null) {
 			tempBean.setRuleReset(Integer.valueOf(Enums.SerialNumberResetRule.Month.getKey()));
 		}else if(params.get("radio8") != null) {
 			tempBean.setRuleReset(Integer.valueOf(Enums.SerialNumberResetRule.Day.getKey()));
 		}else{
 			tempBean.setRuleReset(Integer.valueOf(Enums.SerialNumberResetRule.NoRule.getKey()));
 		}
 		tempBean.setState(Enums.SerialNumberState.NO.getKey());
 		// A user with no login account is stored with account id -1.
 		tempBean.setAccountId(AppContext.getCurrentUser().getLoginAccount() == null ? -1L : AppContext.getCurrentUser().getLoginAccount().longValue());
 		tempBean.setDigit(Integer.parseInt(params.get("digit")));
 		if(params.get("fixLenShow") != null){
 			tempBean.setFixLenShow(Enums.FixLenShowState.SHOW.getKey());
 		}else{
 			tempBean.setFixLenShow(Enums.FixLenShowState.NOSHOW.getKey());
 		}
 		tempBean.setTextTimeBehind(params.get("textTimeBehind"));
 		// The value is also set from minValue, so posting minValue 100 saves both fields as 100,
 		// even when an existing id is updated.
 		tempBean.setValue(Long.valueOf(params.get("minValue")+""));
 		tempBean.setCreateTime(new Date());
 		serialFormManager.saveOrUpdate(tempBean);
 		// Caching comes after saveOrUpdate, so a save that throws leaves the cache untouched.
 		formmanager.addFormSerialNumberBean(tempBean.getId(), tempBean);
		return null;
	}
	
	
	/*
	 * 删除流水号
	 */
	public ModelAndView deleteSerialNumber(HttpServletRequest request,	HttpServletResponse response)throws Exception {
		String ids = ReqUtil.getString(request, "id");
		String[] idList = ids.split(",");
		for (int k = 0; k < idList.length; k++) {
			// Entries equal to a single space are skipped, and every other entry is parsed as a
			// long; for example, "12,34" gives 12 and then 34.
			if (idList[k] != null && !" ".equals(idList[k])) {
				FormSerialNumberBean fsb = formmanager.getSerialNumber(Long.parseLong(idList[k]));
				// Ids that have no bean in the form cache are passed over without calling the
				// manager.
				if(fsb != null){
					serialFormManager.deleteSerialNumber(Long.valueOf(Long.parseLong(idList[k])));
				}				
			}
		}
		return null;
	}

	public final SerialNumberManager getSerialNumberManager(){
		return serialFormManager;
	}

	public final void setSerialNumberManager(SerialNumberManager serialFormManager){
		this.serialFormManager = serialFormManager;
	}
	public final FormCacheManager getFormCacheManager(){
		return formmanager;
	}

	public final void setFormCacheManager(FormCacheManager formmanager){
		this.formmanager = formmanager;
	}

}
