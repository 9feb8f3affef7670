/*
 * Collects one set of workflow diagram edits (added node and link VOs, plus ids of deleted nodes
 * and links) and converts it to and from JSON. Each added VO is kept both in an ordered list,
 * which is what gets serialized, and in an id-keyed map used to find it again. Deleting an element
 * that is still pending as an addition cancels that addition instead of recording a deletion.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.util.BPMChangeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMTransition;

/**
 * 流程变更合并
 *
 */
public class BPMChangeMergeVO {

	/**
	 * 当前节点
	 */
	private BPMActivity currentNode = null;
	
	/**
	 * 新增节点
	 */
	private List<BPMNewNodeVO> nodes = new LinkedList<BPMNewNodeVO>();
	/**
	 * 新增节点MAP
	 */
	private Map<String, BPMNewNodeVO> nodesMap = new HashMap<String, BPMNewNodeVO>();
	/**
	 * 新增连线
	 */
	private List<BPMNewLinkVO> links = new LinkedList<BPMNewLinkVO>();
	/**
	 * 新增连线MAP
	 */
	private Map<String, BPMNewLinkVO> linksMap = new HashMap<String, BPMNewLinkVO>();

	/**
	 * 删除节点ID
	 */
	private List<String> delNIds = new ArrayList<String>();
	
	/**
	 * 删除连线ID
	 */
	private List<String> delLIds = new ArrayList<String>();
	

	/**
	 * String转BPMChangeMergeVO
	 *
	 * @param jsonString
	 * @return
	 */
	public static BPMChangeMergeVO parseBPMChangeMergeVOJSON(String jsonString)
	{
		// Fields are filled by JSONUtil; the lookup maps are rebuilt only if it goes through
		// setNodes and setLinks.
		return JSONUtil.parseJSONString(jsonString, BPMChangeMergeVO.class);
	}
	/**
	 * BPMChangeMergeVO转为String 
	 *
	 * @param vo
	 * @return
	 */
	public static String toBPMChangeMergeVOJSON(BPMChangeMergeVO vo)
	{
		// Writes only the four change lists, leaving out currentNode and the maps; a null vo
		// yields the JSON of an empty map.
		Map<String, Object> map = new HashMap<String, Object>(4);
		if (vo != null)
		{
			map.put("nodes", vo.getNodes());
			map.put("links", vo.getLinks());
			map.put("delNIds", vo.getDelNIds());
			map.put("delLIds", vo.getDelLIds());
		}
		return JSONUtil.toJSONString(map);
	}
	
	/**
	 * 增加节点
	 *
	 * @param node
	 */
	public void addAddedNode(BPMAbstractNode node){
		if(node == null){
			return;
		}
		BPMNewNodeVO vo = BPMChangeUtil.nodeToVO(node);
		if(vo != null){
			nodes.add(vo);
			nodesMap.put(vo.getId(), vo);
		}
	}
	/**
	 * 删除节点
	 *
	 * @param node
	 */
	public void addDeleteNode(BPMAbstractNode node){
		if(node == null){
			return;
		}
		addDeleteNode(node.getId());
	}
	/**
	 * 删除节点
	 *
	 * @param id
	 */
	public void addDeleteNode(String id){
		
		// Example: after addAddedNode of a node with id n1, addDeleteNode("n1") removes that VO
		// from both map and list and leaves delNIds unchanged; addDeleteNode("n2") for an id never
		// added appends "n2" to delNIds, and calling it twice appends it twice.
		BPMNewNodeVO temp = nodesMap.get(id);
		
		if(temp != null){
			nodesMap.remove(id);
			// BPMNewNodeVO does not override equals, so indexOf finds the very instance taken from
			// the map.
			int index = nodes.indexOf(temp);
			nodes.remove(index);
		}
		else {
			delNIds.add(id);
		}
	}
	
	/**
	 * 增加连线
	 *
	 * @param link
	 */
	public void addAddedLink(BPMTransition link){
		if(link == null){
			return;
		}
		BPMNewLinkVO vo = BPMChangeUtil.linkToVO(link);
		if(vo != null){
			links.add(vo);
			linksMap.put(vo.getId(), vo);
		}
	}
	/**
	 * 删除连线
	 *
	 * @param link
	 */
	public void addDeleteLink(BPMTransition link){
		if(link == null){
			return;
		}
		addDeleteLink(link.getId());
	}
	/**
	 * 删除连线
	 *
	 * @param id
	 */
	public void addDeleteLink(String id){
		
		// Same cancel-or-record rule as for nodes, applied to links and delLIds.
		BPMNewLinkVO temp = linksMap.get(id);
		
		if(temp != null){
			linksMap.remove(id);
			int index = links.indexOf(temp);
			links.remove(index);
		}
		else {
			delLIds.add(id);
		}
	}
	
	public  List<BPMNewNodeVO> getNodes() {
		return nodes;
	}
	public  void setNodes(List<BPMNewNodeVO> nodes) {
		
		this.nodes = nodes;
		// Indexes each given VO by id so a later delete can cancel it; the list is kept as given,
		// not copied.
		if(nodes != null)
		{
			for(BPMNewNodeVO vo : nodes){
				nodesMap.put(vo.getId(), vo);
			}
		}
	}
	public  List<BPMNewLinkVO> getLinks() {
		return links;
	}
	public  void setLinks(List<BPMNewLinkVO> links) {
		this.links = links;
		
		if(links != null)
		{
			for(BPMNewLinkVO vo : links){
				linksMap.put(vo.getId(), vo);
			}
		}
	}
	public List<String> getDelNIds() {
		return delNIds;
	}
	public void setDelNIds(List<String> delNIds) {
		this.delNIds = delNIds;
	}
	public List<String> getDelLIds() {
		return delLIds;
	}
	public void setDelLIds(List<String> delLIds) {
		this.delLIds = delLIds;
	}
	public BPMActivity getCurrentNode() {
		return currentNode;
	}
	public void setCurrentNode(BPMActivity currentNode) {
		this.currentNode = currentNode;
	}
	
	
}
