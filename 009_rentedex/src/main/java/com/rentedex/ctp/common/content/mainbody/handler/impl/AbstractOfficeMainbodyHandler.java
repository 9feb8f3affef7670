/*
 * Builds the markup that embeds an office-type document body in a page, and subclasses supply only
 * the type and the extension. handleContentView checks plan-module content with SecurityCheck
 * first, then getContentHtml assembles the markup. For read-only .doc or .xls bodies with
 * conversion switched on, it tries an iframe that shows a converted HTML copy. In both cases
 * splicingParam writes the parameter string that the page component reads. splicingParam can
 * replace the bean's contentDataId, so rendering a view also changes the bean.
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

import org.apache.log4j.Logger;

public abstract class AbstractOfficeMainbodyHandler extends AbstractMainbodyHandler {

	private final static Logger LOGGER = Logger.getLogger(AbstractOfficeMainbodyHandler.class);
	
	/**
	 * Fetched once from the application context when the class loads, and shared by all
	 * subclasses.
	 */
	private static final FileManager fileManager;
	
	static{
        fileManager = (FileManager)AppContext.getBean("fileManager");
    }
	
	@Override
    public CtpContentAllBean handleContentView(CtpContentAllBean content) throws BusinessException {
        // Only plan content is checked. The bean is returned without HTML only when the check
        // fails and both the raw request and the raw response are present.
        if (null!=content && content.getModuleType()==ApplicationCategoryEnum.plan.getKey()){
            boolean licit = SecurityCheck.isLicit(AppContext.getRawRequest(), AppContext.getRawResponse(),ApplicationCategoryEnum.plan,AppContext.getCurrentUser(),content.getModuleId() ,null, null);
            if (AppContext.getRawRequest() != null && AppContext.getRawResponse() != null && !licit){
                return content;
            }
        }
        content.setContentHtml(getContentHtml(content));
        return content;
    }

	/**
	 * transOfficeId and originalNeedClone are read from the current request when one exists. A
	 * non-blank transOfficeId is parsed with Long.valueOf, so non-numeric text throws, and the
	 * parsed value then stands in for the content's own id as fileId.
	 */
	private String getContentHtml(CtpContentAllBean c) {
        HttpServletRequest _request = AppContext.getRawRequest();
        String transOfficeId="";
        String originalNeedClone="";
        if (_request!=null) {
        	transOfficeId = _request.getParameter("transOfficeId");
        	originalNeedClone = _request.getParameter("originalNeedClone");
        }
        Long _officeId = null;
        if(Strings.isNotBlank(transOfficeId)){//存放相关文档传的附件id
        	_officeId = Long.valueOf(transOfficeId);
        }
        
    	StringBuilder buf = new StringBuilder();
    	boolean hasTransed = false;
    	if(!c.isEditable()){
        	//只读时，Word、Excel文档尝试转换为HTML显示
        	boolean officeTransformConversion = OfficeTransHelper.isOfficeTran();
        	Long fileId = c.getContentDataId();
        	
        	// Conversion needs the global switch, a non-zero file id and a .doc or .xls extension,
        	// so only the Word and Excel subclasses qualify. If the file lookup fails, the error
        	// is logged and the plain component markup is used.
        	if(officeTransformConversion && fileId!=null && fileId!=0 
        			&&(".doc".equals(getFileType()) || ".xls".equals(getFileType()))){
        		try {
					V3XFile v3XFile = fileManager.getV3XFile(fileId);
					if(OfficeTransHelper.allowTrans(v3XFile)){
						String htmlURL = OfficeTransHelper.buildCacheUrl(v3XFile,false);
						buf.append("<script>trans2Html=true;</script><iframe id=\"officeTransIframe\" style=\"width:96%;height:99%;margin-left:10px;margin-right:10px;\" src=\"")
	               	       .append(htmlURL).append("\"></iframe>");
	               	       hasTransed = true;
					}
				} catch (Exception e) {
					LOGGER.error("ID为\""+ fileId +"\"的文件获取失败！", e);
				}
        	}
    	}
    	
    	String maxSizeStr = AppContext.getSystemProperty("officeFile.maxSize");
    	// A blank officeFile.maxSize gives 8192, and non-numeric text makes parseInt throw. The
    	// value is sent unchanged as officeOcxUploadMax.
    	int maxSize = Strings.isBlank(maxSizeStr) ? 8192 : Integer.parseInt(maxSizeStr);
    	
    	// Without conversion, this opens the component div, and splicingParam completes its comp
    	// attribute and closes it. With conversion, a 2px wrapper holds a hidden parameter div and
    	// a 2px editor iframe, and the wrapper is closed just below.
    	if(hasTransed == false){
    		buf.append("<div class=\"comp\" comp=\"type:'office',autoHeight:false,fileType:'").append(getFileType()).append("'");
    		buf.append(splicingParam(false, maxSize, c, _officeId, originalNeedClone));
    	}else{
    		buf.append("<div id='officeFrameDiv' style='height:2px;width:2px;'>");//等于原始的2px
    		buf.append(splicingParam(true, maxSize, c, _officeId, originalNeedClone));
    	}
    	
        if(hasTransed == true){
        	buf.append("<iframe id='officeEditorFrame' name='officeEditorFrame' frameborder=\"0\" height=\"2\" width=\"2\" scrolling=\"no\" marginheight=\"0\" marginwidth=\"0\"></iframe>");
        	buf.append("</div>");//等于原始的</div>
        }
        
        buf.append("<script type=\"text/javascript\">");
        // The name is escaped for a double-quoted JavaScript literal inside this script block.
        buf.append("var currUserName = \"").append(escapeJsString(AppContext.getCurrentUser().getName())).append("\"");
        buf.append("</script>");
        
        Locale locale = AppContext.getLocale();
		// English maps to en, traditional Chinese to zh-tw, and any other locale to zh-cn, which
		// names the office and pdf i18n scripts.
		String localeStr = "zh-cn";
		if (locale.equals(Locale.ENGLISH))
			localeStr = "en";
		else if (locale.equals(Locale.TRADITIONAL_CHINESE))
			localeStr = "zh-tw";
    	
      //参数 start
        buf.append("<input id=\"contentNameId\" type=\"hidden\" name=\"contentName\" value=\""+escapeHtmlAttribute(String.valueOf(c.getContent()))+"\">");
        // The i18n scripts carry Functions.resSuffix. The main scripts get timeMillisResSuffix,
        // whose value changes between renders, so a browser cannot reuse a cached copy.
        buf.append("<script type=\"text/javascript\" src=\"").append(SystemEnvironment.getContextPath()).append("/common/office/js/i18n/")
		.append(localeStr).append(".js").append(Functions.resSuffix())
		.append("\"></script>");
        buf.append("<script type=\"text/javascript\" src=\"").append(SystemEnvironment.getContextPath()).append("/common/office/js/baseOffice.js")
		.append(timeMillisResSuffix())
		.append("\"></script>");
        buf.append("<script type=\"text/javascript\" src=\"").append(SystemEnvironment.getContextPath()).append("/common/pdf/js/i18n/")
		.append(localeStr).append(".js").append(Functions.resSuffix())
		.append("\"></script>");
        buf.append("<script type=\"text/javascript\" src=\"").append(SystemEnvironment.getContextPath()).append("/common/pdf/js/pdf.js")
		.append(timeMillisResSuffix())
		.append("\"></script>");

        buf.append("<script type=\"text/javascript\" src=\"").append(SystemEnvironment.getContextPath()).append("/common/office/license.js")
		.append(timeMillisResSuffix())
		.append("\"></script>");

        buf.append("<script type=\"text/javascript\">");
        buf.append("var currUserName = \""+escapeJsString(AppContext.getCurrentUser().getName())+"\";");
        buf.append("</script>");
    	return buf.toString();
    }

	/**
	 * Escapes &, <, >, double quotes and single quotes for an attribute value, and null becomes
	 * empty. Example: a"b&c becomes a&quot;b&amp;c. The caller passes String.valueOf, which has
	 * already turned null content into the text null.
	 */
	private static String escapeHtmlAttribute(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Query suffix ?V= followed by the current time in milliseconds.
	 */
	public static String timeMillisResSuffix() {
		return "?V=" + System.currentTimeMillis();
	}

	/**
	 * Extension including the dot. It fills the fileType parameter and decides whether HTML
	 * conversion is tried.
	 */
	public abstract String getFileType();

	/**
	 * Writes the parameter pairs for the office component. With isOfficeTrans, it opens its own
	 * hidden officeparam div that carries type and fileType. Otherwise it starts with a comma to
	 * continue the comp attribute the caller opened. Both forms end by closing the quote and the
	 * div.
	 */
	private String splicingParam(boolean isOfficeTrans, int maxSize, CtpContentAllBean c, Long _officeId, String originalNeedClone) {
		StringBuilder buf = new StringBuilder();
		
		if (isOfficeTrans) {
			buf.append("<div class='officeparam' style='display:none;' param=\"type:'office',").append(
			"fileType:'").append(getFileType()).append("',");
		} else {
			buf.append(",");
		}
		
        buf.append("officeOcxUploadMax:'").append(maxSize).append("',");
        
		// needReadFile is true when there is a stored file id. Failing that, it is true for a
		// non-zero template id, which is also sent as originalFileId, or for a transOfficeId. It
		// is false only when none of these exists.
		Long contentDataId = c.getContentDataId();
        Long moduleTemplateId =  c.getModuleTemplateId();
        //存在contentDataId的情况下读取文件
        if((null!=contentDataId && contentDataId!=0)){
            buf.append("needReadFile:true,");
        }else if ( null!=moduleTemplateId  && moduleTemplateId!=0){//模板Id存在的情况下也直接去读取文件，但文件Id要重置
            buf.append("originalFileId:'").append(moduleTemplateId).append("',");
            buf.append("needReadFile:true,");
        }else if(null != _officeId) {//存放相关文档传的附件id
        	buf.append("needReadFile:true,");
        } else {
            buf.append("needReadFile:false,");
        }
        
        // With originalNeedClone=true, the current id goes out as originalFileId and the bean gets
        // a new id from UUIDLong. insertSignet is called with the old and new ids when the old id
        // is non-zero. Example: id 5 gives originalFileId:'5' and a fresh fileId. Without cloning,
        // only a null or zero id is replaced.
        if ("true".equals(originalNeedClone) && null!=contentDataId) {
            Long originalFileId = contentDataId;
            buf.append("originalFileId:'").append(originalFileId).append("',");
            c.setContentDataId(UUIDLong.longUUID());
            if (originalFileId!=0) {
            	SignetManager signetManager =  (SignetManager) AppContext.getBean("signetManager");
            	signetManager.insertSignet(originalFileId,c.getContentDataId());
            }
        } else if (null==contentDataId || contentDataId==0) {
            c.setContentDataId(UUIDLong.longUUID());
        }
        
      //添加创建时间 传递给office ocx控件做起始时间
        Date modifyDate = c.getModifyDate();
        Date createDate = c.getCreateDate();
        // Date order is the modify date, then the create date, then today, and the chosen date is
        // sent formatted as yyyy-MM-dd.
        Date date = modifyDate!=null ? modifyDate :(createDate!=null ? createDate :DateUtil.currentDate());
        
        // This is read after the replacement above, so fileId is the new id unless a transOfficeId
        // overrides it.
        if(null != _officeId) {//存放相关文档传的附件id
    		buf.append("fileId:'").append(String.valueOf(_officeId)).append("',");
        } else {
        	buf.append("fileId:'").append(c.getContentDataId()).append("',");
        }
        
        buf.append("hasAdvanceOcx:'").append(AppContext.hasPlugin("advanceOffice")).append("',");

        //系统配置参数 officeSaveLocal.isRetainedTraces 决定是否留下痕迹
        String isRetainedTraces = AppContext.getSystemProperty("officeSaveLocal.isRetainedTraces");
        // The property is appended as it is, so an unset property shows up as the text null.
        buf.append("isRetainedTraces:'").append(isRetainedTraces).append("',");
        
        buf.append("currentUserId:'").append(String.valueOf(AppContext.getCurrentUser().getId())).append("',");
    	 /** 添加创建时间->以当时时间作为起点*/
		buf.append("createDate:'").append(DateUtil.format(date, "yyyy-MM-dd")).append("',");
        //参数 end
        buf.append("canEdit:").append(c.isEditable()?1:0);
        // canEdit is the last pair, written as 1 or 0 with no trailing comma.
        buf.append("\"></div>");
        return buf.toString();
	}
}
