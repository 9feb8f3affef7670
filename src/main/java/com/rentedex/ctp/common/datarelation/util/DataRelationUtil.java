/*
 * Turns a data relation's request parameters into a typed settings object and works with form
 * field beans. parseConfigs2JSON copies the map onto the DataRelationPO, picks a settings class by
 * the PO's data type, fills that object from the same map and attaches it to the PO.
 * trans2SimpleBean copies a field bean through its JSON form. isSupportOutSystem decides by input
 * type whether a field can be used for outside-system integration. getFormRealBean resolves
 * relation fields to their target and recasts document-interface fields as date, date-time or text
 * controls.
 */
package com.rentedex.ctp.common.datarelation.util;

import com.rentedex.ctp.common.datarelation.bo.FormCondItem;
import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.datarelation.po.json.DocConfigs;
import com.rentedex.ctp.common.datarelation.po.json.FormSearchConfigs;
import com.rentedex.ctp.common.datarelation.po.json.FormStatChartItem;
import com.rentedex.ctp.common.datarelation.po.json.FormStatConfigs;
import com.rentedex.ctp.common.datarelation.po.json.IndexConfigs;
import com.rentedex.ctp.common.datarelation.po.json.OtherReportConfigs;
import com.rentedex.ctp.common.datarelation.po.json.OutSystemConfigs;
import com.rentedex.ctp.common.datarelation.po.json.ProjectConfigs;
import com.rentedex.ctp.common.datarelation.po.json.TemplateDealConfigs;
import com.rentedex.ctp.common.datarelation.po.json.TemplateSendConfigs;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class DataRelationUtil {
    private static final Log LOGGER = CtpLogFactory.getLog(DataRelationUtil.class);
    
    /**
     * 上传参数转化为数据对象
     */
    public static void parseConfigs2JSON(DataRelationPO po,Map<String, Object> param){
	    //基础参数保存
	    ParamUtil.mapToBean(param, po, false);
	    // Stays null for data types without a case, and then the PO's settings object is left as
	    // it was.
	    Object configs = null;
	    // Reads the data type from the PO after the base copy above; a null data type makes this
	    // enum switch throw NullPointerException.
	    switch (po.getDataTypeEnum()){
	        case templateSend:
	            configs = new TemplateSendConfigs();
	            break;
	        case index:
	            configs = new IndexConfigs();
	            break;
	        case outSystem:
	            configs = new OutSystemConfigs();
	            break;
	        case doc:
	            configs = new DocConfigs();
	            break;
	        case project:
	            configs = new ProjectConfigs();
	            break;
	        case templateDeal:
	            configs = new TemplateDealConfigs();
	            break;
	        case formSearch://查询模板
	            configs = new FormSearchConfigs();
	            // Conditions arrive as a list of maps and are turned into FormCondItem beans here;
	            // a value that is not a List fails the cast with ClassCastException.
	            if(param.get("customCondItemList")!=null){
	                List<FormCondItem> customCondItemList = ParamUtil.mapsToBeans((List) param.get("customCondItemList"), FormCondItem.class,false);
	                ((FormSearchConfigs) configs).setCustomCondItemList(customCondItemList);
	            }
	            break;
	        case formStat://统计模板
	            configs = new FormStatConfigs();
	            if(param.get("customCondItemList")!=null){
	                List<FormCondItem> customCondItemList = ParamUtil.mapsToBeans((List) param.get("customCondItemList"), FormCondItem.class,false);
	                ((FormStatConfigs) configs).setCustomCondItemList(customCondItemList);
	            }
	            // Chart items get the same list-of-maps conversion into FormStatChartItem beans;
	            // an absent entry leaves the list null.
	            if(param.get("chartItemList")!=null){
	                List<FormStatChartItem> chartItemList = ParamUtil.mapsToBeans((List) param.get("chartItemList"), FormStatChartItem.class,false);
	                ((FormStatConfigs) configs).setChartItemList(chartItemList);
	            }
	            break;
	        case otherReport:
	            configs = new OtherReportConfigs();
	            break;
	        default:
	            break;
	    }
	    // Fills the settings object from the same parameter map used for the PO and then attaches
	    // it; this runs after the list conversions above.
	    if(configs!=null){
	        ParamUtil.mapToBean(param, configs, false);
	        po.setConfigsObject(configs);
	    }
    }
    
    /**
     * 获取简单BEAN
     */
    public static FormFieldBean trans2SimpleBean(FormFieldBean fb){
        // A round trip through toJSON and parsing gives a new bean that holds only what the JSON
        // form carries.
        return JSONUtil.parseJSONString(fb.toJSON(), FormFieldBean.class);
    }

    /**
     * 获取简单BEAN
     */
    public static com.rentedex.cap4.form.bean.FormFieldBean trans2SimpleBean(com.rentedex.cap4.form.bean.FormFieldBean fb){
        // The same JSON round trip, for the cap4 field bean class.
        return JSONUtil.parseJSONString(fb.toJSON(), com.rentedex.cap4.form.bean.FormFieldBean.class);
    }

    /**
     * 是否支持外部集成
     * @throws BusinessException
     */
    public static boolean isSupportOutSystem(FormFieldBean fieldBean) throws BusinessException{
        // Judges a relation field by the field it resolves to, so the result follows the target's
        // input type; a failed lookup throws BusinessException to the caller.
        fieldBean = fieldBean.findRealFieldBean();
        boolean ret = false;
        switch (fieldBean.getInputTypeEnum()) {
            case TEXT:
            case TEXTAREA:
            case SELECT:
            case EXTEND_DATE:
            case EXTEND_DATETIME:
            case EXTEND_MEMBER:
            case EXTEND_MULTI_MEMBER:
            case EXTEND_ACCOUNT:
            case EXTEND_MULTI_ACCOUNT:
            case EXTEND_DEPARTMENT:
            case EXTEND_MULTI_DEPARTMENT:
            case EXTEND_POST:
            case EXTEND_MULTI_POST:
            case EXTEND_LEVEL:
            case EXTEND_MULTI_LEVEL:
            case CUSTOM_CONTROL://会议室,日程
            case CUSTOM_PLAN:
                ret = true;
                break;
            // Document-interface fields are accepted whatever their field type, because the
            // timestamp, date-time and other branches all set true.
            case EXTEND_EXCHANGETASK://公文接口
            case EXTEND_QUERYTASK:
                if (fieldBean.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {//支持时间校验
                    ret = true;
                } else if (fieldBean.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {//支持日期校验
                    ret = true;
                } else {
                    ret = true;
                }
                break;
            default:
                break;
        }
        return ret;
    }
    /**
     * Unlike the overload above, this one does not resolve the field first and accepts neither
     * CUSTOM_PLAN nor the document-interface types, so those return false here.
     */
    public static boolean isSupportOutSystem(com.rentedex.cap4.form.bean.FormFieldBean fieldBean) throws BusinessException{
        boolean ret = false;
        switch (fieldBean.getInputTypeEnum()) {
            case TEXT:
            case TEXTAREA:
            case SELECT:
            case EXTEND_DATE:
            case EXTEND_DATETIME:
            case EXTEND_MEMBER:
            case EXTEND_MULTI_MEMBER:
            case EXTEND_ACCOUNT:
            case EXTEND_MULTI_ACCOUNT:
            case EXTEND_DEPARTMENT:
            case EXTEND_MULTI_DEPARTMENT:
            case EXTEND_POST:
            case EXTEND_MULTI_POST:
            case EXTEND_LEVEL:
            case EXTEND_MULTI_LEVEL:
            case CUSTOM_CONTROL://会议室,日程
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 获取字段实际对应的BEAN，公文接口字段按字段类型转换为日期、日期时间或文本控件
     */
    public static FormFieldBean getFormRealBean(FormFieldBean src) {
        // Starts as the source, so a failed clone or lookup returns the input unchanged.
        FormFieldBean realBean = src;
        switch (src.getInputTypeEnum()) {
            case EXTEND_EXCHANGETASK://公文接口
            case EXTEND_QUERYTASK:
                try {
                    // Sets the input type on a clone rather than on src. Example: a
                    // TIMESTAMP-typed exchange-task field yields a clone with input type
                    // EXTEND_DATE, a DATETIME one gets EXTEND_DATETIME, and any other field type
                    // gets TEXT.
                    FormFieldBean cloneFieldBean4outwrite = (FormFieldBean) src.clone();
                    if (src.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
                        cloneFieldBean4outwrite.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey());
                    } else if (src.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
                        cloneFieldBean4outwrite.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey());
                    } else {
                        cloneFieldBean4outwrite.setInputType(FormFieldComBean.FormFieldComEnum.TEXT.getKey());
                    }
                    realBean = cloneFieldBean4outwrite;
                }catch (CloneNotSupportedException e1) {
                    // On failure realBean is still src, so the caller gets the document-interface
                    // control unchanged.
                    LOGGER.error("拷贝表单BEAN失败", e1);
                }
                break;
            case RELATION:
            case RELATIONFORM:
                try {
                    // Resolves a relation field to the field it points at. If that target is a
                    // document-interface field, the recursive call recasts it, and the recursion
                    // goes only one level deep because that call takes the first case.
                    realBean = src.findRealFieldBean();
                    switch (realBean.getInputTypeEnum()) {
                        case EXTEND_EXCHANGETASK://公文接口
                        case EXTEND_QUERYTASK:
                            realBean = getFormRealBean(realBean);
                            break;
                        default:
                            break;
                    }
                } catch (BusinessException e) {
                    // A failed lookup is logged and src is returned as it was.
                    LOGGER.error("获取表单实际BEAN失败", e);
                }
                break;
            default:
                break;
        }
        return realBean;
    }
}
