/*
 * Holds one business column as string fields and converts it between a JSON-style map, the
 * persistent CAPBusinessColumn and a smaller map for the designer. importFromPO turns numbers and
 * dates into text and looks up member names through the orgManager bean, while exportToPO parses
 * that text back and throws if a required number is blank. The nested element BOs travel only
 * through importFromJSon and exportToJSon; the PO conversions leave them untouched. The id, goodId
 * and goodName fields are inherited rather than declared here.
 */
package com.rentedex.cap4.template.bo;

import com.rentedex.cap4.template.constant.CAPBusinessEnum;
import com.rentedex.cap4.template.po.CAPBusinessColumn;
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

public class CAPBusinessColumnBO extends AbstractMallBO<CAPBusinessColumn> implements Cloneable{

	private String name;

	private String createDate;

	private String modifyDate;

	private String createMemberId;

	private String createMemberName;

	private String modifyMemberId;

	private String modifyMemberName;

	private String columnType;

	private String state;

	private String templateId;

	/**
	 * Stays null unless the JSON import finds the key or the setter is called; exportToJSon then
	 * writes an empty list.
	 */
	private List<CAPBusinessElementBO> capBusinessElementBOs;

    /**
     * These keys drive importFromJSon, but exportToJSon writes the same names as literals, so
     * renaming a key means changing both places.
     */
    public static final String NAME               = "name";
    public static final String CREATE_DATE        = "createDate";
    public static final String MODIFY_DATE        = "modifyDate";
    public static final String CREATE_MEMBER_ID   = "createMemberId";
    public static final String CREATE_MEMBER_NAME = "createMemberName";
    public static final String MODIFY_MEMBER_ID   = "modifyMemberId";
    public static final String MODIFY_MEMBER_NAME = "modifyMemberName";
    public static final String COLUMN_TYPE        = "columnType";
    public static final String STATE              = "state";
    public static final String TEMPLATE_ID        = "templateId";
    public static final String CAP_BUSINESS_ELEMENTBOS        = "capBusinessElementBOs";

	/**
	 * Only exportToMapForDesign writes these two keys, and it derives them from columnType.
	 */
	private static final String COLUMN_TYPE_NAME                  = "columnTypeName";
    private static final String COLUMN_TYPE_ALIAS                  = "columnTypeAlias";

	@Override
	public void importFromJSon(Map<String, Object> jsonObject) {
		// Every scalar field is overwritten, becoming null when its key is missing; a value that
		// is not a String throws ClassCastException.
		this.id = (String) jsonObject.get("id");
		this.name = (String) jsonObject.get(NAME);
		this.createDate = (String) jsonObject.get(CREATE_DATE);
		this.modifyDate = (String) jsonObject.get(MODIFY_DATE);
		this.createMemberId = (String) jsonObject.get(CREATE_MEMBER_ID);
		this.createMemberName = (String)jsonObject.get(CREATE_MEMBER_NAME);
		this.modifyMemberId = (String) jsonObject.get(MODIFY_MEMBER_ID);
		this.modifyMemberName = (String)jsonObject.get(MODIFY_MEMBER_NAME);
		this.columnType = (String) jsonObject.get(COLUMN_TYPE);
		this.state = (String) jsonObject.get(STATE);
		this.goodId= (String)jsonObject.get("goodId");
		this.goodName= (String)jsonObject.get("goodName");

		this.templateId = (String) jsonObject.get(TEMPLATE_ID);
		// When the key is absent, the current element list is kept instead of cleared, so
		// re-importing into a used instance can leave old elements behind.
		if(jsonObject.get(CAP_BUSINESS_ELEMENTBOS)!=null){
			// Each map in the list becomes a new CAPBusinessElementBO, filled by that element's
			// own importFromJSon and added in list order.
			List<Map<String, Object>> list = CAPParamUtil.getParamsListByKey(jsonObject, CAP_BUSINESS_ELEMENTBOS);
			this.capBusinessElementBOs = new ArrayList<CAPBusinessElementBO>();
			for (Map<String, Object> map : list) {
				CAPBusinessElementBO capBusinessElementBO = new CAPBusinessElementBO();
                capBusinessElementBO.importFromJSon(map);
				this.capBusinessElementBOs.add(capBusinessElementBO);
            }
		}
	}

