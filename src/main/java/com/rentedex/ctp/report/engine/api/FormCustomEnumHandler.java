/*
 * Turns raw values of form-table columns into report display values, and lists the selectable
 * choices for form status columns, under the form application category. format tries its cases in
 * order. A map-selector field becomes a map of location details loaded by id through LbsManager. A
 * flow-handling opinion field is rendered by FormUtil. The state, ratifyflag and finishedflag
 * columns of formmain_N or formson_N tables become the text of their enum constant. values offers
 * the same three status columns as lists of ReportEnum entries. The LBS and attachment managers
 * arrive through setters and are used only by the map branch.
 */
package com.rentedex.ctp.report.engine.api;

import com.google.common.collect.Maps;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.lbs.manager.LbsManager;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.report.engine.api.bean.FieldBean;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormCustomEnumHandler implements CustomEnumHandler {

    private final Log logger = CtpLogFactory.getLog(this.getClass());

    private LbsManager        lbsManager;

    private AttachmentManager attachmentManager;

    public void setLbsManager(LbsManager lbsManager) {
        this.lbsManager = lbsManager;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    @Override
    public String getCategory() {
        return ApplicationCategoryEnum.form.name();
    }

    /*
     * state: 主、子表单数据状态 ratifyflag: 流程状态 finishedflag: 流程归档
     * 属性=specialFormatType: 流程操作模板元素 属性=fieldComType, 值=Map: 地图选择器
     */
    @Override
    public Object format(String tableName, FieldBean field, Object value) {
        String fieldName = field.getName();
        Map<String, Object> properties = field.getProperties();

        // 地图选择器
        if (ReportConstants.FieldComType.MAP.getComName().equals(field.getFieldComType())) {
            // Any failure in this branch is logged and yields null. Examples are a null value,
            // text that is not a number, or a lookup that returns no item.
            try {
                Long lbsId = Long.parseLong(value.toString());
                AttendanceListItem item = lbsManager.getAttendanceInfoById(lbsId);
                Map<String, Object> map = Maps.newHashMap();
                // Coordinates are converted with String.valueOf, while the address parts are
                // stored exactly as the item returns them.
                map.put("longitude", String.valueOf(item.getLbsLongitude()));
                map.put("latitude", String.valueOf(item.getLbsLatitude()));
                map.put("continent", item.getLbsContinent());
                map.put("province", item.getLbsProvince());
                map.put("country", item.getLbsCountry());
                map.put("city", item.getLbsCity());
                map.put("town", item.getLbsTown());
                map.put("street", item.getLbsStreet());
                map.put("nearAddress", item.getLbsNearAddress());
                map.put("address", item.getLbsAddr());
                // Attachments are added only for the showMapAndImage format type, fetched with the
                // location id in both reference positions.
                if ("showMapAndImage".equals(field.getFormatType())) {
                    map.put("attachments", this.attachmentManager.getByReference(lbsId, lbsId));
                }
                return map;
            } catch (Exception e) {
                logger.error("转换异常：", e);
            }
            return null;
        } else if (FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION.name().equals(properties.get("specialFormatType"))) {
            // A null opinion value falls through to the final return null.
            if (value != null) {
                return FormUtil.dealFlowDealSignet(value.toString());
            }
        } else if (tableName.matches("formmain_\\d+") || tableName.matches("formson_\\d+")) {
            if ("state".equals(fieldName)) {
                // The value must be non-null and parse as an integer. The formType property
                // chooses the lookup: when it equals the processesForm key, a state of 1 is
                // resolved by getFlowFormDataStateEnumByKey(1), and otherwise by the non-flow
                // lookup.
                int state = Integer.valueOf(value.toString());
                Enums.FormDataStateEnum e = null;
                Integer type = Integer.valueOf(properties.get("formType").toString());
                if (type == Enums.FormType.processesForm.getKey()) {
                    e = Enums.FormDataStateEnum.getFlowFormDataStateEnumByKey(state);
                } else {
                    e = Enums.FormDataStateEnum.getUnFlowFormDataStateEnumByKey(state);
                }
                return e.getText();
            } else if ("ratifyflag".equals(fieldName)) {
                int state = Integer.valueOf(value.toString());
                Enums.FormDataRatifyFlagEnum e = Enums.FormDataRatifyFlagEnum.getFromLogOperateTypeByKey(state);
                return e.getText();
            } else if ("finishedflag".equals(fieldName)) {
                int state = Integer.valueOf(value.toString());
                Enums.FromDataFinishedFlagEnum e = Enums.FromDataFinishedFlagEnum.getFlowStateByKey(state);
                return e.getText();
            }
        }
        // Any field not matched above yields null, including other columns of form tables.
        return null;
    }

    @Override
    public List<ReportEnum> values(String tableName, String fieldName, Map<String, Object> properties) {
        // Unmatched tables or fields get the immutable Collections.emptyList, so callers must not
        // add to the returned list.
        List<ReportEnum> enums = Collections.emptyList();
        if (tableName.matches("formmain_\\d+") || tableName.matches("formson_\\d+")) {
            if ("state".equals(fieldName)) {
                Integer type = Integer.valueOf(properties.get("formType").toString());
                Enums.FormDataStateEnum[] vs = null;
                // Flow forms offer four fixed states; every other form type offers only the
                // unlocked and locked states.
                if (type == Enums.FormType.processesForm.getKey()) {
                    vs = new Enums.FormDataStateEnum[] { Enums.FormDataStateEnum.FLOW_DRAFT, Enums.FormDataStateEnum.FLOW_UNAUDITED,
                            Enums.FormDataStateEnum.FLOW_AUDITEDPASS, Enums.FormDataStateEnum.FLOW_AUDITEDUNPASS };
                } else {
                    vs = new Enums.FormDataStateEnum[] { Enums.FormDataStateEnum.UNFLOW_UNLOCK, Enums.FormDataStateEnum.UNFLOW_LOCKED };
                }
                enums = new ArrayList<ReportEnum>(vs.length);
                for (Enums.FormDataStateEnum formDataStateEnum : vs) {
                    // Each entry carries the constant's text, its ordinal as a string and its key.
                    // The second value therefore follows declaration order in the enum, not the
                    // key.
                    ReportEnum e = new ReportEnum(formDataStateEnum.getText(), String.valueOf(formDataStateEnum.ordinal()), formDataStateEnum.getKey());
                    enums.add(e);
                }
            } else if ("ratifyflag".equals(fieldName)) {
                // ratifyflag and finishedflag list every constant of their enum, in declaration
                // order.
                Enums.FormDataRatifyFlagEnum[] vs = Enums.FormDataRatifyFlagEnum.values();
                enums = new ArrayList<ReportEnum>(vs.length);
                for (Enums.FormDataRatifyFlagEnum formDataRatifyFlagEnum : vs) {
                    ReportEnum e = new ReportEnum(formDataRatifyFlagEnum.getText(), String.valueOf(formDataRatifyFlagEnum.ordinal()),
                            formDataRatifyFlagEnum.getKey());
                    enums.add(e);
                }
            } else if ("finishedflag".equals(fieldName)) {
                Enums.FromDataFinishedFlagEnum[] vs = Enums.FromDataFinishedFlagEnum.values();
                enums = new ArrayList<ReportEnum>(vs.length);
                for (Enums.FromDataFinishedFlagEnum fromDataFinishedFlagEnum : vs) {
                    ReportEnum e = new ReportEnum(fromDataFinishedFlagEnum.getText(), String.valueOf(fromDataFinishedFlagEnum.ordinal()),
                            fromDataFinishedFlagEnum.getKey());
                    enums.add(e);
                }
            }
        }
        return enums;
    }
}
