package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.EnumComparator;
import com.rentedex.ctp.common.ctpenumnew.EnumItemFilter;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;

/**
 * Enum manager backed by in-memory caches keyed by enum or item id; every call runs against the
 * BASE data source.
 */
@ProcessInDataSource(name=DataSourceName.BASE)
public class EnumManagerImpl implements EnumManager {

	private static final Log log = CtpLogFactory.getLog(EnumManagerImpl.class);

	// 用户枚举缓存
	private CacheMap<Long, CtpEnumBean> userCtpEnumsCache = cacheFactory.createLinkedMap("UserEnumCache");

	//用户分类(单位、部门、角色、岗位、用户)下的图片枚举
	private CacheMap<Long, CtpEnumBean> userAccountImageCache = cacheFactory.createLinkedMap("UserAccountImageCache");

  //业务单位级枚举
  	private CacheMap<Long, CtpEnumBean> businessEnumsCache = cacheFactory.createLinkedMap("BusinessEnumsCache");

  // 业务单位级图片枚举
  	private CacheMap<Long, CtpEnumBean> businessImageEnumsCache = cacheFactory.createLinkedMap("BusinessImageEnumsCache");

  // 枚举item缓存
  	private CacheMap<Long, CtpEnumItem> ctpEnumItemCache =
    			cacheFactory.createLinkedMap("EnumItemCache");


	@Override
  	public List<CtpEnumBean> exportEnums(boolean isAllPublic,List<Long> publicEnumIds,List<Long> unitIds,List<Long> enumIds) {

  	  Map<Long, CtpEnumBean> map = new HashMap<Long, CtpEnumBean>();

      Map<Long, CtpEnumBean> allMap = userCtpEnumsCache.toMap();

      for (Long key : allMap.keySet()) {
        CtpEnumBean bean = allMap.get(key);
        if (isAllPublic) {
          if (bean.getOrgAccountId()==null) {
            map.put(bean.getId(), bean);
            // A public bean (no org account) is already included, so the id and unit checks are
            // skipped for it.
            continue;
          }
        } else {
          for(Long publicEnumId : publicEnumIds){
            if (bean.getId().equals(publicEnumId)) {
              this.putEnumToMap(bean,map);
            }
          }
        }
        for (Long enumId : enumIds) {
          if(enumId.equals(bean.getId())){
            this.putEnumToMap(bean,map);
          }
        }
        // Unit matches add the bean alone; unlike the id lists, they do not pull in children of
        // type 3 enums.
        for (Long unitId : unitIds) {
          if (unitId.equals(bean.getOrgAccountId())) {
            map.put(bean.getId(), bean);
          }
        }
      }
      List<CtpEnumBean> list = new ArrayList<CtpEnumBean>();
      // Result order follows the HashMap, not the cache order.
      Iterator it = map.keySet().iterator();
      while(it.hasNext()){
        list.add(map.get(it.next()));
      }
      return list;
  	}

  	@Override
  	public void importEnums(Long parentId, int parentType, List<CtpEnumItem> items) throws BusinessException {
  	    // parentId must already be cached, because the bean is dereferenced at once.
  	    CtpEnumBean cacheEnumBean = userCtpEnumsCache.get(parentId);
        // A new enum may have no item list yet; an empty one lets the duplicate scan run.
        if(cacheEnumBean.getItems() == null){
          cacheEnumBean.setItems(new ArrayList<CtpEnumItem>());
        }
  	    for (CtpEnumItem item : items) {
  	      boolean enumItemExists = false;
          for (CtpEnumItem cacheItem : cacheEnumBean.getItems()) {
            // An incoming item counts as a duplicate if any cached item has the same enumvalue or
            // the same showvalue; duplicates are skipped, not merged.
            if(cacheItem != null && 
                    ((cacheItem.getEnumvalue() != null &&cacheItem.getEnumvalue().equals(item.getEnumvalue()))
                        || (cacheItem.getShowvalue() != null && cacheItem.getShowvalue().equals(item.getShowvalue())))){
                enumItemExists = true;
                break;
            }
          }
          if(enumItemExists){
              continue;
          }
          this.saveEnumItem(parentId,parentType,item);
        }
  	}

