/*
 * Builds the view markup for content shown through the Office control. handleContentView may first
 * run a permission check for plan-module content; if that passes, getContentHtml assembles the
 * HTML. For read-only .doc or .xls files it may add an iframe pointing at a converted HTML copy.
 * It then always writes a div whose comp attribute carries the control settings, followed by
 * localized office and pdf script tags. Building the markup can assign a new content data id on
 * the bean, so the caller sees the id the control will use. Subclasses supply getFileType, which
 * picks the control type and decides whether conversion is tried.
 */
package com.rentedex.ctp.common.content.mainbody.handler.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.handler.AbstractMainbodyHandler;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.v3x.common.security.SecurityCheck;
import com.rentedex.v3x.system.signet.manager.SignetManager;

import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 公文、表单、协同等使用OFFICE控件的正文抽象类
 * 
 *
 */
public abstract class AbstractOfficeMainbodyHandler extends AbstractMainbodyHandler {
    
    private static final Logger LOGGER = Logger.getLogger(AbstractOfficeMainbodyHandler.class);

    /**
     * Looked up once from the application context when the class loads and shared by every
     * subclass instance; it is used only to load the file record for conversion.
     */
    private static final FileManager fileManager = (FileManager) AppContext.getBean("fileManager");
    
    @Override
    public void handleContentView(CtpContentAllBean mainData) throws BusinessException {
    	// The check runs only when the module type is the plan key and both a raw request and a
    	// raw response exist. If either is absent, the check is skipped and the content is
    	// rendered. If the check denies access, the method returns and contentHtml keeps its old
    	// value.
    	if(mainData != null && mainData.getModuleType().intValue() == ApplicationCategoryEnum.plan.getKey()) {
        	// 用于计划排程权限
        	final HttpServletRequest request = AppContext.getRawRequest();
        	final HttpServletResponse response = AppContext.getRawResponse();
        	if(request != null && response != null ) {
                boolean hasPlanRight = SecurityCheck.isLicit(request, response, ApplicationCategoryEnum.plan, 
                		AppContext.getCurrentUser(), mainData.getModuleId(), null, null);
                if(! hasPlanRight) {
                	return;
                }
        	}
        }
        mainData.setContentHtml(getContentHtml(mainData));
    }
    
