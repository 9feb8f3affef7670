/*
 * Asynchronous batch writer for records of recently used templates. Each queued map carries
 * memberId, moduleType, templateId and useType. doBatch turns a batch into one batched DELETE of
 * existing rows with the same four values, then one batched INSERT of new rows stamped with the
 * current time, so earlier records for the same key are replaced.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.task.AsynchronousBatchTask;
import com.rentedex.ctp.common.template.po.CtpTemplateRecent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class TemplateRecentBatchTaskManager extends AsynchronousBatchTask<Map<String, Object>> {
    private static Log LOG = CtpLogFactory.getLog(TemplateRecentBatchTaskManager.class);

    @Override
    public void addTask(Map<String, Object> data) {
        super.addTask(data);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void doBatch(List<Map<String, Object>> list) {
        if (Strings.isNotEmpty(list)) {
            // Both parameter lists are sized to the batch, since each queued map yields one delete
            // row and one insert row.
            List<List> deleteDataList = new ArrayList<List>(list.size());
            List<List> addDataList = new ArrayList<List>(list.size());
            for (Map<String, Object> m : list) {
                // The values must be a boxed Long or Integer; a missing or differently typed value
                // throws here, outside the try blocks, and ends the whole batch.
                long memberId = (Long) m.get("memberId");
                int moduleType = (Integer) m.get("moduleType");
                long templateId = (Long) m.get("templateId");
                int useType = (Integer) m.get("useType");
                // Parameter order matches the DELETE placeholders: member, template, module type,
                // use type.
                deleteDataList.add(Strings.newArrayList(new Number[]{memberId, templateId, moduleType, useType}));
                
                CtpTemplateRecent history = new CtpTemplateRecent();
                history.setNewId();
                history.setMemberId(memberId);
                history.setTempleteId(templateId);
                history.setType(moduleType);
                history.setCallDate(new Date());
                history.setUseType(useType);
                // Parameter order matches the INSERT column list, with module type ahead of
                // template id, unlike the delete order.
                addDataList.add(Strings.newArrayList(new Serializable[]{history.getId(), history.getMemberId(), 
                        history.getType(), history.getTempleteId(), history.getCallDate(),history.getUseType()}));
            }
            
            // Each statement gets its own agent, closed in finally. A failed delete is only
            // logged, and the insert below still runs.
            JDBCAgent jdbcAgent = new JDBCAgent(true);
            try {
                //先删除
                jdbcAgent.batch1Prepare("DELETE from ctp_template_recent where MEMBER_ID=? AND  TEMPLETE_ID = ? AND MODULE_TYPE = ? AND use_Type = ? ");
                for (List<Object> objects : deleteDataList) {
                    jdbcAgent.batch2Add(objects);
                }
                //执行
                jdbcAgent.batch3Execute();

            } catch (Exception e) {
                LOG.error("", e);
            } finally {
                jdbcAgent.close();
            };
            
            jdbcAgent = new JDBCAgent(true);
            //再新增
            try {
                jdbcAgent.batch1Prepare("INSERT INTO ctp_template_recent(id,member_id,module_type,templete_id,call_date,use_Type) VALUES ( ?,?,?,?,?,?)");
                for (List<Object> objects : addDataList) {
                    jdbcAgent.batch2Add(objects);
                }
                //执行
                jdbcAgent.batch3Execute();
            } catch (Exception e) {
                LOG.error("", e);
            } finally {
                jdbcAgent.close();
            };
        }
    }

}
