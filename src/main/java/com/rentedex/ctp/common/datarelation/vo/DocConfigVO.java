/*
 * Keeps an ordered list of document ids and an id-to-document map filled by addDoc, then reads
 * them back in id order, with getDocs giving the documents and getDocIds the ids as strings.
 */
package com.rentedex.ctp.common.datarelation.vo;

import com.rentedex.apps.doc.bo.DocResourceBO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocConfigVO extends BaseConfigVO {

	private List<Long> docIds;
	private Map<Long, DocResourceBO> docId2Doc = new HashMap<Long, DocResourceBO>();

	public List<String> getDocIds() {
		List<String> ids = new ArrayList<String>();
		if(docIds != null){
			for(Long docId : docIds){
				ids.add(docId.toString());
			}
		}
		return ids;
	}

	public List<Long> getIds() {
		return docIds;
	}

	public void setDocIds(List<Long> docIds) {
		this.docIds = docIds;
	}

	public List<DocResourceBO> getDocs() {
		List<DocResourceBO> docs = new ArrayList<DocResourceBO>();
		if(docIds != null){
			// Ids with no document registered through addDoc are skipped, so the result may be
			// shorter than the id list.
			for(Long id : docIds){
				DocResourceBO bo = docId2Doc.get(id);
				if(bo != null){
					docs.add(bo);
				}
			}
		}
		
		return docs;
	}

	public void addDoc(Long id, DocResourceBO doc) {
		docId2Doc.put(id, doc);
	}

}
