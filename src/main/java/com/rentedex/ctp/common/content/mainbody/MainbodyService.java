/*
 * Gives callers one entry point for reading, saving and deleting a module's content records, and
 * passes nearly every call on to a MainbodyManager. getInstance builds one shared instance on its
 * first call and pulls the content manager, both form APIs and the CAP form manager from
 * AppContext. The other methods assume those fields are already set. The HTML getters render
 * content through the manager, then strip onclick attributes and one icon class from the first
 * result. Deleting with form data first reads the content to find the form record, then picks the
 * CAP4 or CAP3 API for that form.
 */
package com.rentedex.ctp.common.content.mainbody;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.util.DateUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 内容相关服务层统一接口类
 *
 */
public class MainbodyService {

	/**
	 * Used here only to log form data deletions.
	 */
	private static final Log logger = CtpLogFactory.getLog(MainbodyService.class);
	
    /**
     * Created on the first getInstance call and null until then; every later call returns this
     * same object.
     */
    private static MainbodyService contentService;
    /**
     * Receives nearly every delegated content call; getInstance or setContentManager must set it
     * before use.
     */
    private MainbodyManager contentManager;	
    private FormApi4Cap3 formApi4Cap3;//不要加static
    private FormApi4Cap4 formApi4Cap4;

	/**
	 * Decides whether a form is CAP4 during deletion, and grants the right before rights-based
	 * HTML rendering.
	 */
	private CAPFormManager capFormManager;
	

	public FormApi4Cap4 getFormApi4Cap4() {
		return formApi4Cap4;
	}
	
    public CAPFormManager getCapFormManager() {
		return capFormManager;
	}

	public void setCapFormManager(CAPFormManager capFormManager) {
		this.capFormManager = capFormManager;
	}

	public void setFormApi4Cap4(FormApi4Cap4 formApi4Cap4) {
		this.formApi4Cap4 = formApi4Cap4;
	}

	/**
	 * Private, so callers obtain the shared instance through getInstance.
	 */
	private MainbodyService() {

    }

    public FormApi4Cap3 getFormApi4Cap3() {
        return formApi4Cap3;
    }

