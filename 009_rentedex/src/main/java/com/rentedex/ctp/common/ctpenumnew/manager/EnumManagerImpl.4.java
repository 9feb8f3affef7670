package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.EnumComparator;
import com.rentedex.ctp.common.ctpenumnew.EnumItemComparator;
import com.rentedex.ctp.common.ctpenumnew.Enums;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ProcessInDataSource(name = DataSourceName.BASE)
public class EnumManagerImpl  implements EnumManager {

	private CacheMap<Long, CtpEnumItem> ctpEnumItemCache = cacheFactory.createLinkedMap("EnumItemCache");
    private OrgManager orgManager;

    
    
    /**
     * Builds the flat node list for the enum tree: enums first, then their items, each map linked
     * to its parent through "pId". With "rootEnumId" set, only that enum is expanded and
     * isShowParentEnum turns false, so item searches do not pull in its parent enum.
     */
    private List<Map<String, Object>> getOrgEnumTree(Long accountId, Map<String, Object> root,Map<String,Object> map,boolean isBind) throws BusinessException {
        //需要返回的数据集合
        List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
        List<CtpEnumBean> list = new ArrayList<CtpEnumBean>();
        boolean isShowParentEnum=true;
        if(Strings.isNotBlank((String)map.get("rootEnumId"))){//节点枚举展开
            Long rootEnumId=Long.parseLong(map.get("rootEnumId").toString());
            list.add(getEnum(rootEnumId));
            isShowParentEnum=false;
        }else{//枚举树根枚举展开
            int enumType=map.get("enumType") == null ? 0 : (Integer) map.get("enumType");

            list = getCtpEnumBeanListFromCache(enumType, accountId);
        }
        list = filterByAuthorize(list, AppContext.currentUserId());
        List<CtpEnumItem> itemList = null;
        List<CtpEnumItem> allItemList = new ArrayList<CtpEnumItem>();  //所有枚举的枚举项存放在此对象中

        Map<String, Object> wapperMap = null;
        String enumCondi="";//枚举搜索条件
        String itemCondi="";//枚举项搜索条件
        if (map != null) {
          enumCondi=map.get("enumName") == null ? "" : map.get("enumName").toString();//查询条件名称
          itemCondi=map.get("itemName") == null ? "" : map.get("itemName").toString();
          if (!"".equals(enumCondi)) {
              list = getEnumListByFilter(list, enumCondi);
          }
          else if(!"".equals(itemCondi)){
              list = getEnumListByItemFilter(list, itemCondi,isShowParentEnum);
          }
        }
        Collections.sort(list, new EnumComparator());
        for (CtpEnumBean ctpEnumBean : list) {
        	if(null == ctpEnumBean ){
        		continue;
        	}
            if(ctpEnumBean.getEnumstate()==null||ctpEnumBean.getEnumstate().intValue()==3){//无状态或状态为3的枚举不显示
            	continue;
            }
            wapperMap = new HashMap<String, Object>();
            //设置父id
            Object parentObj = (ctpEnumBean.getParentId() == null || ctpEnumBean.getParentId().longValue() == 0L) ? root.get("id") : ctpEnumBean.getParentId();
            //设置类型
            int nodeType = ctpEnumBean.getEnumtype().intValue() == 3 ? Enums.EnumTreeNodeType.CATEGORYNODE.getKey() : Enums.EnumTreeNodeType.ENUMNODE.getKey();

            if (nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()) {//如果为分类
                wapperMap.put("iconSkin", "enumerationClassification");

            } else {//如果为枚举
                if (isBind && !hasEnumChildren(ctpEnumBean.getId())) {
                    //如果是绑定枚举树而加载且枚举无子枚举或枚举项时，该枚举需要在枚举树中隐藏显示
                    continue;
                }
                wapperMap.put("iconSkin", "enumerateType");
            }
            wapperMap.put("id", ctpEnumBean.getId());
            wapperMap.put("pId", parentObj);
            wapperMap.put("name", ctpEnumBean.getEnumname() == null ? "" : ctpEnumBean.getEnumname());
            wapperMap.put("type", nodeType);
            wapperMap.put("enumType", ctpEnumBean.getEnumtype());
            wapperMap.put("accountId", ctpEnumBean.getOrgAccountId());
            wapperMap.put("hasmorelevel", hasMoreLevelEnumItemNew(ctpEnumBean));
            // A missing depth is sent as the string "0", otherwise the stored value unchanged.
            if (ctpEnumBean.getMaxDepth() == null) {
                wapperMap.put("maxlevel", "0");
            } else {
                wapperMap.put("maxlevel", ctpEnumBean.getMaxDepth());
            }
            wapperMapList.add(wapperMap);

            // Items are gathered from every listed enum so the item search and depth limits below
            // apply across the whole tree.
            itemList = ctpEnumBean.getItems();
            if (itemList == null) {
                continue;
            } else {
                allItemList.addAll(itemList);
            }
        }
        // Item filtering also keeps the ancestors of each match, so matched items still connect to
        // their enum.
        if(!"".equals(itemCondi)){
            allItemList=getItemListByFilter(allItemList, itemCondi);
        }
        // Bind loading returns enum nodes only; items are added just for normal tree display.
        if(!isBind){
        	//节点枚举展开展示枚举项
        	Collections.sort(allItemList, new EnumItemComparator());
        	// Id lookup used to climb from an item to its ancestors among the items gathered here.
        	Map<Long, CtpEnumItem> itemMap = new HashMap<Long, CtpEnumItem>();
        	for (CtpEnumItem item : allItemList) {
        		itemMap.put(item.getId(), item);
			}
        	// Items deeper than this level are left out; without "enumLevel" nearly every depth
        	// passes.
        	int enumLevel=100;//默认显示深度
        	if(Strings.isNotBlank((String)map.get("enumLevel"))){
        		enumLevel=Integer.valueOf(map.get("enumLevel").toString()).intValue();
        	}
        	for (CtpEnumItem ctpEnumItem : allItemList) {
				CtpEnumItem newCei=CtpEnumUtil.cloneEnumItem(ctpEnumItem);//因为后面会改变showValue,所以要克隆一份
				//国际化
			    if (newCei.getI18n() != null && newCei.getI18n().intValue() == 1) {
			    	newCei.setShowvalue(getShowValue(ctpEnumItem));
			    }
			    int levelNum = newCei.getLevelNum();
			    //是否隐藏
			    boolean hide = false;
			    CtpEnumItem item = newCei;
			    Long rootId = item.getRootId();
			    // Climbs at most levelNum + 1 steps, so bad parent links cannot loop forever. An
			    // item is hidden when it or any ancestor below the root has outputSwitch 0; the
			    // climb stops at the root, a null parent or an ancestor that was not gathered.
			    for (int k = 0; k <= levelNum; k++) {
			    	if(Integer.valueOf(0).equals(item.getOutputSwitch())) {
			    		hide = true;
			    		break;
			    	}
			    	Long parentId = item.getParentId();
			    	if(parentId == null || parentId.equals(rootId)) {
			    		break;
			    	}
			    	item = itemMap.get(parentId);
			    	if(item == null) {
			    		break;
			    	}
			    }
			    if(!hide && levelNum <= enumLevel) {
			    	wapperMap = new HashMap<String, Object>();
				    //设置父id
				    Object parentObj = (newCei.getParentId() == null || newCei.getParentId().longValue() == 0L) ? newCei.getRefEnumid() : newCei.getParentId();
				    wapperMap.put("id", newCei.getId());
				    wapperMap.put("pId", parentObj);
				    wapperMap.put("iconSkin", "enumerateType");
				    wapperMap.put("name", newCei.getShowvalue());
				    wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				    wapperMap.put("levelNum",levelNum);
				    wapperMapList.add(wapperMap);
			    }
			}
        }
        return wapperMapList;
    }
    
