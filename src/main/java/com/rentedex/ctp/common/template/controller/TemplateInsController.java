/*
 * Builds the model for the template preview view "common/template/templateIns" from request
 * parameters, for either a live template or a history template. Both handlers load the template by
 * the id parameter and return the bare view when the id is blank or no record is found. Otherwise
 * they add template attributes, a workflow id that may come from a parent template, and section
 * flags chosen by the showAll, form, process and ins parameters. TemplateManager and
 * CAPFormManager arrive through the setters and must be set before either handler runs.
 */
package com.rentedex.ctp.common.template.controller;

import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.util.Strings;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class TemplateInsController extends BaseController {

    /**
     * Loads templates and history templates by id, including the parent template whose workflow
     * may be shown instead.
     */
    private TemplateManager templateManager;

    /**
     * Consulted only for collaboration templates whose body type is "20", to tell the page whether
     * the form is a CAP4 form.
     */
    private CAPFormManager  capFormManager;

    /**
     * 整体所见即所得
     * 
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView templateIns(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("common/template/templateIns");

        String id = request.getParameter("id");// 模板ID
        String showAll = request.getParameter("showAll");
        String form = request.getParameter("form");
        String process = request.getParameter("process");
        String ins = request.getParameter("ins");

        // A missing or blank id yields the view with no attributes. A non-blank id that is not a
        // number makes Long.valueOf throw NumberFormatException.
        if (Strings.isBlank(id)) {
            return modelAndView;
        }

        CtpTemplate template = templateManager.getCtpTemplate(Long.valueOf(id));
        if (template == null) {
            return modelAndView;
        }

        // The CAP4 flag and formAppId are added only when the module type is collaboration and the
        // body type is "20"; every other template carries neither attribute.
        if (ModuleType.collaboration.getKey() == template.getModuleType() && "20".equals(template.getBodyType())) {
            modelAndView.addObject("isCap4", capFormManager.isCAP4Form(template.getFormAppId()));
            modelAndView.addObject("formAppId", template.getFormAppId());
        }

        modelAndView.addObject("templateType", template.getType());
        modelAndView.addObject("id", id);
        modelAndView.addObject("bodyType", template.getBodyType());
        modelAndView.addObject("moduleType", template.getModuleType());

        // A non-system template with a form parent id shows the parent's workflow: template 5 with
        // formParentid 3 gets template 3's workflowId. If the parent lookup returns null, the
        // template's own workflowId is kept.
        Long workflowId = template.getWorkflowId();
        if (!template.isSystem() && null != template.getFormParentid()) {
            CtpTemplate pTemplate = this.templateManager.getCtpTemplate(template.getFormParentid());
            if (pTemplate != null) {
                workflowId = pTemplate.getWorkflowId();
            }
        }
        modelAndView.addObject("workflowId", workflowId);

        // showAll=1 turns on every section. Otherwise form, process and ins must each equal "1" on
        // their own; any other value, or a missing parameter, leaves that flag out of the model.
        if ("1".equals(showAll) || "1".equals(form)) {
            // Exactly one form family is flagged, checked in this order: collaboration, then the
            // four govdoc module types, then info. Every remaining module type falls into the edoc
            // form and content flags.
            if (ModuleType.collaboration.getKey() == template.getModuleType()) {
                modelAndView.addObject("showCollForm", true);
            } else if (ModuleType.govdocSend.getKey() == template.getModuleType()
                       || ModuleType.govdocRec.getKey() == template.getModuleType()
                       || ModuleType.govdocExchange.getKey() == template.getModuleType()
                       || ModuleType.govdocSign.getKey() == template.getModuleType()) {
                modelAndView.addObject("showGovdocForm", true);
                modelAndView.addObject("showGovdocContent", true);
            } else if(ModuleType.info.getKey() == template.getModuleType()) {
                modelAndView.addObject("showInfoForm", true);
                modelAndView.addObject("showInfoContent", true);
            }else {
                modelAndView.addObject("showEdocForm", true);
                modelAndView.addObject("showEdocContent", true);
            }
        }
        if ("1".equals(showAll) || "1".equals(process)) {
            modelAndView.addObject("showProcess", true);
        }
        if ("1".equals(showAll) || "1".equals(ins)) {
            modelAndView.addObject("showIns", true);
        }

        return modelAndView;
    }

    /**
     * 整体所见即所得--历史模板
     * 
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView templateHistoryIns(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Same view and parameters as templateIns, but the template is read from the history table
        // through getCtpTemplateHistory.
        ModelAndView modelAndView = new ModelAndView("common/template/templateIns");

        String id = request.getParameter("id");// 模板ID
        String showAll = request.getParameter("showAll");
        String form = request.getParameter("form");
        String process = request.getParameter("process");
        String ins = request.getParameter("ins");

        if (Strings.isBlank(id)) {
            return modelAndView;
        }

        CtpTemplateHistory template = templateManager.getCtpTemplateHistory(Long.valueOf(id));
        if (template == null) {
            return modelAndView;
        }

        if (ModuleType.collaboration.getKey() == template.getModuleType() && "20".equals(template.getBodyType())) {
            modelAndView.addObject("isCap4", capFormManager.isCAP4Form(template.getFormAppId()));
            modelAndView.addObject("formAppId", template.getFormAppId());
        }

        modelAndView.addObject("templateType", template.getType());
        modelAndView.addObject("id", id);
        modelAndView.addObject("bodyType", template.getBodyType());
        modelAndView.addObject("moduleType", template.getModuleType());

        Long workflowId = template.getWorkflowId();
        if (!template.isSystem() && null != template.getFormParentid()) {
            // The parent is also looked up as a history record, so the substituted workflowId
            // comes from the history table.
            CtpTemplateHistory pTemplate = this.templateManager.getCtpTemplateHistory(template.getFormParentid());
            if (pTemplate != null) {
                workflowId = pTemplate.getWorkflowId();
            }
        }
        modelAndView.addObject("workflowId", workflowId);

        // Unlike templateIns, every module type other than collaboration gets the edoc form and
        // content flags here, govdoc and info included.
        if ("1".equals(showAll) || "1".equals(form)) {
            if (ModuleType.collaboration.getKey() == template.getModuleType()) {
                modelAndView.addObject("showCollForm", true);
            } else {
                modelAndView.addObject("showEdocForm", true);
                modelAndView.addObject("showEdocContent", true);
            }
        }
        if ("1".equals(showAll) || "1".equals(process)) {
            modelAndView.addObject("showProcess", true);
        }
        if ("1".equals(showAll) || "1".equals(ins)) {
            modelAndView.addObject("showIns", true);
        }

        return modelAndView;
    }

    /**
     * Injects the manager that both handlers call for every lookup.
     */
    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setCapFormManager(CAPFormManager capFormManager) {
        this.capFormManager = capFormManager;
    }

}
