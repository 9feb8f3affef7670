package com.rentedex.ctp.common.phrase.dao;

import com.rentedex.ctp.common.phrase.po.CommonPhrase;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 常用语DAO
 *
 */
public interface CommonPhraseDao {

    /**
     * 保存常用语
     * @param p
     */
    public void saveCommonPhrase(CommonPhrase p);

    /**
     * 获取所有常用语
     * @param fi
     * @param params
     * @return
     */
    public FlipInfo getAll(FlipInfo fi, Map params);

    /**
     * Deletes the phrases whose ids are joined by '*'. Ids not owned by the current user are
     * skipped.
     */
    public void deleteAll(String ids);

    /**
     * 更新常用语
     * @param p
     */
    public void updatephrase(CommonPhrase p);


    /**
     * 返回所有常用语
     * @param userId
     * @param accountId
     * @return
     */
    public List findCommonPhraseById(Long userId, Long accountId);
    /**
     * 删除某个id的常用语
     * @param id
     */
    public void deletePersonPhraseById(String id);
    /**
     * 返回所有个人常用语
     * @return
     */
    public List findPersonalPhraseById();

    /**
     * Loads one phrase by primary key, with no ownership check.
     */
    public CommonPhrase get(Long id);
}
