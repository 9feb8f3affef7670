/*
 * Parses the XML field definition stored on a form definition into table and field beans, attaches
 * them to the form and registers each of them in the form cache. initDefinitionAttr reads the root
 * element and calls initFormTable for each Table element with a running index. initFormTable reads
 * the table attributes and its FieldList, building each Field through initFormField and linking
 * the field to its table. The other lifecycle hooks have empty bodies, so this class acts only
 * through initDefinitionAttr. formCacheManager must be injected before parsing, because both table
 * and field registration use it.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.modules.engin.manager.FormBaseEnginDefinitionInitManagerImpl;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.io.StringReader;
import java.util.List;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class FormFieldInitManagerImpl extends FormBaseEnginDefinitionInitManagerImpl {
	
	private static final Log LOGGER = CtpLogFactory.getLog(FormFieldInitManagerImpl.class);
	
	private FormCacheManager formCacheManager;
	
	public FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	@Override
	public String getSourceType() {
		return null;
	}

	@Override
	public Integer getSort() {
		return 1;
	}

	@Override
	public void initResource(FormBean formBean, FormResource resourcePo) throws BusinessException {
	}

	@Override
	public void initDefinitionAttr(FormBean formBean, FormDefinition definitionPo) throws BusinessException {
		// With no field info, this step adds no tables to the form and throws nothing.
		if(definitionPo.getFieldInfo() != null){
            
            Document doc;
			try {
				SAXReader reader = new SAXReader();
				// 不解析外部实体
				reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				doc = reader.read(new StringReader(definitionPo.getFieldInfo()));
			} catch (DocumentException e) {
				LOGGER.warn("错误的字段信息："+definitionPo.getFieldInfo());
				// A malformed document is logged in full at warn level and rethrown wrapped, with
				// the definition name as the message.
				throw new BusinessException(definitionPo.getName(), e);
			}
	        
	        Element rootElm = doc.getRootElement();
	        if(rootElm == null){
	            throw new BusinessException("Define 节点不存在 ");
	        }

	    	// Only direct Table children of the root are read; other elements are ignored.
	    	List tableList = rootElm.elements("Table");
	    	// index counts tables in document order from 0. It becomes both the table's index and
	    	// the owner table index of each of its fields, so the first Table gets 0 and the
	    	// second gets 1.
	    	int index = 0;
    		for(Object objElm : tableList){
	    		Element tableBeanElm = (Element)objElm;
	    		
	    		if(tableBeanElm == null){
	    			throw new BusinessException("Table节点没有传入");
	    		}
	    		FormTableBean tableBean = initFormTable(tableBeanElm,formBean.getId(),index);
	    		index++;
	    		// The table is cached under its name before it is appended to the form's list, so
	    		// it stays cached even if a later table fails and the method throws.
	    		formCacheManager.addTable(tableBean.getTableName(), tableBean);
	    		formBean.getTableList().add(tableBean);
	    	}
        }
	}

	@Override
	public void fixDefinitionAttr(FormBean formBean, FormDefinition definitionPo) throws BusinessException {
	}

	@Override
	public void fixResourceList(FormBean formBean, List<FormResource> resourcePoList) throws BusinessException {
	}

	/**
	 * Required items are the id, name, tabletype, onwertable and onwerfield attributes plus a
	 * FieldList child; if any is missing, a BusinessException is thrown. display is optional.
	 * String values pass through FormCharset's selfXML2JDK before they are stored.
	 */
	FormTableBean initFormTable(Element aelement,Long formId, int tableIndex) throws BusinessException{
		if(aelement == null){
			throw new BusinessException("Table节点没有传入");
		}
		
		FormTableBean tempFormTableBean = new FormTableBean();
		Attribute fattrib = aelement.attribute("id");
		if(fattrib == null){
			throw new BusinessException("Table 的 id 属性未定义");
		}
		else{
			// The id is parsed only when StringUtil.checkNull returns false for it. A value that
			// is not a valid long throws NumberFormatException rather than BusinessException.
			if(!StringUtil.checkNull(fattrib.getValue())){
				tempFormTableBean.setId(Long.parseLong(fattrib.getValue()));
			}
		}
		
		fattrib = aelement.attribute("name");
		if(fattrib == null){
			throw  new BusinessException("Table 的 name 属性未定义");
		}
		else{
			tempFormTableBean.setTableName(FormCharset.getInstance().selfXML2JDK(fattrib.getValue()));
		}
		        	
		fattrib = aelement.attribute("display");
		if(fattrib != null){
			tempFormTableBean.setDisplay(FormCharset.getInstance().selfXML2JDK(fattrib.getValue()));
		}
		
		fattrib = aelement.attribute("tabletype");
		if(fattrib == null){
			throw new BusinessException("Table 的 tabletype 属性未定义");
		}
		else{
			tempFormTableBean.setTableType(FormCharset.getInstance().selfXML2JDK(fattrib.getValue()));
		}
		
		fattrib = aelement.attribute("onwertable");
		if(fattrib == null){
			throw new BusinessException("Table 的 ownerTable 属性未定义");
		}
		else{
			tempFormTableBean.setOwnerTable(FormCharset.getInstance().selfXML2JDK(fattrib.getValue()));
		}
		
		fattrib = aelement.attribute("onwerfield");
		if(fattrib == null){
			throw new BusinessException("Table 的 onwerfield 属性未定义");
		}
		else{
			tempFormTableBean.setOwnerField(FormCharset.getInstance().selfXML2JDK(fattrib.getValue()));
		}
		
		// FieldList must be present but may be empty, which gives a table with no fields.
		Element ftempele = aelement.element("FieldList");
		if(ftempele == null){
			throw new BusinessException("FieldList节点没有传入");
		}
		
		tempFormTableBean.setFormId(formId);
		tempFormTableBean.setTableIndex(tableIndex);
		List fieldlist = ftempele.elements("Field");
		for(Object fitem : fieldlist){
			ftempele = (Element) fitem;
			FormFieldBean tempFieldBean = initFormField(ftempele);
			
			// Conditions are fetched from the cache by the id that initFormField parsed from the
			// id attribute.
			tempFieldBean.setFormConditionList(formCacheManager.getFieldFormulaCondition(tempFieldBean.getId()));
			tempFieldBean.setOwnerTableName(tempFormTableBean.getTableName());
			tempFieldBean.setOwnerTableIndex(tableIndex);
			
			// Relation fields are forced to a text input with an empty format type and field
			// length "20", overriding whatever the XML gave.
			if(tempFieldBean.isRelationField()){
				//关联表单字段显示为文本框
				tempFieldBean.setInputType("text");
				tempFieldBean.setFormatType("");
				tempFieldBean.setFieldLength("20");
			}
			
			// Constant fields are parsed but dropped: they are neither added to the table nor
			// cached.
			if(!tempFieldBean.isConstantField()){
				tempFormTableBean.addFormField(tempFieldBean);
				formCacheManager.addField(tempFieldBean.getId(), tempFieldBean);
			}
		}
		return tempFormTableBean;
	}
	
	/**
	 * name and fieldtype are required. Other attributes are optional, and the bean keeps its
	 * defaults when they are absent. Only id is stored without selfXML2JDK conversion.
	 */
	private FormFieldBean initFormField(Element aelement) throws BusinessException{
        if(aelement == null){
            throw new BusinessException("FieldInput节点没有传入！");
        } 
        FormFieldBean tempFormFieldBean = new FormFieldBean();
        Attribute fattrib = null;
        
        fattrib = aelement.attribute("name");
        if(fattrib == null){
            throw new BusinessException("FieldInput 的 name 属性未定义");
        }
        else{
            tempFormFieldBean.setName(FormCharset.getInstance().selfXML2JDK(fattrib.getValue()));
        }
        fattrib = aelement.attribute("id");
        if(fattrib != null){
            // A non-numeric id throws NumberFormatException.
            tempFormFieldBean.setId(Long.parseLong(fattrib.getValue()));
        }
        fattrib = aelement.attribute("display");
        if(fattrib != null){
            tempFormFieldBean.setDisplay(FormCharset.getInstance().selfXML2JDK(fattrib.getValue()));
        }
        
        fattrib = aelement.attribute("fieldtype");
        if(fattrib == null){
            throw new BusinessException("FieldInput 的 fieldType 属性未定义");
        }
        else{
            tempFormFieldBean.setFieldType(FormCharset.getInstance().selfXML2JDK(fattrib.getValue()));
        }

        fattrib = aelement.attribute("fieldlength");
        // A missing or blank fieldlength leaves both the length and the digit count unset.
        if(fattrib != null && Strings.isNotBlank(fattrib.getValue())){
            String fl = FormCharset.getInstance().selfXML2JDK(fattrib.getValue());
        	
            // Separates length from digits: "10,2" gives length "10" and digits "2", while "20"
            // gives length "20" and digits "0".
            if(fl.contains(",")){
            	tempFormFieldBean.setFieldLength(fl.split(",")[0]);
            	tempFormFieldBean.setDigitNum(fl.split(",")[1]);
            }
            else{
            	tempFormFieldBean.setFieldLength(fl);
            	tempFormFieldBean.setDigitNum("0");
            }
        }
        
        fattrib = aelement.attribute("is_null");
        if(fattrib != null){
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
            // such as "1" or "yes", gives false. The same holds for is_primary.
            tempFormFieldBean.setNull(Boolean.parseBoolean(FormCharset.getInstance().selfXML2JDK(fattrib.getValue())));
        }
        
        fattrib = aelement.attribute("is_primary");
        if(fattrib != null){
            tempFormFieldBean.setPrimary(Boolean.parseBoolean(FormCharset.getInstance().selfXML2JDK(fattrib.getValue())));
        }
        
        fattrib = aelement.attribute("classname");
        if(fattrib != null){
            tempFormFieldBean.setClassName(FormCharset.getInstance().selfXML2JDK(fattrib.getValue()));
        }
        
        fattrib = aelement.attribute("barcode");
        if(fattrib != null){
            tempFormFieldBean.setBarcodeAttr(FormCharset.getInstance().selfXML2JDK(fattrib.getValue()));
        }
        
        fattrib = aelement.attribute("mappingField");
        if(fattrib != null){
            tempFormFieldBean.setMappingField(FormCharset.getInstance().selfXML2JDK(fattrib.getValue()));
        }
        
        return tempFormFieldBean;
    }
}
