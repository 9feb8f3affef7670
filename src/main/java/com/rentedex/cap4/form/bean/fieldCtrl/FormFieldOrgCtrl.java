/*
 * Converts organisation-model field values (departments, members, posts and levels) between the
 * display text used in imports, front-end data and document output and the comma-joined entity ids
 * that are stored. During import, getValue4Import hands display text to getOrgDBValue, which
 * splits it, resolves each name through the subclass's getV3xOrgEntityList and settles duplicates
 * by the code in parentheses. Account lists and name counts are cached in the thread context, so
 * repeated lookups in one thread reuse them. Single-value and multi-value controls differ only by
 * whether the control key contains "multi".
 */
package com.rentedex.cap4.form.bean.fieldCtrl;

import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.cap4.form.bean.ImpResultBean;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Subclasses supply only the entity lookup for their own kind of organisation field, while import
 * parsing, duplicate checks and counting are shared here.
 */
public abstract class FormFieldOrgCtrl extends FormFieldCtrl {

	private static final Log LOGGER = CtpLogFactory.getLog(FormFieldOrgCtrl.class);
	
	@Override
	public boolean canInCalc() {
		return true;
	}
	
	@Override
	public boolean canInjectionWord() {
		return true;
	}
	
	@Override
	public boolean canBathUpdate() {
		return true;
	}
	
	@Override
	public boolean isAttachment() {
		return false;
	}
	
	@Override
	public boolean canInWorkFlowBranch() {
		return true;
	}
	
	@Override
	public boolean canUse() {
		// The control is offered only when the "cap4" plugin is present, and the overload below
		// ignores the form type.
		return AppContext.hasPlugin("cap4");
	}
	
	@Override
	public boolean canUse(Enums.FormType formType) {
		return canUse();
	}

	@Override
	public InputTypeCategory getCategory() {
		return InputTypeCategory.ORG;
	}
	
	@Override
	public boolean canRelation() {
		return true;
	}
	
	@Override
	public boolean canInSubTable() {
		return true;
	}
	
	@Override
	public boolean canExtend() {
		return true;
	}
	
	private boolean isMultiOrg() {
		// Controls whose key contains "multi" accept several comma-separated names, and all other
		// controls treat the whole text as one name.
		return getKey().contains("multi");
	}
	
	private boolean isSingleOrg() {
		return !isMultiOrg();
	}
	
