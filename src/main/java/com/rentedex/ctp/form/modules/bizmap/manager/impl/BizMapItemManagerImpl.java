/*
 * Stores, deletes and reads business map items through BizMapItemDao, and turns stored items into
 * BizMapItemBo objects for display. The save, delete and get methods pass straight to the DAO.
 * getBizMapItemBo loads a map's items and asks BizMapManager for each item's open-type URL. When
 * rights checking is requested, it also drops items that BizMapManager.checkLinkRight rejects.
 * Both collaborators are set through setters and must be in place before any call.
 */
package com.rentedex.ctp.form.modules.bizmap.manager.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.bizmap.BizMapItemBo;
import com.rentedex.ctp.form.modules.bizmap.dao.BizMapItemDao;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapItemManager;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

/**
 *  业务地图：元素Manager
 */
public class BizMapItemManagerImpl implements BizMapItemManager {

	private BizMapItemDao bizMapItemDao;
	/**
	 * Used both to resolve each item's link URL and to check link rights, so item conversion
	 * depends on the map manager's link logic.
	 */
	private BizMapManager bizMapManager;
	

	public void setBizMapManager(BizMapManager bizMapManager) {
		this.bizMapManager = bizMapManager;
	}
	
	public void setBizMapItemDao(BizMapItemDao bizMapItemDao) {
		this.bizMapItemDao = bizMapItemDao;
	}

	@Override
	public void saveBizMapItem(CtpBizMapItem item) throws BusinessException {
		bizMapItemDao.saveBizMapItem(item);
	}
	@Override
	public void saveBizMapItem(List<CtpBizMapItem> itemList) throws BusinessException {
		bizMapItemDao.saveBizMapItem(itemList);
	}

	@Override
	public void deleteBizMapItem(List<Long> mapIds) throws BusinessException {
		bizMapItemDao.deleteBizMapItem(mapIds);
	}

	@Override
	public void deleteBizMapItem(Long mapId) throws BusinessException {
		bizMapItemDao.deleteBizMapItem( mapId);
	}

	@Override
	public List<CtpBizMapItem> getBizMapItem(Long mapId) throws BusinessException {
		return bizMapItemDao.getBizMapItem(mapId);
	}

	@Override
	public List<CtpBizMapItem> getBizMapItemByMapIds(List<Long> mapIds) throws BusinessException {
		return bizMapItemDao.getBizMapItemByMapIds(mapIds);
	}

	/**
	 * Takes the filtered path when isValRight is true; otherwise every item of the map is
	 * converted, in the order the DAO returns them.
	 */
	@Override
	public List<BizMapItemBo> getBizMapItemBo(Long mapId, boolean isValRight) throws BusinessException {
		List<BizMapItemBo> boList = new ArrayList<BizMapItemBo>();
		if(isValRight) {
			boList = getBizMapItemBoByRight(mapId);
		} else {
			boList = getBizMapItemBo(mapId);
		}
		return boList;
	}

	private List<BizMapItemBo> getBizMapItemBo(Long mapId) throws BusinessException {
		List<BizMapItemBo> boList = new ArrayList<BizMapItemBo>();
		List<CtpBizMapItem> itemList = getBizMapItem(mapId);
		for(CtpBizMapItem item : itemList) {
			boList.add(convertItem2Bo(item));
		}
		return boList;
	}

	/**
	 * Keeps an item only if checkLinkRight accepts its params and it is not an info-manage item
	 * shown in view mode whose resolved URL is blank. The URL is known only after conversion, so
	 * that check comes after convertItem2Bo.
	 */
	private List<BizMapItemBo> getBizMapItemBoByRight(Long mapId) throws BusinessException {
		List<BizMapItemBo> boList = new ArrayList<BizMapItemBo>();
		List<CtpBizMapItem> itemList = getBizMapItem(mapId);
		for(CtpBizMapItem item : itemList) {
			Map<String, String> params = item.getParams();
			if(bizMapManager.checkLinkRight(params)) {
				BizMapItemBo bo = convertItem2Bo(item);
				Map<String, String> param = bo.getParams();
				//地图关联项是信息管理表单查看，但从信息管理后台无法获取到链接信息，则不显示该地图
				if(String.valueOf(Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey()).equals(param.get("sourceType")) 
					&& String.valueOf(Enums.LinkShowType.VIEW.getKey()).equals(param.get("linkShowType")) 
					&& Strings.isBlank(bo.getUrl())) {
					continue;
				} else {
					boList.add(bo);
				}
			}
		}
		return boList;
	}

	/**
	 * urls[0] is read as the item type and urls[1] as the URL: for example {"3", "/a"} gives
	 * itemType 3 and url "/a", and a non-numeric urls[0] gives type 0 through NumberUtils.toInt. A
	 * null or empty array leaves both fields unset.
	 */
	private BizMapItemBo convertItem2Bo(CtpBizMapItem item) throws BusinessException {
		Map<String, String> params = item.getParams();
		BizMapItemBo bo = new BizMapItemBo();
		BeanUtils.convert(bo, item);
		String[] urls = bizMapManager.getLinkOpenTypeUrl(params);
		if(urls!=null &&urls.length>0){
			bo.setUrl(urls[1]);
			bo.setItemType(NumberUtils.toInt(urls[0]));
		}
		return bo;
	}
	
	
}
