/*
 * Reads and writes flags packed into a template's identifier string through IdentifierUtil, and
 * classifies templates and categories by their system flag, form parent id and parent id. The
 * variant of isSystemTemplate that takes an id loads the template through the TemplateManager
 * bean, which is fetched from AppContext once, when the class is initialized.
 */
package com.rentedex.ctp.common.template.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.util.IdentifierUtil;
import com.rentedex.ctp.util.Strings;

public class TemplateUtil {
	/**
	 * This runs at class initialization, so AppContext must already hold a "templateManager" bean
	 * when TemplateUtil is first used.
	 */
	private static final TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
	
	/**
	 * Length and the '0' pad character are passed to newIdentifier whenever an identifier is built
	 * here.
	 */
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
		// A blank identifier is first replaced by one from newIdentifier with INENTIFIER_SIZE and
		// '0', so the update below always starts from a built identifier. Passing true writes '1'
		// at the HAS_ATTACHMENTS position and false writes '0'.
		if (Strings.isBlank(template.getIdentifier())) {
			template.setIdentifier(IdentifierUtil.newIdentifier(template.getIdentifier(), INENTIFIER_SIZE, '0'));
		}
		template.setIdentifier(IdentifierUtil.update(template.getIdentifier(), TemplateEnum.INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), hasAttachments ? '1' : '0'));
	}


	public static boolean isClass1Category(CtpTemplateCategory category) {
		Long pId = category.getParentId();
		// The null check comes first because the later comparisons unbox pId. A parent id from -1
		// through 4 also counts, so parentId 3 gives true and 5 gives false.
		return pId == null || pId == -1L || pId == 0L || pId == 1L || pId == 2L || pId == 3L || pId == 4L;
	}
	
	public static boolean isSystemTemplate(Long id) throws BusinessException {
		CtpTemplate ctpTemplate = templateManager.getCtpTemplate(id);
		return isSystemTemplate(ctpTemplate);
	}

    /**
     * True when the system flag is set, or when formParentid is present and non-zero, as for a
     * non-system template with formParentid 7.
     */
    public static boolean isSystemTemplate(CtpTemplate ctpTemplate) throws BusinessException{
		return ctpTemplate.isSystem() || (ctpTemplate.getFormParentid() != null && ctpTemplate.getFormParentid() != 0);
	}
    
    /**
	 * 是否是我的系统模板
	 * @param template
	 * @return
	 */
    public static boolean isSelfSystemTemplate(CtpTemplate template){
    	if(template==null){
    		return false;
    	}
    	// A null system flag gives false. A system flag of false with any formParentid, even 0,
    	// gives true. Since this method and isSelfTemplate differ only in whether formParentid is
    	// null, the two never both return true.
    	if(template.isSystem()!=null&&!template.isSystem()&&template.getFormParentid()!=null){
    		return true;
    	}
    	return false;
    }
    /**
	 * 是否是我的自定义模板
	 * @param template
	 * @return
	 */
    public static boolean isSelfTemplate(CtpTemplate template){
    	if(template==null){
    		return false;
    	}
    	if(template.isSystem()!=null&&!template.isSystem()&&template.getFormParentid()==null){
    		return true;
    	}
    	return false;
    }
	
}
