/*
 * Runs the form module's startup work and, when a system flag is set, imports preset form packages
 * shipped under the application folder. initialize first brings up the form cache, the form
 * managers and the portal sections through initFormOnStart. It then scans the resource folder,
 * unpacks each package into a temp subfolder and hands it to the form list manager, unless the
 * database already marks a form of that name as prepared. A separate private routine imports
 * business packages chosen by the product id under a fixed member, records a config item so it
 * runs once, and restores the caller's session user. The managers are injected through the setters
 * before initialize is called.
 */
package com.rentedex.ctp.form.service;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.modules.bizDashboard.manager.impl.BizDashboardManagerImpl;
import com.rentedex.ctp.form.modules.bizmap.manager.impl.BizMapManagerImpl;
import com.rentedex.ctp.form.modules.business.BizConfigBean;
import com.rentedex.ctp.form.modules.business.BizDataManager;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.form.modules.business.BusinessManagerImpl;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.design.impl.FormDesignManagerImpl;
import com.rentedex.ctp.form.modules.engin.manager.FormBaseEnginDefinitionInitManagerImpl;
import com.rentedex.ctp.form.modules.formSection.FormSectionManagerImpl;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.RoleManager;
import com.rentedex.ctp.portal.section.BizMapSection;
import com.rentedex.ctp.portal.section.FormQueryListSection;
import com.rentedex.ctp.portal.section.FormQueryResultSection;
import com.rentedex.ctp.portal.section.FormReportListSection;
import com.rentedex.ctp.portal.section.FormSectionForPortal;
import com.rentedex.ctp.portal.section.FormTemplateSection;
import com.rentedex.ctp.portal.section.UnflowQueryResultSection;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

/**
 * 预制表单的初始化
 */
public class PrepareFormSystemInitializer extends AbstractSystemInitializer {
    private static final Log LOGGER = CtpLogFactory.getLog(PrepareFormSystemInitializer.class);
    /**
     * Supplies the preset form rows; their name and prepare_flag decide which packages are
     * skipped.
     */
    private FormDefinitionDAO formDefinitionDAO;

    /**
     * Unpacks a package's parameter XML and imports the form it describes.
     */
    private FormListManager formListManager;

    /**
     * Initialized first at startup, and cleared by form id before a preset form that is not yet
     * prepared is imported again.
     */
    private FormCacheManager formCacheManager;

    /**
     * bizDataManager, businessManager, privilegeMenuManager, roleManager and orgManager are used
     * only by initForm4Egg in this class.
     */
    private BizDataManager bizDataManager;

    private BusinessManager businessManager;

    private PrivilegeMenuManager privilegeMenuManager;

    private RoleManager roleManager;

    private OrgManager orgManager;

    /**
     * Reads and writes the form_data/prepare_first marker that keeps initForm4Egg from running
     * twice.
     */
    private ConfigManager configManager;

    private FormBaseEnginDefinitionInitManagerImpl fieldInitManager;

