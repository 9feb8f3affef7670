/*
 * Converts enum data between the entity (CtpEnum), DTO (CtpEnumBean) and persistence (CtpEnumPO,
 * CtpEnumItemPO) shapes by copying fields one by one, and clones DTOs and items. It also turns
 * authorized-member lists into comma-separated id strings and back, and maps an enum's type and
 * category onto an EnumTabType key. It supplies sort-number comparators and validators for rows in
 * an enum import. Each validator returns SUCCESS or a localized message naming the failing row,
 * and stops at the first check that fails.
 */
package com.rentedex.ctp.common.ctpenumnew;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItemPO;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumMember;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumPO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import www.seeyon.com.utils.StringUtil;

/**
 * 新枚举重构类工具类
 */
public class CtpEnumUtil {
	/**
	 * HQL constructor expression that builds CtpEnumBean straight from a select. The field list
	 * must match a CtpEnumBean constructor's parameters in count, order and type, so adding or
	 * reordering a field here needs the same change to that constructor.
	 */
	public static final String newCtpEnumBeanHql = " new " + CtpEnumBean.class.getCanonicalName()+"(" +
			"id,enumtype,sortnumber,ifuse,enumstate,description,orgAccountId,parentId,programCode,category,edit,ruleCtp,enumname,i18n,belongMemberId,createMemberId)";
	/**
	 * Same pattern for enum items. The fifteen columns must line up with a CtpEnumItem constructor
	 * taking them in this exact order.
	 */
	public static final String newCtpEnumItemHql = " new " + CtpEnumItem.class.getCanonicalName() + "(" +
			"id,refEnumid,showvalue,enumvalue,sortnumber,state,outputSwitch,orgAccountId,parentId,rootId,levelNum,description,ifuse,i18n,imageId)";


	/**
	 * PO转DTO
	 * @param ctpEnum
	 * @return
	 */
	public static CtpEnumBean transCtpEnumToBean(CtpEnum ctpEnum){
		// Copies only the persisted fields. Transient bean data such as items, maxDepth or
		// authorized members is left unset; use cloneEnumBean when those are needed.
		CtpEnumBean ctpEnumBean = new CtpEnumBean();
		ctpEnumBean.setId(ctpEnum.getId());
		ctpEnumBean.setEnumtype(ctpEnum.getEnumtype());
		ctpEnumBean.setSortnumber(ctpEnum.getSortnumber());
		ctpEnumBean.setIfuse(ctpEnum.getIfuse());
		ctpEnumBean.setEnumstate(ctpEnum.getEnumstate());
		ctpEnumBean.setDescription(ctpEnum.getDescription());
		ctpEnumBean.setOrgAccountId(ctpEnum.getOrgAccountId());
		ctpEnumBean.setParentId(ctpEnum.getParentId());
		ctpEnumBean.setProgramCode(ctpEnum.getProgramCode());
		ctpEnumBean.setCategory(ctpEnum.getCategory());
		ctpEnumBean.setEdit(ctpEnum.isEdit());
		ctpEnumBean.setRuleCtp(ctpEnum.getRuleCtp());
		//设置原始的枚举名称
		ctpEnumBean.setEnumname(ctpEnum.getOriginalEnumname());
		ctpEnumBean.setI18n(ctpEnum.getI18n());
		ctpEnumBean.setBelongMemberId(ctpEnum.getBelongMemberId());
		ctpEnumBean.setCreateMemberId(ctpEnum.getCreateMemberId());
		return ctpEnumBean;
	}
	/**
	 * PO转DTO
	 * @param transList
	 * @return resultList
	 */
	public static List<CtpEnumBean> transCtpEnumToBean(List transList) {
		// Accepts a raw list and casts each element to CtpEnum, so any other element type fails
		// with ClassCastException.
		List<CtpEnumBean> resultList = null;
		if(Strings.isNotEmpty(transList)){
			resultList = new ArrayList<CtpEnumBean>(transList.size());
			for(int i = 0; i < transList.size(); i++){
				resultList.add(transCtpEnumToBean((CtpEnum)transList.get(i)));
			}
		}else{
			// The empty result is the immutable Collections.emptyList(), so callers must not add
			// to what this returns for an empty or null input.
			resultList = Collections.emptyList();
		}
		return resultList;
	}
	/**
	 * DTO转成CtpEnum
	 * @param bean
	 * @return ctpEnum
	 */
	public static CtpEnum transBeanToCtpEnum(CtpEnumBean bean){
		// Mirrors transCtpEnumToBean in the opposite direction, field for field, so the two stay
		// symmetric when a field is added.
		CtpEnum ctpEnum = new CtpEnum();
		ctpEnum.setId(bean.getId());
		ctpEnum.setEnumtype(bean.getEnumtype());
		ctpEnum.setSortnumber(bean.getSortnumber());
		ctpEnum.setIfuse(bean.getIfuse());
		ctpEnum.setEnumstate(bean.getEnumstate());
		ctpEnum.setDescription(bean.getDescription());
		ctpEnum.setOrgAccountId(bean.getOrgAccountId());
		ctpEnum.setParentId(bean.getParentId());
		ctpEnum.setProgramCode(bean.getProgramCode());
		ctpEnum.setCategory(bean.getCategory());
		ctpEnum.setEdit(bean.isEdit());
		ctpEnum.setRuleCtp(bean.getRuleCtp());
		//设置原始的枚举名称
		ctpEnum.setEnumname(bean.getOriginalEnumname());
		ctpEnum.setI18n(bean.getI18n());
		ctpEnum.setBelongMemberId(bean.getBelongMemberId());
		ctpEnum.setCreateMemberId(bean.getCreateMemberId());
		return ctpEnum;
	}

