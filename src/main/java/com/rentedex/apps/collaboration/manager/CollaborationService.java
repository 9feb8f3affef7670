package com.rentedex.apps.collaboration.manager;

import java.util.Date;
import java.util.Map;
import org.springframework.web.servlet.ModelAndView;

/**
 * Ways into the collaborations from other applications.
 */
public class CollaborationService {

    /**
     * Opens the page of a new collaboration filled with the content of another application (for
     * example a report): subject, application key, creation date, body (HTML) and body type.
     */
    public static ModelAndView appToColl(String subject, int app, Date createDate, String content, String bodyType,
            boolean isForm, Long relationId, Map<String, Object> params) {
        ModelAndView mav = new ModelAndView("forward:/collaboration/collaboration.do?method=newColl");
        mav.addObject("subject", subject);
        mav.addObject("app", app);
        mav.addObject("createDate", createDate);
        mav.addObject("content", content);
        mav.addObject("bodyType", bodyType);
        mav.addObject("isForm", isForm);
        mav.addObject("relationId", relationId);
        if (params != null) {
            mav.addAllObjects(params);
        }
        return mav;
    }
}
