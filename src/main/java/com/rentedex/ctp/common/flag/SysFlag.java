/*
 * Each constant holds one value per product edition, given in constructor order: a6s, a6,
 * enterprise, entgroup, government, governmentgroup, ufidanc, cwork. The a6 value is also stored
 * for a6p. The current edition is read once, when the class is initialized, and getFlag returns
 * the constant's value for that edition. Most constants hold booleans. Others, such as
 * EditionSuffix, SkinSuffix and frontPage_showMenu, hold strings, so callers must know which type
 * to cast to.
 */
package com.rentedex.ctp.common.flag;

import com.rentedex.ctp.common.constants.ProductEditionEnum;

import java.util.EnumMap;
import java.util.Map;

/**
 * 产品版本标识设置
 *
 */
public enum SysFlag {
	
    //集团版用户数与组织模型开关
    sys_isGroupVer(false,   false, false,  true,    //A6s、A6、企业版、集团版
			false,   true,  //政务版、政务集团版
			true,  false),//UFIDA环境、c-Work
    
    /**
     * Only the third column is true, so the flag is true only for the enterprise edition; entgroup
     * and the other editions get false.
     */
    sys_isEnterpriseVer(false,   false,   true,    false, false,   //企业版(需要返回true)其他返回false
            false,   false,   false),
    
    /**
     * Both the government and the governmentgroup columns are true, so either government edition
     * gets true and every other edition gets false.
     */
    sys_isGovVer(false,   false,  false,    false, true,    //政务版(需要返回true)其他返回false
            true,   false,   false), 
    
    //区分A6和A6s版开关
    sys_isA6Ver(true,   true,   false,	false,false,
            false,   false,   false),
    
    //完全G6s标识
    sys_isG6S(false,   false,   false,	false,false,
            false,   false,   false),
    
    
    //+.GOV
    EditionSuffix("", "", "", "", ".GOV", ".GOV", "", ""),
    //_GOV
    JsEditionSuffix("","", "", "", "_GOV", "_GOV", "", ""),
    //样式表的标识，像超级管理员的页面需要用，不然显示的样式不正确,这里是对css名称的区别
    SkinSuffix("", "", "", "", "4GOV", "4GOV", "4NC", ""),
    
    //NC 的后缀标识，含这个标识的都是需要做定制化的地方
    NCSuffix("", "", "", "", "", "", ".NC", ""),
    
    //移动办公固定前缀链接
    mobileEditionSuffix("", "", "", "", "-gov", "-gov", "", ""),

    //i18n国际化，仅支持简体中文
    i18n_onlyCN(true,   false,   false,    false,false,  
            false,   false,   false),     
    
    
    //组织模型新加---------------------------
    selectPeople_showAccounts(false, false	, false,   true ,
    						  false	, true	, true	, false),
    
    //显示系统首页设计界面
    portal_homeDesign(false,   true,   true,    true, true,
            true,   true,   true),
    
    //显示系统首页左上角的集团简称
    frontPage_showGroupShortName(false,   false ,false,    true,   
    						     false,   true ,true,     false),
    
    //显示系统首页的集团空间
    frontPage_showGroupSpace(false,  false,  false,    true,   
    						 false,  true,  true,     false),
    
    //显示系统首页显示多单位工作事物
    frontPage_showMultiWorkAccount(false,   false,   false,    true,  
    							   false,   true,   true,     false),
    
    //显示系统首页是否可以切换单位
    frontPage_online_showAccountSwitch(false,   false,   false,    true ,  
    					               false,   true,   true,     false),
    
    //系统首页一级菜单显示标志位
    frontPage_showMenu("ENT", "ENT", "ENT", "GROUP", "GOV", "GOVGROUP", "GROUP", "ENT"),
    
   //个人信息区域照片显示模板（集团用默认照片）
   frontPage_isNeedGetSymbolFromGroup(false,   false,   false,    true,      
		   false,   true,   true,     false),
    
   //协同中的显示其他单位的单位内部流程
   col_showOtherAccountTemplate(false,   false,   false,    true ,   
		   false,   true,   true ,    false),
   
   //协同中的显示 收藏  提醒按钮
    col_canFavorite(false,   false,   true,    true  ,
    	  true,   true,   true , false),
    	  
   //--------------------------------------	
   //是否显示单据提醒的消息	
   col_notShowformMessage(true,   false,   false,   false  ,
    	  		  false,   false,   false , false),
   
   //--------------------------------------
   //是否显示协同的相关项目选项	
   col_showRelatedProject(false,   true,   true,   true  ,
	  			  true,   true,   true , true),
   
   //--------------------------------------
   //协同中是否显示影响的节点
   col_showwfsimulation(false,   true,   true,   true  ,
	  			  true,   true,   true , true),
	    	  		  
   //--------------------------------------
   //知识管理
   //是否显示集团的共享库共享文档库
   doc_showGroupLib(false,   false,   false,   true  ,
	  			  false,   true,   true , false),
   
   //是否显示知识发布的 "以rss方式发布知识" 
   doc_showRssTag(true,   true,   true,   false  ,
	  			  false,   true,   false , true),
   
   //知识管理是否集团协同互通
   doc_integration(false,   false,   true,   true,
		   		      false,   false   , true , false),
   
   //知识管理是不是上下级的类型....默认上下级
   doc_accountType(true,   false,   false,   false,
	  			   false,   false,   false , false),
   
   //知识管理改版
   knowledge_change(true,   false,   false,   false,
    	  		    false,   false,   false , false),
   
