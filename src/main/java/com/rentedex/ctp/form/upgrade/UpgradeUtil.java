/*
 * Runs one-off upgrades of form data. isUpgradedV5 and setUpgradedV5 read and write an upgrade
 * flag in ctp_config, and cache it in the static upgradeTag. upgradeFormView first parses every
 * form's schema into formGroupInfoMap through getViewXML, then turns each view's XSL into HTML and
 * either passes it to the cache manager or updates form_resource in one batch.
 * upgradeUnflowContentData fills ctp_content_all and form relation records for forms without a
 * workflow. upgradeColumType changes one field's type in the stored XML definitions and in the
 * physical table column.
 */
package com.rentedex.ctp.form.upgrade;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.CtpDynamicDataSource;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.html.HTMLUtil;
import com.rentedex.ctp.form.util.infopath.InfoPathGroup;
import com.rentedex.ctp.form.util.infopath.InfopathManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

import www.seeyon.com.utils.UUIDUtil;

public class UpgradeUtil {

	private final static Log LOGGER = CtpLogFactory.getLog(UpgradeUtil.class);

	//数据库字段类型升级成功，是否可以启动升级功能
	public static boolean upgradeTag = false;// false:未设置升级成功
	public static boolean upgradeIngTag = false;
    /**
     * Synchronized, so concurrent callers do not query at the same time; once upgradeTag is true
     * it returns at once without touching the database. The answer is false only when the 666666
     * row exists and the 55555 row's value is not "true", and that false is not cached. A missing
     * 666666 row or any exception falls through to the end and counts as upgraded.
     */
    public static synchronized boolean isUpgradedV5(){
    	if(upgradeTag){//已经升级成功
    		return true;
    	}
    	JDBCAgent agent =null;
    	try{
        	// The data source key must be set before the JDBCAgent is built. The finally block
        	// clears it even on the early returns.
        	CtpDynamicDataSource.setDataSourceKey(DataSourceName.BASE.getSource());
	    	agent =new JDBCAgent(true);
	    	agent.execute("select config_value from ctp_config where id=?",666666L);
	    	List<Map<String, Object>> results = agent.resultSetToList();
				if(null != results && results.size() > 0){
		    	agent.execute("select config_value from ctp_config where id=?",55555L);
		    	Map<String,Object> m =agent.resultSetToMap();
		    	// Comparing against the literal keeps a null or other text from counting as
		    	// upgraded.
		    	if("true".equals(m.get("config_value"))){//数据库字段类型已经升级成功
		    		upgradeTag =true;
		    		return true;
		    	}
		    	return false;//ctp_config中没有表示字段类型升级成功的记录 说明字段类型尚未升级
	    	}
    	}catch(Exception e){
    		LOGGER.error("T5升级标记读取失败", e);
    	}finally{
    		if(agent!=null){
    			agent.close();
    		}
    		CtpDynamicDataSource.clearDataSourceKey();
    	}
    	// Reached when the 666666 row is absent or when the queries threw.
    	upgradeTag =true;
    	return true;//没有666666配置记录 视为字段类型已经升级
    }

	/**
	 * Upserts row 55555 with config_value 'true', then sets the static upgradeTag so later
	 * isUpgradedV5 calls skip the database. It returns true on every path, including when saving
	 * failed; on failure upgradeTag stays unchanged.
	 */
	public boolean setUpgradedV5(){
    	JDBCAgent agent =new JDBCAgent(true);
    	try{
	    	int count=0;
	    	agent.execute("select config_value from ctp_config where id=?",55555L);
	    	// The row count decides between the update and insert branches below.
	    	count=agent.resultSetToList().size();
	    	if(count>0){//update
	    		agent.execute("update ctp_config set config_value='true' where id=?",55555L);
	    	}else{//insert
	    		// org_account_id is fixed at 1 in the SQL itself; the five parameters follow the
	    		// column order before it.
	    		String sqlString="insert into ctp_config(id,config_category,config_item,config_value,create_date,org_account_id) values(?,?,?,?,?,1)";
	    		List<Object> params=new ArrayList<Object>();
	    		params.add(55555L);
	    		params.add("T5_upgrade");
	    		params.add("v350sp1tov50");
	    		params.add("true");
	    		params.add(new Timestamp(System.currentTimeMillis()));
	    		agent.execute(sqlString,params);
	    	}
	    	upgradeTag =true;
    	}catch(Exception e){
    		LOGGER.error("T5升级标记保存失败", e);
    		return true;//保存标志失败可忽略
    	}finally{
    		agent.close();
    	}
		return true;
	}