	/**
	 * 枚举DTO数据复制
	 * @param ctpEnum
	 * @return
	 */
	public static CtpEnumBean cloneEnumBean(CtpEnumBean ctpEnum){
		// Copies more than transCtpEnumToBean does: maxDepth, belongTo and the authorization
		// fields are carried over too, so edits to the copy's scalar fields leave the source
		// untouched.
		CtpEnumBean ctpEnumBean = new CtpEnumBean();
		ctpEnumBean.setId(ctpEnum.getId());
		ctpEnumBean.setEnumtype(ctpEnum.getEnumtype());
		ctpEnumBean.setSortnumber(ctpEnum.getSortnumber());
		ctpEnumBean.setIfuse(ctpEnum.getIfuse());
		ctpEnumBean.setEnumstate(ctpEnum.getEnumstate());
		ctpEnumBean.setDescription(ctpEnum.getDescription());
		ctpEnumBean.setOrgAccountId(ctpEnum.getOrgAccountId());
		ctpEnumBean.setParentId(ctpEnum.getParentId());
		ctpEnumBean.setProgramCode(ctpEnum.getProgramCode());
		ctpEnumBean.setCategory(ctpEnum.getCategory());

		ctpEnumBean.setEdit(ctpEnum.isEdit());
		ctpEnumBean.setRuleCtp(ctpEnum.getRuleCtp());
		ctpEnumBean.setEnumname(ctpEnum.getOriginalEnumname());
		ctpEnumBean.setI18n(ctpEnum.getI18n());
		ctpEnumBean.setMaxDepth(ctpEnum.getMaxDepth());
		ctpEnumBean.setBelongMemberId(ctpEnum.getBelongMemberId());
		ctpEnumBean.setBelongTo(ctpEnum.getBelongTo());
		ctpEnumBean.setCreateMemberId(ctpEnum.getCreateMemberId());
		ctpEnumBean.setAuthorizedMember(ctpEnum.getAuthorizedMember());
		ctpEnumBean.setAuthorizedPepoles(ctpEnum.getAuthorizedPepoles());
		// The items list is rebuilt as a new ArrayList, so adding or removing items on the clone
		// does not change the source list. The CtpEnumItem objects inside are still shared, not
		// copied.
		if(null !=ctpEnum.getItems()){
			ctpEnumBean.setItems(new ArrayList<CtpEnumItem>(ctpEnum.getItems()));
		}
		return ctpEnumBean;
	}

