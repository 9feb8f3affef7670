/*
 * Converts a business config between a JSON-style map, the CAPBusinessConfig persistence object
 * and its own fields, which hold ids, dates and member ids as text. Those text fields are parsed
 * into numbers and timestamps only in exportToPO. dataInfo is a free-form map that the PO holds as
 * a JSON string: it is serialized on export and parsed back on import. importFromPO also resolves
 * the creator and modifier names through the orgManager bean from AppContext. getConfigedFields
 * gives callers one list read out of dataInfo.
 */
package com.rentedex.cap4.template.bo;

import com.rentedex.cap4.template.po.CAPBusinessConfig;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Business config whose free-form dataInfo map is stored on the PO as JSON text.
 */
public class CAPBusinessConfigBO extends AbstractBaseBO<CAPBusinessConfig> {

    private String id;

    private String pathId;

    private String createDate;

    private String modifyDate;

    private String createMemberId;

    private String createMemberName;

    private String modifyMemberId;

    private String modifyMemberName;

    /**
     * Free-form map whose configedFields entry, when present, is read as a List; exportToPO writes
     * the whole map to the PO as JSON text.
     */
    private Map<String,Object> dataInfo;

    /**
     * Keys shared by importFromJSon and exportToJSon, so a map written by one is read back by the
     * other. CONFIGED_FIELDS is a key inside dataInfo, not a top-level key.
     */
    public static final String ID               = "id";
    public static final String PATH_ID               = "pathId";
    public static final String CREATE_DATE        = "createDate";
    public static final String MODIFY_DATE        = "modifyDate";
    public static final String CREATE_MEMBER_ID   = "createMemberId";
    public static final String CREATE_MEMBER_NAME = "createMemberName";
    public static final String MODIFY_MEMBER_ID   = "modifyMemberId";
    public static final String MODIFY_MEMBER_NAME = "modifyMemberName";
    public static final String DATA_INFO = "dataInfo";
    public static final String CONFIGED_FIELDS = "configedFields";

	@Override
	public void importFromJSon(Map<String, Object> jsonObject) {
		// Every value is cast to String, so a JSON number under any of these keys throws
		// ClassCastException. A missing key leaves the field null.
		this.id = (String) jsonObject.get(ID);
		this.pathId = (String) jsonObject.get(PATH_ID);
		this.createDate = (String) jsonObject.get(CREATE_DATE);
		this.modifyDate = (String) jsonObject.get(MODIFY_DATE);
		this.createMemberId = (String) jsonObject.get(CREATE_MEMBER_ID);
		this.createMemberName = (String)jsonObject.get(CREATE_MEMBER_NAME);
		this.modifyMemberId = (String) jsonObject.get(MODIFY_MEMBER_ID);
		this.modifyMemberName = (String)jsonObject.get(MODIFY_MEMBER_NAME);
        // dataInfo keeps the caller's map object, so later changes to either side are shared. A
        // non-map value throws ClassCastException.
        this.dataInfo = (Map<String,Object>) jsonObject.get(DATA_INFO);
	}

	@Override
	public void importFromPO(CAPBusinessConfig capBusinessConfig) throws BusinessException {
		// Unlike the date and member fields below, id and pathId get no null check before
		// String.valueOf.
		this.id = String.valueOf(capBusinessConfig.getId());
		this.pathId = String.valueOf(capBusinessConfig.getPathId());
		// Null dates and member ids stay null here, and exportToPO turns blank text back into
		// null, so they come back as null after a round trip. A non-null date is kept as its
		// String.valueOf text, which exportToPO later has to parse with DateUtil.parseTimestamp.
		this.createDate = capBusinessConfig.getCreateDate() == null ? null : String.valueOf(capBusinessConfig.getCreateDate());
		this.modifyDate = capBusinessConfig.getModifyDate() == null ? null : String.valueOf(capBusinessConfig.getModifyDate());
		this.createMemberId = capBusinessConfig.getCreateMember() == null ? null : String.valueOf(capBusinessConfig.getCreateMember());
		// Fetched from AppContext on every call to this method.
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		// Each name is resolved from its member id, one lookup per name.
		this.createMemberName = orgManager.getMemberById(capBusinessConfig.getCreateMember()).getName();
		this.modifyMemberId = capBusinessConfig.getModifyMember() == null ? null : String.valueOf(capBusinessConfig.getModifyMember());
		this.modifyMemberName = orgManager.getMemberById(capBusinessConfig.getModifyMember()).getName();
        // The stored JSON text is parsed back into a map. Anything that is not a JSON object fails
        // this cast.
        this.dataInfo = (Map<String, Object>) JSONUtil.parseJSONString(capBusinessConfig.getDataInfo(),
                Map.class);
	}

