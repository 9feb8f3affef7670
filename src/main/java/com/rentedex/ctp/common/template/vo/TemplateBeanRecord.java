/*
 * Holds one batch of templates sharing a batchId, kept in an in-memory list that callers fill
 * through addTemplateToCacheList and then search, replace or remove by template id. Each lookup
 * scans the list in order and stops at the first id match, so any later duplicate id is never
 * reached.
 */
package com.rentedex.ctp.common.template.vo;

import com.rentedex.ctp.common.po.template.CtpTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类记录相同batchId的，但categroyId不同的一组模板<br>
 */
public class TemplateBeanRecord implements Serializable{
	private static final long serialVersionUID = 8431912154169527263L;
	private long batchId;//记录batchId，便于识别同一个共享批次的一组模板<br>
	private Long categroyId;//记录categroyId，为方便取categroyId<br>

	public Long getCategroyId() {
		return categroyId;
	}
	public void setCategroyId(Long categroyId) {
		this.categroyId = categroyId;
	}
	public long getBatchId() {
		return batchId;
	}
	public void setBatchId(long batchId) {
		this.batchId = batchId;
	}

	/**
	 * getTemplateCacheList returns this same list object and setTemplateCacheList stores the
	 * caller's list, so changes made on either side are shared.
	 */
	private List<CtpTemplate> templateCacheList = new ArrayList<CtpTemplate>();  //记录相同batchId的，但categroyId不同的一组模板<br>

    public void addTemplateToCacheList(CtpTemplate template){
        templateCacheList.add(template);
    }
    public List<CtpTemplate> getTemplateCacheList(){
    	return templateCacheList;
    }
    public void setTemplateCacheList(List<CtpTemplate> templateCacheList){
    	this.templateCacheList = templateCacheList;
    }
    public CtpTemplate getTemplate(Long id) {
        for (int i = 0; i < this.templateCacheList.size(); i++) {
            CtpTemplate ctpTemplate = this.templateCacheList.get(i);
            if(ctpTemplate.getId().equals(id)){
                return ctpTemplate;
            }
        }
        return null;
    }
    /**
     * Replaces the first entry with the same id at its own index, keeping the list order; with no
     * match the list is left unchanged, yet newTemplate is still returned.
     */
    public CtpTemplate updateCtpTemplate2Cache(CtpTemplate newTemplate) {
        for (int i = 0; i < this.templateCacheList.size(); i++) {
            CtpTemplate ctpTemplate = this.templateCacheList.get(i);
            if(ctpTemplate.getId().longValue() == newTemplate.getId().longValue()){
            	this.templateCacheList.remove(i);
            	this.templateCacheList.add(i,newTemplate);
                return newTemplate;
            }
        }
        return newTemplate;
    }
    /**
     * The long id is boxed for getTemplate; the removal then goes through List.remove(Object),
     * which relies on CtpTemplate's equals.
     */
    public void removeFlowTemplate(long id) {
    	CtpTemplate tempTemplate =this.getTemplate(id);
    	if(tempTemplate!=null){
    		this.templateCacheList.remove(tempTemplate);
    	}
    }
}
