/*
 * Builds a form's bind model from the appbindInfo XML of its FormDefinition, overriding the base
 * definition initialiser. initDefinitionAttr parses the XML with dom4j and creates a FormBindBean
 * linked both ways with the FormBean. For non-process forms it also attaches module authorisations
 * read through FormAuthModuleDAO to the matching bind auth beans. setFormAuthModuleDAO must have
 * run before such a form is initialised.
 */
package com.rentedex.ctp.form.modules.bind;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.manager.FormBaseAppDefinitionInitManagerImpl;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.List;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 表单绑定定义框架初始化实现类
 */
public class FormBindInitManagerImpl extends FormBaseAppDefinitionInitManagerImpl{
    private static final Log LOGGER = CtpLogFactory.getLog(FormBindInitManagerImpl.class);
    private FormAuthModuleDAO formAuthModuleDAO;
    
    /**
     * 初始化应用框架
     */
    public void init(){
    }
    
    @Override
    public void initDefinitionAttr(FormBean formBean,FormDefinition definition) throws BusinessException {
		// Bind info that StringUtil.checkNull reports as empty leaves formBean without a bind and
		// skips parsing entirely.
		if (StringUtil.checkNull(definition.getAppbindInfo())) {
			return;
		}
		try {
			Document doc = DocumentHelper.parseText(definition.getAppbindInfo());
			Element bindElement = doc.getRootElement();
			// Process forms get their bean from initFormBind instead of loadFromXml.
			if (formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
				FormBindBean bindBean = initFormBind(bindElement);
				// 多个流程属于一个表单，需要把form关联到bind上
				bindBean.setFormBean(formBean);
				formBean.setBind(bindBean);
			}
			else {
				// Only a root without a FormCode attribute is loaded. A root that has one leaves
				// formBean without a bind.
				if (bindElement.attribute("FormCode") == null) {
					// form 属性
					FormBindBean bindBean = new FormBindBean();
					bindBean.setFormBean(formBean);			
					bindBean.loadFromXml(bindElement);
					formBean.setBind(bindBean);
					//绑定关联权限
					List<FormModuleAuth> moduleAuthList = formAuthModuleDAO.selectByFormIdAndModuleType(formBean.getId(), Enums.FormModuleAuthModuleType.BindAppForm.getKey());
					if (Strings.isNotEmpty(moduleAuthList)) {
						for (FormModuleAuth formModuleAuth : moduleAuthList) {
							FormBindAuthBean formBindAuthBean = bindBean.getFormBindAuthBean(formModuleAuth.getModuleId() + "");
							if (formBindAuthBean != null) {
								formBindAuthBean.getModuleAuthList().add(formModuleAuth);
							}
						}
					}
				}
			}
		} 
		catch (DocumentException e) {
			// Malformed XML is logged with the form id and rethrown wrapped in BusinessException,
			// stopping initialisation of this definition.
			LOGGER.error("解析应用绑定信息时异常: " + formBean.getId(), e);
			throw new BusinessException(e);
		}
    }
    
    /**
     * Rejects a null root with BusinessException and otherwise returns a newly created
     * FormBindBean to the process-form path.
     */
    FormBindBean initFormBind(Element bindElement)throws BusinessException {
    	if (bindElement == null) {
    		throw new BusinessException("bind节点没有传入");
    	}
    	Element nowNode = bindElement.element("FlowTempletList");
    	FormBindBean bindBean = new FormBindBean();
    	//流程模板列表
    	if(nowNode == null){
    		return bindBean;
    	}
    	
		return bindBean;
	}

	public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
		this.formAuthModuleDAO = formAuthModuleDAO;
	}
}
