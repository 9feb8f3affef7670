/*
 * Builds the list of member attributes that a form can bind to, and resolves one attribute's value
 * for a given member. getMemberRelationAttribute returns the built-in attributes first, then one
 * entry per custom address-book column. getMemberInfoByRelationAttribute takes one of those codes
 * and maps it to one of four sources: a member getter, a field of the HR staff record, an enum
 * item id, or (for numeric codes) a reflected getter on the member's address-book record. The two
 * methods must agree on codes. Built-in codes are matched by exact string, and custom codes are
 * the column id written in decimal.
 */
package com.rentedex.ctp.organization.manager;

import com.rentedex.apps.addressbook.manager.AddressBookCustomerFieldInfoManager;
import com.rentedex.apps.addressbook.manager.AddressBookManager;
import com.rentedex.apps.addressbook.po.AddressBook;
import com.rentedex.apps.hr.api.HrApi;
import com.rentedex.apps.hr.bo.StaffInfoBO;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.webmodel.RelationMemberAttribute;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the manager's work in the data source named BASE, as declared by the annotation.
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class OrgRelationDataManagerImpl implements OrgRelationDataManager {
	private static final Log logger = LogFactory.getLog(OrgRelationDataManagerImpl.class);
	/**
	 * All collaborators are set through setters; only hrApi is checked for null before use.
	 */
	private OrgManager orgManager;
	private AddressBookManager addressBookManager;
	private AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager;
	/**
	 * Used both to turn a stored work-place location into its name and to list the items of an
	 * enum for getEnumIdByValue.
	 */
	private EnumManager enumManagerNew;
	/**
	 * When null, no staff record is loaded and the HR-backed attributes (specialty, edulevel,
	 * position, marriage, birthplace) start from an empty string.
	 */
	private HrApi hrApi;
	
	public HrApi getHrApi() {
        return hrApi;
    }


    public void setHrApi(HrApi hrApi) {
        this.hrApi = hrApi;
    }


    public void setAddressBookManager(AddressBookManager addressBookManager) {
		this.addressBookManager = addressBookManager;
	}


	public OrgManager getOrgManager() {
		return this.orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}


	public void setAddressBookCustomerFieldInfoManager(
			AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager) {
		this.addressBookCustomerFieldInfoManager = addressBookCustomerFieldInfoManager;
	}


	public void setEnumManagerNew(EnumManager enumManagerNew) {
		this.enumManagerNew = enumManagerNew;
	}

	/**
	 * 获取协同人员基础数据
	 * @return List<RelationMemberAttribute>
	 * @throws BusinessException
	 */
	public List<RelationMemberAttribute> getMemberRelationAttribute() throws BusinessException {
		// Order matters only for display: fixed attributes in the order below, then custom columns
		// in the order getCustomerAddressBookList returns them.
		List<RelationMemberAttribute> memberAttrList = new ArrayList<RelationMemberAttribute>();
		// "name" and "nameText" share a label; "name" uses the member-picker control and resolves
		// to the member id, while "nameText" is plain text and resolves to the member's name.
		memberAttrList.add(new RelationMemberAttribute("name", "姓名", "org.member_form.name.label",Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MEMBER.getKey(), null, 20, 0));
		memberAttrList.add(new RelationMemberAttribute("nameText", "姓名", "org.member_form.name.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), null, 100, 0));
		memberAttrList.add(new RelationMemberAttribute("loginName", "登录名", "member.list.find.login", Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(), null, 100, 0));
		memberAttrList.add(new RelationMemberAttribute("code", "人员编号", "org.member_form.code", Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(), null, 100, 0));
		memberAttrList.add(new RelationMemberAttribute("account","所属单位", "team.account",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_ACCOUNT.getKey(),null, 20, null));
		memberAttrList.add(new RelationMemberAttribute("department", "所属部门","member.list.find.depart",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_DEPARTMENT.getKey(),null, 20, null));
		memberAttrList.add(new RelationMemberAttribute("level", "职务级别","member.list.find.level",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_LEVEL.getKey(),null, 20, null));
		memberAttrList.add(new RelationMemberAttribute("post", "主岗名称","form.relation.member.attr.mainpost.name.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_POST.getKey(),null, 20, null));
		memberAttrList.add(new RelationMemberAttribute("mobileTelephone", "手机号码","member.mobile.phone",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(),null, 70, 0));
		memberAttrList.add(new RelationMemberAttribute("telephone", "办公电话","member.move.phone.office",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(),null, 65, 0));
		memberAttrList.add(new RelationMemberAttribute("workPlace", "工作地","form.relation.member.attr.officeaddress.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(),null, 20, null));
		memberAttrList.add(new RelationMemberAttribute("reporter", "汇报人","form.relation.member.attr.reporter.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MEMBER.getKey(),null, 20, null));
		
		// The enum id given to each SELECT attribute (9000L here, and 9010L, 9020L, 9030L below)
		// is the same id that getMemberInfoByRelationAttribute searches. Changing one side without
		// the other makes the lookup return 0L.
		memberAttrList.add(new RelationMemberAttribute("sex", "性别","org.memberext_form.base_fieldset.sexe",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.SELECT.getKey(),9000L, 20, null));
		memberAttrList.add(new RelationMemberAttribute("birthday", "出生日期","org.memberext_form.base_fieldset.birthday",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATE.getKey(),null, null, null));
		memberAttrList.add(new RelationMemberAttribute("email", "电子邮件","org.member.emailaddress",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(),null, 50, 0));
		memberAttrList.add(new RelationMemberAttribute("communication", "通信地址","form.relation.member.attr.mainAdress.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(),null, 70, 0));
		memberAttrList.add(new RelationMemberAttribute("postcode", "邮政编码","form.relation.member.attr.mailcode.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(),null, 70, 0));
		memberAttrList.add(new RelationMemberAttribute("address", "家庭住址","form.relation.member.attr.homeaddress.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(),null, 70, 0));
		memberAttrList.add(new RelationMemberAttribute("remark", "备注","people.remarks",Enums.FieldType.LONGTEXT.getKey(),FormFieldComEnum.TEXTAREA.getKey(),null, 200, 0));
		memberAttrList.add(new RelationMemberAttribute("IDcard", "身份证号","org.memberext_form.base_fieldset.IDCard",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(),null, 50, 0));
		memberAttrList.add(new RelationMemberAttribute("workStartingDate", "入职时间","form.realtion.member.arrt.entrytime.label",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATE.getKey(),null, null, null));
		memberAttrList.add(new RelationMemberAttribute("specialty", "专业","form.relation.member.attr.specialty.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(),null, 250, 0));
		memberAttrList.add(new RelationMemberAttribute("edulevel", "最高学历","org.memberext_form.base_fieldset.edu_level",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.SELECT.getKey(), 9010L, 20, null));	
		memberAttrList.add(new RelationMemberAttribute("position", "政治面貌","org.memberext_form.base_fieldset.political_position",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.SELECT.getKey(),9020L, 20, null));
		memberAttrList.add(new RelationMemberAttribute("marriage", "婚姻状况","form.relation.member.attr.maritalstatus.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.SELECT.getKey(),9030L, 20, null));
		memberAttrList.add(new RelationMemberAttribute("birthplace", "籍贯","form.relation.member.attr.hometown.label",Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.TEXT.getKey(),null, 250, 0));
		//自定义字段
		List<MetadataColumnBO> metadataColumnBOList =  addressBookManager.getCustomerAddressBookList();
		for (MetadataColumnBO metadata : metadataColumnBOList) {
			// Type 0 gives text, 1 decimal, 2 date, 3 a select bound to the column's own enum id,
			// 4 a member picker and 5 a department picker. A column of any other type adds no
			// attribute.
			int type = metadata.getType();
			Long id = metadata.getId();
			// The column label is passed in both the display-name and key positions.
			String lable = metadata.getLabel();
			if(type == 0){
				memberAttrList.add(new RelationMemberAttribute(id.toString(), lable, lable, Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), null, 255, 0));
			}else if(type == 1){
				memberAttrList.add(new RelationMemberAttribute(id.toString(), lable,lable, Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(), null, 13, 4));
			}else if(type == 2){
				memberAttrList.add(new RelationMemberAttribute(id.toString(), lable,lable, Enums.FieldType.TIMESTAMP.getKey(),FormFieldComEnum.EXTEND_DATE.getKey(), null, null, null));
			}else if(type == 3){
				memberAttrList.add(new RelationMemberAttribute(id.toString(), lable,lable, Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.SELECT.getKey(), metadata.getEnumId() , 20, null));
			}else if(type == 4){
				memberAttrList.add(new RelationMemberAttribute(id.toString(), lable,lable, Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MEMBER.getKey(), null , 20, null));
			}else if(type == 5){
				memberAttrList.add(new RelationMemberAttribute(id.toString(), lable,lable, Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), null,20, null));
			}
		}
		return memberAttrList;
	}

	/**
	 * 获取人员基础数据
	 * @param memberId
	 * @param attributeCode
	 * @return Object
	 * @throws BusinessException
	 */
	public Object getMemberInfoByRelationAttribute(Long memberId, String attributeCode) throws BusinessException { 
		// Stays "" when attributeCode matches no branch, so an unknown non-numeric code yields an
		// empty string.
		Object value = "";
		V3xOrgMember member = orgManager.getMemberById(memberId);
		// An unknown member gives null, which callers can tell apart from "" for an unmatched
		// code.
		if (member == null) {
			return null;
		}
		StaffInfoBO info = null;
		// The staff record is loaded once up front for every code, including codes that never read
		// it.
		if (hrApi != null) {
		    info = hrApi.getStaffInfoByMemberId(memberId);
		}
		if ("name".equals(attributeCode)) {
			// Returns the member id (a Long), not the name, to match the member-picker control
			// declared for "name".
			value = member.getId();
		}else if ("nameText".equals(attributeCode)) {
    		value = member.getName();
    	}else if ("loginName".equals(attributeCode)) {
			value = member.getLoginName();
		}else if ("code".equals(attributeCode)) {
			value = member.getCode();
		}else if ("account".equals(attributeCode)) {
			value = member.getOrgAccountId();
		}else if ("department".equals(attributeCode)) {
			value = member.getOrgDepartmentId();
		}else if ("level".equals(attributeCode)) {
			value = member.getOrgLevelId();
		}else if ("post".equals(attributeCode)) {
			value = member.getOrgPostId();
		}else if ("mobileTelephone".equals(attributeCode)) {
			value = member.getTelNumber();
		}else if ("telephone".equals(attributeCode)) {
			// The office phone is read from the member's extended attribute "officenumber" rather
			// than from a getter.
			value = OrgHelper.getMemberExtAttr(member, "officenumber");
		}else if ("workPlace".equals(attributeCode)) {
			String location = member.getLocation();
			if (location == null) {
				value =  "";
			}else {
				// The location is turned into its display name; a null location gives "".
				value =  enumManagerNew.parseToName(location);
			}
		}else if ("reporter".equals(attributeCode)) {
			value = member.getReporter();
		} else if ("sex".equals(attributeCode)) {
			// The result is an enum item id, or 0L when no item of the enum has a value equal to
			// the gender's string form.
			value = this.getEnumIdByValue(member.getGender(), 9000L);
		} else if ("birthday".equals(attributeCode)) {
			value = member.getBirthday();
		} else if ("email".equals(attributeCode)) {
			value = member.getEmailAddress();
		} else if ("communication".equals(attributeCode)) {
			value = member.getPostAddress();
		} else if ("postcode".equals(attributeCode)) {
			value = member.getPostalcode();
		} else if ("address".equals(attributeCode)) {
			value = member.getAddress();
		} else if ("remark".equals(attributeCode)) {
			value = member.getDescription();
		} else if ("IDcard".equals(attributeCode)) {
			value = member.getProperty("idnum");
		} else if ("workStartingDate".equals(attributeCode)) {
			if (member != null) {
                value = member.getHiredate();
            }else {
                value = null;
            }
		}else if ("specialty".equals(attributeCode)) {
			if (info != null) {
			    value = info.getSpecialty();
			}else {
			    value = "";
			}
		}else if ("edulevel".equals(attributeCode)) {
			// With no staff record the value becomes "", which getEnumIdByValue then looks up;
			// this yields 0L unless an item's value is itself "". For example, an education level
			// of "3" returns the id of the item whose value is "3".
			if (info != null) {
	             value = info.getEdu_level();
	             }else {
	                 value = "";
	             }
    		value = this.getEnumIdByValue(value, 9010L);
		}else if ("position".equals(attributeCode)) {
		    if (info != null) {
	             value = info.getPolitical_position();
	             }else {
	                 value = "";
	             }
			value = this.getEnumIdByValue(value, 9020L);
		}else if ("marriage".equals(attributeCode)) {
		    if (info != null) {
	             value = info.getMarriage();
	             }else {
	                 value = "";
	             }
			value = this.getEnumIdByValue(value, 9030L);
		}else if ("birthplace".equals(attributeCode)) {
		    if (info != null) {
                 value = info.getBirthplace();
                 }else {
                     value = "";
                 }
		}else if(isCustomAttr(attributeCode)){
			List<MetadataColumnBO> metadataColumnList = addressBookManager.getCustomerAddressBookList();
			for (MetadataColumnBO metadataColumn : metadataColumnList) {
				String key = metadataColumn.getId().toString();
				if(attributeCode.equals(key)){
					String columnName = metadataColumn.getColumnName();
					try {
						// The getter is found by the column's name; when there is none, "" is
						// returned at once, skipping the final trim.
						Method method = addressBookManager.getGetMethod(columnName);
						if(null == method){
							return "";
						}else{
							// A member without an address-book record leaves value as "".
							AddressBook addressBook = addressBookCustomerFieldInfoManager.getByMemberId(memberId);
							if(null != addressBook){
								value = method.invoke(addressBook);
								if(value == null){
									value = "";
								}
							}
						}
					} catch (Exception e) {
						logger.error("查看人员通讯录信息失败！",e);
					}
					// Stops at the first column whose id matches the code.
					break;
				}
			}
		}
		// Only strings are trimmed; ids, dates and numbers are returned as they are. The
		// instanceof test already excludes null.
		if(null != value && value instanceof String){
			value = String.valueOf(value).trim();
		}
		return value;
	}


	/**
	 * 获得枚举类型 ID
	 * @param value
	 * @param enumId
	 * @return
	 * @throws BusinessException
	 */
	private Long getEnumIdByValue(Object value, Long enumId) throws BusinessException {
		// 0L is the result whenever no item matches, including an empty enum.
		Long retVal = 0L;
		// 枚举值
		List<CtpEnumItem> enums = enumManagerNew.getEmumItemByEmumId(enumId);

		for(CtpEnumItem enumItem : enums) {
			// Values of any type are compared by their String.valueOf form, so a null value
			// becomes "null" and matches only an item whose value is literally "null".
			if(String.valueOf(value).equals(enumItem.getEnumvalue())) {
				retVal = enumItem.getId();
				break;
			}			
		}
		return retVal;
	}
	
	/**
	 * 判断是否自定义属性
	 * @param code
	 * @return
	 */
	private static boolean isCustomAttr(String code){  
        // Any string that Long.parseLong accepts counts, negatives such as "-5" included. A null
        // code, an out-of-range number or a non-digit string throws NumberFormatException and
        // gives false.
        try {  
        	Long.valueOf(Long.parseLong(code));  
	    } catch(NumberFormatException e) {  
	        return false;  
	    }  
	    return true;  
	}

}
