package com.rentedex.ctp.common.datarelation.manager;
import com.rentedex.apps.collaboration.vo.ColSummaryVO;
import com.rentedex.apps.doc.api.DocApi;
import com.rentedex.apps.doc.bo.DocResourceBO;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.datarelation.po.json.FormSearchConfigs;
import com.rentedex.ctp.common.datarelation.po.json.OtherReportConfigs;
import com.rentedex.ctp.common.datarelation.po.json.TemplateDealConfigs;
import com.rentedex.ctp.common.datarelation.po.json.TemplateSendConfigs;
import com.rentedex.ctp.common.datarelation.util.DataRelationUtil;
import com.rentedex.ctp.common.datarelation.vo.BaseConfigVO;
import com.rentedex.ctp.common.datarelation.vo.DocConfigVO;
import com.rentedex.ctp.common.datarelation.vo.FormSearchConfigVO;
import com.rentedex.ctp.common.datarelation.vo.FormStatConfigVO;
import com.rentedex.ctp.common.datarelation.vo.IndexConfigVO;
import com.rentedex.ctp.common.datarelation.vo.OutSystemConfigVO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.trace.manager.TraceWorkflowManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.ConditionSymbol;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;

public class DataRelationManagerImpl implements DataRelationManager, DataRelationApi {

    private static final Log LOGGER = CtpLogFactory.getLog(DataRelationManagerImpl.class);

    private FormApi4Cap3 formApi4Cap3;
    private DataRelationHandler colDataRelationHandler;
    private DocApi docApi;
    private TraceWorkflowManager traceWorkflowManager;
    private CAPFormManager capFormManager;


