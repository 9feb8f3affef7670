package com.rentedex.ctp.form.modules.bind;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

/**
 * Design-time operations for form bindings: authorization, flow templates, codes and names,
 * scheduled jobs and mobile configuration. As described on the methods, a binding that is still
 * being edited keeps its authorizations and templates in the session until saved, while an
 * existing one is changed in the database directly.
 */
public interface FormBindDesignManager {

	/**
	 * 新建或保存应用绑定,如果不授权，读,写,作废权限可以直接入库，如果自定义需要保存到session，并且创建绑定权限编号
	 * @param paramsMap
	 * @throws BusinessException
	 */
    public void saveOrupdateAuthBind(Map<String,String> paramsMap) throws BusinessException;
    /**
     * 修改绑定，读，写，作废权限，只修改权限信息
     * @param bindAuthId 权限ID
     * @param isDisplayFavorite
     * @throws BusinessException
     */
    public Map<String,Object> editBindAuth(String bindAuthId,boolean isDisplayFavorite) throws BusinessException ;
    
    /**
     * 删除权限列表中的数据，如果是保存绑定，则从session里删除,否则从数据库里删除
     * @param authIds
     * @return 返回删除的权限ID 以”,”相连
     */
    public String deleteBindAuth(List<String> authIds);

	/**
	 * 绑定编辑页面保存编码信息及日志信息
	 * @throws BusinessException
	 */
	@AjaxAccess
	void saveOrUpdateCodeAndLogs(Map<String, String> paramsMap) throws BusinessException;

	/**
	 * 获取批量修改页面，所需要的字段结构(顶行控件\明细表\从表)字段结构
	 */
	public List<FormFieldBean> getBathUpdateFields(FormBean formBean)throws BusinessException;
    
	/**
	 * 获取批量修改页面，所需要的字段结构(顶行控件\明细表\从表)字段结构
	 */
	public List<FormFieldBean> getBathUpdateFields(FormBean formBean, List<FormFieldBean> formFileds) throws BusinessException;
	
    
    /**
     * 保存或修改流程模板，如果是编辑，则需要修改当前流程模板权限信息<br>
     * 如果是新建则往session 模板数组中添加，并创建模板权限编码，并将当前模板权限信息新建一个 采用授权Map,里面包含权限值和权限编码，在新建模板XML数据中添加模板权限编码
     * @param paramsMap
     * @param flowTemplateList
     * @throws BusinessException 
     */
    public void saveOrUpdateFlowTemplate(Map<String,String> paramsMap,List<Map<String,String>> flowTemplateList) throws BusinessException;
    /**
     * 设计时，添加流程模板到db
     * @param formBean
     * @throws BusinessException 
     */
    public void saveFlowTemplate2DB(FormBean formBean) throws BusinessException ;
    /**
     * 设计时，添加表单绑定模板信息到db
     * @param formBean
     * @throws BusinessException 
     */
    public void saveTemplate2DB(FormBean formBean) throws BusinessException ;
    /**
     * 根据模板ID 获取模板信息，如果findBy为编码则修改session 流程模板数组中相应模板对象数据
     * @param flowTemplateId
     * @return
     * @throws BusinessException 
     */
    public Map<String,Object> editFlowTemplate(String flowTemplateId) throws BusinessException;
    
    /**
     * 从模板ID列表中获取相应的权限及员工名称，组装权限信息
     * @param flowTemplateId
     * @param isDisplayFavorite
     * @throws BusinessException
     */
    public Map<String,Object> getFlowTemplateParamMap(String flowTemplateId,boolean isDisplayFavorite) throws BusinessException ;
    /**
     * 删除流程模板 传入应用模板ID 多个则逗号分隔逗号分隔 如果是session中删除<br>
     * 将源Map模板数组中相应的模板对象删除<br>
     * 否则先从DB中删除<br>
     * @param flowTemplateIds
     * @return
     * @throws BusinessException 
     */
    public String delFlowTemplate(List<String> flowTemplateIds) throws BusinessException;
    
	/**
	 * 获取关联流程主题
	 * @param workFlowId	关联流程
	 * @return
	 * @throws BusinessException
	 */
	public String getCollSubjuet(Long workFlowId, String templateId, Long distributeUserId, boolean fromTemplate) throws BusinessException;
	
	/**
	 * The return type is Object, so callers must cast to the workflow type they expect.
	 */
	public Object getWorkFlow(Long flowId) throws BusinessException;
	