		/**
		 * Resolved lazily by getFormCacheManager. upgradeFormView calls the getter first and then
		 * uses this field directly, so the getter must run before those direct uses.
		 */
		private FormCacheManager formCacheManager;

	/**
	 * 升级原有的view
	 */
	public void upgradeFormView() throws Exception{
		// Joined with a view file name to form the resource_name: a view file "a.xsl" becomes
		// "/extend/OutViewFile/a.xsl".
		String prefx = "/extend/OutViewFile/";
		Map<String,String> viewcontentMap = new HashMap<String,String>();
		// The first pass parses every form before any view is converted. Forms whose schema cannot
		// be resolved get a null entry, and the second pass skips them.
		List<FormBean> forms = getFormCacheManager().getFormList();
		for(FormBean form : forms){//首先循环获取formBean
			InfoPathGroup schemaElement = this.getViewXML(form);
			formGroupInfoMap.put(form.getId(), schemaElement);
		}
		InfopathManager infopathManager = new InfopathManager();
		for(FormBean form : forms){
			InfoPathGroup schemaElement = formGroupInfoMap.get(form.getId());
			if(schemaElement == null){
				continue;
			}
			for (FormViewBean viewBean : form.getFormViewList()) {
				String  xsl = viewBean.getFormViewContent();
				if(xsl==null){continue;}
				// Content that starts with "<div" is already HTML and is never re-rendered. It
				// only goes to transStyleUpgrade when it lacks the formStyleHasUpgrade marker and
				// a matching resource exists.
				if(xsl.indexOf("<div")==0){//以div开头的旧样式
					//添加viewbean数据库
					if(xsl.indexOf("formStyleHasUpgrade")==-1){
						//根据resourcename查询资源
				    	List<FormResource> resources = formCacheManager.findByFormIdAndResourceName(form.getId(),prefx+ viewBean.getFormViewFileName());
				    	if(resources.size() > 0){
				    		formCacheManager.transStyleUpgrade(form, viewBean ,resources.get(0));
				    	}
					}
					continue;
				}else{
					//从schema转过来的
					xsl = HTMLUtil.getFixedViewContent(xsl,schemaElement, form,(String) schemaElement.getExtraAttr("rootElement"));
				}
				//xsl转html
				String tempHtml = infopathManager.getViewHtml(form, (String) schemaElement.getExtraAttr("rootElement") , schemaElement,xsl );
				if(tempHtml!=null){
					// Three outcomes follow. With no marker and no resource, the HTML is queued
					// for the batch update. With no marker and a resource, it goes to
					// transStyleUpgrade. With the marker present, it is queued as well. In every
					// case viewBean gets the new content in memory.
					if(tempHtml.indexOf("formStyleHasUpgrade")==-1){
						//添加viewbean数据库
						//根据resourcename查询资源
				    	List<FormResource> resources = formCacheManager.findByFormIdAndResourceName(form.getId(),prefx+ viewBean.getFormViewFileName());
				    	if(resources.isEmpty()){
				    		// The key is formId + "_" + resource name. The split("_", 2) below
				    		// cuts only at the first underscore, so
				    		// "123_/extend/OutViewFile/v_1.xsl" gives "123" and
				    		// "/extend/OutViewFile/v_1.xsl".
				    		String key =form.getId()+"_"+prefx+viewBean.getFormViewFileName();
				    		viewcontentMap.put(key, tempHtml);
				    		viewBean.setFormViewContent(tempHtml);
				    		continue;
				    	}else{
				    		viewBean.setFormViewContent(tempHtml);
				    		formCacheManager.transStyleUpgrade(form, viewBean ,resources.get(0));
				    	}
					}else{
						 String key =form.getId()+"_"+prefx+viewBean.getFormViewFileName();
						 viewcontentMap.put(key, tempHtml);
						 viewBean.setFormViewContent(tempHtml);
					}
				}
			}
		}
		//批量更新
		JDBCAgent jdbcAgent = new JDBCAgent(true);
		try {
			// The batch follows the order prepare, add, execute. A failure is logged and not
			// rethrown, while the view beans already carry the new content.
			jdbcAgent.batch1Prepare("update form_resource set content=? where FORM_ID=? and RESOURCE_NAME=?");
			for (Entry<String, String> entry:viewcontentMap.entrySet()) {
		         List<Object> params= new ArrayList<Object>();
		         String[] keys =entry.getKey().split("_", 2);
		         params.add(entry.getValue());
		         params.add(Long.parseLong(keys[0]));
		         params.add(keys[1]);
	 			jdbcAgent.batch2Add(params);
			}
			jdbcAgent.batch3Execute();
			LOGGER.info("转换原有xsl样式成html... ...成功");
		} catch (Exception e) {
			LOGGER.error("转换原有xsl样式成html... ...失败",e);
		} finally{
			jdbcAgent.close();
		}
	}


