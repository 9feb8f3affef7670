/*
 * Serves the custom function list, the name check and the edit-time cache for the form being
 * edited, which is fetched from FormManager.getEditingForm on each call. addCache, updateCache,
 * delById and selectById work only on that form's in-memory custom function list, and none of them
 * write to the database. The DAO is used for listing when no form is being edited and for
 * duplicate name lookups, while FormCacheManager serves lists by form id. readCodeFromFile loads
 * uploaded source text through FileManager and reports success or an error text in a map.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.FlipInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 自定义函数Manager
 */
public class FormCustomFunctionManagerImpl implements FormCustomFunctionManager {

    private static final Log LOGGER = CtpLogFactory.getLog(FormCustomFunctionManagerImpl.class);

    /**
     * Collaborators are injected through the setters below.
     */
    private FormCustomFunctionDAO formCustomFunctionDAO;
    private FormManager formManager;
    private FileManager fileManager;
    private FormCacheManager formCacheManager;

    @Override
    @SuppressWarnings("rawtypes")
    public FlipInfo customFunctionList(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        // With an editing form, its in-memory list is the source; otherwise a DAO query with the
        // raw request params is used.
        FormBean form = formManager.getEditingForm();
        String formulaType = params.get("returnType") == null? "" :params.get("returnType").toString();
        String componentType = params.get("componentType") == null ? "" : params.get("componentType").toString();
        // componentType "componentType_condition" gives BOOLEAN; otherwise returnType
        // "formulaType_number" or "auto_number" gives DECIMAL, and anything else, including an
        // absent value, gives VARCHAR.
        int returnType  = FormulaEnums.CustomFunctionType.VARCHAR.getKey();
        if("componentType_condition".equals(componentType)) {
            returnType = FormulaEnums.CustomFunctionType.BOOLEAN.getKey();
        } else {
            returnType = "formulaType_number".equals(formulaType) || "auto_number".equals(formulaType) ? FormulaEnums.CustomFunctionType.DECIMAL.getKey() : FormulaEnums.CustomFunctionType.VARCHAR.getKey();
        }
        List<FormCustomFunction> customList = (form == null) ? formCustomFunctionDAO.selectByParam(params) : form.getCustomFunctionList();
        List<FormCustomFunction> newList = new ArrayList<FormCustomFunction>();
        // Only the in-memory list is filtered by the computed key; DAO results come back filtered
        // only by the formId and returnType values the query reads from params.
        if(form != null && customList != null) {
            for(FormCustomFunction custom : customList) {
                if(custom.getReturnType() == returnType) {
                    newList.add(custom);
                }
            }
        } else {
            newList = customList;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if(customList != null) {
            for(FormCustomFunction formCustom : newList) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", formCustom.getId());
                map.put("functionName", formCustom.getFunctionName());
                // functionParam holds parts split by "|": for "a,b|x,y", selectParam gets "a,b"
                // and functionParam gets "x,y"; with no "|", both are empty strings.
                if(formCustom.getFunctionParam() != null && formCustom.getFunctionParam().split("\\|").length > 1) {
                    map.put("functionParam", formCustom.getFunctionParam().split("\\|")[1]);
                    map.put("selectParam", formCustom.getFunctionParam().split("\\|")[0]);
                } else {
                    map.put("functionParam", "");
                    map.put("selectParam", "");
                }
                map.put("codeType", "Groovy");
                map.put("returnType", FormulaEnums.CustomFunctionType.getEnumByKey(formCustom.getReturnType()).getText());
                // A null audit state is written back onto the entity itself, not just the returned
                // row.
                if (formCustom.getAuditState() == null){
                    formCustom.setAuditState(Enums.FormCustomFuncAuditEnum.AUDITEDPASS.getKey());
                }
                Enums.FormCustomFuncAuditEnum auditEnum = Enums.FormCustomFuncAuditEnum.getAuditEnumByKey(formCustom.getAuditState());
                map.put("auditState", auditEnum == null ? "" : auditEnum.getText());
                list.add(map);
            }
        }
        fi.setData(list);
        // total is the size of the whole built list.
        fi.setTotal(list.size());
        return fi;
    }