   //--------------------------------------
   //组织模型维护
	   //是否显示集团级别
	   org_showGroupLevelMap(false,   false,   false,   true,
		   			   		 false,   true,   true , false),
	   //是否显示单位下的部门内部人员为的添加
	   org_showAddBmPost(false,   false,   false,   true,
		   			     false,   true,   true , false),
	   //是否显示集团单位维护（有父单位的）
	   org_showGroupAccountPage(false,   false,   false,   true,
		   			      false,   true,   true , false),
	   //是否显示集团单位分配功能
	   org_showGroupAccountAssign(false,   false,   false,   true,
		   			     false,   true,   true , false),
	   //是否显示AD域自动同步功能
	   org_showAutoSynchron(false,   false,   false,   true,
		   			         false,   true,   true , false),
   
   //--------------------------------------
   //是否系统管理员 （集团企业拥有设置界面）
   org_has_systemAdmin(false,   false,   true,   true,
	   				   true,   true,   true , false),
   //是否集团管理员 （集团有设置界面）
   org_has_groupAdmin(false,   false,   false,   true,
	  				   false,   true,   true , false),
   
   //审计管理员 （集团企业政务版拥有）
   org_has_auditAdmin(false,   false,   true,   true,
		  				   true,   true,   true , false),
   
   //是否包含 现金流量项目
   hr_salary(false,   true,   true,   true  ,
	  			  true,   true,   true , true),
   
   //是否包含 导入电子表单 
   edoc_showImportEdocForm(false,   false,   false,   true  ,
          false,   true,   true , false),
   //显示是否单位
   form_showAccount(false,   false,   false,   true  ,
          false,   true,   true , true),
   //是否显示定制控件之类的东西
   form_showCustom_control(true,   false,   false,   false  ,
          false,   false,   false , false),
   //是否显示预设的待发事项
   form_preset_draft(false,   true,   true,   true,
          true,   true,   true , true),
   //是否包含 电子表单中数据来源选择-预设数据
   form_preset_data(true,   true,   false,   false  ,
          false,   false,   false , false),
   
   //是否集团工作时间同步
   worktime_groupWorkTimeSync(false,   false,   false,   true  ,
          false,   true,   true , false),
   //是否允许M1（旧企业集成）
   is_allow_m1(true,   true,   true,   true,
          true,    false,   false , false),
   //是否政务版（公安部版）
   is_gov_only(false,   false,   false,   false  ,
          true,   true,   false , false),	    
   //集团版UC分布式部署标识（uc查询节点时用,ucClient）
   uc_separation_deployment(false,   true,   true,   true,
              true,   true,   true , true),	    
   //集团版UC会议显示标识（uc查询节点时用,ucClient）
   uc_showSphy(false,   true,   true,   true,
              true,   true,   true , true);	 	 	    
    
    
    /**
     * Per-constant map from edition to value, filled once by the constructor. After construction
     * it holds nine keys, one more than the eight parameters, because a6p is added.
     */
    private Map<ProductEditionEnum, Object> flags = new EnumMap<ProductEditionEnum, Object>(ProductEditionEnum.class);
    /**
     * Enum constants are created before this field and the static block below run, so the
     * constructor must not read it. The edition is resolved only after every flag map is filled,
     * and it stays fixed for the life of the class.
     */
    private static ProductEditionEnum currentProductEdition = null;
    static {
    	//instantiation current product edition.
    	currentProductEdition = ProductEditionEnum.getCurrentProductEditionEnum();
    	}

    
    /**
     * @param a6sFlag	A6s版本标识
     * @param a6Flag	A6版本标识
     * @param enterpriseFlag	企业版标识
     * @param governmentFlag	政务版标识
     * @param ufidancFlag       ufida版本标识
     */
    SysFlag(Object a6sFlag, Object a6Flag,Object enterpriseFlag,
    		Object entgroupFlag,
    		Object governmentFlag, 
    		Object governmentgroupFlag, 
            Object ufidancFlag,
            Object cworkFlag) {
    	// As an example, sys_isA6Ver passes true, true and then six false values, so a6s, a6 and
    	// a6p get true and all other editions get false.
    	flags.put(ProductEditionEnum.a6s, a6sFlag);
    	flags.put(ProductEditionEnum.a6, a6Flag);
    	flags.put(ProductEditionEnum.a6p, a6Flag);//注意:a6和a6p共用一个标识
        flags.put(ProductEditionEnum.enterprise, enterpriseFlag);
        // The fourth argument goes to entgroup; in the frontPage_show* constants this is the first
        // true column.
        flags.put(ProductEditionEnum.entgroup, entgroupFlag);
        flags.put(ProductEditionEnum.government, governmentFlag);
        flags.put(ProductEditionEnum.governmentgroup, governmentgroupFlag);
        // The ufidanc column holds values of its own in the suffix constants, for example "4NC"
        // for SkinSuffix and ".NC" for NCSuffix.
        flags.put(ProductEditionEnum.ufidanc, ufidancFlag);
        // The cwork column is last; for frontPage_showMenu it gives "ENT", the same as the a6s, a6
        // and enterprise columns.
        flags.put(ProductEditionEnum.cwork, cworkFlag);
    }
    
    
    /**
     * 获取当前产品版本的标识
     * @return
     */
    public Object getFlag(){
    	// The lookup uses the edition fixed at class initialization. For example, under
    	// governmentgroup, EditionSuffix returns ".GOV" and frontPage_showMenu returns "GOVGROUP".
    	// If that edition is null or not one of the nine keys, the result is null.
    	return flags.get(currentProductEdition);
    }

    /**
     * 预留方法
     */
    public static void checkCurrentProductEdition() {
    }
	
}
