/*
 * Spring MVC handler for the workflow dynamic-form feature. It renders the configuration page with
 * a flag saying whether the current user is a form administrator, the example-document page, a
 * download of the sample .xsn template, the binding-settings page, a picker dialog, and a save
 * endpoint for matched data. The binding page reads saved mapping rows through the injected
 * WFDynamicFormManager and turns each row's JSON item list into view objects, using field metadata
 * from CapFormAdapter. Both managers are injected through setters and must be set before any
 * request is handled.
 */
package com.rentedex.ctp.workflow.dynamicform.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.encrypt.CoderFactory;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.formula.FormulaUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.dynamicform.bo.FIllbackVO;
import com.rentedex.ctp.workflow.dynamicform.bo.SimpleBeanVO;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.CapFormAdapter;
import com.rentedex.ctp.workflow.dynamicform.manager.WFDynamicFormManager;
import com.rentedex.ctp.workflow.dynamicform.po.WFDynamicFormPO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeUtility;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

public class WFDynamicFormController extends BaseController {
    private static final Log LOGGER = CtpLogFactory.getLog(WFDynamicFormController.class);
    private WFDynamicFormManager wFDynamicFormManager;
    private OrgManager orgManager;

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public WFDynamicFormManager getwFDynamicFormManager() {
        return wFDynamicFormManager;
    }

    public void setwFDynamicFormManager(WFDynamicFormManager wFDynamicFormManager) {
        this.wFDynamicFormManager = wFDynamicFormManager;
    }

    /**
     * Decides the isFormManager flag as the string "1" or "0", not as a boolean, by looking for
     * the current user's id among the "FormAdmin" role members of the user's login account.
     */
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception{
        ModelAndView modelAndView = new ModelAndView("ctp/workflow/dynamicform/dynamicFormConfig");
        User currentUser = AppContext.getCurrentUser();
        String isFormManager = "0";
        // An empty or missing member list leaves the flag at "0".
        List<V3xOrgMember> membersByRole = orgManager.getMembersByRole(currentUser.getLoginAccount(), "FormAdmin");
        if(Strings.isNotEmpty(membersByRole)) {
            for (V3xOrgMember member : membersByRole) {
                if (member.getId().equals(currentUser.getId())) {
                    isFormManager = "1";
                    break;
                }
            }
        }
        modelAndView.addObject("isFormManager",isFormManager);
        return  modelAndView;
    }

    //模板说明文档页面
    public ModelAndView bulidExampleDoc(HttpServletRequest request, HttpServletResponse response) throws Exception{
        return new ModelAndView("ctp/workflow/dynamicform/bulidExampleDoc");
    }