    public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO) {
        this.formDefinitionDAO = formDefinitionDAO;
    }

    public void setFormListManager(FormListManager formListManager) {
        this.formListManager = formListManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    // set 方法
    public void setBizDataManager(BizDataManager bizDataManager) {
        this.bizDataManager = bizDataManager;
    }

    public void setBusinessManager(BusinessManager businessManager) {
        this.businessManager = businessManager;
    }

    public void setPrivilegeMenuManager(PrivilegeMenuManager privilegeMenuManager) {
        this.privilegeMenuManager = privilegeMenuManager;
    }

    public void setRoleManager(RoleManager roleManager) {
        this.roleManager = roleManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

	//初始化表单预制数据
    @Override
    public void initialize() {
        //先加载表单信息
        initFormOnStart();
        //预制数据不需要
        if (Boolean.valueOf(Functions.getSysFlag("form_preset_data").toString())) {
        }

        //需要预制表单
        if (Boolean.valueOf(Functions.getSysFlag("form_preset_draft").toString())) {
            // The path is <app folder>/apps_res/form/resource, and each entry in it is treated as
            // a form package.
            final String rentedexPath = SystemEnvironment.getApplicationFolder();
            StringBuilder prepareFormPath = new StringBuilder();
            prepareFormPath.append(rentedexPath)
                    .append(File.separator).append("apps_res").append(File.separator)
                    .append("form").append(File.separator).append("resource");
            final File folder = new File(prepareFormPath.toString());

            final File tempFolder = new File(folder, "temp");
            try {
                // If the folder is missing or the path is a plain file, the import is skipped
                // silently; listFiles returns null on an I/O error, which the next check guards.
                if (folder.exists() && folder.isDirectory()) {
                    //获取目录下所有文件
                    final File[] files = folder.listFiles();
                    if (files != null) {
                        //查询预制表单信息
                        final List<Map<String, Object>> prepareFormList = formDefinitionDAO.findPrepareForm();
                        // Keys are form names, so if two rows share a name the later row wins.
                        final Map<String, Map<String, Object>> prepareFormMap = new HashMap<>();
                        if (prepareFormList != null) {
                            for (Map<String, Object> map : prepareFormList) {
                                prepareFormMap.put(map.get("name").toString(), map);
                            }
                        }

                        //遍历文件集合,根据名称将pak表单保存到平台
                        for (File file : files) {
                            // Starts true, so packages with no matching database row are always
                            // imported.
                            boolean handleForm = true;
                            final String fileName = file.getName();
                            File zipFolder = new File(tempFolder, fileName);
                            // Any exception here, such as a missing FormList or form element in
                            // the XML, leaves the loop and skips the remaining files, because the
                            // only catch is outside the loop.
                            Element paramRoot = formListManager.readPakParamXml(file, zipFolder);
                            Element formElement = paramRoot.element("FormList").element("form");
                            String tempName = formElement.attributeValue("name");
                            // Drops the first nine and the last two characters of the name
                            // attribute: for a 15-character value, substring(9, 13) keeps
                            // characters 9 through 12. A value shorter than 11 characters throws
                            // StringIndexOutOfBoundsException.
                            String formName = tempName.substring(9, tempName.length() - 2);

                            if (prepareFormMap.containsKey(formName)) {
                                final Map<String, Object> tempMap = prepareFormMap.get(formName);
                                // prepare_flag is read as a Number and compared by its string form
                                // with the PREPARED key, so a null flag throws.
                                String prepareFlag = ((Number) tempMap.get("prepare_flag")).toString();

                                if (Enums.PrepareFlag.PREPARED.getKey().equals(prepareFlag)) {
                                    // The form is already prepared, so the existing form is kept
                                    // and nothing is imported.
                                    handleForm = false;
                                } else {
                                    // Otherwise the cached form is evicted by id before the
                                    // package is imported again.
                                    formCacheManager.removeFormBean(((Number) tempMap.get("id")).longValue());
                                }
                            }

                            if (handleForm) {
                                // The null and false arguments go to handleForm unchanged; a
                                // non-blank msg in its result is treated as failure.
                                Map<String, Object> result = formListManager.handleForm(zipFolder, paramRoot, null, false);
                                String msg = (String) result.get("msg");
                                if (Strings.isNotBlank(msg)) {
                                    // This is thrown inside the loop, so it is caught below and
                                    // logged, and the remaining packages are not processed in this
                                    // run.
                                    throw new BusinessException(msg);
                                }
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Errors are logged and not rethrown, so a failed import does not stop the rest of
                // system startup.
                LOGGER.error(e.getMessage(), e);
            } finally {
                //删除temp
                FormUtil.delDirectory(prepareFormPath.append(File.separator).append("temp").toString()); // 删除temp目录
            }
        }
    }

	@Override
    public void destroy() {

    }

    /**
     * Reports the fixed order value -2 to the initializer framework.
     */
    @Override
    public int getSortOrder() {
        return -2;
    }

    /**
     * 初始化表单相关的管理器和门户栏目
     */
    private void initFormOnStart() {
        // Runs before the managers and sections and outside any try, so an exception here leaves
        // initialize before the preset import.
        this.formCacheManager.initialize();
    	//====初始化表单设计器
    	FormDesignManagerImpl formDesignManager = (FormDesignManagerImpl) AppContext.getBean("formDesignManager");
    	// Each manager sits in its own try, so a BusinessException from one is logged and the next
    	// still starts; other exception types are not caught.
    	try {
    		formDesignManager.init();
    	}catch(BusinessException e) {
    		LOGGER.error("初始化formDesignManager失败", e);
    	}
    	//====初始化域解析器
    	FormSectionManagerImpl formSectionManager = (FormSectionManagerImpl) AppContext.getBean("formSectionManager");
    	try {
    		formSectionManager.init();
    	}catch(BusinessException e) {
    		LOGGER.error("初始化formSectionManager失败", e);
    	}
    	//===初始化业务生成器
    	BizMapManagerImpl bizMapManager = (BizMapManagerImpl)AppContext.getBean("bizMapManager");
    	try {
    		bizMapManager.init();
    	}catch(BusinessException e) {
    		LOGGER.error("初始化bizMapManager失败", e);
    	}
    	//===初始化业务看板
    	BizDashboardManagerImpl bizDashboardManager = (BizDashboardManagerImpl)AppContext.getBean("bizDashboardManager");
    	try {
    		bizDashboardManager.init();
    	}catch(BusinessException e) {
    		LOGGER.error("初始化bizDashboardManager失败", e);
    	}
    	//===初始化业务对象
    	BusinessManagerImpl businessManager = (BusinessManagerImpl)AppContext.getBean("businessManager");
    	try {
    		businessManager.init();
    	}catch(BusinessException e) {
    		LOGGER.error("初始化businessManager失败", e);
    	}
        //===初始化门户模板单页显示某业务配置下的某一条的信息单元
    	FormSectionForPortal singleBoardFormBizConfigSection = (FormSectionForPortal)AppContext.getBean("singleBoardFormBizConfigSection");
    	// The portal sections are initialized without a catch, so an exception from any of them
    	// propagates out of initialize and the preset import is not reached.
    	singleBoardFormBizConfigSection.init();
    	//===初始化门户模板单页显示普通统计模板查询结果单元
    	FormQueryResultSection singleBoardformqueryResultSection = (FormQueryResultSection)AppContext.getBean("singleBoardformqueryResultSection");
    	singleBoardformqueryResultSection.init();
    	//===初始化门户模板单页显示查询模板列表单元
    	FormQueryListSection singleBoardFormQueryListSection = (FormQueryListSection)AppContext.getBean("singleBoardFormQueryListSection");
    	singleBoardFormQueryListSection.init();
    	//===初始化门户模板单页显示统计模板列表单元
    	FormReportListSection singleBoardFormReportListSection = (FormReportListSection)AppContext.getBean("singleBoardFormReportListSection");
    	singleBoardFormReportListSection.init();
    	//===初始化门户模板单页显示表单模板单元
    	FormTemplateSection formTemplateSection = (FormTemplateSection)AppContext.getBean("formTemplateSection");
    	formTemplateSection.init();
    	//===初始化门户模板表单查询面板的非流程数据查询结果单元
    	UnflowQueryResultSection unflowQueryResultSection = (UnflowQueryResultSection)AppContext.getBean("unflowQueryResultSection");
    	unflowQueryResultSection.init();
    	//===初始化门户模板单页显示业务生成器
    	BizMapSection bizMapSection = (BizMapSection)AppContext.getBean("bizMapSection");
    	bizMapSection.init();
    }

    /**
     * 按产品版本导入预制业务包,并授权给单位
     * @throws BusinessException
     * @throws BizException 
     */
    private void initForm4Egg() throws BusinessException, BizException {
        // Only a business config with exactly this name counts as existing preset data.
        String bizName = "客户档案";
        boolean hasPrepareData = false;
        List<CtpBizConfig> cbcList = this.businessManager.findAllBizConfig();
        Iterator<CtpBizConfig> cbcIt = cbcList.iterator();
        while (cbcIt.hasNext()) {
            final CtpBizConfig ctpBizConfig = cbcIt.next();
            if (bizName.equals(ctpBizConfig.getName())) {
            	LOGGER.info("已经预置表单数据1");
                hasPrepareData = true;
            }
        }
        // Either the named config or the prepare_first marker item means the import already ran,
        // and the method returns without changes.
        ConfigItem item = this.configManager.getConfigItem("form_data", "prepare_first");
        if (item != null) {
        	LOGGER.info("已经预置表单数据2");
            hasPrepareData = true;
        }
        if (hasPrepareData) {
            return;
        } else {
            // If this member is not found, the method returns without writing the marker, so a
            // later call checks again.
            final V3xOrgMember member = this.orgManager.getMemberById(-7242095472026563161L);
            if (member == null) {
                return;
            }
        }
        final String productId = SystemProperties.getInstance().getProperty("system.ProductId");

        // The package folder name depends on the product id, for example resource_biz_7 when the
        // id is 7; a null id gives resource_biz_null.
        final String prepareFormFolder = "resource_biz_" + productId;
        final List<String[]> prepareFormPaths = new ArrayList<>();
        
        // Each entry pairs a .biz path with an authorization target in type|id form. Ids other
        // than 0 and 7 leave the list empty, and the marker is still written.
        if ("0".equals(productId)) {
        	prepareFormPaths.add(new String[]{
                    SystemEnvironment.getApplicationFolder() + File.separator + "apps_res" + File.separator + "form" + File.separator + prepareFormFolder + File.separator + "A6S20160911.biz",
                    OrgConstants.ORGENT_TYPE.Account.name() + "|" + OrgConstants.ACCOUNTID
            	});
        	prepareFormPaths.add(new String[]{
        			SystemEnvironment.getApplicationFolder() + File.separator + "apps_res" + File.separator + "form" + File.separator + prepareFormFolder + File.separator + "A6S20160912.biz",
					OrgConstants.ORGENT_TYPE.Account.name() + "|" + OrgConstants.ACCOUNTID
				});
        	prepareFormPaths.add(new String[]{
        			SystemEnvironment.getApplicationFolder() + File.separator + "apps_res" + File.separator + "form" + File.separator + prepareFormFolder + File.separator + "A6S20160913.biz",
        			OrgConstants.ORGENT_TYPE.Account.name() + "|" + OrgConstants.ACCOUNTID
        	});
        	prepareFormPaths.add(new String[]{
        			SystemEnvironment.getApplicationFolder() + File.separator + "apps_res" + File.separator + "form" + File.separator + prepareFormFolder + File.separator + "A6S20160914.biz",
        			OrgConstants.ORGENT_TYPE.Account.name() + "|" + OrgConstants.ACCOUNTID
        	});
        } else if("7".equals(productId)) {
        	// This entry's target is empty, so the package is imported but the role and menu
        	// authorization below are skipped.
        	prepareFormPaths.add(new String[]{
        			SystemEnvironment.getApplicationFolder() + File.separator + "apps_res" + File.separator + "form" + File.separator + prepareFormFolder + File.separator + "A6S20150728.biz",
        			""
        	});
        	prepareFormPaths.add(new String[]{
        			SystemEnvironment.getApplicationFolder() + File.separator + "apps_res" + File.separator + "form" + File.separator + prepareFormFolder + File.separator + "A6S20160911.biz",
        			OrgConstants.ORGENT_TYPE.Account.name() + "|" + OrgConstants.ACCOUNTID
        	});
        	prepareFormPaths.add(new String[]{
        			SystemEnvironment.getApplicationFolder() + File.separator + "apps_res" + File.separator + "form" + File.separator + prepareFormFolder + File.separator + "A6S20160912.biz",
        			OrgConstants.ORGENT_TYPE.Account.name() + "|" + OrgConstants.ACCOUNTID
        	});
        }
        
        // The current session user is removed so that trigger actions run as the fixed member set
        // next; a user present on entry is put back after the loop.
        User oldUser = AppContext.getCurrentUser();
        if (null != oldUser) {
            AppContext.removeSessionArrribute("SESSION_CONTEXT_USERINFO_KEY");
        }
        FormTriggerUtil.addCurrentUser4TriggerAction(-7242095472026563161L);
        for (String[] prepareFormPath : prepareFormPaths) {
            File folder = new File(prepareFormPath[0]);
            // Package paths that do not exist are skipped without error.
            if (folder.exists()) {
            	Map<String,String> map = this.bizDataManager.importBiz(folder);
                // Sets the imported business's forms to state "2", using the bizId returned by
                // importBiz.
                this.bizDataManager.doUpdateFormBeanState(map.get("bizId"), "2");
                // Only entries with a target grant the business menu's roles to that entity and
                // copy the target into the config's auth fields before menus are refreshed.
                if (Strings.isNotBlank(prepareFormPath[1])) {
                	BizConfigBean bizConfigItem = this.businessManager.findBizConfigById(Long.valueOf(map.get("bizId")));
                    this.roleManager.batchRole2EntityToEntAccount(bizConfigItem.getMenuId(), prepareFormPath[1]);
                    //同步菜单数据
                    bizConfigItem.setAuthValue(prepareFormPath[1]);
                	bizConfigItem.setAuthText(Functions.showOrgEntities(prepareFormPath[1], ","));
                    this.privilegeMenuManager.updateBiz();
                }
            }
        }

        // There is no finally block, so if any import throws, this cleanup, the user restore and
        // the marker write are all skipped.
        AppContext.removeSessionArrribute("SESSION_CONTEXT_USERINFO_KEY");

        if (null != oldUser) {
            // Only a user that was present on entry is restored.
            AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", oldUser);
        }

        // Writes the marker checked above; its value is left empty because only the item's
        // presence is read.
        Timestamp stamp = new Timestamp(System.currentTimeMillis());
        item = new ConfigItem();
        item.setNewId();
        item.setConfigCategory("form_data");
        item.setConfigItem("prepare_first");
        item.setConfigValue("");
        item.setCreateDate(stamp);
        item.setModifyDate(stamp);
        this.configManager.addConfigItem(item);

    }

}