  	private void putEnumToMap(CtpEnumBean bean ,Map<Long, CtpEnumBean> map){
      // Type 3 enums also bring all their child enums. If loading children fails, the error is
      // logged and the parent stays in the map.
      if(bean.getEnumtype().equals(3)){
        map.put(bean.getId(), bean);
        try{
          List<CtpEnumBean> children =this.getAllChildrenEnum(bean.getId());
          for(CtpEnumBean child : children){
            map.put(child.getId(), child);
          }
        }catch(BusinessException e){
          log.error(e.getMessage(),e);
        }
      }else{
        map.put(bean.getId(), bean);
      }
    }

	@Override
	public void updateEnumCache(List<CtpEnum> enumList) throws BusinessException{
		if(enumList != null && enumList.size()>0){
			for(CtpEnum ctpEnum : enumList){
				if(ctpEnum == null){
					continue;
				}
				CtpEnumBean ceb = CtpEnumUtil.transCtpEnumToBean(ctpEnum);
		        // Depth starts at 0 on each rebuild; item updates raise it later.
		        ceb.setMaxDepth(0);
				updateCtpEnumBeanCace(ceb);
			}
		}
	}

	@Override
	public void updateEnumItemCache(List<CtpEnumItem> enumItemList) throws BusinessException{
		if(enumItemList != null && enumItemList.size()>0){
			for(CtpEnumItem item : enumItemList){
				CtpEnumBean ctpEnum = this.getEnum(item.getRefEnumid());
				// Items whose owning enum is not cached are skipped.
				if(ctpEnum == null){
					continue;
				}
				//更新CtpEnum中的纵向的items链
		        List<CtpEnumItem> items = this.updateEnumChildItemCache(ctpEnum, item);
		        ctpEnum.setItems(items);

		        if(ctpEnum.getMaxDepth() == null){
		            ctpEnum.setMaxDepth(0);
		          }
		          // maxDepth only grows: with maxDepth 2, an item of level 3 sets it to 3, and an
		          // item of level 1 leaves it at 2.
		          if(ctpEnum.getMaxDepth() != null && item.getLevelNum() != null && item.getLevelNum()>ctpEnum.getMaxDepth()){
		            ctpEnum.setMaxDepth(item.getLevelNum());
		          }

                //更新items缓存
		          ctpEnumItemCache.put(item.getId(), item);
                  log.info("updateEnumItemCache(List<CtpEnumItem> enumItemList)---ctpEnumItemCache更新");
		          //更新CtpEnum缓存
                  this.updateCtpEnumBeanCace(ctpEnum);
			}
		}
	}

	//用户图片枚举
	@Override
	public List<CtpEnumBean> getUserImageEnums() throws BusinessException {
	    return new ArrayList<CtpEnumBean>(userAccountImageCache.values());
	}
	/**
	 * A null accountId, or a bean with no org account, never matches, so the result is then empty.
	 */
	public List<CtpEnumBean> getUserImageEnums(Long accountId) throws BusinessException {
		List<CtpEnumBean> returnList =  new ArrayList<CtpEnumBean>();
		List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(userAccountImageCache.values());
		if(Strings.isNotEmpty(list)){
			for(CtpEnumBean ceb : list){
				if(ceb.getOrgAccountId()!=null && accountId!=null && ceb.getOrgAccountId().longValue()==accountId.longValue()){
					returnList.add(ceb);
				}
			}
		}
		//使enum有序
    	Collections.sort(returnList, new EnumComparator());

	    return returnList;
	}