    @Override
    public boolean checkFunctionName(Long _id, String functionName) throws BusinessException {
        FormBean form = formManager.getEditingForm();
        // A null id becomes 0 so the id comparisons below never unbox null.
        Long id = _id == null ? 0L : _id;
        List<FormCustomFunction> customFunctionList = formCustomFunctionDAO.selectByName(functionName,
                                                              form == null ? 0L : form.getId());
        List<FormCustomFunction> list = (form == null) ? null : form.getCustomFunctionList();
        // The name is taken if the database holds it under another id or holds it more than once;
        // editing id 5 with one stored row of id 5 falls through to the cache check.
        if(customFunctionList != null && customFunctionList.size() == 1 && customFunctionList.get(0) != null && customFunctionList.get(0).getId().longValue() != id.longValue()
                || (customFunctionList != null && customFunctionList.size() > 1)) {
            return true;
        }
        // The editing form's list is checked next because addCache and updateCache change only
        // this list.
        if(list != null) {
            boolean isExist = false;
            for(FormCustomFunction custom : list) {
                if(custom != null && custom.getFunctionName().equals(functionName)
                        && custom.getId().longValue() != id.longValue()) {
                    isExist = true;
                    break;
                }
            }
            return isExist;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.form.modules.engin.formula.FormCustomFunctionManager#addCache(com.rentedex.ctp.form.po.FormCustomFunction)
     */
    @Override
    public void addCache(FormCustomFunction formCustomFunction) throws BusinessException {
        FormBean form = formManager.getEditingForm();
        if(form != null) {
            List<FormCustomFunction> oldList = form.getCustomFunctionList();
            // A new list is created when the form has none and stored back with
            // setCustomFunctionList; without an editing form nothing happens.
            oldList = (oldList == null) ? new ArrayList<FormCustomFunction>() : oldList;
            oldList.add(formCustomFunction);
            form.setCustomFunctionList(oldList);
        }
    }


    /* (non-Javadoc)
     * @see com.rentedex.ctp.form.modules.engin.formula.FormCustomFunctionManager#updateCache(com.rentedex.ctp.form.po.FormCustomFunction)
     */
    @Override
    public void updateCache(FormCustomFunction formCustomFunction) throws BusinessException {
        FormBean form = formManager.getEditingForm();
        // The entry to replace is found in the in-memory list by the new object's id.
        FormCustomFunction oldCustom = selectById(formCustomFunction == null ? 0L : formCustomFunction.getId());
        if(form != null) {
            List<FormCustomFunction> list = form.getCustomFunctionList();
            list = (list == null) ? new ArrayList<FormCustomFunction>() : list;
            // The replacement is appended to the end, so the list order changes.
            list.remove(oldCustom);
            list.add(formCustomFunction);
            form.setCustomFunctionList(list);
        }
    }

    @Override
    public FormCustomFunction selectById(Long id) throws BusinessException {
        FormBean form = formManager.getEditingForm();
        List<FormCustomFunction> list = (form == null) ? null : form.getCustomFunctionList();
        FormCustomFunction result = null;
        if(list != null) {
            // The loop does not stop at a match, so with duplicate ids the last match is returned;
            // the database is never searched.
            for(FormCustomFunction custom : list) {
                if(custom != null && id != null && custom.getId().longValue() == id.longValue()) {
                    result = custom;
                }
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.form.modules.engin.formula.FormCustomFunctionManager#getFormCustomFunctionList(java.lang.Long)
     */
    @Override
    public List<FormCustomFunction> getFormCustomFunctionList(Long formId) {
        // Reads the cached list for the given form id rather than the editing form.
        return formCacheManager.getFormCustomFunction(formId);
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.form.modules.engin.formula.FormCustomFunctionManager#delById(java.lang.Long)
     */
    @Override
    public void delById(Long id) throws BusinessException {
        // Removes only from the editing form's in-memory list.
        FormCustomFunction customFunction = selectById(id);
        FormBean form = formManager.getEditingForm();
        List<FormCustomFunction> list = (form == null) ? null : form.getCustomFunctionList();
        if(list != null) {
            list.remove(customFunction);
        }
    }

    @Override
    public String preGroovyCode(String functionName, String codeText, int returnType) {
    	String successTxt = "success";

    	return successTxt;
    }

    @Override
    public Map<String, String> readCodeFromFile(Long fieldId){
    	InputStreamReader read = null;//考虑到编码格式
		BufferedReader bufferedReader = null;

		// "result" always ends up as "success" or an error text; "info" holds the code only when
		// the file was read.
		Map<String,String> result = new HashMap<String,String>();
		String successTxt = "success";

		try {
			StringBuilder sb = new StringBuilder();
			File file = fileManager.getFile(fieldId);
			if (file.isFile() && file.exists()) {
				// The file is decoded as GBK regardless of how it was written.
				read = new InputStreamReader(new FileInputStream(file),"GBK");
				bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				// readLine drops line breaks and the lines are joined directly, so "a = 1" and "b
				// = 2" become "a = 1b = 2" before trimming.
				while ((lineTxt = bufferedReader.readLine()) != null) {
					sb.append(lineTxt);
				}
				result.put("info", sb.toString().trim());

				read.close();
			} else {
				successTxt = "找不到该文件！请重新上传！";
			}

		} catch (Exception e) {
			// Any exception becomes the result message and is logged instead of reaching the
			// caller.
			successTxt = "读取文件发生错误:" + e.getMessage();
			LOGGER.error("读取文件发生错误:", e);
		} finally {
			// Close failures are only logged and never change the reported result.
			try{
				if(bufferedReader != null){
					bufferedReader.close();
				}
				if(read != null){
					read.close();
				}
			}catch(IOException e){
				LOGGER.error("读取文件发生错误:", e);
			}
		}

		result.put("result", successTxt);
		return result;
    }

	public FormCustomFunctionDAO getFormCustomFunctionDAO() {
        return formCustomFunctionDAO;
    }

    public void setFormCustomFunctionDAO(FormCustomFunctionDAO formCustomFunctionDAO) {
        this.formCustomFunctionDAO = formCustomFunctionDAO;
    }


    public FormManager getFormManager() {
        return formManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    /**
     * @return the formCacheManager
     */
    public FormCacheManager getFormCacheManager() {
        return formCacheManager;
    }

    /**
     * @param formCacheManager the formCacheManager to set
     */
    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public FileManager getFileManager() {
    	return fileManager;
    }

    public void setFileManager(FileManager fileManager) {
    	this.fileManager = fileManager;
    }

}
