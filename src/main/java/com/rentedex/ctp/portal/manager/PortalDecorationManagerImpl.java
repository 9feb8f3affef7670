/*
 * Manages layout records through PortalDecorationDao and keeps vPortalEngineManager's cache in
 * step. Save and update write the record and then put it into the cache. deleteById refuses
 * layouts whose code pageManager reports as used, then deletes the record and removes the cache
 * entry. Reads by numeric id and the listings go to the DAO, while the string-key lookup, the
 * converted list and the layout types go through vPortalEngineManager. getDecorationHtml resolves
 * the template file either under the application folder or through fileManager and lets LayoutUtil
 * build the HTML.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.dao.PortalDecorationDao;
import com.rentedex.ctp.portal.designer.util.LayoutUtil;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.portal.space.manager.PageManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 门户推荐布局管理接口类实现
 */
public class PortalDecorationManagerImpl implements PortalDecorationManager
{
	/**
	 * Used only by existsName, to record a failed lookup.
	 */
	private static final Log logger = LogFactory.getLog(PortalDecorationManagerImpl.class);
	
	private PortalDecorationDao portalDecorationDao;
	private FileManager fileManager;
	/**
	 * Holds the layout cache; it must be set through setvPortalEngineManager before saving,
	 * updating, deleting or any cache-based lookup.
	 */
	private VPortalEngineManager vPortalEngineManager;

	/**
	 * Used only to check whether a layout is in use before it is deleted.
	 */
	private PageManager pageManager;

	public void setFileManager(FileManager fileManager)
	{
		this.fileManager = fileManager;
	}

	public void setPortalDecorationDao(PortalDecorationDao portalDecorationDao)
	{
		this.portalDecorationDao = portalDecorationDao;
	}
	
	/**
	 * The DAO is written first, so a save that throws leaves the cache untouched.
	 */
	@Override
	public void save(PortalDecoration portalDecoration) throws BusinessException {
		portalDecorationDao.save(portalDecoration);
		
		vPortalEngineManager.putPortalDecorationIntoCache(portalDecoration);
	}

	@Override
	public void deleteById(Long id) throws BusinessException {
		// If no layout is found, getCode throws a NullPointerException.
		PortalDecoration decoration = vPortalEngineManager.getPortalDecoration(id);
		String code = decoration.getCode();
		
		//删除之前需要校验模板是否已经被使用了
		boolean isUsed = pageManager.isUsedPortalDecoration(code);
		// A layout whose code some page uses cannot be deleted; the record and its cache entry
		// both stay.
		if(isUsed){
			throw new BusinessException(ResourceUtil.getString("portal.laout.alert14"));
		}
		
		// The record is deleted before the cache entry is removed.
		portalDecorationDao.deleteById(id);
		
		vPortalEngineManager.removePortalDecorationFromCache(id);
	}

	@Override
	public FlipInfo getDecorations(FlipInfo fi, Map<String, Object> map) throws BusinessException {
		return portalDecorationDao.getDecorations(fi, map);
	}

	@Override
	public PortalDecoration getDecorationById(Long id) throws BusinessException {
		return portalDecorationDao.getDecorationById(id);
	}

	/**
	 * Returns "" when there is no layout, no path or no readable file. A path starting with
	 * /portal is a file under the application folder, with layout.html swapped for layout_d.html:
	 * "/portal/a/layout.html" reads "/portal/a/layout_d.html". Any other path is parsed as a
	 * stored file id, and non-digit text throws NumberFormatException.
	 */
	@Override
	public String getDecorationHtml(PortalDecoration portalDecoration,boolean fromSpace) throws BusinessException {
		String html = "";
		if(portalDecoration != null && portalDecoration.getPath()!=null){
			File file = null;
			if(portalDecoration.getPath() != null && portalDecoration.getPath().startsWith("/portal")){
				file = new File(SystemEnvironment.getApplicationFolder() + portalDecoration.getPath().replace("layout.html", "layout_d.html"));
			}else{
				file = fileManager.getFile(Long.parseLong(portalDecoration.getPath()));
			}
			
			if(file != null && file.isFile()){
		    	html = LayoutUtil.getSectionLayoutHtml(file,fromSpace);
			}
		}
		return html;
	}
	
	/**
	 * When no record exists, id and code are null and html is "".
	 */
	@Override
	public Map<String, String> getDecorationHtml(Long portalDecorationId,boolean fromSpace) throws BusinessException {
		PortalDecoration portalDecoration = getDecorationById(portalDecorationId);
		String html = getDecorationHtml(portalDecoration,fromSpace);
		
		String decorationId=portalDecoration == null ? null : portalDecoration.getId().toString();
		String decorationCode=portalDecoration == null ? null : portalDecoration.getCode();
		
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("id", decorationId);
		resultMap.put("code", decorationCode);
		resultMap.put("html", html);
		return resultMap;
	}