    /**
     * 通过枚举名称过滤枚举信息
     */
    public List<CtpEnumBean> getEnumListByFilter(List<CtpEnumBean> list, String condition) throws BusinessException {
        List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
        // Only the direct parent of a matching enum is added, not the whole ancestor chain.
        Set<Long> parentIdSet = new HashSet<Long>();
        Set<Long> containIdSet = new HashSet<Long>();
        for (CtpEnumBean ceb : list) {
            if (ceb.getEnumtype() == null) {
                continue;
            }
            if (ceb.getEnumname().contains(condition)) {
                returnList.add(ceb);
                containIdSet.add(ceb.getId());
                Long parentId = ceb.getParentId();
                if (parentId.longValue() != 0L) {
                    parentIdSet.add(parentId);
                }
            }
        }
        // A parent that matched by itself is already in the list, so it is dropped here to avoid a
        // duplicate node.
        parentIdSet.removeAll(containIdSet);
        for (Long id : parentIdSet) {
        	returnList.add(getEnum(id));
        }
        return returnList;
    }
    public List<CtpEnumBean> getEnumListByItemFilter(List<CtpEnumBean> list, String condition,boolean isShowParentEnum) throws BusinessException {
        List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
        Set<Long> parentIdSet = new HashSet<Long>();
        Set<Long> containIdSet = new HashSet<Long>();
        List<CtpEnumItem> itemList = null;
        for (CtpEnumBean ceb : list) {
            if (ceb.getEnumtype() == null) {
                continue;
            }
            itemList = ceb.getItems();
            if (itemList == null) {
                continue;
            }
            for (CtpEnumItem cei : itemList) {
                if (cei.getShowvalue().contains(condition)) {
                    returnList.add(ceb);
                    containIdSet.add(ceb.getId());
                    if (isShowParentEnum) {
                        Long parentId = ceb.getParentId();
                        if (parentId.longValue() != 0L) {
                            parentIdSet.add(parentId);
                        }
                    }
                    // One matching item is enough; the break keeps the enum from being added once
                    // per matching item.
                    break;
                }
            }
        }
        parentIdSet.removeAll(containIdSet);
        for (Long id : parentIdSet) {
        	returnList.add(getEnum(id));
        }
        return returnList;
    }
    