    public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
        this.formApi4Cap3 = formApi4Cap3;
    }

    /**
     * Synchronized, so concurrent first calls build and wire only one instance. Beans are looked
     * up by name and cast, so a bean of another type fails with ClassCastException on that first
     * call.
     */
    public static synchronized MainbodyService getInstance() {
        if (contentService == null) {
            // Assigned before wiring; the lock keeps other getInstance callers from getting it
            // half wired.
            contentService = new MainbodyService();
            contentService.setContentManager((MainbodyManager) AppContext.getBean("ctpMainbodyManager"));
            contentService.setFormApi4Cap3((FormApi4Cap3) AppContext.getBean("formApi4Cap3"));
            contentService.setFormApi4Cap4((FormApi4Cap4) AppContext.getBean("formApi4Cap4"));
            contentService.setCapFormManager((CAPFormManager)AppContext.getBean("capFormManager"));
        }
        return contentService;
    }

    /**
     * 获得CtpContentAll列表
     * @param moduleType
     *          模块类型
     * @param moduleId
     *          模块id：
     * @return List<CtpContentAll>
     *          ctp内容表对象列表
     */
    public List<CtpContentAll> getContentList(ModuleType moduleType, long moduleId, String rightId)
            throws BusinessException {
        return contentManager.getContentList(moduleType, moduleId, rightId);
    }

    /**
     * 获得CtpContentAll列表
     * @param moduleType
     *          模块类型
     * @param moduleId
     *          模块id：
     * @return List<CtpContentAll>
     *          ctp内容表对象列表
     */
    public List<CtpContentAll> getContentList(ModuleType moduleType, long moduleId)
            throws BusinessException {
        // Delegates with needSetTitle set to true, so titles are set by default.
        return getContentList(moduleType, moduleId, true);
    }

    /**
     * 获得CtpContentAll列表
     * @param moduleType
     *          模块类型
     * @param moduleId
     *          模块id
     * @param needSetTitle
     *          是否需要内容需要标题
     * @return List<CtpContentAll>
     *          ctp内容表对象列表
     */
    public List<CtpContentAll> getContentList(ModuleType moduleType, long moduleId, boolean needSetTitle)
            throws BusinessException {
        return contentManager.getContentListByModuleIdAndModuleType(moduleType, moduleId, needSetTitle);
    }

    /**
     * 根据ModuleId和ModuleType获得ctp内容对象
     * 
     * @param moduleType
     *          模块类型
     * @param moduleId
     *          模块id：
     * @return CtpContentAll
     *          ctp内容表对象
     */
    public CtpContentAll getContent(ModuleType moduleType, long moduleId)
            throws BusinessException {
        List<CtpContentAll> contentList = contentManager.getContentListByModuleIdAndModuleType(moduleType, moduleId);
        // Returns only the first matching record, or null when the list is null or empty.
        return contentList != null && !contentList.isEmpty() ? contentList.get(0) : null;
    }

    /**
     * 根据ModuleId和ModuleType获得ctp内容对象
     * @param int moduleType
     *          模块类型
     * @param moduleId
     *          模块id：
     * @return CtpContentAll
     *          ctp内容表对象
     */
    public CtpContentAll getContent(int moduleType, long moduleId)
            throws BusinessException {

        List<CtpContentAll> contentList = contentManager.getContentListByModuleIdAndModuleType(
        		ModuleType.getEnumByKey(moduleType), moduleId);
        // ModuleType.getEnumByKey turns the numeric key into the enum the manager expects.
        return contentList != null && !contentList.isEmpty() ? contentList.get(0) : null;
    }

    /**
     * 获取指定moduleType、moduleId下的内容字符串
     * @param int moduleType
     *      模块类型
     * @param moduleId
     *      模块id：
     * @return String
     */
    public String getContentHTML(int moduleType, long moduleId, String rightId)
            throws BusinessException {
    	// Puts two flags into the current thread's context before the right is added and the view
    	// is built.
    	AppContext.putThreadContext("isFoward", "true");
		AppContext.putThreadContext("showAll", true);
		
		// Grants rightId through capFormManager before the view is built with that same right.
		capFormManager.addRight(rightId);
    	
    	List<CtpContentAllBean> contentList = contentManager.transContentViewResponse(ModuleType.getEnumByKey(moduleType), moduleId, 2, rightId);
        // Keeps only the first bean's HTML; an empty or null list yields an empty string.
        String html = contentList != null && !contentList.isEmpty() ? contentList.get(0).getContentHtml() : "";
        //移除原内容中的onclick属性
        if(null != html){
        	// Removes quoted onclick attributes, so <a onclick="go()">x</a> becomes <a >x</a>. The
        	// matched value ends at the first quote character of either kind.
        	html = html.replaceAll("onclick\\s*=\\s*(\"|')[^\"']*(\"|')", "");
        	// Deletes this icon class text wherever it appears in the markup.
        	html = html.replace("ico16 correlation_form_16", "");
        }else{
        	// A null HTML from the first bean becomes an empty string, so this method never
        	// returns null.
        	html = "";
        }
        return html;
    }
    
    /**
     * 获取指定moduleType、moduleId下的内容字符串
     * 数据包中使用主要为取文件信息和展示：此接口部分功能暂未实现。
     * 不要删
     * @param int moduleType
     *      模块类型
     * @param moduleId
     *      模块id：
     * @return String
     */
    public String getContentHTML(int moduleType, long moduleId) throws BusinessException {
    	// Applies the same stripping as the rights-based variant, but renders without a right or
    	// thread flags.
    	List<CtpContentAllBean> contentList = contentManager.transContentViewResponse(moduleType, moduleId);
        String html = contentList != null && !contentList.isEmpty() ? contentList.get(0).getContentHtml() : "";
        //移除原内容中的onclick属性
        if(null != html){
        	html = html.replaceAll("onclick\\s*=\\s*(\"|')[^\"']*(\"|')", "");
        	html = html.replace("ico16 correlation_form_16", "");
        }else{
        	html = "";
        }
        return html;
    }

    /**
     * 获得CtpContentAll列表
     * @param moduleType
     * @param contentDataId
     * @return List<CtpContentAll>
     */
    public List<CtpContentAll> getContentListByContentDataId(int moduleType, long contentDataId)
            throws BusinessException {

        return contentManager.getContentListByContentDataIdAndModuleType(moduleType, contentDataId);
    }

    /**
     * 根据ModuleId和ModuleType和ContentDataId获得CtpContentAll列表
     * @param moduleType
     * @param contentDataId
     * @return CtpContentAll
     */
    public CtpContentAll getContentByContentDataId(int moduleType, long contentDataId)
            throws BusinessException {

        List<CtpContentAll> contentList = contentManager.getContentListByContentDataIdAndModuleType(
                moduleType, contentDataId);
        // Returns the first record or null, as getContent does.
        return contentList != null && !contentList.isEmpty() ? contentList.get(0) : null;
    }

    /**
     * 如果参数contentData的id为null，则保存。否则更新
     * @param contentAll
     * @throws BusinessException
     */
    public void saveOrUpdateContentAll(CtpContentAll contentAll) throws BusinessException {
        contentManager.saveOrUpdateContentAll(contentAll);
    }

    /**
     * 删除某个Module下的所有内容，包括内容属性以及内容本身，以及引用关系
     * @param moduleType，moduleId
     */
    public void deleteContentAllByModuleId(ModuleType moduleType, Long moduleId) throws BusinessException{
        contentManager.deleteContentAllByModuleId(moduleType, moduleId);
    }
    
    /**删除某个Module下的所有内容，包括内容属性以及内容本身，以及引用关系
	 * @param moduleType 对象类型 @link ModuleType
	 * @param moduleId 对象ID
	 * @param deleteFormData 是否删除对象的数据，如表单数据，文件夹转存器的原文模板信息
	 * @throws BusinessException
     * @throws SQLException 
	 */
	public void deleteContentAllByModuleId(ModuleType moduleType, Long moduleId,  boolean deleteFormData) throws BusinessException, SQLException {
	    // Stays true unless form data deletion was requested and no content exists.
	    boolean flag = true;
		if(deleteFormData) {
		    // The content's template id serves as the form id and its data id as the master record
		    // id in the calls below.
		    CtpContentAll content = this.getContent(moduleType, moduleId);//取出实体删除后续删除实体数据可能需要。
		    if(content == null) {
		        // With no content, flag stays false, so neither the form data nor the content rows
		        // are deleted.
		        flag = false;//没有主体直接删除
		    }
		    if(flag) {
	            long formId = (long)content.getContentTemplateId();
	            long masterId = (long) content.getContentDataId();
                // CAP4 forms go to the CAP4 API and all other forms to the CAP3 API; both calls
                // take the record id first, then the form id.
                if(capFormManager.isCAP4Form(formId)){
                    this.formApi4Cap4.deleteFormData(masterId, formId);
                }else{
                    this.formApi4Cap3.deleteFormData(masterId, formId);
                }

                // Logs a timestamp, module key, form id and record id for each form data deletion.
                logger.info(
                        "deleteFormDataId:" + DateUtil.get19DateAndTime()
                        + "moduleType=" + moduleType.getKey() + " delete formId=" + formId + "formDataId=" + masterId);
		    }
		}
		//删除主体表的数据
        if(flag) {
            // Runs when deleteFormData is false, or after the form data was removed; an exception
            // from a form API skips this step.
            contentManager.deleteContentAllByModuleId(moduleType, moduleId);
        }
	}

    /**
     * Passes the condition map unchanged to the manager.
     */
    public List<CtpContentAll> getContentList(Map<String,Object> param){
    	return contentManager.getContentList(param);
    }

    /**
	 * 根据给定条件获取CtpContentAll列表
	 * @param whereStr SQL自定义where语句
	 * @param param
	 */
	public List<CtpContentAll> getContentList(String whereStr,Map<String,Object> param){
		// Passes the where clause text and its parameter map unchanged to the manager.
		return contentManager.getContentList(whereStr, param);
	}

    public MainbodyManager getContentManager() {
        return contentManager;
    }

    public void setContentManager(MainbodyManager contentManager) {
        this.contentManager = contentManager;
    }

}