	@Override
	public boolean isUserImageEnum(Long id) throws BusinessException {
		// Linear scan of the cached image enums; a null id returns false.
		boolean isImage = false;
		List<CtpEnumBean> list = this.getUserImageEnums();
		if(Strings.isNotEmpty(list)){
			for(CtpEnumBean ceb : list){
				if(ceb != null && ceb.getId()!=null && id!=null && ceb.getId().longValue()==id.longValue())
				{
					isImage = true;
					break;
				}
			}
		}

		return isImage;
	}
	@Override
    public boolean isUserImageEnum(CtpEnumBean ceb) throws BusinessException {
		// Enum type 4 marks an image enum.
		return ceb==null?false:ceb.getEnumtype().intValue()==4;
	}
	//业务图片枚举
	@Override
	public List<CtpEnumBean> getUserBusinessImageEnums() throws BusinessException {
	    return new ArrayList<CtpEnumBean>(this.businessImageEnumsCache.values());
	}
	public List<CtpEnumBean> getUserBusinessImageEnums(Long accountId) throws BusinessException {
        List<CtpEnumBean> returnList =  new ArrayList<CtpEnumBean>();
        List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(this.businessImageEnumsCache.values());
        if(Strings.isNotEmpty(list)){
            for(CtpEnumBean ceb : list){
                if(ceb.getOrgAccountId()!=null && accountId!=null && ceb.getOrgAccountId().longValue()==accountId.longValue()){
                    returnList.add(ceb);
                }
            }
        }
        //使enum有序
        Collections.sort(returnList, new EnumComparator());
        return returnList;
    }
    @Override
    public List<CtpEnumBean> getUserBusinessImageRootEnums(Long enumId,Long accountId) throws BusinessException {
        List<CtpEnumBean> childList = new ArrayList<CtpEnumBean>();
        // With no accountId, all cached business image enums are searched. enumId is unboxed and
        // must not be null. Only direct children are returned.
        List<CtpEnumBean> allEnums = accountId==null?getUserBusinessImageEnums():getUserBusinessImageEnums(accountId);
        for(CtpEnumBean metadata : allEnums){
            if(metadata.getParentId()!=null && metadata.getParentId().longValue()==enumId.longValue()){
                childList.add(metadata);
            }
        }
        return childList;
    }
    
    @Override
	public List<CtpEnumBean> getUserBusinessRootEnums(Long enumId,Long accountId) throws BusinessException {    	
        List<CtpEnumBean> childList = new ArrayList<CtpEnumBean>();
        List<CtpEnumBean> allEnums = accountId==null?getUserBusinessEnums():getUserBusinessEnums(accountId);
        for(CtpEnumBean metadata : allEnums){
            if(metadata.getParentId()!=null && metadata.getParentId().longValue()==enumId.longValue()){
                childList.add(metadata);
            }
        }
        return childList;
	}

	@Override
	public List<CtpEnumBean> getUserBusinessEnums() throws BusinessException {
	    return new ArrayList<CtpEnumBean>(this.businessEnumsCache.values());
	}

	@Override
	public List<CtpEnumBean> getUserBusinessEnums(Long accountId) throws BusinessException {
		List<CtpEnumBean> returnList =  new ArrayList<CtpEnumBean>();
		List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(this.businessEnumsCache.values());
		if(Strings.isNotEmpty(list)){
			for(CtpEnumBean ceb : list){
				if(ceb.getOrgAccountId()!=null && accountId!=null && ceb.getOrgAccountId().longValue()==accountId.longValue()){
					returnList.add(ceb);
				}
			}
		}
		//使enum有序
    	Collections.sort(returnList, new EnumComparator());
	    return returnList;

	}	
	
	@Override
	public List<CtpEnumItem> getFormRadioEnumItemList(long enumId, int level, long parentId, Long itemId, boolean addEmptyItem, boolean bizModel)
			throws BusinessException {
		List<CtpEnumItem> radioEnumList = new ArrayList<CtpEnumItem>();
		// enumId 0 yields an empty list without touching the cache.
		if(enumId!=0){
			radioEnumList = this.getCtpEnumItemByRefEnumIdAndLevel(enumId, 0, parentId, itemId, false);
		}
		//输出和录入的过滤逻辑
		if(!this.isUserImageEnum(enumId)&&null!=radioEnumList&&radioEnumList.size()>0){
			List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
			for (CtpEnumItem cei : radioEnumList) {
				//是否显示的过滤项(false)
				if(null!=cei.getOutputSwitch() && cei.getOutputSwitch().intValue()==0&&bizModel==false){
					continue;
				}
				//是否录入的过滤项(true)
				if(null!=cei.getState() && cei.getState().intValue()==0&&true==bizModel){
					continue;
				}
				newList.add(cei);
			}
			radioEnumList = newList;
		}
		return radioEnumList;
	}
	