    /**
     * 通过枚举项过滤枚举项信息
     */
    public List<CtpEnumItem> getItemListByFilter(List<CtpEnumItem> list, String condition) throws BusinessException {
        // Keyed by id, so an ancestor reached from several matches is stored once. The result
        // comes back unordered; the caller sorts it.
        Map<Long, CtpEnumItem> enumItemsMap = new HashMap<Long, CtpEnumItem>();
        Set<Long> parentIdSet = new HashSet<Long>();
        for (CtpEnumItem cei : list) {
            if (cei.getShowvalue().contains(condition)) {
            	enumItemsMap.put(cei.getId(), cei);
                Long parentId = cei.getParentId();
                if (parentId.longValue() != 0L) {
                    parentIdSet.add(parentId);
                }
            }
        }
        
        getAllParentEnumItem(parentIdSet, enumItemsMap);
        return new ArrayList<CtpEnumItem>(enumItemsMap.values());
    }
    
    /**
     * Loads ancestors missing from the map, one level per call, until a level brings in no new id.
     * Ids already in the map are skipped, which ends the recursion even if parents form a cycle.
     */
    private void getAllParentEnumItem(Set<Long> ids, Map<Long, CtpEnumItem> enumItemsMap) throws BusinessException {
    	if(ids == null || ids.size() == 0) {
    		return;
    	}
    	Set<Long> itemParentIdSet = new HashSet<Long>();
    	for (Long itemId : ids) {
			if(enumItemsMap.get(itemId) == null) {
				CtpEnumItem item = getCtpEnumItem(itemId);
				if(item != null) {
					enumItemsMap.put(itemId, item);
					Long itemParentId = item.getParentId();
					if(itemParentId != null) {
						itemParentIdSet.add(itemParentId);
					}
				}
			}
		}
    	getAllParentEnumItem(itemParentIdSet, enumItemsMap);
    }
    