	/**
	 * 枚举项数据复制
	 * @param cei
	 * @return
	 */
	public static CtpEnumItem cloneEnumItem(CtpEnumItem cei){
		// Produces a field-by-field copy of an item. The show value is taken from
		// getOriginalShowvalue, matching how toPO stores it.
		CtpEnumItem newCei = new CtpEnumItem();
		newCei.setId(cei.getId());
		newCei.setDescription(cei.getDescription());
		newCei.setEnumvalue(cei.getEnumvalue());
		newCei.setI18n(cei.getI18n());
		newCei.setIfuse(cei.getIfuse());
		newCei.setLevelNum(cei.getLevelNum());
		newCei.setOrgAccountId(cei.getOrgAccountId());
		newCei.setOutputSwitch(cei.getOutputSwitch());
		newCei.setParentId(cei.getParentId());
		newCei.setRefEnumid(cei.getRefEnumid());
		newCei.setRootId(cei.getRootId());
		newCei.setShowvalue(cei.getOriginalShowvalue());
		newCei.setSortnumber(cei.getSortnumber());
		newCei.setState(cei.getState());
        newCei.setImageId(cei.getImageId());
		return newCei;
	}

    /**
	 * 枚举授权转换
	 * @param enumId
	 * @param memberIds
	 * @return
	 */
	public static List<CtpEnumMember> convertAuthorizeList(Long enumId,String memberIds){
		// Turns a plain id list such as "11,12" into two CtpEnumMember links to enumId, each given
		// its own id through setIdIfNew. A blank string gives an empty, mutable list.
		List<CtpEnumMember> result = new ArrayList<CtpEnumMember>();
		if(Strings.isBlank(memberIds)){
			return result;
		}
		String[] members = memberIds.split(",");
		for(String memberId:members){
			CtpEnumMember ctpEnumMember = new CtpEnumMember();
			ctpEnumMember.setIdIfNew();
			ctpEnumMember.setEnumId(enumId);
			// Long.parseLong does not trim, so an entry like " 12" or an empty segment from
			// "11,,12" throws NumberFormatException and aborts the whole conversion.
			ctpEnumMember.setMemberId(Long.parseLong(memberId));
			result.add(ctpEnumMember);
		}
		return result;
	}
    /**
	 * 将授权转换为memberIds
	 * @param list
	 * @return
	 */
	public static String convertAuthorizeMemberIds(List<CtpEnumMember> list){
		// Builds the prefixed form that extractMemberIds reverses. For members 11 and 12 the loop
		// gives "Member|11,Member|12," and the trailing comma is removed.
		StringBuilder memberIds = new StringBuilder();
		if(Strings.isNotEmpty(list)){
			for(CtpEnumMember ctpEnumMember:list){
				// Members without an id are skipped rather than written as "Member|null".
				if(null == ctpEnumMember.getMemberId()){
					continue;
				}
				memberIds.append("Member|"+ctpEnumMember.getMemberId().toString()+",");
			}
			// Only trims when something was appended. If every member had a null id the builder
			// stays empty and an empty string is returned.
			if(memberIds.length()>0)
				memberIds.deleteCharAt(memberIds.length()-1);
		}
		return memberIds.toString();
	}
	/**
	 * Inverse of convertAuthorizeMemberIds: "Member|11,Member|12" becomes "11,12". A blank input
	 * returns null, not an empty string.
	 */
	public static String extractMemberIds(String ids){
		if(Strings.isBlank(ids)){
			return null;
		}
		StringBuffer memberIds = new StringBuffer();
		String id[]= ids.split(",");
		for(int i = 0; i < id.length; i++){
			// Each comma-separated entry must contain a '|'. Without one, split yields a single
			// element and index 1 throws ArrayIndexOutOfBoundsException. Anything after a second
			// '|' is dropped.
			memberIds.append(id[i].split("[|]")[1]+",");
		}
		if(memberIds.length()>0){
			memberIds.deleteCharAt(memberIds.length()-1);
		}
		return memberIds.toString();
	}
	/**
	 * 计算枚举类型
	 * @param ctpEnum
	 * @return
	 */
	public static int caculateEnumType(CtpEnum ctpEnum) {
		// Goes through the DTO so that both overloads share one set of classification rules.
		CtpEnumBean formEnumBean = transCtpEnumToBean(ctpEnum);
		return caculateEnumType(formEnumBean);
	}
	