	@Override
	public void importFromPO(CAPBusinessColumn capBusinessColumn) throws BusinessException {
		this.id = String.valueOf(capBusinessColumn.getId());
		this.name = capBusinessColumn.getName();
		// A null date or member id becomes an empty string, not the text "null".
		// The nullable fields below use "" instead.
		this.createDate = capBusinessColumn.getCreateDate() == null ? "" : String.valueOf(capBusinessColumn.getCreateDate());
		this.modifyDate = capBusinessColumn.getModifyDate() == null ? "" : String.valueOf(capBusinessColumn.getModifyDate());
		this.createMemberId = capBusinessColumn.getCreateMember() == null ? "" : String.valueOf(capBusinessColumn.getCreateMember());
		// The member service is fetched from the application context on every call and used for
		// both member name lookups.
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		// The name comes straight from the member object that getMemberById returns for the raw
		// Long id.
		this.createMemberName = orgManager.getMemberById(capBusinessColumn.getCreateMember()).getName();
		this.modifyMemberId = capBusinessColumn.getModifyMember() == null ? "" : String.valueOf(capBusinessColumn.getModifyMember());
		this.modifyMemberName = orgManager.getMemberById(capBusinessColumn.getModifyMember()).getName();
		// Numbers are kept as decimal text, so a column type of 3 is stored as "3" and parsed back
		// later with Integer.valueOf.
		this.columnType = capBusinessColumn.getColumnType() == null ? "" : String.valueOf(capBusinessColumn.getColumnType());
		this.state = capBusinessColumn.getState()==null?"":String.valueOf(capBusinessColumn.getState());
        this.goodId = capBusinessColumn.getGoodId() == null ? "" : String.valueOf(capBusinessColumn.getGoodId());
        this.goodName = capBusinessColumn.getGoodName() == null ? "" : capBusinessColumn.getGoodName();

        this.templateId = capBusinessColumn.getTemplateId() == null ? "" : String.valueOf(capBusinessColumn.getTemplateId());

	}

	/**
	 * Holds only identity, goods, type and state; dates, members and elements are left out.
	 */
	public Map<String,Object> exportToMapForDesign() {
		Map<String,Object>  boObject=new HashMap<String,Object>() ;
		boObject.put("id", this.id);
		boObject.put("name", this.name);
		boObject.put("goodName",this.goodName);
		boObject.put("goodId",this.goodId);
		boObject.put("columnType", this.columnType);
		// columnType must be integer text here, because a blank value, such as the "" that
		// importFromPO gives for a null type, makes Integer.valueOf throw NumberFormatException.
		CAPBusinessEnum.ColumnType columnType = CAPBusinessEnum.ColumnType.getEnumByType(Integer.valueOf(this.columnType));
		// With no matching enum (null), both the type name and alias go in as empty strings.
		boObject.put(COLUMN_TYPE_NAME, columnType == null ? "": columnType.getName());
		boObject.put(COLUMN_TYPE_ALIAS, columnType == null ? "": columnType.getAlias());
		boObject.put("state", this.state);
		boObject.put("templateId", this.templateId);
		return boObject ;
	}

