/*
 * Manages the three attitude options haveRead, agree and disagree. saveAttitude stores a new
 * attitude as a CtpPermissionOperation owned by the current user's login account. getAttitude
 * merges request parameters, a permission's stored settings and i18n defaults into one page of
 * AttitudeVO rows. getAttitudeCodeByPermission maps a shown label back to its enum name. Both
 * managers come in through setters and must be set before the methods that use them run.
 */
package com.rentedex.ctp.common.permission.manager;

import com.rentedex.apps.collaboration.enums.CommentExtAtt1Enum;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.permission.bo.DetailAttitude;
import com.rentedex.ctp.common.permission.bo.Permission;
import com.rentedex.ctp.common.permission.po.CtpPermissionOperation;
import com.rentedex.ctp.common.permission.vo.AttitudeVO;
import com.rentedex.ctp.common.permission.vo.PermissionVO;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttitudeManagerImpl implements AttitudeManager {

	private CtpPermissionOperationManager ctpPermissionOperationManager;
	private PermissionManager permissionManager;


	/** 并持久化到表 CtpPermissionOperation 
	 * @throws BusinessException 
	 *  */
	@AjaxAccess
	public Map<String, String> saveAttitude(Map<String, String> parm) throws BusinessException {
		// The same name fills both label and operation name.
		String name = parm.get("name");
		Map<String, String> returnParam = new HashMap<String, String>();
		// Needs a current user in AppContext; the user's login account becomes orgAccountId.
		User user = AppContext.getCurrentUser();
		Long accountId = user.getLoginAccount();
		Long userId = user.getId();
		// One timestamp serves as both create and modify date, so the two are equal on a new row.
		java.util.Date now = new Date();

		CtpPermissionOperation ctpPermissionOperation = new CtpPermissionOperation();
		ctpPermissionOperation.setId(UUIDLong.longUUID());
		ctpPermissionOperation.setLabel(name);
		ctpPermissionOperation.setOperationName(name);
		// The fixed code Attitude marks the row as an attitude, and isSystem false marks it as a
		// non-system row.
		ctpPermissionOperation.setOperationCode("Attitude");
		ctpPermissionOperation.setOrgAccountId(accountId);
		ctpPermissionOperation.setIsSystem(false);
		ctpPermissionOperation.setIsDelete(false);
		ctpPermissionOperation.setCreateMember(userId);
		ctpPermissionOperation.setModifyMember(userId);
		ctpPermissionOperation.setCreateDate(now);
		ctpPermissionOperation.setModifyDate(now);
		ctpPermissionOperation.setCategoryId(-1);
		ctpPermissionOperationManager.save(ctpPermissionOperation);

		return returnParam;
	}

	@Override
	@AjaxAccess
	public FlipInfo getAttitude(FlipInfo fi, Map<String, String> parm)  throws BusinessException{
		List<AttitudeVO> attitudeList = new ArrayList<AttitudeVO>();
		DetailAttitude datailAttitude = new DetailAttitude();

		// A null FlipInfo is replaced, so the result always carries data, size and total.
		if (null == fi) {
			fi = new FlipInfo();
		}
		
		String permissionId = parm.get("permissionId");
		String chooseAttitude = parm.get("chooseAttitude");
		String defaultAttitude = parm.get("defaultAttitude");
		String showAllStr = parm.get("showAll");
		boolean showAll = false;//是否显示所有的意见，包括没有选上的
		// Boolean.valueOf gives true only for "true" in any case; any other non-blank text leaves
		// showAll false.
		if(Strings.isNotBlank(showAllStr)){
			showAll = Boolean.valueOf(parm.get("showAll"));//以下将默认：以前面参数中的已选参数为趋势，如果没有，而且showAll=true则显示全部的
		}
		
		// Built from the caller's own selection before chooseAttitude gets defaults below. This
		// list alone decides which rows are checked.
		List<String> chooseAttitudeNameList = new ArrayList<String>();
		//已选择的
		if (Strings.isNotBlank(chooseAttitude)) {
			String[] attitudes = chooseAttitude.split(",");
			for (String attitude : attitudes) {
				chooseAttitudeNameList.add(attitude);
			}
		}
		// With showAll and no selection, all three keys become available but none is checked,
		// because chooseAttitudeNameList is already built.
		if(showAll && Strings.isBlank(chooseAttitude)){
			chooseAttitude = "haveRead,agree,disagree";
		}
		// The permission's stored values fill only what the request left blank: detail labels,
		// available attitudes and default. A non-numeric id makes Long.parseLong throw
		// NumberFormatException.
		if (Strings.isNotBlank(permissionId)) {
			PermissionVO permission = permissionManager.getPermission(Long.parseLong(permissionId));

			if (null != permission.getDatailAttitude()) {
				datailAttitude = permission.getDatailAttitude();
			}

			// 获取适用的意见
			if (Strings.isBlank(chooseAttitude)) {
				chooseAttitude = permission.getAttitude();
			}

			// 获取默认意见
			if (Strings.isBlank(defaultAttitude)) {
				defaultAttitude = permission.getDefaultAttitude();
			}
		}

		//获取自定义意见
		if (Strings.isEmpty(datailAttitude.getHaveRead())) {
			datailAttitude.setHaveRead(CommentExtAtt1Enum.haveRead.i18nLabel());// 已阅
		}
		if (Strings.isEmpty(datailAttitude.getAgree())) {
			datailAttitude.setAgree(CommentExtAtt1Enum.agree.i18nLabel());// 同意
		}
		if (Strings.isEmpty(datailAttitude.getDisagree())) {
			datailAttitude.setDisagree(CommentExtAtt1Enum.disagree.i18nLabel());// 不同意
		}
		
		// A non-blank request label overrides both the permission's label and the default.
		String haveRead = parm.get("haveRead");
		if(Strings.isNotBlank(haveRead)){
			datailAttitude.setHaveRead(haveRead);
		}
		String agree = parm.get("agree");
		if(Strings.isNotBlank(agree)){
			datailAttitude.setAgree(agree);
		}
		String disagree = parm.get("disagree");
		if(Strings.isNotBlank(disagree)){
			datailAttitude.setDisagree(disagree);
		}
		
		// The available keys after defaults are applied. Arrays.asList gives a fixed-size list,
		// which works here because the list is only read.
		List<String> allAttitudeNameList = new ArrayList<String>();
		//可选的
		if (Strings.isNotBlank(chooseAttitude)) {
			allAttitudeNameList = Arrays.asList(chooseAttitude.split(","));
		}

		if (Strings.isNotBlank(chooseAttitude) && null != datailAttitude) {
			// The fixed array sets the output order and drops unknown or repeated names. For
			// example, chooseAttitude "disagree,agree,x" with showAll false gives two rows, agree
			// then disagree.
			String[] attitudeArr = {"haveRead","agree","disagree"};
			for(String attitude : attitudeArr){
				if(showAll || allAttitudeNameList.contains(attitude)){//可以筛选所有的意见或者选中的
					AttitudeVO att = new AttitudeVO();
					att.setKey(attitude);
					if("haveRead".equals(attitude)){
						// labelCode keeps the raw label or key, labelName the translated standard
						// name, and displayName the translated label passed through
						// Strings.toHTML.
						att.setLabelCode(datailAttitude.getHaveRead());
						att.setLabelName(ResourceUtil.getString(CommentExtAtt1Enum.haveRead.i18nLabel()));// 已阅
						att.setDisplayName(Strings.toHTML(ResourceUtil.getString(datailAttitude.getHaveRead())));// 显示的内容
					}else if("agree".equals(attitude)){
						att.setLabelCode(datailAttitude.getAgree());
						att.setLabelName(ResourceUtil.getString(CommentExtAtt1Enum.agree.i18nLabel()));// 同意
						att.setDisplayName(Strings.toHTML(ResourceUtil.getString(datailAttitude.getAgree())));
					}else if("disagree".equals(attitude)){
						att.setLabelCode(datailAttitude.getDisagree());
						att.setLabelName(ResourceUtil.getString(CommentExtAtt1Enum.disagree.i18nLabel()));// 不同意
						att.setDisplayName(Strings.toHTML(ResourceUtil.getString(datailAttitude.getDisagree())));
					}
					if(chooseAttitudeNameList.contains(attitude)){
						att.setCheck(true);
					}
					// A row is default only if its key equals defaultAttitude and that key is
					// available. With showAll, a row that is not available can still be listed but
					// is never marked default.
					if(Strings.isNotBlank(defaultAttitude) && defaultAttitude.equals(attitude)){//必须是已选的
						if(allAttitudeNameList.contains(defaultAttitude)){
							att.setDefault(true);
						}
					}
					attitudeList.add(att);
				}
			}
		}

		fi.setData(attitudeList);
		// Size and total both equal the list length, so the whole list is one page whatever page
		// fi asked for.
		fi.setSize(attitudeList.size());
		fi.setTotal(attitudeList.size());

		return fi;
	}
	
	/**
	 * Returns the enum name whose stored label equals showAttitude exactly. It returns an empty
	 * string if permission is null, showAttitude is blank, the node policy has no detail labels,
	 * or nothing matches. The checks run in order, so if two labels are equal, the first match
	 * wins.
	 */
	public String getAttitudeCodeByPermission(String showAttitude, Permission permission) throws BusinessException{
		String attitudeCode = "";
		if(null == permission || Strings.isBlank(showAttitude)){
			return attitudeCode;
		}
		DetailAttitude datailAttitude = permission.getNodePolicy().getDatailAttitude();
		
		if (null == datailAttitude) {
			return attitudeCode;
		}
		if(showAttitude.equals(datailAttitude.getHaveRead())){
			attitudeCode = CommentExtAtt1Enum.haveRead.name();// 已阅
		}else if(showAttitude.equals(datailAttitude.getAgree())){
			attitudeCode = CommentExtAtt1Enum.agree.name();// 同意
		}else if(showAttitude.equals(datailAttitude.getDisagree())){
			attitudeCode = CommentExtAtt1Enum.disagree.name();// 不同意
		}
		
		
		return attitudeCode;
	}
	
	public void setCtpPermissionOperationManager(CtpPermissionOperationManager ctpPermissionOperationManager) {
		this.ctpPermissionOperationManager = ctpPermissionOperationManager;
	}

	/**
	 * Only getAttitude with a non-blank permissionId uses this manager.
	 */
	public void setPermissionManager(PermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}

}