	/**
	 * 计算枚举类型
	 * @param ctpEnumBean
	 * @return
	 */
	public static int caculateEnumType(CtpEnumBean ctpEnumBean) {
		// Maps enumtype, with category when enumtype is 3, onto a tab key. For example, type 3
		// with category -3 gives BUSINESSENUM, type 3 with category 1 gives UNITIMAGEENUM, and
		// type 2 or 6 gives -1, as does a null bean or null type.
		int result;
		if(ctpEnumBean!=null&&ctpEnumBean.getEnumtype()!=null){
	        if (ctpEnumBean.getEnumtype() == 1) {
	            result = Enums.EnumTabType.SYSTEMENUM.getKey();
	        } else if (ctpEnumBean.getEnumtype() == 7 || (ctpEnumBean.getEnumtype()==3&&ctpEnumBean.getCategory()!=null&&ctpEnumBean.getCategory()==-3)) {
	            result = Enums.EnumTabType.BUSINESSENUM.getKey();
	        } else if (ctpEnumBean.getEnumtype() == 8 || (ctpEnumBean.getEnumtype()==3&&ctpEnumBean.getCategory()!=null&&ctpEnumBean.getCategory()==-4)) {
	            result = Enums.EnumTabType.BUSINESSIMAGEENUM.getKey();
	        } else if (ctpEnumBean.getEnumtype() == 4|| (ctpEnumBean.getEnumtype()==3&&ctpEnumBean.getCategory()!=null&&ctpEnumBean.getCategory()==1)) {
	            result = Enums.EnumTabType.UNITIMAGEENUM.getKey();
	        } else if (ctpEnumBean.getEnumtype() == 5) {
	            result = Enums.EnumTabType.UNITSEEWORKENUM.getKey();
	        } else if (ctpEnumBean.getEnumtype() == 0 || (ctpEnumBean.getEnumtype()==3&&(ctpEnumBean.getCategory()==null||ctpEnumBean.getCategory()!=1))) {
	            if (ctpEnumBean.getOrgAccountId() == null) {
	                result = Enums.EnumTabType.PUBLICENUM.getKey();
	            } else {
	                result = Enums.EnumTabType.ORGENUM.getKey();
	            }
	        } else {
	            result = -1;
	        }
		}else{
			result = -1;
		}
        return result;
	}

    /**
     * Orders items by ascending sortnumber. If either sortnumber is null the pair compares as
     * equal, so such items keep no defined position relative to the others.
     */
    public static Comparator<CtpEnumItem> enumItemComparator = new Comparator<CtpEnumItem>() {
        @Override
        public int compare(CtpEnumItem o1, CtpEnumItem o2) {
            int result = 0;
            Long sortnum1 = o1.getSortnumber();
            Long sortnum2 = o2.getSortnumber();
            if (sortnum1 != null && sortnum2 != null) {
                result = ((sortnum1 > sortnum2) ? 1 : ((sortnum1 < sortnum2) ? -1 : 0));
            }
            return result;
        }
    };

	/**
	 * 枚举排序
	 */
	public static Comparator<CtpEnumBean> enumComparator = new Comparator<CtpEnumBean>() {
		// Same ordering for enum DTOs, which use an Integer sortnumber instead of the items' Long;
		// a null on either side again counts as equal.
		@Override
		public int compare(CtpEnumBean o1, CtpEnumBean o2) {
			int result = 0;
			Integer sortnum1 = o1.getSortnumber();
			Integer sortnum2 = o2.getSortnumber();
			if (sortnum1 != null && sortnum2 != null) {
				result = ((sortnum1 > sortnum2) ? 1 : ((sortnum1 < sortnum2) ? -1 : 0));
			}
			return result;
		}
	};
	
	/**
	 * Null or empty input gives an immutable empty list. Null elements in a non-empty list become
	 * null entries, because toPO returns null for them.
	 */
	public static List<CtpEnumPO> toPOS(List<CtpEnum> enumList){
		if(CollectionUtils.isEmpty(enumList)){
			return Collections.emptyList();
		}else{
			List<CtpEnumPO> pos = new ArrayList<CtpEnumPO>(enumList.size());
			for(CtpEnum ctpEnum : enumList){
				pos.add(toPO(ctpEnum));
			}
			return pos;
		}
	}
	
