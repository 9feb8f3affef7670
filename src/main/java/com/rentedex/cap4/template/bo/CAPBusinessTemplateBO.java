/*
 * Carries one business template between three shapes: a JSON-style map (importFromJSon and
 * exportToJSon), the persisted CAPBusinessTemplate record (importFromPO and exportToPO), and a
 * smaller map for a design view (exportToMapForDesign). Every scalar is held as text, so imports
 * turn numbers and dates into strings and exportToPO parses them back, defaulting or nulling the
 * blank optional values. The column and org child lists travel only through the JSON path, and
 * each child converts itself through its own importFromJSon and exportToJSon. The id, client,
 * goodId and goodName values are inherited and are read and written here alongside the local
 * fields.
 */
package com.rentedex.cap4.template.bo;

import com.rentedex.cap4.template.constant.CAPBusinessEnum;
import com.rentedex.cap4.template.po.CAPBusinessTemplate;
import com.rentedex.cap4.template.util.CAPParamUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CAPBusinessTemplateBO extends AbstractMallBO<CAPBusinessTemplate> implements Cloneable {

	private String name;
	private String createDate;
	private String modifyDate;
	private String createMemberId;
	private String createMemberName;
	private String modifyMemberId;
	private String modifyMemberName;
	private String templateType;
	/**
	 * Integer held as text; exportToPO turns a blank value into 0, while SortComparator parses it
	 * directly and so needs integer text.
	 */
	private String sort;
	private String state;
	private String eggId;
	private String pathId;
	/**
	 * Integer held as text; both imports fall back to the NEED_FRAME type when the source has no
	 * value.
	 */
	private String frameType;
	
	/**
	 * Filled only by importFromJSon and only when its key is present; importFromPO leaves both
	 * child lists as they were.
	 */
	private List<CAPBusinessColumnBO> capBusinessColumnBOs;
	private List<CAPBusinessOrgBO> capBusinessOrgBOs;
	
	/**
	 * Map keys shared by the JSON import and export, so a key renamed here changes the wire format
	 * on both sides at once.
	 */
	public static final String NAME = "name";
	public static final String CREATE_DATE = "createDate";
	public static final String MODIFY_DATE = "modifyDate";
	public static final String CREATE_MEMBER_ID = "createMemberId";
	public static final String CREATE_MEMBER_NAME = "createMemberName";
	public static final String MODIFY_MEMBER_ID = "modifyMemberId";
	public static final String MODIFY_MEMBER_NAME = "modifyMemberName";
	public static final String TEMPLATE_TYPE = "templateType";
	public static final String SORT = "sort";
	public static final String CLIENT = "client";
	public static final String STATE = "state";
	public static final String EGG_ID = "eggId";
	public static final String PATH_ID = "pathId";
	public static final String FRAME_TYPE = "frameType";
	
	public static final String CAP_BUSINESS_COLUMNBOS = "capBusinessColumnBOs";
	public static final String CAP_BUSINESS_ORGBOS = "capBusinessOrgBOs";
	/**
	 * Written only by exportToMapForDesign, from the enum looked up by the numeric template type.
	 */
	public static final String TEMPLATE_TYPE_NAME = "templateTypeName";
	public static final String TEMPLATE_TYPE_ALIAS = "templateTypeAlias";

	@Override
	public void importFromJSon(Map<String, Object> jsonObject) {
		
		this.id = (String)jsonObject.get("id");
		this.name = (String)jsonObject.get(NAME);
		this.createDate = (String)jsonObject.get(CREATE_DATE);
		this.modifyDate = (String)jsonObject.get(MODIFY_DATE);
		this.createMemberId = (String)jsonObject.get(CREATE_MEMBER_ID);
		this.createMemberName = (String)jsonObject.get(CREATE_MEMBER_NAME);
		this.modifyMemberId = (String)jsonObject.get(MODIFY_MEMBER_ID);
		this.modifyMemberName = (String)jsonObject.get(MODIFY_MEMBER_NAME);
		this.templateType = (String)jsonObject.get(TEMPLATE_TYPE);
		this.client = (String)jsonObject.get(CLIENT);
		this.sort = (String)jsonObject.get(SORT);
		this.state = (String)jsonObject.get(STATE);
		this.goodId = (String)jsonObject.get("goodId");
		this.goodName = (String)jsonObject.get("goodName");
		this.eggId = (String)jsonObject.get(EGG_ID);
		this.pathId = (String)jsonObject.get(PATH_ID);
		// A missing frameType becomes the NEED_FRAME type; String.valueOf also turns a non-string
		// value into text instead of failing.
		this.frameType = String.valueOf(jsonObject.get(FRAME_TYPE) == null ? CAPBusinessEnum.TemplateFrameType.NEED_FRAME.getType() : jsonObject.get(FRAME_TYPE));
		// The child lists are rebuilt only when their key is present; a missing key keeps whatever
		// list this object already held.
		if(jsonObject.get(CAP_BUSINESS_COLUMNBOS) != null){
			// Each element map is handed to a fresh child BO, so element order in the input is
			// kept in the list.
			List<Map<String,Object>> list = CAPParamUtil.getParamsListByKey(jsonObject, CAP_BUSINESS_COLUMNBOS);
			capBusinessColumnBOs = new ArrayList<CAPBusinessColumnBO>();
			CAPBusinessColumnBO capBusinessColumnBO;
			for(Map<String,Object> map : list){
				capBusinessColumnBO = new CAPBusinessColumnBO();
				capBusinessColumnBO.importFromJSon(map);
				capBusinessColumnBOs.add(capBusinessColumnBO);
			}
		}
		if(jsonObject.get(CAP_BUSINESS_ORGBOS) != null){
			List<Map<String,Object>> list = CAPParamUtil.getParamsListByKey(jsonObject, CAP_BUSINESS_ORGBOS);
			capBusinessOrgBOs = new ArrayList<CAPBusinessOrgBO>();
			CAPBusinessOrgBO capBusinessOrgBO;
			for(Map<String,Object> map : list){
				capBusinessOrgBO = new CAPBusinessOrgBO();
				capBusinessOrgBO.importFromJSon(map);
				capBusinessOrgBOs.add(capBusinessOrgBO);
			}
		}
	}

	@Override
	public void importFromPO(CAPBusinessTemplate capBusinessTemplate) throws BusinessException {
		// String.valueOf turns a null id or date into the text "null", not into null or an empty
		// string.
		this.id = String.valueOf(capBusinessTemplate.getId());
		this.name = capBusinessTemplate.getName();
		this.createDate = String.valueOf(capBusinessTemplate.getCreateDate());
		this.modifyDate = String.valueOf(capBusinessTemplate.getModifyDate());
		this.createMemberId = String.valueOf(capBusinessTemplate.getCreateMember());
		// Display names for the creator and modifier come from the member record fetched by id
		// through the orgManager bean.
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		this.createMemberName = orgManager.getMemberById(capBusinessTemplate.getCreateMember()).getName();
		this.modifyMemberId = String.valueOf(capBusinessTemplate.getModifyMember());
		this.modifyMemberName = orgManager.getMemberById(capBusinessTemplate.getModifyMember()).getName();
		// Nullable numeric columns become empty strings here, which is the blank form that
		// exportToPO checks for.
		this.templateType = capBusinessTemplate.getTemplateType()==null?"":String.valueOf(capBusinessTemplate.getTemplateType());
		this.client = capBusinessTemplate.getClient()==null?"":String.valueOf(capBusinessTemplate.getClient());
		this.sort = capBusinessTemplate.getSort()==null?"":String.valueOf(capBusinessTemplate.getSort());
		this.state = capBusinessTemplate.getState()==null?"":String.valueOf(capBusinessTemplate.getState());
		this.goodId = capBusinessTemplate.getGoodId() == null ? "":String.valueOf(capBusinessTemplate.getGoodId());
		this.goodName = capBusinessTemplate.getGoodName() == null ? "" : String.valueOf(capBusinessTemplate.getGoodName());
		this.eggId = capBusinessTemplate.getEggId() == null ? "":String.valueOf(capBusinessTemplate.getEggId());
		this.pathId = capBusinessTemplate.getPathId() == null ? "":String.valueOf(capBusinessTemplate.getPathId());
		this.frameType = String.valueOf(capBusinessTemplate.getFrameType() == null ? CAPBusinessEnum.TemplateFrameType.NEED_FRAME.getType() : capBusinessTemplate.getFrameType());
	}

	/**
	 * Inverse of importFromPO. id, createMemberId, modifyMemberId, templateType, client and state
	 * must hold integer text, or the valueOf calls throw NumberFormatException; the child lists
	 * are not copied onto the record.
	 */
	public CAPBusinessTemplate exportToPO() throws ParseException {
		CAPBusinessTemplate capBusinessTemplate = new CAPBusinessTemplate();
		// Dates must be in the form DateUtil.parseTimestamp accepts, otherwise the declared
		// ParseException is thrown.
		capBusinessTemplate.setModifyDate(DateUtil.parseTimestamp(this.modifyDate));
		capBusinessTemplate.setId(Long.valueOf(this.id));
		capBusinessTemplate.setName(this.name);
		capBusinessTemplate.setCreateDate(DateUtil.parseTimestamp(this.createDate));
		capBusinessTemplate.setCreateMember(Long.valueOf(this.createMemberId));
		capBusinessTemplate.setModifyMember(Long.valueOf(this.modifyMemberId));
		capBusinessTemplate.setTemplateType(Integer.valueOf(this.templateType));
		// Unlike templateType, client and state, a blank sort is tolerated and stored as 0.
		capBusinessTemplate.setSort(Strings.isBlank(this.sort) ? 0 : Integer.valueOf(this.sort));
		capBusinessTemplate.setClient(Integer.valueOf(this.client));
		capBusinessTemplate.setState(Integer.valueOf(this.state));
		// Blank optional ids map to null rather than failing, so "" from importFromPO maps back to
		// null.
		capBusinessTemplate.setGoodId(Strings.isBlank(this.goodId) ? null : Long.valueOf(this.goodId));
		capBusinessTemplate.setGoodName(this.goodName);
		capBusinessTemplate.setEggId(Strings.isBlank(this.eggId) ? null : Long.valueOf(this.eggId));
		capBusinessTemplate.setPathId(Strings.isBlank(this.pathId) ? null : Long.valueOf(this.pathId));
		capBusinessTemplate.setFrameType(Strings.isBlank(this.frameType) ? null : Integer.valueOf(this.frameType));
		return capBusinessTemplate;
	}

	/**
	 * Builds a smaller map than exportToJSon: no dates, members, path id or child lists, plus a
	 * readable name and alias for the template type.
	 */
	public Map<String, Object> exportToMapForDesign(){
		Map<String, Object> boObject = new HashMap<String, Object>();
		boObject.put("id", this.id);
		boObject.put(NAME, this.name);
		boObject.put("goodName", this.goodName);
		boObject.put("goodId", this.goodId);
		boObject.put(SORT, this.sort);
		boObject.put(CLIENT, this.client);
		boObject.put(TEMPLATE_TYPE, this.templateType);
		// templateType must be integer text here; a type with no matching enum gives empty name
		// and alias strings.
		CAPBusinessEnum.TemplateType templateTypeEnum = CAPBusinessEnum.TemplateType.getEnumByType(Integer.valueOf(this.templateType));
		boObject.put(TEMPLATE_TYPE_NAME, templateTypeEnum == null ? "" : templateTypeEnum.getName());
		boObject.put(TEMPLATE_TYPE_ALIAS, templateTypeEnum == null ? "" : templateTypeEnum.getAlias());
		boObject.put(STATE, this.state);
		boObject.put(EGG_ID, this.eggId);
		boObject.put(FRAME_TYPE, this.frameType);
		return boObject;
	}

	@Override
	public Map<String, Object> exportToJSon() {
		
		HashMap<String, Object> obj = new HashMap<String, Object>();
		obj.put("id", this.id);
		obj.put(NAME, this.name);
		obj.put(CREATE_DATE, this.createDate);
		obj.put(MODIFY_DATE, this.modifyDate);
		obj.put(CREATE_MEMBER_ID, this.createMemberId);
		obj.put(CREATE_MEMBER_NAME, this.createMemberName);
		obj.put(MODIFY_MEMBER_ID, this.modifyMemberId);
		obj.put(MODIFY_MEMBER_NAME, this.modifyMemberName);
		obj.put(TEMPLATE_TYPE, this.templateType);
		obj.put(CLIENT, this.client);
		obj.put(SORT, this.sort);
		obj.put(STATE, this.state);
		obj.put("goodId", this.goodId);
		obj.put("goodName", this.goodName);
		obj.put(EGG_ID, this.eggId);
		obj.put(PATH_ID, this.pathId);
		obj.put(FRAME_TYPE, this.frameType);
		// The list is put into the map before it is filled; the map holds the same list, so the
		// later adds show up in it. With no columns the output is an empty list, never null.
		List array1 = new ArrayList();
		obj.put(CAP_BUSINESS_COLUMNBOS,array1);
		if(this.capBusinessColumnBOs != null){
			for(CAPBusinessColumnBO capBusinessColumnBO : capBusinessColumnBOs){
				array1.add(capBusinessColumnBO.exportToJSon());
			}
		}
		List array2 = new ArrayList();
		obj.put(CAP_BUSINESS_ORGBOS,array2);
		if(this.capBusinessOrgBOs != null){
			for(CAPBusinessOrgBO capBusinessOrgBO : capBusinessOrgBOs){
				array2.add(capBusinessOrgBO.exportToJSon());
			}
		}
		
		return obj;
	}

	@Override
	public String toString() {
		// Renders the same map that exportToJSon builds.
		return JSONUtil.toJSONString(this.exportToJSon());
	}

	@Override
	public void clear() {
		this.id = null;
		this.name = null;
		this.createDate = null;
		this.modifyDate = null;
		this.createMemberId = null;
		this.createMemberName = null;
		this.modifyMemberId = null;
		this.modifyMemberName = null;
		this.templateType = null;
		this.client = null;
		this.sort = null;
		this.state = null;
		this.eggId = null;
		this.pathId = null;
		this.frameType = null;
		this.capBusinessColumnBOs = null;
		this.capBusinessOrgBOs = null;
		this.clearMallAttr();
	}
	
	/**
	 * Orders templates by ascending numeric sort, so "9" comes before "10", unlike a plain string
	 * comparison. Every template compared must hold integer text in sort.
	 */
	public static class SortComparator implements Comparator<CAPBusinessTemplateBO>{
		
		@Override
		public int compare(CAPBusinessTemplateBO o1, CAPBusinessTemplateBO o2) {
			Integer sort1 = Integer.valueOf(o1.getSort());
			Integer sort2 = Integer.valueOf(o2.getSort());
			if(sort1 != null && sort2 != null){
				// A negative result puts o1 first; for sort values 3 and 10 the result is 3 - 10 =
				// -7, so 3 is placed first.
				return sort1.intValue() - sort2.intValue();
			}else{
				return 0;
			}
		}
	}
	
    @Override
	public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getCreateMemberId() {
		return createMemberId;
	}

	public void setCreateMemberId(String createMemberId) {
		this.createMemberId = createMemberId;
	}

	public String getCreateMemberName() {
		return createMemberName;
	}

	public void setCreateMemberName(String createMemberName) {
		this.createMemberName = createMemberName;
	}

	public String getModifyMemberId() {
		return modifyMemberId;
	}

	public void setModifyMemberId(String modifyMemberId) {
		this.modifyMemberId = modifyMemberId;
	}

	public String getModifyMemberName() {
		return modifyMemberName;
	}

	public void setModifyMemberName(String modifyMemberName) {
		this.modifyMemberName = modifyMemberName;
	}

	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getEggId() {
		return eggId;
	}

	public void setEggId(String eggId) {
		this.eggId = eggId;
	}

	public String getPathId() {
		return pathId;
	}

	public void setPathId(String pathId) {
		this.pathId = pathId;
	}

	public String getFrameType() {
		return frameType;
	}

	public void setFrameType(String frameType) {
		this.frameType = frameType;
	}

	public List<CAPBusinessColumnBO> getCapBusinessColumnBOs() {
		return capBusinessColumnBOs;
	}

	public void setCapBusinessColumnBOs(List<CAPBusinessColumnBO> capBusinessColumnBOs) {
		this.capBusinessColumnBOs = capBusinessColumnBOs;
	}

	public List<CAPBusinessOrgBO> getCapBusinessOrgBOs() {
		return capBusinessOrgBOs;
	}

	public void setCapBusinessOrgBOs(List<CAPBusinessOrgBO> capBusinessOrgBOs) {
		this.capBusinessOrgBOs = capBusinessOrgBOs;
	}
}