	@Override
	public ImpResultBean getValue4Import(FormFieldBean fieldBean, Object value, boolean isDbValue, boolean isForScan) {
		
		// When StringUtil.checkNull reports the text as empty, no result bean is built and null is
		// returned.
		if(StringUtil.checkNull(String.valueOf(value))){
			return null;
		}
		ImpResultBean impResultBean = new ImpResultBean(value);
		String displayValue = String.valueOf(value);
		try {
			// Values already in database form are stored unchanged, and only display text is
			// resolved to ids.
			if(!isDbValue){
				impResultBean.setResult(getOrgDBValue(displayValue, isForScan, fieldBean.getExternalType()));
			}
			else{
				impResultBean.setResult(value);
			}
		} catch (Exception e) {
			impResultBean.setResult(null);
			impResultBean.setState(false);
			impResultBean.setErrorMsg(e.getMessage());
		}
		return impResultBean;
	}
	@SuppressWarnings("unchecked")
	private Object getOrgDBValue(String displayValue, boolean isForScan, int externalType) throws BusinessException {
		StringBuilder tempSB = new StringBuilder();
		String[] names;
		if(isMultiOrg()){
			// The regex splits on each comma, so "Sales,Finance" gives two names to resolve.
			names = displayValue.split("(,)");
		}
		else{
			names = new String[]{displayValue};
		}
		V3xOrgEntity entity = null;
		OrgManager orgManager=(OrgManager)AppContext.getBean("orgManager");
		List<V3xOrgAccount> accountList;
		// The account list is cached per thread, inner accounts under "tempAccounts" and joined
		// accounts under their own key, so each externalType reuses only its own list.
		String accountsKey = externalType != OrgConstants.ExternalType.Inner.ordinal() ? "tempAccountsJoin" : "tempAccounts";
		Object accounts=AppContext.getThreadContext(accountsKey);
		if(accounts!=null){
			accountList=(List<V3xOrgAccount>)accounts;
		}else{
			if(externalType != OrgConstants.ExternalType.Inner.ordinal()){
				JoinOrgManagerDirect joinOrgManagerDirect=(JoinOrgManagerDirect)AppContext.getBean("joinOrgManagerDirect");
				accountList= joinOrgManagerDirect.getAllAccounts();
			}
			else{
				accountList= orgManager.getAllAccounts();
			}
			AppContext.putThreadContext(accountsKey, accountList);
		}

		for(String string : names){
			String name = string;
			String code = "";
			// A trailing "(code)" is split off, assuming the text ends with ")": "Sales(HQ)" gives
			// name "Sales" and code "HQ".
			if(string.lastIndexOf("(")!=-1){
				name = string.substring(0, string.lastIndexOf("(")).trim();
				code = string.substring(string.lastIndexOf("(")+1, string.length()-1).trim();
			}
			List<V3xOrgEntity> orgEntityList=getV3xOrgEntityList(accountList, string, name,code,externalType);
			if(Strings.isEmpty(orgEntityList)){
				throw new BusinessException("组织模型实体名称不存在");
			}
			else if(orgEntityList.size() > 1){
				// With a code, posts and levels are told apart by their account's short name,
				// while other entities match on the full text or on their own code.
				if(Strings.isNotBlank(code)){
					int count = 0;
					for(V3xOrgEntity object : orgEntityList){
						if(object instanceof V3xOrgPost || object instanceof V3xOrgLevel ){
							long accountId = object.getOrgAccountId();
							V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(accountId);
							if(v3xOrgAccount != null && code.equals(v3xOrgAccount.getShortName())){
								entity = object;
								count++;
							}
						}
						else {
							if(object.getName() != null && object.getName().equals(string) ){
								entity = object;
								count++;
								// The continue keeps an entity that matches on both full text and
								// code from being counted twice.
								continue;
							}
							if(code.equals(object.getCode())){
								entity = object;
								count++;
							}
						}
					}
					// Zero or several survivors are both errors, so exactly one entity is kept.
					if(count == 0){
						throw new BusinessException("组织模型实体名称不存在");
					}
					if(count > 1){
						throw new BusinessException("组织模型实体名称有重复");
					}
				}
				else{
					int count = 0;
					for(V3xOrgEntity object : orgEntityList){
						if(object.getName() != null &&  object.getName().equals(name)){
							entity = object;
							count++;
						}
					}
					if(count == 0){
						// During a scan, no match is only logged and the name skipped, not thrown.
						if(!isForScan){
							
							throw new BusinessException("组织模型实体名称不存在");
						}
						else{
							LOGGER.info("组织模型实体名称不存在。(二维码扫描录入)value = " + name);
							continue;
						}
					}
					if(count > 1){
						if(isForScan){
							LOGGER.info("组织模型实体名称有重复。(二维码扫描录入)value = " + name);
							// The duplicated name is left in the thread context for the scan
							// caller before the exception is thrown.
							AppContext.putThreadContext("duplicateValue", name);
						}
						throw new BusinessException("组织模型实体名称有重复");
					}
				}
			}
			else{
				entity = orgEntityList.get(0);
			}	
			// Ids are joined with commas; for ids 11 and 22 the builder holds "11,22," and the
			// trailing comma is removed below, giving "11,22".
			tempSB.append(entity.getId());
			tempSB.append(",");
		}
		String returnVal = tempSB.toString();
		if(returnVal.endsWith(",")){
			returnVal = returnVal.substring(0, returnVal.length()-1);
		}
		
		return returnVal;
	}
	
	/**
	 * Returns the candidate entities for one entry. The full text, the name and the code are all
	 * passed, so a subclass can match on any of them, and an empty result makes the caller report
	 * a missing name.
	 */
	abstract List<V3xOrgEntity> getV3xOrgEntityList(List<V3xOrgAccount> accountList,String fullName,String name,String code,int externalType) throws BusinessException;
	
	public Object parseOrgValueInFrontData(Object frontData) {
		
		if(frontData == null){
			return null;
		}
		String tempStr;
		if(frontData instanceof byte[]){
			// Byte arrays are decoded with the platform default charset.
			tempStr = new String((byte[])frontData);
		}
		else{
			tempStr = frontData.toString();
		}
		// Blank text is returned as is rather than as null.
		if(Strings.isBlank(tempStr)){
			return tempStr;
		}
		
		String[] strs;
		if(tempStr.contains(",")){
			strs = tempStr.split(",");
		}
		else{
			strs = new String[]{tempStr};
		}
		
		StringBuilder valSB = new StringBuilder();
		// Entries are rejoined with single commas, and entries that StringUtil.checkNull reports
		// as empty are dropped, so "3|5|1,7" becomes "3,7".
		for(String s: strs){
			if(StringUtil.checkNull(s)){
				continue;
			}
			if(s.contains("|")){
				if(valSB.length() == 0){
					dealMultiDepartment(valSB,s);
				}
				else{
					valSB.append(",");
					dealMultiDepartment(valSB,s);
				}
			}
			else{
				if(valSB.length() == 0){
					valSB.append(s);
				}
				else{
					valSB.append(",");
					valSB.append(s);
				}
			}
		}

		return valSB.toString();
	}
	/**
	 * Handles values like 3|5|1: if the last part is "1" the first part is appended,
	 * otherwise the last part.
	 */
	private void dealMultiDepartment(StringBuilder result, String value){
		// For "3|5|1" the last part is "1", so "3" is kept; for "3|5|2" the value "2" is kept.
		if("1".equals(value.substring(value.lastIndexOf("|")+1, value.length()))){
			result.append(value.substring(0, value.indexOf("|")));
		}
		else{
			result.append(value.substring(value.lastIndexOf("|")+1, value.length()));
		}
	}

