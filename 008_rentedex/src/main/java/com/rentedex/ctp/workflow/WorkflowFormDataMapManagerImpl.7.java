package com.rentedex.ctp.workflow;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.DepartmentViewAttrValue;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.MapViewAttrValue;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ProjectViewAttrValue;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ViewAttrValue;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

/**
 * Resolves the effective control type of form fields for workflow, following relation fields
 * through to the fields they show.
 */
public class WorkflowFormDataMapManagerImpl implements WorkflowFormDataMapManager{
	/**
	 * 获取字段最终的类型(变异的类型)
	 * @param sourceFieldBean
	 * @param sourceFormBean
	 * @return 字段最终的类型，字段为空时返回null
	 */
	public FormFieldComBean.FormFieldComEnum getRealType(FormFieldBean sourceFieldBean,FormBean sourceFormBean){
	    if(null != sourceFieldBean){
	        FormFieldComEnum fieldTypeEnum = sourceFieldBean.getInputTypeEnum();
	        
	        // A relation field may already know its final input type. When that key is non-blank
	        // it replaces RELATION before the loop, so a known final type skips the relation walk.
	        // A blank key leaves RELATION, and the walk below decides.
	        if(fieldTypeEnum.equals(FormFieldComBean.FormFieldComEnum.RELATION)){
	        	String finalInputType = sourceFieldBean.getFinalInputType(true);
	        	if(Strings.isNotBlank(finalInputType)){
	        		fieldTypeEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(finalInputType);
	        	}
	        }
	        
	        boolean flag = true;
	        while(flag){
	            // Each pass clears the flag first. A branch that moves to another field and needs
	            // that field resolved must set it back to true. Every other path ends the loop
	            // after this pass. This is why the `continue` statements below with the flag left
	            // false end the loop just as `break` does.
	            flag = false;
	            
	            //不为空判断 不是直接拿ID 是因为有的时候 没有关联 直接返回
	            switch (fieldTypeEnum) {
                // Exchange and query task fields are mapped by their stored column type. Decimal
                // gives text, timestamp gives date and datetime gives date-time. Any other stored
                // type also gives text.
                case EXTEND_EXCHANGETASK:
                case EXTEND_QUERYTASK:
                    if(sourceFieldBean.getFieldType().equals(FieldType.DECIMAL.getKey())){
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                    }else if(sourceFieldBean.getFieldType().equals(FieldType.TIMESTAMP.getKey())){
                        //日期
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                    }else if(sourceFieldBean.getFieldType().equals(FieldType.DATETIME.getKey())){
                        //时间
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME;
                    }
                    else{
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                    }
                    flag = false;
                    break;
                case RELATION:
                {
                    // Stays true unless a department view attribute already fixed the type. It
                    // gates the lookup of the related field below.
                    boolean isExcuted = true;
                    
                    if(null != sourceFieldBean && null != sourceFieldBean.getFormRelation()){
                        Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                        String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                        String viewFieldName = sourceFieldBean.getFormRelation().getViewAttr();
                        
                        // Department view attributes are matched before the target field is looked
                        // at. Whenever the view attribute is one of these department keys, it
                        // alone decides the type, whatever kind of field the relation points to.
                        DepartmentViewAttrValue departmentViewAttrValue = DepartmentViewAttrValue.getEnumByKey(viewFieldName);
                        if(null != departmentViewAttrValue){
                            switch (departmentViewAttrValue) {
                            case DepManager:
                            case DepLeader:
                            case DepMember:
                            {
                                //多人选人控件
                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER;
                                flag = false;
                                isExcuted = false;
                            }
                                break;
                            case DepMemberCount:
                            case DepCode:
                            case DepLevel:
                            {
                                //获取部门编号、排序号、部门人数
                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                flag = false;
                                isExcuted = false;
                            }
                                break;
                            case DepParent:
                            {
                                //获取父部门
                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
                                flag = false;
                                isExcuted = false;
                            }
                                break;
                            default:
                                isExcuted = true;
                                break;
                            }
                        }else{
                            isExcuted = true;
                        }
                        
                        // Reached for view attributes that are not one of the handled department
                        // keys, including a null lookup result.
                        if(isExcuted){
                            FormBean toFormBean = null;
                            //关联的是本表单内的字段
                            if(toFormApp.equals(sourceFormBean.getId())){
                                toFormBean = sourceFormBean;
                                
                                FormFieldBean toField = getFormFieldBean(toFormBean,toFieldName);
                                
                                if(toField != null){
                                    //关联的字段是人员、或外部写入的人员时，按显示属性取类型
                                    if(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.equals(toField.getInputTypeEnum())
                                            || (FormFieldComBean.FormFieldComEnum.OUTWRITE.equals(toField.getInputTypeEnum())
                                                   && FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(toField.getFormatType()))){
                                        FormRelationEnums.ViewAttrValue viewAttrValue = FormRelationEnums.ViewAttrValue.getEnumByKey(viewFieldName);
                                        //关联的字段就是人员的时候
                                        if(null != viewAttrValue){
                                            switch (viewAttrValue) {
                                            //单人选人控件 成员姓名、报告给
                                            case name:
                                            case reporter:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER;
                                                flag = false;
                                            }
                                                break;
                                                //隶属单位
                                            case account:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT;
                                                flag = false;
                                            }
                                                break;
                                                //隶属部门
                                            case department:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
                                                flag = false;
                                            }
                                                break;
                                                //职务级别
                                            case level:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL;
                                                flag = false;
                                            }
                                                break;
                                                //岗位
                                            case post:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_POST;
                                                flag = false;
                                            }
                                                break;
                                                //日期控件 成员生日、工作开始日期
                                            case birthday:
                                            case workStartingDate:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                                                flag = false;
                                            }
                                                break;
                                                //访问人员表的枚举 性别 学历 政治面貌 婚姻状况
                                            case sex:
                                            case edulevel:
                                            case position:
                                            case marriage:{
                                                //select	枚举字段
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.SELECT;
                                                flag = false;
                                            }
                                                break;
                                                //其他字段(邮箱、部门主键、编号、级别...)按文本处理
                                            default:
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                                flag = false;
                                                break;
                                            }
                                        }else{
                                            fieldTypeEnum = FormFieldComEnum.TEXT;
                                            flag = false;
                                        }
                                        // The loop ends here with the flag false. The source field
                                        // and form still move to the target, as every resolving
                                        // branch does.
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        //找到最后一级别 不进行循环继续找
                                        continue;
                                    }
                                    
                                    // The view attribute is looked up as a field name in
                                    // toFormBean, which here is the source form. If no such field
                                    // exists, the loop ends and RELATION is returned. If it
                                    // exists, its input type is resolved on the next pass.
                                    if(FormFieldComBean.FormFieldComEnum.RELATIONFORM.equals(toField.getInputTypeEnum())){
                                        //源表的这个字段是个多级关联的，在关联的子表要找到

                                        FormFieldBean viewField = getFormFieldBean(toFormBean,viewFieldName);

                                        if(viewField != null){
                                        	fieldTypeEnum = viewField.getInputTypeEnum();
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = viewField;
                                            flag = true;
                                        }
                                        continue;
                                    }else if(FormFieldComBean.FormFieldComEnum.SELECT.equals(toField.getInputTypeEnum())){
                                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.SELECT;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        continue;
                                    }else if(FormFieldComBean.FormFieldComEnum.RELATION.equals(toField.getInputTypeEnum())){
                                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.RELATION;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = true;
                                        continue;
                                    //交换任务、查询任务
                                    }else if(FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK.equals(toField.getInputTypeEnum())||
                                            FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK.equals(toField.getInputTypeEnum())){
                                        // This checks the stored type of the relation field
                                        // itself, not toField's. sourceFieldBean is only
                                        // reassigned further down. Moving the reassignment above
                                        // this check would change which field's type decides the
                                        // result.
                                        if(sourceFieldBean.getFieldType().equals(FieldType.DECIMAL.getKey())){
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                        }else if(sourceFieldBean.getFieldType().equals(FieldType.TIMESTAMP.getKey())){
                                        	//日期
                                        	fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                                        }else if(sourceFieldBean.getFieldType().equals(FieldType.DATETIME.getKey())){
                                        	//时间
                                        	fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME;
                                        }
                                        else{
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                        }
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        continue;
                                    }else if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.equals(toField.getInputTypeEnum())){
                                        //判断关联的项目信息的字段类型
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        ProjectViewAttrValue viewType = ProjectViewAttrValue.getEnumByKey(viewAttr);
                                        // The view attribute is not a project attribute, so it is
                                        // tried as a member attribute.
                                        if(null != viewType){
                                            switch (viewType) {
                                            case project_number:   
                                            case project_type:
                                            case project_status:
                                            case project_progress:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                                flag = false;
                                            }
                                                break;
                                            case project_manager:
                                            case project_leader:
                                            case project_member:
                                            case project_assistant:
                                            {
                                                //多人选人控件
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER;
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                                flag = false;
                                            }
                                                break;
                                            case project_start_date:
                                            case project_end_date:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                                flag = false;
                                            }
                                                break;
                                            default:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.RELATION;
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                                flag = false;
                                            }
                                                break;
                                            }
                                            continue;
                                        }else{
                                            //不是项目属性时，按人员属性取类型
                                            ViewAttrValue viewType1 = ViewAttrValue.getEnumByKey(viewAttr);
                                            // When the view attribute is neither a project key nor
                                            // a member key, the source field and form are not
                                            // moved. The type stays RELATION and the loop ends.
                                            if(null != viewType1){
                                                switch (viewType1) {
                                                case name:
                                                case reporter:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER;
                                                    flag = false;
                                                    break;
                                                case account:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT;
                                                    flag = false;
                                                    break;
                                                case department:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
                                                    flag = false;
                                                    break;
                                                case level:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL;
                                                    flag = false;
                                                    break;
                                                case post:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_POST;
                                                    flag = false;
                                                    break;
                                                case birthday:
                                                case workStartingDate:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                                                    flag = false;
                                                    break;
                                                case sex:
                                                case edulevel:
                                                case position:
                                                case marriage:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.SELECT;
                                                    flag = false;
                                                    break;
                                                default:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                                    flag = false;
                                                    break;
                                                }
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                            }
                                            continue;
                                        }
                                    }
                                    //微记录的地图
                                    else if(FormFieldComBean.FormFieldComEnum.MAP_MARKED.equals(toField.getInputTypeEnum())
                                            ||FormFieldComBean.FormFieldComEnum.MAP_LOCATE.equals(toField.getInputTypeEnum())
                                            ||FormFieldComBean.FormFieldComEnum.MAP_PHOTO.equals(toField.getInputTypeEnum())){
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        MapViewAttrValue viewType = MapViewAttrValue.getEnumByKey(viewAttr);
                                        switch (viewType) {
                                        case gps_date_datetime:
                                            {
                                                //SqlDate 
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                                flag = false;
                                            }
                                            break;
                                        case gps_date_timestamp:
                                        {
                                        	//时间戳
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        case gps_name:
                                            //名称
                                        case gps_coordinates:
                                            //GPS坐标
                                        case gps_address:
                                            //详细地址
                                        case gps_country:
                                            //国家
                                        case gps_province:
                                            //省
                                        case gps_city:
                                            //市
                                        case gps_town:
                                            //县
                                        case gps_street:
                                            //街道
                                        case gps_date_week:
                                            //日期-周
                                        case gps_date_year:
                                            //日期-年
                                        case gps_date_month:
                                            //日期-月
                                        case gps_date_day:
                                                //日期-天
                                        case gps_date_hour:
                                                //日期-小时
                                        {
                                            //text 文本框
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        default:
                                        {
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.RELATION;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        }
                                        continue;
                                    }
                                    //关联的是部门时，按部门显示属性取类型
                                    else if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(toField.getInputTypeEnum())){
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        DepartmentViewAttrValue viewType = DepartmentViewAttrValue.getEnumByKey(viewAttr);
                                        switch (viewType) {
                                        case DepManager:
                                        case DepLeader:
                                        case DepMember:
                                        {
                                            //多人选人控件
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        case DepMemberCount:
                                        case DepCode:
                                        case DepLevel:
                                        {
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        case DepParent:
                                        {
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        default:
                                        {
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.RELATION;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        }
                                        continue;
                                    }
                                }
                                // The target field was not found, or its type matches none of the
                                // branches above. The loop ends with RELATION, and the source
                                // field and form are left unchanged.
                                continue;
                            }else{
                                //查看关联表的发起表单ID
                                toFormBean = FormService.getForm(toFormApp);
                                if(toFormBean != null){
                                    FormFieldBean viewField = getFormFieldBean(toFormBean,viewFieldName);
                                    if(viewField != null){
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = viewField;
                                        fieldTypeEnum = viewField.getInputTypeEnum();
                                        // The next pass maps the view field by its own input type.
                                        // That field may itself be a relation, which starts
                                        // another hop.
                                        flag = true;
                                    }
                                }
                            }
                        }
                    }
                }
                    break;
                // A relation form pointing at the flow name keeps RELATIONFORM. Otherwise the walk
                // moves to the target field in the loaded form, and another pass maps it. If the
                // form or the field is absent, the loop ends and RELATIONFORM is returned.
                case RELATIONFORM:
                {
                    if(null != sourceFieldBean && null != sourceFieldBean.getFormRelation()){
                        Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                        String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                        
                        FormBean toFormBean = FormService.getForm(toFormApp);
                        
                        if(FormRelationEnums.ViewAttrValue.flowName.getKey().equals(toFieldName)){
                            fieldTypeEnum = FormFieldComEnum.RELATIONFORM;
                            flag = false;
                        }else if (toFormBean != null) {
                            FormFieldBean toField = getFormFieldBean(toFormBean, toFieldName);
                            if (toField != null) {
                            	FormFieldComEnum toFieldInputTypeEnum = toField.getInputTypeEnum();
                            	// A relation target is replaced by its final input type when that
                            	// key is non-blank, in the same way as at entry. The next pass
                            	// then maps the replaced type rather than starting a relation walk
                            	// again.
                            	if(toFieldInputTypeEnum.equals(FormFieldComBean.FormFieldComEnum.RELATION)){
                                 	String finalInputType = toField.getFinalInputType(true);
                                 	if(Strings.isNotBlank(finalInputType)){
                                 		toFieldInputTypeEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(finalInputType);
                                 	}
                                 }
                                 fieldTypeEnum = toFieldInputTypeEnum;
                                 sourceFormBean = toFormBean;
                                 sourceFieldBean = toField;
                                 // Another pass is needed because the target's type may itself map
                                 // further, for example an exchange task or an externally written
                                 // field.
                                 flag = true;
                            }
                        }
                    }
                }
                    break;
                // For externally written fields, decimal gives text. Varchar is mapped by its
                // format type, and timestamp and datetime give date and date-time. Any other
                // stored type leaves OUTWRITE, because the flag is already false.
                case OUTWRITE:
                    if(sourceFieldBean.getFieldType().equals(FieldType.DECIMAL.getKey())){
                        fieldTypeEnum = FormFieldComEnum.TEXT;
                        flag = false;
                    }else if(sourceFieldBean.getFieldType().equals(FieldType.VARCHAR.getKey())){
                        // Each branch below compares the format type with a control key and stops
                        // at the first match. The order therefore decides the result whenever two
                        // checks share a key.
                        String formatType = sourceFieldBean.getFormatType();
                        //复选框
                        if (FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.CHECKBOX;
                            flag = false;
                            continue;
                        }
                        //单选框
                        if (FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.RADIO;
                            flag = false;
                            continue;
                        }
                        //下拉列表（枚举）
                        if (FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.SELECT;
                            flag = false;
                            continue;
                        }
                        //职务级别
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_LEVEL;
                            flag = false;
                            continue;
                        }
                        //职务
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_POST;
                            flag = false;
                            continue;
                        }
                        //部门
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_DEPARTMENT;
                            flag = false;
                            continue;
                        }
                        //单位
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_ACCOUNT;
                            flag = false;
                            continue;
                        }
                        //人员
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MEMBER;
                            flag = false;
                            continue;
                        }
                        //复选框（多选的表单文本框）
                        if (FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.CHECKBOX;
                            flag = false;
                            continue;
                        }
                        //文本框
                        if (FormFieldComBean.FormFieldComEnum.TEXT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.TEXT;
                            flag = false;
                            continue;
                        }
                        //项目
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_PROJECT;
                            flag = false;
                            continue;
                        }
                        //多人
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_MEMBER;
                            flag = false;
                            continue;
                        }
                        //多单位
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_ACCOUNT;
                            flag = false;
                            continue;
                        }
                        //多部门
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_DEPARTMENT;
                            flag = false;
                            continue;
                        }
                        //多岗位
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_POST;
                            flag = false;
                            continue;
                        }
                        //多职务级别
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_LEVEL;
                            flag = false;
                            continue;
                        }
                        //枚举def -- select
                        if (FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.OUTWRITE;
                            flag = false;
                            continue;
                        }
                        //附件
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_ATTACHMENT;
                            flag = false;
                            continue;
                        }
                        //图片
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_IMAGE;
                            flag = false;
                            continue;
                        }
                        //文档
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_DOCUMENT;
                            flag = false;
                            continue;
                        }
                        //流程
                        if (FormRelationEnums.ViewAttrValue.flowName.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.OUTWRITE;
                            flag = false;
                            continue;
                        }
                        //地图标注
                        if (FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.MAP_MARKED;
                            flag = false;
                            continue;
                        }
                        //地图位置采集
                        if (FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.MAP_LOCATE;
                            flag = false;
                            continue;
                        }
                       //地图拍照采集
                        if (FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.MAP_PHOTO;
                            flag = false;
                            continue;
                        }
                        //其他格式按文本处理
                        fieldTypeEnum = FormFieldComEnum.TEXT;
                        flag = false;
                    }else if(sourceFieldBean.getFieldType().equals(FieldType.TIMESTAMP.getKey())){
                        //日期
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                        flag = false;
                    }else if(sourceFieldBean.getFieldType().equals(FieldType.DATETIME.getKey())){
                        //时间
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME;
                        flag = false;
                    }
                    break;
                // Any other input type is already final and is returned as it is.
                default:
                    break;
                }
	        }
	        
	        // Reached once a pass leaves the flag false. The result is either the mapped type or
	        // the unresolved input type of the last field visited.
	        return fieldTypeEnum;
	    }
	    return null;
		
	}
}
