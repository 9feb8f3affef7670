/*
 * Parses the XML view definition stored on a form definition into view beans, each carrying its
 * operation (authorization) beans, and registers every view and operation in the shared
 * FormCacheManager while also adding each view to the form bean. initDefinitionAttr parses the
 * text and walks each Form element, handing it to initFormView. initFormView reads the required
 * and optional view attributes and turns each Operation element into a bean through
 * initFormAuthorization. The cache is checked before a view is added, so a view added earlier
 * changes the id of a later view that reuses the same id. The remaining overridden hooks have
 * empty bodies.
 */
package com.rentedex.ctp.form.modules.engin.authorization;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.modules.engin.manager.FormBaseEnginDefinitionInitManagerImpl;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.util.StringUtil;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import www.seeyon.com.utils.UUIDUtil;

public class FormVIewInitManagerImpl extends FormBaseEnginDefinitionInitManagerImpl {
    
    /**
     * Shared cache injected through the setter, which must run before initDefinitionAttr; it is
     * used both to detect view id collisions and to register views and operations.
     */
    private FormCacheManager formCacheManager;

    public FormCacheManager getFormCacheManager() {
        return formCacheManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    /**
     * 方法说明：解析视图定义,初始化视图及其权限<p>
     */
    @Override
    public void initDefinitionAttr(FormBean formBean, FormDefinition definition) throws BusinessException {
        // A null viewInfo means the definition has no views, and formBean is left unchanged.
        if (definition.getViewInfo() != null) {
            Document doc = null;
            try {
                // Malformed XML is rethrown as BusinessException before any view is built or
                // cached.
                doc = DocumentHelper.parseText(definition.getViewInfo());
            } catch (DocumentException e) {
                throw new BusinessException(e);
            }
            Element rootElm = doc.getRootElement();
            if (rootElm == null) {
                throw new BusinessException("FormList所代表的视图列表节点不存在");
            }
            // Only direct children named Form are read; index 0 is passed as the first view, which
            // gives it one extra default operation.
            List tempFormViews = rootElm.elements("Form");
            for (int i = 0; i < tempFormViews.size(); i++) {
                Object objElm = tempFormViews.get(i);
                FormViewBean formViewBean = this.initFormView((Element)objElm, (i == 0 ? true : false));
                formViewBean.setFormBeanId(definition.getId());
                // The view is cached under its id after any regeneration and before the next Form
                // is parsed, so a later Form with the same id collides here and receives a new id.
                formCacheManager.addView(formViewBean.getId(), formViewBean);
                formBean.getAllViewList().add(formViewBean);
            }
        }
    }

    @Override
    public void fixDefinitionAttr(FormBean formBean, FormDefinition definition) throws BusinessException {
    }

    @Override
    public String getSourceType() {
        return null;
    }

    @Override
    public void initResource(FormBean formBean, FormResource resource) throws BusinessException {
    }

    @Override
    public void fixResourceList(FormBean formBean, List<FormResource> resources) throws BusinessException {
    }
    
    @Override
    public Integer getSort() {
        return 2;
    }

    /**
     * Required attributes are id, name and type, and a missing one throws BusinessException. An id
     * that is not numeric makes Long.parseLong throw NumberFormatException.
     */
    FormViewBean initFormView(Element aelement, boolean isFirstView) throws BusinessException {
        FormViewBean tempFormViewBean = null;
        FormAuthViewBean operation = null;
        Attribute tempAttribute = aelement.attribute("id");
        if (tempAttribute != null) {
            tempFormViewBean = new FormViewBean();
            tempFormViewBean.setId(Long.parseLong(tempAttribute.getValue()));
            // When the cache already holds a view with this id, the id is replaced by
            // UUIDUtil.getUUIDLong(), and the operations below take the replaced id.
            if(formCacheManager.getView(tempFormViewBean.getId()) != null){//判断下id有没有重复过,如果重复就重新生成一个
                tempFormViewBean.setId(UUIDUtil.getUUIDLong());
                
            }
        } else {
            throw new BusinessException("FormViewBean 的 id 属性没有定义");
        }
        tempAttribute = aelement.attribute("name");
        if (tempAttribute != null) {
            tempFormViewBean.setFormViewName(FormCharset.getInstance().selfXML2JDK(tempAttribute.getValue()));
        } else {
            throw new BusinessException("FormViewBean 的 name 属性没有定义");
        }
        tempAttribute = aelement.attribute("type");
        if (tempAttribute != null) {
            tempFormViewBean.setFormViewType(FormCharset.getInstance().selfXML2JDK(tempAttribute.getValue()));
        } else {
            throw new BusinessException("FormViewBean 的 type 属性没有定义");
        }
        tempAttribute = aelement.attribute("relviewid");
        // A missing attribute, or a value that StringUtil.checkNull flags, stores 0L as the
        // related view id.
        if (tempAttribute != null && !StringUtil.checkNull(tempAttribute.getValue())) {
            tempFormViewBean.setRelViewId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(tempAttribute.getValue())));
        } else {
            tempFormViewBean.setRelViewId(0L);
        }
        // Only the first View under ViewList is read, and it supplies the file name and content
        // type.
        Element viewList = aelement.element("ViewList");
        if (viewList != null) {
            Element view = viewList.element("View");
            Attribute tempAttr = view.attribute("viewfile");
            tempFormViewBean.setFormViewFileName(FormCharset.getInstance().selfXML2JDK(tempAttr.getValue()));
            tempAttr = view.attribute("viewtype");
            tempFormViewBean.setFormViewContentType(FormCharset.getInstance().selfXML2JDK(tempAttr.getValue()));
        }
        Element operationElement = aelement.element("OperationList");
        // Without an OperationList the view is returned with no operations.
        List operationLstElement = operationElement == null ? null : operationElement.elements("Operation");
        if (operationLstElement != null) {
            for (int i = 0; i < operationLstElement.size(); i++) {
                Object obj = operationLstElement.get(i);
                operation = this.initFormAuthorization((Element)obj);
                operation.setFormViewId(tempFormViewBean.getId());
                // For the first view, indexes 0 to 2 are default, so four operations get true,
                // true, true, false; every other view gets only indexes 0 and 1 as default.
                if (isFirstView) {
                    operation.setDefaultAuth((i <= 2 ? true : false));
                } else {
                    operation.setDefaultAuth((i < 2 ? true : false));
                }
                tempFormViewBean.addAuthorizaton(operation);
                // Operations keep the id read from their XML and are cached under it without the
                // collision check that views get.
                formCacheManager.addAuthView(operation.getId(), operation);
            }
        }

