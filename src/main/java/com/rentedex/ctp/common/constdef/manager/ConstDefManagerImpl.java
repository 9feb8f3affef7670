/*
 * Provides constant-definition services on top of the injected ConstDefDao and the
 * ConstDefCacheManager singleton. Listing, description and key lookups fill each record's computed
 * value from ConstDefUtil by its key. Writes first check required fields with Spring Assert, then
 * notify the cache manager's modify listener, then write through the DAO. The DAO must be set
 * before any call.
 */
package com.rentedex.ctp.common.constdef.manager;

import com.rentedex.ctp.common.constdef.ConstDefUtil;
import com.rentedex.ctp.common.constdef.cache.ConstDefCacheManager;
import com.rentedex.ctp.common.constdef.cache.IConstDefModifyListener;
import com.rentedex.ctp.common.constdef.dao.ConstDefDao;
import com.rentedex.ctp.common.constdef.exception.ConstDefErrors;
import com.rentedex.ctp.common.constdef.exception.ConstDefException;
import com.rentedex.ctp.common.dao.support.page.Page;
import com.rentedex.ctp.common.po.constdef.ConstDef;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

public class ConstDefManagerImpl implements ConstDefManager {
	
	private static final Log log = LogFactory.getLog(ConstDefManagerImpl.class);
	
	private ConstDefDao constDefDao;
	
	
	public void setConstDefDao(ConstDefDao constDefDao) {
		this.constDefDao = constDefDao;
	}

	@Override
	public List<ConstDef> getAll() {
		return constDefDao.getAll();
	}

	@Override
	public Page listPage(int pageNo, int pageSize) {
		Page page = new Page();
		page =  constDefDao.listPage("select def from ConstDef def", pageNo, pageSize );
		List<ConstDef> list = (List<ConstDef>) page.getResult();
		updateConstValue(list);
		return page;
	}
	
	@Override
	public FlipInfo listPage(FlipInfo flipInfo, Map params) {
		// Paging comes from the FlipInfo, and the same FlipInfo is filled and returned.
		Page page =  constDefDao.listPage("select def from ConstDef def", flipInfo.getPage(), flipInfo.getSize() );
		List<ConstDef> list = (List<ConstDef>) page.getResult();
		updateConstValue(list);
		// Type codes 1 to 4 are replaced in place with display labels after the values are
		// computed, so the returned records carry labels instead of the codes; other codes are
		// left as they are.
		for(ConstDef def : list){
			if(StringUtils.equals(def.getConstType(), "3")){
				def.setConstType("表达式");
			}
			if(StringUtils.equals(def.getConstType(), "4")){
				def.setConstType("宏替换");
			}
			if(StringUtils.equals(def.getConstType(), "1")){
				def.setConstType("数值");
			}
			if(StringUtils.equals(def.getConstType(), "2")){
				def.setConstType("字符");
			}
		}
		flipInfo.setData(list);
		// The total comes from the query's total count, not the size of this page.
		flipInfo.setTotal(page.getTotalCount());
		return flipInfo;
	}




	@Override
	public List<ConstDef> findByDescription(String description) {
		// Assert.notNull throws IllegalArgumentException on a null description before any query
		// runs.
		Assert.notNull(description, "查询条件不能为空: 描述");
		ConstDef instance = new ConstDef();
		instance.setConstDescription(description);
		List<ConstDef> list = constDefDao.findByExample(instance);
		updateConstValue(list);
		return list;
	}

	@Override
	public ConstDef findByConstKey(String constKey) {
		Assert.notNull(constKey, "查询条件不能为空: 键");
		ConstDef instance = new ConstDef();
		instance.setConstKey(constKey);
		List<ConstDef> list = constDefDao.findByExample(instance);
		ConstDef result = null;
		// When several records share the key, only the first returned is used; an empty result
		// gives null, which updateConstValue skips.
		if(list != null && list.size() != 0){
			result = list.get(0);
		}
		updateConstValue(result);
		return result;
	}

	@Override
	public void insertConstDef(ConstDef constDef) throws ConstDefException {
		Assert.notNull(constDef, "常量定义不能为空");
		Assert.notNull(constDef.getConstKey(), "常量 键 不能为空");
		Assert.notNull(constDef.getConstDefine(), "常量定义不能为空");
		
		ConstDef exist = findByConstKey(constDef.getConstKey());
		// A duplicate key makes Assert.isNull throw IllegalArgumentException with the key-exists
		// message, so nothing is added.
		Assert.isNull(exist, ConstDefErrors.ADD_ERROR_KEY_EXISTS);
		
		// 自定义常量修改事件监听器
		IConstDefModifyListener modifyListener = ConstDefCacheManager.getInstance();
		// The listener hears about the record before the DAO saves it and assigns its id; if the
		// listener throws, nothing is saved.
		modifyListener.onAdd(constDef);
		constDefDao.add(constDef);
	}

	@Override
	public void deleteConstDef(ConstDef constDef) throws ConstDefException {
		Assert.notNull(constDef, "常量定义不能为空");
		// The record is reloaded by id so the listener and the delete both work on the persisted
		// instance rather than the argument.
		constDef = constDefDao.findById(constDef.getId());
		// 自定义常量修改事件监听器
		IConstDefModifyListener modifyListener = ConstDefCacheManager.getInstance();
		modifyListener.onDelete(constDef);
		constDefDao.delete(constDef);
	}

	@Override
	public void updateConstDef(ConstDef constDef) throws ConstDefException {
		Assert.notNull(constDef, "常量定义不能为空");
		Assert.notNull(constDef.getConstKey(), "常量 键 不能为空");
		Assert.notNull(constDef.getConstDefine(), "常量定义不能为空");
		// 自定义常量修改事件监听器
		IConstDefModifyListener modifyListener = ConstDefCacheManager.getInstance();
		// The listener sees the change before the DAO update runs.
		modifyListener.onModify(constDef);
		constDefDao.update(constDef);
	}

	private void updateConstValue(ConstDef instance){
		if(instance != null){
			// The value is computed from the key, not read from the record's stored fields.
			String constValue = ConstDefUtil.getConstDefValue(instance.getConstKey());
			instance.setConstValue(constValue);
		}
	}
	
	private void updateConstValue(List<ConstDef> list){
		if(list == null || list.size() == 0){
			return;
		}
		for(ConstDef instance : list){
			updateConstValue(instance);
		}
	}
	
	@Override
	public ConstDef findById(Long id) {
		return constDefDao.findById(id);
	}
	

}