	/**
	 * Takes the flow id as a String, while getWorkFlow takes a Long.
	 */
	public String validateWorkFlowCopy(String flowId) throws BusinessException ;
	
	/**
	 * 判断绑定别名是否重名
	 * @param formId
	 * @param bindName
	 * @return
	 * @throws BusinessException
	 */
	public String checkSameBindName(Long formId, String bindName)throws BusinessException;
	
	/**
	 * 判断绑定别名是否重名
	 * @param bindName
	 * @return
	 * @throws BusinessException
	 */
	public String checkSameBindName4OtherFormSave(String bindName)throws BusinessException;
	
	/**
	 * 判断绑定编码是否重复
	 * @param code
	 * @param bindId
	 * @return
	 * @throws BusinessException
	 */
	public String checkSameCode(String code,String bindId)throws BusinessException;
	
	/**
	 * 新建表单绑定Job
	 * @param formBindId
	 * @throws BusinessException
	 */
	public void newFormBindQuartzJob(Long formBindId) throws BusinessException;
	
	/**
	 * 移除表单绑定Job
	 * @param formBindId
	 * @throws BusinessException
	 */
	public void delFormBindQuartzJob(Long formBindId) throws BusinessException;
	
	/**
	 * 批量设置绑定权限之间的授权关系
	 * @param btnIds
	 * @param operateIds
	 * @param authId
	 * @throws BusinessException
	 */
	public boolean updateAuthBatch(String btnIds, String operateIds, Integer authId) throws BusinessException;
	
	/**
	 * 获取文档资源的全路径名
	 * @param docResId
	 * @return
	 * @throws BusinessException
	 */
	@AjaxAccess
	public String getDocResFullPath(String docResId)throws BusinessException;

	/**
	 * 保存移动端绑定配置
	 * @param bindId		绑定ID
	 * @param paramsMap		保存参数
	 * @return  				保存结果  "message" : 保存操作是否成功    true  false   "info" : 具体的错误信息
	 * @throws BusinessException
	 */
	@AjaxAccess
	public String saveBind4Phone(String bindId, Map<String, Object> paramsMap)throws BusinessException;
	
	/**
	 * 查找绑定权限
	 * @param bindAuthId	权限ID
	 * @return				绑定权限Bean
	 */
	public FormBindAuthBean getFormBindAuthBeanById(Long bindAuthId, String bindId) throws BusinessException;
	
	/**
	 * 保存BindAuthId到权限日志信息
	 * @return
	 */
	@AjaxAccess
	public String saveBindAuthId()throws BusinessException;
	
	/**
	 * 获取移动端配置项
	 * @param bindId
	 * @return
	 * @throws BusinessException
	 */
	@AjaxAccess
	public String getPhoneConfig(String bindId)throws BusinessException;
	
	/**
	 * 更新信息展示两个列表
	 * @param bindId 绑定Id
	 * @param params 更新参数
	 * @throws BusinessException
	 */
	@AjaxAccess
	public void mergeShowList(String bindId,  Map<String,String> params)throws BusinessException;
	
	/**
	 * 获取权限名称
	 * @param bindAuthId
	 * @return
	 */
	@AjaxAccess
	public String getBindAuthName(String bindAuthId)throws BusinessException;
	
	/**
	 * 校验是否存在流程监控
	 * @param bindId
	 * @param authId
	 * @return
	 */
	@AjaxAccess
	public boolean validateProcessMonitor(String bindId, String authId)throws BusinessException;

    /**
     * 升级结构时，保存或修改流程模板，如果是编辑，则需要修改当前流程模板权限信息  <br>
     * 如果是新建则往session 模板数组中添加，并创建模板权限编码，并将当前模板权限信息新建一个 采用授权Map,里面包含权限值和权限编码，在新建模板XML数据中添加模板权限编码
     * @param paramsMap	value： 流程模板ID flag:  save 存入数据库状态   distribute来自于升级排版的流程模板，只取映射参数   isMobile 是否是手机端
     * @param flowTemplateList 权限配置<权限ID， 权限值>
     * @param newAccount 新单位
     * @param newForm      新表单，如果是升级，就不从数据库里面查找了
     */
    public void saveOrUpdateFlowTemplate4Upgrade(Map<String,String> paramsMap, List<Map<String,String>> flowTemplateList
            , V3xOrgAccount newAccount, FormBean newForm) throws BusinessException ;
}
