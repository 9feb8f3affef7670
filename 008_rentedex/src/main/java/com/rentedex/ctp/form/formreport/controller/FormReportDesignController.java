/*
 * Serves the report-design screens for the form currently being edited, which every handler reads
 * through formManager.getEditingForm() rather than from request parameters. index builds the main
 * design page: an HTML fragment of view-permission rows, plus per-report access data and
 * categories that the page script reads. reportSave caches the posted report settings through
 * formReportDesignManager and then redirects back to index, so the two run as a post-then-redirect
 * pair. The dialog handlers only choose a view name under preUrl and pass a few request values
 * through, while findEnums writes enum items straight to the response as JSON.
 */
package com.rentedex.ctp.form.formreport.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormReportDesignManager;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.vo.ReportAuthBean;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.ModelAndView;

public class FormReportDesignController extends BaseController {

    /**
     * View-name prefix shared by every handler; each returned view is this prefix plus a page
     * name.
     */
    private final String preUrl = "ctp/form/formreport/form/design/reportDesign/";

    private FormManager formManager;
    private FormReportDesignManager formReportDesignManager;
    private FormReportViewManager formReportViewManager;
    private FormCacheManager formCacheManager;

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public void setFormReportDesignManager(FormReportDesignManager formReportDesignManager) {
        this.formReportDesignManager = formReportDesignManager;
    }

