/*
 * Holds the constants and enums that describe form relation settings: target attribute types,
 * department and map attribute catalogues, selection and display modes, permission sources,
 * application modes, target objects, collect scopes and special items. The static getRelationValue
 * method dispatches on the target type. Member attributes go to the form API. Department and map
 * attributes first turn the viewAttr key into an enum constant, then call that constant's
 * getValue. getValue reads live data through beans fetched from AppContext on each call. Several
 * enums have setters, and each constant is one JVM-wide instance, so a change made through a
 * setter is seen by every caller.
 */
package com.rentedex.cap4.form.modules.engin.relation;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.cap4.form.bean.FormTableBean;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.code.KeyEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The four two-letter codes pair the master or slave side of the source with that of the target,
 * as the Javadoc on each constant spells out.
 */
public class FormRelationEnums {

	/**
	 * 主从关系-主主 
	 */
	public static final String MASTER_MASTER = "mm";
	/**
	 * 主从关系-主从
	 */
	public static final String MASTER_SLAVE = "ms";
	/**
	 * 主从关系-从主 
	 */
	public static final String SLAVE_MASTER = "sm";
	/**
	 * 主从关系-从从
	 */
	public static final String SLAVE_SLAVE = "ss";
	
	/**
	 * 关联目标属性类型枚举
	 */
	public enum ToRelationAttrType implements KeyEnum{
		/**
		 * 数据关联-成员信息
		 */
		data_relation_member(1, "数据关联-人员信息"),
		
		/**
		 * 关联表单-关联字段
		 */
		form_relation_field(2, "关联表单-字段"),
		
		/**
		 * 数据关联-数据多级枚举
		 */
		data_relation_multiEnum(3, "数据关联-关联多级枚举"),
		
		/**
		 * 数据关联-数据字段
		 */
		data_relation_field(4, "数据关联-其他字段"),
		
		/**
		 * 关联表单-流程
		 */
		form_relation_flow(5, "关联表单-流程"),
		
		/**
		 * 数据关联-数据交换
		 */
		data_relation_dee(6, "数据关联-数据交换"),
		
		/**
		 * 数据关联-部门
		 */
		data_relation_department(7, "数据关联-部门信息"),
		
		/**
		 * 数据关联-地图控件属性
		 */
		data_relation_map(8, "数据关联-地图控件"),
		
		/**
		 * 数据关联-项目
		 */
		data_relation_project(9,"数据关联-关联项目"),
		
    /**
     * 数据关联-枚举图片
     */
    data_relation_imageEnum(10,"数据关联-图片枚举"),
    
		/**
		 * 关联表单-表单正文
		 */
		form_relation_formContent(11,"关联表单-表单正文");
		
		/**
		 * Numeric code for each constant, from 1 to 11 with no repeats; getEnumByKey depends on
		 * that uniqueness, and getRelationValue compares these codes.
		 */
		private int key;
		private String text;
		
		private ToRelationAttrType(int key,String text) {
			this.key=key;
			this.text=text;
		}
		
		public int getKey(){
			return this.key;
		}
		 
		public String getText(){
			return this.text;
		}
		