    public FlipInfo enumTableList(FlipInfo fi,  Map<String, Object> params) throws BusinessException  {
    	 int enumType=(params.get("enumType")==null ? 0 : Integer.valueOf(params.get("enumType").toString()).intValue());
    	 Long enumId=params.get("enumId") == null ? 0L : Long.valueOf(params.get("enumId").toString()).longValue();
    	 Long accountId = params.get("accountId")==null ? null : Long.valueOf(params.get("accountId").toString());
    	 String sysSearchValue = params.get("searchValue") == null ? null : params.get("searchValue").toString(); 
    	 String productId = SystemProperties.getInstance().getProperty("system.ProductId");
    	 List<CtpEnumBean> list=new ArrayList<CtpEnumBean>();
         // System enums are listed only when marked editable, and with a search value only those
         // whose display name contains it.
         if(enumType==Enums.EnumTabType.SYSTEMENUM.getKey()){
             List<CtpEnumBean> newList = getSysEnums();
             boolean isEdit = false;
             for(CtpEnumBean ceb : newList) {
            	 if(null != ceb.isEdit()) {
            		 isEdit = ceb.isEdit();
            	 }
            	 if(isEdit) {
            		 if(null != sysSearchValue && !"".equals(sysSearchValue)) {//搜索/枚举项时
            			 String enumName = getEnumName(ceb);
            			 if(null != enumName && enumName.indexOf(sysSearchValue) > -1) {
            				 list.add(ceb);
            			 }
            		 }else {
            			 list.add(ceb);
            		 }
            	 }
             }
         }else if(enumType==Enums.EnumTabType.PUBLICENUM.getKey()){
              list.addAll(getAllRootEnums(enumId,null));
         }else if(enumType==Enums.EnumTabType.UNITIMAGEENUM.getKey()){
        	 User user = AppContext.getCurrentUser();
             List<CtpEnumBean> temp = getAllRootImageEnums(enumId,user.getAccountId());
             if(temp != null && !temp.isEmpty()) {
            	for(CtpEnumBean enumb : temp) {
            		// Type 3 (categories) is left out of the table.
            		if(enumb.getEnumtype()!=null && enumb.getEnumtype() != 3) {
            			list.add(enumb);
            		}
            	}
             }
         }else if(enumType==Enums.EnumTabType.ORGENUM.getKey()){//单位
        	 User user = AppContext.getCurrentUser();
        	 List<CtpEnumBean> results = null;
        	 // A system admin with product "1" sees every organization enum; with product "2" an
        	 // account must be given, otherwise the list stays empty. Other users default to their
        	 // login account.
        	 if(user.isSystemAdmin() && "1".equals(productId)){
        		 results = getAllOrgCtpEnum();
        	 }else if(user.isSystemAdmin() && "2".equals(productId)){//需要指定查询单位
        		 if(accountId != null) {
        			 results = getAllRootEnums(enumId, accountId);
        		 }
        	 }else{
        		 if(accountId == null){
        			 accountId = user.getLoginAccount();
        		 }
        		 results =  getAllRootEnums(enumId,accountId);
        	 }
             if(results != null){
                 List<CtpEnumBean> enumsNotImage = new ArrayList<CtpEnumBean>(results.size());
                 for(CtpEnumBean enumb : results){
                     // Enums of type 4 are not listed on this tab.
                     if(enumb.getEnumtype() != 4){
                         enumsNotImage.add(enumb);
                     }
                 }
                 list.addAll(enumsNotImage);
             }
         }else if(enumType==Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()){//业务枚举图标
        	 User user = AppContext.getCurrentUser();
        	 List<CtpEnumBean> temp = getUserBusinessImageRootEnums(enumId, user.getAccountId());
        	 if(temp != null && !temp.isEmpty()) {
            	for(CtpEnumBean enumb : temp) {
            		if(enumb.getEnumtype() != null && enumb.getEnumtype() != 3) {
            			list.add(enumb);
            		}
            	}
        	 }
        	 list = filterByAuthorize(list, AppContext.currentUserId());
         }else if(enumType==Enums.EnumTabType.BUSINESSENUM.getKey()){
             //业务枚举所属单位就先是当前登录人所属单位
        	 User user = AppContext.getCurrentUser();
             accountId = user.getLoginAccount();
             List<CtpEnumBean> results = getUserBusinessRootEnums(enumId,accountId);
             if(results != null){
                 for(CtpEnumBean enumb : results){
                     if(enumb.getEnumtype() != null && enumb.getEnumtype() != 3) {//不含分类
                         list.add(enumb);
                     }
                 }
             }
             list = filterByAuthorize(list, AppContext.currentUserId());
         }
        Collections.sort(list, new EnumComparator());
        List<CtpEnumBean> newList = new ArrayList<CtpEnumBean>();
        for (int i = 0; i < list.size(); i++) {
            // Pages are 1-based: page 2 with size 20 keeps indices 20 to 39 of the sorted list.
            if (i >= (fi.getPage() - 1) * fi.getSize() && i < fi.getPage() * fi.getSize()) {
            	CtpEnumBean ceb = list.get(i);
            	// The display label and name are written to a clone, so the bean in the list keeps
            	// its stored values.
            	CtpEnumBean newCeb = CtpEnumUtil.cloneEnumBean(ceb);
            	newCeb.setIfuse("Y".equals(newCeb.getIfuse()) ? ResourceUtil.getStringByParams("picture.move.lable.true") : ResourceUtil.getStringByParams("picture.move.lable.false") );
            	String enumName = getEnumName(ceb);
            	newCeb.setEnumname(enumName);
                newList.add(newCeb);
            }
        }
        // Removal loops over this copy; removing from newList while looping over it would throw
        // ConcurrentModificationException.
        List<CtpEnumBean> tempList = new ArrayList<CtpEnumBean>();
        tempList.addAll(newList);
        //未安装edoc插件时去掉相关枚举
        for(CtpEnumBean ceb : tempList) {
        	if(!AppContext.hasPlugin("edoc") && (ceb.getId().equals(1601L) || ceb.getId().equals(406L) || ceb.getId().equals(402L) 
        		|| ceb.getId().equals(403L) || ceb.getId().equals(404L) || ceb.getId().equals(405L) || ceb.getId().equals(411L) || ceb.getId().equals(320L)) || ceb.getId().equals(401L)) {
        		newList.remove(ceb);
        	}
        }
        for (CtpEnumBean ctpEnumBean : newList) {
        	if(null != ctpEnumBean.getBelongMemberId()) {
    			V3xOrgMember member = orgManager.getMemberById(ctpEnumBean.getBelongMemberId());
    			ctpEnumBean.setBelongTo(member == null ? null : member.getName());
            }
		}
        convertMemberId2Name(newList);
        fi.setData(newList);
        // Total is the full count before paging, so the pager knows how many pages exist.
        fi.setTotal(list.size());
        return fi;

    }
    