        return tempFormViewBean;
    }

    /**
     * Every attribute is optional, and a missing one leaves that field unset; only a null element
     * throws.
     */
    private FormAuthViewBean initFormAuthorization(Element element) throws BusinessException {
        if (element == null) {
            throw new BusinessException();
        }
        FormAuthViewBean tempformAuthorizationBean = new FormAuthViewBean();
        Attribute tempAttr = element.attribute("id");
        if (tempAttr != null) {
            tempformAuthorizationBean.setId(Long.valueOf(tempAttr.getValue()));
        }
        tempAttr = element.attribute("name");
        if (tempAttr != null) {
            tempformAuthorizationBean.setName(FormCharset.getInstance().selfXML2JDK(tempAttr.getValue()));
        }
        tempAttr = element.attribute("filename");
        if (tempAttr != null) {
            tempformAuthorizationBean.setFileName(FormCharset.getInstance().selfXML2JDK(tempAttr.getValue()));
        }
        tempAttr = element.attribute("type");
        if (tempAttr != null) {
            tempformAuthorizationBean.setType(FormCharset.getInstance().selfXML2JDK(tempAttr.getValue()));
        }
        tempAttr = element.attribute("delete");
        if (tempAttr != null) {
            String value = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
            // Any converted value other than exactly "false" sets FORM_AUTH_DELETE_FLAG to "true";
            // when the attribute is absent, no flag is set.
            if (!"false".equals(value)) {
                tempformAuthorizationBean.putExtraAttr("FORM_AUTH_DELETE_FLAG", "true");
            }
        }
        
        tempAttr = element.attribute("phoneviewid");
        if (tempAttr != null) {
            String value = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
            // Long.valueOf throws NumberFormatException when the converted value is not numeric.
            tempformAuthorizationBean.setPhoneViewId(Long.valueOf(value));
        }
        
        return (tempformAuthorizationBean);
    }
}