	/**
	 * 升级无流程表单
	 * @param jdbc
	 * @param form
	 * @throws Exception
	 */
	public void upgradeSingleUnflowContentData(JDBCAgent jdbc,FormBean form) throws Exception{
		// Only baseInfo and manageInfo forms are handled. It looks for this form's template
		// content row, marked by MODULE_TEMPLATE_ID -1 with CONTENT_TEMPLATE_ID equal to the form
		// id.
		if(null != form && (form.getFormType() == Enums.FormType.baseInfo.getKey() || form.getFormType() == Enums.FormType.manageInfo.getKey())){
			jdbc.execute("select id from ctp_content_all where MODULE_TEMPLATE_ID=-1 and CONTENT_TEMPLATE_ID="+form.getId());
			List<Map<String, Object>> contentTemplateIds = jdbc.resultSetToList();
			Long contentTemplateId = 0l;
			List<List<Object>> templateContentDatas = null;
			// With no template row yet, it builds one new row per unflow template binding, each
			// with a fresh UUID. contentTemplateId ends as the last generated id, and the data
			// rows will reference that id. With no bindings, templateContentDatas stays null and
			// contentTemplateId stays 0.
			if(contentTemplateIds == null || contentTemplateIds.isEmpty()){
				Map<String, FormBindAuthBean> templateMap = form.getBind().getUnFlowTemplateMap();
				if(!templateMap.isEmpty()){
					Iterator<Entry<String, FormBindAuthBean>> iteb = templateMap.entrySet().iterator();
					while(iteb.hasNext()){
						Entry<String, FormBindAuthBean> entry = iteb.next();
						if(templateContentDatas == null){
							templateContentDatas = new ArrayList<List<Object>>();
						}
						List<Object> templateContentData = new ArrayList<Object>();
						contentTemplateId = UUIDUtil.getUUIDLong();
						// The values follow the insert column order in upgradeContentData: the
						// owner and create date fill both the creator and modifier columns, and
						// MODULE_ID is the binding id. The rest are MODULE_TEMPLATE_ID -1, empty
						// CONTENT, null CONTENT_DATA_ID, CONTENT_TEMPLATE_ID as the form id, TITLE
						// as the form name, and SORT 0.
						templateContentData.add(contentTemplateId);
						templateContentData.add(form.getOwnerId());
						templateContentData.add(form.getCreateDate());
						templateContentData.add(form.getOwnerId());
						templateContentData.add(form.getCreateDate());
						if(form.getFormType()==Enums.FormType.baseInfo.getKey()){
							templateContentData.add(ModuleType.unflowBasic.getKey());
						}else{
							templateContentData.add(ModuleType.unflowInfo.getKey());
						}
						templateContentData.add(entry.getValue().getId());
						templateContentData.add(-1);
						templateContentData.add(MainbodyType.FORM.getKey());
						templateContentData.add("");
						templateContentData.add(null);
						templateContentData.add(form.getId());
						templateContentData.add(form.getFormName());
						templateContentData.add(0);
						templateContentDatas.add(templateContentData);
					}
				}
			}else{
				// An existing template row is reused through its first id. A blank id leaves
				// contentTemplateId at 0.
				String strId = String.valueOf(contentTemplateIds.get(0).get("id"));
				if(!StringUtil.checkNull(strId)){
					contentTemplateId = Long.parseLong(strId);
				}

			}
			upgradeContentData(form,templateContentDatas,contentTemplateId,jdbc);
		}

	}


