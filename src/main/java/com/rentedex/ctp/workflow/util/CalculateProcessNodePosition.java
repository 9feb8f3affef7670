/*
 * Lays out a workflow process graph on a grid and turns the grid into pixel coordinates, image
 * size, a rewritten process XML, an ordered node list or mobile JSON. The private four-stage
 * pipeline in analysisProcessData pairs splits with joins, gives each node a horizontal level by
 * depth from the start node, counts how many vertical slots each split-join region needs
 * (innermost regions first), then places every node top-down on a vertical centre inside its
 * parent's band. All stages share the instance maps, so the stage order is fixed and an instance
 * carries state from one call to the next; resetCalculateInfo clears only part of it. When a
 * numeric case id is given, repairProcess first prunes nodes flagged isDelete through theCase and
 * collapses split or join nodes that have one live input and one live output.
 */
package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.vo.FlashProcessNodePositionVO;
import com.rentedex.ctp.workflow.vo.ProcessNodePositionVO;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMEnd;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMParticipant;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMStart;
import net.brirozo.bpm.definition.BPMStatus;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.engine.execute.BPMCase;

import org.apache.commons.logging.Log;

/**
 * 计算工作流程图中节点坐标的工具类
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CalculateProcessNodePosition {
	private static final Log log = CtpLogFactory.getLog(CalculateProcessNodePosition.class);
	// Fixed ids of the start and end nodes, used to reach them through process.getStart() and the
	// first entry of process.getEnds() rather than through getActivityById.
	private static final String NODE_ID_START = "start";
	private static final String NODE_ID_END = "end";
	// Ids that restFromTo gives the start and end nodes when the mobile view is cut down to a
	// chosen node set; the JSON builder maps them back to the start and end nodes.
	private static final String NODE_ID_PRENODES = "preNodes";
	private static final String NODE_ID_NEXTNODES = "nextNodes";
	// Default image size in pixels, kept until initMaxLevelHV replaces it after a layout run; the
	// Flash path can return these values without a layout.
	private int imageWidth = 20000;
	private int imageHeight = 5000;

	// maxLevel_H is the end node's horizontal extent and maxLevel_V the start node's slot count
	// (at least 1); both are set in initMaxLevelHV and drive the image size.
	private double maxLevel_H = 0;
	private double maxLevel_V = 0;

	// Grid-to-pixel scale: x = level * 110 + 110 and y = vertical level * 100 + 70, so horizontal
	// level 3 becomes x 440 and vertical level 1.5 becomes y 220.
	private int xDistance = 110;
	private int xPositiveOffset = 110;
	private int yDistance = 100;
	private int yPositiveOffset = 70;
	
	private BPMCase theCase;//当前的case,可以控制条件，如果不需要控制条件，可以不赋值
	
	// Set to false by repairProcess once it accepts a case id; only then does the horizontal pass
	// recompute join levels with getJoinPreMaxLevel.
	private boolean isTemplate = true;//默认是模板
	
	// splitJoinMap/joinSplitMap hold only pairs accepted in makePairSplitAndJoinMap; the all* maps
	// hold every pair found by cacheAllSplitJoinMap, which runs only inside repairProcess and is
	// used as the fallback lookup.
	private Map<String, BPMAbstractNode> splitJoinMap = new HashMap<String, BPMAbstractNode>();//key为split
	private Map<String, BPMAbstractNode> allSplitJoinMap = new HashMap<String, BPMAbstractNode>();//key为split
	private Map<String, BPMAbstractNode> joinSplitMap = new HashMap<String, BPMAbstractNode>();//key为join
	private Map<String, BPMAbstractNode> allJoinSplitMap = new HashMap<String, BPMAbstractNode>();//key为join

	// Two copies of each join's live parent count: map 01 is counted down by countNodeXY and map
	// 02 by the horizontal pass, so each pass can tell when the last incoming branch has reached
	// the join.
	private Map<String, Integer> fatherNodeNumberMap01 = new HashMap<String, Integer>();//父节点数目
	private Map<String, Integer> fatherNodeNumberMap02 = new HashMap<String, Integer>();//父节点数目

	// Splits already resolved by doSmallestZoneAlgorithm, mapped to their slot count; being
	// present here also lets a resolved inner region count as a single step on an enclosing
	// split's branch.
	private Map<String, Integer> minZone = new HashMap<String, Integer>();//存放非汇聚到汇聚之间的最小连续宽度,key为split时

	// For each split, the slot count each child branch needs, keyed by child id; filled when an
	// inner region reports its width upward and read when this split becomes a cell.
	private Map<String, Map<String, Integer>> splitChildNumMap = new HashMap<String, Map<String, Integer>>();//key为split强制分支时

	// Running slot counts per split and per join over all passes; countNodeXY only spreads a
	// split's children when the split has an entry in allMinSplitCell.
	private Map<String, Integer> allMinSplitCell = new HashMap<String, Integer>();
	private Map<String, Integer> allMinJoinCell = new HashMap<String, Integer>();
	// Number of vertical slots a node's band must hold; a missing entry is read as 1 wherever it
	// is consumed.
	private Map<String, Integer> nodeMaxChildsMap = new HashMap<String, Integer>();
	// Per node: [name, horizontal level, vertical centre, band height], stored as strings; created
	// by the horizontal pass and completed by countNodeXY.
	private Map<String, String[]> xyMapNodes = new HashMap<String, String[]>();
	// Filled by repairProcess when a pass-through split or join is collapsed: key is the node
	// feeding it, value the removed node's id; isCellWithoutJoin follows these chains to find
	// where a branch ends.
	private Map<String, String> allHumen2SplitMap = new HashMap<String, String>();
	private Map<String, String> allHumen2JoinMap = new HashMap<String, String>();

	private boolean addMembers4Mobile = true;//为移动端查询抓取数据的时候加参与者
	
	private String startMemberName = null;//发起人姓名
	
	private String startMemberId = null;//发起人id

	/**
	 * 计算图形的宽和高，及节点的坐标点
	 *
	 * @param processXml
	 * @return
	 */
	public ProcessNodePositionVO analysisProcessData(String processXml) {
		BPMProcess process = BPMProcess.fromXML(processXml);//XML解析成对象
		
		// The literal is passed through repairProcess's case-id checks; if they accept it, the
		// instance leaves template mode and prunes the graph before layout.
		process = repairProcess("123", process);//修复数据
		
		analysisProcessData(process);
		// Converts grid values to pixels: horizontal level 2 and vertical centre 1.5 give x =
		// 2*110+110 = 330 and y = 150+70 = 220; band height is truncated to an int and a blank
		// height becomes 0.
		Set<String> nodeIds = xyMapNodes.keySet();
		Map<String, int[]> xyMapNodesInfo = new HashMap<String, int[]>();
		for (String nodeId : nodeIds) {
			String[] nodeInfo = xyMapNodes.get(nodeId);
			int x = new Double(Double.parseDouble(nodeInfo[1]) * xDistance).intValue() + xPositiveOffset;
			int y = new Double(Double.parseDouble(nodeInfo[2]) * yDistance).intValue() + yPositiveOffset;
			int h = 0;
			if(Strings.isNotBlank(nodeInfo[3])){
				h = new Double(nodeInfo[3]).intValue();
			}
			xyMapNodesInfo.put(nodeId, new int[] { x, y, h });
		}
		ProcessNodePositionVO vo = new ProcessNodePositionVO();

		vo.setImageHeight(imageHeight);
		vo.setImageWidth(imageWidth);
		vo.setXyMapNodes(xyMapNodesInfo);
		vo.setProcess(process);
		
		if(process!=null){
			// A form id that is not numeric (or absent, since parseLong also fails on null) is
			// caught and logged, and the result then carries neither form id nor field map.
			String formApps=process.getStart().getRentedexPolicy().getFormApp();
	        try {
	        	Long formApp=Long.parseLong(formApps);
	        	vo.setFormApp(formApp);
	        	// The field map is only attached when an application manager is registered under
	        	// "form".
	        	WorkflowFormDataMapManager workflowFormDataMapManager=WorkflowFormDataMapInvokeManager.getAppManager("form");
	        	if(workflowFormDataMapManager!=null){
	        		Map<String,WorkflowFormFieldBO> fieldMap=WorkflowFormDataMapInvokeManager.getAppManager("form").getFormFieldMap(formApps);//获取field集合
	        		vo.setFieldMap(fieldMap);
	        	}
	        } catch (NumberFormatException e) {
	        	log.error("表单Id错误：formApp = " + formApps);
	        }
		}
		
		return vo;
	}

	/**
	 * 判断是否有效的上连接线
	 * @param ups
	 * @return
	 */
	private List<BPMTransition> getPassedUpLinks(List<BPMTransition> ups){
		// Keeps incoming transitions whose source is not flagged isDelete "true"; a null or any
		// other flag value keeps the link, and null or empty input yields an empty list.
		List<BPMTransition> parents = new ArrayList<BPMTransition>();
		if(null != ups && ups.size() > 0){
			for(BPMTransition up : ups){
				BPMAbstractNode parentNode = up.getFrom();
				String isDelete = this.isNodeDelete(parentNode);
				if (!"true".equals(isDelete)){
					parents.add(up);
				}
			}
			return parents;
		}
		return parents;
	}
	/**
	 * 判断节点是否有效
	 * @param parentNode
	 * @return
	 */
	private String isNodeDelete(BPMAbstractNode parentNode){
		// The flag comes from the current case; callers compare it with the literals "true" or
		// "false", so a null result matches neither.
		String isDelete = WorkflowApiUtil.getNodeConditionFromCase(this.theCase,parentNode, "isDelete");
		
		return isDelete;
	}
	/**
	 * 判断是否有效的下连接线
	 * @param downs
	 * @return
	 */
	private List<BPMTransition> getPassedDownLinks(List<BPMTransition> downs){
		// Walks the transitions from last to first, so the result is in reverse order and index 0
		// is the last live link; transitions with no target are dropped.
		List<BPMTransition> childs = new ArrayList<BPMTransition>();
		if(null != downs && downs.size() > 0){
			int size = downs.size()-1;
			for (int i=size; i>=0; i--) {
				BPMTransition down = downs.get(i);
				BPMAbstractNode childNode = down.getTo();
				if(childNode != null){
					String isDelete = this.isNodeDelete(childNode);
					if (!"true".equals(isDelete)){
						childs.add(down);
					}
				}
			}
			return childs;
		}
		return childs;
	}
	private void analysisProcessData(BPMProcess process) {
		// Order matters: pairing fills the join parent counts the horizontal pass needs, the
		// horizontal pass creates the xyMapNodes arrays, and the slot counts must exist before
		// countNodeXY writes vertical positions into those arrays.
		makePairSplitJoin(process);
		computeNodeHorizontalPosition(process);// H
		computeNodeVerticalPosition(process);// V
		countNodeXYPosition(process);// (0,0)=>(H,V)
	}

	private void countNodeXYPosition(BPMProcess process) {
		BPMStatus start = process.getStart();
		initMaxLevelHV(process);
		// The start node sits in the middle of the full height with the whole height as its band;
		// with 4 slots it is placed at level 2 with band 4.
		double startLevel = this.maxLevel_V/2;

		countNodeXY(start, startLevel, maxLevel_V);
	}

	private void initMaxLevelHV(BPMProcess process) {
		// Only the first end node is used; its slot count, or failing that its horizontal level,
		// sets the width, so level 6 gives ceil(6*110+110)+200 = 970 pixels.
		BPMEnd end = (BPMEnd) process.getEnds().get(0);
		BPMStart start = (BPMStart) process.getStart();

		if (null != nodeMaxChildsMap) {
			if (null != nodeMaxChildsMap.get(end.getId())) {
				maxLevel_H = nodeMaxChildsMap.get(end.getId());
				//留白部分,增加图形留白
				imageWidth = (new Double(Math.ceil(maxLevel_H * xDistance + xPositiveOffset)).intValue())+200;
			} else if (null != xyMapNodes.get(end.getId())) {
				String[] nodeInfo = xyMapNodes.get(end.getId());
				maxLevel_H = Integer.valueOf(nodeInfo[1]);
				//留白部分,增加图形留白
				imageWidth = (new Double(Math.ceil(maxLevel_H * xDistance + xPositiveOffset)).intValue())+200;
			}

			if (null != nodeMaxChildsMap.get(start.getId())) {
				// Height comes from the start node's slot count, so 3 slots give 3*100+70+200 =
				// 570 pixels; with no entry the diagram is one slot high.
				maxLevel_V = nodeMaxChildsMap.get(start.getId());

				//留白部分,增加图形留白
				imageHeight = (new Double(Math.ceil(maxLevel_V * yDistance + yPositiveOffset)).intValue())+200;
			} else {
				maxLevel_V = 1;
				//留白部分,增加图形留白
				imageHeight = (new Double(Math.ceil(maxLevel_V * yDistance + yPositiveOffset)).intValue())+200;
			}
		}
	}

	private void computeNodeVerticalPosition(BPMProcess process) {
		// Only the zone algorithm's side effects on the shared maps are used by the later
		// placement stage.
		countProcessSplitNum(process);
		doSmallestZoneAlgorithm(process);// 最小矩形

	}

	// 根据离开点分配的Vlevel 和 在这个离开点的OY值，来计算YHeight
	private void countNodeXY(BPMAbstractNode node, double parentLevel_V,
			double yHeight) {
		// Recursive top-down placement: each visited node stores the vertical centre and band
		// height it is handed, splits divide their band among children, and joins wait for their
		// last branch before continuing on their split's line.
		if (isEnd(node)) {
			String[] nodeInfo = xyMapNodes.get(node.getId());
			nodeInfo[2] = String.valueOf(parentLevel_V);
			nodeInfo[3] = String.valueOf(yHeight);
			return;
		}

		// getChilds skips children flagged deleted and returns them in reverse transition order,
		// which fixes the top-to-bottom order of branches and which child the single-path cases
		// follow.
		List<BPMAbstractNode> childs = getChilds(node.getDownTransitions());
		if (isSplit(node)) {
			String[] nodeInfo = xyMapNodes.get(node.getId());
			nodeInfo[2] = String.valueOf(parentLevel_V);
			nodeInfo[3] = String.valueOf(yHeight);

			double previous = 0;
			double myMaxScop = yHeight;
			int childNum = childs.size();// 子节点的数目

			// Children are only placed when the split has a recorded slot count; otherwise they
			// keep the default vertical level 1 set by the horizontal pass.
			if (allMinSplitCell.containsKey(node.getId())) {

				int realChildNum = allMinSplitCell.get(node.getId());
				// previousNum stays 1, so doAverage remains true only when every child needs
				// exactly one slot; totalNum sums the children's slot counts.
				boolean doAverage = true;
				double totalNum = 0;
				Integer previousNum = 1;

				for (int i = 0; i < childNum; i++) {
					BPMAbstractNode child = childs.get(i);
					Integer myMaxChild = nodeMaxChildsMap.get(child.getId());
					if (null == myMaxChild) {
						myMaxChild = 1;
					}
					totalNum += myMaxChild;
					if (null != previousNum) {
						if (!previousNum.equals(myMaxChild)) {
							doAverage = false;
						}
					}
				}
				// 平均分配
				if (doAverage) {
					// Children of one slot each share the band equally, so three such children use
					// a scope of 3.
					myMaxScop = totalNum;
				} else {
					// With mixed widths, a total equal to the split's recorded count is used as
					// is; a smaller total shrinks the band in proportion, e.g. total 3 of 4 in
					// band 8 gives 6; a larger total keeps the band.
					if (totalNum == realChildNum) {
						// 直接用
						myMaxScop = totalNum;
					} else if (totalNum < realChildNum) {
						// 等比
						myMaxScop = (totalNum / (double)realChildNum) * myMaxScop;
					}
				}

				// Each child gets a share proportional to its slot count; the first child's centre
				// is shifted so the whole block is centred on the parent, and each later child
				// starts where the previous one ended.
				for (int i = 0; i < childNum; i++) {
					BPMAbstractNode child = childs.get(i);
					Integer myChildNum = nodeMaxChildsMap.get(childs.get(i).getId());
					if (null == myChildNum) {
						myChildNum = 1;
					}
					double myMaxYZoneScope = (myChildNum / totalNum) * myMaxScop;
					double myVlevel = 0;
					// Trace with parent centre 2, scope 3, children needing 1 and 2: first share
					// 1, delty 1.5-0.5 = 1, centre 1, previous 1.5; second share 2, centre 2.5,
					// previous 3.5, covering 0.5 to 3.5.
					if (i == 0) {
						double delty = (myMaxScop / 2) - (myMaxYZoneScope / 2);
						myVlevel = parentLevel_V - delty;
						previous = previous + myVlevel + myMaxYZoneScope / 2;
					} else {
						myVlevel = previous + myMaxYZoneScope / 2;
						previous = myVlevel + myMaxYZoneScope / 2;
					}

					countNodeXY(child, myVlevel, myMaxYZoneScope);
				}
			}
		} else if (isJoin(node)) {
			// Each arriving branch lowers the join's remaining parent count; only the arrival that
			// brings it to 0 places the join and continues downstream, so the subtree below is
			// laid out once.
			int total = fatherNodeNumberMap01.get(node.getId()) - 1;
			fatherNodeNumberMap01.put(node.getId(), total);
			if (total == 0 && null != childs && !childs.isEmpty()) {
				// 只有最后一次需要计算Join的值
				BPMAbstractNode splitNode = joinSplitMap.get(node.getId());
				if(null == splitNode){
					splitNode = this.allJoinSplitMap.get(node.getId());
				}
				String[] split_nodeInfo = xyMapNodes.get(splitNode.getId());
				double myLevelV = Double.valueOf(split_nodeInfo[2]);
				String[] nodeInfo = xyMapNodes.get(node.getId());
				nodeInfo[2] = String.valueOf(split_nodeInfo[2]);
				nodeInfo[3] = String.valueOf(split_nodeInfo[3]);
				double myJoinHeight = Double.valueOf(nodeInfo[3]);
				
				if(childs.size()==0){
					//join节点后面的所有线都不满足时跳过，避免递归进入不了join点导致堆栈溢出
					if(log.isInfoEnabled()){
						log.info(node.getName()+"---"+node.getId()+"后面的线都不满足");
					}
				}else{
					countNodeXY(childs.get(0), myLevelV, myJoinHeight);
				}
				
			}
		} else if (isStart(node)) {
			String[] nodeInfo = xyMapNodes.get(node.getId());// NODE坐标信息:ID,H_LEVEL,V_LEVEL,LEVEL_HEIGHT;
			nodeInfo[2] = String.valueOf(parentLevel_V);
			nodeInfo[3] = String.valueOf(yHeight);

			// The start node hands its own centre and band to its first live child only.
			countNodeXY(childs.get(0), parentLevel_V, yHeight);
		} else {
			// 对于一般节点，继承父节点的坐标信息即可
			String[] nodeInfo = xyMapNodes.get(node.getId());
			// An ordinary node inherits its parent's centre and band and passes them to one child;
			// a node with no live children ends the recursion.
			nodeInfo[2] = String.valueOf(parentLevel_V);
			nodeInfo[3] = String.valueOf(yHeight);

			if (childs.size() > 0) {
				countNodeXY(childs.get(0), parentLevel_V, yHeight);
			}
		}
	}

	private double getStartVPosition(BPMStatus start) {
		double maxVerticalPosition = 0;
		if (null != nodeMaxChildsMap) {
			maxVerticalPosition = nodeMaxChildsMap.get(start.getId());
		}
		maxLevel_V = maxVerticalPosition;
		maxVerticalPosition = maxVerticalPosition / 2;
		return maxVerticalPosition;
	}

	/**
	 * 根据最小层级图形面积，来计算图形的最小高度
	 *
	 * @param process
	 * @return
	 */
	private int doSmallestZoneAlgorithm(BPMProcess process) {
		// Works innermost-first: each pass finds unresolved splits whose every branch reaches the
		// join (or end) through only human nodes and already-resolved splits, records their
		// widths, pushes those widths up the graph, and repeats until a pass finds no new cell; it
		// returns how many splits were resolved.
		List<BPMAbstractNode> nodes = process.getActivitiesList();
		int minSplitNum = 0;
		boolean isContinue = true;
		// 求出最小Table并赋值
		Map<String, Set<String>> nodeMaxSourceSplitMap = new HashMap<String, Set<String>>();// 经过某节点最大分支的Split
		while (isContinue) {
			Map<String, Integer> minSplitCell = new HashMap<String, Integer>();
			Map<String, Integer> minJoinCell = new HashMap<String, Integer>();
			for (BPMAbstractNode split : nodes) {
				// Splits already in minZone are skipped, so each split is resolved at most once
				// and the loop ends when nothing new qualifies.
				if (isSplit(split) && !minZone.containsKey(split.getId())) {
					BPMAbstractNode join = splitJoinMap.get(split.getId());
					boolean isMinCell = false;
					if (null != join) {
						isMinCell = isCellZone(split, join);
					} else {
						//单独处理没有join的情况
						String myJoinId = this.allSplitJoinMap.get(split.getId()).getId();
						isMinCell = isCellZoneWithoutJoin(split, myJoinId);
					}
					
					if (isMinCell) {
						minSplitNum++;
						List<BPMAbstractNode> myChilds = getChilds(split.getDownTransitions());
						int childSize = myChilds.size();
						// When inner regions already reported widths for this split's branches,
						// the cell width is their sum, with unreported live children counting 1
						// and being recorded: branches needing 2, none and 3 give 6.
						if (null != splitChildNumMap.get(split.getId())) {
							Map<String, Integer> myChildNumMap = splitChildNumMap
									.get(split.getId());
							int countChildNum = 0;
							Set<String> myallChildIds = new HashSet<String>();
							for (int i = 0; i < childSize; i++) {
								BPMAbstractNode aChild = myChilds.get(i);
								if (null != myChildNumMap
										.get(aChild.getId())) {
									countChildNum += myChildNumMap
											.get(aChild.getId());

								} else {
									myChildNumMap.put(aChild.getId(), 1);
									countChildNum++;
								}
								
								myallChildIds.add(aChild.getId());

							}
							// Entries for children that are no longer live can still raise the
							// result: if one such stale entry is 5 while the live sum is 3, the
							// width becomes 5.
							Set<String> allchildIds = myChildNumMap.keySet();
							for(String myId : allchildIds){
								if(!myallChildIds.contains(myId)){
									if(myChildNumMap.get(myId) > countChildNum){
										countChildNum = myChildNumMap.get(myId);
									}
								}
							}
							
							
							minSplitCell.put(split.getId(), countChildNum);
							allMinSplitCell.put(split.getId(), countChildNum);
							if (null != join) {
								minJoinCell.put(join.getId(), countChildNum);
								allMinJoinCell.put(join.getId(), countChildNum);
							}
							
							
							
						} else {
							// First time seen with no reported branches: the width is the number
							// of live children and each child is recorded as needing one slot.
							minSplitCell.put(split.getId(), childSize);
							allMinSplitCell.put(split.getId(), childSize);
							if (null != join) {
								minJoinCell.put(join.getId(), childSize);
								allMinJoinCell.put(join.getId(), childSize);
							}
							
							Map<String, Integer> myChildNumMap = new HashMap<String, Integer>();
							for (int i = 0; i < childSize; i++) {
								BPMAbstractNode aChild = myChilds.get(i);
								myChildNumMap.put(aChild.getId(), 1);
							}
							splitChildNumMap.put(split.getId(), myChildNumMap);
						}

					}

				}
			}

			// For each new cell the split keeps the larger of its earlier slot count and the cell
			// width (earlier 4, cell 3 keeps 4), is marked resolved, and the width is pushed up
			// starting from its first parent.
			if (!minSplitCell.isEmpty()) {

				Set<String> splitIds = minSplitCell.keySet();

				for (String splitId : splitIds) {
					BPMAbstractNode split = process.getActivityById(splitId);
					int splitChildNum = minSplitCell.get(splitId);
					Integer myNodeMaxChildValue = nodeMaxChildsMap.get(splitId);
					if (null != myNodeMaxChildValue) {
						if (myNodeMaxChildValue > splitChildNum) {
							nodeMaxChildsMap.put(splitId, myNodeMaxChildValue);
							minZone.put(splitId, myNodeMaxChildValue);
							splitChildNum = myNodeMaxChildValue;
						} else {
							nodeMaxChildsMap.put(splitId, splitChildNum);
							minZone.put(splitId, splitChildNum);
						}
					} else {
						nodeMaxChildsMap.put(splitId, splitChildNum);
						minZone.put(splitId, splitChildNum);
					}
					if (null != split) {
						List<BPMTransition> ups = split.getUpTransitions();
						BPMAbstractNode fromNode = ups.get(0).getFrom();
						countNodeMaxChildsMap(fromNode, split, splitChildNum,
								splitId, minSplitCell, minJoinCell,
								nodeMaxSourceSplitMap);
					}
				}

			} else {
				isContinue = false;
			}
		}
		nodeMaxSourceSplitMap.clear();
		return minSplitNum;
	}
	/**
	 * 判断没有连接线的split直接连接到的Join区域是否有效
	 * @param split
	 * @param myJoinId 没有连接线的Join的id
	 * @return
	 */
	private boolean isCellZoneWithoutJoin(BPMAbstractNode split, String myJoinId) {
		// Every outgoing transition, including ones to deleted nodes, must reach the target join
		// for the split to count as a cell.
		List<BPMTransition> downs = split.getDownTransitions();
		for (BPMTransition down : downs) {
			BPMAbstractNode toNode = down.getTo();
			boolean isMinCell = isCellWithoutJoin(toNode, myJoinId);
			if (!isMinCell) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 判断没有连接线的split直接连接的某个分支 是否能到 达Join点处
	 * @param toNode
	 * @param myJoinId 没有连接线的Join的id
	 * @return
	 */
	private boolean isCellWithoutJoin(BPMAbstractNode toNode, String myJoinId) {
		// Follows one branch downward looking for the join given by id: human nodes are passed
		// through, an end node or a branch with no live links ends successfully, and collapsed
		// joins recorded in allHumen2JoinMap are matched directly or along their chain.
		if (null == toNode) {
			return false;
		}
		
		// 1.发现人
		if (toNode.getNodeType().equals(BPMAbstractNode.NodeType.humen)) {
			// 向下递归,直到到end,return true;
			List<BPMTransition> downs = this.getPassedDownLinks(toNode.getDownTransitions());
			if (downs == null || downs.isEmpty()) {
				return true;
			}else{
				// A human node that fed a collapsed join counts as arriving when that join is the
				// target or leads to it through the chain; otherwise the walk continues along its
				// first live link.
				String humen2JoinId = this.allHumen2JoinMap.get(toNode.getId());
				if(Strings.isNotBlank(humen2JoinId)){
					if(humen2JoinId.equals(myJoinId)){
						return true;
					}else{
						boolean result =  this.ishumen2myJoinId(humen2JoinId, myJoinId);
						if(result){
							return true;
						}
					}
				}
			}
			return isCellWithoutJoin(downs.get(0).getTo(), myJoinId);

		// 2.发现输出端点
		} else if (toNode.getId().equals(NODE_ID_END)) {
			return true;
		// 3.发现分支
		} else if (toNode.getNodeType().equals(BPMAbstractNode.NodeType.split)) {
			// Only a resolved split can be stepped over: its collapsed join may already match the
			// target; otherwise the walk resumes after its accepted join, and a missing join or
			// one with no live links ends successfully.
			if (minZone.containsKey(toNode.getId())) {
				String tempJoinId = this.allSplitJoinMap.get(toNode.getId()).getId();
				if (Strings.isNotBlank(tempJoinId)) {
					String humen2JoinId = this.allHumen2JoinMap.get(tempJoinId);
					if(Strings.isNotBlank(humen2JoinId) && humen2JoinId.equals(myJoinId)){
						return true;
					}
				}
				
				BPMAbstractNode myJoin = splitJoinMap.get(toNode.getId());
				if (null == myJoin) {
					return true;
				}
				List<BPMTransition> downs = getPassedDownLinks(myJoin.getDownTransitions());
				
				if (downs == null || downs.isEmpty()) {
					return true;
				}
				return isCellWithoutJoin(downs.get(0).getTo(), myJoinId);
			}
		//4.没有关联的Join
		}else if (toNode.getNodeType().equals(BPMAbstractNode.NodeType.join)) {
			// A join with no live outgoing links succeeds only if it is the target join or chains
			// to it; a join with live links is passed through on its first one.
			List<BPMTransition> downs = this.getPassedDownLinks(toNode.getDownTransitions());
			if (downs == null || downs.isEmpty()) {
				if(toNode.getId().equals(myJoinId)){
					return true;
				}else{
					String myhumen2JoinId = this.allHumen2JoinMap.get(toNode.getId());
					if(null != myhumen2JoinId){
						boolean result =  this.ishumen2myJoinId(toNode.getId(), myJoinId);
						if(result){
							return true;
						}
					}
					
				
				}
				return false;
			}
			return isCellWithoutJoin(downs.get(0).getTo(), myJoinId);
		}
		// Reaching an unresolved split ends in false, which leaves the enclosing split for a later
		// pass.
		return false;
	}
	private boolean ishumen2myJoinId(String humen2JoinId, String myJoinId) {
		// Follows the chain in allHumen2JoinMap: with entries J1 -> J2 and J2 -> J3, starting at
		// J1 finds J2, and if J2 is not the target moves on and finds J3.
		String nextHumen2JoinId = this.allHumen2JoinMap.get(humen2JoinId);
		if(Strings.isNotBlank(nextHumen2JoinId)){
			if(nextHumen2JoinId.equals(myJoinId)){
				return true;
			}else{
				
				String myhumen2JoinId = this.allHumen2JoinMap.get(nextHumen2JoinId);
				if(null != myhumen2JoinId){
					boolean result1 =  this.ishumen2myJoinId(nextHumen2JoinId, myJoinId);
					if(result1){
						return true;
					}
				}
				
				
			}
		}
		return false;
	}
	/**
	 * nodeMaxSourceSplitMap
	 * nodeMaxChildsMap
	 * @param fromNode
	 * @param childNode
	 * @param splitChildNum
	 * @param sourceSplitId
	 * @param minSplitCell
	 * @param minJoinCell
	 * @param nodeMaxSourceSplitMap
	 */
	private void countNodeMaxChildsMap(BPMAbstractNode fromNode,
									   BPMAbstractNode childNode, int splitChildNum, String sourceSplitId,
									   Map<String, Integer> minSplitCell,
									   Map<String, Integer> minJoinCell,
									   Map<String, Set<String>> nodeMaxSourceSplitMap) {
		// Walks upward from fromNode carrying the width a newly resolved split needs, raising
		// recorded widths on the way; the per-node record of source splits ends the walk if a node
		// is reached again for the same split.
		Set<String> throughMeSplits = nodeMaxSourceSplitMap.get(fromNode.getId());
		if (null != throughMeSplits) {
			if (throughMeSplits.contains(sourceSplitId)) {
				// 防止死循环
				return;
			}
		}
		if(null == throughMeSplits){
			throughMeSplits = new HashSet<String>();
		}

		throughMeSplits.add(sourceSplitId);
		nodeMaxSourceSplitMap.put(fromNode.getId(), throughMeSplits);

		if (isJoin(fromNode) && isMinJoinCell(fromNode, minJoinCell)) {
			// 不相等的情况下
			BPMAbstractNode mySplitNode = this.joinSplitMap.get(fromNode.getId());
			Integer minJoinChildNum = allMinJoinCell.get(fromNode.getId());
			if (null == minJoinChildNum) {
				minJoinChildNum = minZone.get(mySplitNode.getId());
			}
			if (minJoinChildNum < splitChildNum) {
				// 这段join区间,需要多少子节点
				allMinJoinCell.put(fromNode.getId(), splitChildNum);
				nodeMaxChildsMap.put(fromNode.getId(), splitChildNum);
				// 向上递归
				countNodeMaxChildsMap(mySplitNode, fromNode, splitChildNum,
						sourceSplitId, minSplitCell, minJoinCell,
						nodeMaxSourceSplitMap);
			}
		} else if (isSplit(fromNode) && isMinSplitCell(fromNode, minSplitCell)) {
			// 不相等的情况下
			Integer minJoinChildNum = allMinSplitCell.get(fromNode.getId());
			if (null == minJoinChildNum) {
				minJoinChildNum = minZone.get(fromNode.getId());
			}

			if (minJoinChildNum < splitChildNum) {
				// 这段join区间,需要多少子节点
				allMinSplitCell.put(fromNode.getId(), splitChildNum);
				nodeMaxChildsMap.put(fromNode.getId(), splitChildNum);
				// 向上递归
				List<BPMTransition> ups = fromNode.getUpTransitions();
				BPMAbstractNode forwardNode = ups.get(0).getFrom();
				countNodeMaxChildsMap(forwardNode, fromNode, splitChildNum,
						sourceSplitId, minSplitCell, minJoinCell,
						nodeMaxSourceSplitMap);
			}
		} else if (isSplit(fromNode)) {
			// 记录该分支下每个子节点所需的宽度，不再向上递归
			Map<String, Integer> myChildNumMap = null;
			// An enclosing split that is not resolved yet: the width is stored against the branch
			// that leads here, keeping the largest seen (inner widths 2 then 3 leave 3), and the
			// walk stops until that split becomes a cell.
			if (null == splitChildNumMap.get(fromNode.getId())) {
				myChildNumMap = new HashMap<String, Integer>();
			} else {
				myChildNumMap = splitChildNumMap.get(fromNode.getId());
			}

			if (null == myChildNumMap.get(childNode.getId())) {
				myChildNumMap.put(childNode.getId(), splitChildNum);
			} else {
				if (splitChildNum >= myChildNumMap.get(childNode.getId())) {
					myChildNumMap.put(childNode.getId(), splitChildNum);
				}
			}
			splitChildNumMap.put(fromNode.getId(), myChildNumMap);
		} else {
			// Any other join jumps to its paired split; any other node keeps the larger of its own
			// and the carried width and continues to its first parent, stopping at the start node.
			BPMAbstractNode forwardNode = null;
			if (isJoin(fromNode)) {
				forwardNode = this.joinSplitMap.get(fromNode.getId());
				if(null == forwardNode){
					forwardNode = this.allJoinSplitMap.get(fromNode.getId());
				}
			} else {
				Integer childNum = nodeMaxChildsMap.get(fromNode.getId());
				if (null == childNum) {
					nodeMaxChildsMap.put(fromNode.getId(), splitChildNum);
				} else {
					if (splitChildNum > childNum) {
						nodeMaxChildsMap.put(fromNode.getId(), splitChildNum);
					}
				}
				// 不是开始节点,向上递归
				if (!fromNode.getNodeType().equals(
						BPMAbstractNode.NodeType.start)) {
					List<BPMTransition> ups = fromNode.getUpTransitions();
					forwardNode = ups.get(0).getFrom();
				}

			}

			if (null != forwardNode) {
				countNodeMaxChildsMap(forwardNode, fromNode, splitChildNum,
						sourceSplitId, minSplitCell, minJoinCell,
						nodeMaxSourceSplitMap);
			}
		}
	}
	/**
	 * 判断哪段Split区间的Child最长
	 * @param fromNode
	 * @param minSplitCell
	 * @return
	 */
	private boolean isMinSplitCell(BPMAbstractNode fromNode,
			Map<String, Integer> minSplitCell) {
		// True when the split is a cell in the current pass or was resolved in an earlier one.
		if (null != minSplitCell.get(fromNode.getId())) {
			return true;
		}
		if (minZone.containsKey(fromNode.getId())) {
			return true;
		}
		return false;
	}
	/**
	 * 判断哪段join区域内最大分支数
	 * @param fromNode
	 * @param minJoinCell
	 * @return
	 */
	private boolean isMinJoinCell(BPMAbstractNode fromNode,
			Map<String, Integer> minJoinCell) {
		// True when the join belongs to a cell found in the current pass or its paired split, from
		// either pair map, is already resolved.
		if (null != minJoinCell.get(fromNode.getId())) {
			return true;
		} else {
			String mySplitId = "";
			BPMAbstractNode mySplit = this.joinSplitMap.get(fromNode.getId());
			if(null == mySplit){
				mySplit = this.allJoinSplitMap.get(fromNode.getId());
			}
			
			if (mySplit != null) {
				mySplitId = mySplit.getId();
			}
			if (minZone.containsKey(mySplitId)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Split-Join之间的分支是否有效
	 * @param split
	 * @param join
	 * @return
	 */
	private boolean isCellZone(BPMAbstractNode split, BPMAbstractNode join) {
		// Each direct transition target must lead to the given join for the region to count as a
		// cell.
		List<BPMTransition> downs = split.getDownTransitions();
		for (BPMTransition down : downs) {
			BPMAbstractNode toNode = down.getTo();
			boolean isMinCell = isCell(toNode, join);
			if (!isMinCell) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Split-Join之间的某个分支是否有效
	 * @param toNode
	 * @param join
	 * @return
	 */
	private boolean isCell(BPMAbstractNode toNode, BPMAbstractNode join) {
		// Walks a branch with the unfiltered first down link: human nodes are passed, the join or
		// an end node succeeds, a resolved split is skipped past its accepted join, an unresolved
		// split flagged deleted succeeds, and anything else fails so the region waits for a later
		// pass.
		if (null == toNode) {
			return false;
		}
		// 1.发现人
		if (toNode.getNodeType().equals(BPMAbstractNode.NodeType.humen)) {
			// 向下递归,直到到join或end
			List<BPMTransition> downs = toNode.getDownTransitions();
			// A human node with no outgoing list ends the branch successfully.
			if (downs == null) {
				return true;
			}
			return isCell(downs.get(0).getTo(), join);

		// 2.发现输出端点
		} else if (toNode.getId().equals(join.getId())
				|| toNode.getId().equals(NODE_ID_END)) {// end
			return true;
		// 3.发现分支
		} else if (toNode.getNodeType().equals(BPMAbstractNode.NodeType.split)) {
			// A resolved split without an accepted join ends the branch successfully.
			if (minZone.containsKey(toNode.getId())) {
				BPMAbstractNode myJoin = splitJoinMap.get(toNode.getId());
				if (null == myJoin) {
					return true;
				}
				List<BPMTransition> downs = myJoin.getDownTransitions();
				return isCell(downs.get(0).getTo(), join);
			}			
			
			String isDelete = this.isNodeDelete(toNode);
			if("true".equals(isDelete)){
				return true;
			}
		}
		// JOIN 不需要算，因为带来了前面的
		return false;
	}

	/**
	 * 计算分支的数目
	 * @param process
	 * @return
	 */
	private int countProcessSplitNum(BPMProcess process) {
		// Counts nodes that pass isSplit, so nodes with several outgoing links but another type
		// are not counted.
		List<BPMAbstractNode> nodes = process.getActivitiesList();
		int splitNum = 0;
		for (BPMAbstractNode split : nodes) {

			if (isSplit(split)) {
				splitNum++;
			}
		}
		return splitNum;
	}

	/**
	 * H方向
	 *
	 * @param process
	 */
	private void computeNodeHorizontalPosition(BPMProcess process) {
		// Depth-first pass from the start node at level 0; levelMapNodes marks nodes already
		// placed and joinNodesMaxHLevel keeps each join's deepest arrival level; both are local
		// and cleared afterwards.
		Map<String, String> levelMapNodes = new HashMap<String, String>(); // ID
		// 汇聚节点的H_Level
		Map<String, Integer> joinNodesMaxHLevel = new HashMap<String, Integer>();
		doComputeNodeHorizontalPosition(process.getStart(), 0, levelMapNodes,
				joinNodesMaxHLevel);
		levelMapNodes.clear();
		joinNodesMaxHLevel.clear();
	}

	private void doComputeNodeHorizontalPosition(BPMAbstractNode node,
			int parentLevel, Map<String, String> levelMapNodes,
			Map<String, Integer> joinNodesMaxHLevel) {
		// A node already placed keeps its first level, so only joins wait for all their branches.
		if (null != levelMapNodes.get(node.getId())) {
			return;
		}

		if (isEnd(node)) {
			levelMapNodes.put(node.getId(), node.getId());
			// New entries start with vertical level 1 and a blank height; countNodeXY overwrites
			// both later.
			String[] nodeInfo = new String[4];
			nodeInfo[0] = node.getName();
			nodeInfo[1] = parentLevel + "";
			nodeInfo[2] = 1 + "";
			nodeInfo[3] = "";
			xyMapNodes.put(node.getId(), nodeInfo);
		} else {
			List<BPMAbstractNode> childs = getChilds(node.getDownTransitions());
			if (isJoin(node)) {
				// Parent counts are normally filled during pairing; a join reached without one has
				// it computed on first arrival, then every arrival lowers it by one.
				int total = 0;
				if (null == this.fatherNodeNumberMap02.get(node.getId())) {
					computeJoinFatherNodeNumMap(node);		
				}
				total = this.fatherNodeNumberMap02.get(node.getId());
				total = total - 1;
				
				fatherNodeNumberMap02.put(node.getId(), total);

				// The join's level is the deepest arrival: branches reaching it at levels 3 and 5
				// put it at 5 and its child at 6.
				if (null == joinNodesMaxHLevel.get(node.getId())) {
					joinNodesMaxHLevel.put(node.getId(), parentLevel);
				} else {
					if (parentLevel > joinNodesMaxHLevel.get(node.getId())) {
						joinNodesMaxHLevel.put(node.getId(), parentLevel);
					}
				}

				if (total == 0) {
					int myHlevel = joinNodesMaxHLevel.get(node.getId());
					//如果不是模板，就需要动态算
					if(!this.isTemplate){
						// For a case rather than a template, the level can be pushed further right
						// by the levels already assigned between the split and this join.
						int joinPreMaxHLevel = getJoinPreMaxLevel(node, myHlevel);
						if (joinPreMaxHLevel > myHlevel) {
							myHlevel = joinPreMaxHLevel;
						}
					}
					levelMapNodes.put(node.getId(), node.getId());
					String[] nodeInfo = new String[4];
					nodeInfo[0] = node.getName();
					nodeInfo[1] = myHlevel + "";
					nodeInfo[2] = 1 + "";
					nodeInfo[3] = "";
					xyMapNodes.put(node.getId(), nodeInfo);
					// A join whose outgoing links are all filtered out is placed but nothing after
					// it is visited.
					if(childs.size()==0){
						//join节点后面的所有条件都不满足时跳过，避免递归进入不了join点导致堆栈溢出
						if(log.isInfoEnabled()){
							log.info(node.getName()+"---"+node.getId()+"后面的条件都不满足");
						}						
					}else{
						
						doComputeNodeHorizontalPosition(childs.get(0), myHlevel + 1,
								levelMapNodes, joinNodesMaxHLevel);
					}

				}
			} else {
				if (isStart(node)) {
					levelMapNodes.put(node.getId(), node.getId());
					String[] nodeInfo = new String[4];
					nodeInfo[0] = node.getName();
					nodeInfo[1] = parentLevel + "";
					nodeInfo[2] = 1 + "";
					nodeInfo[3] = "";
					xyMapNodes.put(node.getId(), nodeInfo);
				} else {
					levelMapNodes.put(node.getId(), node.getId());
					String[] nodeInfo = new String[4];
					nodeInfo[0] = node.getName();
					nodeInfo[1] = parentLevel + "";
					nodeInfo[2] = 1 + "";
					nodeInfo[3] = "";
					xyMapNodes.put(node.getId(), nodeInfo);
				}
				// Every live child of a node is placed one level deeper, so all branches of a
				// split start in the same column.
				for (BPMAbstractNode child : childs) {
					// 不是汇聚节点，则继续从上面进行递归即可
					doComputeNodeHorizontalPosition(child, parentLevel + 1,
							levelMapNodes, joinNodesMaxHLevel);
				}
			}
		}
	}
	/**
	 * 获取最大的pre
	 * @param joinNode
	 * @param myJoinHlevel
	 * @return
	 */
	private int getJoinPreMaxLevel(BPMAbstractNode joinNode, int myJoinHlevel) {
		// Uses the all-pairs map, which repairProcess fills; the target of each incoming
		// transition of the split is the split itself, so each walk starts at the split.
		BPMAbstractNode splitNode = this.allJoinSplitMap.get(joinNode.getId());
		List<BPMTransition> downs = splitNode.getUpTransitions();
		int newMyH = myJoinHlevel;
		if (null != downs) {
			// Memo of the computed level per node, shared by the walks started from each incoming
			// transition.
			Map<String, Integer> levelCache = new HashMap<String, Integer>();
			for (BPMTransition down : downs) {
				BPMAbstractNode to = down.getTo();
				// 递归,最大值
				int myH = this.getAllMyParentPassedMaxHLevelNew(to, levelCache, joinNode, myJoinHlevel);
				
				if (myH > newMyH) {
					newMyH = myH;
				}

			}
		}
		return newMyH;
	}
	/**
	 * 递归算法，优化性能
	 * @param node
	 * @param passedNodes
	 * @param endNode
	 * @return
	 */
	private int getAllMyParentPassedMaxHLevelNew(BPMAbstractNode node,
			Map<String, Integer> passedNodes,BPMAbstractNode endNode, int myJoinHlevel) {
		//递归的终止条件1
		if(node.getId().equals(endNode.getId())){
			return myJoinHlevel;
		}
		
		//递归的终止条件2
		if (passedNodes.containsKey(node.getId())) {
			return passedNodes.get(node.getId());
		}
		
		// Walks down to the join (which returns the join's level): for each outgoing link to a
		// placed node, a level at or above the running value moves the value to that level plus
		// one, e.g. running 4 and child level 4 give 5, then the child's own result replaces it.
		int myH = myJoinHlevel;
		List<BPMTransition> downs = node.getDownTransitions();
		if (null != downs) {
			for (BPMTransition down : downs) {
				BPMAbstractNode to = down.getTo();
				String[] nodeInfoFrom = this.xyMapNodes.get(to.getId());
				if(null != nodeInfoFrom){
					int tempH = Integer.parseInt(nodeInfoFrom[1]);
					if(tempH >= myH){
						myH = tempH + 1;
					}
					// 递归,最大值
					int newMyH = getAllMyParentPassedMaxHLevelNew(to, passedNodes, endNode, myH);
					myH = newMyH;
				}
			}
		}
		passedNodes.put(node.getId(), myH);
		return myH;
	}


	/**
	 * 获取所有子节点
	 *
	 * @param downs
	 * @return
	 */
	private List<BPMAbstractNode> getAllChilds(List<BPMTransition> downs) {
		List<BPMAbstractNode> childs = new ArrayList<BPMAbstractNode>();
		if (null != downs && downs.size() > 0) {
			int size = downs.size() - 1;
			for (int i = size; i >= 0; i--) {
				BPMTransition down = downs.get(i);
				BPMAbstractNode childNode = down.getTo();
				this.isNodeDelete(childNode);
				childs.add(childNode);
			}
			return childs;
		}
		return childs;
	}
	/**
	 *
	 * @param node
	 * @param passedNodes
	 * @return
	 */
	private int getAllMyParentPassedMaxHLevel(BPMAbstractNode node,
			Set<String> passedNodes) {
		// parents
		int myH = 0;
		if (passedNodes.contains(node.getId())) {
			return myH;
		}
		passedNodes.add(node.getId());

		List<BPMTransition> ups = node.getUpTransitions();
		if (null != ups) {
			for (BPMTransition up : ups) {
				BPMAbstractNode from = up.getFrom();
				
				String isDelete = this.isNodeDelete(from);
				if("false".equals(isDelete)){
					String[] nodeInfo = this.xyMapNodes.get(from.getId());
					if(null != nodeInfo){
						int tempH = Integer.parseInt(nodeInfo[1]);
						if(tempH > myH){
							myH = tempH;
						}
					}else{
						// 向上递归,最大值
						int tempH = getAllMyParentPassedMaxHLevel(from, passedNodes);
						if(tempH > myH){
							myH = tempH;
						}
					}
					
				}else{
					// 向上递归,最大值
					int tempH = getAllMyParentPassedMaxHLevel(from, passedNodes);
					if(tempH > myH){
						myH = tempH;
					}
				}
				
				
			}
		}
		
		return myH;
	}

	/**
	 *
	 * @param process
	 */
	private void makePairSplitJoin(BPMProcess process) {
		// Pairing runs from the start node with a stack of open splits and a set of splits already
		// pushed; both are local.
		Set<String> temp = new HashSet<String>();
		List<BPMAbstractNode> splitArr = new ArrayList<BPMAbstractNode>();
		makePairSplitAndJoinMap(process.getStart(), splitArr, temp);

		temp.clear();
		splitArr.clear();
	}
	/**
	 * 计算join节点的父节点数目,实际上就是fromCount
	 * @param child
	 */
	private void computeJoinFatherNodeNumMap(BPMAbstractNode child) {
		// Counts only parents not flagged deleted: three incoming links with one deleted source
		// give 2 in both count maps.
		if(isJoin(child)){
			int pSize = this.getParents(child.getUpTransitions()).size();
			fatherNodeNumberMap01.put(child.getId(), pSize);
			fatherNodeNumberMap02.put(child.getId(), pSize);
			
		}
	}
	/**
	 * 建立split与join关联,并计算join节点的父节点数目
	 * @param beginNode
	 * @param splitArr
	 * @param temp
	 */
	private void makePairSplitAndJoinMap(BPMAbstractNode beginNode,
			List<BPMAbstractNode> splitArr, Set<String> temp) {
		// Depth-first: a split is pushed once, and a join not yet paired pops the most recent open
		// split, the nesting order a well-formed graph has.
		if (beginNode.getNodeType().equals(BPMAbstractNode.NodeType.end)) {
			return;
		}
		List<BPMTransition> downs = beginNode.getDownTransitions();
		if (null == downs) {
			if(log.isInfoEnabled()){
				log.info("downs is null, 可能是从a6升级上来的错误数据!!!");
			}

			return;
		}
		for (BPMTransition bpmTransition : downs) {
			BPMAbstractNode child = bpmTransition.getTo();
			// A split seen before is skipped entirely, including its subtree, so shared paths are
			// walked once.
			if (null != child && isSplit(child)) {// Split
				if (temp.contains(child.getId())) {
					continue;
				}

				splitArr.add(child);

				temp.add(child.getId());
			} else if (null != child && isJoin(child)) {
				
				// A join already paired is skipped with its subtree for the same reason.
				if(null != joinSplitMap.get(child.getId())){
					continue;
				}
				

				int index = splitArr.size() - 1;
				if (index >= 0) {
					BPMAbstractNode sNode = splitArr.remove(index);
					// If the all-pairs map says the popped split belongs to a different join, as
					// in a Y shape, no pair is made even though the split was popped; a join
					// flagged deleted is not paired either.
					if(null != allSplitJoinMap.get(sNode.getId())){
						BPMAbstractNode myJoinObj = allSplitJoinMap.get(sNode.getId());
						// split-join配对错误时（如y型）不建立关联
						if(myJoinObj.getId().equals(child.getId()) ){
							String isChildDelete = isNodeDelete(child);
							if(!"true".equals(isChildDelete)){
								splitJoinMap.put(sNode.getId(), child);
								joinSplitMap.put(child.getId(), sNode);
							}
							
						}
					}else{
						// Without all-pairs data (template mode) the popped split is paired
						// directly.
						splitJoinMap.put(sNode.getId(), child);
						joinSplitMap.put(child.getId(), sNode);
					}

					// Parent counts are computed whenever a join pops a split, whether or not a
					// pair was made.
					computeJoinFatherNodeNumMap(child);
				}

			}
			// Recursion continues into every live-or-not child reached here, so the whole graph
			// from start is visited.
			if (null != child) {
				makePairSplitAndJoinMap(child, splitArr, temp);

			}
		}

	}

	/**
	 * 判断是否是汇聚节点
	 * @param node
	 * @return
	 */
	private boolean isJoin(BPMAbstractNode node) {
		// A join is recognised by having more than one incoming link, whatever its declared type;
		// a type mismatch is only logged.
		if (null != node.getUpTransitions()
				&& node.getUpTransitions().size() > 1) {

			if (!node.getNodeType().equals(BPMAbstractNode.NodeType.join)) {
				if(log.isInfoEnabled()){
					log.info("find problem join node:" + node.getId());
				}

			}
			return true;
		}
		return false;
	}
	/**
	 * 判断是否是分支节点
	 * @param node
	 * @return
	 */
	private boolean isSplit(BPMAbstractNode node) {
		// A split needs more than one outgoing link and the split type; a node with several
		// outgoing links of another type is logged and treated as a non-split.
		if (null != node.getDownTransitions()
				&& node.getDownTransitions().size() > 1) {
			if (node.getNodeType().equals(BPMAbstractNode.NodeType.split)) {
				return true;
			} else {
				if(log.isInfoEnabled()){
					log.info("find problem split node:" + node.getId());
				}
			}
		}
		return false;
	}
	/**
	 * 判断是否结束节点
	 * @param node
	 * @return
	 */
	private boolean isEnd(BPMAbstractNode node) {
		if (node.getNodeType().equals(BPMAbstractNode.NodeType.end)) {
			return true;
		}
		return false;
	}
	/**
	 * 判断是否发起节点
	 * @param node
	 * @return
	 */
	private boolean isStart(BPMAbstractNode node) {
		if (node.getNodeType().equals(BPMAbstractNode.NodeType.start)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取非被标记为isDelete的父节点
	 *
	 * @param ups
	 * @return
	 */
	private List<BPMAbstractNode> getParents(List<BPMTransition> ups) {
		// Keeps incoming order and drops sources flagged "true"; null and empty inputs give an
		// empty list.
		List<BPMAbstractNode> parents = new ArrayList<BPMAbstractNode>();
		if (null != ups && ups.size() > 0) {
			for (BPMTransition up : ups) {
				BPMAbstractNode parentNode = up.getFrom();
				String isDelete = this.isNodeDelete(parentNode);
				if (!"true".equals(isDelete)){
					parents.add(parentNode);
				}
			}
			return parents;
		}
		return parents;
	}
	/**
	 * 获取所有父节点
	 * @param ups
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<BPMAbstractNode> getAllParents(List<BPMTransition> ups) {
		List<BPMAbstractNode> parents = new ArrayList<BPMAbstractNode>();
		if (null != ups && ups.size() > 0) {
			for (BPMTransition up : ups) {
				BPMAbstractNode parentNode = up.getFrom();
				parents.add(parentNode);
			}
			return parents;
		}
		return parents;
	}

	/**
	 * 获取非被标记为isDelete的子节点
	 *
	 * @param downs
	 * @return
	 */
	private List<BPMAbstractNode> getChilds(List<BPMTransition> downs) {
		// Returned in reverse transition order, which later code relies on when it takes element
		// 0.
		List<BPMAbstractNode> childs = new ArrayList<BPMAbstractNode>();
		if (null != downs && downs.size() > 0) {
			int size = downs.size() - 1;
			for (int i = size; i >= 0; i--) {
				BPMTransition down = downs.get(i);
				BPMAbstractNode childNode = down.getTo();
				String isDelete = this.isNodeDelete(childNode);
				if (!"true".equals(isDelete)){
					childs.add(childNode);
				}
			}
			return childs;
		}
		return childs;
	}

	/**
	 * 解析流程图数据来计算出二维坐标
	 * @param processXml
	 * @param caseId
	 * @param isForce
	 * @return
	 */
	public FlashProcessNodePositionVO analysisProcessDataForFlash(
			String processXml, String caseId,boolean isForce) {
		
		// Blank XML, a process with no activities, or 240 or fewer activities without isForce all
		// return the original XML with size -1 and bigDiagram false.
		if (Strings.isNotBlank(processXml)) {
			BPMProcess process = BPMProcess.fromXML(processXml);
			List list = process.getActivitiesList();
			if (null == list || list.isEmpty()) {
				FlashProcessNodePositionVO vo = new FlashProcessNodePositionVO();
				vo.setImageHeight(-1);
				vo.setImageWidth(-1);
				vo.setProcessXml(processXml);
				vo.setBigDiagram(false);
				return vo;
			} else {
				// Above the threshold, or when forced, the process is repaired with the given case
				// id before counting again.
				if(list.size()> 240||isForce){
					process = repairProcess(caseId, process);//修复数据
					
					List list1 = process.getActivitiesList();
					FlashProcessNodePositionVO vo = new FlashProcessNodePositionVO();
					// If repair leaves 240 or fewer activities, no layout runs and the image size
					// is whatever the instance last held.
					if (null == list1 || list1.isEmpty() || list1.size()<= 240) {
						vo.setBigDiagram(false);
					} else {
						analysisProcessData(process);
						Set<String> nodeIds = xyMapNodes.keySet();
						for (String nodeId : nodeIds) {
							String[] nodeInfo = xyMapNodes.get(nodeId);
							// Flash coordinates are shifted 30 pixels left of the pixel VO's and
							// have no vertical offset: level 2, centre 1.5 give x 300, y 150.
							int x = new Double(Double.parseDouble(nodeInfo[1])
									* xDistance).intValue()
									+ xPositiveOffset - 30;
							int y = new Double(Double.parseDouble(nodeInfo[2])
									* yDistance).intValue();
							int h = 0;
							if (Strings.isNotBlank(nodeInfo[3])) {
								h = new Double(nodeInfo[3]).intValue();
							}
							
							// Only the first end node receives the end coordinates; other ids are
							// looked up among the activities.
							if (NODE_ID_START.equals(nodeId)) {
								BPMAbstractNode node = process.getStart();
								node.setX(String.valueOf(x));
								node.setY( String.valueOf(y));
							} else if (NODE_ID_END.equals(nodeId)) {
								BPMAbstractNode node = (BPMAbstractNode) process
										.getEnds().get(0);
								node.setX(String.valueOf(x));
								node.setY(String.valueOf(y));
							} else {
								BPMAbstractNode node = process
										.getActivityById(nodeId);
								node.setX(String.valueOf(x));
								node.setY(String.valueOf(y));
							}

						}
						vo.setBigDiagram(true);
					}

					// The serialised XML carries the coordinates just written onto the nodes.
					String positionXml = process.toXML(null, true);

					vo.setImageHeight(imageHeight);
					vo.setImageWidth(imageWidth);
					vo.setProcessXml(positionXml);

					return vo;
				}else{
					FlashProcessNodePositionVO vo = new FlashProcessNodePositionVO();
					vo.setImageHeight(-1);
					vo.setImageWidth(-1);
					vo.setProcessXml(processXml);
					vo.setBigDiagram(false);
					return vo;
				}
				
			}
		}
		FlashProcessNodePositionVO vo = new FlashProcessNodePositionVO();
		vo.setImageHeight(-1);
		vo.setImageWidth(-1);
		vo.setProcessXml(processXml);
		vo.setBigDiagram(false);
		return vo;

	}

	/**
	 * 获取xMap中排序的节点列表
	 *
	 * @return
	 */
	public List<BPMAbstractNode> getHumenNodeInOrderFromProcess(BPMProcess process) {
		// Runs the layout without repair and returns every laid-out node, start and end included,
		// ordered by horizontal level and then by vertical centre within a level.
		List list = process.getActivitiesList();
		List<BPMAbstractNode> returnList = new ArrayList<BPMAbstractNode>();
		if (null == list || list.isEmpty()) {
			return returnList;
		} else {
			analysisProcessData(process);
			Set<String> nodeIds = xyMapNodes.keySet();
			Map<String, List<BPMAbstractNode>> nodesMap = new HashMap<String, List<BPMAbstractNode>>();

			for (String nodeId : nodeIds) {
				String[] nodeInfo = xyMapNodes.get(nodeId);

				// X and Y are set to the raw grid values, not pixels, and the level string is the
				// grouping key.
				String x = nodeInfo[1];
				String y = nodeInfo[2];

				BPMAbstractNode node = null;
				if (NODE_ID_START.equals(nodeId)) {
					node = process.getStart();
					node.setX(String.valueOf(x));
					node.setY(String.valueOf(y));
				} else if (NODE_ID_END.equals(nodeId)) {
					node = (BPMAbstractNode) process.getEnds().get(0);
					node.setX(String.valueOf(x));
					node.setY(String.valueOf(y));
				} else {
					node = process.getActivityById(nodeId);
					node.setX(String.valueOf(x));
					node.setY(String.valueOf(y));
				}

				// Nodes sharing a level string such as "3" go into one list.
				List<BPMAbstractNode> nodeIdList = nodesMap.get(x);
				if (nodeIdList == null) {
					nodeIdList = new ArrayList<BPMAbstractNode>();
				}
				nodeIdList.add(node);
				nodesMap.put(x, nodeIdList);
			}

			Set<String> keys = nodesMap.keySet();
			for (String x : keys) {
				List<BPMAbstractNode> nodeIdList = nodesMap.get(x);
				// Each column is sorted by its vertical centre parsed as a float, so "1.5" comes
				// before "2.0".
				Collections.sort(nodeIdList, new Comparator<BPMAbstractNode>() {
					@Override
					public int compare(BPMAbstractNode a, BPMAbstractNode b) {
						String y1Str = a.getY();
						String y2Str = b.getY();
						float y1 = Float.parseFloat(y1Str);
						float y2 = Float.parseFloat(y2Str);
						if (y1 > y2) {
							return 1;
						} else if (y1 < y2) {
							return -1;
						}
						return 0;
					}
				});

			}

			// Columns are ordered numerically so level "10" follows "9" rather than "1".
			List<String> xList = new ArrayList<String>(keys);
			Collections.sort(xList, new Comparator<String>() {
				@Override
				public int compare(String x1Str, String x2Str) {
					float x1 = Float.parseFloat(x1Str);
					float x2 = Float.parseFloat(x2Str);

					if (x1 > x2) {
						return 1;
					} else if (x1 < x2) {
						return -1;
					}
					return 0;
				}
			});

			for (String x : xList) {
				List<BPMAbstractNode> nodeIdList = nodesMap.get(x);
				returnList.addAll(nodeIdList);
			}
		}

		return returnList;
	}
	/**
	 * 修复错误数据
	 * @param caseId
	 * @param process
	 * @return
	 */
	private BPMProcess repairProcess(String caseId, BPMProcess process) {
		// Repair only runs for a numeric case id other than -1 and 0; otherwise the process is
		// returned untouched and the instance stays in template mode.
		if (Strings.isNotBlank(caseId) && WorkflowUtil.isLong(caseId)&&!"-1".equals(caseId)&&!"0".equals(caseId)) {
			this.isTemplate = false;
			List<BPMAbstractNode> allNodes = process.getActivitiesList();
			
			// The all-pairs split-join map is built before any node is removed, so it reflects the
			// graph as loaded.
			this.cacheAllSplitJoinMap(process);
			for(BPMAbstractNode bpmAbstractNode : allNodes){
				List<BPMTransition> downs = bpmAbstractNode.getDownTransitions();
				List<BPMTransition> ups = bpmAbstractNode.getUpTransitions();
				
				// Missing outgoing or incoming links are only logged; the node is still processed.
				if(null == downs || downs.size() <= 0){
					if(log.isErrorEnabled()){
						log.error("节点"+bpmAbstractNode.getId()+"无向下迁移线");
					}

				}
				if(null == ups || ups.size() <= 0){
					if(log.isErrorEnabled()){
						log.error("节点"+bpmAbstractNode.getId()+"无向上迁移线");
					}

				}
				// 3设置split节点(下级为决策或子流程的可以为空)
				List<BPMAbstractNode> childs = getChilds(bpmAbstractNode.getDownTransitions());
				// A split with no live children is flagged deleted and removed from the process.
				if(bpmAbstractNode.getNodeType().equals(BPMAbstractNode.NodeType.split) && childs.size()<1){
					bpmAbstractNode.getRentedexPolicy().setIsDelete("true");//此处该删除 结点的连线
					process.removeChild(bpmAbstractNode);
					continue;
				}
				//4.设置无效节点
				List<BPMAbstractNode> parents = getParents( bpmAbstractNode.getUpTransitions());
				// Any node other than start with no live parents is flagged deleted and removed.
				if( parents.size()==0 && !bpmAbstractNode.getNodeType().equals(BPMAbstractNode.NodeType.start)){
					bpmAbstractNode.getRentedexPolicy().setIsDelete("true");
					process.removeChild(bpmAbstractNode);
				}

			}
			//5.修复上传下达的触发
			List<BPMTransition> links = process.getLinks();
			// Rebuilds the link list, recording whether any kept link points at a split or join
			// that passes one live link straight through.
			boolean isMergeLink = false;
			Map newlinksMap = new HashMap();
			for(BPMTransition bpmTransition : links){
				BPMAbstractNode sNode = bpmTransition.getFrom();
				BPMAbstractNode tNode = bpmTransition.getTo();
				String is_s_delete = this.isNodeDelete(sNode);
				String is_t_delete = this.isNodeDelete(tNode);
				// A link is kept when both ends read exactly "false", or when the source reads an
				// empty string; a null flag at either end does not count as "false".
				if((!"false".equals(is_s_delete) || !"false".equals(is_t_delete))&& !"".equals(is_s_delete)){
					continue;
				}else{
					newlinksMap.put(bpmTransition.getId(), bpmTransition);
					// isMergeLink is set by a kept link whose target is a split or join with
					// exactly one live child and one live parent.
					boolean isSynNode = isSynNode(tNode);
					int toNodeChildSize = getChilds(tNode.  getDownTransitions()).size();
					int toNodeParentSize = getParents(tNode.  getUpTransitions()).size();
					//此处只考虑了a-b_1,b_2 ,b_1,b_z-c,还有更复杂的 a-b_1,b_2 ,b_1,b_z-c-b_n-d 这种情况无需考虑的;
					if(!isMergeLink && isSynNode && toNodeChildSize==1 && toNodeParentSize==1){
						isMergeLink = true;
					}
				}
			}
			// The process's link list is then refilled from the map, so its order follows the
			// map's iteration order.
			process.setLinks(newlinksMap);
			//用newlinksMap中的连接线重新填充process的links列表
			process.getLinks().clear();
			process.getLinks().addAll(newlinksMap.values());
			if(isMergeLink){
				// The node list is taken before this loop removes any node, so every split and
				// join present after the first cleanup is examined.
				List<BPMAbstractNode> allNodes1 = process.getActivitiesList();
				for(BPMAbstractNode bpmAbstractNode : allNodes1){
					List<BPMTransition> downs = bpmAbstractNode.getDownTransitions();
					List<BPMTransition> ups = bpmAbstractNode.getUpTransitions();
					
					if(bpmAbstractNode.getNodeType().equals(BPMAbstractNode.NodeType.split) || bpmAbstractNode.getNodeType().equals(BPMAbstractNode.NodeType.join)){

						List<BPMTransition> passedDowns = this.getPassedDownLinks(downs);
						List<BPMTransition> passedUps = this.getPassedUpLinks(ups);
						// A join with no live outgoing links is flagged deleted but stays in the
						// process.
						if(bpmAbstractNode.getNodeType().equals(BPMAbstractNode.NodeType.join) && passedDowns.size() == 0){
							bpmAbstractNode.getRentedexPolicy().setIsDelete("true");
						}
						// A split or join with exactly one live input and one live output is
						// replaced by a direct link from its predecessor to its successor.
						if(passedDowns.size()==1 && passedUps.size()==1){
							BPMTransition aup = passedUps.get(0);
							BPMTransition adown = passedDowns.get(0);
							BPMAbstractNode from = aup.getFrom();
							BPMAbstractNode to = adown.getTo();
							// The new link copies every condition attribute of the outgoing link
							// so branch conditions survive the collapse.
							BPMTransition newDown = new BPMTransition(from, to);
							newDown.setConditionId(adown.getConditionId());//条件ID,设置了此线就不用算改指向。
							newDown.setConditionBase(adown.getConditionBase());//分支条件-表单字段
							newDown.setConditionTitle(adown.getConditionTitle());//tab名称
							newDown.setConditionType(adown.getConditionType());//条件类型
							newDown.setFormCondition(adown.getFormCondition());//分支条件表达式
							newDown.setIsForce(adown.getIsForce());//是否强制分支,split节点有用

							process.addLink(newDown);
							process.removeLink(aup);
							process.removeLink(adown);
							process.removeChild(bpmAbstractNode);
							bpmAbstractNode.getRentedexPolicy().setIsDelete("true");
							if(bpmAbstractNode.getNodeType().equals(BPMAbstractNode.NodeType.split)){
								
								// The removed node is recorded against its predecessor's id so the
								// zone checks can still find where collapsed branches end.
								this.allHumen2SplitMap.put(from.getId(), bpmAbstractNode.getId());
							}else{
								this.allHumen2JoinMap.put(from.getId(), bpmAbstractNode.getId());
							}
							
						}

					}
				}
			}

		}
		return process;
	}
	/**
	 * 缓存所有的 split-join
	 * @param process
	 */
	private void cacheAllSplitJoinMap(BPMProcess process) {
		// Same walk as the template pairing but stored in the all-pairs maps.
		Set<String> temp = new HashSet<String>();
		List<BPMAbstractNode> splitArr = new ArrayList<BPMAbstractNode>();
		makeAllPairSplitAndJoinMap(process.getStart(), splitArr, temp);

		temp.clear();
		splitArr.clear();
	}
	/**
	 * 缓存所有的 split-join 建立split与join关联
	 * @param beginNode
	 * @param splitArr
	 * @param temp
	 */
	private void makeAllPairSplitAndJoinMap(BPMAbstractNode beginNode,
			List<BPMAbstractNode> splitArr, Set<String> temp) {
		// Unlike makePairSplitAndJoinMap, every join pops and pairs the most recent open split
		// with no deletion check and no parent counts.
		if (beginNode.getNodeType().equals(BPMAbstractNode.NodeType.end)) {
			return;
		}
		List<BPMTransition> downs = beginNode.getDownTransitions();
		if (null == downs) {
			if(log.isInfoEnabled()){
				log.info("downs is null, 可能是从a6升级上来的错误数据!!!");
			}

			return;
		}
		for (BPMTransition bpmTransition : downs) {
			BPMAbstractNode child = bpmTransition.getTo();
			if (null != child && isSplit(child)) {// Split
				if (temp.contains(child.getId())) {
					continue;
				}

				splitArr.add(child);

				temp.add(child.getId());
			} else if (null != child && isJoin(child)) {
				
				// A join already paired is skipped with its subtree, so each join is paired once.
				if(null != this.allJoinSplitMap.get(child.getId())){
					continue;
				}
				

				int index = splitArr.size() - 1;
				if (index >= 0) {
					BPMAbstractNode sNode = splitArr.remove(index);
					this.allSplitJoinMap.put(sNode.getId(), child);
					this.allJoinSplitMap.put(child.getId(), sNode);
				}

			}
			if (null != child) {
				makeAllPairSplitAndJoinMap(child, splitArr, temp);

			}
		}

	}
	/**
	 * 判断节点是汇聚还是分支
	 * @param tNode
	 * @return
	 */
	private boolean isSynNode(BPMAbstractNode tNode) {
		return tNode.getNodeType().equals(BPMAbstractNode.NodeType.split) || tNode.getNodeType().equals(BPMAbstractNode.NodeType.join);
	}
	/**
	 * 重置计算坐标的所有数据
	 */
	private void resetCalculateInfo(){
		// Clears pairing, counts and width data so a second layout on the same instance starts
		// fresh; xyMapNodes, the all-pairs maps and template mode are kept.
		this.splitJoinMap.clear();
		this.joinSplitMap.clear();
		this.fatherNodeNumberMap01.clear();
		this.fatherNodeNumberMap02.clear();
		this.minZone.clear();
		this.splitChildNumMap.clear();
		this.allMinSplitCell.clear();
		this.allMinJoinCell.clear();
		this.nodeMaxChildsMap.clear();

		this.allHumen2SplitMap.clear();
		this.allHumen2JoinMap.clear();
	}
	
	/**
	 * 发起流程时获取合适的节点坐标, 并拼装为页面使用的json格式
	 * @param process
	 * @param caseId
	 * @param nodesStatus 节点代办人状态（含节点状态，是否加锁），null时不设置状态
	 * @param nodesItemsStatus 节点代办人信息（含代办人ID，代办人姓名，代理人ID，代办人状态，代办人状态，是否加锁），null时不返回代办人信息
	 * @param showNodes 只包含节点,返回和节点选择相关的信息
	 * @return
	 */
	public String analysisProcessDataForMobileJson(BPMProcess process,
			String caseId, Map<String, String[]> nodesStatus,
			Map<String, List<String[]>> nodesItemsStatus, List<String> showNodes) {
		// Returns an empty string for a null process.
		String jsonValue = "";
		if(null!=process){
			process.getActivitiesList();
			//修复数据
			if (Strings.isNotBlank(caseId)) {
				process = repairProcess(caseId, process);
			}
			analysisProcessData(process);
			Set<String> nodeIds = xyMapNodes.keySet();
			StringBuilder jsonBuffer=new StringBuilder();
			jsonBuffer.append("{");//整体开始
			jsonBuffer.append("\"nodes\":");
			jsonBuffer.append("[");
			int j=0;
			int startNodeY=-1;
			int endNodeY=-1;
			
			// With a node filter, the graph is cut down to the requested nodes plus the routers
			// between them, rewired between a pre-node and a next-node, and laid out again.
			if(Strings.isNotEmpty(showNodes)){
				Set<String> showNodesIncludesRouter = getShowNodesIncludesRouter(showNodes, process, nodeIds);
				
				String firstNodeId="";
				String lastNodeId="";
				// Among the non-router nodes in the set, one with no shown parent or whose first
				// parent is start becomes the first node, and one with no shown child, first child
				// end, or no children becomes the last; the set's iteration order decides which
				// match wins.
				for(String sid : showNodesIncludesRouter){
					BPMAbstractNode node=null;
					if(!NODE_ID_START.equals(sid) && !NODE_ID_END.equals(sid)){
						node= process.getActivityById(sid);
						//只查询非路由节点的，是否适合开头和结尾
						List<BPMAbstractNode> parents = WorkflowUtil.getParent(node);
						List<BPMAbstractNode> childs  = WorkflowUtil.getChildren(node);
						// Takes the first parent's id, so every shown activity is expected to have
						// at least one parent.
						String pid = parents.get(0).getId();
						boolean isParentShow = false;
						for(BPMAbstractNode pnode :parents){
							if(showNodesIncludesRouter.contains(pnode.getId())){
								isParentShow = true;
								break;
							}
						}
						
						if(!isParentShow || "start".equals(pid)){
							firstNodeId=sid;
						}
						
						if(null != childs && !childs.isEmpty()){
							String cid = childs.get(0).getId();
							boolean isChildrenShow = false;
							for(BPMAbstractNode cnode:childs){
								if(showNodesIncludesRouter.contains(cnode.getId())){
									isChildrenShow = true;
									break;
								}
							}
							
							if(!isChildrenShow || "end".equals(cid)){
								lastNodeId=sid;
							}
						}else {
		            		lastNodeId = sid;
		            	}
					}
	            }
				
				 // Rewiring renames start and end and replaces them in the set, then a full reset
				 // and relayout recomputes positions for the smaller graph.
				 if(Strings.isNotEmpty(showNodesIncludesRouter) && Strings.isNotBlank(lastNodeId)){
	            	 restFromTo(process, firstNodeId, lastNodeId , showNodesIncludesRouter);
	            	 //重新计算
	            	 this.resetCalculateInfo();
	            	 this.analysisProcessData(process);
	            	 //这里的nodeIds还是原来的 故替换之
	            	 nodeIds = showNodesIncludesRouter;			    	     
			     }
            }
			
			// Pixel position for the mobile view: x = level*110+110-30 and y = centre*100 with no
			// offset, so level 2, centre 1.5 give x 300, y 150.
			for (String nodeId : nodeIds) {
				String[] nodeInfo = xyMapNodes.get(nodeId);
				
				int x = new Double(Double.parseDouble(nodeInfo[1]) * xDistance).intValue() + xPositiveOffset-30;
				int y = new Double(Double.parseDouble(nodeInfo[2]) * yDistance).intValue();
				
				BPMAbstractNode node=null;
				String nodeName = "";
				String accountId="";
				String accountName="";
				String policyId="";
				String policyName="";
				String formCondition = "";
				String conditionBase = "";
				String conditionType = "";
				String conditionTitle = "";
				String partyId="";
				String partyName="";
				String partyType="";
				String formAppId="";
				String formViewOperation="";
				String nf = "";
				String processMode = "";
				String icon="";
				String status = "";
				String vj = "";
				String hasAdvanceEvent="";
				// After rewiring, the start and end nodes carry the preNodes and nextNodes ids, so
				// either id resolves to them.
				if(NODE_ID_START.equals(nodeId) || NODE_ID_PRENODES.equals(nodeId)){
					node= process.getStart();
					if(startNodeY!=-1){
						node.setY(String.valueOf(startNodeY));
					}else{
						node.setY(String.valueOf(y));
					}
				} else if(NODE_ID_END.equals(nodeId) || NODE_ID_NEXTNODES.equals(nodeId)){
					node= (BPMAbstractNode)process.getEnds().get(0);
					if(endNodeY!=-1){
						node.setY(String.valueOf(endNodeY));
					}else{
						node.setY(String.valueOf(y));
					}
				}else{
					node= process.getActivityById(nodeId);
					node.setY(String.valueOf(y));
				}

				// Every emitted node gets its x and y set on the process node itself before its
				// JSON is written.
				node.setX(String.valueOf(x));
			
					
		        //开始节点，人工活动  才需要处理参与者
			    if(node.getNodeType().equals(BPMAbstractNode.NodeType.start)||node.getNodeType().equals(BPMAbstractNode.NodeType.humen)){
			    	//取参与者列表的第一个元素
					if(null!=node.getActorList()){
						// Only the first actor of a start or human node supplies the participant
						// fields.
						BPMActor actor = (BPMActor)node.getActorList().get(0);
						BPMParticipant party = actor.getParty();
						accountId=party.getAccountId();
						partyId=party.getId();
						vj=party.getvJoin();
						partyType=party.getType().id;
						String[] actorInfo = actor.getNodeInfo();
						if(null!=actorInfo){
							if(null!=actorInfo[0]){
								nodeName=actorInfo[0];
							}
							
							// The second actor value is used as account name only for party types
							// other than Account, Role and Node.
							if(null!=actorInfo[1]&&!"Account".equals(partyType)&&!"Role".equals(partyType)&&!"Node".equals(partyType)){
								accountName=actorInfo[1];
							}
			            }
				
			            //发起人节点名称改为发起人姓名
			            if(node.getNodeType().equals(BPMAbstractNode.NodeType.start)){
			            	// When a starter name is set, the start node shows it as a user party
			            	// with the starter's id.
			            	if(Strings.isNotBlank(this.startMemberName)){
			            		nodeName = this.startMemberName;
			            		partyType = "user";
			            		partyId = this.startMemberId;
			            	}
			            }
			            
			            // A blank name falls back to a localised label for the start node and to
			            // the node name for others.
			            if(Strings.isBlank(nodeName)){
			            	if(node.getNodeType().equals(BPMAbstractNode.NodeType.start)){
			            		nodeName = ResourceUtil.getString("workflow.designer.startuser");
			            	}else{
			            		nodeName = node.getName();
			            	}
			            }
			            partyName=nodeName;
					
			            // User parties get an avatar URL; a non-numeric party id passes null as
			            // the member id.
			            if("user".equals(partyType)){
			            	Long memberId=null;
			            	if(WorkflowUtil.isLong(partyId)){
			            		memberId=Long.parseLong(partyId);
			            	}
			            	icon=Functions.getAvatarImageUrl(memberId);
				        }
			            	
			            if(node.getNodeType().equals(BPMAbstractNode.NodeType.humen)){
			            	BPMHumenActivity humen = (BPMHumenActivity) node;
			      		    status=humen.isValid();
			            }
			            if(node.getNodeType().equals(BPMAbstractNode.NodeType.start)){
			            	BPMStart humen = (BPMStart) node;
		      		        status=humen.isValid();
			            }
			        }
						
					//流程点属性，策略ID
						policyId=node.getRentedexPolicy().getId();
						policyName=node.getRentedexPolicy().getName();
				    	//表单应用
						formAppId=node.getRentedexPolicy().getFormApp();
						formViewOperation=node.getRentedexPolicy().getFormViewOperation();
						//是否重写forms
						if(node.getNodeType().equals(BPMAbstractNode.NodeType.humen)){
							nf=node.getRentedexPolicy().getNF();
						}
						//处理模式
						processMode=node.getRentedexPolicy().getProcessMode();
						
			   }
					
				//条件分支信息
				if(node.getNodeType().equals(BPMAbstractNode.NodeType.start)||node.getNodeType().equals(BPMAbstractNode.NodeType.humen)||node.getNodeType().equals(BPMAbstractNode.NodeType.split)){
					// Condition fields come from the first incoming link of start, human and split
					// nodes; other types leave them empty.
					List upLinks = node.getUpTransitions();
					if(upLinks!=null&&!upLinks.isEmpty()){
						BPMTransition upLink = (BPMTransition)upLinks.get(0);
						formCondition = upLink.getFormCondition();
						conditionBase = upLink.getConditionBase();
						conditionType = String.valueOf(upLink.getConditionType());
						conditionTitle = upLink.getConditionTitle();
						conditionTitle = WorkflowUtil.escapeString4Json(conditionTitle);
						
					}					
				}

				// Serialised as "1" when the node has an advance event and an empty string
				// otherwise.
				hasAdvanceEvent = node.getHasAdvanceEvent()?"1":"";
				if(j>0){
					jsonBuffer.append(",");
				}
				j++;
				// Per-node state and member entries are looked up by the node id used in the loop,
				// which is the renamed id for pre and next nodes.
				String[] nodeState = null;
				List<String[]> ndoeItemsInfo = null;
				if(null!=nodesStatus){
					nodeState = nodesStatus.get(nodeId);
				}
				if(null!=nodesItemsStatus){
					ndoeItemsInfo = nodesItemsStatus.get(nodeId);
				}
				jsonBuffer.append("{");//单个节点开始
				jsonBuffer.append("\"id\":\"").append(node.getId()).append("\",");
				// Human nodes prefer their custom name over the participant name, start nodes
				// always use the participant name, and other nodes prefer a custom name over their
				// node name.
				String name="";
				if(node.getNodeType().equals(BPMAbstractNode.NodeType.humen)){
					if(Strings.isNotBlank(node.getCustomName())){
						name = node.getCustomName();
					}else{
						name = partyName;
					}
				}else if(node.getNodeType().equals(BPMAbstractNode.NodeType.start)){
					name = partyName;
				}
				else{
					if(Strings.isNotBlank(node.getCustomName())){
						name = node.getCustomName();
					}else {
						name = node.getName();						
					}
					
					
				}
				// Name, party name and condition title pass through WorkflowUtil.escapeString4Json
				// before being written into the JSON string.
				jsonBuffer.append("\"name\":\"").append(WorkflowUtil.escapeString4Json(name)).append("\",");
				jsonBuffer.append("\"status\":\"").append(status).append("\",");
				jsonBuffer.append("\"icon\":\"").append(icon).append("\",");
				jsonBuffer.append("\"x\":\"").append(node.getX()).append("\",");
				jsonBuffer.append("\"y\":\"").append(node.getY()).append("\",");
				jsonBuffer.append("\"type\":\"").append(node.getNodeType().name()).append("\",");//humen/startEnd/split/join/function
				jsonBuffer.append("\"hasAdvanceEvent\":\"").append(hasAdvanceEvent).append("\",");
				jsonBuffer.append("\"accountId\":\"").append(accountId).append("\",");
				jsonBuffer.append("\"accountName\":\"").append(accountName).append("\",");
				jsonBuffer.append("\"policyId\":\"").append(policyId).append("\",");
				jsonBuffer.append("\"policyName\":\"").append(policyName).append("\",");
				jsonBuffer.append("\"processMode\":\"").append(processMode).append("\",");
				jsonBuffer.append("\"partyId\":\"").append(partyId).append("\",");
				jsonBuffer.append("\"partyName\":\"").append(WorkflowUtil.escapeString4Json(partyName)).append("\",");
				jsonBuffer.append("\"partyType\":\"").append(partyType).append("\",");
				
				jsonBuffer.append("\"formAppId\":\"").append(formAppId).append("\",");
				//表单的权限
				jsonBuffer.append("\"formViewOperation\":\"").append(formViewOperation).append("\",");
				jsonBuffer.append("\"nf\":\"").append(nf).append("\",");
				jsonBuffer.append("\"vj\":\"").append(vj).append("\",");
				jsonBuffer.append("\"condition\":{");//条件分支信息				
				jsonBuffer.append("\"type\":\"").append(conditionType).append("\",");
				jsonBuffer.append("\"base\":\"").append(conditionBase).append("\",");


				// Double quotes in the condition expression are backslash-escaped so they stay
				// inside the JSON string value.
				if(Strings.isNotBlank(formCondition)){
					formCondition = formCondition.replace("\"", "\\\"");
				}
				
				jsonBuffer.append("\"expression\":\"").append(formCondition).append("\",");
				jsonBuffer.append("\"title\":\"").append(conditionTitle).append("\"");
				jsonBuffer.append("},");
				
				// Without a status entry a node reports state "0" and read "false".
				String nstate = "0";
				String nread = "false";
				if(nodeState!=null){
					nstate = nodeState[0];
					nread = nodeState[1];
				}
				
				if(null!=ndoeItemsInfo){
					//节点参与者信息				
					jsonBuffer.append("\"members\":[");
					// Each member entry is an array read by position 0 to 5 as id, name, agent
					// name, status, hstate and read.
					int k=0;
					//如果只有一个成员就放到主节点上显示，不用细化到每个成员
					String partyStatus="";
					boolean noteIsPending=false;
					for(String[] nodeItemInfo : ndoeItemsInfo){
						// With member output switched off no member objects are written, but a
						// user party still takes its status from the member entries.
						if(this.isAddMembers4Mobile()){
							if(k>0){
								jsonBuffer.append(",");
							}
							k++;
							jsonBuffer.append("{");
							jsonBuffer.append("\"id\":\"").append(nodeItemInfo[0]).append("\",");
							jsonBuffer.append("\"name\":\"").append(WorkflowUtil.escapeString4Json(nodeItemInfo[1])).append("\",");
							jsonBuffer.append("\"aname\":\"").append(WorkflowUtil.escapeString4Json((nodeItemInfo[2]==null?"":nodeItemInfo[2]))).append("\",");
							jsonBuffer.append("\"status\":\"").append((nodeItemInfo[3]==null?"":nodeItemInfo[3])).append("\",");
							jsonBuffer.append("\"hstate\":\"").append(nodeItemInfo[4]).append("\",");
							jsonBuffer.append("\"read\":\"").append(nodeItemInfo[5]).append("\"");
							jsonBuffer.append("}");
						}else{
							// 人员id读取
							if("user".equals(partyType)){
								// With several entries, the last one's status is the one kept.
								partyStatus = (nodeItemInfo[3]==null?"":nodeItemInfo[3]);
							}
						}
						
						// The node is marked for hastening once any member's fifth value is "0" or
						// "23".
						if(!noteIsPending){
							//设置节点催办属性
							if("0".equals(nodeItemInfo[4]) || "23".equals(nodeItemInfo[4])){//正常状态 // 被回退
								noteIsPending = true;
							}
						}
						if("24".equals(nodeItemInfo[4])){//被指定回退
							nstate = "24";
						}
					}
					// The members array is always closed before the optional partyStatus and
					// isHasten fields.
					jsonBuffer.append("],");
					
					if(Strings.isNotBlank(partyStatus)){
						jsonBuffer.append("\"partyStatus\":\"").append(partyStatus).append("\",");
					}
					if(noteIsPending){
						jsonBuffer.append("\"isHasten\":\"").append(noteIsPending).append("\",");
					}
				}
				
				//节点状态信息及父节点，节点ID信息
				jsonBuffer.append("\"state\":\"").append(nstate).append("\",");
				jsonBuffer.append("\"read\":\"").append(nread).append("\",");
				
				//PID
				jsonBuffer.append("\"pids\":[");//parent
				// Parent and child id lists come from WorkflowUtil, written as JSON string arrays.
				List<BPMAbstractNode> parents = WorkflowUtil.getParent(node);
				if(null!=parents){
					int k=0;
					for(BPMAbstractNode parent:parents){
						if(k>0){
							jsonBuffer.append(",");
						}
						k++;
						jsonBuffer.append("\"").append(parent.getId()).append("\"");
					}
				}
				jsonBuffer.append("],");
				
				//CID
				jsonBuffer.append("\"cids\":[");//children
						List<BPMAbstractNode> childs = WorkflowUtil.getChildren(node);
						if(null!=childs){
							int k=0;
							for(BPMAbstractNode child:childs){
								if(k>0){
									jsonBuffer.append(",");
								}
								k++;
								jsonBuffer.append("\"").append(child.getId()).append("\"");
							}
						}
				jsonBuffer.append("],");
						
				//CLICNKids
				jsonBuffer.append("\"clcids\":[");//clinkChildren

				// Linked-children ids are only listed when no node filter is in use; otherwise the
				// array is empty.
				List<BPMAbstractNode> _clchilds = WorkflowUtil.getClinkChildren(node);
				
				if(null!=_clchilds && Strings.isEmpty(showNodes)){
					int k=0;
					for(BPMAbstractNode child:_clchilds){
						if(k>0){
							jsonBuffer.append(",");
						}
						k++;
						jsonBuffer.append("\"").append(child.getId()).append("\"");
					}
				}else{
					jsonBuffer.append("");
				}
				jsonBuffer.append("]");

			  	jsonBuffer.append("}");
			}
					
			jsonBuffer.append("]");//整体结束
				
			jsonBuffer.append("}");
			jsonValue = jsonBuffer.toString();
			log.debug("workflow_json_value:="+jsonValue);
		}
		
		return jsonValue;
	}
	
	public String analysisProcessDataForMobileJson( String processXml,
			String caseId, Map<String, String[]> nodesStatus,
			Map<String, List<String[]>> nodesItemsStatus, List<String> showNodes){
		// Blank XML gives an empty string without parsing.
		String jsonValue="";
		if (Strings.isNotBlank(processXml)) {
			BPMProcess process = BPMProcess.fromXML(processXml);
			
			// For non-Chinese locales the process is serialised with theCase and parsed again
			// before the JSON is built.
			String language = AppContext.getLocale().getLanguage();
			if (Strings.isNotBlank(language) && !"zh".equals(language)) {
				 //将流程去除多语言翻译处理
				 processXml = process.toXML(this.theCase, true);
				 process = BPMProcess.fromXML(processXml);
		     }
			
			// Delegates to the process overload with the possibly re-parsed process.
			jsonValue = analysisProcessDataForMobileJson(process, caseId, nodesStatus, nodesItemsStatus, showNodes);
		}
		
		return jsonValue;
	}

	private void reLinkNodes(BPMAbstractNode node, Set<String> showNodesIncludesRouter) {
		// Prunes downward from node: outgoing links to nodes outside the set are removed, and for
		// each kept target its incoming links from nodes outside the set are removed before
		// recursing into it.
		List<BPMTransition> downLinks = node.getDownTransitions();
        if(Strings.isNotEmpty(downLinks)){
        	// The link lists are copied first so links can be removed while walking the copy.
        	List<BPMTransition> newDownLinks=new ArrayList<BPMTransition>(downLinks.size());
        	for(BPMTransition link:downLinks){
        		newDownLinks.add(link);
        	}
        	for(BPMTransition link:newDownLinks){
        		BPMAbstractNode toNode = link.getTo();
        		if(!showNodesIncludesRouter.contains(toNode.getId())){
        			node.removeDownTransition(link);
        	     	continue;
        	     	}
        		
        		List<BPMTransition> upLinks = toNode.getUpTransitions();
                List<BPMTransition> newUpLinks=new ArrayList<BPMTransition>(upLinks.size());
            	for(BPMTransition trans:upLinks){
            		newUpLinks.add(trans);
            	}
                for(BPMTransition trans:newUpLinks){
                	BPMAbstractNode fromNode = trans.getFrom();
                	if (!showNodesIncludesRouter.contains(fromNode.getId())){
                		toNode.removeUpTransition(trans);
                		
                	}
                }
              // There is no visited set, so a node reachable by several kept paths is processed
              // once per path.
              reLinkNodes(toNode, showNodesIncludesRouter);
        	}
        }
		
	}

	private void restFromTo(BPMProcess process, String firstNodeId,
			String lastNodeId, Set<String> showNodesIncludesRouter) {
		
		// Reuses the start and first end nodes as the pre and next nodes of the cut-down view.
		BPMAbstractNode startNode = process.getStart();

		BPMAbstractNode endNode = (BPMAbstractNode) process.getEnds().get(0);

		BPMAbstractNode firstNode = process.getActivityById(firstNodeId);

		BPMAbstractNode lastNode = process.getActivityById(lastNodeId);


		// The start node loses its actors, so its JSON entry carries no participant data.
		startNode.setActorList(null);

		 // The start node's first outgoing link is pointed at the first shown node, whose incoming
		 // list is reduced to its first link, now coming from start.
		 BPMTransition downLink= (BPMTransition)startNode.getDownTransitions().get(0);
		 downLink.setTo(firstNode);
		 List<BPMTransition> firstUpLinks = firstNode.getUpTransitions();
		 BPMTransition upLinkf = firstUpLinks.get(0);
		 upLinkf.setFrom(startNode);

		 List<BPMTransition> newFirstUpLinks=new ArrayList<BPMTransition>(firstUpLinks.size());
     	 for(BPMTransition trans:firstUpLinks){
     		newFirstUpLinks.add(trans);
     	 }
     	 for(BPMTransition trans:newFirstUpLinks){
     		firstNode.removeUpTransition(trans);
     	 }
     	 firstNode.addUpTransition(upLinkf);

          // Mirror for the end: the end's first incoming link now comes from the last shown node,
          // whose outgoing list is reduced to its first link, now ending at end.
          BPMTransition upLink = (BPMTransition)endNode.getUpTransitions().get(0);
          upLink.setFrom(lastNode);
          List<BPMTransition> lastDownLinks = lastNode.getDownTransitions();
          BPMTransition downLinkl = lastDownLinks.get(0);
          downLinkl.setTo(endNode);
          
          List<BPMTransition> newLastDownLinks=new ArrayList<BPMTransition>(lastDownLinks.size());
      	  for(BPMTransition trans:lastDownLinks){
      		newLastDownLinks.add(trans);
      	  }
      	  for(BPMTransition trans:newLastDownLinks){
      		lastNode.removeDownTransition(trans);
      	  }
      	  lastNode.addDownTransition(downLinkl);
      	  
          // Pruning runs while start and end still have their original ids, which are the ones
          // present in the set.
          reLinkNodes(startNode,showNodesIncludesRouter);

          // Renaming must follow pruning; the set is then updated to hold the new ids instead of
          // start and end.
          startNode.setName(ResourceUtil.getString("workflow.flowchart.preNode"));
          startNode.setId("preNodes");
          endNode.setName(ResourceUtil.getString("workflow.flowchart.nextNode"));
          endNode.setId("nextNodes");
          
          if(showNodesIncludesRouter.contains("start"))showNodesIncludesRouter.remove("start");
          if(showNodesIncludesRouter.contains("end"))showNodesIncludesRouter.remove("end");
          
          showNodesIncludesRouter.add("preNodes");
          showNodesIncludesRouter.add("nextNodes");
		
	}

	private Set<String> getShowNodesIncludesRouter(List<String> showNodes,
			BPMProcess process, Set<String> nodeIds) {
		
		// Start, end and every requested node are always included; other nodes are considered only
		// if they appear in nodeIds.
		Set<String> showNodesIncludesRouter=new HashSet<String>();
		if(Strings.isNotEmpty(showNodes)){
			BPMAbstractNode node=null;
			for(String nodeId : nodeIds){
				if(NODE_ID_START.equals(nodeId)){
					node= process.getStart();
				} else if(NODE_ID_END.equals(nodeId)){
					node= (BPMAbstractNode)process.getEnds().get(0);
				}else{
					node= process.getActivityById(nodeId);
				}

				// A router that is not requested is kept only when it connects more than one
				// requested node.
				if(NODE_ID_START.equals(nodeId) || NODE_ID_END.equals(nodeId) || showNodes.contains(nodeId)){
					showNodesIncludesRouter.add(nodeId);
				 }else{
					 // A split counts its requested children, since a condition may leave only one
					 // branch shown below it.
					 if(node.getNodeType().equals(BPMAbstractNode.NodeType.split)){
						 //由于存在条件判断，分支节点，下面的启动节点，可能仅仅存在一条连接线
						 int size=0;
						 
						 List<BPMAbstractNode> childs = WorkflowUtil.getChildren(node);
						 for(BPMAbstractNode bn : childs){
							 if(showNodes.contains(bn.getId())){
								 size++;
							 }
						 }
						 
						 if(size>1){
							 showNodesIncludesRouter.add(nodeId);
						 }
					 }else if(node.getNodeType().equals(BPMAbstractNode.NodeType.join)){
						 // A join counts its requested parents in the same way.
						 int size=0;
						 
						 List<BPMAbstractNode> parents = WorkflowUtil.getParent(node);
						 for(BPMAbstractNode bn : parents){
							 if(showNodes.contains(bn.getId())){
								 size++;
							 }
						 }
						 
						 if(size>1){
							 showNodesIncludesRouter.add(nodeId);
						 }
					 }
				 }
			}
        }
		return showNodesIncludesRouter;
	}

	/**
	 * 
	 * 
	 * @param processXml
	 * @param caseId
	 * @param nodesStatus 节点代办人状态（含节点状态，是否加锁），null时不设置状态
	 * @param nodesItemsStatus 节点代办人信息（含代办人ID，代办人姓名，代理人ID，代办人状态，代办人状态，是否加锁），null时不返回代办人信息
	 * @return
	 */
	public String analysisProcessDataForMobileJson(String processXml,
			String caseId,
			Map<String, String[]> nodesStatus,
			Map<String, List<String[]>> nodesItemsStatus) {
		// Without a node filter the whole graph is emitted.
		return analysisProcessDataForMobileJson( processXml,
				caseId,
				nodesStatus,
				nodesItemsStatus, null);
	}
	
	public String analysisProcessDataForMobileJson(BPMProcess process, String caseId,
			Map<String, String[]> nodesStatus, Map<String, List<String[]>> nodesItemsStatus) {
		// Same as the XML overload but starts from an already parsed process.
		return analysisProcessDataForMobileJson(process, caseId, nodesStatus, nodesItemsStatus, null);
	}
	
	public BPMCase getTheCase() {
		return theCase;
	}

	// Every isDelete lookup reads this case, so it has to be set before a layout call for deletion
	// filtering to apply.
	public void setTheCase(BPMCase theCase) {
		this.theCase = theCase;
	}

	public boolean isAddMembers4Mobile() {
		return addMembers4Mobile;
	}

	public void setAddMembers4Mobile(boolean addMembers4Mobile) {
		this.addMembers4Mobile = addMembers4Mobile;
	}

	public String getStartMemberName() {
		return startMemberName;
	}

	public void setStartMemberName(String startMemberName) {
		this.startMemberName = startMemberName;
	}

	public void setStartMemberId(String startMemberId) {
		this.startMemberId = startMemberId;
	}
}