    /**  下载数据联动设置样例 */
    public ModelAndView downdynamicTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception {
        /*设置下载文件名*/
        request.setAttribute("filename", ResourceUtil.getString("wfdynamicform.name.example.label"));
        /*获取xsn文件本地路径*/
        String cfghome =  AppContext.getCfgHome().toString();
        // Relative location of the sample template under the application root that is derived
        // below.
        String path = File.separator + "apps_res" + File.separator  + "form" + File.separator  + "dynamicFormExample" + File.separator  + "dynamicFormExample.xsn";
        // The file is resolved from the part of cfg home before "WEB-INF". For example,
        // "/srv/rentedex/WEB-INF/cfgHome" yields "/srv/rentedex/" followed by the apps_res path.
        String filepath=cfghome.substring(0,cfghome.indexOf("WEB-INF"))+path;
        // On non-Windows hosts a "/bin/.." segment is removed, so "/srv/app/bin/../apps_res/..."
        // becomes "/srv/app/apps_res/...".
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {//非windows
            filepath = filepath.replace("/bin/..", "");
        }
        String contentType = "application/x-msdownload";
        InputStream in = null;
        ServletOutputStream out = null;
        try {
            in = new FileInputStream(filepath);
            //文件名称处理
            String filename = "temp" + new Date();
            if (request.getAttribute("filename") != null) {
                filename = (String) request.getAttribute("filename");
            }

            // Semicolons are removed because they would split the Content-disposition header
            // value.
            String name = filename.replace(";", "");
            String userAgent = request.getHeader("User-Agent");
            userAgent = userAgent.toLowerCase();

            // Edge is excluded from the two browser-specific branches below, so it always falls
            // through to URL encoding.
            boolean isEdge = false;
            if(userAgent.indexOf("edge") != -1){
                isEdge = true;
            }

            // Firefox and WebKit agents get an RFC 2047 base64 encoded word. Safari without WebKit
            // gets the UTF-8 bytes re-read as ISO-8859-1. Any other agent gets URL encoding.
            if (((userAgent.indexOf("firefox") != -1) || (userAgent.indexOf("applewebkit") != -1)) && !isEdge){
                name = MimeUtility.encodeText(name, "utf-8", "B");
            } else if (userAgent.indexOf("safari") != -1 && !isEdge){
                name = new String(name.getBytes("UTF-8"), "iso-8859-1");
            }else{
                name = URLEncoder.encode(name, "utf-8");
            }


            response.setContentType(contentType + "; charset=UTF-8");
            response.setHeader("Content-disposition", "attachment; filename=\"" + name + "\"");
            out = response.getOutputStream();
            // Streams the opened template file into the servlet response.
            CoderFactory.getInstance().download(in, out);
        } catch (IOException e) {
            throw new BusinessException(e);
        }catch (Exception e) {
            throw new BusinessException(e);
        } finally {
            // Both streams are closed in finally, so they are released even when opening or
            // copying fails.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

        // Returning null tells Spring MVC that the response is already written and no view should
        // be rendered.
        return null;
    }


    /** 流程动态表单绑定设置页面  */
    public ModelAndView flowDynamicFormSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView model = new ModelAndView("ctp/workflow/dynamicform/flowDynamicFormSet");
        String formDefId = request.getParameter("formDefId");
        boolean cap4Flag = "true".equals(request.getParameter("cap4Flag"));
        // Long.valueOf throws if formDefId is missing or not numeric. Rows come back ordered by
        // their sort column.
        List<WFDynamicFormPO> conifgs = wFDynamicFormManager.findWFDynamicConifgs(Long.valueOf(formDefId));
        if (Strings.isNotEmpty(conifgs)) {
            List<FIllbackVO> fv = new ArrayList<>();
            // Maps field names to display names for the current form. It resolves the "cf" side of
            // each mapping item.
            Map<String, String> cmapdisplay = CapFormAdapter.parseFormBean(cap4Flag, Long.valueOf(formDefId)).get("name2Display");
            for (int a = 0; a < conifgs.size(); a++) {
                FIllbackVO vo = new FIllbackVO();
                WFDynamicFormPO wfDynamicFormPO = conifgs.get(a);
                Long base = wfDynamicFormPO.getBaseFormDefinitionId();
                // Each mapping row is parsed against its own base form. Input type, display and
                // field type maps are all keyed by base field name.
                Map<String, Map<String, String>> formInfos = CapFormAdapter.parseFormBean(cap4Flag, base);
                Map<String, String> dmapInputType = formInfos.get("name2InputType");
                Map<String, String> dmapDisplay = formInfos.get("name2Display");
                Map<String, String> dmapFieldType = formInfos.get("name2FieldType");
                Map<String, String> baseInfo = formInfos.get("baseInfo");
                String items = wfDynamicFormPO.getConfigs();
                // The configs column holds a JSON array of objects with keys "bf" (base field),
                // "cf" (current form field or variable), "op" and "rop".
                List itemList = (List) JSONUtil.parseJSONString(items);

                List<SimpleBeanVO> alreadyOption = new ArrayList<>();
                for (int b = 0; b < itemList.size(); b++) {
                    SimpleBeanVO sbalreadyvo = new SimpleBeanVO();
                    Map obj = (Map) itemList.get(b);
                    Object baseFormFieldName = obj.get("bf");
                    // Packs base id, field, input type and field type with "|" separators. For
                    // base 42 and field "f1" the value is "42|f1|" followed by the two looked-up
                    // types.
                    sbalreadyvo.setOptionValue(base + "|" + baseFormFieldName + "|" + dmapInputType.get(baseFormFieldName) + "|" + dmapFieldType.get(baseFormFieldName));
                    sbalreadyvo.setOptionDisplay(dmapDisplay.get(baseFormFieldName));
                    sbalreadyvo.setCurFormValue(formDefId + "|" + obj.get("cf"));
                    sbalreadyvo.setOperStr((String) (obj.get("op")));
                    sbalreadyvo.setRowOperStr((String) (obj.get("rop")));
                    // When "cf" is not a current-form field, it is treated as a variable
                    // reference, and its alias is looked up as a formula.
                    if (Strings.isNotBlank(cmapdisplay.get(obj.get("cf")))) {
                        sbalreadyvo.setCurFormDisplay(cmapdisplay.get(obj.get("cf")));
                    } else {
                        String object= "";
                        try {
                            object = (String)obj.get("cf");
                            // Takes the text between the first and last single quote, so
                            // "x('abc')" gives the variable name "abc".
                            String varName = object.substring(object.indexOf("'")+1,object.lastIndexOf("'"));
                            Formula formula = FormulaUtil.getVarFormulaByName(varName);
                            sbalreadyvo.setCurFormDisplay(formula.getFormulaAlias());
                        } catch (Exception e) {
                            LOGGER.info("获取组织变量名称有误：object="+object + e.getMessage());
                        }
                    }
                    alreadyOption.add(sbalreadyvo);

                }
                vo.setdFcurOption(alreadyOption);
                // The base form's name from its "baseInfo" map labels each group.
                vo.setdFname(baseInfo.get("name"));
                vo.setdFid(base);
                fv.add(vo);
            }
            // "fv" is set only when mappings exist, while "formDefId" is always passed to the
            // view.
            model.addObject("fv", fv);
        }
        model.addObject("formDefId", formDefId);
        return model;
    }

    /**
     * 弹窗-选择某个第三方表单里面的某一条数据
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView chooseDynamicDateForm(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView model = new ModelAndView("ctp/workflow/dynamicform/chooseDynamicDateForm");
        String dynamicIds = request.getParameter("dynamicIds");
        // The ids are passed to the dialog view unchanged.
        model.addObject("dynamicIds", dynamicIds);
        return model;
    }

    /**
     * 保存动态表单的匹配数据
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView saveDynamicFormMatchData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Accepts either a group of "flowFormDataId" JSON domains or, when the group is empty, one
        // such domain wrapped into the list. The manager therefore always receives a list.
        List jsonDomainGroup = ParamUtil.getJsonDomainGroup("flowFormDataId");
        if(Strings.isEmpty(jsonDomainGroup)){
            Map m = ParamUtil.getJsonDomain("flowFormDataId");
            jsonDomainGroup.add(m);
        }
        wFDynamicFormManager.saveDynamicFormMatchData(jsonDomainGroup);
        // Nothing is rendered, and the caller receives an empty response.
        return null;
    }

}
