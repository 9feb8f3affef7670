/*
 * Decodes the JSON payload of an "unflowurl" barcode into a URLResultVo that names a form data
 * record. Before it returns the record id, it checks that the payload's form matches the current
 * form, that the form is enabled, that the record exists, and, when a template is given, that the
 * template's formula matches the record. Each failed check returns a failed result with a
 * localized or fixed message. A parse error is logged and reported as no data.
 */
package com.rentedex.ctp.form.modules.engin.barcode;

import com.rentedex.ctp.common.barCode.manager.BarCodeTypeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.base.vo.ResultVO;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 文件说明：无流程表单url二维码的解析<p>
 */

public class FormUrlBarCodeTypeManagerImpl implements BarCodeTypeManager {

    private static Log log = CtpLogFactory.getLog(FormUrlBarCodeTypeManagerImpl.class);

    /**
     * Injected through setFormManager and used for the form lookup, the enabled check and the
     * record lookup.
     */
    private FormManager formManager;

    @Override
    public String getType() {
        return "unflowurl";
    }

    @Override
    public String getContentStr(Map<String, Object> param) {
        return null;
    }

    @Override
    public String getContent4OutOfLength(Map<String, Object> param) {
        return "";
    }

    @Override
    public Object decode(String decodeStr, Map<String, Object> param) throws SQLException, BusinessException {
        Object json = null;
        try {
            // A parse exception is logged with the raw string, leaving json null so the no-data
            // result follows.
            json = JSONUtil.parseJSONString(decodeStr);
        } catch (Exception e) {
            log.error("无流程解析url二维码数据异常：" + decodeStr, e);
        }
        if (json == null) {
            return new URLResultVo(false, ResourceUtil.getString("collaboration.erweima.nodata.js"));
        }
        // JSON that parses but is not an object, such as an array, skips to the final no-data
        // result.
        if (json instanceof Map) {
            boolean isSuccess = true;
            Map<String, String> map = (Map) json;
            Long formId = ParamUtil.getLong(map, "formId");
            Long currentFormId = ParamUtil.getLong(param, "formId");
            // The payload formId must equal the formId in param; a payload of 5 against a param of
            // 6 returns the "not in this list" message.
            if (!currentFormId.equals(formId)) {
                return new URLResultVo(false, "此单据不在该列表中！");
            }
            FormBean formBean = null;
            if (isSuccess) {
                formBean = formManager.getForm(formId);
            }
            // A disabled form clears isSuccess, which skips the record lookup and ends in the
            // no-data result.
            if (!formManager.isEnabled(formBean)) {
                isSuccess = false;
            }
            FormDataMasterBean masterBean = null;
            if (isSuccess) {
                Long dataId = ParamUtil.getLong(map, "dataId");
                if (dataId == null) {
                    return new URLResultVo(false, ResourceUtil.getString("collaboration.erweima.nodata.js"));
                }
                masterBean = formManager.getDataMasterBeanById(dataId, formBean, null);

                Long templateId = ParamUtil.getLong(param, "templateId");
                // The template check runs only when templateId is present, is not 0 or -1, and the
                // record was found. The record's condition formula map is then matched against the
                // formula bound to that template, and a mismatch returns the forbidden message.
                if (templateId != null && templateId != 0 && templateId != -1 && masterBean != null) {
                    FormBindBean bindBean = formBean.getBind();
                    FormBindAuthBean formBindAuthBean = bindBean.getFormBindAuthBean(String.valueOf(templateId));
                    if (formBindAuthBean != null) {
                        FormFormulaBean formulaBean = formBindAuthBean.getFormFormulaBean();
                        if (formulaBean != null) {
                            Map<String, Object> formDataMap = masterBean.getFormulaMap("componentType_condition");
                            String formulaVar = formulaBean.getExecuteFormulaForGroove();
                            boolean flag = FormulaUtil.isMatch(formulaVar, formDataMap);
                            if (!flag) {
                                return new URLResultVo(false, ResourceUtil.getString("form.unFlow.data.view.forbidden.tips.label"));
                            }
                        }
                    }
                }
            }
            // A record id that finds nothing falls through to the no-data result.
            if (masterBean == null) {
                isSuccess = false;
            }
            if (isSuccess) {
                return new URLResultVo(true, masterBean.getId());
            }
        }
        return new URLResultVo(false, ResourceUtil.getString("collaboration.erweima.nodata.js"));
    }

    /**
     * The result carries either success with the record id or failure with a message; the message
     * constructor leaves dataId null.
     */
    public class URLResultVo extends ResultVO {

        private Long dataId;

        URLResultVo(boolean success, Long dataId) {
            super(success);
            this.dataId = dataId;
        }

        URLResultVo(boolean success, String msg) {
            super(success, msg, null);
        }

        public Long getDataId() {
            return dataId;
        }

        public void setDataId(Long dataId) {
            this.dataId = dataId;
        }
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

}
