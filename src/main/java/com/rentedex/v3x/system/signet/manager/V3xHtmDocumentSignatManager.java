package com.rentedex.v3x.system.signet.manager;

import com.rentedex.v3x.system.signet.domain.V3xHtmDocumentSignature;

import java.util.List;

/**
 * Reads, saves and deletes V3xHtmDocumentSignature rows by summary id, affair id and an integer
 * type.
 */
public interface V3xHtmDocumentSignatManager {
	
	public void update(V3xHtmDocumentSignature form);
	
	public void save(V3xHtmDocumentSignature form);
	
	/**
	 * Returns a single record, while the summary-based lookups return lists.
	 */
	public V3xHtmDocumentSignature getByAffairId(Long affairId);
	
	/**
	 * 根据summaryId获取V3xHtmDocumentSignature
	 * @param summaryId
	 * @param policy
	 * @param type
	 * @return
	 */
	public List<V3xHtmDocumentSignature> findBySummaryIdPolicyAndType(Long summaryId,String policy, int type);
	
	/**
	 * 根据summaryId获取V3xHtmDocumentSignature
	 * @param summaryId
	 * @param type
	 * @return
	 */
	public List<V3xHtmDocumentSignature> findBySummaryIdAndType(Long summaryId, int type);
	
	/**
	 * 根据summaryId获取V3xHtmDocumentSignature
	 * @param summaryId
	 * @return
	 */
	public List<V3xHtmDocumentSignature> findBySummaryId(Long summaryId);
	
	/**
	 * 根据Id获取V3xHtmDocumentSignature
	 * @param id
	 * @return
	 */
	public V3xHtmDocumentSignature getById(Long id);
	
	/**
	 * 根据ids和type获取V3xHtmDocumentSignature
	 * @param summaryId
	 * @param affairId
	 * @param type
	 * @return
	 */
	public V3xHtmDocumentSignature getBySummaryIdAffairIdAndType(Long summaryId, Long affairId, int type);
	
	/**
	 * These deletes take the same keys as the finders above, so a delete can be matched to the
	 * lookup that selects the same rows.
	 */
	public void deleteBySummaryIdAffairIdAndType(Long summaryId, Long affairId, int type);
	
	public void deleteBySummaryIdAndType(Long summaryId, int type);
	
	public void deleteBySummaryId(Long summaryId);
	
	public void deleteBySummaryIdAffairsAndType(Long summaryId, List<Long> affairIds, int type);
	
	/**
	 * 根据filedName获得V3xHtmDocumentSignature列表
	 * @param filedName
	 * @return
	 * */
	public List<V3xHtmDocumentSignature> getByFieldName(String filedName);

}
