/*
 * Loads the stored query definitions of a form as one sort-ordered step of form definition
 * initialization. The query XML is parsed, and each Query element becomes a FormQueryBean, except
 * the RELEVANT_FLOW_QUERY type, which is skipped. Each kept query is added to the form's list,
 * cached by id, and given its authorization records, which are read once for the whole form and
 * matched by module id. An XML parse error is logged with the form id and rethrown as a
 * BusinessException.
 */
package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.manager.FormBaseAppDefinitionInitManagerImpl;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.List;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FormQueryInitManagerImpl extends FormBaseAppDefinitionInitManagerImpl {
	private static final Log LOGGER = CtpLogFactory.getLog(FormQueryInitManagerImpl.class);
	/**
	 * Receives every loaded query by id through addQuery.
	 */
	private FormCacheManager formCacheManager;
	/**
	 * Supplies the stored authorization records of the form's query module.
	 */
	private FormAuthModuleDAO formAuthModuleDAO;

	public FormAuthModuleDAO getFormAuthModuleDAO() {
		return formAuthModuleDAO;
	}

	public FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
	@Override
	public void initDefinitionAttr(FormBean formBean,FormDefinition definition) throws BusinessException{
		// A form whose query info is null or empty per checkNull loads no queries.
		if( !StringUtil.checkNull(definition.getQueryInfo())){
			try {
				//xml解析
				Document doc =  DocumentHelper.parseText(definition.getQueryInfo().replace("&nbsp;", " "));
				Element rootElement=doc.getRootElement();
				//遍历每个查询情况.进行类容填充
				@SuppressWarnings("unchecked")
				List<Element> queryList =  rootElement.elements("Query");

				// One lookup fetches all query authorizations of the form. A record whose module
				// id matches no kept query is ignored.
				List<FormModuleAuth> moduleAuthList = formAuthModuleDAO.selectByFormIdAndModuleType(formBean.getId(),Enums.FormModuleAuthModuleType.Query.getKey());

				for (Element e : queryList) {
					FormQueryBean formQueryBean = new FormQueryBean(formBean);
					formQueryBean.loadFromXml(e);
					// This type is skipped before it is added to the list or the cache.
					if(formQueryBean.getType()==Enums.FormQueryType.RELEVANT_FLOW_QUERY.getKey()){
						continue;
					}
					formBean.getFormQueryList().add(formQueryBean);
					formCacheManager.addQuery(formQueryBean.getId(),formQueryBean);
					if(Strings.isNotEmpty(moduleAuthList)){
						for(FormModuleAuth formModuleAuth: moduleAuthList){
							if(formModuleAuth.getModuleId().equals(formQueryBean.getId())){
								formQueryBean.getModuleAuthList().add(formModuleAuth);
							}
						}
					}
				}
			} catch (DocumentException e) {
				LOGGER.error("加载查询时异常："+formBean.getId(), e);
				throw new BusinessException(e);
			}
		}
	}


	/**
	 * Nothing is fixed up for queries after the definition is loaded.
	 */
	@Override
	public void fixDefinitionAttr(FormBean formBean, FormDefinition definition) throws BusinessException {

	}

	@Override
	public Integer getSort() {

		// This is the fixed sort key of this step among the definition init managers.
		return 3;
	}

	public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
		this.formAuthModuleDAO = formAuthModuleDAO;
	}
}
