/*
 * Builds the XML argument string for the workflow diagram from a DiagramParamBO.
 * createArgsForFlashDefaultByScene turns the scene code into display flags, looks up localized
 * labels and adds each value as a child of a FlashWFArgs root, then hands the root to xmlToString.
 * Nearly every text value is wrapped by processTextValue, which writes literal CDATA markup.
 * xmlToString writes with escaping off so that markup survives, which means the two helpers only
 * work correctly together. The class keeps no state; the scene constants are the only shared
 * values.
 */
package com.rentedex.ctp.workflow.designer.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.bo.DiagramParamBO;
import com.rentedex.ctp.workflow.config.BpmAppConfig;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class WorkflowDesignerUtil {
	/**
	 * Scene codes are compared with equals against DiagramParamBO.getScene(), with the constant as
	 * receiver, so a null scene matches none of them. A code not listed here, such as "7", falls
	 * into the final else branch: browse mode with every template flag "false".
	 */
	public static final String SCENE_DESIGNER_ADMIN = "0";//管理员配置流程
	public static final String SCENE_DESIGNER_GENERAL = "1";//人员代理配置流程
	public static final String SCENE_DESIGNER_CHECK_ADMIN = "2";//管理员检查模版
	public static final String SCENE_RUNNING_CHECK_GENERAL = "3";//检查该流程是否可以终止人员查看
	public static final String SCENE_RUNNING_SUPERVISION = "4";//督办
	public static final String SCENE_RUNNING_MANAGERCONTROL = "5";//管理员查看流程    
	public static final String SCENE_RUNNING_STEPBACKTOTARGETNODE_PAGE = "6";//显示回退指定节点的页面
	
	/**
	 * Returns "" for null, empty or whitespace-only input (StringUtils.isNotBlank), so a value of
	 * "  " is dropped rather than kept. Any other input comes back inside one CDATA section, and
	 * each inner "]]>" is split across two sections. For example, "a]]>b" becomes
	 * "<![CDATA[a]]]]><![CDATA[>b]]>", which an XML parser reads back as "a]]>b".
	 */
	public static String processTextValue(String str){
		if(StringUtils.isNotBlank(str)) {
			//拆分文本中的CDATA结束标记，防止其提前结束CDATA段
			return ("<![CDATA[" + str.replace("]]>", "]]]]><![CDATA[>") + "]]>");
		} else {
			// Blank input yields an element with empty text rather than an empty CDATA section.
			return "";
		}
	}
	
	/**
	 * 将xml元素编码输出为xml字符串.
	 * @param doc	xml元素
	 * @return	xml字符串
	 * @throws BPMException 
	 */
	public static String xmlToString(Element doc) throws BPMException {
		// Declared outside the try block because the buffer is read by the return statement after
		// it.
		StringWriter sw = null;
		try {
	        sw = new StringWriter();
	        // Compact format adds no indentation or line breaks between elements, which keeps the
	        // output small.
	        OutputFormat format = OutputFormat.createCompactFormat();
	        format.setTrimText(false);//保留文本中的空白
			format.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(sw, format);
			// Escaping must stay off. Text from processTextValue already carries literal CDATA
			// markup. With escaping on, "<![CDATA[" would be written as "&lt;![CDATA[" and the
			// client would see the markup as plain text. The catch is that any text set without
			// processTextValue is also written raw.
			writer.setEscapeText(false);
			writer.write(doc);
			// Closing flushes anything the XMLWriter still holds, so the StringWriter has the
			// whole element before it is read.
			writer.close();
		} catch(Throwable ex) {
			// Every Throwable, Errors included, is rethrown as BPMException, so callers handle one
			// checked type.
			throw new BPMException(ex) ;
		}
		// Only reached when the write and close both succeed.
		return sw.toString();
	}
	
	/**
	 * 根据不同的场景生成显示流程图的参数
	 * @param param	流程图参数
	 * @return
	 * @throws BPMException 
	 */
	public static String createArgsForFlashDefaultByScene(DiagramParamBO param) throws BPMException{		
		
		// The scene alone picks the flag values in the if/else chain below. The other parameters
		// read here are used later when the tree is built.
		String scene = param.getScene();
		String formApp = param.getFormApp();
		String startFormViewOperation = param.getStartFormViewOperation();
		String canDrSet = param.getCanDrSet();
		String currentUserName = param.getCurrentUserName();
		
		//系统变量 流程是否为模板
		String isTemplete = "false";
		//系统变量 流程是否绑定了表单
		String isFormTemplate = "false";
		//系统变量 是否允许设置分支条件
		String unallowSetBrach = "true";
		//系统变量 显示模式 1 - 编辑状态, 0 - 浏览状态。默认为浏览状态
		String showMode = "0";
		//系统变量 检查流程是否允许终止
		String isCheckTemplete = "false";
		//系统变量 是否来自于流程定制规则页面
		String isShowWorkflowRuleLink = "false";
		
		/*
		 * 公文标识符
		 */
		String isFromEdoc = "false";
		
		// Admin design scene: editable template with branch conditions allowed. A form counts as
		// bound only when formApp is not null, "", "-1" or "undefined"; any of those four keeps
		// isFormTemplate at "false".
		if(WorkflowDesignerUtil.SCENE_DESIGNER_ADMIN.equals(scene)){
			isTemplete = "true";
			if(formApp != null && !"".equals(formApp) && !"-1".equals(formApp) && !"undefined".equals(formApp)){
				isFormTemplate = "true";
        	}
			unallowSetBrach = "false";
			showMode = "1";
			// The literal string "undefined" is sent as-is. isTemplete is "true" in this branch,
			// so the reset to "false" before the isCheckTemplete element is added does not apply
			// here.
			isCheckTemplete = "undefined";
		}else if(WorkflowDesignerUtil.SCENE_DESIGNER_CHECK_ADMIN.equals(scene)){
			isTemplete = "true";
			isCheckTemplete = "true";//检查流程是否可以终止
			unallowSetBrach = "true";
			showMode = "0";
		}else if(WorkflowDesignerUtil.SCENE_RUNNING_CHECK_GENERAL.equals(scene) || WorkflowDesignerUtil.SCENE_RUNNING_STEPBACKTOTARGETNODE_PAGE.equals(scene)){
			isTemplete = "false";
			unallowSetBrach = "true";
			showMode = "0";
		}else if(WorkflowDesignerUtil.SCENE_RUNNING_SUPERVISION.equals(scene) || WorkflowDesignerUtil.SCENE_RUNNING_MANAGERCONTROL.equals(scene)){
			unallowSetBrach = "true";
			showMode = "1";
			isFromEdoc = "true";
		}else if(WorkflowDesignerUtil.SCENE_DESIGNER_GENERAL.equals(scene)){
			unallowSetBrach = "true";
			showMode = "1";			
		} else{
			// Fallback for null or unknown scenes. Every value is set back to its browse-mode
			// default, including isFormTemplate.
			unallowSetBrach = "true";
			showMode = "0";
			isTemplete = "false";
			isCheckTemplete= "false";
			isFormTemplate= "false";
		}
		
		/**
		 * UM多语的处理
		 */
		String cancel = ResourceUtil.getString("workflow.designer.button.cancel");
		// All labels are looked up before the tree is built. Each one goes through
		// processTextValue, so a key that resolves blank produces an empty element rather than a
		// failure.
		String hurry = ResourceUtil.getString("workflow.designer.button.hurry");
		String submit = ResourceUtil.getString("workflow.designer.button.submit");
		String colon = ResourceUtil.getString("workflow.designer.colon");
		String editHelp = ResourceUtil.getString("workflow.designer.editHelp");
		String splitcondition = ResourceUtil.getString("workflow.designer.splitcondition");
		String startuser = ResourceUtil.getString("workflow.designer.startuser");
		String currentNodeUser = ResourceUtil.getString("workflow.branch.currentnode");
		String workflowrule = ResourceUtil.getString("workflow.designer.workflowrule");
		String mainprocess = ResourceUtil.getString("workflow.designer.view.mainprocess");
		String subprocess = ResourceUtil.getString("workflow.designer.view.subprocess");
		String inform = ResourceUtil.getString("workflow.designer.policy.inform");
		
		/**
		 * 右键连线菜单 Begin
		 */		
		String autocondition = ResourceUtil.getString("workflow.designer.linemenuitem.autocondition");
		String deletecondition = ResourceUtil.getString("workflow.designer.linemenuitem.deletecondition");
		String handworkcondition = ResourceUtil.getString("workflow.designer.linemenuitem.handworkcondition");
		String exclusivecondition = ResourceUtil.getString("workflow.designer.linemenuitem.exclusivecondition");
		String moreoption = ResourceUtil.getString("workflow.designer.linemenuitem.moreoption");	
		/**
		 * 右键连线菜单 End
		 */
		
		/**
		 * 右键节点菜单 Begin
		 */
		String addnode = ResourceUtil.getString("workflow.designer.mainmenuitem.addnode");
		// Used in place of the addnode label when isCIPModel is "true".
		String bindSuperNodeI18N = ResourceUtil.getString("workflow.designer.mainmenuitem.addsupernode");
		String deletenode = ResourceUtil.getString("workflow.designer.mainmenuitem.deletenode");
		String newworkflow = ResourceUtil.getString("workflow.designer.mainmenuitem.newworkflow");		
		String nodeprop = ResourceUtil.getString("workflow.designer.mainmenuitem.nodeprop");
		String replacenode = ResourceUtil.getString("workflow.designer.mainmenuitem.replacenode");
		String delete = ResourceUtil.getString("workflow.designer.personstatus.delete");
		String copynode = ResourceUtil.getString("workflow.designer.mainmenuitem.copynode");
		String pastereplace = ResourceUtil.getString("workflow.designer.mainmenuitem.pastereplace");
		String addbranch = ResourceUtil.getString("workflow.designer.mainmenuitem.addbranch");
		String handbranch = ResourceUtil.getString("workflow.designer.mainmenuitem.handbranch");
		String dimission = ResourceUtil.getString("workflow.designer.personstatus.dimission");
		String truce = ResourceUtil.getString("workflow.designer.personstatus.truce");
		String unassign = ResourceUtil.getString("workflow.designer.personstatus.unassign");				
		// These two labels are emitted only when the workflowAdvanced plugin is present, and
		// relationdata also needs a config check.
		String circleBranchI18N = ResourceUtil.getString("workflow.designer.mainmenuitem.circlebranch");
		String relationdata = ResourceUtil.getString("workflow.designer.mainmenuitem.relationdata");

		/*
		 * “提交样式”按钮文案
		 */
		String submitstyle = ResourceUtil.getString("workflow.designer.linemenuitem.desc.submitstyle");
		
		// These two labels feed the rerunlabel and submittolabel elements.
		String rerunlabel = ResourceUtil.getString("workflow.special.stepback.label6");
		String submittolabel = ResourceUtil.getString("workflow.special.stepback.label7");
		
		//这里宗旨是：需要后台的输入则使用processTextValue方法来输入， 需要后台的判断则用提升后的变量进行判断
		Document doc = DocumentHelper.createDocument();
		// The root and child element names make up the layout that readers of the returned string
		// look up. Renaming or moving an element changes that format.
		Element root = doc.addElement("FlashWFArgs");
		// The version and vendor attributes are fixed values and are not taken from the
		// parameters.
		root.addAttribute("version", "2.0");
		root.addAttribute("vendor", "www.vendor.example");
		//系统变量 是否为调式模式
		root.addElement("isDebugger").setText(processTextValue(param.getIsDebugger()));	
		//系统变量 显示场景。0-管理员配置流程模板;1-人员代理配置;2-管理员检查流程模板;3-检查该流程是否可以终止人员查看;4-督办;5-监控;		
		root.addElement("scene").setText(processTextValue(scene));
		//系统变量 流程当前状态
		root.addElement("state").setText(processTextValue(String.valueOf(param.getProcessState())));
		//系统变量 app key标识 
		root.addElement("appName").setText(processTextValue(param.getAppName()));		
		//系统变量 已完成流程连线
		root.addElement("clines").setText(processTextValue(param.getClines()));	
		//仿真模式 分支经过节点ids串
		root.addElement("simulationModeColorNodeIds").setText(processTextValue(param.getSimulationModeColorNodeIds()));		
		//系统变量 流程ID
		root.addElement("processId").setText(processTextValue(param.getProcessId()));		
		//系统变量 流程是否为模板
		root.addElement("isTemplete").setText(processTextValue(isTemplete));		
		//系统变量 流程是否绑定了表单
		root.addElement("isFormTemplate").setText(processTextValue(isFormTemplate));		
		//系统变量 是否允许设置分支条件		
		root.addElement("unallowSetBrach").setText(processTextValue(unallowSetBrach));
		//“提交样式”按钮文案
		root.addElement("submitstyle").setText(processTextValue(submitstyle));
		
		//外接回退、提交到参数
		/*
		 * “重新执行”文案
		 */
		root.addElement("rerunlabel").setText(processTextValue(rerunlabel));
		/**
		 * “提交到”文案
		 */		
		root.addElement("submittolabel").setText(processTextValue(submittolabel));
		
		/*
		 * 分支是否可修改：canDrSet为false时为0，否则为1
		 */
		if(Strings.isNotBlank(canDrSet) && "false".equals(canDrSet)) {	
			// "0" is written only when canDrSet is exactly "false". Null, blank, "true" or "FALSE"
			// all give "1", because equals is case-sensitive.
			root.addElement("canDrSet").setText(processTextValue("0"));
		}else {
			root.addElement("canDrSet").setText(processTextValue("1"));
		}
		
		/*
		 * 是否为CIP模式
		 */
		root.addElement("isCIPModel").setText(processTextValue(param.getIsCIPModel())); 
		
		/**
		 * 与表单相关
		 */
		Element formElement = root.addElement("form");		
		//系统变量 表单应用ID
		formElement.addElement("formApp").setText(processTextValue(formApp));
		//起始节点表单权限
		formElement.addElement("startFormViewOperation").setText(processTextValue(startFormViewOperation));
		//非起始节点表单权限
		formElement.addElement("nodeFormViewOperation").setText(processTextValue(param.getNodeFormViewOperation()));
		
		/**
		 * 默认处理方式
		 */
		Element policyElement = root.addElement("defaultPolicy");		
		//系统变量 默认处理方式ID
		policyElement.addElement("defaultPolicyId").setText(processTextValue(param.getDefaultPolicyId()));
		//系统变量 默认处理方式名称
		policyElement.addElement("defaultPolicyName").setText(processTextValue(param.getDefaultPolicyName()));
		
		/**
		 * 当前登录用户信息
		 */
		Element currentUserElement = root.addElement("currentUser");
		//系统变量 当前登录用户ID
		currentUserElement.addElement("currentUserId").setText(processTextValue(param.getCurrentUserId()));
		//系统变量 当前登录用户名称
		currentUserElement.addElement("currentUserName").setText(processTextValue(param.getCurrentUserName()));
		//系统变量 当前登录单位名称
		currentUserElement.addElement("currentUserAccountName").setText(processTextValue(param.getCurrentUserAccountName()));
		/**
		 * 当前登录用户语言环境
		 */
		root.addElement("currentLocale").setText(processTextValue(param.getCurrentLocale()));		
		//系统变量 显示模式 1 - 编辑状态, 0 - 浏览状态。默认为浏览状态 
		root.addElement("showMode").setText(processTextValue(showMode));
		//系统变量 当前节点ID
		root.addElement("currentNodeId").setText(processTextValue(param.getCurrentNodeId()));
		//系统变量 是否包括催办按钮
		root.addElement("showHastenButton").setText(processTextValue(param.getShowHastenButton()));
		//系统变量 是否安装了高级流程插件
		root.addElement("hasWorkflowAdvanced").setText(String.valueOf(AppContext.hasPlugin("workflowAdvanced")));		
		//系统变量 检查流程是否允许终止
		if(Strings.isNotBlank(currentUserName) && !"true".equals(isTemplete)){
			//不是流程模版时不需要检验
			isCheckTemplete = "false";
		}		
		// By the time this element is added, isCheckTemplete has been forced to "false" for
		// non-template scenes that have a current user name. For example, scene 4 with any user
		// name sends "false", while scene 2 keeps "true" and scene 0 keeps "undefined".
		root.addElement("isCheckTemplete").setText(processTextValue(isCheckTemplete));
		//系统变量 是否来自于流程定制规则页面
		root.addElement("isShowWorkflowRuleLink").setText(processTextValue(isShowWorkflowRuleLink));
		/**
		 * 公文标识符
		 */
		root.addElement("isFromEdoc").setText(processTextValue(isFromEdoc));
		/**
		 * 新建流程节点id串
		 */
	    root.addElement("newflowNodeIdsStr").setText(processTextValue(param.getNewflowNodeIdsStr()));
	    /**
	     * 是否显示已读状态
	     */
	    root.addElement("isShowReadState").setText(processTextValue(param.getIsPublicReadState()));
		
		/**
		 * 页面弹出帮助文档文字介绍
		 */
		root.addElement("operationHelpText").setText(processTextValue(editHelp));
		/**
		 * 通知名称
		 */
		root.addElement("informName").setText(processTextValue(inform));
		
		/**
		 * 流程属性-条件分支
		 */
		root.addElement("splitCondition").setText(processTextValue(splitcondition));
		
		/**
		 * 流程属性-发起人
		 */
		root.addElement("startUser").setText(processTextValue(startuser));
		/**
		 * 流程属性-当前节点处理人
		 */
		root.addElement("currentNodeUser").setText(processTextValue(currentNodeUser));
		

		/**
		 * 流程属性-:
		 */
		root.addElement("colon").setText(processTextValue(colon));
		/**
		 * 流程属性-流程规则
		 */
		root.addElement("workflowRule").setText(processTextValue(workflowrule));
		
		/**
		 * 流程相关人员状态名称
		 */
		Element personStatusElement = root.addElement("personStatusI18N");
		// Four person-status labels, grouped under personStatusI18N so they sit separately from
		// the menu labels.
		personStatusElement.addElement("personDelete").setText(processTextValue(delete));
		personStatusElement.addElement("personDimission").setText(processTextValue(dimission));
		personStatusElement.addElement("personUnAssign").setText(processTextValue(unassign));
		personStatusElement.addElement("personTruce").setText(processTextValue(truce));
		/**
		 * 流程跟踪按钮-右键菜单
		 */
		Element viewFlowElement = root.addElement("viewFlowI18N");
		
		/**
		 * 流程跟踪-主流程
		 */
		viewFlowElement.addElement("viewMainFlowI18N").setText(processTextValue(mainprocess));
		/**
		 * 流程跟踪-子流程
		 */
		viewFlowElement.addElement("viewNewFlowI18N").setText(processTextValue(subprocess));
		
		/**
		 * 按钮相关名称
		 */
		Element buttonElement = root.addElement("buttonName");
		/**
		 * 流程属性-条件:提交
		 */
		buttonElement.addElement("submitI18N").setText(processTextValue(submit));
		/**
		 * 流程属性-条件:取消
		 */
		buttonElement.addElement("cancelI18N").setText(processTextValue(cancel));
		/**
		 * 流程属性-条件:催办
		 */
		buttonElement.addElement("hurryButton").setText(processTextValue(hurry));
		
		
		/**
		 * 右键连线菜单
		 */
		Element lineMenuItemElement = root.addElement("lineMenuItem");
		
		/**
		 * //右键菜单-连线菜单-自动条件
		 */
		lineMenuItemElement.addElement("autoConditionI18N").setText(processTextValue(autocondition));
		/**
		 * //右键菜单-连线菜单-手动写条件
		 */
		lineMenuItemElement.addElement("handworkConditionI18N").setText(processTextValue(handworkcondition));
		/**
		 * //右键菜单-连线菜单-独占条件
		 */
		lineMenuItemElement.addElement("exclusiveConditionI18N").setText(processTextValue(exclusivecondition));
		/**
		 * //右键菜单-连线菜单-更多选项
		 */
		lineMenuItemElement.addElement("moreOptionI18N").setText(processTextValue(moreoption));
		/**
		 * //右键菜单-连线菜单-删除条件
		 */
		lineMenuItemElement.addElement("deleteConditionI18N").setText(processTextValue(deletecondition));
		
		
		
		/**
		 * 主菜单：右键节点菜单
		 */
		Element mainMenuItemElement = root.addElement("mainMenuItem");
		
		/**
		 * //右键菜单-节点菜单-添加节点
		 */
		if("true".equals(param.getIsCIPModel())) {
			// Only the exact string "true" selects CIP mode. The element name stays addNodeI18N in
			// both cases; only its label text changes.
			mainMenuItemElement.addElement("addNodeI18N").setText(processTextValue(bindSuperNodeI18N));
		}else {
			mainMenuItemElement.addElement("addNodeI18N").setText(processTextValue(addnode));
		}
		
		/**
		 * //右键菜单-节点菜单-删除节点
		 */
		mainMenuItemElement.addElement("deleteNodeI18N").setText(processTextValue(deletenode));
		/**
		 * //右键菜单-节点菜单-替换节点
		 */
		mainMenuItemElement.addElement("replaceNodeI18N").setText(processTextValue(replacenode));		
		/**
		 * //右键菜单-节点菜单-节点属性
		 */
		mainMenuItemElement.addElement("nodePropI18N").setText(processTextValue(nodeprop));
		/**
		 * //右键菜单-节点菜单-复制节点
		 */
		mainMenuItemElement.addElement("copyNodeI18N").setText(processTextValue(copynode));
		/**
		 * //右键菜单-节点菜单-整体替换
		 */
		mainMenuItemElement.addElement("pasteReplaceI18N").setText(processTextValue(pastereplace));		
		
		/**
		 * //右键菜单-节点菜单-新增分支
		 */
		mainMenuItemElement.addElement("addBranchI18N").setText(processTextValue(addbranch));
		/**
		 * //右键菜单-节点菜单-手写分支
		 */
		mainMenuItemElement.addElement("handBranchI18N").setText(processTextValue(handbranch));
		
		/*
		 * 右键菜单：数据关联、循环分支
		 * 只有高级功能存在时才会显示
		 * 高级功能下还需要校验是否去掉此功能
		 */
		boolean isWorkflowAdvanced = AppContext.hasPlugin("workflowAdvanced");
		// The plugin is checked again here, so the menu entries match the hasWorkflowAdvanced
		// element written earlier in the same call.
		if(isWorkflowAdvanced) {
			//右键菜单-节点菜单-循环分支
			boolean canShowDataRelation = BpmAppConfig.isShowNodeOpration(param.getAppName(), "relationdata");
			// Whenever the plugin is present, circleBranchI18N is always added. relationdata is
			// added only if BpmAppConfig.isShowNodeOpration also allows it for this appName under
			// the key "relationdata".
			mainMenuItemElement.addElement("circleBranchI18N").setText(processTextValue(circleBranchI18N));			
			if(canShowDataRelation) {
				//右键菜单-节点菜单-数据关联
				mainMenuItemElement.addElement("relationdata").setText(processTextValue(relationdata));
			}
			
		}
		
		/**
		 * //右键菜单-节点菜单-新建流程
		 */
		if(param.isHasSubflowBtn()){
			// The new-workflow menu entry appears only when the parameter object reports a subflow
			// button.
			mainMenuItemElement.addElement("newWorkflowI18N").setText(processTextValue(newworkflow));
		}
		
		if("true".equals(param.getIsCIPModel())) {
			// The event label is looked up inline and, like the addNodeI18N swap, is emitted only
			// in CIP mode.
			mainMenuItemElement.addElement("advanceEvent").setText(processTextValue(ResourceUtil.getString("workflow.node.event.name")));
		}
		
		//表单验证规则类型
		String formcheck = ResourceUtil.getString("workflow.designer.branchtitle.formcheck");
		// These six branch-title labels fill the t entries under btI18N, in this same order.
		String formuncheck = ResourceUtil.getString("workflow.designer.branchtitle.formuncheck");
		String sysaccount = ResourceUtil.getString("workflow.designer.branchtitle.sysaccount");
		String sysdep = ResourceUtil.getString("workflow.designer.branchtitle.sysdep");
		String syslevel = ResourceUtil.getString("workflow.designer.branchtitle.syslevel");
		String syspost = ResourceUtil.getString("workflow.designer.branchtitle.syspost");
		
		/**
		 * UM多语的处理
		 */
		String lhisOver = ResourceUtil.getString("workflow.designer.flashtip.lhisOver");
		// The element names under flashTip match the suffix of each resource key, so adding a tip
		// means changing both the key and the element name. The elements are written in a
		// different order from these lookups.
		String lvisOver = ResourceUtil.getString("workflow.designer.flashtip.lvisOver");
		String unAN0 = ResourceUtil.getString("workflow.designer.flashtip.unAN0");
		String unAN1 = ResourceUtil.getString("workflow.designer.flashtip.unAN1");
		String unANF0 = ResourceUtil.getString("workflow.designer.flashtip.unANF0");
		String unANF1 = ResourceUtil.getString("workflow.designer.flashtip.unANF1");
		String unDN0 = ResourceUtil.getString("workflow.designer.flashtip.unDN0");
		String unDN1 = ResourceUtil.getString("workflow.designer.flashtip.unDN1");
		String unDN2 = ResourceUtil.getString("workflow.designer.flashtip.unDN2");
		String unDN3 = ResourceUtil.getString("workflow.designer.flashtip.unDN3");
		
		String unRN0 = ResourceUtil.getString("workflow.designer.flashtip.unRN0");
		String unRN1 = ResourceUtil.getString("workflow.designer.flashtip.unRN1");
		String unRN2 = ResourceUtil.getString("workflow.designer.flashtip.unRN2");
		
		String unSN0 = ResourceUtil.getString("workflow.designer.flashtip.unSN0");
		String unSN1 = ResourceUtil.getString("workflow.designer.flashtip.unSN1");
		String unSN2 = ResourceUtil.getString("workflow.designer.flashtip.unSN2");
		String unSN3 = ResourceUtil.getString("workflow.designer.flashtip.unSN3");
		String unSN4 = ResourceUtil.getString("workflow.designer.flashtip.unSN4");
		String unSN5 = ResourceUtil.getString("workflow.designer.flashtip.unSN5");
		String unSN6 = ResourceUtil.getString("workflow.designer.flashtip.unSN6");
		String unSN7 = ResourceUtil.getString("workflow.designer.flashtip.unSN7");
		String unSN8 = ResourceUtil.getString("workflow.designer.flashtip.unSN8");
		
		String unallowed = ResourceUtil.getString("workflow.designer.flashtip.unallowed");
		String cp0 = ResourceUtil.getString("workflow.designer.flashtip.cp0");
		String cp1 = ResourceUtil.getString("workflow.designer.flashtip.cp1");
		String cp2 = ResourceUtil.getString("workflow.designer.flashtip.cp2");
		
		/**
		 * 表单验证规则类型
		 */
		Element btI18NMenuItemElement = root.addElement("btI18N");
		// Each t element holds a localized title as text and a fixed type key in its k attribute,
		// such as "form:check". The k value is not localized, so consumers can match on it. All
		// six entries are built the same way.
		Element t1 = btI18NMenuItemElement.addElement("t");
		t1.setText(processTextValue(formcheck));
		t1.addAttribute("k", "form:check");
		
		Element t2 = btI18NMenuItemElement.addElement("t");
		t2.setText(processTextValue(formuncheck));
		t2.addAttribute("k", "form:uncheck");
		
		Element t3 = btI18NMenuItemElement.addElement("t");
		t3.setText(processTextValue(sysaccount));
		t3.addAttribute("k", "sys:account");
		
		Element t4 = btI18NMenuItemElement.addElement("t");
		t4.setText(processTextValue(sysdep));
		t4.addAttribute("k", "sys:dep");
		
		Element t5 = btI18NMenuItemElement.addElement("t");
		t5.setText(processTextValue(syslevel));
		t5.addAttribute("k", "sys:level");
		
		Element t6 = btI18NMenuItemElement.addElement("t");
		t6.setText(processTextValue(syspost));
		t6.addAttribute("k", "sys:post");
		
		/**
		 * 流程图提示文案
		 */
		Element flashTipMenuItemElement = root.addElement("flashTip");
		
		// The order of the flashTip children follows these calls, not the order in which the
		// labels were looked up.
		flashTipMenuItemElement.addElement("unAN0").setText(processTextValue(unAN0));
		flashTipMenuItemElement.addElement("unAN1").setText(processTextValue(unAN1));		
		flashTipMenuItemElement.addElement("unDN0").setText(processTextValue(unDN0));
		flashTipMenuItemElement.addElement("unDN1").setText(processTextValue(unDN1));		
		flashTipMenuItemElement.addElement("unDN2").setText(processTextValue(unDN2));
		flashTipMenuItemElement.addElement("unDN3").setText(processTextValue(unDN3));
		flashTipMenuItemElement.addElement("unRN0").setText(processTextValue(unRN0));
		flashTipMenuItemElement.addElement("unRN1").setText(processTextValue(unRN1));
		flashTipMenuItemElement.addElement("unRN2").setText(processTextValue(unRN2));
		flashTipMenuItemElement.addElement("unSN0").setText(processTextValue(unSN0));
		flashTipMenuItemElement.addElement("unSN1").setText(processTextValue(unSN1));
		flashTipMenuItemElement.addElement("unSN2").setText(processTextValue(unSN2));
		flashTipMenuItemElement.addElement("unSN3").setText(processTextValue(unSN3));
		flashTipMenuItemElement.addElement("unSN4").setText(processTextValue(unSN4));
		flashTipMenuItemElement.addElement("unSN5").setText(processTextValue(unSN5));
		flashTipMenuItemElement.addElement("unSN6").setText(processTextValue(unSN6));
		flashTipMenuItemElement.addElement("unSN7").setText(processTextValue(unSN7));
		flashTipMenuItemElement.addElement("unSN8").setText(processTextValue(unSN8));
		flashTipMenuItemElement.addElement("unallowed").setText(processTextValue(unallowed));
		flashTipMenuItemElement.addElement("unANF0").setText(processTextValue(unANF0));
		flashTipMenuItemElement.addElement("unANF1").setText(processTextValue(unANF1));
		flashTipMenuItemElement.addElement("lhisOver").setText(processTextValue(lhisOver));
		flashTipMenuItemElement.addElement("lvisOver").setText(processTextValue(lvisOver));
		flashTipMenuItemElement.addElement("cp0").setText(processTextValue(cp0));
		flashTipMenuItemElement.addElement("cp1").setText(processTextValue(cp1));
		flashTipMenuItemElement.addElement("cp2").setText(processTextValue(cp2));
		/**
		 * 泳道
		 */
		Element swimlaneElement = root.addElement("swimlane");
		// The swimlane labels are looked up inline, so they are not declared with the other labels
		// above.
		swimlaneElement.addElement("swimlaneName").setText(processTextValue(ResourceUtil.getString("workflow.label.swimlane")));
		swimlaneElement.addElement("startSwimlaneName").setText(processTextValue(ResourceUtil.getString("workflow.label.swimlane.startSwimlaneName")));
		swimlaneElement.addElement("clickEditSwimlaneName").setText(processTextValue(ResourceUtil.getString("workflow.label.swimlane.clickEditSwimlaneName")));
		swimlaneElement.addElement("cannotSplitSwimlane").setText(processTextValue(ResourceUtil.getString("workflow.label.swimlane.cannotSplitSwimlane")));
		// The root element is serialized rather than the Document. Escaping is off in xmlToString,
		// so the CDATA markup passes through unchanged, and the plain "true"/"false" text of
		// hasWorkflowAdvanced is written as-is.
		return xmlToString(doc.getRootElement());
	}

}