	@Override
	public void init() {}
	
	@Override
	public boolean canInCap3RelationCondition() {
		return true;
	}
	
	/**
	 * Counts how many organisation entities across all accounts share a display name, for example
	 * to detect ambiguous names. The count is cached in the thread context under the input type
	 * key plus the name, so single-value and multi-value types are cached separately.
	 */
	public int getOrgNum(FormFieldBean fieldBean, String showValue) throws BusinessException {
		int num = 0;
		
		if (Strings.isEmpty(showValue)) {
            return num;
        }
		
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		List<V3xOrgAccount> accountList = orgManager.getAllAccounts();
		
		FormFieldComEnum inputTypeEnum = fieldBean.getInputTypeEnum();
		switch (inputTypeEnum) {
			// Each single-value case is empty and falls through into its multi-value case, so both
			// share one counting block.
			case EXTEND_DEPARTMENT:{
				// 扩展部门
			}
			case EXTEND_MULTI_DEPARTMENT: {
				// 扩展部门(多值)
				String departmentKey = new StringBuilder(inputTypeEnum.getKey()).append("_").append(showValue).toString();
				Object departmentNums = AppContext.getThreadContext(departmentKey);
				if(departmentNums == null){
					// Department matches from every account are summed.
					for (V3xOrgAccount account : accountList) {
						List<V3xOrgDepartment> departments = orgManager.getDepartmentsByName(showValue, account.getId());
						num += departments.size();
					}
					AppContext.putThreadContext(departmentKey, num);
				}
				else{
					// The cached count is stored as an Integer and parsed back from its text form.
					num = Integer.valueOf(String.valueOf(departmentNums)).intValue();
				}
				break;
			}
			case EXTEND_MEMBER: {
				// 扩展人员
				
			 }
			case EXTEND_MULTI_MEMBER: {
				// 扩展人员(多值)
				String memberKey = new StringBuilder(inputTypeEnum.getKey()).append("_").append(showValue).toString();
				Object memberNums = AppContext.getThreadContext(memberKey);
				if(memberNums == null){
					// Members are looked up by name once, not per account.
					List<V3xOrgMember> members = orgManager.getMemberByName(showValue);
					num = members.size();
					AppContext.putThreadContext(memberKey, num);
				}
				else{
					num = Integer.valueOf(String.valueOf(memberNums)).intValue();
				}
				break;
			} 
			case EXTEND_POST: {
				// 扩展岗位
			}
			case EXTEND_MULTI_POST: {
				// 扩展岗位(多值)
				String postKey = new StringBuilder(inputTypeEnum.getKey()).append("_").append(showValue).toString();
				Object postNums = AppContext.getThreadContext(postKey);
				if(postNums == null){
					for (V3xOrgAccount account : accountList) {
						List<V3xOrgPost> v3xOrgPostList = orgManager.getAllPosts(account.getId());
						// The break counts at most one post per account, so the result is the
						// number of accounts that have a post with that name.
						for(int i=0,j=v3xOrgPostList.size();i<j;i++){
							V3xOrgPost v3xOrgPost = v3xOrgPostList.get(i);
							if(v3xOrgPost.getName()!=null&&v3xOrgPost.getName().equals(showValue)){
								num++;
								break;
							}
						}
					}
					AppContext.putThreadContext(postKey, num);
				}
				else{
					num = Integer.valueOf(String.valueOf(postNums)).intValue();
				}
				break;
			}
			case EXTEND_LEVEL: {
				// 扩展职务
				
			}
			case EXTEND_MULTI_LEVEL:{
				// 扩展职务(多值)
				String levelKey = new StringBuilder(inputTypeEnum.getKey()).append("_").append(showValue).toString();
				Object levelNums = AppContext.getThreadContext(levelKey);
				if(levelNums == null){
					for (V3xOrgAccount account : accountList) {
						List<V3xOrgLevel> v3xOrgLevelList = orgManager.getAllLevels(account.getId());
						// As with posts, this counts the accounts that hold a level with this
						// name, not the individual levels.
						for(int i=0,j=v3xOrgLevelList.size();i<j;i++){
							V3xOrgLevel v3xOrgLevel = v3xOrgLevelList.get(i);
							if(v3xOrgLevel.getName()!=null&&v3xOrgLevel.getName().equals(showValue)){
								num++;
								break;
							}
						}
					}
					AppContext.putThreadContext(levelKey, num);
				}
				else{
					num = Integer.valueOf(String.valueOf(levelNums)).intValue();
				}
				break;
			}
			// Other input types are not counted and return 0.
			default: {
			}
		}
		return num;
	}
	
	@Override
	public String getTaoHongValue(FormDataMasterBean masterBean, FormFieldBean fieldBean, Map<String, Object> special) throws BusinessException {
		// The stored id value from the parent class is turned into display text, and element 1 of
		// the display pair is the text returned for document output.
		String idValue = super.getTaoHongValue(masterBean, fieldBean,special);
		Object[] displayValue = fieldBean.getDisplayValue(idValue, false);
		return displayValue[1].toString();
	}
	
}
