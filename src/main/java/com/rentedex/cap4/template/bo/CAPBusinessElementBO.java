/*
 * Holds one business element as text fields and converts it between three forms: a JSON-style map
 * (importFromJSon and exportToJSon), the persisted CAPBusinessElement record (importFromPO and
 * exportToPO), and a smaller map for design use. Ids, dates and the type code are kept as strings
 * here. importFromPO turns the record's values into text and looks up member names through the
 * orgManager bean, and exportToPO parses the text back. extendInfo and dataInfo are maps here but
 * JSON text on the record. sort is derived from extendInfo on both imports, and none of the
 * exports write it out.
 */
package com.rentedex.cap4.template.bo;

import com.rentedex.cap4.template.constant.CAPBusinessEnum;
import com.rentedex.cap4.template.po.CAPBusinessElement;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class CAPBusinessElementBO extends AbstractBaseBO<CAPBusinessElement> implements Cloneable {
    private String id;
    private String name;
    private String createDate;
    private String modifyDate;
    private String createMemberId;
    private String createMemberName;
    private String modifyMemberId;
    private String modifyMemberName;
    private String columnId;//取选定要素的id.不为空,说明该列由选定要素构成

    private String elementType;//要素类型
    private Map<String, Object> extendInfo;//扩展属性
    private Map<String, Object> dataInfo;//数据来源
    /**
     * Text copy of the sort entry inside extendInfo, set only by the two import methods.
     */
    private String sort;

    /**
     * Keys shared by importFromJSon and exportToJSon, so a map written by one can be read back by
     * the other.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CREATE_DATE = "createDate";
    public static final String MODIFY_DATE = "modifyDate";
    public static final String CREATE_MEMBER_ID = "createMemberId";
    public static final String CREATE_MEMBER_NAME = "createMemberName";
    public static final String MODIFY_MEMBER_ID = "modifyMemberId";
    public static final String MODIFY_MEMBER_NAME = "modifyMemberName";
    public static final String COLUMN_ID = "columnId";

    public static final String ELEMENT_TYPE = "elementType";
    public static final String EXTEND_INFO = "extendInfo";
    public static final String DATA_INFO = "dataInfo";

    /**
     * These three keys are written only by exportToMapForDesign, and importFromJSon never reads
     * them.
     */
    public static final String ELEMENT_TYPE_NAME = "elementTypeName";
    public static final String ELEMENT_TYPE_ALIAS = "elementTypeAlias";
    public static final String IS_CONFIG = "isConfig";  //是否配置数据
    /**
     * Looked up inside extendInfo, not in the top-level map.
     */
    public static final String SORT = "sort";
    public static final String DATA_INFO_TIME = "dataInfoTime";
    public static final String DATA_INFO_TYPE = "dataInfoType";
    @Override
    public void importFromJSon(Map<String, Object> jsonObject) {
        // Each value is cast straight to String, so a non-text entry such as a number throws
        // ClassCastException, and an absent key leaves the field null.
        this.id = (String) jsonObject.get(ID);
        this.name = (String) jsonObject.get(NAME);
        this.createDate = (String) jsonObject.get(CREATE_DATE);
        this.modifyDate = (String) jsonObject.get(MODIFY_DATE);
        this.createMemberId = (String) jsonObject.get(CREATE_MEMBER_ID);
        this.createMemberName = (String) jsonObject.get(CREATE_MEMBER_NAME);
        this.modifyMemberId = (String) jsonObject.get(MODIFY_MEMBER_ID);
        this.modifyMemberName = (String) jsonObject.get(MODIFY_MEMBER_NAME);
        this.columnId = (String) jsonObject.get(COLUMN_ID);
        this.elementType = (String) jsonObject.get(ELEMENT_TYPE);
        // The nested maps are assigned by reference, so later changes to the caller's maps show
        // through in this object.
        this.extendInfo = (Map<String, Object>) jsonObject.get(EXTEND_INFO);
        this.dataInfo = (Map<String, Object>) jsonObject.get(DATA_INFO);
        // With no extendInfo, sort is not assigned and keeps its earlier value. With extendInfo
        // but no sort entry it becomes "0", and a sort entry of 5 becomes "5".
        if(this.extendInfo!=null){
            this.sort = extendInfo.get(SORT)==null?"0":String.valueOf(extendInfo.get(SORT));
        }
    }

    @Override
    public void importFromPO(CAPBusinessElement capBusinessElement) throws BusinessException {
        this.id = String.valueOf(capBusinessElement.getId());
        this.name = capBusinessElement.getName();
        // exportToPO reads these date texts back through DateUtil.parseTimestamp, so they must be
        // in a form it accepts.
        this.createDate = String.valueOf(capBusinessElement.getCreateDate());
        this.modifyDate = String.valueOf(capBusinessElement.getModifyDate());
        this.createMemberId = String.valueOf(capBusinessElement.getCreateMember());

        // Member names come from the orgManager bean. If getMemberById returns null, the chained
        // getName call throws NullPointerException.
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        this.createMemberName = orgManager.getMemberById(capBusinessElement.getCreateMember()).getName();
      
        this.modifyMemberId = String.valueOf(capBusinessElement.getModifyMember());
        this.modifyMemberName = orgManager.getMemberById(capBusinessElement.getModifyMember()).getName();
         
        // An empty elementType cannot go back through exportToPO, because Integer.valueOf throws
        // NumberFormatException on it. An empty columnId is exported as null.
        this.columnId = capBusinessElement.getColumnId() == null ? "" : String.valueOf(capBusinessElement.getColumnId());
        this.elementType = capBusinessElement.getElementType() == null ? "" : String.valueOf(capBusinessElement.getElementType());
        // Stored JSON text is parsed back into maps. A null column stays null, so exportToPO
        // writes null again.
        this.extendInfo = capBusinessElement.getExtendInfo() == null ? null : (Map<String, Object>) JSONUtil.parseJSONString(capBusinessElement.getExtendInfo(), Map.class);
        this.dataInfo = capBusinessElement.getDataInfo() == null ? null : (Map<String, Object>) JSONUtil.parseJSONString(capBusinessElement.getDataInfo(), Map.class);
        // Same sort rule as in importFromJSon: "0" when extendInfo has no sort entry.
        if(this.extendInfo!=null){
            this.sort = extendInfo.get(SORT)==null?"0":String.valueOf(extendInfo.get(SORT));
        }
    }

    /**
     * Every id and the type code must be numeric text, or an unchecked NumberFormatException is
     * thrown; only columnId may also be null or empty, which gives null. Both dates must parse,
     * or ParseException is thrown. Member names and sort are not
     * carried over.
     */
    public CAPBusinessElement exportToPO() throws ParseException {
        CAPBusinessElement capBusinessElement = new CAPBusinessElement();
        // modifyDate is parsed first, so a bad modifyDate throws ParseException before any id is
        // checked.
        capBusinessElement.setModifyDate(DateUtil.parseTimestamp(this.modifyDate));
        capBusinessElement.setId(Long.valueOf(this.id));
        capBusinessElement.setName(this.name);
        capBusinessElement.setCreateDate(DateUtil.parseTimestamp(this.createDate));
        capBusinessElement.setCreateMember(Long.valueOf(this.createMemberId));
        capBusinessElement.setModifyMember(Long.valueOf(this.modifyMemberId));
        capBusinessElement.setColumnId(this.columnId == null || this.columnId.isEmpty() ? null : Long.valueOf(this.columnId));//关联选定要素id
        capBusinessElement.setElementType(Integer.valueOf(this.elementType));//取选定要素的类型

        // Serialises the maps to JSON text, the reverse of the parsing in importFromPO.
        capBusinessElement.setExtendInfo(this.extendInfo == null ? null : JSONUtil.toJSONString(this.extendInfo));
        capBusinessElement.setDataInfo(this.dataInfo == null ? null : JSONUtil.toJSONString(this.dataInfo));

        return capBusinessElement;
    }
    //设计时使用,不做特殊处理
    public Map<String, Object> exportToMapForDesign() {
        // Puts in id, name, the type code, that type's name and alias, a config flag and dataInfo,
        // with no dates or member data.
        Map<String, Object> jsonObject = new HashMap<String, Object>();
        jsonObject.put(ID, this.id);
        jsonObject.put(NAME, this.name);
        jsonObject.put(ELEMENT_TYPE, this.elementType);
        // Integer.valueOf throws NumberFormatException when elementType is null, empty or not
        // numeric, so the type must be set before this call.
        CAPBusinessEnum.ColumnType columnType = CAPBusinessEnum.ColumnType.getEnumByType(Integer.valueOf(this.elementType));
        // When getEnumByType gives null, the name and alias are still written, as empty strings.
        if(columnType!=null) {
            jsonObject.put(ELEMENT_TYPE_NAME, columnType.getName());
            jsonObject.put(ELEMENT_TYPE_ALIAS, columnType.getAlias());
        }else{
            jsonObject.put(ELEMENT_TYPE_NAME, "");
            jsonObject.put(ELEMENT_TYPE_ALIAS, "");
        }
        // isConfig is "1" whenever dataInfo is non-null, even when the map is empty, and "0"
        // otherwise.
        if(getDataInfo()==null){
            jsonObject.put(IS_CONFIG, "0");
        }else{
            jsonObject.put(IS_CONFIG, "1");
        }
        jsonObject.put(DATA_INFO, getDataInfo());

        return jsonObject;
    }

    @Override
    public Map<String, Object> exportToJSon() {
        // Writes twelve fields under the keys importFromJSon reads. sort is left out, so a reader
        // gets it again from extendInfo. The maps are put in by reference.
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put(ID, this.id);
        obj.put(NAME, this.name);
        obj.put(CREATE_DATE, this.createDate);
        obj.put(MODIFY_DATE, this.modifyDate);
        obj.put(CREATE_MEMBER_ID, this.createMemberId);
        obj.put(CREATE_MEMBER_NAME, this.createMemberName);
        obj.put(MODIFY_MEMBER_ID, this.modifyMemberId);
        obj.put(MODIFY_MEMBER_NAME, this.modifyMemberName);
        obj.put(ELEMENT_TYPE, this.elementType);
        obj.put(EXTEND_INFO, this.extendInfo);
        obj.put(DATA_INFO, this.dataInfo);
        obj.put(COLUMN_ID, this.columnId);
        return obj;
    }

    @Override
    public void clear() {
        // Sets every field except sort to null.
        this.id = null;
        this.name = null;
        this.createDate = null;
        this.modifyDate = null;
        this.createMemberId = null;
        this.createMemberName = null;
        this.modifyMemberId = null;
        this.modifyMemberName = null;
        this.columnId = null;
        this.elementType = null;
        this.extendInfo = null;
        this.dataInfo = null;
    }

    @Override
    public String toString() {
        // Renders the exportToJSon map, so sort never appears in this text.
        return JSONUtil.toJSONString(exportToJSon());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(Map<String, Object> extendInfo) {
        this.extendInfo = extendInfo;
    }

    public Map<String, Object> getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(Map<String, Object> dataInfo) {
        this.dataInfo = dataInfo;
    }

    /**
     * No export writes sort back, and setSort changes only this field, not the sort entry inside
     * extendInfo.
     */
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
