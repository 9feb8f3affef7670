/*
 * Defines the template cache operations: a full load and clear, incremental add and delete of
 * templates and authorizations, and lookups of personal, recent and ACL-filtered system templates
 * by member or template id.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;

import java.util.List;

public interface TemplateCacheManager {

    /**
     * Both initialize and removeAll declare BusinessException, unlike the incremental add and
     * delete methods below.
     */
    void initialize() throws BusinessException;

    void removeAll() throws BusinessException;

    /**
     * 当新增模板时把增量数据添加入缓存
     *
     * @param t
     */
    void addCacheTemplate(CtpTemplate t);

    void addCacheRecentTemplate(Long memeberId, Long templateId);

    /**
     * 当授权成功时，增量更新缓存中的授权列表
     *
     * @param tia
     */
    void addCacheAclTemplate(CtpTemplateAuth tia);

    /**
     * 从缓存中删除对应模板
     *
     * @param t
     */
    void deleteCacheTemplate(CtpTemplate t);

    /**
     * 当撤销授权时，删除缓存中授权信息
     *
     * @param tia
     */
    void deleteCacheAclTemplate(CtpTemplateAuth tia);

    /**
     * 删除缓存中的模板授权信息
     *
     * @param templateIds
     */
    void deleteCacheTemplateAuthByTemplateIds(List<Long> templateIds);

    /**
     * 更新缓存中对应的模板授权信息
     *
     * @param newTempl
     * @param newAuths
     */
    void synchronizeTemplateAuthCache(CtpTemplate newTempl, List<CtpTemplateAuth> newAuths);


    List<CtpTemplate> cachePersonTemplates(Long memberId) throws BusinessException;

    List<CtpTemplate> cacheRecentCallTemplates(Long memberId) throws BusinessException;


    List<CtpTemplate> cacheSystemTemplatesByAcl(Long tempId) throws BusinessException;

    /**
     * Takes a template id and a member id and answers with a primitive boolean, so no null result
     * is possible.
     */
    boolean isAclCacheSystemTemplate(Long tempId, Long memberId) throws BusinessException;

    void deleteCacheTempalteAuthsByOrgAccountId(Long accountId);

    /**
     * Unlike the list lookups above, this takes no member id and declares no BusinessException.
     */
    CtpTemplate getCtpTemplate(Long tempId);
}