	/**
	 * 升级所有无流程表单
	 */
	public void upgradeUnflowContentData(){
		// One JDBCAgent serves all forms. The first exception stops the loop for the forms that
		// remain, and the success message is logged after the finally block either way.
		FormCacheManager  manager = this.getFormCacheManager();
		List<FormBean> forms = manager.getFormList();
		JDBCAgent jdbc = new JDBCAgent(true);
		try{
			for(FormBean form:forms){
				upgradeSingleUnflowContentData(jdbc,form);
			}
		}catch(BusinessException e){
			LOGGER.error(e.getMessage(),e);
		}catch(Exception e){
			LOGGER.error(e.getMessage(),e);
		}finally{
			jdbc.close();
		}
		LOGGER.info("升级无流程ctp_content_all成功！");
	}

	/**
	 * Expects the alias "count" in the result; parsing through toString accepts whatever numeric
	 * type the driver returns.
	 */
	private int findCount(JDBCAgent jdbcAgent,String table)throws Exception{
		int count=0;
		String sql="select count(*) as count from "+table;

		jdbcAgent.execute(sql);
		Map result=jdbcAgent.resultSetToMap();
		Object object=result.get("count");
		count=Integer.parseInt(object.toString());
		return count;
	}

	/**
	 * Pages have 10000 rows, and it returns null once (current-1)*10000 >= count. For count 25000,
	 * pages 1 to 3 are returned and page 4 gives null because 30000 >= 25000. For count 0, the
	 * first call already returns null. needTotal is false, so paging does not run its own count.
	 */
	private FlipInfo next(int current,int count){
		int pageSize=10000;
		if((current-1)*pageSize>=count){
			return null;
		}
		FlipInfo fpi=new FlipInfo();
		fpi.setNeedTotal(false);
		fpi.setTotal(count);
		fpi.setPage(current);
		fpi.setSize(pageSize);
		return fpi;
	}