		/**
		 * Linear scan that returns the first constant whose code matches, or null for an unknown
		 * code such as 12.
		 */
		public static ToRelationAttrType getEnumByKey(int key){
			for(ToRelationAttrType e:ToRelationAttrType.values()){
				if(e.getKey()==key){
					return e;
				}
			}
			return null;
		}
		/**
		 * Matches the exact fixed text given to the constructor, such as "数据关联-人员信息", which can
		 * differ from the wording in the constant's Javadoc; a null text matches nothing and
		 * returns null.
		 */
		public static ToRelationAttrType getEnumByText(String text){
			for(ToRelationAttrType e:ToRelationAttrType.values()){
				if(e.getText().equals(text)){
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * 数据关联-部门信息, 关联部门的属性管理配置
	 *
	 */
	public enum DepartmentViewAttrValue{
		/** 部门主管 */
		DepManager("depManager","部门主管", "org.dept_form.deptLeader.label", Enums.FieldType.VARCHAR.getKey(), 4000, FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),
		/** 部门分管领导 */
		DepLeader("depLeader","部门分管领导", "form.relation.department.chargeleader.attr.label", Enums.FieldType.VARCHAR.getKey(), 4000, FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),
		/** 部门成员 */
		DepMember("member","部门成员", "org.dept.members", Enums.FieldType.VARCHAR.getKey(), 4000, FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),
		/** 部门人数 */
		DepMemberCount("depMemberCount","部门人数", "form.relation.department.departmembers.attr.label", Enums.FieldType.DECIMAL.getKey(), 20, FormFieldComEnum.TEXT.getKey()),
		/** 部门代码 */
		DepCode("depCode","部门代码", "org.dept_form.code.label", Enums.FieldType.VARCHAR.getKey(), 255, FormFieldComEnum.TEXT.getKey()),
		/** 上级部门 */
		DepParent("depParent","上级部门", "org.dept_form.superDepartment.label", Enums.FieldType.VARCHAR.getKey(), 255, FormFieldComEnum.EXTEND_DEPARTMENT.getKey()),
		/** 部门级次 */
		DepLevel("depLevel","部门级次", "org.dept_form.dept.level.label", Enums.FieldType.DECIMAL.getKey(), 20, FormFieldComEnum.TEXT.getKey()),
		/** 部门名称 */
		DepName("depName","部门名称", "org.dept.name", Enums.FieldType.VARCHAR.getKey(), 255, FormFieldComEnum.TEXT.getKey());
		
		/**
		 * String key matched against the viewAttr that getRelationValue passes in, for example
		 * "depManager" or "member".
		 */
		private String key;
		private String text;
		private String i18n;
		/** 字段类型 */
		private String fieldType;
		/** 字段长度 */
		private int fieldLength;
		/** 控件类型 */
		private String inputType;
		
		/**
		 * fieldLength is 4000 for the comma-joined member id lists, 20 for the numeric count and
		 * level, and 255 for the other text attributes.
		 */
		DepartmentViewAttrValue(String key, String text, String i18n, String fieldType, int fieldLength, String inputType) {
			this.key = key;
			this.text = text;
			this.i18n = i18n;
			this.fieldType = fieldType;
			this.fieldLength = fieldLength;
			this.inputType = inputType;
		}
		
		public String getKey(){
			return this.key;
		}
		 
		/**
		 * Falls back to the fixed Chinese text only when the resource key is blank; every
		 * department constant has one, so these labels are always localized.
		 */
		public String getText() {
			return Strings.isBlank(i18n) ? text : ResourceUtil.getString(i18n);
		}

		public String getFieldType() {
			return fieldType;
		}
		public int getFieldLength() {
			return fieldLength;
		}
		public String getInputType() {
			return inputType;
		}
		
		/**
		 * Uses equals on the constant's key, so a null or unknown key returns null rather than
		 * throwing.
		 */
		public static DepartmentViewAttrValue getEnumByKey(String key){
			for(DepartmentViewAttrValue e : DepartmentViewAttrValue.values()){
				if(e.getKey().equals(key)){
					return e;
				}
			}
			return null;
		}
		
		/**
		 * 获取所有属性的枚举
		 * @return
		 */
		public static List<DepartmentViewAttrValue> getAllViewAttrValue() {
			// Builds a new list in declaration order, so a caller can change it without touching
			// the enum.
			List<DepartmentViewAttrValue> viewAttrValueList = new ArrayList<DepartmentViewAttrValue>();
			for(DepartmentViewAttrValue e : DepartmentViewAttrValue.values()){
				viewAttrValueList.add(e);
			}
			return viewAttrValueList;
		}

		/**
		 * 获取主数据属性选择的值
		 * @param departmentId
		 * @param fieldBean
		 * @return
		 * @throws Exception
		 */
		public Object getValue(Long departmentId, FormFieldBean fieldBean) throws Exception {
			// Returns null when the department is missing; otherwise the result is a
			// comma-separated id string, a Long, a count, a level or a name, depending on the
			// constant.
			Object value = null;
			// The organisation manager is looked up by bean name on every call, not cached.
			OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
			V3xOrgDepartment department = orgManager.getDepartmentById(departmentId);
			// A missing department short-circuits every attribute to null, before any role or
			// member query runs.
			if (department == null) {
				return null;
			}
			
			switch (this) {
				case DepManager:
					//部门主管
					List<V3xOrgMember> managerList = orgManager.getMembersByDepartmentRole(departmentId, OrgConstants.Role_NAME.DepManager.name());
					// Members holding the department manager role are joined as ids; a null list
					// from the manager stays null.
					value = parseIdStr(managerList);
					break;
				case DepLeader:
					//部门分管领导
					List<V3xOrgMember> leaderList = orgManager.getMembersByDepartmentRole(departmentId, OrgConstants.Role_NAME.DepLeader.name());
					value = parseIdStr(leaderList);
					break;
				case DepMember:
					//部门成员
					List<V3xOrgMember> memberList = orgManager.getMembersByDepartment(departmentId, true);
					value = parseIdStr(memberList);
					break;
				case DepCode:
					//部门代码
					value = department.getCode();
					break;
				case DepParent:
					//上级部门
					V3xOrgDepartment parentDepartment = orgManager.getParentDepartment(departmentId);
					// A department without a parent yields 0L rather than null, so callers see a
					// numeric id in both cases.
					value = parentDepartment != null ? parentDepartment.getId() : 0L;
					break;
				case DepMemberCount:
					//部门人数
					List<V3xOrgMember> members = orgManager.getMembersByDepartment(departmentId, true);
					// Returns an Integer count; with three members the value is 3, and a null list
					// gives 0.
					value = members == null ? 0 : members.size();
					break;
				case DepLevel:
					//部门级次
					value = orgManager.getDeptLevel(departmentId);
					break;
				case DepName:
					//部门名称
					value = department.getName();
					break;
				// The cases above cover all eight constants, so this branch only runs if a
				// constant is added without a case.
				default:
					value = "";
					break;
			}
			// Only string results are trimmed; Long ids and numeric counts pass through unchanged.
			if (value != null && value instanceof String) {
				value = String.valueOf(value).trim();
			}
			return value;
		}
		
		/**
		 * 转换id拼接字符串
		 * @param orgMemberList
		 * @return
		 */
		private String parseIdStr(List<V3xOrgMember> orgMemberList) {
			// Returns null for a null list, "" for an empty list, and "11,22" for members with ids
			// 11 and 22.
			String value = null;
			if (orgMemberList != null) {
				StringBuilder sb = new StringBuilder();
				for (V3xOrgMember member : orgMemberList) {
					sb.append(member.getId() + ",");
				}
				// The loop appends a comma after every id, so the final one is removed here.
				value = sb.toString().endsWith(",") ? sb.toString().substring(0, sb.toString().length() - 1) : sb.toString();
			}
			return value;
		}
		
	}


    /**
     * 数据关联-地图属性配置
     */
    public enum MapViewAttrValue {
        /** 日期 */
        gps_date_datetime("gps_date_datetime", "日期时间", "form.base.fieldtype.timestamp.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey()),
        /**
         * getValue formats this attribute as date only (yyyy-MM-dd), while gps_date_datetime also
         * includes the time.
         */
        gps_date_timestamp("gps_date_timestamp", "日期", "form.input.datetime.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey()),
        /**
         * The weekday is stored as a DECIMAL field with Monday as 1 and Sunday as 7; see the
         * mapping in getValue.
         */
        gps_date_week("gps_date_week", "星期", "form.base.field.realtion.map.week.label", Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()),
        gps_date_year("gps_date_year", "年", "form.base.field.realtion.map.year.label", Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()),
        gps_date_month("gps_date_month", "月", "form.base.field.realtion.map.month.label", Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()),
        gps_date_day("gps_date_day", "日", "form.base.field.realtion.map.day.label", Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()),
        gps_date_hour("gps_date_hour", "时", "form.base.field.realtion.map.hour.label", Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()),
        /** 名称 */
        gps_name("gps_name", "名称", "form.trigger.triggerSet.name.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey()),
        /** 经纬度 */
        gps_coordinates("gps_coordinates", "经纬度", "form.base.field.realtion.map.coordinates.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey()),
        /** 地址 */
        gps_address("gps_address", "地址", "form.base.field.realtion.map.address.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey()),
        /** 国 */
        gps_country("gps_country", "国", "form.base.field.realtion.map.country.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey()),
        /** 省 */
        gps_province("gps_province", "省", "form.base.field.realtion.map.province.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey()),
        /** 市 */
        gps_city("gps_city", "市", "form.base.field.realtion.map.city.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey()),
        /** 区（县） */
        gps_town("gps_town", "区(县)", "form.base.field.realtion.map.area.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey()),
        /** 街道 */
        gps_street("gps_street", "街道", "form.base.field.realtion.map.street.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey());

        /**
         * Key matched against viewAttr; unlike the department attributes, these have no field
         * length.
         */
        private String key;
        private String text;
        private String i18n;
        /** 字段类型 */
        private String fieldType;
        /** 控件类型 */
        private String inputType;

        MapViewAttrValue(String key, String text, String i18n, String fieldType, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.fieldType = fieldType;
            this.inputType = inputType;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * Localized whenever the resource key is not blank; this reads the i18n field, which
         * setI18n can replace.
         */
        public String getText() {
            return Strings.isBlank(i18n) ? text : ResourceUtil.getString(i18n);
        }

        public String getI18n() {
            return i18n;
        }

        /**
         * Replaces the resource key on the shared constant, which changes getText for every later
         * caller in the JVM.
         */
        public void setI18n(String i18n) {
            this.i18n = i18n;
        }

        public String getFieldType() {
            return fieldType;
        }

        public String getInputType() {
            return inputType;
        }

        /**
         * Returns null for a null or unknown key, because equals against null is false.
         */
        public static MapViewAttrValue getEnumByKey(String key) {
            for (MapViewAttrValue e : MapViewAttrValue.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        /**
         * 获取所有属性的枚举
         *
         * @return
         */
        public static List<MapViewAttrValue> getAllViewAttrValue() {
            // Returns a fresh list in declaration order, independent of the enum itself.
            List<MapViewAttrValue> viewAttrValueList = new ArrayList<MapViewAttrValue>();
            for (MapViewAttrValue e : MapViewAttrValue.values()) {
                viewAttrValueList.add(e);
            }
            return viewAttrValueList;
        }

        /**
         * 获取主数据属性选择的值
         *
         * @param id
         * @param fieldBean
         * @return
         * @throws Exception
         */
        public Object getValue(Long id, FormFieldBean fieldBean) throws Exception {
            // The result can be a String, an Integer or an empty string, so callers must handle
            // mixed types for the same field.
            Object value = null;

            FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");

            AttendanceListItem attendanceItem = null;
            // The attendance record is fetched only when the id's string form passes
            // StringUtil.checkNull; otherwise it stays null and every attribute falls back to "".
            if(!StringUtil.checkNull(String.valueOf(id))) {
                attendanceItem = formApi4Cap4.getAttendanceInfoById(id);
            }
            // Every date attribute comes from the attendance record's create date; if the record
            // or its date is missing, the result is "".
            Date createDate = null;
            if (attendanceItem != null) {
                createDate = attendanceItem.getCreateDate();
            }

            FormTableBean ftb = null;
            FormRelation fr = null;
            FormFieldBean relationField = null;
            switch (this) {
                case gps_date_datetime:
                    //日期
                    if (createDate != null) {
                        // Formatted through Datetimes.formatNoTimeZone with the full date and time
                        // pattern.
                        value = Datetimes.formatNoTimeZone(createDate, "yyyy-MM-dd HH:mm:ss");
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_timestamp:
                    //日期
                    if (createDate != null) {
                        value = Datetimes.formatNoTimeZone(createDate, "yyyy-MM-dd");
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_week:
                    //星期
                    if (createDate != null) {
                        // Only DAY_OF_WEEK is read, and it does not depend on the locale;
                        // Calendar.MONDAY (2) becomes 1 and Calendar.SUNDAY (1) becomes 7,
                        // shifting the week to start on Monday.
                        GregorianCalendar calendar = new GregorianCalendar(Locale.getDefault());
                        calendar.setTime(createDate);
                        //周一
                        if (Calendar.MONDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 1;
                        }
                        //周二
                        else if (Calendar.TUESDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 2;
                        }
                        //周三
                        else if (Calendar.WEDNESDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 3;
                        }
                        //周四
                        else if (Calendar.THURSDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 4;
                        }
                        //周五
                        else if (Calendar.FRIDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 5;
                        }
                        //周六
                        else if (Calendar.SATURDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 6;
                        }
                        //周日
                        else if (Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
                            value = 7;
                        }
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_year:
                    //年
                    if (createDate != null) {
                        // Year, month and day come from DateUtil as numbers, while a missing date
                        // gives "".
                        value = DateUtil.getYear(createDate);
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_month:
                    //月
                    if (createDate != null) {
                        value = DateUtil.getMonth(createDate);
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_day:
                    //日
                    if (createDate != null) {
                        value = DateUtil.getDay(createDate);
                    } else {
                        value = "";
                    }
                    break;
                case gps_date_hour:
                    //时
                    if (createDate != null) {
                        // HOUR_OF_DAY is in the range 0 to 23 and uses the default time zone of
                        // Calendar.getInstance(), so 14:30 gives 14.
                        Calendar c = Calendar.getInstance();
                        c.setTime(createDate);
                        value = c.get(Calendar.HOUR_OF_DAY);
                    } else {
                        value = "";
                    }
                    break;
                case gps_name:
                    //名称 取关联字段的显示名，没有就存为空字符串
                    if (attendanceItem != null) {
                        ftb = fieldBean.findFormTableBean();
                        fr = fieldBean.getFormRelation();
                        // Expects fieldBean to have a table bean and a form relation, and expects
                        // the form to exist; only a missing field is turned into "".
                        relationField = formApi4Cap4.getForm(ftb.getFormId()).getFieldBeanByName(fr.getToRelationAttr());
                        value = relationField == null ? "" : relationField.getDisplay();
                    } else {
                        value = "";
                    }
                    break;
                case gps_coordinates:
                    //经纬度
                    value = attendanceItem == null ? "" : attendanceItem.getLbsLongitude() + "," + attendanceItem.getLbsLatitude();
                    break;
                case gps_address:
                    //地址
                    value = attendanceItem == null ? "" : attendanceItem.getLbsAddr();
                    break;
                case gps_country:
                    //国
                    value = attendanceItem == null ? "" : attendanceItem.getLbsCountry();
                    break;
                case gps_province:
                    //省
                    value = attendanceItem == null ? "" : attendanceItem.getLbsProvince();
                    break;
                case gps_city:
                    //市
                    value = attendanceItem == null ? "" : attendanceItem.getLbsCity();
                    break;
                case gps_town:
                    //县(区)
                    value = attendanceItem == null ? "" : attendanceItem.getLbsTown();
                    break;
                case gps_street:
                    //街道
                    value = attendanceItem == null ? "" : attendanceItem.getLbsStreet();
                    break;
                // Every constant has its own case, so this branch runs only for a constant added
                // without one.
                default:
                    value = "";
                    break;
            }
            // Unlike DepartmentViewAttrValue.getValue, string results here are returned without
            // trimming.
            return value;
        }
    }

    /**
     * 关联方式类型
     *
     */
    public enum ViewSelectType{
		/**
		 * The fixed texts end in a space, but getText ignores them and returns the resource
		 * instead.
		 */
		user(1,"手工选择 ","form.business.relation.relationType.user"),
		system(2,"自动更新 ","form.business.relation.relationType.system"),
    auto_collect(3, "自动汇总", "form.business.relation.relationType.autocollect"),
    auto_increase_row(4, "新增明细行", "form.business.relation.relationType.increaseRow");

		private int key;
		private String text;
		private String i18n;
		
		private ViewSelectType(int key, String text, String _i18n){
			this.key=key;
			this.text=text;
			this.i18n = _i18n;
		}
		
		public int getKey(){
			return this.key;
		}
		 
		public String getText(){
      // Always returns the resource for the i18n key, never the fixed text passed to the
      // constructor.
      return ResourceUtil.getString(i18n);
		}
		
		public static ViewSelectType getEnumByKey(int key){
			for(ViewSelectType e:ViewSelectType.values()){
				if(e.getKey()==key){
					return e;
				}
			}
			return null;
		}
		
		/**
		 * Compares against localized text, so whether a given string matches depends on the locale
		 * active when it is called.
		 */
		public static ViewSelectType getEnumByText(String text){
			for(ViewSelectType e:ViewSelectType.values()){
				if(e.getText().equals(text)){
					return e;
				}
			}
			return null;
		}
	}
	/**
	 * 关联显示类型
	 *
	 */
	public enum ViewType{
		/**
		 * Codes 1 and 2 are what getEnumByKey matches; unknown codes return null.
		 */
		viewFlowForm(1,"显示已关联表单流程"),
		viewForm(2,"插入单据显示");
		
		private int key;
		private String text;
		
		private ViewType(int key,String text){
			this.key=key;
			this.text=text;
		}
		
		public int getKey(){
			return this.key;
		}
		 
		public String getText(){
			return this.text;
		}
		
		public static ViewType getEnumByKey(int key){
			for(ViewType e:ViewType.values()){
				if(e.getKey()==key){
					return e;
				}
			}
			return null;
		}
		
		/**
		 * Matches the fixed Chinese text exactly; this enum has no localized labels.
		 */
		public static ViewType getEnumByText(String text){
			for(ViewType e:ViewType.values()){
				if(e.getText().equals(text)){
					return e;
				}
			}
			return null;
		}
	}

	/**
     * 获取关联的值
     * @param viewAttr
     * @param toRelationAttrType
     * @param id
     * @param fieldBean
     * @return
     * @throws Exception
     */
    public static Object getRelationValue(String viewAttr, ToRelationAttrType toRelationAttrType, Long id, FormFieldBean fieldBean) throws Exception {
        // Any null argument returns null at once, before any bean lookup.
        if (toRelationAttrType == null || id == null || fieldBean == null) {
            return null;
        }

        Object returnValue = null;
        // Dispatch compares numeric codes; member attributes go straight to the form API with the
        // raw viewAttr.
        if (toRelationAttrType.getKey() == ToRelationAttrType.data_relation_member.getKey()) {
            FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
            returnValue = formApi4Cap4.getMemberInfoValue(id, fieldBean, viewAttr);
        } else if (toRelationAttrType.getKey() == ToRelationAttrType.data_relation_department.getKey()) {
            //部门
            DepartmentViewAttrValue departmentViewAttrValue = DepartmentViewAttrValue.getEnumByKey(viewAttr);
            if (departmentViewAttrValue != null) {
                returnValue = departmentViewAttrValue.getValue(id, fieldBean);
            }
        } else if (toRelationAttrType.getKey() == ToRelationAttrType.data_relation_map.getKey()) {
            //地图
            MapViewAttrValue mapViewAttrValue = MapViewAttrValue.getEnumByKey(viewAttr);
            if (mapViewAttrValue != null) {
                returnValue = mapViewAttrValue.getValue(id, fieldBean);
            }
        }

        // Target types without a branch here, such as form_relation_field, always return null.
        return returnValue;
    }

	/**
	 * 关联-数据表的权限来源类型
	 * 0 协同已发列表表单授权
	 * 1 表单模板设置表单授权
	 */
	public enum RelationAuthSourceType{
		/**
		 * Codes 0 and 1 match the values listed in the type's Javadoc; this enum has no lookup
		 * method.
		 */
		sourceSendCol(0,"来源于协同已发列表表单授权"),
		sourceTemplateSet(1,"来源于表单模板设置表单授权");

		private int key;
		private String text;

		private RelationAuthSourceType(int key,String text){
			this.key=key;
			this.text=text;
		}

		public int getKey(){
			return this.key;
		}

		public String getText(){
			return this.text;
		}
	}
	/**
	 * 业务应用方案关联模式类型
	 *
	 */
	public enum relationApplicationType{
		/**
		 * Keys "inner" and "between" are what getEnumByKey matches.
		 */
		inner("inner","表内关联"),
		between("between","表间关联");

		private String key;
		private String text;

		private relationApplicationType(String _key,String _text){
			this.key=_key;
			this.text=_text;
		}
		/**
		 * Changes the key on the shared constant, so later getEnumByKey calls must use the new
		 * value.
		 */
		public void setKey(String key) {
			this.key = key;
		}
		public void setText(String text) {
			this.text = text;
		}
		public String getKey(){
			return this.key;
		}

		public String getText(){
			return this.text;
		}

		/**
		 * Returns null for a null or unknown key.
		 */
		public static relationApplicationType getEnumByKey(String key){
			for(relationApplicationType e:relationApplicationType.values()){
				if(e.getKey().equals(key)){
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * 关联数据目标对象
	 */
	public enum RelationObjType {
		/** 创建数据服务 */
		CREATE_DATA_SERVICE ("createDataService","创建数据服务",""),
		/** 调用数据服务 */
		CALL_DATA_SERVICE ("callDataService","调用数据服务",""),
		/** 本表单 */
		RELATION_CURRENT_FORM ("relationCurrentForm","本表单","com.cap.businessrelation.relation.current.form.label");
		
		/**
		 * Both data-service constants have an empty i18n, so only the current-form constant
		 * carries a resource key.
		 */
		private String key;
		private String text;
		private String i18n;
		
		private RelationObjType(String _key, String _text, String _i18n) {
			this.key = _key;
			this.text=_text;
			this.i18n = _i18n;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		/**
		 * Returns the raw resource key, not localized text, unlike SpecialRelationItem.getI18n.
		 */
		public String getI18n() {
			return i18n;
		}
		public void setI18n(String i18n) {
			this.i18n = i18n;
		}
		/**
		 * Matches the key with equals; a null or unknown key returns null.
		 */
		public static RelationObjType getEnumByKey(String _key){
			for(RelationObjType temp : RelationObjType.values()){
				if(temp.getKey().equals(_key)){
					return temp;
				}
			}
			return null;
		}
	}
	/**
	 * 明细表自动汇总范围
	 */
	public enum AutoCollectType {
		/** 当前单据 */
		CURRENT("current", "当前单据", ""),
		/** 所有单据 */
		ALL("all", "所有单据", "");

		/**
		 * Both constants have an empty i18n, so callers can only use the fixed text for labels.
		 */
		private String key;
		private String text;
		private String i18n;

		private AutoCollectType(String _key, String _text, String _i18n) {
			this.key = _key;
			this.text = _text;
			this.i18n = _i18n;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public String getI18n() {
			return i18n;
		}
		public void setI18n(String i18n) {
			this.i18n = i18n;
		}
        /**
         * Returns CURRENT for "current" and ALL for "all"; any other value, or null, gives null.
         */
        public static AutoCollectType getEnumByKey(String _key) {
			for(AutoCollectType temp : AutoCollectType.values()){
				if(temp.getKey().equals(_key)){
					return temp;
				}
			}
			return null;
		}
	}

	/**
	 * 特殊关联项
	 */
	public enum SpecialRelationItem {
		/**
		 * The key, localized label, field type and input type are used to build the shared field
		 * bean in the constructor.
		 */
		FLOW_NAME("flowTitleName", "流程名称", "form.relation.member.attr.flowname.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey());
		
		private String key;
		private String text;
		private String i18n;
		/**
		 * Built once per constant when the enum is initialized, and the same instance is handed to
		 * every caller of list.
		 */
		private FormFieldBean fieldBean;
		
		private SpecialRelationItem(String _key, String _text, String _i18n, String _fieldType, String _inputType) {
			this.key = _key;
			this.text=_text;
			this.i18n = _i18n;
			// Calls getI18n, which resolves the resource at that moment, so the bean's label is
			// fixed when the enum is initialized rather than on each request.
			this.fieldBean = new FormFieldBean(getKey(), getI18n(), _fieldType, _inputType);
		}

		/**
		 * 获取所有特殊关联项
		 * @return
		 */
		public static List<Map<String, Object>> list(){
			// Builds new maps on every call; "text" is the fixed Chinese text, "i18n" is localized
			// per call, and "fieldBean" is the shared instance.
			List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
			for(SpecialRelationItem specialRelationItem : SpecialRelationItem.values()){
				Map<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("key", specialRelationItem.getKey());
				tempMap.put("text", specialRelationItem.getText());
				tempMap.put("i18n", specialRelationItem.getI18n());
				tempMap.put("fieldBean", specialRelationItem.getFieldBean());
				values.add(tempMap);
			}
			return values;
		}
		
		public String getKey() {
			return key;
		}
		public String getText() {
			return text;
		}
		/**
		 * Returns the localized text for the resource key, not the key itself.
		 */
		public String getI18n() {
			return ResourceUtil.getString(i18n);
		}
		public FormFieldBean getFieldBean() {
			return fieldBean;
		}
	}

}
