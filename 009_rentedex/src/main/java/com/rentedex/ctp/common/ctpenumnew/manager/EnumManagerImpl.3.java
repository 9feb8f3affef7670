package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.ctpenumnew.EnumComparator;
import com.rentedex.ctp.common.ctpenumnew.Enums;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ProcessInDataSource(name = DataSourceName.BASE)
public class EnumManagerImpl implements EnumManager {
	@Override
	public List<Map<String,Object>> getEnumListTree(Map<String, Object> map) throws BusinessException {
		List<Map<String,Object>> wapperMapList = new ArrayList<Map<String,Object>>();
		Long accountId = null;
		Map<String,Object> root =null;
		// enumType and roleType must be stored as Integer, because the cast throws
		// ClassCastException for any other type. A missing key counts as 0.
		int enumType = map.get("enumType")==null?0:(int)map.get("enumType");
		int roleType = map.get("roleType")==null?0:(int)map.get("roleType");
		// id may be any object whose text parses as a long, and 0 means the first load. Otherwise
		// Long.parseLong throws NumberFormatException.
		long treeId = map.get("id")==null?0:Long.parseLong(map.get("id").toString());
		String enumCondi = map.get("enumName")==null?"":map.get("enumName").toString();
		String itemCondi = map.get("itemName")==null?"":map.get("itemName").toString();
		boolean is4Search = false;
		// A non-empty enum name or item name switches the request into search mode.
		if(!"".equals(enumCondi) || !"".equals(itemCondi)){
			is4Search = true;
		}
		if(enumType == Enums.EnumTabType.SYSTEMENUM.getKey()){
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.system"));
			// The root node is returned only on the first load. Expand requests get just the
			// children of the requested node.
			if(treeId == 0)wapperMapList.add(root);
			// Search results are built as one full tree on the first request (id 0), so any later
			// expand request in search mode gets null instead of a level.
			if(is4Search && treeId != 0)return null;
			wapperMapList.addAll(getSysEnumTree(root, map));
		}else if(enumType == Enums.EnumTabType.PUBLICENUM.getKey()){
			//公用
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.public"));
			if(treeId == 0)wapperMapList.add(root);
			if(is4Search && treeId != 0)return null;
			// A search at the first load builds the whole matching tree in one go, and other
			// requests load one level lazily. Public enums are read with a null accountId.
			if(is4Search && treeId == 0)wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
			else wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
		}else if(enumType == Enums.EnumTabType.UNITIMAGEENUM.getKey()){
			//本单位
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.unitImageEnum.tab.label"));
			if(treeId == 0){
				wapperMapList.add(root);
			}
			if(is4Search && treeId != 0)return null;
			// Own-unit enums are scoped to the current user's login account, so a current user
			// must be present.
			User user = AppContext.getCurrentUser();
			accountId = user.getLoginAccount();
			if(is4Search && treeId == 0){
				wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
			}else{
				wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
			}
		}
		else if(enumType == Enums.EnumTabType.ORGENUM.getKey()){
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.account"));
			if(treeId == 0){
				wapperMapList.add(root);
			}
			if(roleType == Enums.EnumAdminRoleType.SYSTEMADMINENUM.getKey()){
				// A system admin without orgId gets only the root on the first load, or an empty
				// list on expand.
				if(map.get("orgId")==null)return wapperMapList;
				accountId = Long.parseLong(map.get("orgId").toString());
				if(is4Search && treeId != 0)return null;
				if(is4Search && treeId == 0){
					wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
				}else{
					wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
				}
			}else if(roleType == Enums.EnumAdminRoleType.ORGADMINENUM.getKey()){
				User user = AppContext.getCurrentUser();
				accountId = user.getLoginAccount();
				if(is4Search && treeId != 0)return null;
				if(is4Search && treeId == 0){
					wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
				}else{
					wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
				}
			}else if(roleType == -1){
				if(is4Search && treeId != 0)return null;
				if(is4Search && treeId == 0){
					wapperMapList.addAll(getOrgEnumTree(-1L, root, map, false));
				}else{
					wapperMapList.addAll(getOrgAsyncTree(-1L, root, map));
				}
			}
			return wapperMapList;
		}else if(enumType == Enums.EnumTabType.BUSINESSENUM.getKey()){
			//业务
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.business"));
			if(treeId == 0)wapperMapList.add(root);
			// For business enums, only org admins get children, and any other role gets at most
			// the root node.
			if(roleType == Enums.EnumAdminRoleType.ORGADMINENUM.getKey()){
				User user = AppContext.getCurrentUser();
				accountId = user.getLoginAccount();
				if(is4Search && treeId != 0)return null;
				if(is4Search && treeId == 0){
					wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
				}else{
					wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
				}
			}
		}else if(enumType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()){
			//业务覆盖枚举
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.business.image"));
			if(treeId == 0)wapperMapList.add(root);
			if(is4Search && treeId != 0)return null;
			User user = AppContext.getCurrentUser();
			accountId = user.getLoginAccount();
			if(is4Search && treeId == 0){
				wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
			}else{
				wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
			}
		}
		return wapperMapList;
	}
	
