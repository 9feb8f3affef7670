/*
 * Converts enum definitions and enum items from the ctpenumnew bean classes into the ctpenum
 * classes of the same names. transToOldEnum copies an enum field by field and runs each nested
 * item through transToOldEnumItem. The two list methods apply the single-object converters element
 * by element. All methods are static and keep no state.
 */
package com.rentedex.ctp.common.ctpenum;

import com.rentedex.ctp.common.po.ctpenum.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;

import java.util.ArrayList;
import java.util.List;

public class BeanToOldBeanUtil {

	/**
	 * Keeps input order, with one result per bean. A null list throws NullPointerException from
	 * the for-each loop.
	 */
	public static List<CtpEnum> transAllEnum(List<CtpEnumBean> newEnums){
		List<CtpEnum> returnList=new ArrayList<CtpEnum>();
		for(CtpEnumBean ceb:newEnums){
			returnList.add(transToOldEnum(ceb));
		}
		return returnList;
	}
	public static List<com.rentedex.ctp.common.po.ctpenum.CtpEnumItem> transAllEnumItem(List<CtpEnumItem> items){
		List<com.rentedex.ctp.common.po.ctpenum.CtpEnumItem> returnList=new ArrayList<com.rentedex.ctp.common.po.ctpenum.CtpEnumItem>();
		for(CtpEnumItem cei:items){
			returnList.add(transToOldEnumItem(cei));
		}
		return returnList;
	}

		public static CtpEnum transToOldEnum(CtpEnumBean newEnum){
		    CtpEnum oldEnum =new CtpEnum();
			oldEnum.setCategory(newEnum.getCategory());
		    // The old name comes from the program code and the old label from the enum name, not
		    // from fields of the same name.
		    oldEnum.setName(newEnum.getProgramCode());
		    oldEnum.setCanEdit(newEnum.isEdit());
		    oldEnum.setDescription(newEnum.getDescription());
		    oldEnum.setId(newEnum.getId());
		    oldEnum.setIfuse(newEnum.getIfuse());
		    oldEnum.setLabel(newEnum.getEnumname());
		    oldEnum.setExtend(false);
		    oldEnum.setSort(newEnum.getSortnumber());;
		    // isRef is derived from ifuse. Text that lowercases to "y" gives 0, and null or
		    // anything else gives 1. For example, "Y" maps to 0 and "N" maps to 1.
		    if(newEnum.getIfuse()!=null&& "y".equals(String.valueOf(newEnum.getIfuse()).toLowerCase())){
		    	oldEnum.setIsRef(0);
		    }else{
		    	oldEnum.setIsRef(1);
		    }
		    oldEnum.setCanEdit(newEnum.isEdit());
		    oldEnum.setType(newEnum.getEnumtype());		
		    oldEnum.setIfuse(newEnum.getIfuse());
		    oldEnum.setRule(newEnum.getRuleCtp());
		    oldEnum.setState(newEnum.getEnumstate());
		    oldEnum.setIsI18n(newEnum.getI18n());
		    oldEnum.setParentid(newEnum.getParentId());
		    oldEnum.setOrg_account_id(newEnum.getOrgAccountId());
		    oldEnum.setMaxDepth(newEnum.getMaxDepth());
		    
			// When the bean has no items, the old enum's items are left unset rather than set to
			// an empty list.
			if(newEnum.getItems()!=null){
				List list=new ArrayList();
				for(CtpEnumItem item:newEnum.getItems()){
					com.rentedex.ctp.common.po.ctpenum.CtpEnumItem newItem=transToOldEnumItem(item);
					list.add(newItem);
				}
				oldEnum.setItems(list);
			}
			
		    return oldEnum;
		}
		public static com.rentedex.ctp.common.po.ctpenum.CtpEnumItem transToOldEnumItem(CtpEnumItem newEnumItem){
			com.rentedex.ctp.common.po.ctpenum.CtpEnumItem oldEnumItem =new com.rentedex.ctp.common.po.ctpenum.CtpEnumItem ();
			oldEnumItem.setDescription(newEnumItem.getDescription());
			oldEnumItem.setName(String.valueOf(newEnumItem.getRefEnumid()));
			oldEnumItem.setLabel(newEnumItem.getShowvalue());
			oldEnumItem.setValue(newEnumItem.getEnumvalue());
			// A missing sort number, or one whose text is longer than four characters, falls back
			// to 9999. For example, 42 stays 42 while 12345 becomes 9999.
			if(newEnumItem.getSortnumber()==null || newEnumItem.getSortnumber().toString().length()>4){
				oldEnumItem.setSort(9999);
			}else{
				oldEnumItem.setSort(Integer.parseInt(newEnumItem.getSortnumber().toString()));	
			}			
			if(newEnumItem.getIfuse()!=null&& "y".equals(String.valueOf(newEnumItem.getIfuse()).toLowerCase())){
				
		    	oldEnumItem.setIsRef(0);
		    }else{
		    	oldEnumItem.setIsRef(1);
		    }					
			oldEnumItem.setState(newEnumItem.getState());
			oldEnumItem.setOutputSwitch(newEnumItem.getOutputSwitch());
			oldEnumItem.setParentId(newEnumItem.getParentId());
			// The metadata id is the referenced enum id, the same value whose text form was stored
			// as the name.
			oldEnumItem.setMetadataId(newEnumItem.getRefEnumid());
			oldEnumItem.setOrgAccountId(newEnumItem.getOrgAccountId());
			oldEnumItem.setI18n(newEnumItem.getI18n());			    
		    return oldEnumItem;
		}
		
}
