/*
 * Declares storage and lookup for template categories: save, update, get and delete by id, a get
 * that takes a parent id, listing by a selectType, a name lookup in other accounts through a
 * condition map, and an init plus two members that read or refresh a set of cached category ids.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.po.template.CtpTemplateCategory;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TemplateCategoryManager {

	public void save(CtpTemplateCategory ctpTemplateCategory);
	
	public void update(CtpTemplateCategory ctpTemplateCategory);

	public CtpTemplateCategory get(Long id);
	
	public CtpTemplateCategory getIncludeChildren(Long pId);

	public void delete(Long id);

	public void init();
	public List<CtpTemplateCategory> getTemplateCategorys(Long selectType);

	public Set<Long> getAllCacheTemplateCategoryIds();
	
	public void updateCache(CtpTemplateCategory ctpTemplateCategory);

	public List<CtpTemplateCategory> getTemplateCategorysInOtherAccountByName(Map<String, Long> condition);
}