	@Override
	public List<CtpEnumItem> getCtpEnumItemByRefEnumIdAndLevel(long enumId, int level, long parentId, Long itemId, boolean addEmptyItem)
			throws BusinessException {
		List<CtpEnumItem> enumList=new ArrayList<CtpEnumItem>();

		CtpEnumItem nullItem = null;
		if(addEmptyItem){
			nullItem = this.createEmptyEnum(level);
			enumList.add(0,nullItem);
		}
		List<CtpEnumItem> allEnum = getEmumItemByEmumId(enumId);
		boolean hasSelected = false;
		//去掉父子枚举
		long pid = parentId;
		// Passing the enum's own id as parentId means first-level items, which carry parentId 0.
		if(enumId==pid){
			pid = 0;
		}
		for (CtpEnumItem enumItem:allEnum) {
			if(enumItem.getLevelNum()!=null&&enumItem.getLevelNum()==level&&enumItem.getParentId()==pid){
				// itemId is unboxed and must not be null; the matching item is marked selected.
				if(enumItem.getId()==itemId.longValue()){
					enumItem.putExtraAttr("selected", "selected");
					hasSelected = true;
				}
				enumList.add(enumItem);
			}
		}
		// If nothing matched, the empty placeholder becomes the selection.
		if(!hasSelected && addEmptyItem){
			nullItem.putExtraAttr("selected", "selected");
		}
		return enumList;
	}
	
