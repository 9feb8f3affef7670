/*
 * Manages constant definitions through ConstDefDao and fills each loaded record's constValue from
 * ConstDefUtil by its key before returning it. Insert, delete and update first notify the
 * ConstDefCacheManager singleton as a modify listener and only then call the DAO, so the listener
 * has already run if the DAO write throws. Insert checks for an existing key through
 * findByConstKey first.
 */
package com.rentedex.ctp.common.constdef.manager;

import com.rentedex.ctp.common.constdef.ConstDefUtil;
import com.rentedex.ctp.common.constdef.cache.ConstDefCacheManager;
import com.rentedex.ctp.common.constdef.cache.IConstDefModifyListener;
import com.rentedex.ctp.common.constdef.dao.ConstDefDao;
import com.rentedex.ctp.common.constdef.exception.ConstDefException;
import com.rentedex.ctp.common.dao.support.page.Page;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.constdef.ConstDef;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.util.Assert;

@ProcessInDataSource(name = DataSourceName.BASE)
public class ConstDefManagerImpl implements ConstDefManager {

	private static final Log log = CtpLogFactory
			.getLog(ConstDefManagerImpl.class);
	/**
	 * Injected through the setter and must be set before any method is called, since every method
	 * reads it without a null check.
	 */
	private ConstDefDao constDefDao;

	public void setConstDefDao(ConstDefDao constDefDao) {
		this.constDefDao = constDefDao;
	}

	public List<ConstDef> getAll() {
		return constDefDao.getAll();
	}

	public Page listPage(int pageNo, int pageSize) {
		Page page = new Page();
		// The query covers every ConstDef row, and the page's result list is filled with current
		// values in place.
		page=constDefDao.listPage("select def from ConstDef def", pageNo, pageSize);
		List<ConstDef> list=(List<ConstDef>) page.getResult();
		this.updateConstValue(list);
		return page;
	}
	
	
	/**
	 * Pages with the page number and size from flipInfo, fills values, then swaps the type codes
	 * "1" to "4" for display labels (numeric, character, expression, macro replacement); any other
	 * code is left as it is, so a row with "3" comes back showing the expression label.
	 */
	public FlipInfo listPage(FlipInfo flipInfo,Map params) {
		Page page=constDefDao.listPage("select def from ConstDef def", flipInfo.getPage(), flipInfo.getSize());
		List<ConstDef> list=(List<ConstDef>) page.getResult();
		this.updateConstValue(list);
		for (ConstDef def : list) {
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
		// The total comes from the DAO page's count of all rows, not from the size of the current
		// page.
		flipInfo.setTotal(page.getTotalCount());
		return flipInfo;
	}
	

	public List<ConstDef> findByDescription(String descption) {
		// Spring's Assert throws IllegalArgumentException on null; lookup is by example, so only
		// the description field is set as a condition.
		Assert.notNull(descption, "查询条件不能为空: 描述");

		ConstDef condition = new ConstDef();

		condition.setConstDescription(descption);

		List<ConstDef> list = constDefDao.findByExample(condition);
		updateConstValue(list);
		return list;
	}

	public ConstDef findByConstKey(String constKey) {
		Assert.notNull(constKey, "查询条件不能为空: 键");
		ConstDef condition = new ConstDef();

		condition.setConstKey(constKey);

		List<ConstDef> list = constDefDao.findByExample(condition);

		// Takes the first match when several rows share the key, and stays null when none match,
		// which updateConstValue skips.
		ConstDef result=null;
		if(list!=null && list.size()!=0){
			result=list.get(0);
		}
		
		updateConstValue(result);

		return result;
	}

	public void insertConstDef(ConstDef constDef) throws ConstDefException {
		Assert.notNull(constDef, "常量定义不能为空");
		Assert.notNull(constDef.getConstKey(), "常量 键 不能为空");
		Assert.notNull(constDef.getConstDefine(), "常量定义不能为空");

		// Assert.isNull then throws IllegalArgumentException for a duplicate key before the
		// listener or DAO is touched.
		ConstDef exist = findByConstKey(constDef.getConstKey());

		Assert.isNull(exist, "操作失败, 键已存在");

		// 添加修改监听
		IConstDefModifyListener listener = ConstDefCacheManager.getInstance();
		listener.onAdd(constDef);
		
		constDefDao.add(constDef);
	}

	public void deleteConstDef(ConstDef constDef) throws ConstDefException {
		Assert.notNull(constDef, "常量定义不能为空");
		// Reloads by id so the listener and the DAO both work on the stored record rather than the
		// caller's copy.
		constDef = constDefDao.findById(constDef.getId());

		// 添加修改监听
		IConstDefModifyListener listener = ConstDefCacheManager.getInstance();
		listener.onDelete(constDef);
		
		constDefDao.delete(constDef);
	}

	/**
	 * Unlike insert, no existence check is made; the caller's object goes straight to the listener
	 * and then to the DAO.
	 */
	public void updateConstDef(ConstDef constDef) throws ConstDefException {
		Assert.notNull(constDef, "常量定义不能为空");
		Assert.notNull(constDef.getConstKey(), "常量 键 不能为空");
		Assert.notNull(constDef.getConstDefine(), "常量定义不能为空");
		
		// 添加修改监听
		IConstDefModifyListener listener = ConstDefCacheManager.getInstance();
		listener.onModify(constDef);
		
		constDefDao.update(constDef);
	}

	private void updateConstValue(ConstDef constDef) {
		if (constDef != null) {
			// Overwrites whatever constValue the record held with the value ConstDefUtil returns
			// for the key.
			String value = ConstDefUtil.getConstDefValue(constDef.getConstKey());
			constDef.setConstValue(value);
		}
	}

	private void updateConstValue(List<ConstDef> list) {
		if (list != null && list.size()!=0) {
			for (ConstDef constDef : list) {
				updateConstValue(constDef);
			}
		}
	}

	@Override
	public ConstDef findById(Long id) {
		return constDefDao.findById(id);
	}
}
