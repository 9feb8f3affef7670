/*
 * Declares operations on CtpIsignatureHtml records addressed by a Long id or by a document id; of
 * these, only the save taking two Long ids declares BusinessException, so callers of the rest need
 * not handle it.
 */
package com.rentedex.apps.common.isignaturehtml.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.isignaturehtml.CtpIsignatureHtml;

import java.util.List;

/**
 * the interface of signature
 */
public interface ISignatureHtmlManager {
    public void save(CtpIsignatureHtml signature);
    public void save(Long isigntureHtmlId, Long affair_id) throws BusinessException;

    public void delete(Long id);

    public CtpIsignatureHtml get(Long id);

    public void update(CtpIsignatureHtml signature);

    public String getISignatureByDocumentId(Long documentId,Integer fieldNumber);

    public List<CtpIsignatureHtml> getISignatureByDocumentId(Long documentId);

    public int getISignCount(Long documentId);
    
    public void deleteAllByDocumentId(Long id);
}