    public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
        this.formReportViewManager = formReportViewManager;
    }

    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView(preUrl + "reportDesign");

        FormBean fb = formManager.getEditingForm();
        //有 dee 插件、非A6版本且非公文表单时，开启 dee 标记
        boolean isA6 = (Boolean) SysFlag.sys_isA6Ver.getFlag();
        if (AppContext.hasPlugin("dee") && !isA6 && !fb.isGovDocForm()) {
            mav.addObject("dee", true);
        }
        // Removes from the form's report list whatever getFormReportBean returns for the current
        // user, so the formBean handed to the page and the report lists built below no longer
        // contain that entry.
        fb.getFormReportList().remove(fb.getFormReportBean(AppContext.currentUserId()));
        mav.addObject("formBean", fb);
        //统计范围权限列表
        int size = fb.getFormViewList().size() - 1;
        // size is the last view index, so it is -1 when the form has no views; the loop then runs
        // zero times and varName below falls back to 0.
        StringBuilder content = new StringBuilder("");
        for (int i = 0; i <= size; i++) {
            FormViewBean temp = fb.getFormViewList().get(i);
            // In a MessageFormat pattern a doubled single quote emits one literal quote, so
            // ''view{0}'' yields 'view3' for i = 3. The id is passed as a string because
            // MessageFormat formats a Long with grouping, which would turn 1234567 into 1,234,567.
            // View names are HTML-escaped before insertion.
            content.append(MessageFormat.format("<tr><td><label for=''view{0}''><input disabled=''disabled'' checked=''checked'' type=''checkbox'' id=''view{1}'' value=''{2}'' />{3}</label></td><td>", i, i, temp.getId().toString(), StringEscapeUtils.escapeHtml(temp.getFormViewName())));
            content.append(MessageFormat.format("<select disabled=''disabled'' id=''showAuth{0}'' style=''width:100px''>", i));
            // Only operations of type "readonly" become options; a view with none gets an empty
            // select.
            for (FormAuthViewBean curView : temp.getOperations()) {
                if ("readonly".equals(curView.getType())) {
                    content.append("<option value='" + curView.getId() + "'>" + StringEscapeUtils.escapeHtml(curView.getName()) + "</option>");
                }
            }
            content.append("</select></td></tr>");
        }

        mav.addObject("content", content.toString());
        // Three views give size 2, so varName is 2; with no views size is -1 and is clamped to 0.
        mav.addObject("varName", size < 0 ? 0 : size);

        List<ReportAuthBean> reportsAuth = new ArrayList<ReportAuthBean>(); //可访问人权限
        List<FormReportBean> fRBeanList = fb.getFormReportList();
        StringBuilder secondCategory = new StringBuilder();
        for (int i = 0; i < fRBeanList.size(); i++) {
            ReportAuthBean reportAuthBean = null;
            FormReportBean formReportBean = fRBeanList.get(i);
            List<ReportAuth> authList = formReportBean.getReportAuthList();
            if (!CollectionUtils.isEmpty(authList)) {
                ReportAuth auth = authList.get(0);
                reportAuthBean = ReportUtils.fillReportAuthBeanByPersons(auth, auth.getReportAuthDetail());
            }
            // A null is added when a report has no auth entries, which keeps reportsAuth
            // index-aligned with fRBeanList; only the first ReportAuth of each report is used.
            reportsAuth.add(reportAuthBean);
            // A missing second category becomes "0" and every entry is followed by a comma, so
            // categories 5 and null produce "5,0," with a trailing comma.
            secondCategory.append(formReportBean.getReportDefinition().getSecondCategory() == null ? "0" : formReportBean.getReportDefinition().getSecondCategory().toString());
            secondCategory.append(",");//用逗号隔开的分类，页面js中以逗号分隔
        }
        mav.addObject("reportsAuth", reportsAuth);
        mav.addObject("secondCategory", secondCategory.toString());
        return mav;
    }

    /**
     * Posted JSON arrives either as a group list or as a single map; an empty group is given the
     * map as its one element, so cacheReportSet always receives at least one entry.
     */
    public ModelAndView reportSave(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> paramMap = ParamUtil.getJsonParams();
        List fRType = ParamUtil.getJsonParamsGroup();
        if (fRType.isEmpty()) {
            fRType.add(paramMap);
        }
        //缓存传过来的数据
        formReportDesignManager.cacheReportSet(fRType);
        //传递csrfToken
        String contextPath = SystemEnvironment.getContextPath();
        // Redirects to the design index with the CSRF suffix appended; returning null means no
        // view is rendered for this request.
        response.sendRedirect(contextPath + "/report/reportDesign.do?method=index" + Functions.csrfSuffix());
        return null;
    }

    /**
     * 设置统计图表
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView goSetReportChartDialog(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView(this.preUrl + "set_reportChart_dialog");
        return mav;
    }


    /**
     * 选中显示字段
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView goSelectFormField(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView(this.preUrl + "set_select_form_field");
        FormBean formBean = formManager.getEditingForm();
        // The from parameter picks the page: "sumDataFieldSet" gives the sum page, a value for
        // which checkNull holds gives the data page, "setSortColumn" gives the sort page, and
        // anything else keeps the select page created above.
        if ("sumDataFieldSet".equals(request.getParameter("from"))) {
            mav = new ModelAndView(this.preUrl + "set_sum_form_field");
        } else if (StringUtil.checkNull(request.getParameter("from"))) {
            mav = new ModelAndView(this.preUrl + "set_data_form_field");
        } else if ("setSortColumn".equals(request.getParameter("from"))) {
            mav = new ModelAndView(this.preUrl + "set_sort_form_field");
        }
        mav.addObject("from", request.getParameter("from"));

        // isGovDocForm is added only when an editing form exists; the page must cope with it being
        // absent.
        if (formBean != null) {
            mav.addObject("isGovDocForm", formBean.isGovDocForm());
        }
        String chartChoiceData = request.getParameter("chartChoiceData");
        // chartChoiceData arrives URL-encoded; it is decoded as UTF-8 only when non-empty, and
        // null or "" is passed through unchanged.
        if (StringUtils.isNotEmpty(chartChoiceData)) {
            chartChoiceData = URLDecoder.decode(chartChoiceData, "UTF-8");
        }
        mav.addObject("chartChoiceData", chartChoiceData);
        return mav;
    }

    public ModelAndView goSortColumnInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView(this.preUrl + "set_sort_info");
        return mav;
    }

    /**
     * 获取字段对应的枚举项，以JSON输出
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView findEnums(HttpServletRequest request, HttpServletResponse response) throws BusinessException, IOException {
        String fieldName = request.getParameter("fieldName");
        //1、根据fieldName获取fieldBean
        FormBean fb = formManager.getEditingForm();
        FormFieldBean fieldBean = fb.getFieldBeanByName(fieldName);
        //如果是关联字段或关联表单字段，则取其真实字段
        if (FormFieldComBean.FormFieldComEnum.RELATION.equals(fieldBean.getInputTypeEnum()) || FormFieldComBean.FormFieldComEnum.RELATIONFORM.equals(fieldBean.getInputTypeEnum())) {
            fieldBean = fieldBean.findRealFieldBean();
        }
        List<CtpEnumItem> enumList = new ArrayList<CtpEnumItem>();
        EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
        // Final-child fields load the last-level items of the enum; other fields load the items at
        // the field's enum level, with the enum id converted to Long.
        if (fieldBean.getIsFinalChild()) {
            enumList = enumManager.getLastCtpEnumItem(fieldBean.getEnumId());
        } else {
            enumList = enumManager.getCtpEnumItem(Long.valueOf(fieldBean.getEnumId()), fieldBean.getEnumLevel());
        }
        // The JSON is written with a text/html content type, and null is returned so no view is
        // rendered.
        response.setContentType("text/html;charset=utf-8");
        PrintWriter out = response.getWriter();
        out.write(JSONUtil.toJSONString(enumList));
        return null;
    }

}