	@Override
	public List<PortalDecoration> getAllDecorations(String spaceId,String sectionLayoutId) throws BusinessException {
		return portalDecorationDao.getAllDecorations(spaceId,sectionLayoutId);
	} 

	@Override
	public Integer getMaxSort() throws BusinessException {
		return portalDecorationDao.getMaxSort();
	}

	@Override
	public List<com.rentedex.ctp.portal.space.decorations.PortalDecoration> getAllDecoration() {
		Map<String,  PortalDecoration> allPortalDecorationMap = this.vPortalEngineManager.getAllPortalDecorationFromCache();
		List<PortalDecoration> result1 = new ArrayList<PortalDecoration>(allPortalDecorationMap.values());
		Collections.sort(result1);
		List<com.rentedex.ctp.portal.space.decorations.PortalDecoration> result = new ArrayList<com.rentedex.ctp.portal.space.decorations.PortalDecoration>();
		for (PortalDecoration newPortalDecoration : result1) {
			com.rentedex.ctp.portal.space.decorations.PortalDecoration oldPortalDecoration=new com.rentedex.ctp.portal.space.decorations.PortalDecoration();
			oldPortalDecoration.setAddColumn(newPortalDecoration.getAddcolumn());
			oldPortalDecoration.setIsMutiple(newPortalDecoration.getIsmutiple()==1);
			oldPortalDecoration.setLayoutType(newPortalDecoration.getStype());
			oldPortalDecoration.setId(newPortalDecoration.getCode());
			oldPortalDecoration.setName(newPortalDecoration.getName());
			oldPortalDecoration.setSort(newPortalDecoration.getSort());
			result.add(oldPortalDecoration);
		}
		return result;
	}
	
	@Override
	public PortalDecoration getDecoration(String id) {
		return vPortalEngineManager.getPortalDecoration(id);
	} 
	
	@Override
	public List<String> getAllLayoutType() {
		Map<String,  PortalDecoration> allPortalDecorationMap = this.vPortalEngineManager.getAllPortalDecorationFromCache();
		List<PortalDecoration> result = new ArrayList<PortalDecoration>(allPortalDecorationMap.values());
		List<String> layoutTypes = new ArrayList<>();
		for(PortalDecoration portalDecoration: result){
			if(!layoutTypes.contains(portalDecoration.getStype())){
				layoutTypes.add(portalDecoration.getStype());
			}
		}
		return layoutTypes;
	}
	
	@Override
	public int getAddColumnByDecoration(String id) {
		// A missing layout makes getAddcolumn throw a NullPointerException.
		PortalDecoration decoration = getDecoration(id);
		return decoration.getAddcolumn();
	}

	public void setvPortalEngineManager(VPortalEngineManager vPortalEngineManager) {
		this.vPortalEngineManager = vPortalEngineManager;
	}

	@Override
	public void update(PortalDecoration pd) {
		portalDecorationDao.update(pd);
		vPortalEngineManager.putPortalDecorationIntoCache(pd);
		
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean existsName(String id,String name) {
		boolean exist = false;
		try{
			List<PortalDecoration> list = portalDecorationDao.getAllDecorations("", "");
			if(null != list && !list.isEmpty()){
				for(Iterator iterator = list.iterator();iterator.hasNext();){
					PortalDecoration portalDecoration = (PortalDecoration) iterator.next();
					if(portalDecoration.getId().toString().equals(id)){
						continue;
					}
					if(portalDecoration.getName().equals(name) || ResourceUtil.getString(portalDecoration.getName()).equals(name)){
						exist = true;
						break;
					}
				}
			}
		}catch(Throwable e){
			logger.error("",e);
			exist = true;
		}
		return exist;
	}

	public void setPageManager(PageManager pageManager) {
		this.pageManager = pageManager;
	}

	@Override
	public PortalDecoration getSpaceCustomDecoration(String spaceIdStr,Long userId,Long loginAccount) {
		// Only a non-blank all-digit id reaches the DAO; anything else returns null. A digit
		// string too long for a long still makes Long.parseLong throw NumberFormatException.
		if(Strings.isNotBlank(spaceIdStr) && Strings.isDigits(spaceIdStr)){
			Long spaceId = Long.parseLong(spaceIdStr);
			return this.portalDecorationDao.getSpaceCustomDecoration(spaceId,userId,loginAccount);
		}
		return null;
		
	}
	
}