	/**
	 * Builds a new PO from the text fields. The member names are not copied, because the PO is
	 * given only the member ids.
	 */
	public CAPBusinessConfig exportToPO() throws ParseException {
		CAPBusinessConfig capBusinessConfig = new CAPBusinessConfig();
        capBusinessConfig.setId(Long.valueOf(this.id));
        // id and pathId must be numeric, or this throws NumberFormatException. Blank member ids
        // become null.
        capBusinessConfig.setPathId(Long.valueOf(this.pathId));
        // Blank dates become null. Other text must be in a form DateUtil.parseTimestamp accepts,
        // or ParseException propagates to the caller.
        capBusinessConfig.setCreateDate(Strings.isBlank(this.createDate) ? null : DateUtil.parseTimestamp(this.createDate));
        capBusinessConfig.setCreateMember(Strings.isBlank(this.createMemberId) ? null : Long.valueOf(this.createMemberId));
        capBusinessConfig.setModifyDate(Strings.isBlank(this.modifyDate) ? null : DateUtil.parseTimestamp(this.modifyDate));
        capBusinessConfig.setModifyMember(Strings.isBlank(this.modifyMemberId) ? null : Long.valueOf(this.modifyMemberId));
        // A null dataInfo is stored as an empty string, not as the text "null".
        capBusinessConfig.setDataInfo(dataInfo != null ? JSONUtil.toJSONString(this.dataInfo) : "");
        return capBusinessConfig;
	}

    /**
     * Writes every field, including nulls, under the keys importFromJSon reads. Exporting and then
     * importing therefore gives the same field values and the same dataInfo object.
     */
    @Override
    public Map<String, Object> exportToJSon() {
       Map<String,Object>  obj=new HashMap<String, Object>();
        obj.put(ID, this.id);
        obj.put(PATH_ID, this.pathId);
        obj.put(CREATE_DATE, this.createDate);
        obj.put(MODIFY_DATE, this.modifyDate);
        obj.put(CREATE_MEMBER_ID, this.createMemberId);
        obj.put(CREATE_MEMBER_NAME, this.createMemberName);
        obj.put(MODIFY_MEMBER_ID, this.modifyMemberId);
        obj.put(MODIFY_MEMBER_NAME, this.modifyMemberName);
        // The map returned holds the same dataInfo object, not a copy.
        obj.put(DATA_INFO, this.dataInfo);
        return  obj ;
    }

    /**
     * Never returns null. When dataInfo or its configedFields entry is missing, a new empty list
     * is returned without being stored. Adding to that list does not change dataInfo, and a
     * non-list entry throws ClassCastException.
     */
    public List getConfigedFields() {
        List list = null;
        // For example, if dataInfo holds configedFields [a, b], that same list is returned, and
        // adding to it changes dataInfo. If dataInfo is null or lacks the key, a fresh empty list
        // is returned.
        if (this.dataInfo != null) {
            list = (List) this.dataInfo.get(CONFIGED_FIELDS);
        }
        return list == null ? new ArrayList() : list;

    }

    @Override
	public void clear() {
		// Resets every field this class declares to null, dataInfo included. Unlike the column BO,
		// no inherited-field clearing is called here.
		this.id = null;
	    this.pathId = null;
	    this.createDate = null;
	    this.modifyDate = null;
	    this.createMemberId = null;
	    this.createMemberName = null;
	    this.modifyMemberId = null;
	    this.modifyMemberName = null;
	    this.dataInfo = null;
	}

	/**
	 * getter and setter
	 */

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getPathId() {
		return pathId;
	}

	public void setPathId(String pathId) {
		this.pathId = pathId;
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

	public Map<String, Object> getDataInfo() {
		return dataInfo;
	}

	/**
	 * Stores the caller's map itself, not a copy. exportToPO and getConfigedFields see the map as
	 * it is at the time they are called.
	 */
	public void setDataInfo(Map<String, Object> dataInfo) {
		this.dataInfo = dataInfo;
	}

	@Override
	public String toString(){
		// Goes through exportToJSon, so the output includes the whole dataInfo map.
		return JSONUtil.toJSONString(this.exportToJSon());
	}

}
