package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.workflow.dao.WFProcessPropertyDao;
import com.rentedex.ctp.workflow.manager.WFProcessPropertyManager;
import com.rentedex.ctp.workflow.po.WFProcessProperty;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * WFProcessPropertyManager 的实现，读写经 WFProcessPropertyDao。实例属性按“操作 token + 流程 id”缓存，
 * 缓存最多保留最近的 1000 条。
 */
public class WFProcessPropertyManagerImpl implements WFProcessPropertyManager {

    private static final int CACHE_SIZE = 1000;

    private WFProcessPropertyDao wfProcessPropertyDao;

    private final Map<String, WFProcessProperty> caseCache = Collections.synchronizedMap(new LinkedHashMap<String, WFProcessProperty>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, WFProcessProperty> eldest) {
            return size() > CACHE_SIZE;
        }
    });

    public void setWfProcessPropertyDao(WFProcessPropertyDao wfProcessPropertyDao) {
        this.wfProcessPropertyDao = wfProcessPropertyDao;
    }

    @Override
    public WFProcessProperty getTemplateProcessPropertyByProcessId(long processId) {
        return wfProcessPropertyDao.getTemplateProcessPropertyByProcessId(processId);
    }

    @Override
    public void insertProcessProperty(WFProcessProperty property) {
        wfProcessPropertyDao.insertProcessProperty(property);
    }

    @Override
    public WFProcessProperty getCaseProcessPropertyFromCache(String matchRequestToken, String processId) {
        if (processId == null || !processId.trim().matches("-?\\d+")) {
            return null;
        }
        String key = matchRequestToken + "|" + processId;
        WFProcessProperty p = caseCache.get(key);
        if (p == null) {
            p = wfProcessPropertyDao.getCaseProcessPropertyByProcessId(Long.valueOf(processId.trim()));
            if (p != null && matchRequestToken != null) {
                caseCache.put(key, p);
            }
        }
        return p;
    }
}