    public FlipInfo enumItemTableList(FlipInfo fi,  Map<String, Object> params) throws BusinessException {
		int nodeType=(params.get("nodeType")==null ? 0 : Integer.valueOf(params.get("nodeType").toString()).intValue());
		int enumType=(params.get("enumType")==null ? 0 : Integer.valueOf(params.get("enumType").toString()).intValue());
		Long enumId=params.get("enumId") == null ? 0L : Long.valueOf(params.get("enumId").toString()).longValue();
		String sysSearchValue = params.get("searchValue") == null ? null : params.get("searchValue").toString();
		List<CtpEnumItem> list = null;
		// For an enum node only top-level items (parent null or 0) are listed; the search compares
		// against the displayed value.
		if(nodeType==Enums.EnumTreeNodeType.ENUMNODE.getKey()){
			 CtpEnumBean  ceb = enumType == Enums.EnumTabType.UNITIMAGEENUM.getKey() ? findEnumInImageEnums(enumId) : getEnum(enumId);
			 list = new ArrayList<CtpEnumItem>();
			 List<CtpEnumItem> itemList =ceb.getItems();
			 
			 for(int k=0;itemList!=null && k<itemList.size();k++){
				  if(itemList.get(k).getParentId()==null || itemList.get(k).getParentId()==0){
					  if(null != sysSearchValue && !"".equals(sysSearchValue)) {
						  String enumItemName = getShowValue(itemList.get(k));
						  if(null != enumItemName && enumItemName.indexOf(sysSearchValue) > -1) {
							  list.add(itemList.get(k));
						  }
					  }else {
						  list.add(itemList.get(k));
					  }
				  }
			 }
		}else if(nodeType==Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){
			list = new ArrayList<CtpEnumItem>();
			//过滤点击节点枚举项信息
			for (CtpEnumItem cei : ctpEnumItemCache.values()) {
				if (cei.getParentId() != null && enumId.longValue() == cei.getParentId().longValue()) {
					list.add(cei);
				}
			}
		}
		if (Strings.isNotEmpty(list)) {
			Collections.sort(list, new EnumItemComparator());
		}
		List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
		for (int i = 0; null!=list && i < list.size(); i++) {
			if (i >= (fi.getPage() - 1) * fi.getSize() && i < fi.getPage() * fi.getSize()) {
				CtpEnumItem cei = list.get(i);
				CtpEnumItem newCei=CtpEnumUtil.cloneEnumItem(cei);
				newCei.setIfuse("Y".equals(newCei.getIfuse())?ResourceUtil.getStringByParams("picture.move.lable.true"):ResourceUtil.getStringByParams("picture.move.lable.false"));
				String showValue = getShowValue(newCei);
				newCei.setShowvalue(showValue);
				newList.add(newCei);
			}
		}
		fi.setData(newList);
		// Any other node type yields an empty page with total 0.
		fi.setTotal(list!=null ? list.size() : 0);
		return fi;
	}
    /**
     * For a category only the first id is used and its direct child enums are checked. Deletion
     * passes only if no checked enum and none of its items has ifuse "Y".
     */
    public boolean validateEnumDel(int nodeType, String ids) throws BusinessException{
        String[] idlist=ids.split(",");
        boolean pass=true;
        if(nodeType==Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
        	List<CtpEnumBean> list = getAllChildrenEnum(Long.parseLong(idlist[0]));
		 	 int k = 0;
			 while(list!=null && k<list.size()){	
				if("Y".equals(list.get(k).getIfuse())){
	                pass=false;
					return pass;
				}
				pass = isEnumItemRef(list.get(k));
				if(!pass) {
					break;
				}
				k++;
			 } 
        }else{
        	CtpEnumBean ceb;
			// Stops at the first enum that is referenced or has a referenced item.
			for(int i=0;i<idlist.length && pass;i++){
				ceb = getEnum(Long.valueOf(Long.parseLong(idlist[i])));
	            if("Y".equals(ceb.getIfuse())){//有引用
	                pass=false;
	                break;
	            }
				pass = isEnumItemRef(ceb);
				if(!pass) {
					break;
				}
	        }
        }
        return pass;
    }
    //枚举项均未被引用时返回true
    private boolean isEnumItemRef(CtpEnumBean ceb) {
    	boolean pass = true;
    	List<CtpEnumItem> list=ceb.getItems();
		for(int j=0;list!=null&&j<list.size();j++){
			CtpEnumItem cei=list.get(j);
			if("Y".equals(cei.getIfuse())){//枚举项被引用
				pass=false;
				break;
			}
		}
		return pass;
    }
    /**
     * Checks ids in order and stops at the first item with a problem. For that item "isRef" beats
     * "isSystem", and both beat "hasMore" (the item has child items in the cache). Example: an
     * item with children and ifuse "Y" yields "isRef".
     */
    public String validateEnumItemDel(String ids) throws BusinessException{
        String returnStr="success";
        boolean temp=true;
        String[] idList=ids.split(",");
        CtpEnumItem cei;
        for(int i=0;i<idList.length && temp;i++){
            Long id=Long.parseLong(idList[i]);
            cei=getCtpEnumItem(id);
            // Sets "hasMore" but still checks the same item's reference and i18n state below,
            // which return at once and take precedence.
            for(CtpEnumItem ctpEnumItem : ctpEnumItemCache.values()) {
            	if(ctpEnumItem.getParentId() != null && id != null && ctpEnumItem.getParentId().longValue() == id.longValue()) {
            		returnStr="hasMore";
                    temp=false;
                    break;
            	}
            }
            if("Y".equals(cei.getIfuse())){
                returnStr="isRef";
                temp=false;
                return returnStr;
            }else if(cei.getI18n()!=null&& 1== cei.getI18n().intValue()){//国际化的
                returnStr="isSystem";
                temp=false;
                return returnStr;
            }
        }
        return returnStr;
    }

    @Override
    public List<CtpEnumBean> getAllChildrenEnum(Long parentId) throws BusinessException {
        List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
        Map<Long, CtpEnumBean> allMap = getAllEnums();
        List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(allMap.values());
        for (CtpEnumBean ceb : list) {
            if (ceb.getParentId() != null && parentId != null && ceb.getParentId().longValue() == parentId.longValue()) {
                returnList.add(ceb);
            }
        }
        return returnList;
    }
}
