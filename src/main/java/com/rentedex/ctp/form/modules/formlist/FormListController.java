/*
 * Serves the form-administration pages of a Spring MVC multi-action controller annotated for form
 * admins, account administrators and edoc management roles. Each handler reads request parameters
 * through ReqUtil and calls the injected managers. It then either returns a JSP view filled with
 * model attributes, or writes straight to the response and returns null. The delete, publish,
 * disable and enable handlers take one form id or a comma-separated list. Each updates the stored
 * FormDefinition, the cached FormBean, the form's templates and the application log. The download
 * page and the download action rebuild the same per-user export folder path, and the category
 * handlers build their trees on cloned categories.
 */
package com.rentedex.ctp.form.modules.formlist;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.ComparatorTemplateBOPub;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.vo.TemplateCategory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.biz.manager.BizValidateManager;
import com.rentedex.ctp.form.dao.GovdocFormDefaultDao;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.manager.FormDefinitionManager;
import com.rentedex.ctp.form.modules.engin.manager.FormOwnerManager;
import com.rentedex.ctp.form.modules.engin.manager.FormResourceManager;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.commons.io.IOUtils;
import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;

/**
 * 表单列表控制层
 */
@CheckRoleAccess(
    roleTypes = {OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.AccountAdministrator,OrgConstants.Role_NAME.EdocManagement}
)
public class FormListController extends BaseController {
    // These collaborators are set through the public setters in this class and shared by every
    // handler. None is created here, so every handler that uses one depends on it having been
    // injected first.
    FormCacheManager formcachemanager;
    FormListManager formListManager;
    TemplateManager templateManager;
    FormManager      formManager;
    private WorkflowApiManager   wapi;
    OrgManager       orgManager;
    AppLogManager    appLogManager;
    // Used only by showDownloadPage: while it reports the user as locked, the page gets state
    // false and no download link.
    private WorkflowExportLockManager workflowExportLockManager;
    private FormOwnerManager formOwnerManager;
    private FormResourceManager formResourceManager;
    private FormDefinitionManager formDefinitionManager;
    public FormDefinitionManager getFormDefinitionManager() {
        return formDefinitionManager;
    }

    public void setFormDefinitionManager(FormDefinitionManager formDefinitionManager) {
        this.formDefinitionManager = formDefinitionManager;
    }

    public FormResourceManager getFormResourceManager() {
        return formResourceManager;
    }

    public void setFormResourceManager(FormResourceManager formResourceManager) {
        this.formResourceManager = formResourceManager;
    }

    public FormOwnerManager getFormOwnerManager() {
        return formOwnerManager;
    }

    public void setFormOwnerManager(FormOwnerManager formOwnerManager) {
        this.formOwnerManager = formOwnerManager;
    }

    public void setWorkflowExportLockManager(
            WorkflowExportLockManager workflowExportLockManager) {
        this.workflowExportLockManager = workflowExportLockManager;
    }
    
    /**
     * 检查该表单是否被保存为常用快捷单据或快速发文单据
     * @param request
     * @param response
     * @return
     * @throws BusinessException
     * @throws CloneNotSupportedException
     * @throws IOException 
     */
    public ModelAndView isTheDefaultForm(HttpServletRequest request, HttpServletResponse response) throws BusinessException, CloneNotSupportedException, IOException{
        // The DAO is fetched from the application context on every call rather than injected like
        // the fields above.
        GovdocFormDefaultDao govdocFormDefaultDao = (GovdocFormDefaultDao) AppContext.getBean("govdocFormDefaultDao");
        String ids = request.getParameter("ids");
        // The first check runs with 0. Only when it gives a blank result is the check repeated
        // with 1, and a non-blank answer from that second check is replaced by the fixed marker
        // isQuickDefault, so the caller can tell which check matched.
        String result = govdocFormDefaultDao.isTheDefaultForm(ids,0);
        if (Strings.isBlank(result)) { // 如果不是常用快捷单据，判断是否为快速发文
            result = govdocFormDefaultDao.isTheDefaultForm(ids,1);
            if (Strings.isNotBlank(result)) {
                result = "isQuickDefault";
            }
        }
        // The answer goes into the response body as text and null is returned, so no view is
        // rendered; when both checks are blank the blank result is written as it is.
        response.setContentType("text/html; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.print(result);
        out.close();
        return null;
    }
    
    public ModelAndView remember(HttpServletRequest request,HttpServletResponse response) throws Exception {
    	// style is optional while formId is read as required. Per-form styles are kept in the
    	// current user's customizable JSON under the key form_stype, as a map from form id to
    	// style.
    	String style = ReqUtil.getString(request, "style");
    	String formId = ReqUtil.getString(request, "formId",true);
    	@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>)AppContext.getCurrentUser().getCustomizeJson("form_stype",Map.class);
    	// A missing style removes the form's entry, e.g. formId 42 with no style drops key 42.
    	// Otherwise the style is stored under the form id, and the map is created on first use.
    	if (style == null) {
    		if (map != null) map.remove(formId);
    	} else {
    		if (map == null) map = new HashMap<String, String>();
    		map.put(formId, style);
    	}
    	// The whole map is written back on every call, even when it was absent and stays null
    	// because no style was given.
    	AppContext.getCurrentUser().setCustomizeJson("form_stype", map);
    	
    	return null;
    }
    
    public ModelAndView getUnflwoFormList4Effect(HttpServletRequest request, HttpServletResponse response) throws Exception{
        ModelAndView modelAndView = new ModelAndView("ctp/form/common/formUnflowListShow");
        BizValidateManager validateManager = BizValidateManager.getInstance();
        // Only the total count held by the BizValidateManager singleton reaches the view; no list
        // is loaded here.
        modelAndView.addObject("totalCount", validateManager.getTotalCount());
        return modelAndView;
    }