	@Override
	public CtpEnumItem createEmptyEnum(int level){
		CtpEnumItem nullItem = new CtpEnumItem();
		// Id 0 and enumvalue "0" make the placeholder match the default value4Db "0". State 2 is
		// non-zero, so the state 0 filters never drop it.
		nullItem.setId(0l);
		nullItem.setEnumvalue("0");
		nullItem.setShowvalue("");
		nullItem.setLevelNum(level);
		nullItem.setState(2);
		return nullItem;
	}
	@Override
	public List<CtpEnumItem> getFormSelectEnumItemList(Map<String, Object> params) throws BusinessException {
		boolean bizModel = params.get("bizModel")==null?false:(boolean)params.get("bizModel");
		boolean isFinalChild = params.get("isFinalChild")==null?false:(boolean)params.get("isFinalChild");
		// Defaults: enumId -1, enumLevel 0, value4Db "0" (an empty string also maps to "0"),
		// parentId 0. The boolean entries must be Boolean if present.
		Long enumId = params.get("enumId")==null?-1:Long.parseLong(String.valueOf(params.get("enumId")));
		int enumLevel = params.get("enumLevel")==null?0:Integer.parseInt(String.valueOf(params.get("enumLevel")));
		Object value = params.get("value");		
		//输出还是录入
		String value4Db = params.get("value4Db")==null?"0":String.valueOf(params.get("value4Db"));
		value4Db ="".equals(value4Db)?"0":value4Db;
		boolean isDataRelMulEnum = params.get("isDataRelMulEnum")==null ?false:(boolean)params.get("isDataRelMulEnum");
		Long parentId = params.get("parentId") ==null? 0l : ("".equals(params.get("parentId").toString())?0l:Long.parseLong(params.get("parentId").toString()));
		
		List<CtpEnumItem> enumList = null;				
		//最根部的枚举
		if(!bizModel){
			//是否存在isFinalChild的情况
			if(isFinalChild){
				enumList = this.getLastCtpEnumItem(enumId);
			} else{
				enumList = this.getCtpEnumItem(enumId,enumLevel);
			}
			
			if(value != null){
				//设置空选项
				CtpEnumItem nullItem = this.createEmptyEnum(enumLevel);
				enumList.add(0,nullItem);
				
				for (CtpEnumItem enumItem:enumList) {
					// Selection compares the item id as text with the raw value, so value must
					// hold the id.
					if(enumItem.getId().toString().equals(String.valueOf(value))){
						enumItem.putExtraAttr("selected","selected");
						break;
					}
				}
			} else {
				//设置空选项
				CtpEnumItem nullItem = this.createEmptyEnum(enumLevel);
				enumList.add(0,nullItem);
				nullItem.putExtraAttr("selected","selected");
			}
		} else {
			//是否存在isFinalChild的情况
			if(isFinalChild){
				enumList = this.getLastCtpEnumItem(enumId);
				//设置空选项
				CtpEnumItem nullItem = this.createEmptyEnum(enumLevel);
				enumList.add(0,nullItem);
				for (CtpEnumItem enumItem:enumList) {
					if(enumItem.getId().toString().equals(String.valueOf(value4Db))){
						enumItem.putExtraAttr("selected","selected");
						break;
					}
				}
			} else { //如果是多级的枚举
				// At level 0 the enum id is passed as parent, which selects first-level items.
				if(enumLevel == 0){
					long pid = 0;
					pid = enumId;
					// value4Db must parse as a long here; other text throws NumberFormatException.
					enumList = this.getCtpEnumItemByRefEnumIdAndLevel(enumId, enumLevel, pid, Long.parseLong(value4Db),true);
				} else if(isDataRelMulEnum) {
					enumList = this.getCtpEnumItem(enumId,enumLevel);
					//设置空选项
					CtpEnumItem nullItem = this.createEmptyEnum(enumLevel);
					enumList.add(0,nullItem);
					for (CtpEnumItem enumItem:enumList) {
						if(enumItem.getId().toString().equals(String.valueOf(value4Db))){
							enumItem.putExtraAttr("selected","selected");
							break;
						}
					}
				} else {
					enumList = this.getCtpEnumItemByRefEnumIdAndLevel(enumId, enumLevel, parentId, Long.parseLong(value4Db),true);
				}
			}
		}		
		
		// The same filtering as the radio list is applied. The placeholder survives both filters
		// because its outputSwitch is unset and its state is 2.
		if(null != enumList&&enumList.size()>0){
	    	List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
			for (CtpEnumItem cei : enumList) {
				//状态为不启用的，不显示
				if(bizModel){ //录入业务模型过滤条件
					boolean isStop4Input = null!=cei.getState() && cei.getState()==0;
					if(!isStop4Input){ //不录入的用state不启用来代替
						newList.add(cei);
					}
				} else { //输出显示过滤条件
					boolean isStop4Show = null!=cei.getOutputSwitch() && cei.getOutputSwitch()==0;
					//是否显示的过滤项(false)
					if(!isStop4Show){ //不显示的用outputSwitch不输出来代替
						newList.add(cei);
					}
				}
			}
			enumList = newList;
	    }

		// Only the first EnumItemFilter bean is invoked. The map order from the context decides
		// which one that is. It receives params and the filtered list.
		Map implMap = AppContext.getBeansOfType(EnumItemFilter.class);

	    if(implMap.size()>0){
            Iterator it = implMap.values().iterator();
            // 只调用第一个过滤器
            if (it.hasNext()) {
                    Object obj = it.next();
                    EnumItemFilter bean = (EnumItemFilter) obj;
                    bean.getFormSelectEnumItemList(params, enumList);
            }
		}

		return enumList;
	}

	/**
	 * 根据项 判断国际化及获取取值
	 * @param item 项
	 * @return 项取值
	 */
	private static String getShowValue(CtpEnumItem item) {
		String result = "";
		if(item != null) {
			result = item.getShowvalue();
			// With i18n 1, showvalue is a resource key. If the lookup returns null, the raw value
			// is used.
			if(item.getI18n() != null && item.getI18n().intValue() == 1) {
				result = ResourceUtil.getStringByParams(item.getShowvalue());
				if(result == null) {
					result = item.getShowvalue();
				}
			}
		}
		return result;
	}
	/**
	 * 根据项 判断国际化及获取名称
	 * @param enumb 项
	 * @return 项名称
	 */
	private static String getEnumName(CtpEnum enumb) {
		String result = "";
		if(enumb != null) {
			result = enumb.getEnumname();
			if(enumb.getI18n() != null && enumb.getI18n().intValue() == 1) {
				result = ResourceUtil.getStringByParams(enumb.getEnumname());
				if(result == null) {
					result = enumb.getEnumname();
				}
			}
		}
		return result;
	}
	
