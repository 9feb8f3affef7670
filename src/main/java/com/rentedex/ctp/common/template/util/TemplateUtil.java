/*
 * Static helpers that classify templates and categories and that read or write an attachments flag
 * inside a template's identifier string. The identifier is built by IdentifierUtil.newIdentifier
 * with length INENTIFIER_SIZE and fill character '0'. The position at the HAS_ATTACHMENTS ordinal
 * holds '1' or '0'. Ownership checks combine the isSystem flag with the form parent id. The Long
 * overload of isSystemTemplate first loads the template through the shared templateManager.
 */
package com.rentedex.ctp.common.template.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.util.IdentifierUtil;
import com.rentedex.ctp.util.Strings;

public class TemplateUtil {
    /**
     * Looked up from the application context when the class is first initialised, so that context
     * must be ready before any TemplateUtil member is touched.
     */
    private final static TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");

    protected static final int INENTIFIER_SIZE = 20;

    public String getIdentifier(CtpTemplate template) {
        return IdentifierUtil.newIdentifier(template.getIdentifier(), INENTIFIER_SIZE, '0');
    }

    public void setIdentifier(CtpTemplate template, String identifier) {
        template.setIdentifier(identifier);
    }

    public static boolean isHasAttachments(CtpTemplate template) {
        return IdentifierUtil.lookupInner(template.getIdentifier(), TemplateEnum.INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), '1');
    }

    public static void setHasAttachments(CtpTemplate template, boolean hasAttachments) {
        // A blank identifier is first replaced with a newly built one, so that update writes the
        // flag into a string of the expected length rather than into a blank.
        if (Strings.isBlank(template.getIdentifier())) {
            template.setIdentifier(IdentifierUtil.newIdentifier(template.getIdentifier(), INENTIFIER_SIZE, '0'));
        }
        
        template.setIdentifier(IdentifierUtil.update(template.getIdentifier(), TemplateEnum.INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), hasAttachments ? '1' : '0'));

    }

    /**
     * Same steps as setHasAttachments, applied to a history record.
     */
    public static void setHasAttachmentsHistory(CtpTemplateHistory template, boolean hasAttachments) {
        if (Strings.isBlank(template.getIdentifier())) {
            template.setIdentifier(IdentifierUtil.newIdentifier(template.getIdentifier(), INENTIFIER_SIZE, '0'));
        }
        
        template.setIdentifier(IdentifierUtil.update(template.getIdentifier(), TemplateEnum.INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), hasAttachments ? '1' : '0'));

    }

    public static boolean isClass1Category(CtpTemplateCategory category) {

        Long pId = category.getParentId();

        // A null parent, -1, or any of 0 through 4 counts as first level; for example parent 3
        // gives true and parent 5 gives false.
        if (pId == null || pId == -1L || pId == 0L || pId == 1L || pId == 2L || pId == 3L || pId == 4L) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean isSystemTemplate(Long longid) throws BusinessException {
    	CtpTemplate ctpTemplate = templateManager.getCtpTemplate(longid);
    	return isSystemTemplate(ctpTemplate);
    }
    
    public static boolean isSystemTemplate(CtpTemplate ctpTemplate) throws BusinessException {
		// True when the system flag is TRUE, or when a form parent id is present and not 0; a null
		// isSystem fails the first test without throwing.
		return (Boolean.TRUE.equals(ctpTemplate.isSystem()) || (ctpTemplate.getFormParentid() != null && ctpTemplate.getFormParentid().intValue() != 0));
    }

    public static boolean isSelfSystemTemplate(CtpTemplate template) {

        if (template == null) {
            return false;
        }

        // True only for a template marked explicitly not system that has a form parent id of any
        // value, including 0. A null isSystem gives false.
        if (template.isSystem() != null && !template.isSystem() && template.getFormParentid() != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSelfTemplate(CtpTemplate template) {

        if (template == null) {
            return false;
        }

        // A personal template: explicitly not system and with no form parent id.
        if (template.isSystem() != null && !template.isSystem() && template.getFormParentid() == null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSelf(CtpTemplate template) {

        if (template == null) {
            return false;
        }

        // Only an explicit false counts; a null isSystem gives false.
        if (template.isSystem() != null && !template.isSystem()) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean isForm(int bodyType) {
        return bodyType == MainbodyType.FORM.getKey();
    }
    
    public static boolean isForm(String bodyType) {
        // Null or non-digit text is never a form; a digit string is parsed and compared with the
        // FORM key.
        if(bodyType != null && Strings.isDigits(bodyType)){
            return isForm(Integer.parseInt(bodyType));
        }else{
            return false;
        }
    }
}
