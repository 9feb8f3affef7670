/*
 * Holds a form's binding settings: a form code, a list of log field names, workflow templates kept
 * in a list, and non-workflow authorization beans kept in an insertion-ordered map keyed by the
 * decimal text of each bean's id. loadFromXml fills these from a Bind element, and getXmlString
 * writes the same structure back with text and attribute values escaped. clone(FormBean)
 * deep-copies the templates, log fields and authorization beans and points each copied
 * authorization bean at the new bind. The redirect methods must run in order on the same instance:
 * convertFormBindBean2RedirectJSON stores each workflow template as an extra attribute under its
 * id and attaches a string parameter map, and convertRedirectJSON2FormBindBean looks those
 * attributes up to apply edits and save the templates.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 表单Bind
 */
public class FormBindBean extends BasePO{
    
    private static final long serialVersionUID = 5301983879415217084L;
    private String                        type;
    /**
     * Defaults to an empty string, so getXmlString writes an empty FormCode element even when no
     * code was set; only an explicit null makes it skip the element.
     */
    private String                        formCode        = "";
    /**
     * The form this bind belongs to; both redirect methods read its form type to choose a branch,
     * so it must be set before either is called.
     */
    private FormBean                      formBean;
    /*固定字段*/
    private List<String>                  logFieldList    = new ArrayList<String>();
    //流程模板授权
    private List<CtpTemplate>              flowTemplateList    = new ArrayList<CtpTemplate>();
    //普通表单授权
    private Map<String, FormBindAuthBean> unFlowTemplateMap = new LinkedHashMap<String, FormBindAuthBean>();

    public FormBindBean() {
        // Every new bind starts with a fresh generated id, which loadFromXml or clone may later
        // overwrite.
        setId(UUIDLong.longUUID());
    }
    
    public void addFormBeanAuthBean(FormBindAuthBean formBindAuthBean) {
        // Uses the same key scheme as loadFromXml, e.g. id 42 is stored under "42"; a bean whose
        // id is already present replaces the old one and keeps its position.
        this.unFlowTemplateMap.put(formBindAuthBean.getId() + "", formBindAuthBean);
    }
    
    public FormBindAuthBean getFormBindAuthBean(String id){
    	return this.unFlowTemplateMap.get(id);
    }
    
    public CtpTemplate getFlowTemplate(long id){
    	// Linear scan that returns the first template with a matching id, or null when none
    	// matches.
    	for(CtpTemplate c : this.flowTemplateList){
    		if(c.getId()==id){
    			return c;
    		}
    	}
    	return null;
    }
    
    public void addFlowTemplate(CtpTemplate c){
    	// Keeps at most one template per id: an existing match is removed and the new template is
    	// appended, so replacing a template moves it to the end of the list.
    	CtpTemplate tempTemplate = getFlowTemplate(c.getId());
    	if(tempTemplate!=null){
    		flowTemplateList.remove(tempTemplate);
    	}
    	flowTemplateList.add(c);
    }
    
    public void removeFlowTemplate(long id){
    	// Does nothing when no template has this id.
    	CtpTemplate tempTemplate = getFlowTemplate(id);
    	if(tempTemplate!=null){
    		flowTemplateList.remove(tempTemplate);
    	}
    }

    public void loadFromXml(Element parent) throws BusinessException {
        Attribute att = parent.attribute("id");
        if (att != null) {
            // The id attribute is optional; when present it is converted through FormCharset
            // before parsing, and non-numeric text makes Long.parseLong throw
            // NumberFormatException.
            this.setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
        }
        Element element = parent.element("FormCode");
        if (element != null) {
            this.setFormCode(element.getText());
        }
        element = parent.element("LogFieldList");
        if (element != null) {
            // The current names are cleared only when a LogFieldList element exists; without one,
            // the existing list is kept, and blank names are dropped.
            logFieldList.clear();
            for (Iterator<Element> iter = element.elements().iterator(); iter.hasNext();) {
                Element e = iter.next();
                att = e.attribute("name");
                String lValue = FormCharset.getInstance().selfXML2JDK(att.getValue());
                if(Strings.isNotBlank(lValue)){
                    logFieldList.add(FormCharset.getInstance().selfXML2JDK(att.getValue()));
                }
            }
        }
        element = parent.element("FormBindAuthList");
        // Without a FormBindAuthList the method stops here; otherwise beans are added to the
        // existing map without clearing it, and a loaded id that is already present replaces the
        // earlier bean.
        if (element == null) {
            return;
        }
        for (Iterator<Element> iter = element.elements().iterator(); iter.hasNext();) {
            Element e = iter.next();
            FormBindAuthBean bindAuthBean = new FormBindAuthBean();
            // The back-reference to this bind is set before the child parses its own element.
            bindAuthBean.setFormBindBean(this);
            bindAuthBean.loadFromXml(e);
            unFlowTemplateMap.put(bindAuthBean.getId()+"", bindAuthBean);
        }
        
    }