	/**
	 * Emits one block per parent that has enabled children, for example '5':{'7':'A','8':'B'},
	 * with a trailing comma. It then recurses depth-first one level down. Parents with no enabled
	 * child emit nothing.
	 */
	private void getEnumTreeData(StringBuilder returnStr, Long refEnumId, Long thisItemId, int  level) throws BusinessException{
		List<CtpEnumItem> tempSubEnums = this.getCtpEnumItem(refEnumId, level);
		List<CtpEnumItem> subEnums = new ArrayList<CtpEnumItem>();
		int belong =0;
		for (CtpEnumItem e : tempSubEnums) {
			// Only children with a non-null, non-zero state are kept.
			if(thisItemId.equals(e.getParentId()) && e.getState()!=null && e.getState()!=0){
				belong++;
				subEnums.add(e);
			}
		}
		
		if(belong!=0){
			int size = belong;
			int count = 0;
			returnStr.append("'"+thisItemId+"':{");
			for (CtpEnumItem e: subEnums) {
				count++;
				// Single quotes in names are escaped as &apos; so they cannot end the quoted
				// value.
				returnStr.append("'"+e.getId()+"':'"+e.getShowvalue().replace("'", "&apos;")
						+(count==size?"'":"',"));						
			}
			returnStr.append("},");
			level++;
			int tempLevel = level;
			for(CtpEnumItem e : subEnums){
				this.getEnumTreeData(returnStr, refEnumId, e.getId(), tempLevel);
			}
			
		} 
	}
	@Override
	public String getEnumString(Long parentEnumId) throws BusinessException {
		 StringBuilder returnStr = new StringBuilder();
		returnStr.append("{");
		//非起始父项id
		Set<CtpEnumItem> enumItemIds = new HashSet<CtpEnumItem>();
	    	// 第一级枚举项
		List<CtpEnumItem> enumItems = getFirstLevelItemsByEmumId(parentEnumId);
		
		//过滤停用的item
		List<CtpEnumItem> useEnumItems = new ArrayList<CtpEnumItem>(enumItems.size());
		for(CtpEnumItem item:enumItems){
			Integer itemStatus = item.getState();
			if(itemStatus!=null &&  itemStatus.intValue()!=0){
				useEnumItems.add(item);
			}
		}
		
		int size = useEnumItems.size();
		int count = 0;
		returnStr.append("'"+parentEnumId+"':{");
		for(CtpEnumItem e1 : useEnumItems){
			count++;
			//记录出现的父项，用来做唯一化
			enumItemIds.add(e1);
			returnStr.append("'"+e1.getId()+"':'"+e1.getShowvalue().replace("'", "&apos;")
					+(count==size?"'":"',"));			
		}
		returnStr.append("},");
		for (CtpEnumItem e : enumItemIds) {
			this.getEnumTreeData(returnStr, e.getRefEnumid(), e.getId(), 1);
		}
		int enumLength = returnStr.length();
		if(enumLength<=1){
			return returnStr.append("}").toString();
		}
		// Drops the trailing comma of the last block before closing the brace.
		return returnStr.substring(0, enumLength-1)+"}";
	}
	@Override
	public String getENameById(Long id) throws BusinessException {
		// A null id, or an id with no cached enum, gives an empty name.
		if(id == null){
			return "";
		}
		CtpEnumBean eb = this.getEnum(id);
		if(eb != null) {
			return eb.getEnumname();
		}
		return "";
	}
	
	@Override
	public String getEItemNameById(Long id) throws BusinessException{
		CtpEnumItem item = getCacheEnumItem(id);
		if(item != null){
			return item.getShowvalue();
		}
		return "";
	}
}