	/**
	 * Stores getOriginalEnumname, the same name source used by transCtpEnumToBean and
	 * transBeanToCtpEnum.
	 */
	public static CtpEnumPO toPO(CtpEnum ctpEnum){
		if(ctpEnum == null){
			return null;
		}else{
			CtpEnumPO po = new CtpEnumPO();
			po.setId(ctpEnum.getId());
			po.setEnumtype(ctpEnum.getEnumtype());
			po.setSortnumber(ctpEnum.getSortnumber());
			po.setIfuse(ctpEnum.getIfuse());
			po.setEnumstate(ctpEnum.getEnumstate());
			po.setDescription(ctpEnum.getDescription());
			po.setOrgAccountId(ctpEnum.getOrgAccountId());
			po.setParentId(ctpEnum.getParentId());
			po.setProgramCode(ctpEnum.getProgramCode());
			po.setCategory(ctpEnum.getCategory());
			po.setEdit(ctpEnum.isEdit());
			po.setRuleCtp(ctpEnum.getRuleCtp());
			//设置原始的枚举名称
			po.setEnumname(ctpEnum.getOriginalEnumname());
			po.setI18n(ctpEnum.getI18n());
			po.setBelongMemberId(ctpEnum.getBelongMemberId());
			po.setCreateMemberId(ctpEnum.getCreateMemberId());
			return po;
		}
	}

	
	/**
	 * Like toPOS, null elements pass through as null entries and an empty input returns the
	 * immutable empty list.
	 */
	public static List<CtpEnum> toBOS(List<CtpEnumPO> enumList){
		if(CollectionUtils.isEmpty(enumList)){
			return Collections.emptyList();
		}else{
			List<CtpEnum> bos = new ArrayList<CtpEnum>(enumList.size());
			for(CtpEnumPO ctpEnum : enumList){
				bos.add(toBO(ctpEnum));
			}
			return bos;
		}
	}
	
	/**
	 * Reads getEnumname from the PO, which toPO filled from getOriginalEnumname, so a PO round
	 * trip keeps the original name.
	 */
	public static CtpEnum toBO(CtpEnumPO po){
		if(po == null){
			return null;
		}else{
			CtpEnum ctpEnum = new CtpEnum();
			ctpEnum.setId(po.getId());
			ctpEnum.setEnumtype(po.getEnumtype());
			ctpEnum.setSortnumber(po.getSortnumber());
			ctpEnum.setIfuse(po.getIfuse());
			ctpEnum.setEnumstate(po.getEnumstate());
			ctpEnum.setDescription(po.getDescription());
			ctpEnum.setOrgAccountId(po.getOrgAccountId());
			ctpEnum.setParentId(po.getParentId());
			ctpEnum.setProgramCode(po.getProgramCode());
			ctpEnum.setCategory(po.getCategory());
			
			ctpEnum.setEdit(po.isEdit());
			ctpEnum.setRuleCtp(po.getRuleCtp());
			ctpEnum.setEnumname(po.getEnumname());
			ctpEnum.setI18n(po.getI18n());
			ctpEnum.setBelongMemberId(po.getBelongMemberId());
			ctpEnum.setCreateMemberId(po.getCreateMemberId());
			return ctpEnum;
		}
	}
	
	/**
	 * Unlike toBOS, the element converter has no null guard, so a null PO in the list throws
	 * NullPointerException.
	 */
	public static List<CtpEnumItem> toItemBOS(List<CtpEnumItemPO> enumList) {
		if(CollectionUtils.isEmpty(enumList)){
			return Collections.emptyList();
		}else{
			List<CtpEnumItem> bos = new ArrayList<CtpEnumItem>(enumList.size());
			for(CtpEnumItemPO po : enumList){
				bos.add(toBO(po));
			}
			return bos;
		}
	}
	
	/**
	 * Expects a non-null PO. The show value is copied as stored, while toPO writes
	 * getOriginalShowvalue back, keeping the round trip on the original value.
	 */
	public static CtpEnumItem toBO(CtpEnumItemPO po) {
		CtpEnumItem item = new CtpEnumItem();
		
		item.setId(po.getId());
		item.setDescription(po.getDescription());
		item.setEnumvalue(po.getEnumvalue());
        item.setI18n(po.getI18n());
        item.setIfuse(po.getIfuse());
        item.setLevelNum(po.getLevelNum());
        item.setOrgAccountId(po.getOrgAccountId());
        item.setOutputSwitch(po.getOutputSwitch());
        item.setParentId(po.getParentId());
        item.setRefEnumid(po.getRefEnumid());
        item.setRootId(po.getRootId());
        item.setShowvalue(po.getShowvalue());
        item.setSortnumber(po.getSortnumber());
        item.setState(po.getState());
        item.setImageId(po.getImageId());
		return item;
	}