	private void upgradeContentData(FormBean form,List<List<Object>> templateContentDatas,Long contentTemplateId,JDBCAgent jdbc) throws Exception{
		// Selects only master rows that no content row of this form references yet, so a rerun
		// skips rows already upgraded.
		String selectFormDataSql="select id,start_member_id,start_date,modify_member_id,modify_date from "+form.getMasterTableBean().getTableName()+" where id not in (select content_data_id from ctp_content_all where content_data_id is not null and content_template_id='"+form.getId()+"')";

		String sql="insert into ctp_content_all(ID,CREATE_ID,CREATE_DATE,MODIFY_ID,MODIFY_DATE,MODULE_TYPE,MODULE_ID,MODULE_TEMPLATE_ID,CONTENT_TYPE,CONTENT,CONTENT_DATA_ID,CONTENT_TEMPLATE_ID,TITLE,SORT) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// The count covers the whole master table, including rows already upgraded. Later pages
		// can therefore come back empty, and the isNotEmpty check skips them.
		int count = findCount(jdbc,form.getMasterTableBean().getTableName());
		LOGGER.info("表单名称－－>"+form.getFormName()+"---id-->"+form.getId()+"的正文升级开始－－数据总数--->"+count);

		boolean hasPrepare=false;

		// Template rows are inserted and executed first, and the same prepared statement is then
		// reused for data rows. hasPrepare keeps it from being prepared twice.
		if(Strings.isNotEmpty(templateContentDatas)){
			jdbc.batch1Prepare(sql);
			hasPrepare=true;
			for(List<Object> templateContent : templateContentDatas){
				jdbc.batch2Add(templateContent);
			}
			jdbc.batch3Execute();
		}

		boolean hasData=false;

		if(!hasPrepare){
			jdbc.batch1Prepare(sql);
		}

		int current=0;
		while(true){
			current++;
			FlipInfo fpi=next(current,count);
			LOGGER.info("---10000条一页当前第>"+current+"<页");
			if(fpi==null){
				break;
			}else{
				// Rows inserted in earlier pages drop out of the filtered query, so the first page
				// always holds the next rows still to be upgraded.
				fpi.setPage(1);
				jdbc.findByPaging(selectFormDataSql, fpi);
				List<Map<String, Object>> dataList = fpi.getData();
				if(Strings.isNotEmpty(dataList)){
					for(int i=0;i<dataList.size();i++){
						Map<String, Object> rowDataMap = dataList.get(i);
						List<Object> values = new ArrayList<Object>();
						// Each master row yields one content row with a fresh id and the row's own
						// creator and modifier. MODULE_ID and CONTENT_DATA_ID both carry the
						// master row id, and MODULE_TEMPLATE_ID carries contentTemplateId.
						values.add(UUIDUtil.getUUIDLong());
						values.add(rowDataMap.get("start_member_id"));
						values.add(rowDataMap.get("start_date"));
						values.add(rowDataMap.get("modify_member_id"));
						values.add(rowDataMap.get("modify_date"));
						if(form.getFormType()==Enums.FormType.baseInfo.getKey()){
							values.add(ModuleType.unflowBasic.getKey());
						}else{
							values.add(ModuleType.unflowInfo.getKey());
						}
						values.add(rowDataMap.get("id"));
						values.add(contentTemplateId);
						values.add(MainbodyType.FORM.getKey());
						values.add("");
						values.add(rowDataMap.get("id"));
						values.add(form.getId());
						values.add(form.getFormName());
						values.add(0);
						jdbc.batch2Add(values);
					}
					jdbc.batch3Execute();
					hasData=true;
				}
			}
		}

		// Relation records are rebuilt only when this run inserted at least one page of content
		// rows.
		if(hasData){
			upgradeUnflowFormRelationRecord(form,jdbc);
		}

	}



	/**
	 * For each RELATIONFORM field it runs an INSERT ... SELECT that copies col_quoteform_record
	 * rows into FORM_RELATION_RECORD. It joins them to this form's content rows on MODULE_ID =
	 * colsummary_id and matches FIELD_NAME 'my:' + display name. It reuses b.ID as the record id
	 * and maps type 2 to 37, 3 to 36 and anything else to 1. A failing field is logged and the
	 * loop continues, and the success line is logged after the catch as well.
	 */
	private void upgradeUnflowFormRelationRecord(FormBean form,JDBCAgent jdbc){
		for(FormFieldBean formFieldBean : form.getAllFieldBeans()){
			if(FormFieldComBean.FormFieldComEnum.RELATIONFORM == formFieldBean.getInputTypeEnum()){
			     String updateSql= "insert into FORM_RELATION_RECORD(ID,FROM_MASTERDATA_ID,TO_MASTERDATA_ID,STATE,FIELD_NAME,FORM_TYPE,TYPE,MEMBER_ID,FROM_SUBDATA_ID,TO_SUBDATA_ID)"+
			    		 " Select b.ID,CONTENT_DATA_ID,ref_colsummary_id,STATE,'"+formFieldBean.getName()+"',case type when 2 then 37 when 3 then 36 else 1 end,1,MEMBER_ID,sub_record_id,0 "+
				    	 "FROM CTP_CONTENT_ALL a LEFT JOIN "+
				         " col_quoteform_record b on a.MODULE_ID=b.colsummary_id"+
				         " where b.type is not null "+
				         " and b.FIELD_NAME='my:"+formFieldBean.getDisplay()+"' and a.CONTENT_TEMPLATE_ID="+form.getId();
			     try{
			    	 jdbc.execute(updateSql);
			     }catch(Exception e){
			         LOGGER.error("升级无流程表单的关联表单数据穿透报错!",e);
			     }
		         LOGGER.info("升级无流程表单的关联表单数据穿透成功!");
			}
		}
		// This runs over the whole table, not only this form's records, and it runs on every call.
		String sql="update form_relation_record set from_subdata_id = 0 where from_subdata_id is null";
		try{
			jdbc.execute(sql);
		}catch(Exception e){
			LOGGER.error("升级关联表单from_subdata_id为null的数据报错!",e);
		}
	}

