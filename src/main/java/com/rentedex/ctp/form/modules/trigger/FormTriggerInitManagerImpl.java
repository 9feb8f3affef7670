/*
 * Parses a form definition's trigger XML during form initialization. Each qualifying event element
 * becomes a FormTriggerBean, which is attached to the form and registered in the form cache under
 * its trigger id. formCacheManager is injected through its setter and must be set before
 * initDefinitionAttr runs.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.engin.manager.FormBaseAppDefinitionInitManagerImpl;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.util.StringUtil;

import java.io.StringReader;
import java.util.List;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class FormTriggerInitManagerImpl extends FormBaseAppDefinitionInitManagerImpl {
	private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerInitManagerImpl.class);
	
	private FormCacheManager formCacheManager;	
	
	
	public FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
	@Override
	public void initDefinitionAttr(FormBean formBean,FormDefinition definition) throws BusinessException{
		//解析触发设置，放入表单bean和缓存
		if(!StringUtil.checkNull(definition.getTriggerInfo())){
			try {
				//不加载外部实体
				SAXReader reader = new SAXReader();
				// These three features turn off external general entities, external parameter
				// entities and external DTD loading, so the document is parsed from the stored
				// string alone.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document doc = reader.read(new StringReader(definition.getTriggerInfo()));			
				Element rootElement = doc.getRootElement();
				
				Element eventListElememt = rootElement.element("EventList");
				if(eventListElememt != null){
				    @SuppressWarnings("unchecked")
                    List<Element> eventList = eventListElememt.elements("Event");
				    // Events without a formId attribute are skipped. Beans whose loadFromXml
				    // returns false are dropped and never cached.
				    for(Element e : eventList){
				        Attribute att = e.attribute("formId");
				        if(att != null){
				            FormTriggerBean formTriggerBean = new FormTriggerBean(formBean);      				            
				            if(formTriggerBean.loadFromXml(e)){
				            	formBean.addTriggerBean(formTriggerBean);
					            formCacheManager.addTrigger(formTriggerBean.getId(),formTriggerBean);
				            }
				        }
				    }
				}				
			} catch (DocumentException | SAXException e) {
				// Read or parser-setup failures are logged with the form id and rethrown as
				// BusinessException, so malformed trigger XML fails that form's initialization.
				LOGGER.error("初始化触发设置异常："+formBean.getId(),e);
				throw new BusinessException(e);
			}			
		}
	}
	
	
}