	/**
	 * A null CtpEnumItem in the list throws in toPO, since the item converter does not check for
	 * null.
	 */
	public static List<CtpEnumItemPO> toItemPOS(List<CtpEnumItem> enumList){
		if(CollectionUtils.isEmpty(enumList)){
			 return Collections.emptyList();
		 }else{
			 List<CtpEnumItemPO> pos = new ArrayList<CtpEnumItemPO>(enumList.size());
			 for(CtpEnumItem item : enumList){
				 pos.add(toPO(item));
			 }
			 return pos;
		 }
	}

	public static CtpEnumItemPO toPO(CtpEnumItem item) {
		CtpEnumItemPO po = new CtpEnumItemPO();
		
		po.setId(item.getId());
		po.setDescription(item.getDescription());
		po.setEnumvalue(item.getEnumvalue());
        po.setI18n(item.getI18n());
        po.setIfuse(item.getIfuse());
        po.setLevelNum(item.getLevelNum());
        po.setOrgAccountId(item.getOrgAccountId());
        po.setOutputSwitch(item.getOutputSwitch());
        po.setParentId(item.getParentId());
        po.setRefEnumid(item.getRefEnumid());
        po.setRootId(item.getRootId());
        po.setShowvalue(item.getOriginalShowvalue());
        po.setSortnumber(item.getSortnumber());
        po.setState(item.getState());
        po.setImageId(item.getImageId());
        
		return po;
	}

    /**
     * Returned by validateEnumItem, validatecategory and validateEnum when every check passes;
     * callers compare against it to tell success from an error message.
     */
    public static final String SUCCESS = "success";

    /**
     * 枚举项导入校验
     * @param i
     * @param itemNames
     * @param itemValue
     * @param itemSortNum
     * @return
     */
	public static String validateEnumItem(int i, List<String> itemNames, String itemValue, String itemSortNum) {
		// langSize, the number of language columns, sets the number passed with each message key.
		// With two languages, name problems carry 7 and 8 (langSize*2+3+j), the value carries 9
		// and the sort number 10. The row shown is i+1, so i is zero-based.
		int langSize = itemNames.size();
		  //枚举项名称
		 for (int j=0,size=itemNames.size();j<size;j++) {
	            String itemName = itemNames.get(j);
	            if(StringUtils.isBlank(itemName)){
	            	return ResourceUtil.getString("enum.import.the")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.showName.empty",langSize*2+3+j);
	            }
	        } 
		
		 //枚举项的值
		 if(StringUtils.isBlank(itemValue)){
         	return ResourceUtil.getString("enum.import.the")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.empty",langSize*3+3);
         }
		
		 //枚举项排序号
		 if(StringUtils.isBlank(itemSortNum)){
	       	return ResourceUtil.getString("enum.import.the")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.sort.empty",langSize*3+4);
	       }
		
		 //检验枚举项是否超过85限制 ,多语言版本应该校验是否含有 ==，如果有需要校验多语言版本是否一致
		Integer preSize = null;
        // A name may hold several variants joined by "==". Each part may have at most 85
        // characters, and every language must split into the same number of parts: "A==B" beside
        // "C" is rejected with the faild1 message.
        for (int j=0,size=itemNames.size();j<size;j++) {
            String name = itemNames.get(j);
            // String.split drops trailing empty strings, so "A==" yields one part and is counted
            // as a single variant in the count comparison.
            String names[] = name.split("==");
            for(String ns:names){
            	if(StringUtils.isNotBlank(ns)&&ns.length()>85){
                	return ResourceUtil.getString("enum.import.the")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.faild",langSize*2+3+j);
                }
            }
            if(preSize == null){
            	preSize = names.length;
            }else{
            	if(preSize!=names.length){
            		return ResourceUtil.getString("enum.import.the")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.faild1",langSize*2+3+j);
            	}
            }
        } 
      // 校验枚举项的值是否为整数
        if(!StringUtil.isInteger(itemValue)){
	        	// The value must pass StringUtil.isInteger first. Only then is it limited to 15
	        	// characters, a sign counting as one.
	        	return ResourceUtil.getString("enum.import.the")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.integer",langSize*3+3);
	        }else if(itemValue!=null&&itemValue.length()>15){
	        	//枚举项的值超过限定长度
	        	return ResourceUtil.getString("enum.import.the")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.15",langSize*3+3);
	        }
        // itemSortNum must be an integer. The allowed range is -9999 to 9999 inclusive.
        if(!StringUtil.isInteger(itemSortNum)){
        	return ResourceUtil.getString("enum.import.the")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.sort.integer",langSize*3+4);
        }
        // Safe to parse here only because the isInteger check above has already passed. The range
        // -9999 to 9999 is inclusive, so 9999 passes and 10000 fails.
        int sortNum = Integer.parseInt(itemSortNum);
        if(sortNum>9999){
        	//枚举项的排序号超过9999
        	return ResourceUtil.getString("enum.import.the")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.sort.big",langSize*3+4);
        }else if(sortNum<-9999){
        	//枚举项的排序号超过-9999
        	return ResourceUtil.getString("enum.import.the")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.sort.small",langSize*3+4);
        }
         return SUCCESS;
	}
	

