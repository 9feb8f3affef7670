/*
 * Converts enum definitions and enum items between their business (CtpEnum, CtpEnumItem), view
 * (CtpEnumBean) and persistence (CtpEnumPO, CtpEnumItemPO) forms by copying the same set of fields
 * one by one. It also turns authorised-member lists into comma-joined strings and back, sorts the
 * tab key of an enum from its type and category, and supplies three comparators for ordering
 * enums, items and map rows by sort number. The validate methods check one row of imported enum
 * data each and return either SUCCESS or a localised message naming the row and a field position.
 * Every method is static and holds no state.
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
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CtpEnumUtil {
    /**
     * HQL "select new" fragment: the sixteen property names are passed in this order to a
     * CtpEnumBean constructor, so the list must match that constructor's parameter order and types
     * exactly or the query fails when built.
     */
    public static final String newCtpEnumBeanHql =  " new "+CtpEnumBean.class.getCanonicalName()+"(id,enumtype,sortnumber,ifuse,enumstate," +
    	"description,orgAccountId,parentId,programCode,category,edit,ruleCtp,enumname,i18n,belongMemberId,createMemberId)";
    
    /**
     * Same kind of HQL constructor expression for CtpEnumItem; reordering, adding or dropping a
     * name here requires the matching CtpEnumItem constructor to change in step.
     */
    public static final String newCtpEnumItemHql =" new "+ CtpEnumItem.class.getCanonicalName()+"(id,refEnumid,showvalue,enumvalue,sortnumber,state," +
    		  "outputSwitch,orgAccountId,parentId,rootId,levelNum,description,ifuse,i18n,imageId,enumItemCode)";
    
    /**
     * Copies the sixteen scalar fields of a CtpEnum onto a new bean; items are not carried over. A
     * null argument fails on the first getter.
     */
    public static CtpEnumBean transCtpEnumToBean(CtpEnum ctpEnum){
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
		// The name is taken from getOriginalEnumname rather than getEnumname, so the raw stored
		// name is what reaches the bean.
		ctpEnumBean.setEnumname(ctpEnum.getOriginalEnumname());
		ctpEnumBean.setI18n(ctpEnum.getI18n());
		ctpEnumBean.setBelongMemberId(ctpEnum.getBelongMemberId());
		ctpEnumBean.setCreateMemberId(ctpEnum.getCreateMemberId());
		return ctpEnumBean;
    }
    
    /**
     * Raw-typed list: each element is cast to CtpEnum, so any other element type throws
     * ClassCastException. Input order is kept.
     */
    public static List<CtpEnumBean> transCtpEnumToBean(List transList){
    	List<CtpEnumBean> resultList = null;
    	if(Strings.isNotEmpty(transList)){
    		resultList = new ArrayList<CtpEnumBean>(transList.size());
    		for (int i = 0; i < transList.size(); i++) {
    			resultList.add(transCtpEnumToBean((CtpEnum)transList.get(i)));
			}
    	}else{
    		// Collections.emptyList() is immutable, so a caller that adds to the result of an
    		// empty input gets UnsupportedOperationException.
    		resultList = Collections.emptyList();
    	}
    	return resultList;
    }
    /**
     * Reverse of transCtpEnumToBean over the same sixteen fields, again reading the original name
     * from the bean.
     */
    public static CtpEnum transBeanToCtpEnum(CtpEnumBean bean){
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
    	ctpEnum.setEnumname(bean.getOriginalEnumname());
    	ctpEnum.setI18n(bean.getI18n());
    	ctpEnum.setBelongMemberId(bean.getBelongMemberId());
    	ctpEnum.setCreateMemberId(bean.getCreateMemberId());
		return ctpEnum;
    }
    
    /**
     * Copies the same sixteen fields as transCtpEnumToBean and, unlike the other copy methods
     * here, also carries the item list across.
     */
    public static CtpEnumBean cloneEnumBean(CtpEnumBean ctpEnum) {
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
		ctpEnumBean.setBelongMemberId(ctpEnum.getBelongMemberId());
		ctpEnumBean.setCreateMemberId(ctpEnum.getCreateMemberId());
		// the items the enum manager keeps on its cached bean (EnumManagerImpl.saveEnumItem), the new ones too
		ctpEnumBean.setItems(ctpEnum.getItems());
		return ctpEnumBean;
    }
    
    /**
     * Copies a CtpEnum into a new CtpEnum over the sixteen scalar fields; no item list is carried,
     * and the local is named ctpEnumBean although it is a CtpEnum.
     */
    public static CtpEnum cloneEnum(CtpEnum ctpEnum) {
	    CtpEnum ctpEnumBean = new CtpEnum();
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
		ctpEnumBean.setBelongMemberId(ctpEnum.getBelongMemberId());
		ctpEnumBean.setCreateMemberId(ctpEnum.getCreateMemberId());
		return ctpEnumBean;
    }
    
    /**
     * Same field copy as cloneEnumBean except that items are left unset on the new bean.
     */
    public static CtpEnumBean cloneEnumBeanTemp(CtpEnumBean ctpEnum){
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
		ctpEnumBean.setBelongMemberId(ctpEnum.getBelongMemberId());
		ctpEnumBean.setCreateMemberId(ctpEnum.getCreateMemberId());
		return ctpEnumBean;
    }
    
	/**
	 * 将传进来的枚举项复制成另外一个对象
	 * 
	 * @param cei
	 * @return
	 */
	public static CtpEnumItem cloneEnumItem(CtpEnumItem cei) {
		// Copies all sixteen item fields; the display value comes from getOriginalShowvalue, as in
		// toPO for items.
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
        newCei.setEnumItemCode(cei.getEnumItemCode());
		return newCei;
	}
	
	/**
	 * 转换授权人列表为组织实体List
	 * @param enumId
	 * @param memberIds memberId的组成的字段串，用","隔开
	 * @return
	 */
	public static List<CtpEnumMember>convertAuthorizeList(Long enumId, String memberIds){
		// Expects plain numeric ids such as "12,34", which yield two CtpEnumMember rows for
		// enumId, each given its own id. A blank string yields an empty mutable list.
		List<CtpEnumMember>result = new ArrayList<CtpEnumMember>();
    	if(Strings.isBlank(memberIds)) return result;
    	// String.split drops trailing empty tokens, so "12,34," still gives two members, but an
    	// inner empty token as in "12,,34" reaches parseLong as "".
    	String[] members = memberIds.split(",");
    	for(String memberId : members){
    		CtpEnumMember ctpEnumMember = new CtpEnumMember();
    		ctpEnumMember.setIdIfNew();
    		ctpEnumMember.setEnumId(enumId);
    		// Any token that is not a plain decimal long, including one with surrounding spaces or
    		// a "Member|" prefix, makes parseLong throw NumberFormatException out of this method.
    		ctpEnumMember.setMemberId(Long.parseLong(memberId));
    		result.add(ctpEnumMember);
    	}
    	return result;
	}
	
	/**
	 * 将授权人列表转换为字符串，以‘，’分隔的
	 * @param list
	 * @return
	 */
	public static String convertAuthorizeMemberIds(List<CtpEnumMember>list){
		// Produces the "Member|id" form, not the plain ids convertAuthorizeList reads;
		// extractMemberIds converts this output back to plain ids. Null or empty input gives "".
		StringBuilder memberIds = new StringBuilder();
		if(Strings.isNotEmpty(list)){
			for (CtpEnumMember ctpEnumMember : list) {
				if(null == ctpEnumMember.getMemberId()) continue;
				// Members with a null memberId are skipped, so [5, null, 7] becomes
				// "Member|5,Member|7".
				memberIds.append("Member|"+ctpEnumMember.getMemberId().toString()+",");
			}
			// Drops the comma left after the last entry; the length check covers a list whose
			// every memberId was null.
			if(memberIds.length()>0){
		    	memberIds.deleteCharAt(memberIds.length()-1);
		    }
		}
    	return memberIds.toString();
	}
	/**
     * 从Member|id,Member|id...提取memberids
     * @param ids
     * @return
     */
    public static String extractMemberIds(String ids){
    	// Blank input returns null, not an empty string, so callers must check for null before
    	// using the result.
    	if(Strings.isBlank(ids)) return null;
    	StringBuffer memberIds = new StringBuffer();
    	String[] id = ids.split(",");
    	for(int i=0;i<id.length;i++){
    		// "[|]" is a regex character class matching a literal pipe; a bare "|" would split on
    		// empty matches. Each token must contain a pipe, otherwise index 1 is out of bounds;
    		// "Member|5,Member|7" gives "5,7".
    		memberIds.append(id[i].split("[|]")[1]+",");
    	}
    	if(memberIds.length()>0){
    		memberIds.deleteCharAt(memberIds.length()-1);
    	}
    	return memberIds.toString();
    }
    
    /**
     * 计算枚举所属的Tag
     * @param ctpEnum
     * @return
     */
    public static int caculateEnumType(CtpEnum ctpEnum){
    	// The enum is converted before any null check, so a null CtpEnum throws here instead of
    	// returning -1 as the bean overload does.
    	CtpEnumBean formEnumBean = CtpEnumUtil.transCtpEnumToBean(ctpEnum);
    	return CtpEnumUtil.caculateEnumType(formEnumBean);
    }
    
	/**
	 * Branches are tried in order, so type 3 is sorted by category first: -3, -4 and 1 pick their
	 * tabs, and any other or null category falls to the public/org branch. Types not listed, such
	 * as 2 or 6, give -1.
	 */
	public static int caculateEnumType(CtpEnumBean ctpEnumBean) {
		int result = -1;
		if (ctpEnumBean == null || ctpEnumBean.getEnumtype() == null) {
			result = -1;
		} else if (ctpEnumBean.getEnumtype().intValue() == 1) {
			// 固定为系统枚举
			result = Enums.EnumTabType.SYSTEMENUM.getKey();
		} else if ((ctpEnumBean.getEnumtype().intValue() == 7) || (ctpEnumBean.getEnumtype().intValue() == 3 && ctpEnumBean.getCategory() != null && ctpEnumBean.getCategory().intValue() == -3)) {
			// Type 7, or type 3 whose category is -3.
			result = Enums.EnumTabType.BUSINESSENUM.getKey();
		} else if ((ctpEnumBean.getEnumtype().intValue() == 8) || (ctpEnumBean.getEnumtype().intValue() == 3 && ctpEnumBean.getCategory() != null && ctpEnumBean.getCategory().intValue() == -4)) {
			result = Enums.EnumTabType.BUSINESSIMAGEENUM.getKey();
		} else if ((ctpEnumBean.getEnumtype().intValue() == 4) || (ctpEnumBean.getEnumtype().intValue() == 3 && ctpEnumBean.getCategory() != null && ctpEnumBean.getCategory().intValue() == 1)) {
			// Type 4, or type 3 whose category is 1.
			result = Enums.EnumTabType.UNITIMAGEENUM.getKey();
		} else if (ctpEnumBean.getEnumtype().intValue() == 5) {
			result = Enums.EnumTabType.UNITSEEWORKENUM.getKey();
		} else if (ctpEnumBean.getEnumtype().intValue() == 0 || (ctpEnumBean.getEnumtype().intValue() == 3 && (ctpEnumBean.getCategory() == null || ctpEnumBean.getCategory().intValue() != 1))) {
			// Types 0 and 3 split on account: enumtype 3, category 2, orgAccountId 100 gives
			// ORGENUM, while the same enum with a null orgAccountId gives PUBLICENUM.
			if (ctpEnumBean.getOrgAccountId() == null) {
				result = Enums.EnumTabType.PUBLICENUM.getKey();
			} else {
				result = Enums.EnumTabType.ORGENUM.getKey();
			}
		} else {
			// Reached for any enumtype not named above.
			result = -1;
		}
		return result;
    }
	 /**
     * 枚举项比较器，按排序号比较，相同时按hashCode区分
     */
    public static Comparator<CtpEnumItem> enumItemComparator = new Comparator<CtpEnumItem>() {   
        // A missing sort number on either side counts as a tie. Ties are split by hashCode alone
        // and return 0 only when the hash codes match.
        public int compare(CtpEnumItem o1, CtpEnumItem o2) {
        	// Sort numbers are Long values; 3 against 5 gives -1 without looking at the hash
        	// codes.
        	int result = 0;
        	Long id1 = o1.getSortnumber();
        	Long id2 = o2.getSortnumber();
        	if(id1!=null&&id2!=null){
        		result = (id1 > id2 ? 1 : (id1 < id2 ? -1 : 0));
        	}
        	
        	// Because ties are split by hash code, a TreeSet ordered by this comparator keeps two
        	// items with equal sort numbers as separate elements unless their hash codes also
        	// match.
        	if(result == 0){
        		if(o1.hashCode() > o2.hashCode()){
        			result = 1 ;
        		}else if(o1.hashCode() < o2.hashCode()){
        			result = -1;
        		}
        	}
            return result;   
        }   
    };
    
    /**
     * Orders enum beans by Integer sort number ascending, with a missing sort number counted as 0;
     * equal sort numbers give 0, so a stable sort such as Collections.sort keeps their input
     * order.
     */
    public static Comparator<CtpEnumBean> enumComparator = new Comparator<CtpEnumBean>() {   
        public int compare(CtpEnumBean o1, CtpEnumBean o2) {
        	// Null beans sort ahead of non-null ones; when both are null, o1 is still reported as
        	// smaller.
        	if(o1==null){
        		return -1;
        	}
        	if(o2==null){
        		return 1;
        	}
        	int result = 0;
        	Integer id1 = o1.getSortnumber();
        	Integer id2 = o2.getSortnumber();
        	// Defaulting to 0 places an enum with no sort number between negative and positive
        	// ones: sort numbers -2, null, 4 order as -2, null, 4.
        	if(id1==null){
        		id1=0;
        	}
        	if(id2==null){
        		id2=0;
        	}
        	if(id1!=null&&id2!=null){
        		result = (id1 > id2 ? 1 : (id1 < id2 ? -1 : 0));
        	}
        	
            return result;   
        }   
    };
    
    /**
     * 按sortnumber比较的Map比较器
     */
    public static Comparator<Map<String,Object>> enumMapComparator = new Comparator<Map<String,Object>>() {   
		// Reads "sortnumber" from each map row; the value may be any object whose toString is an
		// integer, so "12" and Integer 3 compare as 12 against 3.
		public int compare(Map<String,Object> o1, Map<String,Object> o2) {
        	int result = 0;
        	// A missing key, null or "" counts as 0; any other non-integer text, such as "1.5",
        	// makes Integer.valueOf throw NumberFormatException during the sort.
        	Integer id1 = o1.get("sortnumber") != null && !"".equals(o1.get("sortnumber"))? Integer.valueOf(o1.get("sortnumber").toString()) : 0;
        	Integer id2 = o2.get("sortnumber") != null && !"".equals(o2.get("sortnumber"))? Integer.valueOf(o2.get("sortnumber").toString()) : 0;
        	if(id1!=null&&id2!=null){
        		result = (id1 > id2 ? 1 : (id1 < id2 ? -1 : 0));
        	}
            return result;   
        }   
    };	
    
    /**
     * Null or empty input returns the immutable empty list; a null element produces a null entry
     * because toPO returns null for it.
     */
    public static List<CtpEnumPO> toPOS(List<CtpEnum> enumList){
    	if(CollectionUtils.isEmpty(enumList)){
    		return Collections.emptyList();
    	}
    	List<CtpEnumPO> pos = new ArrayList<CtpEnumPO>(enumList.size());
    	for (CtpEnum ctpEnum : enumList) {
			pos.add(CtpEnumUtil.toPO(ctpEnum));
		}
    	return pos;
    }
    
    /**
     * Builds the persistence form; returns null for null input.
     */
    public static CtpEnumPO toPO(CtpEnum ctpEnum){
    	if(ctpEnum == null){
    		return null;
    	}
    	// An enum whose parent id equals its own id, for example id 42 with parentId 42, is stored
    	// with parent 0. The reset is written to the passed CtpEnum as well, so the caller sees
    	// parentId 0 afterwards.
    	if(ctpEnum.getId() != null && ctpEnum.getParentId() != null && ctpEnum.getId().longValue() == ctpEnum.getParentId().longValue()){
    		ctpEnum.setParentId(0L);
    	}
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
    	po.setEnumname(ctpEnum.getOriginalEnumname());
    	po.setI18n(ctpEnum.getI18n());
    	po.setBelongMemberId(ctpEnum.getBelongMemberId());
    	po.setCreateMemberId(ctpEnum.getCreateMemberId());
    	return po;
    }
    
    /**
     * Null or empty input gives the immutable empty list; null elements become null entries.
     */
    public static List<CtpEnum> toBOS(List<CtpEnumPO> enumList){
    	if(CollectionUtils.isEmpty(enumList)){
    		return Collections.emptyList();
    	}
    	List<CtpEnum> bos = new ArrayList<CtpEnum>(enumList.size());
    	for (CtpEnumPO ctpEnum : enumList) {
			bos.add(CtpEnumUtil.toBO(ctpEnum));
		}
    	return bos;
    }
    /**
     * Null-safe inverse of toPO for enums.
     */
    public static CtpEnum toBO(CtpEnumPO po){
    	if(po == null){
    		return null;
    	}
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
    	// The PO has a single name field, so getEnumname is read here where the other copies read
    	// the original name.
    	ctpEnum.setEnumname(po.getEnumname());
    	ctpEnum.setI18n(po.getI18n());
    	ctpEnum.setBelongMemberId(po.getBelongMemberId());
    	ctpEnum.setCreateMemberId(po.getCreateMemberId());
    	return ctpEnum;
    }
    
    /**
     * Like toBO but builds the view bean directly; unlike toBO it has no null check, so a null PO
     * throws.
     */
    public static CtpEnumBean toBean(CtpEnumPO po){
    	CtpEnumBean ctpEnumBean = new CtpEnumBean();
    	ctpEnumBean.setId(po.getId());
    	ctpEnumBean.setEnumtype(po.getEnumtype());
    	ctpEnumBean.setSortnumber(po.getSortnumber());
    	ctpEnumBean.setIfuse(po.getIfuse());
    	ctpEnumBean.setEnumstate(po.getEnumstate());
    	ctpEnumBean.setDescription(po.getDescription());
    	ctpEnumBean.setOrgAccountId(po.getOrgAccountId());
    	ctpEnumBean.setParentId(po.getParentId());
    	ctpEnumBean.setProgramCode(po.getProgramCode());
    	ctpEnumBean.setCategory(po.getCategory());
    	ctpEnumBean.setEdit(po.isEdit());
    	ctpEnumBean.setRuleCtp(po.getRuleCtp());
    	ctpEnumBean.setEnumname(po.getEnumname());
    	ctpEnumBean.setI18n(po.getI18n());
    	ctpEnumBean.setBelongMemberId(po.getBelongMemberId());
    	ctpEnumBean.setCreateMemberId(po.getCreateMemberId());
    	return ctpEnumBean;
    }
    
    /**
     * Each element goes through the CtpEnumItemPO overload of toBO, chosen by the element's static
     * type.
     */
    public static List<CtpEnumItem> toItemBOS(List<CtpEnumItemPO> enumList){
	   	if(CollectionUtils.isEmpty(enumList)){
    		return Collections.emptyList();
    	}
    	List<CtpEnumItem> bos = new ArrayList<CtpEnumItem>(enumList.size());
    	for (CtpEnumItemPO ctpEnum : enumList) {
			bos.add(CtpEnumUtil.toBO(ctpEnum));
		}
    	return bos;
    }
    
    /**
     * Item copy has no null guard, so a null element in toItemBOS throws NullPointerException.
     */
    public static CtpEnumItem toBO(CtpEnumItemPO po){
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
    	item.setEnumItemCode(po.getEnumItemCode());
    	return item;
    }
    
    /**
     * Each element goes through the CtpEnumItem overload of toPO, which also has no null guard.
     */
    public static List<CtpEnumItemPO> toItemPOS(List<CtpEnumItem> enumList){
	   	if(CollectionUtils.isEmpty(enumList)){
    		return Collections.emptyList();
    	}
    	List<CtpEnumItemPO> pos = new ArrayList<CtpEnumItemPO>(enumList.size());
    	for (CtpEnumItem ctpEnum : enumList) {
			pos.add(CtpEnumUtil.toPO(ctpEnum));
		}
    	return pos;
    }
    
    public static CtpEnumItemPO toPO(CtpEnumItem item){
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
    	// Writes the original display value into the PO, while toBO for items reads getShowvalue
    	// back.
    	po.setShowvalue(item.getOriginalShowvalue());
    	po.setSortnumber(item.getSortnumber());
    	po.setState(item.getState());
    	po.setImageId(item.getImageId());
    	po.setEnumItemCode(item.getEnumItemCode());
    	return po;
    }
    
    /**
     * 校验枚举项的值
     * @param i
     * @param itemNames
     * @param itemValue
     * @param itemSortNum
     * @param enumItemCode
     * @return
     */
    public static String validateEnumItem(int i, List<String> itemNames, String itemValue,String itemSortNum,String enumItemCode){
    	// i is the zero-based row index, shown as i+1. With L language names the position argument
    	// is 3+2L+j for name j, 3+3L for the value and 3+3L+1 for the sort number; for L = 2 that
    	// is 7 and 8, then 9 and 10. The first failing check wins.
    	int langSize = itemNames.size();
    	   // Presence checks run first for every language before any length or level check, so a
    	   // blank second name is reported even if the first name is too long.
    	   for (int j = 0,size=itemNames.size(); j < size; j++) {
    		   String itemName = itemNames.get(j);
    		   if(StringUtils.isBlank(itemName)){
    			   return ResourceUtil.getString("common.the.label")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.showName.empty",3+langSize*2+j);//枚举项显示值为必填
    		   }
    	   }
    		   
           if(StringUtils.isBlank(itemValue)){
        	   return  ResourceUtil.getString("common.the.label")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.empty",3+langSize*3);//枚举项枚举值为必填
           }
           if(StringUtils.isBlank(itemSortNum)){
        	   return  ResourceUtil.getString("common.the.label")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.sort.empty",3+langSize*3+1);//枚举项顺序号为必填
           }
           
           Integer preSize = null;
    	   // Each name may hold levels joined by "=="; every level must be at most 85 characters
    	   // and all languages must have the same number of levels.
    	   for (int j = 0,size=itemNames.size(); j < size; j++) {
    		   String name = itemNames.get(j);
	           // split drops trailing empty parts, so "A==" counts as one level; "A==B" against
	           // "X" gives 2 against 1 and is reported at j = 1.
	           String[] names = name.split("==");
	           for(String ns : names){
	        	   if(StringUtils.isNotBlank(ns) && ns.length() > 85){
	        		   return ResourceUtil.getString("common.the.label")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.faild",3+langSize*2+j);//枚举项显示值超过85限制
	        	   }
	           }
	           // The first language's level count becomes the reference that the later languages
	           // are compared with.
	           if(preSize == null){
	        	   preSize = names.length;
	           }else{
	        	   if(preSize != names.length){
	        		   return ResourceUtil.getString("common.the.label")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.faild1",3+langSize*2+j);//枚举项显示值层级数不一致
	        	   }
	           }
    	   }
           
           // StringUtils.isNumeric accepts only Unicode digits, so a signed value such as "-1" or
           // "+1" fails here as not an integer.
           if(!StringUtils.isNumeric(itemValue)){
        	   return ResourceUtil.getString("common.the.label")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.integer", 3+langSize*3);//枚举项枚举值需为整数
           }
           // Runs after the digit check, so the value is a digit string; at most 15 digits stays
           // below Long.MAX_VALUE.
           if(itemValue!=null && itemValue.length()>15){
        	   return ResourceUtil.getString("common.the.label")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.15", 3+langSize*3);//枚举项枚举值超过15位
           }
           
           // The sort number must be an integer; a leading minus is accepted.
           int sortNum;
           try {
        	   sortNum = Integer.parseInt(itemSortNum);
           } catch (NumberFormatException e) {
        	   return ResourceUtil.getString("common.the.label")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.sort.integer", 3+langSize*3+1);//枚举项顺序号需为整数
           }
           // Accepted sort numbers run from -9999 to 9999 inclusive.
           if(sortNum>9999){
        	   return ResourceUtil.getString("common.the.label")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.sort.big", 3+langSize*3+1);//枚举项顺序号过大
           }
           if(sortNum<-9999){
        	   return ResourceUtil.getString("common.the.label")+(i+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.value.sort.small", 3+langSize*3+1);//枚举项顺序号过小
           }
           return SUCCESS;
    }
    /**
     * Marker returned by every validate method when a row passes; callers compare the result with
     * this constant to tell it from an error message.
     */
    public static final String SUCCESS = "success";
	/**
     * 验证分类信息
     * @param index
     * @param categroyNames
     * @param categroySortNum
     * @return
     */
    public static String validatecategory(int index, List<String> categroyNames, String categroySortNum){
    	// Checks the category names and sort number of one import row; the position argument is
    	// j+1 for name j and langSize+1 for the sort number.
    	int j =0 ;
    	int langSize = categroyNames.size();
    	for (int size=categroyNames.size(); j < size; j++) {
			String categroyName = categroyNames.get(j);
			// Only length is checked here, so blank names pass; a null entry throws
			// NullPointerException on length().
			if(categroyName.length() > 85){
    			return ResourceUtil.getString("common.the.label")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.categroy.name.faild", j+1);//分类名称超过85限制
    		}
		}

    	// An empty list leaves langSize at 0, so the sort number is reported at position 1.
    	if(Strings.isBlank(categroySortNum)){
    		return ResourceUtil.getString("common.the.label")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.categroy.sort.empty", langSize+1);//没有排序号
    	}
    	// As in validateEnumItem, isNumeric rejects a leading minus, so only unsigned digit
    	// strings reach the range checks.
    	if(!StringUtils.isNumeric(categroySortNum)){
    		return ResourceUtil.getString("common.the.label")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.categroy.sort.integer", langSize+1);//排序号不为整数
    	}
    	// More than eight significant digits count as too large before parseInt is reached.
    	if(StringUtils.stripStart(categroySortNum, "0").length()>8 || Integer.parseInt(categroySortNum)>99999999){
    		return ResourceUtil.getString("common.the.label")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.categroy.sort.99999999", langSize+1);//排序号超过99999999
    	}
    	if(Integer.parseInt(categroySortNum)<-99999999){
    		return ResourceUtil.getString("common.the.label")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.categroy.sort.-99999999", langSize+1);//排序号小于-99999999
    	}
      return SUCCESS;
    }
    /**
     * 验证枚举信息
     * @param index
     * @param enumNames
     * @param enumSortNum
     * @return
     */
    public static String validateEnum(int index, List<String> enumNames, String enumSortNum){
    	// When the first name is blank after trim, the whole row is accepted without further
    	// checks; an empty list makes get(0) throw IndexOutOfBoundsException.
    	if("".equals(enumNames.get(0).trim())){
    		return SUCCESS;
    	}
    	// With L names, name j is reported at L+2+j and the sort number at 2L+2; for L = 2 that is
    	// 4 and 5, then 6.
    	int langSize = enumNames.size();
    	for (int j = 0,size=enumNames.size(); j < size; j++) {
			String enumName = enumNames.get(j);
			if(StringUtils.isBlank(enumName)){
	    		return ResourceUtil.getString("common.the.label")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.showName.empty",langSize+2+j);//枚举显示值为必填
	    	}
			if(enumName.length() > 85){
				return ResourceUtil.getString("common.the.label")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.showName.faild",langSize+2+j);//枚举显示值超过85限制
			}
		}
    	// Unlike validatecategory, blank names are rejected above, and the sort number is required
    	// here.
    	if(StringUtils.isBlank(enumSortNum)){
    		return ResourceUtil.getString("common.the.label")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.sortNum.empty",langSize*2+2);//排序号为必填
    	}
    	if(!StringUtils.isNumeric(enumSortNum)){
    		return ResourceUtil.getString("common.the.label")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.sort.integer",langSize*2+2);//排序号需为整数
    	}
    	// No length guard precedes parseInt, so a digit string beyond int range, such as
    	// "3000000000", makes it throw NumberFormatException to the caller instead of returning a
    	// message.
    	if(Integer.parseInt(enumSortNum)>99999999){
    		return ResourceUtil.getString("common.the.label")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.sort.99999999",langSize*2+2);//排序号超过99999999
    	}
    	if(Integer.parseInt(enumSortNum)<-99999999){
    		return ResourceUtil.getString("common.the.label")+(index+1)+ResourceUtil.getString("enum.import.row")+ResourceUtil.getString("enum.import.enum.sort.-99999999",langSize*2+2);//排序号小于-99999999
    	}
    	return SUCCESS;
    }
}
