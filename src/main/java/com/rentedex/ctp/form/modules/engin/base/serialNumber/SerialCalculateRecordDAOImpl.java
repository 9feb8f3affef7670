/*
 * Implements SerialCalculateRecordDAO on top of DBAgent, turning each call into a bulk save or
 * delete or a named-parameter HQL query on FormSerialCalculateRecord. The methods share no state;
 * each builds its own parameter map.
 */
package com.rentedex.ctp.form.modules.engin.base.serialNumber;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerialCalculateRecordDAOImpl implements SerialCalculateRecordDAO {
    @Override
    public void saveAll(List<FormSerialCalculateRecord> serialRecordList) throws BusinessException {
        // A null list is a no-op rather than being passed to DBAgent.
        if(serialRecordList!=null){
            DBAgent.saveAll(serialRecordList);
        }
    }

    @Override
    public void delAll(List<FormSerialCalculateRecord> serialRecordList) throws BusinessException {
        // Same null guard as saveAll: nothing is deleted for a null list.
        if(serialRecordList!=null){
            DBAgent.deleteAll(serialRecordList);
        }
    }

    @Override
    public List<FormSerialCalculateRecord> selectAllByFormData(Long formId, Long formDataId) throws BusinessException {
        String hql = "from FormSerialCalculateRecord where formId = :formId  and formDataId = :formDataId";
        Map<String,Object> parameters = new HashMap<String, Object>();
        parameters.put("formId", formId);
        parameters.put("formDataId", formDataId);
        return DBAgent.find(hql, parameters);
    }

    @Override
    public List<FormSerialCalculateRecord> selectAllSerialNumberByFormData(Long formId,List<Long>formDataIds) throws BusinessException {
        // A null id list means every record of the form is returned, with no formDataId filter.
        if(null==formDataIds){
            String hql = "from FormSerialCalculateRecord where formId = :formId";
            Map<String,Object> parameters = new HashMap<String, Object>();
            parameters.put("formId", formId);
            return  DBAgent.find(hql,parameters);
        }else{
            String hql = "from FormSerialCalculateRecord where formId = :formId  and formDataId in (:formDataIds)";
            Map<String,Object> parameters = new HashMap<String, Object>();
            parameters.put("formId", formId);
            List<FormSerialCalculateRecord> serialList = new ArrayList<FormSerialCalculateRecord>();
            // The ids are queried in the chunks Strings.splitList returns for a size of 999, one
            // query per chunk, and the results are concatenated in chunk order.
            List<Long>[] listArr= Strings.splitList(formDataIds, 999);
            for(List<Long> dataList:listArr){
                // The same map is reused, so each pass only replaces the formDataIds binding while
                // formId stays bound.
                parameters.put("formDataIds",dataList);
                serialList.addAll(DBAgent.find(hql,parameters));
            }
            return serialList;
        }
    }
}
