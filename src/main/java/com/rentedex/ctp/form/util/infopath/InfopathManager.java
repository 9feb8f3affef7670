/*
 * Turns an InfoPath form template into this system's form model and rebuilds HTML form views from
 * it. parseXSN reads the template package into an InfoPathObject. getFormBean builds a new
 * FormBean from that object: a master table, slave tables, text fields, stored resources, and one
 * HTML view per template view with add, update and show authorizations. getFormBeanByEdit merges a
 * re-imported template into an existing FormBean by renaming and adding fields, tables and views,
 * then carries the field renames into queries, reports, flow subjects and trigger messages. Both
 * build methods render every view through getHtmlFormView, which parses myschema.xsd with
 * getViewXML and runs the view XSLT through getViewHtml. setFileManager and setRootPath should be
 * called before building views that contain images, because those image links need both.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormAuthorizationTableBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.form.util.html.HTMLUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class InfopathManager{
	

	private static final Logger LOGGER = Logger.getLogger(InfopathManager.class);

	/**
	 * XML declaration that opens the XML instance getViewHtml builds and feeds to the view XSLT.
	 */
	private final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
	private final String XMLNS = " xmlns:my=\"www.rentedex.com/form/2007\">\r\n";
	/**
	 * Opening and closing tag prefixes for elements in the my namespace, which is declared on the
	 * root element of that generated instance.
	 */
	private final String MY_START = "<my:";
	private final String MY_END = "</my:";
	private final String HTML_END_TAG = ">";
	
	/**
	 * Matches a whole resource name ending in an image extension that is either all lower case or
	 * all upper case, so "logo.png" and "LOGO.PNG" match but "logo.Png" does not. Matching names
	 * are left out of the stored resources.
	 */
	private static final String IMG = ".+\\.(gif|png|jpg|jpeg|bmp|GIF|PNG|JPG|JPEG|BMP)"; 

	/**
	 * Handed to each parsed InfoPathObject, and used to read the creation date of image files when
	 * image names in a view are turned into links.
	 */
	private FileManager fileManager;
	/**
	 * infopath 表单导入与导出
	 * @param directry 表单模板文件路径
	 * @return InfoPathObject
	 * @throws BusinessException
	 */
	public InfoPathObject parseXSN(String directry)
			throws BusinessException {

		// Reads the whole template file into memory. The resource provider over those bytes and
		// the file manager are both set on the InfoPathObject before loadFormXSNFile, which then
		// loads the template from them.
		ByteArrayInputStream fInfopathxsn = new ByteArrayInputStream(StringUtils.readFileData(directry));
		IFormResoureProvider fResourceProvider = new CabFileResourceProvider(fInfopathxsn);
		InfoPathObject xsf=new InfoPathObject();
		xsf.setFileManager(fileManager);
		xsf.setResourceProvider(fResourceProvider);
		xsf.loadFormXSNFile();
		return xsf;
	}

	/**
	 * Resolves the file to its absolute path and delegates to the path-based overload.
	 */
	public InfoPathObject parseXSN(File file)
	throws BusinessException {
		String directry=file.getAbsolutePath();
		return parseXSN(directry);
	}
	
	/**
	 * Prefix for the image links written into view HTML. If setRootPath was never called, string
	 * concatenation makes the links start with the text "null".
	 */
	private String rootpath;
	
	/**
	 * 返回对象作系统保存用
	 * 
	 * @param xsf
	 * @return
	 * @throws BusinessException
	 */
	public FormBean getFormBean(InfoPathObject xsf)
			throws BusinessException {

		//图片<视图中的图片名称,图片文件id>
		Map hm=xsf.getLogo();
		// Builds a brand-new, unsaved form for the current user (owner and creator) with state 0.
		// Tables and fields are created before the view loop, because every authorization built
		// there copies the form's fields and slave tables as they stand at that moment.
		FormBean fb = new FormBean();
		fb.setEditFlag(1);
		long userId=AppContext.currentUserId();
		fb.setOwnerId(userId);
		fb.setCreatorId(userId);
		InfoPath_xsd xsd = xsf.getIntoxsd();
		// getFormTableNumber gets the table count, which is the slave tables plus the master. Each
		// table then takes num += 1 before its name is built. If the call returned 100, the master
		// name ends in _0101 and the first slave name ends in _0102.
		int count = xsd.getTablst().size() + 1;
		long num = ((FormManager) AppContext.getBean("formManager")).getFormTableNumber(count);
		fb.setId(UUIDLong.longUUID());
		fb.setFormName(xsf.getCaption());
		fb.setState(0);

		// A single counter runs across the master and then every slave table, so field names stay
		// unique in the form. Three master fields become field0001 to field0003, and the first
		// slave field becomes field0004.
		int fieldNum = 0;
		// infoPathResource
		List<FormResource> resourceList = new ArrayList<FormResource>();
		fb.putExtraAttr("infoPathResource", resourceList);
		List<IFormResoureProvider.IResourceInfo> files = xsf.getFResourceProvider().getResourceList();
		String myschema = "";
		for (IFormResoureProvider.IResourceInfo res : files) {
			// Image resources get no FormResource. Every other resource is stored with its content
			// converted by jdk2SelfXML and is attached to the form under the extra attribute
			// "infoPathResource".
			if (Pattern.matches(IMG, res.getResourceName())) {
			} else {
				FormResource fr = new FormResource();
				fr.setId(UUIDLong.longUUID());
				fr.setContent(FormCharset.getInstance().jdk2SelfXML(res.getResourceInfo()));
				fr.setFormId(fb.getId());
				fr.setPropertyName(res.getResourceName());
				fr.setPropertyType(0);
				fr.setResourceName(res.getResourceName());
				resourceList.add(fr);
				// The content of myschema.xsd is kept, because every view below is rendered
				// against it. If the package has no such resource, myschema stays empty.
				if ("myschema.xsd".equals(fr.getResourceName())) {
					myschema = fr.getContent();
				}
			}
		}

		// 主表
		FormTableBean maintablebean = new FormTableBean();
		maintablebean.setId(UUIDLong.longUUID());
		maintablebean.setTableName(
				Enums.TableType.MASTER.getTableSufName() + "_" + getFieldNumByCount(num += 1, 4));
		maintablebean.setTableType(Enums.TableType.MASTER.getKey());
		maintablebean.setFormId(fb.getId());
		// Every master field is created as a VARCHAR(255) text input, with the InfoPath name as
		// its display and a generated fieldNNNN as its name.
		for (int i = 0; i < xsd.getMasternamelst().size(); i++) {
			fieldNum++;
			FormFieldBean fieldbean = new FormFieldBean();
			fieldbean.setId(UUIDLong.longUUID());
			fieldbean.setName("field" + getFieldNumByCount(fieldNum, 4));
			fieldbean.setDisplay(xsd.getMasternamelst().get(i));
			fieldbean.setOwnerTableName(maintablebean.getTableName());
			fieldbean.setFieldType(Enums.FieldType.VARCHAR.getKey());
			fieldbean.setFieldLength("255");
			fieldbean.setInputType(FormFieldComBean.FormFieldComEnum.TEXT.getKey());
			maintablebean.addFormField(fieldbean);
		}
		fb.addTable(maintablebean);
		// 从表
		for (int i = 0; i < xsd.getTablst().size(); i++) {
			// tablst and slavelst are read by the same index: entry i of tablst gives the display
			// name of slave table i, and entry i of slavelst gives that table's field names.
			Map o = (HashMap) xsd.getTablst().get(i);
			FormTableBean slavetablebean = new FormTableBean();
			slavetablebean.setId(UUIDLong.longUUID());
			// Only the first value of the table map is used as the display. For a HashMap, "first"
			// means first in iteration order.
			slavetablebean.setDisplay(String.valueOf(o.values().toArray()[0]));
			slavetablebean.setTableName(
					Enums.TableType.SLAVE.getTableSufName() + "_" + getFieldNumByCount(num += 1, 4));
			slavetablebean.setTableType(Enums.TableType.SLAVE.getKey());
			slavetablebean.setOwnerTable(maintablebean.getTableName());
			slavetablebean.setOwnerField(Enums.SubTableField.formmain_id.getKey());
			slavetablebean.setFormId(fb.getId());
			Map ht = (HashMap) xsd.getSlavelst().get(i);
			// Fields are numbered in the iteration order of the HashMap values, which need not
			// match the order in the schema.
			Object[] ob = ht.values().toArray();
			for (int j = 0; j < ob.length; j++) {
				fieldNum++;
				FormFieldBean fieldbean = new FormFieldBean();
				fieldbean.setId(UUIDLong.longUUID());
				fieldbean.setName("field" + getFieldNumByCount(fieldNum, 4));
				fieldbean.setDisplay((String) ob[j]);
				fieldbean.setOwnerTableName(slavetablebean.getTableName());
				fieldbean.setFieldType(Enums.FieldType.VARCHAR.getKey());
				fieldbean.setFieldLength("255");
				fieldbean.setInputType(FormFieldComBean.FormFieldComEnum.TEXT.getKey());
				slavetablebean.addFormField(fieldbean);
			}
			fb.addTable(slavetablebean);
		}
		String rootElement = xsd.getRootElement();
		// 在这里实现有几张表单重新组合
		for (int i = 0; i < xsf.getViewList().size(); i++) {
			// Each template view becomes a FormViewBean. Its caption comes from the view file
			// name, and its HTML is rendered from the XSL content against myschema.
			FormViewBean viewbean = new FormViewBean(Enums.ViewType.RentedexForm.getText());
			viewbean.setId(UUIDLong.longUUID());
			viewbean.setFormBeanId(fb.getId());
			InfoPath_xsl xsl = xsf.getViewList().get(i);
			viewbean.setFormViewFileName(xsl.getFileName());
			viewbean.setFormViewName(xsf.getViewFileCaption(xsl.getFileName()));
			// covertContent is called before getFileInfo, so the XSL content handed to
			// getHtmlFormView is the converted one.
			xsl.covertContent(null);
			viewbean.setFormViewContent(getHtmlFormView(fb, myschema, xsl.getFileInfo(), rootElement));

			fb.addFormView(viewbean);
			// The add authorization goes only to the view at index 0. Every view gets update and
			// show authorizations, each bound to the view's id.
			FormAuthViewBean fav = null;
			// 依次建立了新增，更新，浏览权限
			if (i == 0) { // 第一个视图建立新增权限
				fav = createFormAuthViewBean(Enums.FormAuthorizationType.add.getKey(),Enums.FormAuthorizationType.add.getI18nName(), fb);
				fav.setFormViewId(viewbean.getId());
				viewbean.addAuthorizaton(fav);
			}
			// 其它视图只有更新和浏览权限
			fav = createFormAuthViewBean(Enums.FormAuthorizationType.update.getKey(),Enums.FormAuthorizationType.update.getI18nName(), fb);
			fav.setFormViewId(viewbean.getId());
			viewbean.addAuthorizaton(fav);

			fav = createFormAuthViewBean(Enums.FormAuthorizationType.show.getKey(),Enums.FormAuthorizationType.show.getI18nName(), fb);
			fav.setFormViewId(viewbean.getId());
			viewbean.addAuthorizaton(fav);

			 // hm maps an image name used in the view to its stored file id. Each name that
			 // appears in the HTML is replaced with a fileUpload.do link that carries the file id
			 // and the file's creation date.
			 Iterator iter = hm.entrySet().iterator();
		        while (iter.hasNext()) {
		            Map.Entry entry = (Map.Entry) iter.next();
		            String name = (String) entry.getKey();
		            if (viewbean.getFormViewContent().contains(name)) {
		            	Long fileid = (Long) entry.getValue();
		            	// The image name is replaced literally, like the contains check above, and
		            	// the replacement text is inserted as it is.
		            	viewbean.setFormViewContent(viewbean.getFormViewContent().replace(name, rootpath + "/fileUpload.do?method=showRTE&fileId=" + fileid 
								+ "&createDate=" + DateUtil.format(fileManager.getV3XFile(fileid).getCreateDate())
								+ "&type=image"));
		            }
		        }
		}
		return fb;
	}

	/**
	 * 导出对象
	 * @param xsf
	 * @param fb
	 * @param ht_edit 修改字段(text框) infoPath存在的字段 新
	 * @param ht_new 新增字段(menu)
	 * @return
	 * @throws BusinessException
	 */
	public FormBean getFormBeanByEdit(InfoPathObject xsf, FormBean fb, Map<String, String> ht_edit, Map<String, String> ht_new) throws BusinessException {

		//图片<视图中的图片名称,图片文件id>
		Map hm=xsf.getLogo();

		// Works on the given form in place and returns it. ht_edit maps a new display name to the
		// old display name of an existing field. ht_new maps a new field's display name to the
		// table name it belongs to.
		fb.setEditFlag(1);
		InfoPath_xsd xsd = xsf.getIntoxsd();
		int count = xsd.getTablst().size() + 1;
		long num = ((FormManager) AppContext.getBean("formManager")).getFormTableNumber(count);
		// Field numbering continues from the highest existing field number, so new fields follow
		// the existing ones. With field0012 as the highest, the next new field is named field0013.
		int fieldNum = fb.getAllFieldBeans().size();
		for (FormFieldBean existingField : fb.getAllFieldBeans()) {
			String existingName = existingField.getName();
			// The name has to be "field" followed by one to nine digits. That keeps
			// Integer.parseInt below the int limit, and names such as "fieldX" are left out.
			if (existingName != null && existingName.matches("field\\d{1,9}")) {
				fieldNum = Math.max(fieldNum, Integer.parseInt(existingName.substring(5)));
			}
		}
		// infoPathResource
		List<FormResource> resourceList = new ArrayList<FormResource>();
		fb.putExtraAttr("infoPathResource", resourceList);
		List<IFormResoureProvider.IResourceInfo> files = xsf.getFResourceProvider().getResourceList();
		String myschema = "";
		// Resources are rebuilt from the new package the same way as in getFormBean and replace
		// the "infoPathResource" list on the form.
		for (IFormResoureProvider.IResourceInfo res : files) {
			if (Pattern.matches(IMG, res.getResourceName())) {

			} else {
				FormResource fr = new FormResource();
				fr.setId(UUIDLong.longUUID());
				fr.setContent(FormCharset.getInstance().jdk2SelfXML(res.getResourceInfo()));
				fr.setFormId(fb.getId());
				fr.setPropertyName(res.getResourceName());
				fr.setPropertyType(0);
				fr.setResourceName(res.getResourceName());
				resourceList.add(fr);
				if ("myschema.xsd".equals(fr.getResourceName())) {
					myschema = fr.getContent();
				}
			}
		}

		// Filled as old display to new display, the reverse of ht_edit. It drives the rename
		// propagation at the end and is kept on the form as "oldFieldNameMap".
		Map<String, String> reverse_ht_edit = new HashMap<String, String>();
		// 修改原字段名称
		List<FormFieldBean> updateList = new ArrayList<FormFieldBean>();
		// 存储当前字段所在的表
		Map<String, FormTableBean> fieldTableMap = new HashMap<String, FormTableBean>();
		// The field is looked up by its old display. A name in ht_edit that no field has is not
		// checked, so the following getOwnerTableName call would fail on null.
		for (Iterator<Entry<String, String>> it = ht_edit.entrySet().iterator(); it.hasNext();) {
			Entry entry = (Entry) it.next();
			String fieldName = (String) entry.getValue();
			String newDisplay = (String) entry.getKey();
			FormFieldBean fieldbean = fb.getFieldBeanByDisplay(fieldName);
			String tablename = fieldbean.getOwnerTableName();
			FormTableBean tablebean = fb.getTableByTableName(tablename);
			fieldTableMap.put(newDisplay, tablebean);
			// Each renamed field is taken out of its table here and put back in the next loop,
			// after every rename is done. fieldTableMap remembers the table under the new display
			// so the field can be put back there.
			tablebean.delFormField(fieldbean);
			fieldbean.setDisplay(newDisplay);
			reverse_ht_edit.put(ht_edit.get(newDisplay), newDisplay);
			updateList.add(fieldbean);
		}
		for (FormFieldBean formFieldBean : updateList) {
			FormTableBean tablebean = fieldTableMap.get(formFieldBean.getDisplay());
			tablebean.addFormField(formFieldBean);
		}

			
		// 增加字段
		FormTableBean maintablebean = fb.getMasterTableBean();
		// New fields are added only when their target table exists in the form; entries naming an
		// unknown table are skipped. Numbering continues from fieldNum, so the names do not
		// collide with existing ones.
		for (Iterator<Entry<String, String>> it = ht_new.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			String display = entry.getKey();
			String tableName = entry.getValue();
			FormTableBean tablebean = fb.getTableByTableName(tableName);
			if(tablebean != null){
				fieldNum++;
				FormFieldBean fieldbean = new FormFieldBean();
				fieldbean.setId(UUIDLong.longUUID());
				fieldbean.setName("field" + getFieldNumByCount(fieldNum, 4));
				fieldbean.setDisplay(display);
				fieldbean.setOwnerTableName(tablebean.getTableName());
				fieldbean.setFieldType(Enums.FieldType.VARCHAR.getKey());
				fieldbean.setFieldLength("255");
				fieldbean.setInputType(FormFieldComBean.FormFieldComEnum.TEXT.getKey());
				tablebean.addFormField(fieldbean);
			}
		}

		// Maps a table display to another display for group sub-tables. A schema table that is not
		// found by its own display can then still match an existing table.
		Map<String, String> groupSubTableNameMap = FormUtil.getGroupSubTableNameMap(fb.getId(),(FormCacheManager)AppContext.getBean("formCacheManager"));
		// 增加新表
		for (int i = 0; i < xsd.getTablst().size(); i++) {
			Map o = (HashMap) xsd.getTablst().get(i);
			String tablename = String.valueOf(o.values().toArray()[0]);
			// Lookup order: first the display from the schema, then the display mapped through the
			// group sub-table map. A new slave table is created only when both fail.
			FormTableBean slavetablebean = fb.getTableByTableDisplay(tablename);
			if(slavetablebean == null){
				//判断是否为分组子表
				String display = groupSubTableNameMap.get(tablename);
				if(Strings.isNotBlank(display)){
					slavetablebean = fb.getTableByTableDisplay(display);
				}
			}
			// A slave table created here gets the next table number, the master as owner, and the
			// extra attribute "isNew" = "true" so later steps can tell it apart from existing
			// tables.
			if(slavetablebean == null){
				slavetablebean = new FormTableBean();
				slavetablebean.setDisplay(tablename);
				slavetablebean.setTableName(Enums.TableType.SLAVE.getTableSufName() + "_" + getFieldNumByCount(num += 1, 4));
				slavetablebean.setTableType(Enums.TableType.SLAVE.getKey());
				slavetablebean.setOwnerTable(maintablebean.getTableName());
				slavetablebean.setOwnerField(Enums.SubTableField.formmain_id.getKey());
				slavetablebean.putExtraAttr("isNew", "true");
				slavetablebean.setFormId(fb.getId());
				fb.addTable(slavetablebean);
			}
			Map ht = (HashMap) xsd.getSlavelst().get(i);
			Object[] ob = ht.values().toArray();
			// Within a matched or new table, only fields whose display the table does not already
			// have are added. Existing fields keep their names and numbers.
			for (int j = 0; j < ob.length; j++) {
				String fieldname = (String) ob[j];
				FormFieldBean fieldbean = slavetablebean.getFieldBeanByDisplay(fieldname);
				if(fieldbean == null){
					fieldNum++;
					fieldbean = new FormFieldBean();
					fieldbean.setId(UUIDLong.longUUID());
					fieldbean.setName("field" + getFieldNumByCount(fieldNum, 4));
					fieldbean.setDisplay((String) ob[j]);
					fieldbean.setOwnerTableName(slavetablebean.getTableName());
					fieldbean.setFieldType(Enums.FieldType.VARCHAR.getKey());
					fieldbean.setFieldLength("255");
					fieldbean.setInputType(FormFieldComBean.FormFieldComEnum.TEXT.getKey());
					slavetablebean.addFormField(fieldbean);
				}
			}
		}
		String rootElement = xsd.getRootElement();
		// Each template view is matched to an existing view by caption first, then by file name.
		// Only a view that matches neither is created.
		for (int i = 0; i < xsf.getViewList().size(); i++) {

			InfoPath_xsl xsl = xsf.getViewList().get(i);
			String viewname = xsf.getViewFileCaption(xsl.getFileName());
			FormViewBean viewbean = fb.getFormViewByName(viewname);
			// An existing view keeps its operations. Each operation is brought up to date with the
			// renamed fields, the new fields and the slave tables, and none is rebuilt.
			if(viewbean != null){
				List<FormAuthViewBean> list = viewbean.getAllOperations();
				for (FormAuthViewBean formAuthViewBean : list) {
					// The field is found by its new display, or by its old one if not found under
					// the new one. An authorization entry is added if missing; otherwise only its
					// InfoPath name is updated to the current display.
					for(Iterator<Entry<String, String>> iter = ht_edit.entrySet().iterator(); iter.hasNext();){
						Entry entry = iter.next();
						String key = (String)entry.getKey();
						FormFieldBean formFieldBean = fb.getFieldBeanByDisplay(key);
						if(formFieldBean == null){
							formFieldBean = fb.getFieldBeanByDisplay((String)entry.getValue());
						}
						FormAuthViewFieldBean formAuthViewFieldBean  = formAuthViewBean.getFormAuthorizationField(formFieldBean.getName());
						if(formAuthViewFieldBean == null){
							formAuthViewFieldBean = new FormAuthViewFieldBean();
							formAuthViewFieldBean.setFieldName(formFieldBean.getName());
							formAuthViewFieldBean.setInfoPathFieldName(formFieldBean.getDisplay());
							formAuthViewFieldBean.setFormFieldBean(formFieldBean);
							formAuthViewBean.addFormAuthorizationField(formFieldBean.getName(), formAuthViewFieldBean);
						}else{
							formAuthViewFieldBean.setInfoPathFieldName(formFieldBean.getDisplay());
						}
					}
					
					// Every new field gets a fresh authorization entry in each operation, filed
					// under its generated field name.
					for(Iterator<Entry<String, String>> iter = ht_new.entrySet().iterator(); iter.hasNext();){
						Entry entry = iter.next();
						String value = (String)entry.getKey();
						FormFieldBean formFieldBean = fb.getFieldBeanByDisplay(value);
						FormAuthViewFieldBean formAuthViewFieldBean = new FormAuthViewFieldBean();
						formAuthViewFieldBean.setFieldName(formFieldBean.getName());
						formAuthViewFieldBean.setInfoPathFieldName(formFieldBean.getDisplay());
						formAuthViewFieldBean.setFormFieldBean(formFieldBean);
						formAuthViewBean.addFormAuthorizationField(formFieldBean.getName(), formAuthViewFieldBean);
					}
					
					List<FormTableBean> slaveBean = fb.getSubTableBean();
					
					// Slave tables are keyed "my:" plus their display. A table missing from an
					// operation is added with both flags true for an add operation and both false
					// for any other type, the same rule createFormAuthViewBean follows.
					for (FormTableBean formTableBean : slaveBean) {
						FormAuthorizationTableBean authorizationTableBean = formAuthViewBean.getFormAuthorizationTableBeanByTableName("my:" + formTableBean.getDisplay());
						if(authorizationTableBean == null){
							if(formAuthViewBean.getType().equals(Enums.FormAuthorizationType.add.getKey())){
								formAuthViewBean.addFormAuthorizationTable("my:" + formTableBean.getDisplay(), true, true);
							}else{
								formAuthViewBean.addFormAuthorizationTable("my:" + formTableBean.getDisplay(), false, false);
							}
						}
					}
				}
			}else{
			
				//新增一个视图
				if(checkEditFormView(fb, xsl.getFileName())){
					//修改视图
					viewbean = fb.getFormViewByFileName(xsl.getFileName());
					viewbean.setFormViewName(viewname);
				}
				else{
					// The add authorization is created only when the new view is at index 0 of the
					// template's view list; later new views get update and show only.
					viewbean = new FormViewBean(Enums.ViewType.RentedexForm.getText());
					viewbean.setId(UUIDLong.longUUID());
					viewbean.setFormBeanId(fb.getId());
					//依次建立了新增，更新，浏览权限
					
					fb.addFormView(viewbean);
					viewbean.setFormViewName(viewname);
					FormAuthViewBean fav = null;

					if (i == 0) { // 第一个视图建立新增权限
						fav = createFormAuthViewBean(Enums.FormAuthorizationType.add.getKey(),Enums.FormAuthorizationType.add.getI18nName(), fb);
						fav.setFormViewId(viewbean.getId());
						viewbean.addAuthorizaton(fav);
					}
					// 其它视图只有更新和浏览权限
					fav = createFormAuthViewBean(Enums.FormAuthorizationType.update.getKey(),Enums.FormAuthorizationType.update.getI18nName(), fb);
					fav.setFormViewId(viewbean.getId());
					viewbean.addAuthorizaton(fav);

					fav = createFormAuthViewBean(Enums.FormAuthorizationType.show.getKey(),Enums.FormAuthorizationType.show.getI18nName(), fb);
					fav.setFormViewId(viewbean.getId());
					viewbean.addAuthorizaton(fav);
				}
			}
			// The file name and HTML are always rebuilt from the new template, including for views
			// that already existed.
			viewbean.setFormViewFileName(xsl.getFileName());
			xsl.covertContent(null);
			viewbean.setFormViewContent(getHtmlFormView(fb, myschema, xsl.getFileInfo(), rootElement));
			
			Iterator iter = hm.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry entry = (Map.Entry) iter.next();
	            String name = (String) entry.getKey();
	            if (viewbean.getFormViewContent().contains(name)) {
	            	Long fileid = (Long) entry.getValue();
					Date createDate = fileManager.getV3XFile(fileid).getCreateDate();
					// Here the creation date in the image link is formatted as yyyy-MM-dd, for
					// example 2020-01-31 rather than a full timestamp.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	            	viewbean.setFormViewContent(viewbean.getFormViewContent().replace(name, rootpath + "/fileUpload.do?method=showRTE&fileId=" + fileid 
							+ "&createDate=" + sdf.format(createDate)
							+ "&type=image"));
	            }
	        }
		}	
		// Runs after all views are built, so that queries, reports, bind authorizations, flow
		// subjects and trigger messages pick up the old-to-new display renames.
		fb = changRelationColumnName(fb,reverse_ht_edit);
		fb.getExtraMap().put("oldFieldNameMap", reverse_ht_edit);
		return fb;
	}
	
	/**
	 * Reports whether any view of the form already uses the given view file name. A null form or a
	 * null view list gives false.
	 */
	private boolean checkEditFormView(FormBean fb,String fileName) {
		boolean isEdit = false;
		if (null == fb) {
			return isEdit;
		}
		List<FormViewBean> fvbList = fb.getFormViewList();
		if (null == fvbList) {
			return isEdit;
		} else {
			
			for (FormViewBean formViewBean : fvbList) {
				if(fileName.equals(formViewBean.getFormViewFileName())){
					isEdit = true;
					break;
				}
			}
			
		}
		return isEdit;
	}
	
	/***
	 * 字段改名后同步修改关联查询、统计设置、流程标题和触发消息中的字段名
	 * @param fb
	 * @param editMap
	 * @throws BusinessException 
	 */
	private FormBean changRelationColumnName(FormBean fb, Map<String, String> editMap) throws BusinessException{
		// editMap maps old display to new display. If either argument is null, the form is
		// returned unchanged.
		List<SimpleObjectBean> simpleFieldList = new ArrayList<SimpleObjectBean>();
		if(editMap == null || fb == null){
			return fb;
		}
		//关联查询中被改名的字段需要放入simpleFieldList
		List<FormQueryBean> queryList = fb.getFormQueryList();
		if(queryList != null){
			for (FormQueryBean formQueryBean : queryList) {
				simpleFieldList.addAll(formQueryBean.getShowFieldList());
				simpleFieldList.addAll(formQueryBean.getSearchFieldList());
			}
		}
		
		//将字段重命名到统计
		List<FormReportBean> reqortList = fb.getFormReportList();
		// Each report applies the rename map itself through getStaticsDate.
		if(Strings.isNotEmpty(reqortList)){
			for (FormReportBean formReportBean : reqortList) {
				formReportBean.getStaticsDate(editMap);
			}
		}
		
		// For forms that are not process forms, the show and search fields from the current user's
		// bind authorizations are collected for renaming. A BusinessException while reading them
		// is logged and the rename goes on without them.
		if(fb.getFormType() != Enums.FormType.processesForm.getKey()){ 
			//表单授权中被改名的字段需要放入simpleFieldList
			FormBindBean fbb = fb.getBind();
			if( fbb != null){
				List<FormBindAuthBean> fbabList;
				try {
					fbabList = fbb.getUnflowFormBindAuthByUserId(AppContext.currentUserId());
					for (FormBindAuthBean fbab : fbabList) {
						simpleFieldList.addAll(fbab.getShowFieldList());
						simpleFieldList.addAll(fbab.getSearchFieldList());
					}
				} catch (BusinessException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}else if(fb.getFormType() == Enums.FormType.processesForm.getKey()){
			FormBindBean fbb = fb.getBind();
			if(fbb != null){
				List<CtpTemplate> templates = fbb.getFlowTemplateList();
				// When the bind has no flow templates, the form's system templates are loaded
				// instead. A new batchId is put on the bind whenever there is any template to
				// update.
				if(Strings.isEmpty(templates)){
					templates = FormService.getFormSystemTemplate(fb.getId());
				}
				if(Strings.isNotEmpty(templates)){
					fb.getBind().putExtraAttr("batchId", UUIDLong.longUUID());
					for (CtpTemplate ctpTemplate : templates) {
						String flowSubject = ctpTemplate.getColSubject();
						//对标题进行替换
						if(Strings.isNotBlank(flowSubject) && !editMap.isEmpty()){
							// Placeholders are replaced only inside braces. With Amount renamed to
							// Total, the subject "Order {Amount}" becomes "Order {Total}", and
							// plain text "Amount" stays as it is.
							for (Entry<String, String> et: editMap.entrySet()) {
						            flowSubject = flowSubject.replace("{"+et.getKey()+"}", "{"+et.getValue()+"}");
						    }
							ctpTemplate.setColSubject(flowSubject);
						}
						// The template's stored summary XML is decoded into a ColSummary and kept
						// on the template under "summary".
						ColSummary summary = (ColSummary) XMLCoder.decoder(ctpTemplate.getSummary());
						ctpTemplate.putExtraAttr("summary", summary);
					}
					fbb.setFlowTemplateList(templates);
				}
			}
		}
		//表单触发中被改名的字段需要修改
		if(fb.getTriggerConfigMap() != null && !fb.getTriggerConfigMap().isEmpty()){
			// Only trigger-set triggers are touched. In their MESSAGE actions, the message content
			// gets the same {old} to {new} placeholder replacement, and the result is written back
			// as the parameter.
			for (Entry<Long, FormTriggerBean> et: fb.getTriggerConfigMap().entrySet()) {
		    	FormTriggerBean bean = et.getValue();
		    	if(bean.getType() == FormTriggerBean.TriggerType.triggerSet.getKey()){//如果是触发效果
		    		List<FormTriggerActionBean> actions = bean.getActions();
		    		for (FormTriggerActionBean action : actions) {
		    			if(action.getType().equals(Enums.TriggerType.MESSAGE.getKey())){
		    				Object msgContentObj = action.getParam(FormTriggerBean.ParamType.MsgContent.getKey());
		    				String msgContent = msgContentObj.toString();
		    				for (Entry<String, String> et1: editMap.entrySet()) {
		    					msgContent = msgContent.replace("{"+et1.getKey()+"}", "{"+et1.getValue()+"}");
		    				}
		    				action.addParam(FormTriggerBean.ParamType.MsgContent.getKey(), msgContent);
		    			}
		    		}
		    	}
			}
		}
		
		// Applied last, after every source has added its SimpleObjectBeans to the shared list.
		changeSimpleObjectName(simpleFieldList,editMap);
		return fb;
	}
	
	/**
	 * 根据Map修改simpleFieldList中对象的名字
	 */
	private void changeSimpleObjectName(List<SimpleObjectBean> fieldList,Map<String, String> editMap){
		// A null list or map is left alone.
		if(fieldList == null || editMap == null){
			return ;
		}
		// The field name is the text before the first "(". "Amount(sum)" looks up "Amount", and if
		// that maps to "Total" the value becomes "Total(sum)". Only the leading name is swapped,
		// the bracketed part stays as is.
		for (SimpleObjectBean simpleObjectBean : fieldList) {
			String value = simpleObjectBean.getValue();
			String fieldName = value;
			if(value.contains("(")){
				fieldName = value.substring(0,value.indexOf("("));
			}
			String modifyName = editMap.get(fieldName);
			if(modifyName != null){
				simpleObjectBean.setValue(modifyName + value.substring(fieldName.length()));
			}
		}
		
	}

	/**
	 * Pads the number with leading zeros up to l digits. For example, (7, 4) gives "0007" and
	 * (123, 4) gives "0123". A number already longer than l, such as (12345, 4), is returned
	 * without padding.
	 */
	public String getFieldNumByCount(long i, int l) {

		String ret = "" + i;
		String zero = "";
		int len = ret.length();
		if (len <= l) {
			for (int k = 0; k < l - len; k++) {
				zero += "0";
			}
		}
		return zero + ret;
	}

	/**
	 * Builds a default authorization with a fresh id and a random ".xml" file name. It gets one
	 * field entry for each field the form has at call time, keyed by field name.
	 */
	private FormAuthViewBean createFormAuthViewBean(String type, String name, FormBean fb) {

		FormAuthViewBean formAuthViewBean = new FormAuthViewBean();
		formAuthViewBean.setId(UUIDLong.longUUID());
		formAuthViewBean.setType(type);
		formAuthViewBean.setName(name);
		formAuthViewBean.setDefaultAuth(true);
		formAuthViewBean.setFileName(UUIDLong.longUUID() + ".xml");
		boolean slaveTableAccess = false;
		// Slave table access (both flags) is granted only to the add type; update and show get
		// false for both.
		if (Enums.FormAuthorizationType.add.getKey().equals(type))
			slaveTableAccess = true;
		List<FormFieldBean> fieldList = fb.getAllFieldBeans();
		for (FormFieldBean formFieldBean : fieldList) {
			FormAuthViewFieldBean formAuthViewFieldBean = new FormAuthViewFieldBean();
			formAuthViewFieldBean.setFieldName(formFieldBean.getName());
			formAuthViewFieldBean.setInfoPathFieldName(formFieldBean.getDisplay());
			formAuthViewFieldBean.setFormFieldBean(formFieldBean);
			formAuthViewBean.addFormAuthorizationField(formFieldBean.getName(), formAuthViewFieldBean);
		}

		List<FormTableBean> slaveBean = fb.getSubTableBean();

		// Slave tables are keyed by "my:" plus their display, which is the same key
		// getFormBeanByEdit uses to look them up.
		for (FormTableBean formTableBean : slaveBean) {
			formAuthViewBean.addFormAuthorizationTable(
					"my:" + formTableBean.getDisplay(), slaveTableAccess, slaveTableAccess);
		}
		return formAuthViewBean;
	}

	// 把myschema转换成InfoPathGroup
	public InfoPathGroup getViewXML(String schemaStr, String rootElement)
			throws DocumentException {

		// 禁止加载外部实体
		SAXReader reader = new SAXReader();
		// If the parser rejects a feature, the error is logged and parsing still goes ahead.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			LOGGER.error(e.getMessage(), e);
		}
		Document doc = reader.read(new StringReader(schemaStr.trim()));
		Element root = doc.getRootElement();
		List<Element> elements = root.elements("element");
		List<InfoPathElement> eles = new ArrayList<InfoPathElement>();
		List<InfoPathGroup> groups = new ArrayList<InfoPathGroup>();
		List<Element> egroups = new ArrayList<Element>();
		Element myfieldsElm = null;
		// Top-level schema elements fall into three kinds. The one named rootElement holds the
		// field list. Those with a type attribute are simple fields. All others are loaded as
		// groups.
		for (Element element : elements) {
			Attribute attr = element.attribute("name");
			// 获得myfields节点
			if (attr != null && attr.getValue().equals(rootElement)) {
				myfieldsElm = element;
			} else {
				attr = element.attribute("type");
				// 获得基础类型节点
				if (attr != null) {
					InfoPathElement infoElement = new InfoPathElement();
					try {
						infoElement.loadFromXml(element);
					} catch (BusinessException e) {
						LOGGER.error(e.getMessage(), e);
					}
					eles.add(infoElement);
				} else {
					egroups.add(element);
				}// if
			}// if
		}// for

		// 转换group数据节点
		for (Element element : egroups) {
			// A group whose load throws is logged and still added to the list, with whatever it
			// loaded.
			InfoPathGroup group = new InfoPathGroup();
			try {
				group.loadFromXml(element, eles);
			} catch (BusinessException e) {
				LOGGER.error(e.getMessage(), e);
			}
			groups.add(group);
		}

		// 用同名group的子节点替换嵌套group的子节点
		for (InfoPathGroup g : groups) {
			// A group nested inside another group is swapped for the content of the top-level
			// group with the same name, so nested groups carry their full field list.
			for (InfoPathElement e : g.getSubElement()) {
				if (e instanceof InfoPathGroup) {
					for (InfoPathGroup gg : groups) {
						if (e.getDataName().equals(gg.getDataName())) {
							((InfoPathGroup) e).getSubElement().clear();
							((InfoPathGroup) e).getSubElement().addAll(gg.getSubElement());
						}
					}
				}
			}// for
		}// for

		// 对myfield进行遍历,找出所有节点的关联节点
		List<Element> fieldsRefs = myfieldsElm.element("complexType").element("sequence").elements("element");
		// The result is a group named rootElement. It holds the groups and simple elements in the
		// order of the root's sequence of ref elements.
		InfoPathGroup myFields = new InfoPathGroup();
		myFields.setDataName(rootElement);
		for (Element element : fieldsRefs) {
			Attribute refAttr = element.attribute("ref");
			String tempName = FormCharset.getInstance().selfXML2JDK(refAttr.getValue());
			// A ref such as "my:Amount", after selfXML2JDK conversion, is matched as "Amount"
			// against group and element names.
			tempName = tempName.replace("my:", "");
			for (InfoPathGroup g : groups) {
				if (tempName.equals(g.getDataName())) {
					myFields.getSubElement().add(g);
					break;
				}
			}// for
			// Only the first group with a matching name is added, but every simple element with
			// that name is added.
			for (InfoPathElement infopathElement : eles) {
				if (infopathElement.getDataName().equals(tempName)) {
					myFields.getSubElement().add(infopathElement);
				}
			}
		}// for

		return myFields;

	}

	// 获得表单显示的Html原始代码
	public String getHtmlFormView(FormBean form, String myschema, String viewContent,
			String rootElement) throws BusinessException {

		// A schema that cannot be parsed is logged and rethrown as a BusinessException.
		InfoPathGroup schemaElements;
		try {
			schemaElements = getViewXML(myschema, rootElement);
		} catch (DocumentException e) {
			LOGGER.error(e.getMessage(), e);
			throw new BusinessException("getViewXML(myschema)");
		}
		// The view XSL is adjusted against the parsed schema and the form before the transform.
		viewContent = HTMLUtil.getFixedViewContent(viewContent, schemaElements, form,rootElement);
		String html = getViewHtml(form, rootElement, schemaElements, viewContent);
		// A failed transform gives no view content, so the view cannot be built.
		if (html == null)
			throw new BusinessException("transXslToHtml(viewContent)");
		return html;
	}

	public String getViewHtml(FormBean form, String rootElement, InfoPathGroup schemaElements,
			String viewContent) throws BusinessException {

		// The InfoPath image URL blocks are removed and the getImageUrl calls are reduced to their
		// argument. File attachment controls are rewritten as plain text boxes, so the transform
		// output holds only text inputs.
		viewContent = viewContent.replaceAll(
				"<xsl:if test=\"function-available\\('xdImage:getImageUrl'\\)\">(.|\r|\n)*?<xsl:attribute(.|\r|\n)*?if>", "").replaceAll(
				"xdImage:getImageUrl\\(([^<>]*)\\)", "$1").replace("class=\"xdFileAttachment\"", "class=\"xdTextBox\"").replace("xd:xctname=\"FileAttachment\"",
				"xd:xctname=\"PlainText\"");
		// Matches a span whose only text is an @fieldNNNN@ marker. Group 1 is the opening tag and
		// group 2 is the field name.
		final Pattern pattern = Pattern.compile("(<span[^<>]*>)@(field\\d+)@[^<>]*</span>", Pattern.CASE_INSENSITIVE);
		// Pulls the value of the style attribute out of a span's opening tag.
		final Pattern pattern1 = Pattern.compile("style=\"([^\"]*)\"\\s*", Pattern.CASE_INSENSITIVE);

		StringBuilder sb = new StringBuilder();
		sb.append(XML_HEAD);
		// Builds an XML instance shaped like the schema. Each element holds the
		// FormulaEnums.getString value for its field name, which the XSLT turns into the view
		// HTML.
		sb.append(MY_START+rootElement+" xmlns:my=\"www.rentedex.com/form/2007\">\r\n");
		for (InfoPathElement tempElement : schemaElements.getSubElement()) {

			// A simple element at the top level is a master field. Elements whose display matches
			// no form field are left out of the instance.
			if (tempElement.getDataType() == InfoPathElement.TDataType.dtString) {
				// 基础类型的话,只需要往后面加字段就可以了
				String display = tempElement.getDataName();
				
				if(form.getFieldBeanByDisplay(display)== null){
					continue;
				}
				
				String fieldName = form.getFieldBeanByDisplay(display).getName();
				sb.append(MY_START + display+">");
				sb.append(FormulaEnums.getString(fieldName));
				sb.append(MY_END + display+">");

			} else if (tempElement.getDataType() == InfoPathElement.TDataType.dtGroup) {
				InfoPathGroup tempgroup = (InfoPathGroup) tempElement;
				sb.append(MY_START + tempgroup.getDataName()).append(HTML_END_TAG);
				for (InfoPathElement it : tempgroup.getSubElement()) {
					// Only two levels are written. A nested group is a detail table and is wrapped
					// around its fields; a plain child of a group is written as a master field.
					if (it instanceof InfoPathGroup) {// 明细表
						sb.append(MY_START + it.getDataName()).append(HTML_END_TAG);
						for (InfoPathElement infoe : ((InfoPathGroup) it).getSubElement()) {
                            String display = infoe.getDataName();
                            if(form.getFieldBeanByDisplay(display) == null ){
                            	continue;
                            }
                            String fieldName = form.getFieldBeanByDisplay(display).getName();
                            sb.append(MY_START + display+">");
                            sb.append(FormulaEnums.getString(fieldName));
                            sb.append(MY_END + display+">");
						}
						sb.append(MY_END + it.getDataName()).append(HTML_END_TAG);
					} else {// 主表
						String display = it.getDataName();
						
						 if(form.getFieldBeanByDisplay(display)== null){
							continue;
						}
						
						String fieldName = form.getFieldBeanByDisplay(display).getName();
						sb.append(MY_START + display+">");
                        sb.append(FormulaEnums.getString(fieldName));
                        sb.append(MY_END + display+">");
					}// if
				}// for
				sb.append(MY_END + tempgroup.getDataName()).append(HTML_END_TAG);
			}// if
		}// for
		sb.append("\r\n" + MY_END + rootElement + ">");

		String xml = sb.toString();
		// 用相关的schemaElements,xml,viewContent根据xml,xsl生成Html文件并获得最终的字符串
		String tempHtml = null;
		// On a failed transform, the error is logged with the form id and the view content, and
		// null is returned.
		try {
			tempHtml = HTMLUtil.transXslToHtml(viewContent, xml);
		} catch (Exception e) {
			String errorStr = e.getMessage(); 
			errorStr += ("\r\n formId:" + form.getId());
			errorStr += ("\r\n viewContent:" + viewContent);
			LOGGER.error(errorStr, e);
		}
		if (tempHtml == null)
			return null;
		// 根据主表,从表生成不同的div区域
		for (FormTableBean subTable : form.getSubTableBean()) {
			// The HTML part whose id is the slave table name is found. If it starts with a div, it
			// is wrapped in a new div that has that id, that name and isGrid="true", and the id is
			// taken off the inner content.
			String subLoop = HTMLUtil.getHtmlContentById(tempHtml, subTable.getTableName());
			if (subLoop.trim().indexOf("<div") == 0) {
				String oldDiv = subLoop;
				subLoop = "<div id=\"" + subTable.getTableName() + "\" name=\""
				+ subTable.getTableName() + "\" isGrid=\"true\">"
				+ subLoop.replace("id=\"" + subTable.getTableName() + "\"", "") + "</div>";
				tempHtml = tempHtml.replace(oldDiv, subLoop);
			}
		}// for

		// The matcher keeps scanning the HTML as it was before the replacements below, because
		// Java strings cannot change. Each replace swaps every identical span at once.
		Matcher matcher = pattern.matcher(tempHtml);
		// 转换XXX_txt CSS样式,保证显示的效果能够跟InfoPath一样
		String cssStr = "<style type=\"text/css\">\r\n";
		String replace = null;
		String styleStr = null;
		String fieldName = null;
		// Each marker span becomes the bare @fieldNNNN@ marker. For example, <span style="WIDTH:
		// 80px">@field0003@</span> becomes @field0003@, and the rules #field0003{WIDTH: 80px;} and
		// #field0003_txt{WIDTH: 80px;} are added.
		while (matcher.find()) {
			replace = matcher.group(0);
			styleStr = matcher.group(1);
			fieldName = matcher.group(2);
			tempHtml = tempHtml.replace(replace, "@" + fieldName + "@");
			// CSS is added only when "style" appears after the start of the opening tag and the
			// style attribute can be read.
			if (styleStr.toLowerCase().indexOf("style") > 0) {
				Matcher matcher1 = pattern1.matcher(styleStr);
				if (matcher1.find()) {
					String tempstyle = matcher1.group(1);
					cssStr += ("    #" + fieldName + "{" + matcher1.group(1) + ";}\r\n");
					cssStr += ("    #" + fieldName + "_txt" + "{" + tempstyle + ";}\r\n");
				}
			}
		}
		cssStr += "</style>\r\n";
		// Named font sizes become points. Each search string includes "FONT-SIZE: ", so "x-small"
		// is not caught by the "small" rule.
		cssStr = cssStr.replace("FONT-SIZE: x-small", "FONT-SIZE: 10pt");
		cssStr = cssStr.replace("FONT-SIZE: xx-small", "FONT-SIZE: 8pt");
		cssStr = cssStr.replace("FONT-SIZE: small", "FONT-SIZE: 12pt");
		cssStr = cssStr.replace("FONT-SIZE: medium", "FONT-SIZE: 14pt");
		cssStr = cssStr.replace("FONT-SIZE: large", "FONT-SIZE: 18pt");
		cssStr = cssStr.replace("FONT-SIZE: x-large", "FONT-SIZE: 24pt");
		cssStr = cssStr.replace("FONT-SIZE: xx-large", "FONT-SIZE: 36pt");

		tempHtml = cssStr + tempHtml;

		// The style block and the view are wrapped in a div whose name and id are the master table
		// name.
		tempHtml = "<div name=\"" + form.getMasterTableBean().getTableName() + "\" id=\""
				+ form.getMasterTableBean().getTableName() + "\">" + tempHtml + "</div>";
		return tempHtml;
	}
	
	/**
	 * Builds a flat list of FormFieldBeans. Master names get mastername as their owner table, and
	 * each slave map value gets the table chosen by the key match below.
	 */
	public List parsenewName(List masterlst, List slavelst, String mastername, List newtablst) {

		List returnlst = new ArrayList();
		// 首先生成主表
		for (int i = 0; i < masterlst.size(); i++) {
			String masterfieldname = (String) masterlst.get(i);
			FormFieldBean tfd = new FormFieldBean();
			tfd.setName(masterfieldname);
			tfd.setOwnerTableName(mastername);
			returnlst.add(tfd);
		}
		String slavename1 = null;
		// slavename1 carries over from one field to the next, so a field whose key matches no
		// table name keeps the previous field's table.
		for (int i = 0; i < slavelst.size(); i++) {
			Map fieldnamemap = (Map) slavelst.get(i);
			Set set = fieldnamemap.entrySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Map.Entry me = (Map.Entry) it.next();
				FormFieldBean tfd = new FormFieldBean();
				String mapname = (String) me.getKey();
				String mapvalue = (String) me.getValue();
				for (int j = 0; j < newtablst.size(); j++) {
					Map tablenamemap = (Map) newtablst.get(i);
					Set tablenameset = tablenamemap.entrySet();
					Iterator tablenameit = tablenameset.iterator();
					while (tablenameit.hasNext()) {
						Map.Entry tablenameme = (Map.Entry) tablenameit.next();
						String tablenamemapname = (String) tablenameme.getKey();
						String tablenamemapvalue = (String) tablenameme.getValue();
						// The table map checked is the one at the same index i as the slave map. A
						// field whose key contains a table key takes that table's value as its
						// owner.
						if (mapname.indexOf(tablenamemapname) != -1) {
							if (i == 0) {
								slavename1 = tablenamemapvalue;
							}
							if (!slavename1.equals(tablenamemapvalue)) {
								slavename1 = tablenamemapvalue;
							}
						}
					}
				}
				tfd.setName(mapvalue);
				tfd.setOwnerTableName(slavename1);
				returnlst.add(tfd);
			}
		}
		return returnlst;
	}

	public FileManager getFileManager() {
		return fileManager;
	}

	/**
	 * Needed before parseXSN and before building views with images; see the fileManager field.
	 */
	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	/**
	 * Sets the prefix that the image links written into view HTML start with.
	 */
	public void setRootPath(String rootpath) {
		this.rootpath = rootpath;
	}

	/** V3X升级用：未接入升级程序 */
	public FormBean getFormBeanForUpgrade(InfoPathObject xsf, int formType, Long orgId, Map<String, String> opitionSort) throws BusinessException {
		throw new UnsupportedOperationException("getFormBeanForUpgrade");
	}

	public FormBean getFormBeanForUpgrade2(InfoPathObject xsf, int formType, Long orgId) throws BusinessException {
		throw new UnsupportedOperationException("getFormBeanForUpgrade2");
	}

}
