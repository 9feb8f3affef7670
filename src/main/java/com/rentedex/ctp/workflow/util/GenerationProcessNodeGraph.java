/*
 * Renders a workflow process diagram as a PNG file from precomputed node positions. The public
 * entry points initialise ProcessImageUtil, create a white canvas sized from the position data,
 * then walk the process depth-first from the start node. Each visited node's image is drawn at its
 * stored position, and a line is drawn to each non-deleted child before recursing into it. A
 * shared visited map stops nodes from being drawn twice. The shared position map is also updated
 * in place when a child's height is snapped to its parent's.
 */
package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.workflow.vo.ProcessNodePositionVO;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMEnd;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.definition.BPMStart;
import net.brirozo.bpm.definition.BPMTransition;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 画流程图工具类
 */
public class GenerationProcessNodeGraph {
    private static final Log log = LogFactory.getLog(GenerationProcessNodeGraph.class);

    private static final int nodeRadius = 15;// 节点半径
    private static final int nodeDiameter = 2 * nodeRadius;// 节点直径

    public static final int fontXPositiveOffset = 50;// 文字偏移位置
    public static final int fontSize = 12;// 文字大小
    public static final int verticalSpace = 5;// 文字垂直间距

    /**
     * A node counts as a join when it has more than one incoming transition, whatever its declared
     * type. A mismatch with the declared type is only logged and still returns true. Null or
     * single incoming transitions give false.
     */
    private static boolean isJoin(BPMAbstractNode node) {
        if (node.getUpTransitions() != null && node.getUpTransitions().size() > 1) {
            if(!node.getNodeType().equals(BPMAbstractNode.NodeType.join)){
                if(log.isInfoEnabled()){
                    log.info("find problem join node:"+node.getId());
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only these node kinds shift the start and end points of their outgoing lines.
     */
    private static boolean isHumenOrStartOrEndNode(BPMAbstractNode node) {
        if (node instanceof BPMHumenActivity || node instanceof BPMStart || node instanceof BPMEnd) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-debug rendering always uses the no-argument ProcessImageUtil.init.
     */
    public static void generateGraph2D(ProcessNodePositionVO vo, String imagePath, List<Object[]> linkDatas) throws Exception {
        generateGraph2D(null, false, vo, imagePath, linkDatas);
    }

    /**
     * 重载方法，增加两个参数，可以指定项目根路径
     * 
     * @param path
     *            项目根路径
     * @param isDebug
     *            调试模式，是否画出辅助线
     */
    public static void generateGraph2D(String path, boolean isDebug, ProcessNodePositionVO vo, String imagePath, List<Object[]> linkDatas) throws Exception {
        // The project path is used only in debug mode with a non-empty path. Otherwise the default
        // init runs and the path is ignored.
        if (isDebug && StringUtils.isNotEmpty(path)) {
            ProcessImageUtil.init(path);
        } else {
            ProcessImageUtil.init();
        }
        BufferedImage image = createImage(isDebug, vo, linkDatas);
        // The image is always written as PNG to imagePath. Write failures propagate to the caller
        // as exceptions.
        ImageIO.write(image, "png", new File(imagePath));
    }

    /**
     * 依据相关数据生成图片
     * 
     * @param isDebug
     *            调试模式，是否画出辅助线
     */
    private static BufferedImage createImage(boolean isDebug, ProcessNodePositionVO vo, List<Object[]> linkDatas) {
        // 背景图参数
        int imageWidth = vo.getImageWidth();
        int imageHeight = vo.getImageHeight();
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = (Graphics2D) image.getGraphics();
        graphics.setColor(Color.WHITE);
        // Fills the whole canvas white before anything is drawn, so undrawn areas are a white
        // background.
        graphics.fillRect(0, 0, imageWidth, imageHeight);

        graphics.setFont(new Font("微软雅黑", Font.PLAIN, fontSize));
        Map<String, int[]> xyMapNodes = vo.getXyMapNodes();
        BPMProcess process = vo.getProcess();
        // Visited set keyed by node id, shared across the whole recursion.
        Map<String, String> countedNodes = new HashMap<String, String>();

        // 从开始节点绘制流程图
        drawWorkflowNode(isDebug, vo, graphics, process.getStart(), xyMapNodes, countedNodes, linkDatas);
        // Disposed only after the full traversal, because every recursive call draws with this
        // same graphics object.
        graphics.dispose();
        return image;
    }

    /**
     * 绘制流程图
     * 
     * @param graphics
     *            用于绘制流程图的绘图对象
     * @param node
     *            节点
     * @param xyMapNodes
     *            节点位置数据
     * @param countedNodes
     *            处理过的节点
     */
    private static void drawWorkflowNode(boolean isDebug, ProcessNodePositionVO vo, Graphics2D graphics, BPMAbstractNode node, Map<String, int[]> xyMapNodes,
            Map<String, String> countedNodes, List<Object[]> linkDatas) {
        // 首先判断当前节点是否被画过。如果被画过，则不在继续向下画
        if (countedNodes.get(node.getId()) != null) {
            return;
        } else {
            // The node is marked before its children are visited. A transition leading back to it
            // therefore stops at the check above instead of recursing forever.
            countedNodes.put(node.getId(), node.getId());
        }
        // 当前节点的位置数据
        int[] nodeInfo = xyMapNodes.get(node.getId());

        // nodeInfo is read as x at index 0, y at index 1, and a third value shown only in debug
        // labels. x and y are the top-left corner of a 30-pixel square.
        graphics.setColor(Color.blue);
        // 画节点
        int x1 = nodeInfo[0];
        int y1 = nodeInfo[1];
        ProcessImageUtil.addNodeImage(isDebug, vo, graphics, node, x1, y1, 2 * nodeRadius, 2 * nodeRadius, linkDatas);
        // 如果是调试模式，画文字
        if (isDebug) {
            // 画出节点ID
            graphics.drawString(node.getId(), x1 - fontXPositiveOffset, y1 - nodeRadius - 2);
            // 画出节点位置信息
            Double heigth = new Double(nodeInfo[2]);
            // For x1=100, y1=60 and a third value of 3, the label "(100,60,3.00)" is drawn at
            // (50,55). The id is drawn above it at y 43.
            DecimalFormat df = new DecimalFormat(".00");
            graphics.drawString("(" + x1 + "," + y1 + "," + df.format(heigth) + ")", x1 - fontXPositiveOffset, y1 - verticalSpace);
        }

        // 然后去下面的线和节点
        List<BPMAbstractNode> childs = getChilds(node.getDownTransitions());
        int len = childs.size();
        // Children are taken in reverse order, and each child's whole subtree is drawn before the
        // next sibling.
        for (int i = len - 1; i >= 0; i--) {
            BPMAbstractNode child = childs.get(i);
            int[] nodeInfoC = xyMapNodes.get(child.getId());
            if(nodeInfoC == null){//如果图中没有该节点，那么bpmprocess也应该没有，不应该出现的
                // Break, not continue, so any remaining siblings of this node are skipped too.
                break;
            }
            int x2 = nodeInfoC[0];
            int y2 = nodeInfoC[1];
            // A child within 15 pixels above or below the parent is snapped to the parent's y. For
            // y1=100, a child at 90 becomes 100, while one at 80 stays. The array is the one held
            // in the map, so the child is later drawn at the snapped height.
            if ((y1 - y2) <= nodeRadius && (y1 - y2) > 0) {
                y2 = y1;
                nodeInfoC[1] = nodeInfo[1];
            } else if ((y1 - y2) >= -nodeRadius && (y1 - y2) < 0) {
                y2 = y1;
                nodeInfoC[1] = nodeInfo[1];
            }
            xyMapNodes.put(child.getId(), nodeInfoC);
            //箭头和节点直接的间距，为了区分普通节点和人工节点
            int left = 0, right = 0;
            // Only human, start or end parents push the line start right by 20 and the line end
            // right by 10.
            int realLeft = 10, realRight = 20;
            if (isHumenOrStartOrEndNode(node)) {
                left = realLeft;
                right = realRight;
            }
            // 画线(实线，直线)
            if (isJoin(child)) {
                if (y2 == y1) {
                    graphics.drawLine(x1 + 2 * nodeRadius + right, y1 + nodeRadius, x2, y2 + nodeRadius);
                } else if (y2 < y1) {// 向上绘制
                    int upXPosition = x2 + nodeRadius;
                    int upYPosition = y1 + nodeRadius;
                    // 先水平绘制，然后绘制到图标中央
                    graphics.drawLine(x1 + 2 * nodeRadius + right, y1 + nodeRadius, upXPosition, upYPosition);
                    graphics.drawLine(upXPosition, upYPosition, x2 + nodeRadius, y2 + 2 * nodeRadius);
                } else if (y2 > y1) {// 向下绘制
                    int upXPosition = x2 + nodeRadius;
                    int upYPosition = y1 + nodeRadius;
                    // 先水平绘制，然后绘制到图标中央
                    graphics.drawLine(x1 + 2 * nodeRadius + right, y1 + nodeRadius, upXPosition, upYPosition);
                    graphics.drawLine(upXPosition, upYPosition, x2 + nodeRadius, y2);
                }
            } else {
                // For other children the line leaves the parent's top or bottom edge and meets the
                // child's left side at mid-height. On the same row with offsets it runs from
                // (x1+50, y1+15) to (x2+10, y2+15).
                if (y2 == y1) {
                    graphics.drawLine(x1 + 2 * nodeRadius + right, y1 + nodeRadius, x2 + left, y2 + nodeRadius);
                } else if (y2 < y1) {// 向上绘制
                    int upXPosition = x1 + nodeRadius;
                    int upYPosition = y2 + nodeRadius;
                    // 先向上绘制，然后水平绘制到图标中央
                    graphics.drawLine(x1 + nodeRadius + right, y1, upXPosition, upYPosition);
                    graphics.drawLine(upXPosition, upYPosition, x2 + left, y2 + nodeRadius);
                } else if (y2 > y1) {// 向下绘制
                    int upXPosition = x1 + nodeRadius;
                    int upYPosition = y2 + nodeRadius;
                    // 先向下绘制，然后水平绘制到图标中央
                    graphics.drawLine(x1 + nodeRadius + right, y1 + 2 * nodeRadius, upXPosition, upYPosition);
                    graphics.drawLine(upXPosition, upYPosition, x2 + left, y2 + nodeRadius);
                }

            }

            // 画下一个节点
            drawWorkflowNode(isDebug, vo, graphics, child, xyMapNodes, countedNodes, linkDatas);
        }
    }

    private static List<BPMAbstractNode> getChilds(List<BPMTransition> downs) {
        List<BPMAbstractNode> childs = new ArrayList<BPMAbstractNode>();
        // Null or empty transition lists give an empty, non-null list, so the caller's loop simply
        // does nothing.
        if (downs == null || downs.size() <= 0) {
            return childs;
        } else {
            for (BPMTransition down : downs) {
                BPMAbstractNode childNode = down.getTo();
                // 已经删除的节点不再绘制
                BPMRentedexPolicy nodeProp = childNode.getRentedexPolicy();
                // Only the exact string "true" marks a child deleted; null or any other value
                // keeps it. Kept children stay in transition order.
                if("true".equals(nodeProp.getIsDelete())){
                    continue;
                }
                childs.add(childNode);
            }

            return childs;
        }
    }

    /**
     * Runs layout and rendering in debug mode with an empty link list. With a null path, the
     * default ProcessImageUtil.init is used.
     */
    public static void main(String[] args) throws Exception {
        String processXml = "";
        String imagePath = "";

        // 计算流程节点位置
        CalculateProcessNodePosition caculate = new CalculateProcessNodePosition();
        ProcessNodePositionVO vo = caculate.analysisProcessData(processXml);
        List<Object[]> linkDatas = new ArrayList<Object[]>();
        generateGraph2D(null, true, vo, imagePath, linkDatas);
    }
}