	/**
	 * The id, columnType, state and templateId strings must hold numbers, or Long/Integer.valueOf
	 * throws. Blank dates, member ids and goodId become null instead. The element list is not
	 * copied to the PO.
	 */
	public CAPBusinessColumn exportToPO() throws ParseException {
		CAPBusinessColumn capBusinessColumn = new CAPBusinessColumn();
		capBusinessColumn.setId(Long.valueOf(this.id));
		capBusinessColumn.setName(this.name);
		// Blank dates become null; others must be in a form DateUtil.parseTimestamp accepts, or
		// ParseException is thrown.
		capBusinessColumn.setCreateDate(Strings.isBlank(this.createDate)?null:DateUtil.parseTimestamp(this.createDate));
		// A blank member id maps to null; otherwise it must parse as a Long.
		capBusinessColumn.setCreateMember(Strings.isBlank(this.createMemberId)?null:Long.valueOf(this.createMemberId));
		capBusinessColumn.setModifyDate(Strings.isBlank(this.modifyDate)?null:DateUtil.parseTimestamp(this.modifyDate));
		capBusinessColumn.setModifyMember(Strings.isBlank(this.modifyMemberId)?null:Long.valueOf(this.modifyMemberId));
		capBusinessColumn.setColumnType(Integer.valueOf(this.columnType));
		capBusinessColumn.setState(Integer.valueOf(this.state));
		capBusinessColumn.setGoodId(Strings.isBlank(this.goodId)?null:Long.valueOf(this.goodId));
		capBusinessColumn.setGoodName(this.goodName);
		capBusinessColumn.setTemplateId(Long.valueOf(this.templateId));

		return capBusinessColumn;
	}

    @Override
    public Map<String, Object> exportToJSon() {
       Map<String,Object>  obj=new HashMap<String, Object>();
        obj.put("id", this.id);
        obj.put("name", this.name);
        obj.put("createDate", this.createDate);
        obj.put("modifyDate", this.modifyDate);
        obj.put("createMemberId", this.createMemberId);
        obj.put("createMemberName", this.createMemberName);
        obj.put("modifyMemberId", this.modifyMemberId);
        obj.put("modifyMemberName", this.modifyMemberName);
        obj.put("columnType", this.columnType);
        obj.put("state", this.state);
        obj.put("goodId", this.goodId);
        obj.put("goodName", this.goodName);

        obj.put("templateId", this.templateId);

        // The list goes into the map before it is filled, which works because the map holds the
        // same reference that the loop adds to.
        List list = new ArrayList();
        obj.put("capBusinessElementBOs", list);
        // Each element exports itself, so the result nests one map per element.
        if(capBusinessElementBOs!=null){
        	for (CAPBusinessElementBO capBusinessElementBO : capBusinessElementBOs) {
				list.add(capBusinessElementBO.exportToJSon());
			}
        }
        return  obj ;
    }

	@Override
	public void clear() {
		// Resets only the fields declared here; goodId, goodName and the other inherited mall
		// attributes are reset by clearMallAttr.
		this.id = null;
	    this.name = null;
	    this.createDate = null;
	    this.modifyDate = null;
	    this.createMemberId = null;
	    this.createMemberName = null;
	    this.modifyMemberId = null;
	    this.modifyMemberName = null;
	    this.columnType = null;
	    this.state = null;
	    this.templateId = null;
	    this.capBusinessElementBOs = null;
		this.clearMallAttr();
	}

	/**
	 * A public clone, so callers outside the package can copy the BO; the element list is not
	 * copied here.
	 */
	public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

	/**
	 * Sorts columns by creation time, oldest first.
	 */
	public static class SortCreateDateComparator implements Comparator<CAPBusinessColumnBO> {

		/**
		 * 比较器
		 */
		public int compare(CAPBusinessColumnBO o1, CAPBusinessColumnBO o2) {

			// The createDate text must be parseable by DateUtil.toDate before it can be compared.
			Long sort1 = DateUtil.toDate(o1.getCreateDate()).getTime();
			Long sort2 = DateUtil.toDate(o2.getCreateDate()).getTime();

			if (sort1 == null || sort2 == null) {
				return 0;
			}
			// An earlier o1 gives a negative result, so a column created first sorts ahead of one
			// created a day later.
			return sort1.compareTo(sort2);
		}
	}

	/**
	 *
	 *
	 *getter and setter
	 */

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

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public List<CAPBusinessElementBO> getCapBusinessElementBOs() {
		return capBusinessElementBOs;
	}

	public void setCapBusinessElementBOs(List<CAPBusinessElementBO> capBusinessElementBOs) {
		this.capBusinessElementBOs = capBusinessElementBOs;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	@Override
	public String toString(){
		// Serializes the full exportToJSon map, nested elements included.
		return JSONUtil.toJSONString(this.exportToJSon());
	}

}