    public String getXmlString(int space) throws BusinessException {
        StringBuilder fbuilder = new StringBuilder();
        // Indentation grows by 4 per level: with space 2 and id 5 the first line is two spaces,
        // then <Bind id="5" >, FormCode gets six spaces, and each LogField gets ten; lines end in
        // CRLF.
        fbuilder.append(StringUtils.space(space)).append("<").append("Bind").append(" ");
        fbuilder.append("id").append("=\"").append(getId()).append("\"").append(" ");
        fbuilder.append(">\r\n");
        if (formCode != null) {
            fbuilder.append(StringUtils.space(4 + space)).append("<").append("FormCode").append(" >");
            fbuilder.append(escapeXml(formCode));
            fbuilder.append("</").append("FormCode").append(">\r\n");
        }
        if (logFieldList != null && !logFieldList.isEmpty()) {
            fbuilder.append(StringUtils.space(4 + space)).append("<").append("LogFieldList").append(" >\r\n");
            for(String fieldList : logFieldList){
                fbuilder.append(StringUtils.space(8 + space)).append("<").append("LogField").append(" name=\"").append(escapeXml(fieldList)).append("\" />\r\n");
            }
            fbuilder.append(StringUtils.space(4 + space)).append("</").append("LogFieldList").append(">\r\n");
        }
        
        if(unFlowTemplateMap != null && !unFlowTemplateMap.isEmpty()){
            fbuilder.append(StringUtils.space(4 + space)).append("<").append("FormBindAuthList").append(" >\r\n");
            
            Set<String> auths = unFlowTemplateMap.keySet();
            
            for(String auth : auths){
                FormBindAuthBean authBean = unFlowTemplateMap.get(auth);
                // Each authorization bean writes its own element at space+8, in map insertion
                // order.
                fbuilder.append(authBean.getXmlString(8 + space));
            }
            
            fbuilder.append(StringUtils.space(4 + space)).append("</").append("FormBindAuthList").append(">\r\n");
        }
        
        fbuilder.append(StringUtils.space(space)).append("</").append("Bind").append(">\r\n");
        return fbuilder.toString();
    }

    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added afterwards are not escaped again;
        // e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Null passes through unchanged.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * 克隆方法
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
    	// The copy keeps the same FormBean reference as this bind.
    	return this.clone(formBean);
    }
    
    /**
     * 克隆方法
     */
    public Object clone(FormBean fb) throws CloneNotSupportedException {
        // super.clone gives a shallow copy, so the steps below replace each collection to keep the
        // copy from sharing lists or maps with this bind.
        FormBindBean tempFormBindBean = (FormBindBean) super.clone();
        tempFormBindBean.setId(this.id);
        tempFormBindBean.setFormBean(fb);
        if(Strings.isNotEmpty(flowTemplateList)){
			List<CtpTemplate> ctpTemplates=new ArrayList<CtpTemplate>();
			for(CtpTemplate ctpTemplate:flowTemplateList){
				// Each template is cloned and its id set again on the copy; an empty list becomes
				// a new empty list, and a null list stays null through the shallow copy.
				CtpTemplate temp=(CtpTemplate)ctpTemplate.clone();
				temp.setId(ctpTemplate.getId());
				ctpTemplates.add(temp);
			}
			tempFormBindBean.setFlowTemplateList(ctpTemplates);
		}else if(flowTemplateList != null){
			tempFormBindBean.setFlowTemplateList(new ArrayList<CtpTemplate>());
		}
		if(Strings.isNotEmpty(this.logFieldList)){
			List<String> strings= new ArrayList<String>();
			for(String string:this.logFieldList){
				// Log field names go into a new list, so later edits to either list do not affect
				// the other.
				strings.add(new StringBuilder(String.valueOf(string)).toString());
			}
			tempFormBindBean.setLogFieldList(strings);
		}else if(this.logFieldList != null){
			tempFormBindBean.setLogFieldList(new ArrayList<String>());
		}
		
		Map<String, FormBindAuthBean> tempFormBindAuthMap = new LinkedHashMap<String, FormBindAuthBean>();
		Iterator<Map.Entry<String, FormBindAuthBean>> it = this.unFlowTemplateMap.entrySet().iterator();
		Map.Entry<String, FormBindAuthBean> tempEntry = null;
		while(it.hasNext()){
			tempEntry = it.next();
			// Each authorization bean is cloned with the new bind as its parent, and its original
			// key and order are kept.
			FormBindAuthBean ftb = (FormBindAuthBean)tempEntry.getValue().clone(tempFormBindBean);
			tempFormBindAuthMap.put(tempEntry.getKey(), ftb);
		}
		tempFormBindBean.setUnFlowTemplateMap(tempFormBindAuthMap);
        return tempFormBindBean;
    }

    /**
     * 将FormBindBean的对象转换成json数据格式字符串
     * @return
     * @throws BusinessException 
     */
    public String convertFormBindBean2RedirectJSON() throws BusinessException, CloneNotSupportedException{
    	// Collects one result row per redirect-worthy setting and returns them as JSON; for a form
    	// type other than the three handled below, the list stays empty.
    	List<FormValidateResultBean> resultBeans = new ArrayList<FormValidateResultBean>();
    	FormBindDesignManager bindDesignManager = (FormBindDesignManager) AppContext.getBean("formBindDesignManager");
    	if(this.getFormBean().getFormType() == Enums.FormType.processesForm.getKey()){//流程类型
    		//增加批次信息的临时字段
    		this.putExtraAttr("batchId", UUIDLong.longUUID());//执行申请时需要指批同一审批的关系；
    		List<CtpTemplate> templateList = FormService.getFormSystemTemplate(this.getFormBean().getId());
    		if(Strings.isNotEmpty(templateList)){
    			// The loaded templates replace flowTemplateList; when none are found, the existing
    			// list is left untouched.
    			this.setFlowTemplateList(templateList);
    			for(CtpTemplate ctpTemplate : templateList){
    				//设置ctpTemplate为VO化的对象；
    				this.putExtraAttr(ctpTemplate.getId().toString(), ctpTemplate);
    				// Fetches the template's parameter map; the string copy built next drops null
    				// values and is stored on the template as "tempMap", the attribute name the
    				// reverse method reads and saves.
    				Map<String, Object> temp = bindDesignManager.getFlowTemplateParamMap(ctpTemplate.getId().toString(), true);
    				Map<String, String> temp1 = new HashMap<String, String>(); 
    				for(Map.Entry<String, Object> et : temp.entrySet()){
    					if(et.getValue() != null){
    						temp1.put(et.getKey(), et.getValue().toString());
    					}
    				}
    				ctpTemplate.getExtraMap().put("tempMap", temp1);
    				
    				// Every row carries firstReference as the bind id, secondReference as the
    				// template id and thirdReference as the kind; convertRedirectJSON2FormBindBean
    				// dispatches on these.
    				FormValidateResultBean resultBean = new FormValidateResultBean();
    				//模板信息
					resultBean.setFirstReference(this.getId().toString());
					resultBean.setSecondReference(ctpTemplate.getId().toString());
					resultBean.setThirdReference("workFlow");
					resultBean.setName4Show(ctpTemplate.getSubject());
					resultBean.setLocation4System("workFlow");
					resultBean.setLocation4Show("流程");
					resultBean.setType4System("workFlow");
					// The workflow row shows process_info and holds the workflow id, and its
					// needRedirect flag comes straight from the need_redirect parameter.
					resultBean.setValue4Show(temp.get("process_info").toString()); //显示的流程信息
					resultBean.setValue4System(ctpTemplate.getWorkflowId().toString());//对应的流程Id;
					resultBean.setJsFunction("redirectWorkFlow(this)");
					resultBean.setCreateFunction("createWorkFlow(this)");
					resultBean.setNeedRedirect((Boolean)temp.get("need_redirect"));
					resultBean.setAllowRedirect(true);
					resultBean.setAllowCreate(true);
					resultBeans.add(resultBean);
					//检查督办职权是否存在资源指向问题；
					if(Strings.isNotBlank(temp1.get("supervisorIds"))){
						//检查督办授权;
						resultBean = new FormValidateResultBean();
						// The optional rows below are added only when the matching parameter is
						// non-blank in the string copy, but their values are read from the raw
						// map, with a missing value shown as an empty string.
						resultBean.setFirstReference(this.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("supervisor");
						resultBean.setLocation4Show("督办人员");
						resultBean.setLocation4System("supervisor");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redirectSupervisor(this)");
						resultBean.setName4Show(ctpTemplate.getSubject());
						//这里得到的是模板中的
						resultBean.setValue4System(temp.get("supervisorIds") == null ? "" : temp.get("supervisorIds").toString());
						//名称显示；
						resultBean.setValue4Show(temp.get("supervisorNames2") == null ? "" : temp.get("supervisorNames2").toString());
						// Redirect is needed when ids exist but no display names resolved, e.g.
						// supervisorIds present and supervisorNames2 blank.
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show()));
						resultBeans.add(resultBean);
					}
					//检查关联项目的资源指向问题；
					if(Strings.isNotBlank(temp1.get("projectId"))){
						//检查关联项目；
						resultBean = new FormValidateResultBean();
						resultBean.setFirstReference(this.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("project");
						resultBean.setLocation4Show("关联项目");
						resultBean.setLocation4System("project");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redrectProject(this)");
						resultBean.setName4Show(ctpTemplate.getSubject());
						//这里得到的是模板中的
						resultBean.setValue4System(temp.get("projectId")== null ? "" : temp.get("projectId").toString());
						//名称显示；
						resultBean.setValue4Show(temp.get("projectName")== null ? "" : temp.get("projectName").toString());
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show()));
						resultBeans.add(resultBean);
					}
					//检查自动发起是否存在资源指向问题；
					if("1".equals(temp1.get("cycleState"))){
						//检查自动发起人;
						resultBean = new FormValidateResultBean();
						// The automatic-sender row is added only when cycleState is exactly "1".
						resultBean.setFirstReference(this.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("cycleSender");
						resultBean.setLocation4Show("自动发起");
						resultBean.setLocation4System("cycleSender");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redirectAuth(this)");
						
						//这里得到的是模板中的
						resultBean.setValue4System(temp.get("cycleSender") == null ? "" : temp.get("cycleSender").toString());
						//名称显示；
						resultBean.setValue4Show(temp.get("cycleSender_txt") == null ? "" : temp.get("cycleSender_txt").toString());
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show()));
						resultBeans.add(resultBean);
					}
					//检查预归档的资源指向问题；
					if(Strings.isNotBlank(temp1.get("archive_Id"))){
						//检查预归档；
						resultBean = new FormValidateResultBean();
						resultBean.setFirstReference(this.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("archive");
						resultBean.setLocation4Show("预归档到");
						resultBean.setLocation4System("archive");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redrectArchive(this)");
						resultBean.setName4Show(ctpTemplate.getSubject());
						//这里得到的是模板中的
						resultBean.setValue4System(temp.get("archive_Id")== null ? "" : temp.get("archive_Id").toString());
						//名称显示；
						resultBean.setValue4Show(temp.get("archive_name")== null ? "" : temp.get("archive_name").toString());
						// Unlike the other rows, the archive row needs redirect when its display
						// name contains ")" rather than when it is blank.
						resultBean.setNeedRedirect(resultBean.getValue4Show().contains(")"));
						resultBeans.add(resultBean);
					}
					//检查关联表单授权的资源指向问题；
					if(Strings.isNotBlank(temp1.get("authRelation"))){
						//检查关联表单授权;
						resultBean = new FormValidateResultBean();
						resultBean.setFirstReference(this.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("authRelation");
						resultBean.setLocation4Show("关联表单授权");
						resultBean.setLocation4System("authRelation");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redirectAuthRelation(this)");
						resultBean.setName4Show(ctpTemplate.getSubject());
						//这里得到的是模板中的
						resultBean.setValue4System(temp.get("authRelation") == null ? "" : temp.get("authRelation").toString());
						//名称显示；
						resultBean.setValue4Show(temp.get("authRelation_txt") == null ? "" : temp.get("authRelation_txt").toString());
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show()));
						resultBeans.add(resultBean);
					}
					//检查模板授权的资源指向问题；
					resultBean = new FormValidateResultBean();
					// The template authorization row is always added for each template, and
					// needRedirect is never set on it here.
					resultBean.setFirstReference(this.getId().toString());
					resultBean.setSecondReference(ctpTemplate.getId().toString());
					resultBean.setName4Show(ctpTemplate.getSubject());
					resultBean.setThirdReference("auth");
					resultBean.setLocation4Show("模板授权");
					resultBean.setLocation4System("auth");
					resultBean.setAllowRedirect(true);
					resultBean.setJsFunction("redirectAuth(this)");
					resultBean.setName4Show(ctpTemplate.getSubject());
					//这里得到的是模板中的
					resultBean.setValue4System(temp.get("auth") == null ? "" : temp.get("auth").toString());
					resultBean.setValue4Show(temp.get("auth_txt") == null ? "" : temp.get("auth_txt").toString());
					resultBeans.add(resultBean);
    			}
    		}
    	}else if(this.getFormBean().getFormType() == Enums.FormType.manageInfo.getKey() || this.getFormBean().getFormType() == Enums.FormType.baseInfo.getKey()){
    		//基础信息表单或者信息管理表单;
    		if(this.getUnFlowTemplateMap() != null && !this.getUnFlowTemplateMap().isEmpty()){
    			// For info forms, each authorization bean builds its own rows, and these are
    			// joined in map order.
    			for(Map.Entry<String, FormBindAuthBean> et : this.getUnFlowTemplateMap().entrySet()){
    				FormBindAuthBean formBindAuthBean = et.getValue();
    				resultBeans.addAll(formBindAuthBean.convertFormBindAuthBean2RedirectJSON());
    			}
    		}
    	}
    	return JSONUtil.toJSONString(resultBeans);
    }
    
    /**
     * 将转向信息存入
     * @param json
     */
    public void convertRedirectJSON2FormBindBean(FormBean fb ,String json) throws BusinessException{
    	//获取json数据对象；
    	FormBindDesignManager bindDesignManager = (FormBindDesignManager) AppContext.getBean("formBindDesignManager");
    	// The input is expected to be the row list produced by convertFormBindBean2RedirectJSON
    	// after editing; for processes forms, anything other than a list is ignored.
    	Object obj = JSONUtil.parseJSONString(json);
    	if(this.getFormBean().getFormType() == Enums.FormType.processesForm.getKey()){
    		if(obj instanceof List){//流程Bind对象;
        		List<Map<String, String>> list = (List<Map<String, String>>)obj;
	    		for(Map<String, String> map : list){
	    			// Rows are matched to templates through the extra attributes stored by the
	    			// export method, so rows for unknown templates, or a call made without a prior
	    			// export on this instance, are skipped.
	    			CtpTemplate ctpTemplate = (CtpTemplate) this.getExtraAttr(map.get("secondReference")) ;
	    			
	    			if(ctpTemplate == null){
	    				continue;
	    			}
	    			// The string parameter map attached during export; each branch below edits it
	    			// in place.
	    			Map<String, String> oldMap = (Map<String, String>) ctpTemplate.getExtraAttr("tempMap");
	        		if("auth".equals(map.get("thirdReference"))){//模板授权,需要注意这里存储权限信息是原始的权限格式方式；
	        			// A blank newValue leaves the stored authorization unchanged.
	        			String newValue = map.get("newValue");
	        			//更新授权信息；
	        			if(Strings.isNotBlank(newValue)){
	        				oldMap.put("auth", newValue);
	        			}
	        		}else if("supervisor".equals(map.get("thirdReference"))){//督办人权限,需要注意这里存储权限信息是原始的权限格式方式；
	        			// The supervision settings are XML-encoded inside superviseDiv; they are
	        			// decoded, given new ids from newValue and names from value4Show, then
	        			// encoded back, and here a blank newValue is still written.
	        			String superviseDiv = oldMap.get("superviseDiv");
	        			Map<String, Object> superviseMap = (Map<String, Object>)XMLCoder.decoder(superviseDiv);
	        			superviseMap.put("supervisorIds", map.get("newValue"));
	        			superviseMap.put("supervisorNames", map.get("value4Show"));
	        			oldMap.put("superviseDiv", XMLCoder.encoder(superviseMap));
	        		}else if("workFlow".equals(map.get("thirdReference"))){//指定流程
	        			// All fields of the row are merged into the parameters except
	        			// superviseDiv, so that nested setting is not overwritten by this row.
	        			Map<String, String> workFlowMap = new HashMap<String, String>(map);
	        			workFlowMap.remove("superviseDiv");
	        			oldMap.putAll(workFlowMap);
	        		}else if("project".equals(map.get("thirdReference"))){//项目信息
	        			String newValue = map.get("newValue");
	        			if(Strings.isNotBlank(newValue)){
	        				oldMap.put("projectId", newValue);
	        			}
	        		}else if("authRelation".equals(map.get("thirdReference"))){//关联表单授权信息;需要注意这里存储权限信息是原始的权限格式方式；
	        			String newValue = map.get("newValue");
	        			//更新授权信息；
	        			if(Strings.isNotBlank(newValue)){
	        				oldMap.put("authRelation", newValue);
	        			}
	        		}else if("archive".equals(map.get("thirdReference"))){//检查预归档问题
	        			String newValue = map.get("newValue");
	        			if(Strings.isNotBlank(newValue)){
	        				// newValue here is itself a JSON object, and all its entries are
	        				// merged into the parameters.
	        				Map<String, String> archiveMap = (Map<String, String>)JSONUtil.parseJSONString(newValue,Map.class);
	        				oldMap.putAll(archiveMap);
	        			}
	        		}else if("cycleSender".equals(map.get("thirdReference"))){//检查自动发起的授权问题
	        			String newValue = map.get("newValue");
	        			if(Strings.isNotBlank(newValue)){
	        				oldMap.put("cycleSender", newValue);
	        			}
	        		}
	        	}
	    		// After all rows are applied, every template in flowTemplateList is saved with its
	    		// parameter map, including templates that had no rows.
	    		for(CtpTemplate template : this.getFlowTemplateList()){
	    			Map<String, String> oldMap = (Map<String, String>) template.getExtraAttr("tempMap");
	    			bindDesignManager.saveOrUpdateFlowTemplate(oldMap, null);
	    		}
        	} 
    	}else if(this.getFormBean().getFormType() == Enums.FormType.manageInfo.getKey() || this.getFormBean().getFormType() == Enums.FormType.baseInfo.getKey()){
    		// For info forms, either a list of rows or a single row object is routed to the
    		// authorization bean named by secondReference, together with fb.
    		if(obj instanceof List){//普通Bind对象；
    			List<Map<String, String>> list = (List<Map<String, String>>)obj;
	    		for(Map<String, String> map : list){
	    			this.getFormBindAuthBean(map.get("secondReference")).convertRedirectJSON2FormBindAuthBean(fb, map);
	        	}
    		}else if(obj instanceof Map){
    			Map<String, String> map = (Map<String, String>)obj;
    			this.getFormBindAuthBean(map.get("secondReference")).convertRedirectJSON2FormBindAuthBean(fb, map);
    		}
    	}
    }
    
    
    public Map<String, FormBindAuthBean> getUnFlowTemplateMap() {
        return unFlowTemplateMap;
    }

    public void setUnFlowTemplateMap(Map<String, FormBindAuthBean> unFlowTemplateMap) {
        this.unFlowTemplateMap = unFlowTemplateMap;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }
    
    public List<String> getLogFieldList() {
        return logFieldList;
    }

    public void setLogFieldList(List<String> logFieldList) {
        this.logFieldList = logFieldList;
    }

    public FormBean getFormBean() {
        return formBean;
    }

    public void setFormBean(FormBean formBean) {
        this.formBean = formBean;
    }

    public List<CtpTemplate> getFlowTemplateList() {
        return flowTemplateList;
    }

    public void setFlowTemplateList(List<CtpTemplate> flowTemplateList) {
        this.flowTemplateList = flowTemplateList;
    }
    

    /**
     * 获取普通表单对象
     * @param userId
     * @return
     * @throws BusinessException
     */
    public List<FormBindAuthBean> getUnflowFormBindAuthByUserId(Long userId) throws BusinessException{
        // Keeps only the authorization beans whose checkRight passes for the user, in map order;
        // the result is empty when none pass.
        List<FormBindAuthBean> returnList = new ArrayList<FormBindAuthBean>();
        for (Map.Entry<String, FormBindAuthBean> formBindEntry : unFlowTemplateMap.entrySet()) {
            FormBindAuthBean bindAuth = formBindEntry.getValue();
            if(bindAuth.checkRight(userId)) {
                returnList.add(bindAuth);
            }
            
        }
        
        return returnList;
    }
    
}
