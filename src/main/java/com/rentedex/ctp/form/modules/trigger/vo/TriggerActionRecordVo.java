/*
 * Records which form rows a trigger update touched, using "tableName,id" strings as keys and
 * values, so the update links can be stored as JSON and read back later. setSourceMasterBean must
 * run before addMain2MainRecord or addMain2SubRecord, because both key their entries by the source
 * key it derives. The sub-table methods take their source key from the caller instead. toJSON
 * writes the object out, and initFromRecord fills memberId and the four relation maps back in from
 * such text.
 */
package com.rentedex.ctp.form.modules.trigger.vo;

import com.rentedex.ctp.form.bean.FormDataBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单触发跟新关系表记录对象
 */
public class TriggerActionRecordVo implements Serializable {

	private FormDataMasterBean sourceMasterBean;

	/**
	 * Derived from the source master bean by setSourceMasterBean. It stays null until then, so
	 * main-table entries added earlier would be filed under a null key.
	 */
	private String sorceKey;
	private Long memberId;// 记录表单更新操作人ID
	private Map<String,String> main2MainRecord = new LinkedHashMap<String,String>();//主表数据更新关系
	private Map<String,Map<String,List<String>>> main2SubRecord = new LinkedHashMap<String,Map<String,List<String>>>();//主表更新子表关系
	private Map<String,String> sub2MainRecord = new LinkedHashMap<String,String>();//子表更新主表关系
	private Map<String,String> sub2SubRecord = new LinkedHashMap<String,String>();//子表更新子表关系
	private FormTriggerRecord record;
	
	/**
	 * The map holds one target per source key, so a second call for the same source replaces the
	 * earlier target.
	 */
	public final void addMain2MainRecord(FormDataMasterBean toMasterBean) {
		this.main2MainRecord.put(sorceKey, getMapKeyOrValue(toMasterBean));
	}
	
	/**
	 * Gets the nested table-to-ids map for the source, or creates one, and adds the id as a string
	 * under the sub-table name. The put afterwards is what stores a newly created nested map. A
	 * null subDataId throws a NullPointerException on toString.
	 */
	public final void addMain2SubRecord(String subTableName,Long subDataId) {
		 Map<String,List<String>> orgSubDataIds = main2SubRecord.get(sorceKey);
		 if(orgSubDataIds == null){
			 orgSubDataIds = new LinkedHashMap<String,List<String>>();
		 }
		 FormUtil.addToMap(orgSubDataIds, subTableName, subDataId.toString(), true);
		 this.main2SubRecord.put(sorceKey, orgSubDataIds);
	}
	
	/**
	 * Key is the caller's sub-row string, and the value is the target master's "table,id". A
	 * repeated key overwrites the earlier target.
	 */
	public final void addSub2MainRecord(String nameAndId,FormDataMasterBean toMasterBean) {
		sub2MainRecord.put(nameAndId.replace(",", ","), getMapKeyOrValue(toMasterBean));
	}
	
	/**
	 * Same keying as addSub2MainRecord, but the target is a sub-table row.
	 */
	public final void addSub2SubRecord(String nameAndId,FormDataSubBean toSubDataBean) {
		sub2SubRecord.put(nameAndId.replace(",", ","), getMapKeyOrValue(toSubDataBean));
		
	}
	
	public final String toJSON(){
		return JSONUtil.toJSONString(this);
	}
	
	@SuppressWarnings("unchecked")
	public final void initFromRecord(String desc){
		// Cuts the text after the last '}' so that only the JSON object is parsed. If there is no
		// '}', lastIndexOf gives -1 and the substring is empty.
		String	recordJson = desc.substring(0, desc.lastIndexOf("}")+1);
		Map<String,?>	recordMap = JSONUtil.parseJSONString(recordJson, Map.class);
		
		// memberId must be stored as a JSON string. The cast fails on a number, and Long.valueOf
		// throws NumberFormatException when the key is absent.
		this.setMemberId(Long.valueOf((String)recordMap.get("memberId")));
		// Each map is replaced wholesale by the parsed one, and a key missing from the JSON leaves
		// that field null.
		this.setMain2MainRecord((Map<String,String>)recordMap.get("main2MainRecord"));
		this.setMain2SubRecord((Map<String,Map<String,List<String>>>)recordMap.get("main2SubRecord"));
		this.setSub2MainRecord((Map<String,String>)recordMap.get("sub2MainRecord"));
		this.setSub2SubRecord((Map<String,String>)recordMap.get("sub2SubRecord"));
	}
	
	public Long getMemberId() {
		return memberId;
	}
	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Map<String, String> getMain2MainRecord() {
		return main2MainRecord;
	}

	public void setMain2MainRecord(Map<String, String> main2MainRecord) {
		this.main2MainRecord = main2MainRecord;
	}

	public Map<String, Map<String, List<String>>> getMain2SubRecord() {
		return main2SubRecord;
	}

	public void setMain2SubRecord(Map<String, Map<String, List<String>>> main2SubRecord) {
		this.main2SubRecord = main2SubRecord;
	}

	public Map<String, String> getSub2MainRecord() {
		return sub2MainRecord;
	}

	public void setSub2MainRecord(Map<String, String> sub2MainRecord) {
		this.sub2MainRecord = sub2MainRecord;
	}

	public Map<String, String> getSub2SubRecord() {
		return sub2SubRecord;
	}

	public void setSub2SubRecord(Map<String, String> sub2SubRecord) {
		this.sub2SubRecord = sub2SubRecord;
	}

	/**
	 * Also recomputes the source key that the main-table add methods use.
	 */
	public void setSourceMasterBean(FormDataMasterBean sourceMasterBean) {
		this.sourceMasterBean = sourceMasterBean;
		this.sorceKey = getMapKeyOrValue(sourceMasterBean);
	}
	
	public FormTriggerRecord findRecord(){
		return this.record;
	}

	public void setRecord(FormTriggerRecord record) {
		this.record = record;
	}

	// 生成 "表名,数据id" 形式的记录键值
	private String getMapKeyOrValue(FormDataBean dataBean) {

		// Example: a bean whose table name is "formmain_a" and whose id field holds 42 gives
		// "formmain_a,42".
		FormTableBean tableBean = dataBean.getFormTable();
		return tableBean.getTableName() + "," + dataBean.getFieldValue(Enums.MasterTableField.id.getKey());
	
	}

}
