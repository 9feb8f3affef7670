/*
 * Keeps database-configured super nodes in a named cache map that init loads once, and answers
 * reads from that cache with clones instead of the cached objects. Writes go to the DAO or DBAgent
 * first and then to the cache. A second map records the node ids of Spring beans of type
 * BaseSuperNodeAction, so save refuses an id already used by either source. init must run before
 * any other method, because they all use the cache map.
 */
package com.rentedex.ctp.workflow.supernode.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.supernode.BaseSuperNodeAction;
import com.rentedex.ctp.workflow.supernode.dao.WorkflowDBSuperNodeDao;
import com.rentedex.ctp.workflow.supernode.po.WorkflowDBSuperNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class WorkflowDBSuperNodeManagerImpl implements WorkflowDBSuperNodeManager {

    private static final Log LOG = CtpLogFactory.getLog(WorkflowDBSuperNodeManagerImpl.class);
    //维护数据库或者页面配置的超级节点
    public CacheMap<Long, WorkflowDBSuperNode> cacheDBSuperNodeMap;
    private WorkflowDBSuperNodeDao workflowDBSuperNodeDao;
    /**
     * Keys are bean node ids as strings and the values are always true; only the presence of a key
     * is checked, in save.
     */
    private Map<String, Boolean> cacheSuperNodeMap = new HashMap<String, Boolean>();

    public WorkflowDBSuperNodeDao getWorkflowDBSuperNodeDao() {
        return this.workflowDBSuperNodeDao;
    }

    public void setWorkflowDBSuperNodeDao(WorkflowDBSuperNodeDao workflowDBSuperNodeDao) {
        this.workflowDBSuperNodeDao = workflowDBSuperNodeDao;
    }

    @Override
    public void init() {
        // Repeated init calls return early, so the cache is loaded from the DAO only once.
        if (cacheDBSuperNodeMap != null) {
            LOG.info("The Super node has been initialized and no longer initialized.");
            return;
        }
        LOG.info("Initializing the Super node!");
        CacheAccessable cacheFactory = CacheFactory.getInstance(WorkflowDBSuperNodeManagerImpl.class);
        cacheDBSuperNodeMap = cacheFactory.createLinkedMap("cacheDBSuperNodeMap");
        List<WorkflowDBSuperNode> all = findAll();
        if (Strings.isNotEmpty(all)) {
            for (WorkflowDBSuperNode node : all) {
                cacheDBSuperNodeMap.put(node.getId(), node);
            }
        }
        //设置spring加载的超级节点
        Map<String, BaseSuperNodeAction> map = AppContext.getBeansOfType(BaseSuperNodeAction.class);
        Set<String> keys = map.keySet();
        for (String beanName : keys) {
            BaseSuperNodeAction superNodeAction = map.get(beanName);
            String superNodeId = superNodeAction.getNodeId();
            cacheSuperNodeMap.put(superNodeId, true);
        }
        LOG.info("The Super node initialization finished!");
    }

    private List<WorkflowDBSuperNode> findAll() {
        return workflowDBSuperNodeDao.findAll();
    }
    @Override
    public List<WorkflowDBSuperNode> findDBSuperNodes(Long formAppId) {
        Collection<WorkflowDBSuperNode> all = cacheDBSuperNodeMap.values();
        List<WorkflowDBSuperNode> ret = new ArrayList<WorkflowDBSuperNode>();
        if (Strings.isNotEmpty(all)) {
            for (WorkflowDBSuperNode node : all) {
                Long bindFormAppId = node.getBindFormAppId();
                // A node with no bound form app id matches every form, and a bound node matches
                // only an equal id; for example, bound 5 matches 5 but not 6, and a null formAppId
                // skips every bound node.
                if (bindFormAppId != null && !bindFormAppId.equals(formAppId)) {
                    continue;
                }
                WorkflowDBSuperNode cloneNode = null;
                try {
                    // A node whose clone fails is logged and left out of the result, so the list
                    // can be shorter than the number of matches.
                    cloneNode = (WorkflowDBSuperNode) node.clone();
                    cloneNode.setId(node.getId());
                    ret.add(cloneNode);
                } catch (CloneNotSupportedException e) {
                    LOG.error(e.getLocalizedMessage(), e);
                }
            }
        }
        return ret;
    }

    @Override
    public void update(WorkflowDBSuperNode node) {
        // The cache then holds the caller's own object, so later changes the caller makes to it
        // also show up in the cache.
        DBAgent.update(node);
        cacheDBSuperNodeMap.put(node.getId(), node);
    }

    @Override
    public void save(WorkflowDBSuperNode node) {
        // Ids are compared as strings against bean node ids, so a database node with id 42 clashes
        // with a bean whose node id is "42".
        if (cacheSuperNodeMap.get(String.valueOf(node.getId())) != null || cacheDBSuperNodeMap.get(node.getId()) != null) {
            throw new RuntimeException("已经存在相同ID的超级节点，请检查，ID：" + node.getId());
        }
        workflowDBSuperNodeDao.save(node);
        cacheDBSuperNodeMap.put(node.getId(), node);
    }

    @Override
    public void delete(Long id) {
        // The row is deleted first; if the DAO throws, the cache entry stays.
        workflowDBSuperNodeDao.delete(id);
        cacheDBSuperNodeMap.remove(id);
    }

    @Override
    public WorkflowDBSuperNode get(Long id) {
        WorkflowDBSuperNode node = cacheDBSuperNodeMap.get(id);
        WorkflowDBSuperNode cloneNode = null;
        try {
            // A cache miss falls back to the DAO without caching the row; null is returned when
            // neither source has it or when cloning fails.
            if (node == null) {
                node = workflowDBSuperNodeDao.get(id);
            }
            if (node != null) {
                cloneNode = (WorkflowDBSuperNode) node.clone();
                cloneNode.setId(id);
            }
        } catch (CloneNotSupportedException e) {
            LOG.error(e.getLocalizedMessage(), e);
        }
        return cloneNode;
    }

}