	private List<Map<String,Object>> getOrgAsyncTree(Long accountId,Map<String,Object> root,Map<String,Object> map) throws BusinessException{
		List<Map<String,Object>> wapperMapList = new ArrayList<Map<String,Object>>();
		Map<String,Object> wapperMap = null;
		
		// The node to expand comes from the request's id, and 0 or -1 means the top level.
		long treeId = map.get("id")==null?0:Long.parseLong(map.get("id").toString());
		CtpEnumBean currentCeb = getEnum(treeId);
		// If no enum bean has this id, the id is taken to be an enum item. Enumtype 3 marks a
		// category, and anything else is an enum.
		int type = currentCeb==null? Enums.EnumTreeNodeType.ENUMITEMNODE.getKey() :
				((currentCeb.getEnumtype().intValue()==3?Enums.EnumTreeNodeType.CATEGORYNODE.getKey():Enums.EnumTreeNodeType.ENUMNODE.getKey()));
		// Ids 0 and -1 both mean the tree root, so the top level is listed whatever the lookup
		// above returned.
		if(treeId == -1l || treeId == 0l){
			type = -1;
		}
		
		//获取枚举列表
		List<CtpEnumBean> list = new ArrayList<CtpEnumBean>();
		List<CtpEnumItem> allItemList = null;
		
		int enumType = map.get("enumType")==null?0:(int)map.get("enumType");
		list = getCtpEnumBeanListFromCache(enumType, accountId);
		// Beans the current user is not authorized for are dropped before the tree is built.
		list = filterByAuthorize(list, AppContext.currentUserId());
		if(type == -1 || type == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
			for (CtpEnumBean ctpEnumBean : list) {
				wapperMap = new HashMap<String,Object>();
				// At the top level, only beans without a parent (null or 0) are listed; nested
				// beans appear when their category is expanded.
				if((treeId == -1L || treeId == 0l) && ctpEnumBean.getParentId()!=null && ctpEnumBean.getParentId()!=0L)continue;
				// Below a category, only its direct children are kept; a bean with a null parent
				// never matches a non-zero treeId.
				if(!(treeId == -1L || treeId == 0l) && (ctpEnumBean.getParentId()==null || ctpEnumBean.getParentId()!=treeId)) continue;
				// Top-level beans point at the root's id (-1) so that the client nests them under
				// the root node.
				Object obj = (null==ctpEnumBean.getParentId() || ctpEnumBean.getParentId()==0)?root.get("id"):ctpEnumBean.getParentId();
				int nodeType = (ctpEnumBean.getEnumtype()==3)?
						Enums.EnumTreeNodeType.CATEGORYNODE.getKey():Enums.EnumTreeNodeType.ENUMNODE.getKey();
				if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
					wapperMap.put("iconSkin", "enumerationClassification");
				}else{
					wapperMap.put("iconSkin", "enumerateType");
				}
				wapperMap.put("id", ctpEnumBean.getId());
				wapperMap.put("pId", obj);
				wapperMap.put("name", ctpEnumBean.getEnumname()==null?"":ctpEnumBean.getEnumname());
				wapperMap.put("type", nodeType);
				wapperMap.put("accountId", ctpEnumBean.getOrgAccountId());
				wapperMap.put("hasmorelevel", hasMoreLevelEnumItemNew(ctpEnumBean));
				wapperMap.put("maxlevel", ctpEnumBean.getMaxDepth()==null?"0":ctpEnumBean.getMaxDepth());
				wapperMap.put("hasChildren", hasEnumChildren(ctpEnumBean.getId()));
				wapperMapList.add(wapperMap);
			}
		}
		else if(type == -1 || type == Enums.EnumTreeNodeType.ENUMNODE.getKey()){
			allItemList = getCtpEnumItem(treeId,0);
			for (CtpEnumItem ctpEnumItem : allItemList) {
				wapperMap = new HashMap<String,Object>();
				// An item without a parent item hangs directly under its enum.
				Object obj = (null==ctpEnumItem.getParentId() || ctpEnumItem.getParentId()==0)?ctpEnumItem.getRefEnumid():ctpEnumItem.getParentId();
				wapperMap.put("id", ctpEnumItem.getId());
				wapperMap.put("pId", obj);
				wapperMap.put("iconSkin", "enumerateType");
				wapperMap.put("name", ctpEnumItem.getShowvalue());
				wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				wapperMap.put("hasChildren", hasEnumItemChildren(ctpEnumItem.getId()));
				wapperMapList.add(wapperMap);
			}
		}//加载枚举项子节点
		else if(type == -1 || type == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){
			List<Long> ids = new ArrayList<Long>();
			ids.add(treeId);
			// Children of an item node are loaded with the item's own id as the root id.
			allItemList = getEnumItemByRootId(ids);
			for (CtpEnumItem ctpEnumItem : allItemList) {
				wapperMap = new HashMap<String,Object>();
				Object obj = (null==ctpEnumItem.getParentId() ||ctpEnumItem.getParentId()==0)?ctpEnumItem.getRefEnumid():ctpEnumItem.getParentId();
				wapperMap.put("id", ctpEnumItem.getId());
				wapperMap.put("pId", obj);
				wapperMap.put("iconSkin", "enumerateType");
				wapperMap.put("name", ctpEnumItem.getShowvalue());
				wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				wapperMap.put("hasChildren", hasEnumItemChildren(ctpEnumItem.getId()));
				wapperMapList.add(wapperMap);
			}
		}
		return wapperMapList;
	}
	
	private List<Map<String,Object>> getSysEnumTree(Map<String,Object> root,Map<String,Object> map) throws BusinessException{
		List<Map<String,Object>> wapperMapList = new ArrayList<Map<String,Object>>();
		Map<String,Object> wapperMap = null;
		long treeId = map.get("id")==null?0:Long.parseLong(map.get("id").toString());
		// An explicit type in the request takes precedence over looking up the bean by id.
		Object typeObj = map.get("type");
		int type=0;
		if(null!=typeObj){
			type = Integer.parseInt(typeObj.toString());
		}else{
			CtpEnumBean currentCeb = getEnum(treeId);
			type = currentCeb==null?Enums.EnumTreeNodeType.ENUMITEMNODE.getKey() :
					((currentCeb.getEnumtype().intValue()==3?Enums.EnumTreeNodeType.CATEGORYNODE.getKey():Enums.EnumTreeNodeType.ENUMNODE.getKey()));
		}
		if(treeId == -1l || treeId == 0l){
			type = -1;
		}
		//获取系统枚举列表
		List<CtpEnumBean> cebList = getSysEnums();
		EnumComparator cebc = new EnumComparator();
		// The sort fixes the order in which the system nodes are shown.
		Collections.sort(cebList, cebc);
		List<CtpEnumItem> allItemList = null;
		boolean isEdit = false;
		if(type == -1 || type == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
			for (CtpEnumBean ceb : cebList) {
				// isEdit is not reset per bean, so a bean whose flag is null takes the previous
				// bean's value; if the first bean's flag is null, it counts as false.
				if(null != ceb.isEdit()){
					isEdit = ceb.isEdit();
				}
				if (isEdit) {
					// With the edoc plugin present, every editable system enum is listed. Without
					// it, the ids below are left out.
					if(AppContext.hasPlugin("edoc"))
					{
						wapperMap = new HashMap<String,Object>();
						Object obj = (null==ceb.getParentId() || ceb.getParentId().longValue()==0)?root.get("id"):ceb.getParentId();
						int nodeType = (ceb.getEnumtype().intValue() == 3)?
								Enums.EnumTreeNodeType.CATEGORYNODE.getKey():Enums.EnumTreeNodeType.ENUMNODE.getKey();
						if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
							wapperMap.put("iconSkin", "enumerationClassification");
						}else{
							wapperMap.put("iconSkin", "enumerateType");
						}
						wapperMap.put("id", ceb.getId());
						wapperMap.put("pId", obj);
						wapperMap.put("name",getEnumName(ceb));
						wapperMap.put("type", nodeType);
						wapperMap.put("accountId", ceb.getOrgAccountId());
						wapperMap.put("hasmorelevel", hasMoreLevelEnumItemNew(ceb));
						wapperMap.put("maxlevel", ceb.getMaxDepth()==null?"0":ceb.getMaxDepth());
						wapperMap.put("hasChildren", hasEnumChildren(ceb.getId()));
						wapperMapList.add(wapperMap);
					}
					else
					{
						// without the edoc plugin, its enums are hidden
						if(!(ceb.getId().equals(1601L)||ceb.getId().equals(406L)||
						   ceb.getId().equals(402L)   ||
						   ceb.getId().equals(403L)      ||
						   ceb.getId().equals(404L)    ||
						   ceb.getId().equals(405L)      ||
						   ceb.getId().equals(411L)  ||
						   ceb.getId().equals(320L)	||
						   ceb.getId().equals(401L)
						   ))
						{
							wapperMap = new HashMap<String,Object>();
							Object obj = (null==ceb.getParentId() || ceb.getParentId().longValue()==0)?root.get("id"):ceb.getParentId();
							int nodeType = (ceb.getEnumtype().intValue() == 3)?
									Enums.EnumTreeNodeType.CATEGORYNODE.getKey():Enums.EnumTreeNodeType.ENUMNODE.getKey();
							if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
								wapperMap.put("iconSkin", "enumerationClassification");
							}else{
								wapperMap.put("iconSkin", "enumerateType");
							}
							wapperMap.put("id", ceb.getId());
							wapperMap.put("pId", obj);
							wapperMap.put("name",getEnumName(ceb));
							wapperMap.put("type", nodeType);
							wapperMap.put("accountId", ceb.getOrgAccountId());
							wapperMap.put("hasmorelevel", hasMoreLevelEnumItemNew(ceb));
							wapperMap.put("maxlevel", ceb.getMaxDepth()==null?"0":ceb.getMaxDepth());
							wapperMap.put("hasChildren", hasEnumChildren(ceb.getId()));
							wapperMapList.add(wapperMap);
						}
					}
				}
			}
		}
		else if(type == -1 || type == Enums.EnumTreeNodeType.ENUMNODE.getKey()){
			allItemList = getCtpEnumItem(treeId,0);
			for (CtpEnumItem ctpEnumItem : allItemList) {
				wapperMap = new HashMap<String,Object>();
				Object obj = (null==ctpEnumItem.getParentId() || ctpEnumItem.getParentId()==0)?ctpEnumItem.getRefEnumid():ctpEnumItem.getParentId();
				wapperMap.put("id", ctpEnumItem.getId());
				wapperMap.put("pId", obj);
				wapperMap.put("iconSkin", "enumerateType");
				wapperMap.put("name", ctpEnumItem.getShowvalue());
				wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				wapperMap.put("hasChildren", hasEnumItemChildren(ctpEnumItem.getId()));
				wapperMapList.add(wapperMap);
			}
		}//加载枚举项子节点
		else if(type == -1 || type == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){
			List<Long> ids = new ArrayList<Long>();
			ids.add(treeId);
			// For system enums, the children of an item are looked up by parent id.
			allItemList = getEnumItemByParentId(ids);
			for (CtpEnumItem ctpEnumItem : allItemList) {
				wapperMap = new HashMap<String,Object>();
				Object obj = (null==ctpEnumItem.getParentId() || ctpEnumItem.getParentId()==0)?ctpEnumItem.getRefEnumid():ctpEnumItem.getParentId();
				wapperMap.put("id", ctpEnumItem.getId());
				wapperMap.put("pId", obj);
				wapperMap.put("iconSkin", "enumerateType");
				wapperMap.put("name", ctpEnumItem.getShowvalue());
				wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				wapperMap.put("hasChildren", hasEnumItemChildren(ctpEnumItem.getId()));
				wapperMapList.add(wapperMap);
			}
		}
		return wapperMapList;
	}
}