    /**
     * 查找条件详细类型
     */
    private Map<String, List<String[]>> getType2NameMap(List<FormFieldBean> rfbList, List<SimpleObjectBean> searchFieldList,
                                                        Map<String, List<String[]>> name2condSymbol, Map<String, String> name2type4queryForm) {
        // Indexes form fields by their bare name so that search fields can be matched below.
        Map<String, FormFieldBean> name2FormFieldBean = new HashMap<String, FormFieldBean>();
        if (Strings.isNotEmpty(rfbList)) {
            for (FormFieldBean bean : rfbList) {
                name2FormFieldBean.put(bean.getName(), bean);
            }
        }

        for (SimpleObjectBean sob : searchFieldList) {
            // System data fields are converted directly; only when that gives null is the field
            // looked up among the form fields.
            FormFieldBean rfb = convertSystemDataField2FormFieldBean(sob);
            if (rfb == null) {
                // Search field names may carry a prefix; everything up to the first "." is
                // stripped, so "x.field1" looks up "field1". A name without a dot is used whole.
                rfb = name2FormFieldBean.get(sob.getName().substring(sob.getName().indexOf(".") + 1));
            }
            //处理明细
            FormFieldBean realBen = DataRelationUtil.getFormRealBean(rfb);
            FormFieldComEnum fieldTypeEnum = this.findFieldRealInputType(realBen);

            //---------------- 特殊处理外部人员，追加人员类型
            String tempFieldType = fieldTypeEnum.name() + realBen.getFieldType();
            // External member types are appended, so internal and external fields of the same
            // input type give different type keys.
            if (realBen.getExternalType() != OrgConstants.ExternalType.Inner.ordinal()) {
                tempFieldType += realBen.getExternalType();
            }

            // Default operators for any input type the switch does not override.
            ConditionSymbol[] condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                    ConditionSymbol.like, ConditionSymbol.not_like };

            switch (fieldTypeEnum) {
                case LABLE:
                case TEXT:
                case TEXTAREA:
                case FLOWDEALOPITION:
                case HANDWRITE:
                case EXTEND_ATTACHMENT:
                case EXTEND_DOCUMENT:
                case EXTEND_IMAGE:
                case OUTWRITE:
                case PREPAREWRITE:
                case EXTEND_EXCHANGETASK:
                case EXTEND_QUERYTASK:
                case RELATION:
                case RELATIONFORM:
                case LINE_NUMBER:
                    // Text-like inputs still get numeric comparison operators when the stored type
                    // is decimal or a date type.
                    if (FieldType.DECIMAL == FieldType.getEnumByKey(realBen.getFieldType())) {// 浮点
                        condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                                ConditionSymbol.greatThan, ConditionSymbol.greatAndEqual, ConditionSymbol.lessThan,
                                ConditionSymbol.lessAndEqual };
                    } else if (FieldType.DATETIME == FieldType.getEnumByKey(realBen.getFieldType())
                               || FieldType.TIMESTAMP == FieldType.getEnumByKey(realBen.getFieldType())) {
                        condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                                ConditionSymbol.greatThan, ConditionSymbol.greatAndEqual, ConditionSymbol.lessThan,
                                ConditionSymbol.lessAndEqual };
                    } else if (FormFieldComEnum.SELECT.getKey().equals(realBen.getFormatType())) {
                        if (realBen.getFieldType().equals(FieldType.DECIMAL.getKey())) {
                            condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                                    ConditionSymbol.greatAndEqual, ConditionSymbol.greatThan, ConditionSymbol.lessAndEqual,
                                    ConditionSymbol.lessThan };
                        } else {
                            condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual };
                        }
                    }
                    break;
                case SELECT:
                    if (realBen.getFieldType().equals(FieldType.DECIMAL.getKey())) {
                        condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                                ConditionSymbol.greatAndEqual, ConditionSymbol.greatThan, ConditionSymbol.lessAndEqual,
                                ConditionSymbol.lessThan };
                    } else {
                        condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual };
                    }
                    break;

                        case EXTEND_PROJECT:
                        case EXTEND_MEMBER:
                        case EXTEND_ACCOUNT:
                        case EXTEND_DEPARTMENT:
                        case EXTEND_POST:
                        case EXTEND_LEVEL:
                            condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual };
                    break;
                        case EXTEND_MULTI_ACCOUNT:
                        case EXTEND_MULTI_MEMBER:
                        case EXTEND_MULTI_DEPARTMENT:
                        case EXTEND_MULTI_POST:
                        case EXTEND_MULTI_LEVEL:
                            // Multi-value organisation fields also allow "include"; the
                            // single-value ones only allow equal and not equal.
                            condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                                    ConditionSymbol.include};
                    break;
                case EXTEND_DATE:
                case EXTEND_DATETIME:
                    condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                            ConditionSymbol.greatThan, ConditionSymbol.greatAndEqual, ConditionSymbol.lessThan,
                            ConditionSymbol.lessAndEqual };
                    break;

                case CHECKBOX:
                    // A checkbox only supports an equality test.
                    condi = new ConditionSymbol[] { ConditionSymbol.equal };
                    break;
                case RADIO:
                    // A radio field is matched only with like.
                    condi = new ConditionSymbol[] { ConditionSymbol.like };
                    break;
                default:
                    break;
            }

            List<String[]> operationSymbolList = new ArrayList<String[]>();
            for (ConditionSymbol symbol : condi) {
                // Each entry pairs the operator key with its display text, HTML-escaped for the
                // page.
                String[] symbol2txt = new String[] { symbol.getKey(), Strings.toHTML(symbol.getShowCondition()) };
                operationSymbolList.add(symbol2txt);
            }
            // Both maps are keyed by the full field name, not the stripped one used for lookup; a
            // repeated name replaces the earlier entry.
            name2condSymbol.put(rfb.getName(), operationSymbolList);
            name2type4queryForm.put(rfb.getName(), tempFieldType);

        }

        // Returns the map passed in, now filled, not a new map.
        return name2condSymbol;
    }

    /**
     * 表单查询
     * @param bvo
     * @param activityId
     * @param affairId
     * @throws BusinessException
     */
    private void initFormSearchVO(BaseConfigVO bvo, String activityId, Long affairId) throws BusinessException {
        // Assumes the caller passed a FormSearchConfigVO; any other subtype fails this cast with
        // ClassCastException.
        FormSearchConfigVO vo = (FormSearchConfigVO) bvo;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("formAppId", vo.getFormAppId());
        params.put("formQueryId", vo.getFormQueryId());
        params.put("dataTypeName", "formSearch");
        vo.setFormCondMap(this.findFormBean(params, activityId));
        // Only form search resolves URL and image fields; form statistics leaves them unset.
        vo.setUrlAndImgField(this.fixUrlFieldAndImageField(vo.getFormQueryId()));

        // With no affair there are no saved condition values, so the initial item list stays
        // unset.
        if (null != affairId) {
            List<Map<String, Object>> list = this.findFormSearchCond(vo.getId(), affairId);
            vo.setInitItemValueList(list);
        }
    }

    /**
     * 查询统计
     * @param bvo
     * @param activityId
     * @param affairId
     * @throws BusinessException
     */
    private void initFormStatVO(BaseConfigVO bvo, String activityId, Long affairId) throws BusinessException {
        FormStatConfigVO vo = (FormStatConfigVO) bvo;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("formAppId", vo.getFormAppId());
        params.put("formQueryId", vo.getFormQueryId());
        params.put("dataTypeName", "formStat");
        vo.setFormCondMap(this.findFormBean(params, activityId));

        if (null != affairId) {
            List<Map<String, Object>> list = this.findFormSearchCond(vo.getId(), affairId);
            vo.setInitItemValueList(list);
        }
    }

    /**
     * 知识管理引用
     * @param bvo
     * @throws BusinessException
     */
    private void initDocVO(BaseConfigVO bvo) throws BusinessException {
        DocConfigVO vo = (DocConfigVO) bvo;
        if (Strings.isNotEmpty(vo.getIds())) {
            // Without a document API the referenced documents are silently left out.
            if(null != docApi){
                List<DocResourceBO> docs = docApi.findDocResources(vo.getIds());
                for (DocResourceBO bo : docs) {
                    // The stored name is run through the resource bundle, so a resource key is
                    // shown as its localised text.
                    bo.setFrName(ResourceUtil.getString(bo.getFrName()));
                    vo.addDoc(bo.getId(), bo);
                }
            }
        }
    }

    /**
     * 外部系统数据
     * @param bvo
     * @param activityId
     * @throws BusinessException
     */
    private void initOutSystemVO(BaseConfigVO bvo, String activityId) throws BusinessException {
        // Only the form app id is sent, so external system data gets conditions with no query id
        // or data type name.
        OutSystemConfigVO vo = (OutSystemConfigVO) bvo;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("formAppId", vo.getFormAppId());
        vo.setFormCondMap(this.findFormBean(params, activityId));
    }

    /**
     * 索引引用
     * @param bvo
     * @param activityId
     * @throws BusinessException
     */
    private void initIndexVO(BaseConfigVO bvo, String activityId) throws BusinessException {
        IndexConfigVO vo = (IndexConfigVO) bvo;
        List<String> fieldNameList = new ArrayList<String>();
        String fieldKey = vo.getFieldKey();
        if (Strings.isNotBlank(fieldKey)) {
            // Splits on commas and drops blank entries, so "a,,b, " gives [a, b]. A blank key
            // gives an empty list, never null.
            String[] fields = fieldKey.split(",");
            for (int i = 0; i < fields.length; i++) {
                if (Strings.isNotBlank(fields[i])) {
                    fieldNameList.add(fields[i]);
                }
            }
        }

        vo.setFieldNameList(fieldNameList);
    }

    /**
     * 查找发起节点模板数据
     * @param po
     * @param templateId
     * @param affairId
     * @return
     */
    private List<Object> findTemplateSend(DataRelationPO po, Long templateId, Long affairId, Long summaryId) {
        // The page size from the stored JSON config decides how many distinct summaries come back.
        TemplateSendConfigs configs = (TemplateSendConfigs) JSONUtil.parseJSONString(po.getConfigs(),
                TemplateSendConfigs.class);
        FlipInfo flipInfo = new FlipInfo();
        int size = configs.getPageSize();
        // Asks for ten times the page size because duplicates by summary ID are dropped
        // afterwards, capped at 200. A page size of 5 fetches 50; a page size of 30 fetches 200,
        // not 300.
        int querySize = Math.min(200, size * 10);
        flipInfo.setSize(querySize);
        // Only rows are used, so the total count query is skipped.
        flipInfo.setNeedTotal(false);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", po.getId());
        param.put("affairId", affairId);
        param.put("templateId", templateId);
        param.put("summaryId", summaryId);
        param.put("po", po);
        // A handler failure is logged and not rethrown, so the caller gets whatever data the
        // FlipInfo holds, possibly an empty list.
        try {
            this.colDataRelationHandler.getDataBySendTemplate(flipInfo, param);
        } catch (BusinessException e) {
            LOGGER.error("发起节点获取模板数据错误", e);
        }
        // Trims the over-fetched rows to at most size distinct summaries.
        return this.filterSummary(size, flipInfo.getData());
    }

    /**
     * 查询本人协同数据
     * @param po
     * @param affairId
     * @param projectId
     * @param summaryId
     * @param senderId
     * @param memberId
     * @param objectId
     * @return
     */
    private List<Object> findSelfColl(DataRelationPO po, Long affairId, Long projectId, Long summaryId, Long senderId, Long memberId, Long objectId) {
        FlipInfo flipInfo = new FlipInfo();
        // Fixed page size of 10, so querySize is 100.
        int size = 10;
        int querySize = Math.min(200, size * 10);
        flipInfo.setSize(querySize);
        flipInfo.setNeedTotal(false);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("affairId", affairId);
        param.put("po", po);
        param.put("projectId", projectId);
        param.put("senderId", senderId);
        param.put("memberId", memberId);
        // The handler's summaryId key takes objectId here, not the summaryId argument.
        param.put("summaryId", objectId);
        try {
            this.colDataRelationHandler.getSelfCollData(flipInfo, param);
        } catch (BusinessException e) {
            LOGGER.error("发起节点获取模板数据错误", e);
        }
        return this.filterSummary(size, flipInfo.getData());
    }

    /**
     * 查找流程追溯数据
     * @param po
     * @param affair
     * @return
     * @throws BusinessException
     */
    private List<CtpAffair> findTraceWorkflow(DataRelationPO po, CtpAffair affair) throws BusinessException {
        if (affair != null) {
            Long activityId = affair.getActivityId();
            List<CtpAffair> list = this.traceWorkflowManager.getShowDataByParams(affair.getObjectId(), activityId, AppContext.getCurrentUser().getId());
            // Without an activity the manager can return several rows for the same object; only
            // the first per objectId is kept, in the returned order.
            if (activityId == null) {
                //按objectId去除重复数据
                List<CtpAffair> list_ = new ArrayList<CtpAffair>();
                List<Long> allIds = new ArrayList<Long>();
                for (CtpAffair obj : list) {
                    if (allIds.contains(obj.getObjectId())) {
                        continue;
                    } else {
                        allIds.add(obj.getObjectId());
                        list_.add(obj);
                    }
                }
                return list_;
            } else {
                return list;
            }
        }
        // A null affair yields null, not an empty list.
        return null;
    }

    /**
     * 找其它报表
     * @param po
     * @return
     * @throws BusinessException
     */
    private Map<String, Object> findOtherReport(DataRelationPO po) throws BusinessException {

        Map<String, Object> map = new HashMap<String, Object>();
        OtherReportConfigs configs = (OtherReportConfigs) JSONUtil.parseJSONString(po.getConfigs(),
                OtherReportConfigs.class);
        // The report id is the configured form query id appended to the URL as it is.
        String iframeUrl = "/vreport/vReport.do?method=showReport&id=" + configs.getFormQueryId();
        map.put("iframeUrl", iframeUrl);
        map.put("reportTitle", configs.getFormQueryTitle());
        return map;
    }

    /**
     * 处理节点获取模板数据
     * @param po
     * @param templateId
     * @param affairId
     * @param memberId
     * @return
     */
    private List<Object> findTemplateDeal(DataRelationPO po, Long templateId, Long affairId, Long memberId, Long objectId, Long senderId, String nodePolicy) {
        TemplateDealConfigs configs = (TemplateDealConfigs) JSONUtil.parseJSONString(po.getConfigs(),
                TemplateDealConfigs.class);
        FlipInfo flipInfo = new FlipInfo();
        int size = configs.getPageSize();
        // Same over-fetch rule as the send template: min(200, pageSize * 10).
        int querySize = Math.min(200, size * 10);
        flipInfo.setSize(querySize);
        flipInfo.setNeedTotal(false);

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("po", po);
        param.put("affairId", affairId);
        param.put("templateId", templateId);
        param.put("memberId", memberId);
        param.put("summaryId", objectId);
        param.put("senderId", senderId);
        param.put("nodePolicy", nodePolicy);
        try {
            this.colDataRelationHandler.getDataByDealTemplate(flipInfo, param);
        } catch (BusinessException e) {
            LOGGER.error("处理节点获取模板数据错误", e);
        }
        LOGGER.info("数据关联日志，size=" + size + ",flipInfo.getData()=" + (null != flipInfo.getData() ? flipInfo.getData().size() : null));
        // Removes duplicate summaries and keeps the first size of them.
        return this.filterSummary(size, flipInfo.getData());
    }

    /**
     * 过滤相同的事项，取前size条
     * @param size
     * @param summaryVOs
     * @return
     */
    private List<Object> filterSummary(int size, List<ColSummaryVO> summaryVOs) {
        List<Object> retList = new ArrayList<Object>();
        List<String> summaryIds = new ArrayList<String>();
        if (Strings.isNotEmpty(summaryVOs)) {
            int len = summaryVOs.size();
            for (int i = 0; i < len; i++) {
                ColSummaryVO summary = summaryVOs.get(i);
                // Keeps the first occurrence of each summary ID and preserves input order.
                if (!summaryIds.contains(summary.getSummaryId())) {
                    //需要去除重复的summaryVO
                    summaryIds.add(summary.getSummaryId());
                    retList.add(summary);
                    // Stops once size distinct items are collected. A size of zero or less never
                    // matches, so every distinct item is returned.
                    if (retList.size() == size) {
                        return retList;
                    }
                }
            }
        }

        // Null or empty input gives an empty list, never null.
        return retList;
    }

    /**
     * 查找表单查询数据
     * @param po
     * @param formRecordid
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    private List<Object> findFormSearch(DataRelationPO po, Long formRecordid, CtpAffair affair, Long memberId, List<Map<String, Object>> pageCond) throws BusinessException,
            SQLException {
        FormSearchConfigs config = (FormSearchConfigs) JSONUtil.parseJSONString(po.getConfigs(),
                FormSearchConfigs.class);
        FlipInfo flipInfo = new FlipInfo();
        // Here the page size is used as is, with no over-fetch and no deduplication.
        flipInfo.setSize(config.getPageSize());
        if (Strings.isNotBlank(config.getFormQueryId())) {
            // The result is discarded. This call only makes a non-numeric query id throw
            // NumberFormatException before any query runs.
            Long.valueOf(config.getFormQueryId());
            // CAP4 forms go through the report engine; the rest go through the CAP3 form API with
            // a condition map.
            if(Strings.isNotBlank(config.getFormAppId()) && capFormManager.isCAP4Form(Long.valueOf(config.getFormAppId()))){
                //组装条件
                ReportResult reportResult = this.findFormSearch4CAP4(po, formRecordid, affair, memberId, pageCond, config, flipInfo);
                // The report result is expected to carry its rows under the "data" key.
                List<Map<String, Object>> resultList = (List<Map<String,Object>>) reportResult.get("data");
                flipInfo.setData(resultList);
            } else {
                Map<String, Object> param = this.findFormSearchCond(po, formRecordid, affair, memberId, pageCond);
                formApi4Cap3.getQueryResult(flipInfo, param);
            }
        }

        // With a blank form query id no query runs and the FlipInfo data is returned untouched.
        return flipInfo.getData();
    }

}