	/*** 表单id对应的解析后的View xml */
	private Map<Long,InfoPathGroup>formGroupInfoMap = new HashMap<Long,InfoPathGroup>();

	/**
	 * Returns "" when the form has no myschema.xsd resource, so the indexOf in getViewXML runs on
	 * an empty string.
	 */
	private String getSchemaContentByFormId(long formId,JDBCAgent jdbcAgent) throws Exception{
		String sql = "select content from form_resource where form_id="+formId+" and resource_name='myschema.xsd'";
		jdbcAgent.execute(sql);
		String result = "";
		List<Map<String, Object>> res = jdbcAgent.resultSetToList();
		if(null != res && res.size() > 0){
			result = (String)res.get(0).get("content");
		}
		return result;
	}

	/**
	 * The root element is "myFields" when the schema contains name="myFields". Otherwise it is
	 * read from manifest.xsf: the first file entry whose name ends in .xsd and has a
	 * fileProperties property named rootElement supplies the value. It returns null when no root
	 * is found or when anything throws.
	 */
	private InfoPathGroup getViewXML(FormBean form){
		JDBCAgent jdbcAgent = new JDBCAgent(true);
		try{
			String schemaStr = getSchemaContentByFormId(form.getId(),jdbcAgent);
			InfopathManager infopathManager = new InfopathManager();

			//从manifest.xsf里获得rootElement
			InfoPathGroup infopathGroup = null;
			String rootElement = "";
			if(schemaStr.indexOf("name=\"myFields\"") == -1){
				String sql = "select content from form_resource where form_id="+ form.getId() +" and resource_name='manifest.xsf'";
				Document xsfdocument;
				Element root;
		        Element xsfpack;
		        Element xsfiles;
		        Element file;
		        Element fileProps;
		        Element propertyElement;
		        Iterator fileAttrIter;
		        Iterator attrIter;
		        Iterator fileIter;
		        Iterator propIter;
		        Attribute attribute;
		        String name = "";
		        int count = 0;
		        jdbcAgent.execute(sql);
		        List<Map<String, Object>> results = jdbcAgent.resultSetToList();
				if(null != results && results.size() > 0){
					String content = (String)results.get(0).get("content");
					SAXReader xsfReader = new SAXReader();
					// These features turn off external entities and external DTD loading while the
					// stored manifest XML is parsed.
					xsfReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xsfReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					xsfReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					xsfdocument = xsfReader.read(new StringReader(content));
			        root = xsfdocument.getRootElement();
			        attrIter = root.attributeIterator();
			        // The outer loop uses the root's attributes only as a repeat count, and each
			        // pass re-reads package/files. If the root has no attributes, nothing is
			        // searched. Every loop also stops as soon as rootElement is filled.
			        while (attrIter.hasNext() && StringUtil.checkNull(rootElement)){
			            attrIter.next();
			            xsfpack = root.element("package");
			            xsfiles = xsfpack.element("files");
			            fileIter = xsfiles.elementIterator("file");
			            while (fileIter.hasNext() && StringUtil.checkNull(rootElement)){
			                file = (Element) fileIter.next();
			                fileAttrIter = file.attributeIterator();
			                while (fileAttrIter.hasNext() && StringUtil.checkNull(rootElement)){
			                	attribute = (Attribute) fileAttrIter.next();
			                    if (attribute.getName().equals("name")){
			                        name = FormCharset.getInstance().selfXML2JDK(attribute.getValue());
			                        // Skips to the next attribute of the same file element.
			                        if (!name.endsWith(".xsd"))
			                            continue;
			                        fileProps = file.element("fileProperties");
			                        if (fileProps != null){
			                        	propIter = fileProps.elementIterator("property");
			                            while (propIter.hasNext() && StringUtil.checkNull(rootElement)){
			                                propertyElement = (Element) propIter.next();
			                                if (propertyElement.attribute("name").getValue().equals("rootElement"))
			                                    rootElement = FormCharset.getInstance().selfXML2JDK(propertyElement.attribute("value").getValue());
			                            }
			                        }
			                    }
			                }
			            }
			        }
				}

			}else{
				rootElement = "myFields";
			}
			if(!StringUtil.checkNull(rootElement)){
				// The rootElement extra attribute is read back in upgradeFormView for
				// HTMLUtil.getFixedViewContent and getViewHtml.
				infopathGroup = infopathManager.getViewXML(schemaStr, rootElement);
				infopathGroup.putExtraAttr("rootElement", rootElement);
			}
			return infopathGroup;
		}catch(Exception ex){
			LOGGER.error("获取InfoPathGroup失败", ex);
		}finally{
			jdbcAgent.close();
		}
		return null;
	}