	/**
	 * Category names are only length-checked, not checked for blank, and a null entry throws on
	 * length(). The number passed is j+1 for names and langSize+1 for the sort number, so with two
	 * languages the sort number carries 3.
	 */
	public static String validatecategory(int index, List<String> categroyNames,
			String categroySortNum) {
		//校验分类名称及排序号
		 int langSize = categroyNames.size();
		
		 for(int j=0,size=categroyNames.size();j<size;j++){
    		 String categroyName = categroyNames.get(j);
    		 if(categroyName.length()>85){
    			 return ResourceUtil.getString("enum.import.the")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.categroy.name.faild",j+1);
    		 }
    	 }
		 // The checks run in order, blank, then non-integer, then range, so a value is parsed only
		 // after isInteger accepts it. The bounds ±99999999 are inclusive.
		 if(Strings.isBlank(categroySortNum)){
			 //'分类排序号'为必填项，请填写。
			 return ResourceUtil.getString("enum.import.the")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.categroy.sort.empty",langSize+1);
		 }else if(!StringUtil.isInteger(categroySortNum)){
			 //分类排序号必须为整数。	
			 return ResourceUtil.getString("enum.import.the")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.categroy.sort.integer",langSize+1);
		 }else if(Integer.parseInt(categroySortNum)>99999999){
			 //分类排序号不能大于99999999
			 return ResourceUtil.getString("enum.import.the")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.categroy.sort.99999999",langSize+1);
		 }else if(Integer.parseInt(categroySortNum)<-99999999){
			//分类排序号不能小于-99999999 
			 return ResourceUtil.getString("enum.import.the")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.categroy.sort.-99999999",langSize+1);
		 }
		return SUCCESS;
	}
	
	/**
	 * Enum names must be non-blank and at most 85 characters. With two languages names carry 4 and
	 * 5 (langSize+2+j) and the sort number carries 6 (langSize*2+2).
	 */
	public static String validateEnum(int index, List<String> enumNames,
			String enumSortNum) {
		//校验枚举名称
	
		int langSize = enumNames.size();
		 for(int j=0,size=enumNames.size();j<size;j++){
    		 String enumName = enumNames.get(j);
    		 if(StringUtils.isBlank(enumName)){
    			 return ResourceUtil.getString("enum.import.the")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.showName.empty",langSize+2+j);
    		 }else if(enumName.length()>85){
				  //枚举数据导入时‘枚举名称’长度超出限制。
    			 return ResourceUtil.getString("enum.import.the")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.showName.faild",langSize+2+j);
    		 }
    	 }
		
		 // Same order as validatecategory: blank, non-integer, then the inclusive ±99999999 range,
		 // each returning its own message.
		 if(StringUtils.isBlank(enumSortNum)){
			 //枚举排序号为必填项请填写。
			return ResourceUtil.getString("enum.import.the")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.sortNum.empty",langSize*2+2); 
		 }else if(!StringUtil.isInteger(enumSortNum)){
			//枚举排序号必须为整数。
			 return ResourceUtil.getString("enum.import.the")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.sort.integer",langSize*2+2);
		 }else if(Integer.parseInt(enumSortNum)>99999999){
			//枚举排序号不能大于99999999  
			 return ResourceUtil.getString("enum.import.the")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.sort.99999999",langSize*2+2);
			 
		 }else if(Integer.parseInt(enumSortNum)<-99999999){
				//枚举排序号不能小于-99999999
			 return ResourceUtil.getString("enum.import.the")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.sort.-99999999",langSize*2+2);
		 }
		
		return SUCCESS;
	}




}