    /**
     * Office控件处理逻辑 
     * @param mainData
     * @return
     */
    private String getContentHtml(CtpContentAllBean mainData) {
        HttpServletRequest request = AppContext.getRawRequest();
    	// If transOfficeId is present and not blank, it must be a decimal long; otherwise
    	// Long.valueOf throws NumberFormatException.
    	String transOfficeId = request.getParameter("transOfficeId");
    	String originalNeedClone = request.getParameter("originalNeedClone");
    	Long officeId = null;
    	if(Strings.isNotBlank(transOfficeId)) {
    		officeId = Long.valueOf(transOfficeId);
    	}
        StringBuilder buf = new StringBuilder();
        boolean hasTransed = false;//是否转换过
        boolean officeTransformConversion = false;//转换开关
        Long fileId = null;//文件实际ID
        // Conversion is tried only for read-only content when OfficeTransHelper.isOfficeTran() is
        // on, the content data id is non-null and non-zero, and getFileType() is ".doc" or ".xls".
        // A successful conversion sets hasTransed, which later writes loadOffice:false.
        if (!mainData.isEditable()) { //不可编辑显示转换记录
            AppContext.getCurrentUser();
            officeTransformConversion = OfficeTransHelper.isOfficeTran();
            fileId = mainData.getContentDataId();
            if (officeTransformConversion && fileId != null && fileId != 0 && (".doc".equals(getFileType()) || ".xls".equals(getFileType()))) {
               try {
               	
                   // If the file lookup or URL building throws, the error is logged and no iframe
                   // is added, so the normal control markup follows.
                   V3XFile v3XFile = fileManager.getV3XFile(fileId);
                   if (OfficeTransHelper.allowTrans(v3XFile)) {
                       String htmlURL = OfficeTransHelper.buildCacheUrl(v3XFile, false);
                       buf.append("<script>trans2Html=true;</script>");
                       buf.append("<iframe id=\"officeTransIframe\" style=\"width:96%;height:99%;margin-left:10px;margin-right:10px;\" src=\"");
                       buf.append(htmlURL);
                       buf.append("\"></iframe>");
                       hasTransed = true;
                   }
               } catch (Exception e) {
                   LOGGER.error("ID为\"" + fileId + "\"的文件获取失败！", e);
               }
            }
        }
        
        String maxSizeStr = AppContext.getSystemProperty("officeFile.maxSize");
        // A blank property gives 8 * 1024 = 8192. A non-numeric value makes Integer.parseInt
        // throw.
        int maxSize = Strings.isBlank(maxSizeStr) ? 8 * 1024 : Integer.parseInt(maxSizeStr);
        buf.append("<div class=\"comp\" comp=\"type:'office',autoHeight:false,fileType:'").append(getFileType()).append("'");

        buf.append(",officeOcxUploadMax:").append(maxSize).append(",");
        Long contentDataId = mainData.getContentDataId();
        Long moduleTemplateId = mainData.getModuleTemplateId();
		// The checks run in order and the first match wins. An existing content data id reads the
		// file. Otherwise a template id reads the file and is also written as originalFileId.
		// Otherwise a transOfficeId from the request reads that file. Only a new document with
		// none of these gets needReadFile:false.
		if (contentDataId != null && contentDataId != 0) {
			//已有正文
			buf.append("needReadFile:true,");
		} else if (moduleTemplateId != null && moduleTemplateId != 0) {
			//模板
			buf.append("originalFileId:'").append(moduleTemplateId).append("',");
			buf.append("needReadFile:true,");
		} else if (officeId != null) {
			//转化的批量发起
			buf.append("needReadFile:true,");
		} else {
			//新建无模板
			buf.append("needReadFile:false,");			
		}
		
        // With originalNeedClone=true, the old id is written as originalFileId and the bean
        // receives a fresh UUID id. If the old id is non-zero, insertSignet is called with the old
        // and new ids. For example, old id 5 gives originalFileId:'5' and a new fileId.
        if ("true".equals(originalNeedClone) && contentDataId != null) {
            //需要老版本痕迹时，将2次生成的fileId值传入originalFileId,并将fileId设置为新生成的id
            Long originalFileId = contentDataId;
            buf.append("originalFileId:'").append(originalFileId).append("',");
            mainData.setContentDataId(UUIDLong.longUUID());

			if(originalFileId!= 0){
				SignetManager signetManager = (SignetManager) AppContext.getBean("signetManager");
				signetManager.insertSignet(originalFileId, mainData.getContentDataId());
			}
        } else {
            // A null or zero id is replaced by a fresh UUID, so the fileId written below is never
            // empty.
            if (contentDataId == null || contentDataId == 0) { //新建
            	mainData.setContentDataId(UUIDLong.longUUID());
            }
        }

        Date modifyDate = mainData.getModifyDate();
        Date createDate = mainData.getCreateDate();
        // The date falls back from the modify date to the create date and then to the current
        // date. Only that local value changes; the bean's dates are left as they were.
        if(modifyDate == null) {
        	if(createDate == null) {
        		createDate = DateUtil.currentDate();
        	}
        	modifyDate = createDate;
        }
        
        if (hasTransed) { //有过转换
            buf.append("loadOffice:false,");
        }
        // A transOfficeId from the request takes precedence over the bean's content data id, which
        // may have just been reassigned above.
        if (officeId != null) {
            buf.append("fileId:'").append(String.valueOf(officeId)).append("',");
        } else {
            buf.append("fileId:'").append(mainData.getContentDataId()).append("',");
        }
        buf.append("hasAdvanceOcx:").append(AppContext.hasPlugin("advanceOffice")).append(",");
        buf.append("createDate:'"+DateUtil.format(modifyDate, "yyyy-MM-dd")+"',");
        // canEdit is written last and closes both the comp attribute and the div.
        buf.append("canEdit:").append(mainData.isEditable() ? 1 : 0).append("\"></div>");
        
        buf.append("<script type=\"text/javascript\">");
        buf.append("var currUserName = \"").append(escapeJavaScriptString(AppContext.getCurrentUser().getName())).append("\"");
        buf.append("</script>");

        //为正文添加js文件
        Locale locale = AppContext.getLocale();
        String localeStr = "zh-cn";
        // Locale.equals matches exactly, so only Locale.ENGLISH gives en and only
        // Locale.TRADITIONAL_CHINESE gives zh-tw. Any other locale, including en_US, gives zh-cn.
        if(locale.equals(Locale.ENGLISH)){
            localeStr = "en";
        }else if(locale.equals(Locale.TRADITIONAL_CHINESE)){
            localeStr = "zh-tw";
        }

        // The content value is HTML-escaped so that a quote in it cannot end the value attribute.
        buf.append("<input id=\"contentNameId\" type=\"hidden\" name=\"contentName\" value=\"")
                .append(escapeHtmlAttribute(mainData.getContent())).append("\">");
        buf.append("<script type=\"text/javascript\" src=\"").append(SystemEnvironment.getContextPath()).append("/common/office/js/i18n/").append(localeStr).append(".js").append(Functions.resSuffix()).append("\"></script>");
        buf.append("<script type=\"text/javascript\" src=\"").append(SystemEnvironment.getContextPath()).append("/common/office/js/office.js").append(Functions.resSuffix()).append("\"></script>");
        buf.append("<script type=\"text/javascript\" src=\"").append(SystemEnvironment.getContextPath()).append("/common/pdf/js/i18n/").append(localeStr).append(".js").append(Functions.resSuffix()).append("\"></script>");
        buf.append("<script type=\"text/javascript\" src=\"").append(SystemEnvironment.getContextPath()).append("/common/pdf/js/pdf.js").append(Functions.resSuffix()).append("\"></script>");
        buf.append("<script type=\"text/javascript\" src=\"").append(SystemEnvironment.getContextPath()).append("/common/office/license.js").append(Functions.resSuffix()).append("\"></script>");
		buf.append("<script type=\"text/javascript\">");
        buf.append("var currUserName = \"" + escapeJavaScriptString(AppContext.getCurrentUser().getName()) + "\";");
        // The system property is placed inside the script string as it stands.
        String isRetainedTraces = AppContext.getSystemProperty("officeSaveLocal.isRetainedTraces");
        buf.append("var isRetainedTraces = \"" + isRetainedTraces + "\";");
        buf.append("</script>");


        return buf.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities and copies everything else; for
     * example a<"b becomes a&lt;&quot;b. Null gives null.
     */
    private static String escapeHtmlAttribute(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeJavaScriptString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
    
    
    /**
     * OFFICE控件的类型
     * @return
     */
    public abstract String getFileType();
}