    /**
     * 下载中心页面
     * 显示流程导出压缩包的下载状态。
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView showDownloadPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/form/common/showDownloadPage");

        // The user id comes from the currentUserId request parameter, not from the session, and
        // Long.valueOf throws if it is missing or not numeric.
        Long userId = Long.valueOf(request.getParameter("currentUserId"));
        // The export root is the grandparent of the working directory, e.g. working directory
        // /app/server/bin gives /app/base/upload/workflow_export/15/zip for user 15. doDownload
        // derives the same path, so the two must change together.
        String tempFolder = new File(new File("").getAbsolutePath()).getParentFile().getParentFile().getPath();
        tempFolder = tempFolder + "/base/upload/workflow_export/" + userId + "/zip";
        File zipFile = new File(tempFolder);
        String fileName = "";
        if(zipFile.exists()){
            // Only the first entry of the folder listing is used. File.listFiles promises no
            // order, so when several zips exist the one picked depends on the file system.
            File[] list = zipFile.listFiles();
            if(list.length > 0){
                File file = list[0];
                if(file != null && file.exists()){
                    fileName = file.getName();
                }
            }
        }
        // No lock means the export is treated as finished: state is true, and a doDownload link
        // with the user id and file name is added when a zip exists. While locked, state is false
        // and no link is added even if an earlier zip is present.
        if(workflowExportLockManager.isLock(userId) == false){
            if(Strings.isNotBlank(fileName)){
                modelAndView.addObject("url", "/rentedex/form/formList.do?method=doDownload&userId=" + userId+"&fileName=" + fileName);
            }
            modelAndView.addObject("state", true);
        } else {
            modelAndView.addObject("state", false);
        }
        // With no zip found, the display name is built from a resource label, an underscore,
        // today's date in yyyy-MM-dd form and a .zip suffix.
        if(Strings.isBlank(fileName)){
            fileName = ResourceUtil.getString("form.download.workflow.name") + "_" + DateUtil.getDate("yyyy-MM-dd") + ".zip";
        }
        modelAndView.addObject("fileName", fileName);

        return modelAndView;
    }

    /**
     * 流程导出压缩包下载
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView doDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String fileName = request.getParameter("fileName");
        // The name is URL-encoded in UTF-8 before it goes into the Content-disposition header.
        // URLEncoder turns spaces into plus signs.
        fileName = URLEncoder.encode(fileName, "UTF-8");
        final String charset = "UTF-8";
        response.setContentType("application/octet-stream;" + " charset=" + charset);
        response.setCharacterEncoding(charset);
        response.setHeader("Content-disposition", "attachment;" + "filename=\"" + fileName + "\"");

        // Headers and the output stream are set up before the owner check, so a rejected request
        // still gets an attachment response, with an empty body.
        ServletOutputStream outStream = response.getOutputStream ();
        BufferedInputStream bf = null;
        try {
            Long userId = Long.valueOf(request.getParameter("userId"));
            // Only the owner may download: the userId parameter must equal the session user's id,
            // otherwise nothing is written.
            if (userId.longValue() != AppContext.currentUserId()) {
                return null;
            }

            // Same folder derivation as showDownloadPage. The bytes served are those of the first
            // file listed there; the fileName parameter only names the attachment.
            String tempFolder = new File(new File("").getAbsolutePath()).getParentFile().getParentFile().getPath();
            tempFolder = tempFolder + "/base/upload/workflow_export/" + userId + "/zip";
            File zipFile = new File(tempFolder);
            String tempFile = null;
            if(zipFile.exists()){
                File[] list = zipFile.listFiles();
                if(list.length > 0){
                    File file = list[0];
                    if(file != null && file.exists()){
                        tempFile = file.getAbsolutePath();
                    }
                }
            }

            bf = new BufferedInputStream(new FileInputStream(tempFile));

            // Copies in chunks of at most 1024 bytes into b at offset 0. Each read's count becomes
            // the size asked for next, and the loop ends when read returns -1.
            int length = 1024;
            byte[] b = new byte[length];
            int off = 0;
            while ((length = bf.read(b, off, length)) >= 0) {
                outStream.write(b, 0, length);
            }
            outStream.flush();
            outStream.close();
        } catch(Exception e){
            logger.error("下载附件异常", e);
            return null;
        } finally {
            IOUtils.closeQuietly(outStream);
            IOUtils.closeQuietly(bf);
        }
        return null;
    }
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/form/design/formListShow");
        // formType defaults to 9999 and is parsed as an int, so a non-numeric value throws
        // NumberFormatException before the edition check.
        String formType = ReqUtil.getString(request, "formType", "9999");
        int type = Integer.parseInt(formType);
        //a6、a6p版本不允许编辑计划表单
        if(Enums.FormType.planForm.getKey() == type &&
           (ProductEditionEnum.getCurrentProductEditionEnum().getValue().equals(ProductEditionEnum.a6p.getValue())
              || ProductEditionEnum.getCurrentProductEditionEnum().getValue().equals(ProductEditionEnum.a6.getValue()))){
            throw new BusinessException(ResourceUtil.getString("form.edit.noright"));
        }
        String govDocFormType = ReqUtil.getString(request, "govDocFormType", null);
        // The form being edited can override the type when the request says 1 and that form's
        // govDocFormType is above 6. An explicit govDocFormType parameter of 6 or more then wins
        // over both. For example, formType 1, an editing form with 7 and a parameter of 8 give 8.
        FormBean fBean = formManager.getEditingForm();
        // 编辑中的表单为公文表单时，以其公文表单类型为准
        if (fBean != null && type == 1) {
            if (fBean.getGovDocFormType() > 6) {
                type = fBean.getGovDocFormType();
            }
        }
        if(Strings.isNotBlank(govDocFormType) && Integer.parseInt(govDocFormType) >= 6) {
            type = Integer.parseInt(govDocFormType);
        }

        modelAndView.addObject("formType", type);
        modelAndView.addObject("canCreate", Enums.FormType.canCreate(type));

        //1、表单模板的所有分类-模板分类
        List<CtpTemplateCategory> formTemplateCategorys  = formManager.getFormCategoryListByMyAccount();
        List<TemplateCategory>clonedTemplateCategorys = new ArrayList<TemplateCategory>();
        //2、建立分类id到分类的映射
        Map<Long,CtpTemplateCategory>categoryMap = new LinkedHashMap<Long,CtpTemplateCategory>();
        for (CtpTemplateCategory tempCategory : formTemplateCategorys) {
            CtpTemplateCategory cloneCategory = (CtpTemplateCategory) tempCategory.clone();
            // The id is copied onto the clone explicitly, so the lookups by parent id below find
            // the cloned parents.
            cloneCategory.setId(tempCategory.getId());
            TemplateCategory newTemplate = new TemplateCategory(cloneCategory);
            clonedTemplateCategorys.add(newTemplate);
            categoryMap.put(cloneCategory.getId(), newTemplate);
        }

        String childrenStr = "children";
        List<CtpTemplateCategory>firstLeveCatg = new ArrayList<CtpTemplateCategory>();
        //获取树的形状
        ComparatorTemplateBOPub comparator = new ComparatorTemplateBOPub();
        // Sorting before linking means both the top-level list and every children list follow the
        // comparator's order.
        Collections.sort(clonedTemplateCategorys, comparator);
        for(CtpTemplateCategory parentCategory : clonedTemplateCategorys){
        	// A category is top-level when its parent id is null, 1 or 2, or when its parent is
        	// not among this account's categories. Otherwise it is appended to the list held in
        	// its parent's children extra attribute.
        	if(parentCategory.getParentId() == null || parentCategory.getParentId() == 2L || parentCategory.getParentId() == 1L){
            	firstLeveCatg.add(parentCategory);
            }else{
            	CtpTemplateCategory category = categoryMap.get(parentCategory.getParentId());
            	if(category == null){
            		firstLeveCatg.add(parentCategory);
            	}else{
            		List<CtpTemplateCategory> children = (List<CtpTemplateCategory>)category.getExtraAttr(childrenStr);
            		if(children == null){
            			children = new ArrayList<CtpTemplateCategory>();
            		}
            		children.add(parentCategory);
            		category.putExtraAttr(childrenStr, children);
            	}
            }
        }
        //3、格式化树之后获取最终排序后的树列表数据
        List<TemplateCategory> templateCategories = new ArrayList<TemplateCategory>(clonedTemplateCategorys.size());
        for(CtpTemplateCategory category : firstLeveCatg){
        	templateCategories.add(new TemplateCategory(category));
        	templateCategories.addAll(getSubCatg4Show(category,3,childrenStr));
        }
        modelAndView.addObject("formTemplateCategorysJson",JSONUtil.toJSONString(templateCategories));

        // These branches test the raw formType parameter, not the adjusted type, so a
        // govDocFormType override does not change which list is chosen. For the send, receive and
        // sign types, the list is a built-in root category under the edoc module followed by the
        // account's categories for that module. Any other type reuses the flattened tree.
        if(Strings.isNotBlank(request.getParameter("formType")) && Enums.FormType.govDocSendForm.getKey() == Integer.valueOf(request.getParameter("formType"))){
        	List<CtpTemplateCategory> catgs = new ArrayList<CtpTemplateCategory>();
        	List<CtpTemplateCategory> childCatgs = formManager.getCategoryListByMyAccount(ModuleType.govdocSend,Long.valueOf(AppContext.currentAccountId()));
        	CtpTemplateCategory govdocSend = new CtpTemplateCategory(Long.valueOf(ModuleType.govdocSend.getKey()),"发文模板",Long.valueOf(ModuleType.edoc.getKey()));
        	catgs.add(govdocSend);
        	catgs.addAll(childCatgs);
        	modelAndView.addObject("catgs", catgs);
        }else if(Strings.isNotBlank(request.getParameter("formType")) && Enums.FormType.govDocReceiveForm.getKey() == Integer.valueOf(request.getParameter("formType"))){
        	List<CtpTemplateCategory> catgs = new ArrayList<CtpTemplateCategory>();
        	List<CtpTemplateCategory> childCatgs = formManager.getCategoryListByMyAccount(ModuleType.govdocRec,Long.valueOf(AppContext.currentAccountId()));
        	CtpTemplateCategory govdocRec = new CtpTemplateCategory(Long.valueOf(ModuleType.govdocRec.getKey()),"收文模板",Long.valueOf(ModuleType.edoc.getKey()));
        	catgs.add(govdocRec);
        	catgs.addAll(childCatgs);
        	modelAndView.addObject("catgs", catgs);
        }else if(Strings.isNotBlank(request.getParameter("formType")) && Enums.FormType.govDocSignForm.getKey() == Integer.valueOf(request.getParameter("formType"))){
        	List<CtpTemplateCategory> catgs = new ArrayList<CtpTemplateCategory>();
        	List<CtpTemplateCategory> childCatgs = formManager.getCategoryListByMyAccount(ModuleType.govdocSign,Long.valueOf(AppContext.currentAccountId()));
        	CtpTemplateCategory govdocSign = new CtpTemplateCategory(Long.valueOf(ModuleType.govdocSign.getKey()),"签报模板",Long.valueOf(ModuleType.edoc.getKey()));
        	catgs.add(govdocSign);
        	catgs.addAll(childCatgs);
        	modelAndView.addObject("catgs", catgs);
        }else{
        	modelAndView.addObject("catgs", templateCategories);
        }
        // property defaults to customerForm and is HTML-escaped before it reaches the view.
        String property = ReqUtil.getString(request, "property", "customerForm");
        modelAndView.addObject("property", Strings.toHTML(property));
        modelAndView.addObject("isAdmin", AppContext.isAdministrator());
        // accountForm is limited to administrators: anyone else gets a JavaScript alert that
        // closes the window, and no view. Administrators get the account's form admins as objects
        // and as JSON, plus the category tree as the fftree request attribute.
        if ("accountForm".equals(property)) {
            if (!AppContext.isAdministrator()) {
                super.rendJavaScript(response, "alert('" + ResourceUtil.getString("bizconfig.use.authorize.forbidden") + "');window.close()");
                return null;
            }
            List<V3xOrgMember> formAdmins = orgManager.getMembersByRole(Long.valueOf(AppContext.currentAccountId()), OrgConstants.Role_NAME.FormAdmin.name());
            modelAndView.addObject("formAdmin", formAdmins);
            modelAndView.addObject("formAdminJson", JSONUtil.toJSONString(formAdmins));
            request.setAttribute("fftree", formListManager.getFormCategoryListByMyAccount(null));
        } else if ("customerForm".equals(property)) {
            // For customerForm, the list filters from the request are echoed to the view, with -1,
            // 9999 or empty defaults when absent.
            modelAndView.addObject("formId", ReqUtil.getLong(request, "formId", -1L));
            modelAndView.addObject("ownerId", ReqUtil.getLong(request, "ownerId", -1L));
            modelAndView.addObject("categoryId", ReqUtil.getLong(request, "categoryId", -1L));
            modelAndView.addObject("state", ReqUtil.getString(request, "state", "9999"));
            modelAndView.addObject("useFlag", ReqUtil.getString(request, "useFlag", "9999"));
            modelAndView.addObject("name", ReqUtil.getString(request, "name", ""));
            modelAndView.addObject("orgAccountId", ReqUtil.getLong(request, "orgAccountId", -1L));
        }
        //是否显示数据绑定
        modelAndView.addObject("notShowDataSet", !AppContext.hasPlugin("seeyonreport") && !AppContext.hasPlugin("basereport"));
        modelAndView.addObject("isAdvanced", AppContext.hasPlugin("formAdvanced"));
        modelAndView.addObject("currentUserId", AppContext.currentUserId());
        return modelAndView;
    }

    // Recursively flattens the children stored under extName, without the parent itself. Each name
    // is prefixed with spaceNum spaces, and three more are added per level: children of a
    // top-level node get 3 and grandchildren 6. Names are changed in place on the category
    // objects, so running it twice over the same tree would indent them again.
    private List<TemplateCategory> getSubCatg4Show(CtpTemplateCategory parent,int spaceNum,String extName) {
    	List<TemplateCategory> subCatg = new ArrayList<TemplateCategory>();
    	List<CtpTemplateCategory> children = (List<CtpTemplateCategory>)parent.getExtraAttr(extName);
    	if(Strings.isNotEmpty(children)){
    		for(CtpTemplateCategory category : children){
    			category.setName(StringUtils.space(spaceNum)+category.getName());
    			subCatg.add(new TemplateCategory(category));
    			subCatg.addAll(getSubCatg4Show(category,spaceNum+3,extName));
    		}
    	}
    	return subCatg;
    }

    public ModelAndView deleteForm(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        // id holds one form id or a comma-separated list. Any non-numeric part makes Long.valueOf
        // throw.
        String idStr = ReqUtil.getString(request, "id");
        // For several ids, owners and resources are removed per id and each form's name is read
        // for its log label. The definitions are then deleted in one batch and logged together. A
        // second pass clears the cache and the templates.
        if (idStr.indexOf(",") > -1) {
            List<FormDefinition> list = new ArrayList<FormDefinition>();
            String[] id = idStr.split(",");
            String label[] = new String[2];
            User user = AppContext.getCurrentUser();
            List<String[]> labelsList = new ArrayList<String[]>();
            for(int i = 0 ;i<id.length;i++){
            	formOwnerManager.deleteOwnerByFormId(Long.valueOf(id[i]));
            	formResourceManager.deleteByFormId(Long.valueOf(id[i]));
                FormDefinition formDefinition = formDefinitionManager.selectById(Long.valueOf(id[i]));
            	list.add(formDefinition);
                label = new String[2];
                label[0] = user.getName();
                label[1] = formManager.getForm(Long.valueOf(id[i])).getFormName();
                labelsList.add(label);
            }
            formDefinitionManager.delete(list);
            appLogManager.insertLogs(user, AppLogAction.Form_Delete, labelsList);
            for(int i = 0 ;i<id.length;i++){
            	formcachemanager.removeFormBean(Long.valueOf(id[i]));
                // Every template of the form is removed with its collaboration-module
                // authorisations and its workflow template. The single-id branch below does the
                // same.
                List<CtpTemplate> templateList = templateManager.getCtpTemplates(Long.valueOf(id[i]), false);
                if (templateList != null) {
                    for (CtpTemplate c : templateList) {
                        templateManager.deleteCtpTemplate(c.getId());
                        List<CtpTemplateAuth> authList = templateManager.getCtpTemplateAuths(c.getId(), ModuleType.collaboration.getKey());
                        if (authList != null) {
                            for (CtpTemplateAuth auth : authList) {
                                templateManager.deleteCtpTemplateAuth(auth);
                            }
                        }
                        wapi.deleteWorkflowTemplate(c.getWorkflowId());
                    }
                }
            }
        }else{
            // The name is read before anything is deleted and is used for the log entry written at
            // the end of this branch.
            String formName = formManager.getForm(Long.valueOf(idStr)).getFormName();
            formDefinitionManager.delete(formDefinitionManager.selectById(Long.valueOf(idStr)));
            formOwnerManager.deleteOwnerByFormId(Long.valueOf(idStr));
            formResourceManager.deleteByFormId(Long.valueOf(idStr));
            formcachemanager.removeFormBean(Long.valueOf(idStr));
            List<CtpTemplate> templateList = templateManager.getCtpTemplates(Long.valueOf(idStr), false);
            if (templateList != null) {
                for (CtpTemplate c : templateList) {
                    templateManager.deleteCtpTemplate(c.getId());
                    List<CtpTemplateAuth> authList = templateManager.getCtpTemplateAuths(c.getId(), ModuleType.collaboration.getKey());
                    if (authList != null) {
                        for (CtpTemplateAuth auth : authList) {
                            templateManager.deleteCtpTemplateAuth(auth);
                        }
                    }
                    wapi.deleteWorkflowTemplate(c.getWorkflowId());
                }
            }
            appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Form_Delete, new String[] { AppContext.currentUserName(), formName });
        }
        // the deleted forms (FormListDeleteEvent): the workflow's dynamic form settings of each go with it
        List<Long> deletedIds = new ArrayList<Long>();
        // Both branches reach this point; splitting a single id gives a one-element list.
        for (String id : idStr.split(",")) {
            deletedIds.add(Long.valueOf(id));
        }
        com.rentedex.ctp.form.modules.event.FormListDeleteEvent deleted = new com.rentedex.ctp.form.modules.event.FormListDeleteEvent(this);
        deleted.setFormDefinitionId(deletedIds);
        com.rentedex.ctp.event.EventDispatcher.fireEvent(deleted);
        return null;
    }

    public ModelAndView releaseForm(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        String idStr = ReqUtil.getString(request, "id");
        // Publishing sets the published state on the stored definition and on the cached bean,
        // which is put back with addFormBean. The form's templates are set to normal. With several
        // ids, every definition is updated and logged first, and the cache and templates follow in
        // a second loop.
        if (idStr.contains(",")) {
            List<String[]> labelsList = new ArrayList<String[]>();
            String label[] = new String[2];
            User user = AppContext.getCurrentUser();
            String[] id = idStr.split(",");
            for (int i = 0; i < id.length; i++) {
                FormDefinition fd = formDefinitionManager.selectById(Long.valueOf(id[i]));
                fd.setState(Enums.FormStateEnum.published.getKey());
                formDefinitionManager.update(fd);
                label = new String[2];
                label[0] = user.getName();
                label[1] = formManager.getForm(Long.valueOf(id[i])).getFormName();
                labelsList.add(label);
            }
            appLogManager.insertLogs(AppContext.getCurrentUser(), AppLogAction.Form_Publish, labelsList);
            for (int i = 0; i < id.length; i++) {
                FormBean fb = formcachemanager.getForm(Long.valueOf(id[i]));
                fb.setState(Enums.FormStateEnum.published.getKey());
                formcachemanager.addFormBean(Long.valueOf(id[i]), fb);
                templateManager.updateTemplates(fb.getId(), TemplateEnum.State.normal);
            }
        } else {
            FormDefinition fd = formDefinitionManager.selectById(Long.valueOf(idStr));
            fd.setState(Enums.FormStateEnum.published.getKey());
            formDefinitionManager.update(fd);
            FormBean fb = formcachemanager.getForm(Long.valueOf(idStr));
            fb.setState(Enums.FormStateEnum.published.getKey());
            templateManager.updateTemplates(fb.getId(), TemplateEnum.State.normal);
            formcachemanager.addFormBean(Long.valueOf(idStr), fb);
            // The log entry takes the form name from the cached bean.
            appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Form_Publish, new String[] { AppContext.currentUserName(), fb.getFormName() });
        }
        return null;
    }

    public ModelAndView disableForm(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        String idStr = ReqUtil.getString(request, "id");
        // Disabling sets useFlag to disabled on both the definition and the cached bean. Templates
        // are invalidated only for process and plan forms; other form types leave their templates
        // unchanged.
        if (idStr.contains(",")) {
            List<String[]> labelsList = new ArrayList<String[]>();
            String label[] = new String[2];
            User user = AppContext.getCurrentUser();
            List<FormDefinition> list = new ArrayList<FormDefinition>();
            String[] id = idStr.split(",");
            for (int i = 0; i < id.length; i++) {
                FormDefinition fd = formDefinitionManager.selectById(Long.valueOf(id[i]));
                fd.setUseFlag(Enums.FormUseFlagEnum.disabled.getKey());
                formDefinitionManager.update(fd);
                label = new String[2];
                label[0] = user.getName();
                label[1] = formManager.getForm(Long.valueOf(id[i])).getFormName();
                labelsList.add(label);
            }
            appLogManager.insertLogs(AppContext.getCurrentUser(), AppLogAction.Form_Stop, labelsList);
            for (int i = 0; i < id.length; i++) {
                FormBean fb = formcachemanager.getForm(Long.valueOf(id[i]));
                fb.setUseFlag(Enums.FormUseFlagEnum.disabled.getKey());
                formcachemanager.addFormBean(Long.valueOf(id[i]), fb);
                if (fb.getFormType() == Enums.FormType.processesForm.getKey()||fb.getFormType()==Enums.FormType.planForm.getKey()) {
                    templateManager.updateTemplates(fb.getId(), TemplateEnum.State.invalidation);
                }
            }
        } else {
            FormDefinition fd = formDefinitionManager.selectById(Long.valueOf(idStr));
            fd.setUseFlag(Enums.FormUseFlagEnum.disabled.getKey());
            formDefinitionManager.update(fd);
            FormBean fb = formcachemanager.getForm(Long.valueOf(idStr));
            fb.setUseFlag(Enums.FormUseFlagEnum.disabled.getKey());
            if (fb.getFormType() == Enums.FormType.processesForm.getKey()||fb.getFormType()==Enums.FormType.planForm.getKey()) {
                templateManager.updateTemplates(fb.getId(), TemplateEnum.State.invalidation);
            }
            formcachemanager.addFormBean(Long.valueOf(idStr), fb);
            appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Form_Stop, new String[] { AppContext.currentUserName(), fb.getFormName() });
        }
        return null;
    }

    public ModelAndView ableForm(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        String idStr = ReqUtil.getString(request, "id");
        // Enabling follows the same two-pass shape as disableForm with the enabled flag. Templates
        // are set back to normal only for process forms.
        if (idStr.contains(",")) {
            List<String[]> labelsList = new ArrayList<String[]>();
            String label[] = new String[2];
            User user = AppContext.getCurrentUser();
            List<String[]> list = new ArrayList<String[]>();
            String[] id = idStr.split(",");
            for (int i = 0; i < id.length; i++) {
                FormDefinition fd = formDefinitionManager.selectById(Long.valueOf(id[i]));
                fd.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
                formDefinitionManager.update(fd);
                label = new String[2];
                label[0] = user.getName();
                label[1] = formManager.getForm(Long.valueOf(id[i])).getFormName();
                labelsList.add(label);
            }
            appLogManager.insertLogs(AppContext.getCurrentUser(), AppLogAction.Form_Start, labelsList);
            for (int i = 0; i < id.length; i++) {
            	FormBean fb = formcachemanager.getForm(Long.valueOf(id[i]));
                fb.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
                formcachemanager.addFormBean(Long.valueOf(id[i]), fb);
                if (fb.getFormType() == Enums.FormType.processesForm.getKey()) {
                    templateManager.updateTemplates(fb.getId(), TemplateEnum.State.normal);
                }
            }
        } else {
            FormDefinition fd = formDefinitionManager.selectById(Long.valueOf(idStr));
            fd.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
            formDefinitionManager.update(fd);
            FormBean fb = formcachemanager.getForm(Long.valueOf(idStr));
            fb.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
            if (fb.getFormType() == Enums.FormType.processesForm.getKey()) {
                templateManager.updateTemplates(fb.getId(), TemplateEnum.State.normal);
            }
            formcachemanager.addFormBean(Long.valueOf(idStr), fb);
            appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Form_Start, new String[] { AppContext.currentUserName(), fb.getFormName() });
        }
        return null;
    }

    public ModelAndView helpInfo(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        FlipInfo fi = new FlipInfo();
        Map<String, Object> map = new HashMap<String, Object>();
        // property defaults to myForm. size is -1 when the parameter is absent, and in that case
        // the total from the paging query is shown instead.
        map.put("property", ReqUtil.getString(request, "property", "myForm"));
        int size = request.getParameter("size")==null ? -1 : ReqUtil.getInt(request, "size");
        String title = "";
        // The title is the display value of the matching type when formType equals the key of
        // process, manage-info or base-info forms; any other value leaves it empty.
        if ((""+Enums.FormType.processesForm.getKey()).equals(request.getParameter("formType"))) {
            title = Enums.FormType.processesForm.getValue();
        } else if ((""+Enums.FormType.manageInfo.getKey()).equals(request.getParameter("formType"))) {
            title = Enums.FormType.manageInfo.getValue();
        } else if ((""+Enums.FormType.baseInfo.getKey()).equals(request.getParameter("formType"))) {
            title = Enums.FormType.baseInfo.getValue();
        }
        // formType is passed to the query as a filter except for accountForm; designFormshow fills
        // the FlipInfo whose total is used below.
        if (!"accountForm".equals(map.get("property"))) {
            map.put("formtype", request.getParameter("formType"));
        }
        formListManager.designFormshow(fi, map);
        ModelAndView modelAndView = new ModelAndView("ctp/form/design/helpinfo");
        // The view's formtype is read back from the map after the query and replaced by 9999 when
        // absent or not all digits, e.g. abc becomes 9999.
        String formTypeValue = map.get("formtype") == null ? "" : map.get("formtype").toString();
        if(!Strings.isDigits(formTypeValue)){
            formTypeValue = "9999";
        }
        modelAndView.addObject("formtype", formTypeValue);
        modelAndView.addObject("title", title);
        modelAndView.addObject("size", size==-1 ? fi.getTotal() : size);
        return modelAndView;
    }
    
    
    
    
    public ModelAndView showUnflowTemplate(HttpServletRequest request, HttpServletResponse response)throws BusinessException{
        ModelAndView modelAndView = new ModelAndView("ctp/form/design/showUnflowTemplate");
        // formId defaults to -1. When no form is found, the view is returned with no model data.
        Long formId = ReqUtil.getLong(request,"formId", -1L);
        FormBean fb = formManager.getForm(formId);
        if(fb!=null){
            if(fb.getFormType()==Enums.FormType.baseInfo.getKey()){
                // For base-info forms, the order fields and show fields of every unflow binding
                // are concatenated with the 、 separator. power is recomputed for each binding, so
                // the view gets the authorised entities of the last binding in map order.
                StringBuilder showFields = new StringBuilder();
                StringBuilder orderFields = new StringBuilder();
                String power = "";
                Map<String,FormBindAuthBean> templateMap = fb.getBind().getUnFlowTemplateMap();
                String displayName = "";
                for(Map.Entry<String, FormBindAuthBean> formBindEntry : templateMap.entrySet()){
                	FormBindAuthBean bindAuth = formBindEntry.getValue();
                    for(SimpleObjectBean sob :bindAuth.getOrderByList()){
                    	String sobName = sob.getName();
                    	// An order-by name is either a system data field, shown by its text, or a
                    	// qualified name whose part after the first dot is looked up as a field,
                    	// e.g. table.field1 becomes field1. An unknown field shows as empty. The
                    	// symbol for the sort direction is appended.
                    	if(FormulaEnums.SystemDataField.getEnumByKey(sobName)!=null){
                    		displayName = FormulaEnums.SystemDataField.getEnumByKey(sobName).getText();
                    	}else{
                    		String fieldName = sobName!=null?sobName.substring(sobName.indexOf(".")+1):"";
                    		FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
                    		displayName = ffb==null?"":ffb.getDisplay();
                    	}
                        orderFields.append("、"+ displayName + SimpleObjectBean.OrderByValue.getEnumByKey(sob.getValue()).getSymbol());
                    }
                    for(SimpleObjectBean sob :bindAuth.getShowFieldList()){
                        showFields.append("、"+ sob.getValue());
                    }
                    String ids  ="";
                    // Each module authorisation becomes the org type's text, a pipe and the org
                    // id; the entries are joined by commas with the trailing comma cut, then
                    // passed to showOrgEntities with a null PageContext.
                    for(FormModuleAuth fma :bindAuth.getModuleAuthList()){
                        
                        Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(fma.getOrgType());
                        ids +=orgTypeEnum.getText()+"|"+fma.getOrgId()+",";
                    }
                    if(ids.endsWith(",")){
                        ids = ids.substring(0, ids.length()-1);
                    }
                    PageContext p = null ;
                    power = Functions.showOrgEntities(ids,p);
                }
                // replaceFirst removes only the separator placed before the first item.
                modelAndView.addObject("showFields", showFields.toString().replaceFirst("、",""));
                modelAndView.addObject("orderFields", orderFields.toString().replaceFirst("、", ""));
                modelAndView.addObject("power", power);
            }else if(fb.getFormType()==Enums.FormType.manageInfo.getKey()){
                // Manage-info forms pass their binding beans to the view as a list, in map
                // iteration order.
                Map<String,FormBindAuthBean> templateMap = fb.getBind().getUnFlowTemplateMap();
                List<FormBindAuthBean> templateList = new ArrayList<FormBindAuthBean>();
                for(Map.Entry<String,FormBindAuthBean> formBindEntry : templateMap.entrySet()){
                    templateList.add(formBindEntry.getValue());
                }
                modelAndView.addObject("templateList", templateList);
            }

            modelAndView.addObject("formtype", fb.getFormType());
        }

        return modelAndView;

    }
    
    public ModelAndView showFlowTemplate(HttpServletRequest request, HttpServletResponse response)throws BusinessException, CloneNotSupportedException{
        ModelAndView modelAndView = new ModelAndView("ctp/form/design/showFlowTemplate");
        // formId and notTemplateId default to 0, while ownerId is read without a default.
        modelAndView.addObject("formId", ReqUtil.getLong(request, "formId", 0L));
        modelAndView.addObject("notTemplateId", ReqUtil.getLong(request, "notTemplateId", 0L));
        modelAndView.addObject("ownerId", ReqUtil.getLong(request, "ownerId"));
        modelAndView.addObject("canSelect", ReqUtil.getString(request, "canSelect","false"));
        // The module type defaults to collaboration and switches to the exchange, send, receive or
        // sign module matching the editing form's govDocFormType.
        FormBean fb = formManager.getEditingForm();
        String moduleType = String.valueOf(ModuleType.collaboration.getKey());
        if(fb != null){
	        if(fb.getGovDocFormType() == Enums.FormType.govDocExchangeForm.getKey()){
	        	moduleType = String.valueOf(ModuleType.govdocExchange.getKey());
	        }else if(fb.getGovDocFormType() == Enums.FormType.govDocSendForm.getKey()){
	        	moduleType = String.valueOf(ModuleType.govdocSend.getKey());
	        }else if(fb.getGovDocFormType() == Enums.FormType.govDocReceiveForm.getKey()){
	        	moduleType = String.valueOf(ModuleType.govdocRec.getKey());
	        }else if(fb.getGovDocFormType() == Enums.FormType.govDocSignForm.getKey()){
	        	moduleType = String.valueOf(ModuleType.govdocSign.getKey());
	        }
        }
        modelAndView.addObject("moduleType",moduleType);
        if(String.valueOf(ModuleType.collaboration.getKey()).equals(moduleType))
        {
	        // For collaboration, categories are cloned with their ids, and each category without a
	        // parent gets its direct children added to the childrens extra attribute. Only one
	        // level is linked. All clones, roots and children alike, are then wrapped and sorted
	        // into one flat list.
	        List<CtpTemplateCategory> formTemplateCategorys = formManager.getFormCategoryListByMyAccount();
	        List<CtpTemplateCategory>clonedTemplateCategorys = new ArrayList<CtpTemplateCategory>();
	        for (CtpTemplateCategory tempCategory : formTemplateCategorys) {
	            CtpTemplateCategory cloneCategory = (CtpTemplateCategory) tempCategory.clone();
	            cloneCategory.setId(tempCategory.getId());
	            clonedTemplateCategorys.add(cloneCategory);
	        }
	
	        for(CtpTemplateCategory parentCategory :clonedTemplateCategorys){
	            if(parentCategory.getParentId()==null){
	                List<CtpTemplateCategory> childrens = (List<CtpTemplateCategory>)parentCategory.getExtraAttr("childrens");
	                for(CtpTemplateCategory children : clonedTemplateCategorys){
	                    Long pid = children.getParentId();
	                    if(pid!=null && pid.longValue()==parentCategory.getId().longValue()){
	                        if(childrens==null){
	                            childrens = new ArrayList<CtpTemplateCategory>();
	                        }
	                        childrens.add(children);
	                    }
	                }
	                // putExtraAttr runs for every root, so a root with no children and no earlier
	                // attribute stores null.
	                parentCategory.putExtraAttr("childrens", childrens);
	            }
	        }
	
	        List<TemplateCategory> templateCategories = new ArrayList<TemplateCategory>(clonedTemplateCategorys.size());
	        for(CtpTemplateCategory category : clonedTemplateCategorys){
	        	templateCategories.add(new TemplateCategory(category));
	        }
	        ComparatorTemplateBOPub comparator = new ComparatorTemplateBOPub();
			Collections.sort(templateCategories, comparator);

	        modelAndView.addObject("formTemplateCategorys", templateCategories);
        }
        else
        {
        	// Otherwise the send, receive and exchange categories of the login account are loaded
        	// and two built-in roots are appended. The list is then reversed so the roots lead,
        	// e.g. a, b becomes a, b, receive, send and then send, receive, b, a.
        	List<ModuleType>intList=new ArrayList<ModuleType>();
        	intList.add(ModuleType.govdocSend);
        	intList.add(ModuleType.govdocRec);
        	intList.add(ModuleType.govdocExchange);
        	List<CtpTemplateCategory> templeteCategorielist = templateManager.getCategorys(AppContext.getCurrentUser().getLoginAccount(),intList);
        	Long edocType = Long.parseLong(String.valueOf(ModuleType.edoc.getKey()));
        	Long edocSendType = Long.parseLong(String.valueOf(ModuleType.govdocSend.getKey()));
        	CtpTemplateCategory govdocSend = new CtpTemplateCategory(edocSendType,"发文模板",edocType);
        	Long edocRecType = Long.parseLong(String.valueOf(ModuleType.govdocRec.getKey()));
        	CtpTemplateCategory govdocRec = new CtpTemplateCategory(edocRecType,"收文模板",edocType);
        	templeteCategorielist.add(govdocRec);
        	templeteCategorielist.add(govdocSend);
        	Collections.reverse(templeteCategorielist);
        	modelAndView.addObject("formTemplateCategorys", templeteCategorielist);
        }

        return modelAndView;
    }
    
    public ModelAndView modifyTemplateCategory(HttpServletRequest request, HttpServletResponse response)throws BusinessException, CloneNotSupportedException{
        ModelAndView modelAndView = new ModelAndView("ctp/form/design/modifyTemplateCategory");
        String oprateType = ReqUtil.getString(request, "oprateType", "");
        Long id = ReqUtil.getLong(request, "id", -1L);
        Long parentId = -1L ;
        // For new, the clicked id becomes the parent and the current user's id is the initial
        // authorisation value.
        if ("new".equals(oprateType)) {
            parentId = id;
            modelAndView.addObject("categoryAuth", AppContext.getCurrentUser().getId());
        } else if ("edit".equals(oprateType)) {
            // This TemplateManager fetched from the application context shadows the injected field
            // inside the edit branch.
            TemplateManager templateManager = (TemplateManager)AppContext.getBean("templateManager");
            CtpTemplateCategory editCtc = templateManager.getCtpTemplateCategory(id);
            if (editCtc != null) {
                // Authorisations for the collaboration module and for module -1 are combined into
                // one list before parentId and the display fields are read.
                List<CtpTemplateAuth> authList = templateManager.getCtpTemplateAuths(editCtc.getId(), ModuleType.collaboration.getKey());
                authList.addAll(templateManager.getCtpTemplateAuths(editCtc.getId(), Integer.valueOf(-1)));
                parentId = editCtc.getParentId();
                modelAndView.addObject("id", id);
                modelAndView.addObject("name", Strings.toHTML(editCtc.getName()));
                modelAndView.addObject("sort", editCtc.getSort());
                modelAndView.addObject("description", editCtc.getDescription());
                // Each authorisation is written as authType, pipe, authId, pipe, and entries are
                // joined by commas with the last comma removed: (1,100) and (2,200) give
                // 1|100|,2|200|.
                StringBuffer ids  = new StringBuffer("");
                if (Strings.isNotEmpty(authList)) {
                    for (CtpTemplateAuth moduleAuth: authList) {
                        ids.append(moduleAuth.getAuthType()).append("|").append(moduleAuth.getAuthId()).append("|").append(",");
                    }
                    ids= new StringBuffer(ids.substring(0, ids.toString().length()-1));
                }
                modelAndView.addObject("categoryAuth", ids.toString());
            }
        }
        // In edit mode the edited category's own id is passed to getCategory2HTML as notNeedId;
        // for new it is null.
        Long notNeedId = "edit".equals(oprateType) ? id : null;
        modelAndView.addObject("formTemplateCategorys", formManager.getCategory2HTML(AppContext.currentAccountId(),notNeedId,true).toString());
        modelAndView.addObject("parentId", parentId);
        modelAndView.addObject("categoryType", ReqUtil.getString(request, "categoryType", ""));
        return modelAndView;

    }
    
    public ModelAndView setOnceShowSubLineSize(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView modelAndView = new ModelAndView("ctp/form/design/onceShowSubLineSize");
        long formId = ReqUtil.getLong(request,"formId", -1L);
        // 20 is used when the form is not cached or its stored size lies outside 1..1000. An
        // out-of-range value is also reset to 20 on the cached bean, e.g. 0 or 1500 become 20
        // while 50 is kept.
        int subLineSize = 20;
        FormBean formBean = formcachemanager.getForm(formId);
        if(formBean!=null){
          subLineSize = Integer.valueOf(formBean.getOnceShowSubLineSize());
          if(1>subLineSize||1000<subLineSize){
        	 subLineSize=20;
        	 formBean.setOnceShowSubLineSize(20);
          }
        }
        modelAndView.addObject("subLineSize", subLineSize);
        return modelAndView;
    }

    public FormCacheManager getFormCacheManager() {
        return formcachemanager;
    }

    public void setFormCacheManager(FormCacheManager formmanager) {
        this.formcachemanager=formmanager;
    }

    public FormListManager getFormListManager() {
        return formListManager;
    }

    public void setFormListManager(FormListManager formListManager) {
        this.formListManager = formListManager;
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

	public WorkflowApiManager getWapi() {
		return wapi;
	}

	public void setWapi(WorkflowApiManager wapi) {
		this.wapi = wapi;
	}

    public FormManager getFormManager() {
        return formManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public AppLogManager getAppLogManager() {
        return appLogManager;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }
}
