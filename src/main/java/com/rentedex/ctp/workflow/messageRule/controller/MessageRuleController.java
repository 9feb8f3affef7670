/*
 * Spring MVC controller for message rules that serves the list, picker and detail pages and saves
 * rules posted as JSON. It hands all storage and lookup work to the injected MessageRuleManager.
 * It asks CAPFormManager whether the form in the request is a CAP4 form. The managers are set
 * through setters, so they must be injected before any handler runs.
 */
package com.rentedex.ctp.workflow.messageRule.controller;

import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.usermessage.pipeline.MessagePipelineManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.messageRule.bo.MessageRuleVO;
import com.rentedex.ctp.workflow.messageRule.manager.MessageRuleManager;
import com.rentedex.ctp.workflow.messageRule.po.MessageRule;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MessageRuleController extends BaseController {
    private MessageRuleManager messageRuleManager;
    private MessagePipelineManager messagePipelineManager;
    private CAPFormManager capFormManager;

    public MessagePipelineManager getMessagePipelineManager() {
        return messagePipelineManager;
    }

    public void setMessagePipelineManager(MessagePipelineManager messagePipelineManager) {
        this.messagePipelineManager = messagePipelineManager;
    }

    public MessageRuleManager getMessageRuleManager() {
        return messageRuleManager;
    }

    public void setMessageRuleManager(MessageRuleManager messageRuleManager) {
        this.messageRuleManager = messageRuleManager;
    }

    public void setCapFormManager(CAPFormManager capFormManager) {
        this.capFormManager = capFormManager;
    }

    /**
     * Opens the rule list page for an optional form. The page always receives formAppId as a
     * string, and it is empty when the formId parameter is blank. A non-blank formId that is not
     * numeric makes Long.valueOf throw before the view is returned.
     */
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView view = new ModelAndView("common/messageRule/messageRuleList");
        FlipInfo flipinfo = new FlipInfo();
        Map param = new HashMap();
        String formId = request.getParameter("formId");
        if (Strings.isNotBlank(formId)) {
            param.put("formAppId", Long.valueOf(formId));
        } else {
            formId = "";
        }
        view.addObject("formAppId", formId);
        return view;
    }

    public ModelAndView showSimpleRuleList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView view = new ModelAndView("common/messageRule/simpleRuleList");
        String formId = request.getParameter("formId");
        String messageType = request.getParameter("messageType");
        String deadline = request.getParameter("deadline");
        String alreadyRuleIds = request.getParameter("alreadyRuleIds");

        // The view gets a Long when formId is set and an empty String otherwise. The other three
        // parameters pass through unchanged and may be null.
        view.addObject("formAppId", Strings.isBlank(formId) ? "" : Long.valueOf(formId));
        view.addObject("alreadyRuleIds", alreadyRuleIds);
        view.addObject("deadline", deadline);
        view.addObject("messageType", messageType);

        return view;
    }

    public ModelAndView listMessageRule(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Returns null, so no view is rendered from this handler.
        messageRuleManager.listMessageRule();
        return null;
    }

    public ModelAndView messageRuleDetail(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView view = new ModelAndView("common/messageRule/messageRuleDetail");
        MessageRuleVO mrv = null;
        String ruleId = request.getParameter("ruleId");
        String formAppId = request.getParameter("formAppId");
        // The request parameter read here is "openForm", and its value is stored in openFrom.
        String openFrom = request.getParameter("openForm");

        if (Strings.isNotBlank(ruleId)) {
            mrv = messageRuleManager.getRuleById(Long.valueOf(ruleId));
            // Copy mode turns the loaded rule into an unsaved clone. Clearing the id makes a later
            // save take the add branch. The subject gets "copy" appended, so "Overdue" becomes
            // "Overduecopy". The ext info and reference flag are reset so nothing tied to the
            // source rule carries over.
            if ("copy".equals(openFrom)) {
                mrv.setId(null);
                String subject = mrv.getMessageSubject();
                mrv.setMessageSubject(subject + "copy");
                mrv.setExtInfo("");
                mrv.setHasRef(false);
            }
            view.addObject("rule", mrv);
            // This runs only when ruleId is set, because mrv is still null on the new-rule path.
            String messageModes = mrv.getMessageMode();
            view.addObject("messageModes", messageModes);
        } else {
            // Without a ruleId the page is always in new-rule mode, whatever openForm held.
            openFrom = "newAdd";
        }
        view.addObject("hasSms", messageRuleManager.hasMessagePipelineByName("sms"));
        view.addObject("hasEmail", messageRuleManager.hasMessagePipelineByName("email"));
        view.addObject("openFrom", openFrom);
        view.addObject("formAppId", formAppId);
        // The flag defaults to true when there is no formAppId, and only a real form id can make
        // it false.
        boolean isCap4Form = true;
        if (Strings.isNotBlank(formAppId)) {
            isCap4Form = capFormManager.isCAP4Form(Long.valueOf(formAppId));
        }
        view.addObject("isCap4Form", isCap4Form);
        return view;
    }

    /**
     * Saves one rule from the "messageRule" JSON domain of the request. If ruleId is present, the
     * raw map goes to updateMessageRule. Otherwise a new MessageRule bean is built from the map
     * and stamped with the current user and account. The response is always {"result": "success"}
     * once no exception is thrown.
     */
    public Map saveOrUpdate(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map para = ParamUtil.getJsonDomain("messageRule");
        String ruleId = (String) para.get("ruleId");
        if (Strings.isNotBlank(ruleId)) {
            messageRuleManager.updateMessageRule(Long.valueOf(ruleId), para);
        } else {
            MessageRule rule = (MessageRule) ParamUtil.mapToBean(para, new MessageRule(), false);
            // One Date instance serves as both the modify date and the create date, so a new rule
            // gets identical timestamps.
            Date d = new Date();
            User currentUser = AppContext.getCurrentUser();
            Long operactionID = currentUser.getId();
            Long accountId = currentUser.getLoginAccount();
            String messageCondition = (String) para.get("messageCondition");
            rule.setMessageCondition(messageCondition);
            rule.setModifier(operactionID);
            rule.setModifyDate(d);
            rule.setOrgAccountId(accountId);

            // Rules created by an admin are marked as system rules, and all others are not.
            if (currentUser.isAdmin()) {
                rule.setIsSystem(true);
            } else {
                rule.setIsSystem(false);
            }
            // Assigns an id only if the bean has none. This must happen before addRule so the rule
            // is stored with an id.
            rule.setIdIfNew();
            rule.setCreater(operactionID);
            rule.setCreateDate(d);
            messageRuleManager.addRule(rule);
        }
        Map<String, String> map = new HashMap();
        map.put("result", "success");
        return map;
    }

}
