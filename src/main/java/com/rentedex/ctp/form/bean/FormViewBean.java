/*
 * Holds one form view (its type, layout content and authorization entries) and renders it as JSON,
 * application XML and REST view objects. Setting the type resolves formViewTypeEnum. Setting
 * non-blank content then extracts field names: @fieldN@ tokens for a PC view, or the embedded
 * style JSON for a phone view. So setFormViewType must run before setFormViewContent. Those names
 * are resolved against a FormBean into per-table groups in fieldMap, which every lookup rebuilds.
 * addAuthorizaton splits entries between operations and deleteOperations, and XML output, id
 * lookup and cloning cover both lists.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.rest.resources.vo.FormMasterTableBeanRestVO;
import com.rentedex.ctp.rest.resources.vo.FormSubTableBeanRestVO;
import com.rentedex.ctp.rest.resources.vo.FormTableBeanRestVO;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表单视图对象
 *
 */
public class FormViewBean extends BasePO {

    private static final long serialVersionUID = -7373025002304261393L;
    //master表字段
    public static final String MASTER_FIELD_KEY = "masterfield";
    //手机视图保存样式前缀
    public static final String PHONE_VIEW_STYLE_PRE = "<!--formStyleHasUpgrade";
    //手机视图保存样式后缀
    public static final String PHONE_VIEW_STYLE_SUF = "formStyleHasUpgrade-->";
    //关联主表ID
    private long formBeanId;
    //表单名称
    private String formViewName;
    //表单类型
    private String formViewType;
    //表单界面类型Enums.ViewType
    private Enums.ViewType formViewTypeEnum;
    //关联PC视图id
    private Long relViewId = 0L;
    //表单界面内容
    private String formViewContent;
    //表单界面内容类型
    private String formViewContentType = "html";
    //表单界面文件名
    private String formViewFileName;
    //表单导入的引擎
    private String engine = "<Engine>  infopath  </Engine>";
    //表单权限列表
    private List<FormAuthViewBean> operations = new ArrayList<FormAuthViewBean>();
    //删除表单权限列表
    private List<FormAuthViewBean> deleteOperations = new ArrayList<FormAuthViewBean>();
    //视图上包含的字段名
    private List<String> fieldList = new ArrayList<String>();
    //视图上包含的字段，按所属表分组
    private Map<String, List<FormFieldBean>> fieldMap = new HashMap<String, List<FormFieldBean>>();
    //手机视图样式
    private FormViewStyleBean viewStyleBean;

    /**
     * toJSON方法
     */
    @Override
    public String toJSON() {
        // Only these scalar properties and the active operations go into the JSON;
        // formViewContent, relViewId, the field data and deleteOperations are left out.
        DataContainer dc = new DataContainer();
        // id is unboxed with longValue, so a view without an id fails here.
        dc.add("id", this.id.longValue());
        dc.add("formBeanId", this.formBeanId);
        dc.add("formViewName", this.formViewName);
        dc.add("formViewType", this.formViewType);
        dc.add("formViewContentType", this.formViewContentType);
        dc.add("formViewFileName", this.formViewFileName);
        dc.add("engine", this.engine);

        /** 处理权限 */
        List<FormAuthViewBean> tempOperations = new ArrayList<FormAuthViewBean>(this.operations);
        // The output list is the top-level operations followed by the values of each one's
        // getAuths() map, flattened one level only: operations [A, B] where A holds A1 give [A, B,
        // A1].
        for (FormAuthViewBean auth : operations) {
            Map<Long, FormAuthViewBean> subAuths = auth.getAuths();
            tempOperations.addAll(subAuths.values());
        }
        dc.add("operations", tempOperations);
        return dc.getJson();
    }

    /**
     * Membership and position are decided by FormAuthViewBean.equals. A delete-flagged entry is
     * appended to deleteOperations and an equal active entry is removed. Any other entry is
     * appended if new, or replaces the equal entry at the same index.
     */
    public void addAuthorizaton(FormAuthViewBean formAuthorizationBean) {
        boolean isContain = operations.contains(formAuthorizationBean);
        if (formAuthorizationBean.isDelete()) {
            deleteOperations.add(formAuthorizationBean);
            if (isContain) {
                operations.remove(formAuthorizationBean);
            }
        } else {
            if (!isContain) {
                operations.add(formAuthorizationBean);
            } else {
                // Replacing at the found index, rather than removing and appending, keeps the
                // entry's place in the XML and JSON output.
                int i = operations.indexOf(formAuthorizationBean);
                operations.remove(i);
                operations.add(i, formAuthorizationBean);
            }
        }
    }
    