	private static void close(ResultSet rs,Statement stmt,Connection conn){
        try{
            if(rs != null)rs.close();
            if(stmt != null)stmt.close();
            if(conn != null)conn.close();
        }catch(SQLException e){
            LOGGER.error(e.getMessage(), e);
        }
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    /**
     * On first use it looks up the "formCacheManager" bean from AppContext, unless the setter
     * injected one earlier.
     */
    public FormCacheManager getFormCacheManager() {
        if(formCacheManager==null){
            formCacheManager=(FormCacheManager)AppContext.getBean("formCacheManager");
        }
        return formCacheManager;
    }

    /**
     *
     * @param dbType
     * @param formName
     * @param cloumName
     * @param cloumType
     * @return 升级结果提示
     */
    public String upgradeColumType(String dbType, String formName,String cloumName, String cloumType){
		// Acts on the first form whose name matches and the first field in it whose display equals
		// cloumName, and only when the source type is VARCHAR, DATETIME or TIMESTAMP. It sets
		// fieldtype in form_definition.field_info and type on the FieldInput element in the
		// property_type 103 form_resource row, then rebuilds the table column. The result is a
		// message string, with success only when flag was set.
		JDBCAgent agent=null;
		boolean flag = false;
		try{
			 List<FormBean> forms = getFormCacheManager().getFormList();
			 for(FormBean form : forms){
				if(form.getFormName().equals(formName)){
					// The agent is created only once a form name matches, so no connection is
					// opened when none does.
					if(agent == null){
						agent =new JDBCAgent(true);
					}
					List<FormFieldBean> list = form.getAllFieldBeans();
					for(FormFieldBean fb :list){
						if(fb.getDisplay().equals(cloumName)){
							String tableName = fb.getOwnerTableName();
							String colum = fb.getName();
							String fieldType =fb.getFieldType();
							if(!("VARCHAR".equals(fieldType) || "DATETIME".equals(fieldType) || "TIMESTAMP".equals(fieldType))){
								return "源字段类型不是文本、时间或者日期类型!";
							}
							String fieldLength = fb.getFieldLength();
							List<String> alterSqlList = new ArrayList<String>();
							//修改form_definition--field_info
							agent.execute("select field_info from form_definition where id=?",form.getId());
							List<Map<String, Object>> results = agent.resultSetToList();
				    		if(null != results && results.size() > 0){
								String dataDefine = (String)results.get(0).get("field_info");
								Element root=getRootElementByString(dataDefine);
								if(root==null){
									return "字段类型升级失败:所属表单字段域不存在";
								}
								Element field=(Element)root.selectSingleNode("Table/FieldList/Field[@name='"+colum+"']");
								if(field==null){
									return "字段类型升级失败:表单字段不存在";
								}
								// The definition stores the uppercased type, while the input
								// control gets getCloumType's mapping; "timestamp", for example,
								// becomes "date".
								field.addAttribute("fieldtype", cloumType.toUpperCase());
								agent.execute("update form_definition set field_info=? where id="+form.getId(),root.asXML());
				    		}

							//修改form_resource--content
							agent.execute("select id,content from form_resource where form_id=? and property_type=103",form.getId());
							List<Map<String, Object>> results1 = agent.resultSetToList();
				    		if(null != results1 && results1.size() > 0){
				    			Map<String, Object> map = results1.get(0);
								String content = (String)map.get("content");
								Element root=getRootElementByString(content);
								if(root==null){
									return "字段类型升级失败:所属表单基础定义字段域不存在";
								}
								Element field=(Element)root.selectSingleNode("FieldInput[@name='my:"+cloumName+"']");
								if(field==null){
									return "字段类型升级失败:基础定义表单字段不存在";
								}
								field.addAttribute("type", getCloumType(cloumType));
								agent.execute("update form_resource set content=? where id="+map.get("id"),root.asXML());
				    		}
							//修改基础表字段类型：原字段改名为_old，新增datetime字段后迁移数据并删除旧字段
							if("MySQL".equals(dbType)){
								String type="datetime";//非VARCHAR源字段改名时使用datetime类型
								if("VARCHAR".equals(fieldType)){
									type="varchar("+fieldLength+")";
								}
								alterSqlList.add("alter table "+tableName+" change column "+colum+" "+colum+"_old "+type);
					            alterSqlList.add("alter table "+tableName+" add "+colum+" datetime");
								alterSqlList.add("update "+tableName+" set "+colum+"="+colum+"_old");
								alterSqlList.add("alter table "+tableName+" drop "+colum+"_old");
							}else if ("SQLServer".equals(dbType)) {
								agent.execute("EXECUTE sp_rename N'"+tableName+"."+colum+"', N'"+colum+"_old', 'COLUMN'");
								agent.execute("alter table "+tableName+" add "+colum+" datetime");
								agent.execute("update "+tableName+" set "+colum+"="+colum+"_old");
								agent.execute("alter table "+tableName+" drop column "+colum+"_old");
							} else {
								alterSqlList.add("alter table "+tableName+" rename column "+colum+" to "+colum+"_old");
								alterSqlList.add("alter table "+tableName+" add "+colum+" datetime");
								alterSqlList.add("update "+tableName+" set "+colum+"=to_date("+colum+"_old)");
								alterSqlList.add("alter table "+tableName+" drop column "+colum+"_old");
							}

							if(!alterSqlList.isEmpty()){
								agent.executeBatch(alterSqlList);
							}

							flag =true;
							// This ends the field loop; the flag check below then ends the form
							// loop, so only one form is changed.
							break;
						}
					}
					if(flag == true){
						break;
					}
				}
			 }
		}catch(Exception e){
			LOGGER.error("字段类型升级失败", e);
			// The message appends the exception's toString text.
			return "字段类型升级失败!"+e;
		}finally{
			if(agent!=null){agent.close();}
		}
		if(flag == false){
			return "表单名称或数据域名称不正确!";
		}
    	return "字段类型升级成功!";
    }

    public void updateFormCatch(String formName){
    	getFormCacheManager().initialize(formName);
    }

    /**
	 * spring定义文件或者formDef的字符串转化成Element
	 * @param xml
	 * @return
	 */
	public static Element getRootElementByString(String xml){
		// Blank input gives null without parsing. The text is parsed from its UTF-8 bytes with
		// external entities and DTD loading off. On a parse failure the XML text is logged and
		// null is returned, which upgradeColumType reports as a missing field domain.
		if(Strings.isBlank(xml)){return null;}
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(new InputSource(new ByteArrayInputStream(xml.getBytes("utf-8"))));
			return doc.getRootElement();
		} catch (Exception e){
			LOGGER.error(xml, e);
			return null;
		}
	}

	/**
	 * 字段类型转换(输入控件)
	 * @param cloumType
	 * @return
	 */
	public static String getCloumType(String cloumType){
		// Case-insensitive: "DATETIME" gives "datetime" and "TIMESTAMP" gives "date". Any other
		// value, including null, is returned unchanged.
		if("datetime".equalsIgnoreCase(cloumType)){
			return "datetime";
		}else if("timestamp".equalsIgnoreCase(cloumType)){
			return "date";
		}
		return cloumType;
	}
}