    public FormViewBean() {
    	
    }
    
    public FormViewBean(String formViewType) {
		// Routes through the setter so formViewTypeEnum is resolved together with the raw type
		// string.
		this.setFormViewType(formViewType);
	}

    /**
     * pc视图
     * @return
     */
    public boolean isPc(){
		// isPc and isPhone compare against formViewTypeEnum, which stays null until
		// setFormViewType recognises a type text, so both are false for an unrecognised type.
		return isSpecialViewType(Enums.ViewType.RentedexForm);
	}
    /**
     * 手机视图
     * @return
     */
	public boolean isPhone() {
		return isSpecialViewType(Enums.ViewType.Phone);
	}
	
	public boolean isSpecialViewType(String formViewType){
		// The argument is resolved by key, while setFormViewType resolves by text; an unknown key
		// gives false.
		Enums.ViewType type = Enums.ViewType.getViewTypeByKey(formViewType);
		return type != null && isSpecialViewType(type);
	}
	
	public boolean hasPhoneView(){
		return hasPhoneView(false);
	}
	
	public boolean hasPhoneView(boolean checkRight){
		// A PC view counts as having a phone view when relViewId is neither null nor 0, the
		// default meaning no linked view. With checkRight, any other view still counts when an
		// active operation reports isSettedPhoneView; deleteOperations are not consulted.
		boolean result = isPc() && relViewId != null && relViewId != 0;
		if(result){
			return true;
		}else if(checkRight){
			for (FormAuthViewBean authViewBean : operations) {
				if(authViewBean.isSettedPhoneView()){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	public boolean isSettedPhoneView(){
		// Delegates without the rights check, so the operations are never scanned here.
		return hasPhoneView();
	}
	
	public boolean isSpecialViewType(Enums.ViewType formViewType){
		// Identity comparison is enough because enum constants are singletons.
		return formViewType == formViewTypeEnum;
	}

    /**
     * 在权限列表和删除的权限列表中拿id对应的权限对象
     *
     * @param id
     * @return 根据id 从权限列表中 寻找匹配对象
     */
    public FormAuthViewBean getAuthorizaton(long id) {
        // Active entries are searched before deleted ones and the first id match wins, so an id
        // present in both lists yields the active entry; null when neither list has it.
        for (FormAuthViewBean favb : operations) {
            if (favb.getId() == id) {
                return favb;
            }
        }
        if(Strings.isNotEmpty(deleteOperations)) {
            for (FormAuthViewBean favb : deleteOperations) {
                if (favb.getId() == id) {
                    return favb;
                }
            }
        }
        return null;
    }

    /**
     * 获得 权限列表中的 type字段与参数匹配的项
     *
     * @param authType
     * @return 权限列表<FormAuthViewBean> 的list
     */
    public List<FormAuthViewBean> getFormAuthViewBeanListByType(Enums.FormAuthorizationType authType) {
        List<FormAuthViewBean> auths = new ArrayList<FormAuthViewBean>();
        // Only active operations are matched, and each entry's getType() must be non-null because
        // equals is called on it.
        for (FormAuthViewBean favb : operations) {
            if (favb.getType().equals(authType.getKey())) {
                auths.add(favb);
            }
        }
        return auths;
    }

    public String toXML4AppMain(int aSpace) throws BusinessException {
        // Each nested level is indented two spaces more than its parent, with CRLF line ends. With
        // aSpace 2 the Form tag starts after 2 spaces, the engine fragment and ViewList after 4,
        // the View and each operation after 6. Only the name passes through Java2XMLStr; other
        // attribute values are written as they are.
        StringBuilder str = new StringBuilder();
        str.append(StringUtils.space(aSpace));
        str.append("<Form ");
        str.append("id=\"" + this.id + "\" ");
        str.append("name=\"" + (this.formViewName == null ? "" : StringUtils.Java2XMLStr(this.formViewName)) + "\" ");
        // A null relViewId gives relviewid="" while the default 0 is written as relviewid="0".
        str.append("relviewid=\"" + (this.relViewId == null ? "\" " : this.relViewId + "\" "));
        str.append("type=\"" + (this.formViewType == null ? "" : this.formViewType) + "\">\r\n");

        str.append(StringUtils.space(aSpace + 2));
        // engine holds a ready-made XML fragment, by default the Engine element, and is inserted
        // without escaping.
        str.append((this.engine == null ? "" : this.engine) + "\r\n");

        str.append(StringUtils.space(aSpace + 2));
        str.append("<ViewList>\r\n");
        str.append(StringUtils.space(aSpace + 4));
        str.append("<View ");
        str.append("viewfile=\"" + (this.formViewFileName == null ? "" : this.formViewFileName) + "\" ");
        str.append("viewtype=\"" + (this.formViewContentType == null ? "" : this.formViewContentType) + "\"/>\r\n");
        str.append(StringUtils.space(aSpace + 2));
        str.append("</ViewList>\r\n");
        
        str.append(StringUtils.space(aSpace + 2));
        str.append("<OperationList>\r\n");
        
        // Active operations are written before deleted ones inside the same OperationList, each
        // rendering its own element at aSpace + 4.
        if(Strings.isNotEmpty(this.operations)){
	        for (FormAuthViewBean formAuthorizationBean : this.operations) {
	            str.append(formAuthorizationBean.toXML4AppMain(aSpace + 4));
	        }
        }
        if(Strings.isNotEmpty(this.deleteOperations)){
        	for (FormAuthViewBean formAuthorizationBean : this.deleteOperations) {
        		str.append(formAuthorizationBean.toXML4AppMain(aSpace + 4));
        	}	
        }

        str.append(StringUtils.space(aSpace + 2));
        str.append("</OperationList>\r\n");
        str.append(StringUtils.space(aSpace));
        str.append("</Form>\r\n");
        return str.toString();
    }

    public String toXML4Resource(int aSpace) {
        // aSpace is ignored; the stored content is returned unchanged, null included.
        return this.formViewContent;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        FormViewBean tempBean = (FormViewBean) super.clone();
        tempBean.setId(this.id);
        // Setting content through the setter re-runs field-name extraction on the copy.
        tempBean.setFormViewContent(this.formViewContent);
        List<FormAuthViewBean> tempOperations = new ArrayList<FormAuthViewBean>();
        for(FormAuthViewBean temp : operations) {
        	tempOperations.add((FormAuthViewBean) temp.clone());
        }
        // The copy's operations list holds clones of the active entries, its own deleted list clones of the deleted ones.
        tempBean.deleteOperations = new ArrayList<FormAuthViewBean>();
        for(FormAuthViewBean temp : deleteOperations) {
        	tempBean.deleteOperations.add((FormAuthViewBean) temp.clone());
        }
        tempBean.setOperations(tempOperations);
        return tempBean;
    }

    /**
     * 克隆到另外一个基准表单中，克隆单个视图
     *
     * @param formBean
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone(FormBean formBean) throws CloneNotSupportedException {
        FormViewBean tempBean = (FormViewBean) super.clone();
        tempBean.setId(this.id);
        tempBean.setFormViewContent(this.formViewContent);

        List<FormAuthViewBean> tempOperations = new ArrayList<FormAuthViewBean>();
        // Fresh empty lists are installed on the copy before any entry is added, so
        // addAuthorizaton starts from nothing.
        tempBean.setOperations(tempOperations);
        tempBean.deleteOperations = new ArrayList<FormAuthViewBean>();
        // Each entry is cloned for the target FormBean and passed through addAuthorizaton, so it
        // lands in operations or deleteOperations by its own delete flag rather than by the list
        // it came from.
        for(FormAuthViewBean temp : operations) {
			tempBean.addAuthorizaton((FormAuthViewBean) temp.clone(formBean));
        }
        for(FormAuthViewBean temp : deleteOperations) {
            tempBean.addAuthorizaton((FormAuthViewBean) temp.clone(formBean));
        }
        return tempBean;
    }


    /**
     * 校验时，(如果布局 权限录入 字段是公式 ) 找到转化语法报错 或者 有引擎内部作数据变更的 语法。返回说明给用户,以提供调整的建议。
     *
     * @return
     * @throws BusinessException
     */
    public List<FormValidateResultBean> convertFormViewBean2Redirect() throws BusinessException {
        // Findings come only from active operations, each tagged with this view's id and name;
        // deleted operations are not checked.
        List<FormValidateResultBean> validateBeanList = new ArrayList<FormValidateResultBean>();
        Long viewId = this.id;
        String viewName = this.getFormViewName();
        for (FormAuthViewBean auth : this.getOperations()) {
            validateBeanList.addAll(auth.convertFormAuthViewBean2Redirect(viewId, viewName));
        }
        return validateBeanList;
    }


    public long getFormBeanId() {
        return formBeanId;
    }

    public void setFormBeanId(long formBeanId) {
        this.formBeanId = formBeanId;
    }

    public String getFormViewName() {
        return formViewName;
    }

    public void setFormViewName(String formViewName) {
        this.formViewName = formViewName;
    }

    public String getFormViewType() {
        return formViewType;
    }

    public Enums.ViewType getFormViewTypeEnum() {
        return formViewTypeEnum;
    }

    public void setFormViewType(String formViewType) {
        this.formViewType = formViewType;
        // When checkNull reports the value empty, or getViewTypeByText does not recognise the
        // lower-cased text, formViewTypeEnum keeps its previous value; the raw string is stored
        // either way.
        if(!StringUtil.checkNull(formViewType)){
        	Enums.ViewType tempViewType = Enums.ViewType.getViewTypeByText(formViewType.toLowerCase());
            if(null != tempViewType){
            	this.formViewTypeEnum = tempViewType;//格式化类型
            }
        }
    }

    public String getFormViewContent() {
        return this.formViewContent;
    }

    public void setFormViewContent(String formViewContent) {
        this.formViewContent = formViewContent;
        // Blank or null content skips extraction, so the previous fieldList and viewStyleBean
        // remain.
        if(Strings.isNotBlank(formViewContent)){
            setFieldList();
        }
    }

    public String getFormViewContentType() {
        return this.formViewContentType;
    }

    public void setFormViewContentType(String formViewContentType) {
        this.formViewContentType = formViewContentType;
    }

    public String getFormViewFileName() {
        return formViewFileName;
    }

    public void setFormViewFileName(String formViewFileName) {
        this.formViewFileName = formViewFileName;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public List<FormAuthViewBean> getOperations() {
        return this.operations;
    }

    public void setOperations(List<FormAuthViewBean> operations) {
        this.operations = operations;
    }

    public List<Long> getSerialNumberIds() {
        // Concatenates the serial number ids of active operations in list order; duplicates across
        // operations are kept.
        List<Long> list = new ArrayList<Long>();
        for (FormAuthViewBean favb : this.operations) {
            List<Long> temp = favb.getSerialNumberIds();
            for (Long id : temp) {
                list.add(id);
            }
        }
        return list;
    }

    /**
     * 获得所有权限,包含添加的和删除的权限
     */
    public List<FormAuthViewBean> getAllOperations(){
        // Returns a new list, active entries first and deleted ones after, so changing it leaves
        // both fields as they are.
        List<FormAuthViewBean> all = new ArrayList<>();
        all.addAll(operations);
        all.addAll(deleteOperations);
        return all;
    }
    
    public List<String> getFieldList(){
    	// Returns the live list filled by setFieldList, not a copy.
    	return fieldList;
    }
    
    public List<FormFieldBean> getMasterFieldList(FormBean formBean) {
	      return getFieldBeanList(formBean, MASTER_FIELD_KEY);
	}
    
    public List<FormFieldBean> getFieldBeanList(FormBean formBean, String tableName) {
        // fieldMap is rebuilt from fieldList on each call. Any name containing formmain, in any
        // case, maps to the master group, so formmain_0 and FORMMAIN_0 both return master fields;
        // a table with no fields on this view yields null.
        initFieldsMap(formBean);
        if(tableName.toLowerCase().contains("formmain")) {
            return this.fieldMap.get(FormViewBean.MASTER_FIELD_KEY);
        }
        return this.fieldMap.get(tableName);
    }
    
    /**
     * 将视图转换为Rest格式VO返回前端
     * @param formBean
     * @return
     * @throws BusinessException
     */
    public FormTableBeanRestVO getField4Rest(FormBean formBean, FormAuthViewBean authViewBean) throws BusinessException {
    	FormTableBean masterTable = formBean.getMasterTableBean();
    	// Master fields form the root VO. Sub tables with at least one field on this view are
    	// added as children; the rest are left out. Each getFieldBeanList call rebuilds fieldMap.
    	FormMasterTableBeanRestVO restVO = new FormMasterTableBeanRestVO(formBean,masterTable,this.getMasterFieldList(formBean),getViewStyleBean());
    	
    	List<FormTableBean> subTables = formBean.getSubTableBean();
    	for (FormTableBean tableBean : subTables) {
			List<FormFieldBean> fieldBeen = getFieldBeanList(formBean, tableBean.getTableName());
	    	if(Strings.isNotEmpty(fieldBeen)) {
	    		FormSubTableBeanRestVO subRestVO = new FormSubTableBeanRestVO(tableBean, fieldBeen,getViewStyleBean());
                //查看明细处理：不设置单元格采集定义、单元格选择框（查看明细时看不到涉及字段的采集信息。）
                Object obj = AppContext.getThreadContext("viewState");
                // An unset viewState leaves collection as the VO set it. A set value must parse as
                // an integer, or Integer.valueOf throws NumberFormatException.
                if(obj != null && Integer.valueOf(obj.toString()) != 1) {
                    subRestVO.setCollectTable(false);
                }
	    		restVO.addChildren(tableBean.getTableName(), subRestVO);
	    	}
		}
    	return restVO;
    }
    
    private void initFieldsMap(FormBean formBean) {
        // Clearing first stops groups from an earlier FormBean or field list from carrying over.
        // Names with no field bean in the FormBean are skipped; master fields go under
        // MASTER_FIELD_KEY and others under their owner table name.
        this.fieldMap.clear();
        for (String field : this.fieldList) {
            FormFieldBean fieldBean = formBean.getFieldBeanByName(field);
            if (fieldBean != null) {
                if (fieldBean.isMasterField()) {
                    Strings.addToMap(this.fieldMap, FormViewBean.MASTER_FIELD_KEY, fieldBean);
                } else {
                    Strings.addToMap(this.fieldMap, fieldBean.getOwnerTableName(), fieldBean);
                }
            }
        }
    }
    
    private void setFieldList() {
        // A view that is neither PC nor phone leaves fieldList and viewStyleBean untouched. For a
        // PC view each @fieldN@ token gives one name with the @ signs stripped:
        // "a@field0001@b@field0012@" yields [field0001, field0012], and repeated tokens are added
        // again.
        if(isPc()){
			this.fieldList.clear();
			Pattern p = Pattern.compile("(@field\\d+@)");
			Matcher m = p.matcher(this.formViewContent);
			while (m.find()) {
				String group = m.group();
				group = group.substring(1, group.length() - 1);
				fieldList.add(group);

			}
		}else if(isPhone()){
			fieldList.clear();
			// The style JSON sits between the prefix and suffix markers, the layout
			// FormViewStyleBean.toViewContent writes. Since . does not match line breaks, the
			// block must be on one line, and the greedy .* spans from the first prefix to the last
			// suffix on that line.
			Pattern p = Pattern.compile(PHONE_VIEW_STYLE_PRE+".*"+PHONE_VIEW_STYLE_SUF);
			Matcher m = p.matcher(this.formViewContent);
			while (m.find()){
				String group = m.group();
				// The HTML kept on the style bean is the whole content minus the marked block; the
				// markers are then stripped and the rest parsed as FormViewStyleBean JSON, whose
				// controllNames become this view's field names.
				String html = this.formViewContent.replace(group, "");
				group = group.replace(PHONE_VIEW_STYLE_PRE, "");
				group = group.replace(PHONE_VIEW_STYLE_SUF, "");
				viewStyleBean = JSONUtil.parseJSONString(group.trim(), FormViewStyleBean.class);
				viewStyleBean.setViewHTML(html);
				fieldList.addAll(viewStyleBean.getFieldList());
			}
		}
    }

    public boolean hasSubTable(FormBean formBean, String tableName) {
        //明细表可以为空，表单视图列表也可以为空，代表此视图没有任何字段
        initFieldsMap(formBean);
        // Blank content returns true for any table name; otherwise the table needs at least one
        // field on this view. The name is looked up exactly, so master fields are found only under
        // MASTER_FIELD_KEY, with no formmain mapping.
        if(Strings.isBlank(this.formViewContent)){
            return true;
        }
        List<FormFieldBean> list = this.fieldMap.get(tableName);
        return Strings.isNotEmpty(list);
    }

	/**
	 * 获取关联视图ID
	 * @return
	 */
	public Long getRelViewId() {
		return relViewId;
	}

	/**
	 * 设置关联视图ID
	 */
	public void setRelViewId(Long relViewId) {
		this.relViewId = relViewId;
	}

	public FormViewStyleBean getViewStyleBean() {
		return viewStyleBean;
	}

	public void setViewStyleBean(FormViewStyleBean viewStyleBean) {
		this.viewStyleBean = viewStyleBean;
	}
	
	

}
