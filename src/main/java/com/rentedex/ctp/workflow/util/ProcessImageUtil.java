/*
 * Renders workflow process diagrams. A one-time init loads a fixed set of PNG icons from a
 * directory into static fields and builds a grayscale twin of each with GrayFilter; addNodeImage
 * then paints one node onto the caller's Graphics2D. For each node it picks a base icon from the
 * node class and participant type, overlays badges for competition mode, subflow, advance event
 * and runtime state, and writes name, policy and copy labels. It then calls addLinkImage to draw
 * the incoming transition's condition icon and append a numbered row to linkDatas. The static
 * image fields and the isInit flag are shared by every caller, so init must run before drawing;
 * until then lookups yield null and a node is drawn as a plain oval.
 */
package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;
import com.rentedex.ctp.workflow.util.image.GrayFilter;
import com.rentedex.ctp.workflow.vo.ProcessNodePositionVO;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMAndRouter;
import net.brirozo.bpm.definition.BPMEnd;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMParticipant;
import net.brirozo.bpm.definition.BPMStart;
import net.brirozo.bpm.definition.BPMTransition;

import org.apache.commons.logging.Log;

/**
 * Stateless apart from the static icon cache, so every method is static and the class is used
 * without instances.
 */
public class ProcessImageUtil {
    /**
     * Receives the error for each icon whose file could not be read during init.
     */
    private static final Log                         log                                  = CtpLogFactory.getLog(ProcessImageUtil.class);
    /**
     * Looked up from the application context once, when the class is first initialized.
     */
    private static final ProcessOrgManager                     processOrgManager             = (ProcessOrgManager)AppContext.getBean("processOrgManager");
	
    //参与者节点的图片
    private static BufferedImage NodeImageMember = null;
    /**
     * Every colour icon below is paired with a Gray field of the same size that init fills through
     * GrayFilter. getNodeImage returns a participant's gray variant when that participant entity
     * no longer exists.
     */
    private static BufferedImage NodeImageMemberGray = null;
    private static BufferedImage NodeImageTeam = null;
    private static BufferedImage NodeImageTeamGray = null;
    private static BufferedImage NodeImageAccount = null;
    private static BufferedImage NodeImageAccountGray = null;
    private static BufferedImage NodeImageDepartment = null;
    private static BufferedImage NodeImageDepartmentGray = null;
    private static BufferedImage NodeImagePost = null;
    private static BufferedImage NodeImagePostGray = null;
    private static BufferedImage NodeImageLevel = null;
    private static BufferedImage NodeImageLevelGray = null;
    private static BufferedImage NodeImageNode = null;
    private static BufferedImage NodeImageNodeGray = null;
    private static BufferedImage NodeImageFormField = null;
    private static BufferedImage NodeImageFormFieldGray = null;
    private static BufferedImage NodeImageFormFieldMulti = null;
    private static BufferedImage NodeImageFormFieldMultiGray = null;
    
    //当前节点
    private static BufferedImage NodeImageMemberCurrent = null;
    /**
     * Current-node variants are chosen when the node's id equals the view object's current node
     * id. This applies to user, Team, Account, Department, Post, Level and FormField participants,
     * and to a FormField drawn with the Node icon.
     */
    private static BufferedImage NodeImageMemberCurrentGray = null;
    private static BufferedImage NodeImageTeamCurrent = null;
    private static BufferedImage NodeImageTeamCurrentGray = null; 
    private static BufferedImage NodeImageAccountCurrent = null;
    private static BufferedImage NodeImageAccountCurrentGray = null;
    private static BufferedImage NodeImageDepartmentCurrent = null;
    private static BufferedImage NodeImageDepartmentCurrentGray = null;
    private static BufferedImage NodeImagePostCurrent = null;
    private static BufferedImage NodeImagePostCurrentGray = null;
    private static BufferedImage NodeImageLevelCurrent = null;
    private static BufferedImage NodeImageLevelCurrentGray = null;
    private static BufferedImage NodeImageNodeCurrent = null;
    private static BufferedImage NodeImageNodeCurrentGray = null;
    private static BufferedImage NodeImageFormFieldCurrent = null;
    private static BufferedImage NodeImageFormFieldCurrentGray = null;
    private static BufferedImage NodeImageFormFieldMultiCurrent = null;
    private static BufferedImage NodeImageFormFieldMultiCurrentGray = null;
    //子流程节点
    private static BufferedImage NodeImageSuperNode = null;
    /**
     * Base icon for the participant type "WF_SUPER_NODE".
     */
    private static BufferedImage NodeImageSuperNodeGray = null;
    //节点状态
    private static BufferedImage NodeStateImagePendingUnReading = null;
    /**
     * Runtime state badges, selected by getNodeStateImage from the case status maps and drawn over
     * the lower-right part of the node.
     */
    private static BufferedImage NodeStateImagePendingUnReadingGray = null;
    private static BufferedImage NodeStateImagePendingRead = null;
    private static BufferedImage NodeStateImagePendingReadGray = null;
    private static BufferedImage NodeStateImageZCDB = null;
    private static BufferedImage NodeStateImageZCDBGray = null;
    private static BufferedImage NodeStateImageStop = null;
    private static BufferedImage NodeStateImageStopGray = null;
    private static BufferedImage NodeStateImageStoped = null;
    private static BufferedImage NodeStateImageStopedGray = null;
    private static BufferedImage NodeStateImageFinish = null;
    private static BufferedImage NodeStateImageFinishGray = null;
    private static BufferedImage NodeStateImageAutoSkip = null;
    private static BufferedImage NodeStateImageAutoSkipGray = null;
    private static BufferedImage NodeStateImageSpecialBack = null;
    private static BufferedImage NodeStateImageSpecialBackGray = null;
    private static BufferedImage NodeStateImageSpecialBackedRead = null;
    private static BufferedImage NodeStateImageSpecialBackedReadGray = null;
    private static BufferedImage NodeStateImageSpecialBackedUnRead = null;
    private static BufferedImage NodeStateImageSpecialBackedUnReadGray = null;
    
    //participant
    private static BufferedImage NodeImageBlankNode = null;
    /**
     * Used for the "Node" participant type in debug mode or when the party id is "BlankNode".
     */
    private static BufferedImage NodeImageBlankNodeGray = null;
    
    //附加节点
    private static BufferedImage NodeImageEnd = null;
    /**
     * End and Join are base icons for BPMEnd and BPMAndRouter nodes. Competition and Newflow are
     * overlays painted on top of a human activity's base icon.
     */
    private static BufferedImage NodeImageEndGray = null;
    private static BufferedImage NodeImageJoin = null;
    private static BufferedImage NodeImageJoinGray = null;
    private static BufferedImage NodeImageCompetition = null;
    private static BufferedImage NodeImageCompetitionGray = null;
    private static BufferedImage NodeImageNewflow = null;
    private static BufferedImage NodeImageNewflowGray = null;
    
    
    //节点事件标记
    private static BufferedImage NodeImageAdvanceEvent = null;
    /**
     * Overlay painted in the lower-left quarter of a node whose getHasAdvanceEvent is true.
     */
    private static BufferedImage NodeImageAdvanceEventGray = null;
    
    //流程走向
    private static BufferedImage BranchImageHandCondition = null;
    /**
     * Transition condition icons, chosen by getLinkImage from the condition type and the force
     * flag.
     */
    private static BufferedImage BranchImageHandConditionGray = null;
    private static BufferedImage BranchImageAutoCondition = null;
    private static BufferedImage BranchImageAutoConditionGray = null;
    private static BufferedImage BranchImageForceAutoCondition = null;
    private static BufferedImage BranchImageForceAutoConditionGray = null;
    private static BufferedImage BranchImageExclusiveCondition = null;
    private static BufferedImage BranchImageExclusiveConditionGray = null;
    /**
     * Guards init(String): once true, later calls return at once, even when the first call had a
     * blank path or some reads failed. This class has no reset for it.
     */
    private static boolean isInit = false;
    
    /**
     * 初始化图片资源
     * 从配置目录上两级目录下的 common/workflow/images 中加载
     */
    public static void init(){
        // When the configuration home is null, nothing is loaded and isInit stays false, so a
        // later call can still initialize.
        File cfgHome = AppContext.getCfgHome();
        if(cfgHome != null){
            // Goes two directory levels up from the configuration home, so that home needs at
            // least two ancestors. Example: cfgHome /srv/x/y/cfg gives /srv/x/y, then /srv/x, and
            // icons are read from /srv/x/common/workflow/images.
            File rentedex = cfgHome.getParentFile().getParentFile();
            File imagePath = new File(rentedex.getAbsolutePath()  + "/common/workflow/images");
            init(imagePath.getAbsolutePath());
        }
    }
    
    /**
     * Loads each icon in its own try block and skips it when its field is already set. A missing
     * file therefore costs only that icon; the rest still load and the missing field stays null.
     */
    public static void init(String path){
        if(isInit){
            return;
        }
        
        // Set before any loading, so a second call that arrives while this one is still running
        // returns without waiting for it.
        isInit = true;
        
        // One filter instance serves every icon. It reads the colour source and writes the gray
        // result into a destination that init has already allocated.
        GrayFilter filter = new GrayFilter();
        
    	// isNotNull treats null, blank, "null" and "undefined" as no path. In that case no icon
    	// loads, yet isInit has already been set to true.
    	if(isNotNull(path)){        
            //参与者节点的图片初始化
            try {
                // A nonexistent or unreadable file makes ImageIO.read throw IOException. The catch
                // below logs it, the colour and gray fields keep their null values, and loading
                // continues with the next icon.
                if(NodeImageMember == null){
                    NodeImageMember = ImageIO.read(new File(path + "/31_Member.png"));
                    // The gray target takes the source's width and height and is ARGB, so
                    // transparent pixels around the icon stay transparent after filtering.
                    NodeImageMemberGray = new BufferedImage(NodeImageMember.getWidth(), NodeImageMember.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    filter.filter(NodeImageMember, NodeImageMemberGray);
                }
            } catch (IOException e) {
                log.error("31_Member.png图像加载失败！", e);
            }        
            // The same read, allocate, then filter pattern repeats for each icon below; only the
            // file name and the target fields change.
            try {
                if(NodeImageTeam == null){
                    NodeImageTeam = ImageIO.read(new File(path + "/33_Team.png"));
                    NodeImageTeamGray = new BufferedImage(NodeImageTeam.getWidth(), NodeImageTeam.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageTeam, NodeImageTeamGray);
                }
            } catch (IOException e) {
                log.error("33_Team.png图像加载失败！", e);
            }
            try {
                if(NodeImageAccount == null){
                    NodeImageAccount = ImageIO.read(new File(path + "/35_Account.png"));
                    NodeImageAccountGray = new BufferedImage(NodeImageAccount.getWidth(), NodeImageAccount.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageAccount, NodeImageAccountGray);
                }
            } catch (IOException e) {
                log.error("35_Account.png图像加载失败！", e);
            }
            try {
                if(NodeImageDepartment == null){
                    NodeImageDepartment = ImageIO.read(new File(path + "/37_Department.png"));
                    NodeImageDepartmentGray = new BufferedImage(NodeImageDepartment.getWidth(), NodeImageDepartment.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageDepartment, NodeImageDepartmentGray);
                }
            } catch (IOException e) {
                log.error("37_Department.png图像加载失败！", e);
            }
            try {
                if(NodeImagePost == null){
                    NodeImagePost = ImageIO.read(new File(path + "/39_Post.png"));
                    NodeImagePostGray = new BufferedImage(NodeImagePost.getWidth(), NodeImagePost.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImagePost, NodeImagePostGray);
                }
            } catch (IOException e) {
                log
                .error("39_Post.png图像加载失败！", e);
            }
            try {
                if(NodeImageLevel == null){
                    NodeImageLevel = ImageIO.read(new File(path + "/311_Level.png"));
                    NodeImageLevelGray = new BufferedImage(NodeImageLevel.getWidth(), NodeImageLevel.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageLevel, NodeImageLevelGray);
                }
            } catch (IOException e) {
                log.error("311_Level.png图像加载失败！", e);
            }
            try {
                if(NodeImageNode == null){
                    NodeImageNode = ImageIO.read(new File(path + "/313_Node.png"));
                    NodeImageNodeGray = new BufferedImage(NodeImageNode.getWidth(), NodeImageNode.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageNode, NodeImageNodeGray);
                }
            } catch (IOException e) {
                log.error("313_Node.png图像加载失败！", e);
            }
            try {
                if(NodeImageFormField == null){
                    NodeImageFormField = ImageIO.read(new File(path + "/315_FormField.png"));
                    NodeImageFormFieldGray = new BufferedImage(NodeImageFormField.getWidth(), NodeImageFormField.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageFormField, NodeImageFormFieldGray);
                }
            } catch (IOException e) {
                log.error("315_FormField.png图像加载失败！", e);
            }
            try {
                if(NodeImageFormFieldMulti == null){
                    NodeImageFormFieldMulti = ImageIO.read(new File(path + "/317_FormFieldMultiDepartment.png"));
                    NodeImageFormFieldMultiGray = new BufferedImage(NodeImageFormFieldMulti.getWidth(), NodeImageFormFieldMulti.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageFormFieldMulti, NodeImageFormFieldMultiGray);
                }
            } catch (IOException e) {
                log.error("317_FormFieldMultiDepartment.png图像加载失败！", e);
            }
    		
            // The blank-node icon also gets a gray twin, though getNodeImage picks only its colour
            // form.
            try {
                if(NodeImageBlankNode == null){
                    NodeImageBlankNode = ImageIO.read(new File(path + "/319_BlankNode.png"));
                    NodeImageBlankNodeGray = new BufferedImage(NodeImageBlankNode.getWidth(), NodeImageBlankNode.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageBlankNode, NodeImageBlankNodeGray);
                }
            } catch (IOException e) {
                log
                .error("319_BlankNode.png图像加载失败！", e);
            }        
            
            //初始化端点的图片
            try {
                // End point and overlay icons. Join and End serve as base icons, while Competition
                // and Newflow are drawn over another node.
                if(NodeImageEnd == null){
                    NodeImageEnd = ImageIO.read(new File(path + "/331_End.png"));
                    NodeImageEndGray = new BufferedImage(NodeImageEnd.getWidth(), NodeImageEnd.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageEnd, NodeImageEndGray);
                }
            } catch (IOException e) {
                log.error("331_End.png图像加载失败！", e);
            }
            try {
                if(NodeImageJoin == null){
                    NodeImageJoin = ImageIO.read(new File(path + "/343_Join.png"));
                    NodeImageJoinGray = new BufferedImage(NodeImageJoin.getWidth(), NodeImageJoin.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageJoin, NodeImageJoinGray);
                }
            } catch (IOException e) {
                log.error("343_Join.png图像加载失败！", e);
            }
            try {
                if(NodeImageCompetition == null){
                    NodeImageCompetition = ImageIO.read(new File(path + "/326_Competition.png"));
                    NodeImageCompetitionGray = new BufferedImage(NodeImageCompetition.getWidth(), NodeImageCompetition.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageCompetition, NodeImageCompetitionGray);
                }
            } catch (IOException e) {
                log.error("326_Competition.png图像加载失败！", e);
            }
            try {
                if(NodeImageNewflow == null){
                    NodeImageNewflow = ImageIO.read(new File(path + "/other_Newflow.png"));
                    NodeImageNewflowGray = new BufferedImage(NodeImageNewflow.getWidth(), NodeImageNewflow.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageNewflow, NodeImageNewflowGray);
                }
            } catch (IOException e) {
                log.error("336_NewFlow.png图像加载失败！", e);
            }
            
            
            //初始化连线条件的图片
            try {
                // Transition condition icons follow. getLinkImage maps condition types 1/4, 2 and
                // 5 onto these four fields.
                if(BranchImageHandCondition == null){
                    BranchImageHandCondition = ImageIO.read(new File(path + "/branch_handSelect.png"));
                    BranchImageHandConditionGray = new BufferedImage(BranchImageHandCondition.getWidth(), BranchImageHandCondition.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(BranchImageHandCondition, BranchImageHandConditionGray);
                }
            } catch (IOException e) {            	
            	log.error("327_HandCondition.png图像加载失败！", e);            	
            }
            try {
                if(BranchImageAutoCondition == null){
                    BranchImageAutoCondition = ImageIO.read(new File(path + "/branch_autoSelect.png"));
                    BranchImageAutoConditionGray = new BufferedImage(BranchImageAutoCondition.getWidth(), BranchImageAutoCondition.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(BranchImageAutoCondition, BranchImageAutoConditionGray);
                }
            } catch (IOException e) {            	
            	log.error("328_AutoCondition.png图像加载失败！", e);            	
            }
            try {
                if(BranchImageForceAutoCondition == null){
                    BranchImageForceAutoCondition = ImageIO.read(new File(path + "/branch_forceAutoCondition.png"));
                    BranchImageForceAutoConditionGray = new BufferedImage(BranchImageForceAutoCondition.getWidth(), BranchImageForceAutoCondition.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(BranchImageForceAutoCondition, BranchImageForceAutoConditionGray);
                }
            } catch (IOException e) {            	
            	log.error("329_ForceAutoCondition.png图像加载失败！", e);            	
            }
            try {
                if(BranchImageExclusiveCondition == null){
                    BranchImageExclusiveCondition = ImageIO.read(new File(path + "/branch_exclusive.png"));
                    BranchImageExclusiveConditionGray = new BufferedImage(BranchImageExclusiveCondition.getWidth(), BranchImageExclusiveCondition.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(BranchImageExclusiveCondition, BranchImageExclusiveConditionGray);
                }
            } catch (IOException e) {            	
            	log.error("329_ForceAutoCondition.png图像加载失败！", e);            	
            }
            
            // State badges follow. getNodeStateImage picks one of them per node, keyed on the
            // node's status string.
            try {
                if(NodeStateImageAutoSkip == null){
                    NodeStateImageAutoSkip = ImageIO.read(new File(path + "/monitor-autoskip.png"));
                    NodeStateImageAutoSkipGray = new BufferedImage(NodeStateImageAutoSkip.getWidth(), NodeStateImageAutoSkip.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeStateImageAutoSkip, NodeStateImageAutoSkipGray);
                }
            } catch (IOException e) { 
                log.error("monitor-autoskip.png图像加载失败！", e);            	
            }        
            try {
                if(NodeStateImageFinish == null){
                    NodeStateImageFinish = ImageIO.read(new File(path + "/monitor-finish.png"));
                    NodeStateImageFinishGray = new BufferedImage(NodeStateImageFinish.getWidth(), NodeStateImageFinish.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeStateImageFinish, NodeStateImageFinishGray);
                }
            } catch (IOException e) { 
                log.error("monitor-finish.png图像加载失败！", e);            	
            }        
            try {
                if(NodeStateImageStop == null){
                    NodeStateImageStop = ImageIO.read(new File(path + "/monitor-stop.png"));
                    NodeStateImageStopGray = new BufferedImage(NodeStateImageStop.getWidth(), NodeStateImageStop.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeStateImageStop, NodeStateImageStopGray);
                }
            } catch (IOException e) { 
                log.error("monitor-stop.png图像加载失败！", e);            	
            }        
            try {
                if(NodeStateImageStoped == null){
                    NodeStateImageStoped = ImageIO.read(new File(path + "/monitor-stoped.png"));
                    NodeStateImageStopedGray = new BufferedImage(NodeStateImageStoped.getWidth(), NodeStateImageStoped.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeStateImageStoped, NodeStateImageStopedGray);
                }
            } catch (IOException e) { 
                log.error("monitor-stoped.png图像加载失败！", e);            	
            }        
            try {
                if(NodeStateImageZCDB == null){
                    NodeStateImageZCDB = ImageIO.read(new File(path + "/monitor-zcdb.png"));
                    NodeStateImageZCDBGray = new BufferedImage(NodeStateImageZCDB.getWidth(), NodeStateImageZCDB.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeStateImageZCDB, NodeStateImageZCDBGray);
                }
            } catch (IOException e) { 
                log.error("monitor-zcdb.png图像加载失败！", e);            	
            }        
            try {
                if(NodeStateImagePendingRead == null){
                    NodeStateImagePendingRead = ImageIO.read(new File(path + "/monitor-pendingRead.png"));
                    NodeStateImagePendingReadGray = new BufferedImage(NodeStateImagePendingRead.getWidth(), NodeStateImagePendingRead.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeStateImagePendingRead, NodeStateImagePendingReadGray);
                }
            } catch (IOException e) { 
                log.error("monitor-pendingRead.png图像加载失败！", e);            	
            }        
            try {
                if(NodeStateImagePendingUnReading == null){
                    NodeStateImagePendingUnReading = ImageIO.read(new File(path + "/monitor-pendingUnRead.png"));
                    NodeStateImagePendingUnReadingGray = new BufferedImage(NodeStateImagePendingUnReading.getWidth(), NodeStateImagePendingUnReading.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeStateImagePendingUnReading, NodeStateImagePendingUnReadingGray);
                }
            } catch (IOException e) { 
                log.error("monitor-pendingUnRead.png图像加载失败！", e);            	
            }        
        
            try {
                if(NodeStateImageSpecialBack == null){
                    NodeStateImageSpecialBack = ImageIO.read(new File(path + "/monitor-specialBack.png"));
                    NodeStateImageSpecialBackGray = new BufferedImage(NodeStateImageSpecialBack.getWidth(), NodeStateImageSpecialBack.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeStateImageSpecialBack, NodeStateImageSpecialBackGray);
                }
            } catch (IOException e) { 
                log.error("monitor-specialBack.png图像加载失败！", e);            	
            }        
            try {
                if(NodeStateImageSpecialBackedRead == null){
                    NodeStateImageSpecialBackedRead = ImageIO.read(new File(path + "/monitor-specialBackedRead.png"));
                    NodeStateImageSpecialBackedReadGray = new BufferedImage(NodeStateImageSpecialBackedRead.getWidth(), NodeStateImageSpecialBackedRead.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeStateImageSpecialBackedRead, NodeStateImageSpecialBackedReadGray);
                }
            } catch (IOException e) { 
                log.error("monitor-specialBackedRead.png图像加载失败！", e);            	
            }        
            try {
                if(NodeStateImageSpecialBackedUnRead == null){
                    NodeStateImageSpecialBackedUnRead = ImageIO.read(new File(path + "/monitor-specialBackedUnRead.png"));
                    NodeStateImageSpecialBackedUnReadGray = new BufferedImage(NodeStateImageSpecialBackedUnRead.getWidth(), NodeStateImageSpecialBackedUnRead.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeStateImageSpecialBackedUnRead, NodeStateImageSpecialBackedUnReadGray);
                }
            } catch (IOException e) { 
                log.error("monitor-specialBackedUnRead.png图像加载失败！", e);            	
            }        
                
            //当前节点
            try {
                // Current-node variants follow, one per participant kind that getNodeImage can
                // highlight.
                if(NodeImageMemberCurrent == null){
                    NodeImageMemberCurrent = ImageIO.read(new File(path + "/31_MemberCurrent.png"));
                    NodeImageMemberCurrentGray = new BufferedImage(NodeImageMemberCurrent.getWidth(), NodeImageMemberCurrent.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageMemberCurrent, NodeImageMemberCurrentGray);
                }
            } catch (IOException e) {            	
            	log.error("31_MemberCurrent.png图像加载失败！", e);            	
            }
            try {
                if(NodeImageTeamCurrent == null){
                    NodeImageTeamCurrent = ImageIO.read(new File(path + "/33_TeamCurrent.png"));
                    NodeImageTeamCurrentGray = new BufferedImage(NodeImageTeamCurrent.getWidth(), NodeImageTeamCurrent.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageTeamCurrent, NodeImageTeamCurrentGray);
                }
            } catch (IOException e) {            	
            	log
            	.error("33_TeamCurrent.png图像加载失败！", e);            	
            }        
            try {
                if(NodeImageAccountCurrent == null){
                    NodeImageAccountCurrent = ImageIO.read(new File(path + "/35_AccountCurrent.png"));
                    NodeImageAccountCurrentGray = new BufferedImage(NodeImageAccountCurrent.getWidth(), NodeImageAccountCurrent.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageAccountCurrent, NodeImageAccountCurrentGray);
                }
            } catch (IOException e) {            	
            	log.error("35_AccountCurrent.png图像加载失败！", e);            	
            }        
            try {
                if(NodeImageDepartmentCurrent == null){
                    NodeImageDepartmentCurrent = ImageIO.read(new File(path + "/37_DepartmentCurrent.png"));
                    NodeImageDepartmentCurrentGray = new BufferedImage(NodeImageDepartmentCurrent.getWidth(), NodeImageDepartmentCurrent.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageDepartmentCurrent, NodeImageDepartmentCurrentGray);
                }
            } catch (IOException e) {            	
            	log
            			.error("37_DepartmentCurrent.png图像加载失败！", e);            	
            }        
            try {
                if(NodeImagePostCurrent == null){
                    NodeImagePostCurrent = ImageIO.read(new File(path + "/39_PostCurrent.png"));
                    NodeImagePostCurrentGray = new BufferedImage(NodeImagePostCurrent.getWidth(), NodeImagePostCurrent.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImagePostCurrent, NodeImagePostCurrentGray);
                }
            } catch (IOException e) {            	
            	log
            			.error("39_PostCurrent.png图像加载失败！", e);            	
            }        
            try {
                if(NodeImageLevelCurrent == null){
                    NodeImageLevelCurrent = ImageIO.read(new File(path + "/311_LevelCurrent.png"));
                    NodeImageLevelCurrentGray = new BufferedImage(NodeImageLevelCurrent.getWidth(), NodeImageLevelCurrent.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageLevelCurrent, NodeImageLevelCurrentGray);
                }
            } catch (IOException e) {            	
            	log.error("311_LevelCurrent.png图像加载失败！", e);            	
            }        
            try {
                if(NodeImageNodeCurrent == null){
                    NodeImageNodeCurrent = ImageIO.read(new File(path + "/313_NodeCurrent.png"));
                    NodeImageNodeCurrentGray = new BufferedImage(NodeImageNodeCurrent.getWidth(), NodeImageNodeCurrent.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageNodeCurrent, NodeImageNodeCurrentGray);
                }
            } catch (IOException e) {            	
            	log.error("313_NodeCurrent.png图像加载失败！", e);            	
            }
            
            try {
                if(NodeImageFormFieldCurrent == null){
                    NodeImageFormFieldCurrent = ImageIO.read(new File(path + "/315_FormFieldCurrent.png"));
                    NodeImageFormFieldCurrentGray = new BufferedImage(NodeImageFormFieldCurrent.getWidth(), NodeImageFormFieldCurrent.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageFormFieldCurrent, NodeImageFormFieldCurrentGray);
                }
            } catch (IOException e) {            	
            	log.error("315_FormFieldCurrent.png图像加载失败！", e);            	
            }
            
            try {
                if(NodeImageFormFieldMultiCurrent == null){
                    NodeImageFormFieldMultiCurrent = ImageIO.read(new File(path + "/317_FormFieldMultiDepartmentCurrent.png"));
                    NodeImageFormFieldMultiCurrentGray = new BufferedImage(NodeImageFormFieldMultiCurrent.getWidth(), NodeImageFormFieldMultiCurrent.getHeight(), BufferedImage.TYPE_INT_ARGB);;
                    filter.filter(NodeImageFormFieldMultiCurrent, NodeImageFormFieldMultiCurrentGray);
                }
            } catch (IOException e) {            	
            	log.error("317_FormFieldMultiDepartmentCurrent.png图像加载失败！", e);            	
            }
            
    		try {
    		    // Advance-event overlay, painted on the lower-left quarter of a human activity.
    		    if(NodeImageAdvanceEvent == null){
    		    	NodeImageAdvanceEvent = ImageIO.read(new File(path + "/AdvanceEvent.png"));
    		    	NodeImageAdvanceEventGray = new BufferedImage(NodeImageAdvanceEvent.getWidth(), NodeImageAdvanceEvent.getHeight(), BufferedImage.TYPE_INT_ARGB);;
    		    	filter.filter(NodeImageAdvanceEvent, NodeImageAdvanceEventGray);
    		    }
    		} catch (IOException e) {            	
    			log.error("AdvanceEvent.png图像加载失败！", e);            	
    		}               
    		
    		try {
    		    // Base icon for sub-process nodes of party type "WF_SUPER_NODE".
    		    if(NodeImageSuperNode == null){
    		    	NodeImageSuperNode = ImageIO.read(new File(path + "/SuperNode.png"));
    		    	NodeImageSuperNodeGray = new BufferedImage(NodeImageSuperNode.getWidth(), NodeImageSuperNode.getHeight(), BufferedImage.TYPE_INT_ARGB);;
    		    	filter.filter(NodeImageSuperNode, NodeImageSuperNodeGray);
    		    }
    		} catch (IOException e) {            	
    			log.error("SuperNode.png图像加载失败！", e);            	
    		}        
    	}
    }
    
	/**
	 * Paints one node into the box at (x1, y1) with the given width and height, then adds its
	 * incoming link icon. isDebug skips the entity-existence checks, shows the Node participant
	 * type with the blank icon, and uses a fixed start-node label instead of the resource string.
	 * linkDatas collects one row per drawn condition icon across calls.
	 */
	public static void addNodeImage(boolean isDebug, ProcessNodePositionVO vo, Graphics2D graphics, BPMAbstractNode node, int x1, int y1, int width, int height, List<Object[]> linkDatas){
		// Defaults used when the node matches none of the class checks below: an empty party type
		// makes getNodeImage fall back to the Member icon, and no badges or labels are drawn.
		String partyType = "";
		String partyId = "";
		String suffix = "";
		boolean isCurrentNode = false;
		boolean isCompetition = false;
		boolean hasSubFlow = false;
		boolean needName = false;
		boolean needPolicy = false;
		boolean hasAdvanceEvent = false;
		
		// The class checks run in this order. BPMStart, and any other node type, leaves partyType
		// empty.
		if(node instanceof BPMAndRouter){
		    partyType = "Join";
		}
		else if(node instanceof BPMEnd){
			partyType = "End";
		}
		else if(node instanceof BPMHumenActivity){
			needPolicy = true;
			needName = true;
			// Takes the first actor of the human activity, so the actor list must be non-empty.
			// That actor's participant decides both the icon and the party id.
			BPMActor actor = (BPMActor)node.getActorList().get(0);
			BPMParticipant party = actor.getParty();
			// The type id string is what getNodeImage compares against "user", "Team", "FormField"
			// and its other literals.
			partyType = party.getType().id;
			partyId = party.getId();
			// A process mode of "competition" on the node's policy adds the competition overlay.
			if("competition".equals(node.getRentedexPolicy().getProcessMode())){
				isCompetition = true;
			}
			
			// An NF value of "1" on the node's policy adds the subflow overlay beyond the
			// bottom-right corner.
			if("1".equals(node.getRentedexPolicy().getNF())){
				hasSubFlow = true;
			}
			
			// A blank-node participant shows no policy label and no name suffix.
			if("BlankNode".equals(partyId)) {
				needPolicy = false;
			}else {
				String[] nodeInfo = actor.getNodeInfo();
				// Appends the second nodeInfo entry as a suffix when it is present and non-blank.
				// Example: nodeInfo {"x", "Sales"} and name "Approve" produce the label
				// "Approve(Sales)".
				if(nodeInfo!=null && nodeInfo.length>=2 && nodeInfo[1]!=null && nodeInfo[1].trim().length()>0) {
					suffix = "("+nodeInfo[1]+")";
				}
			}			
			
			hasAdvanceEvent = node.getHasAdvanceEvent();
		}
		else if (node instanceof BPMStart){
			needName = true;
			needPolicy = false;
		}
		
		// String.equals returns false for a null argument, so a view with no current node id
		// highlights nothing.
		if(node.getId().equals(vo.getCurrentNodeId())){
			isCurrentNode = true;
		}
		
		// The base icon is null when init did not load it; the else branch at the end then draws
		// an oval outline instead.
		Image nodeImage = getNodeImage(isDebug, partyType, partyId, isCurrentNode);
		if(nodeImage != null){
			// The box fills the whole width and height, and a null background colour leaves
			// transparent pixels unpainted.
			graphics.drawImage(nodeImage, x1, y1, width, height, null, null);
			
			if (isCompetition) {
				// The competition badge covers the top-right two thirds. Example: width 30, height
				// 30 gives a 20x20 badge at (x1+10, y1).
				graphics.drawImage(NodeImageCompetition, x1 + width / 3, y1, width * 2 / 3, height * 2 / 3, null);
			}
			if (hasSubFlow) {
				// The subflow badge starts at the box's bottom-right corner, outside it. Example:
				// width 30 gives a 15x15 badge at (x1+30, y1+30).
				graphics.drawImage(NodeImageNewflow, x1 + width, y1 + height, width / 2, height / 2, null);
			}
			if (hasAdvanceEvent) {
				// The advance-event badge fills the lower-left quarter, e.g. 15x15 at (x1, y1+15)
				// for a 30x30 box.
				graphics.drawImage(NodeImageAdvanceEvent, x1, y1 + height / 2, width / 2, height / 2, null);
			}

			// State badges are drawn only when the view object carries a case, so a plain
			// definition diagram shows none.
			if (vo.getBpmCase() != null) {
				Image nodeStateImg = getNodeStateImage(vo, node);
				if (nodeStateImg != null) {
                    // The reference comparison identifies the auto-skip badge, which fits inside
                    // the lower-right quarter. Other badges are 2/3 size: for a 30x30 box they are
                    // 20x20 at (x1+15, y1+15) and extend 5 pixels past the box.
                    if (nodeStateImg == NodeStateImageAutoSkip) {
                        graphics.drawImage(nodeStateImg, x1 + width / 2, y1 + height / 2, width / 2, height / 2, null);
                    } else {
                        graphics.drawImage(nodeStateImg, x1 + width / 2, y1 + height / 2, width * 2 / 3, height * 2 / 3, null);
                    }
				}
			}
			
			if(needName){
				// The suffix is appended first. A start node then replaces the whole label, and a
				// custom name replaces whatever came before.
				String nodeName = node.getName()+suffix;
				if(node instanceof BPMStart){
				    // In debug mode the start label is a fixed literal. Otherwise it comes from
				    // the workflow.branch.sender resource, the same key getConditionBase uses for
				    // a sender base.
				    if(isDebug) {
                        nodeName = "发起者";
                    }else {
                        nodeName = ResourceUtil.getString("workflow.branch.sender");
                    }
				}
				
		        // A non-blank custom name wins over the computed name, start label and suffix
		        // alike.
		        String customName = node.getCustomName();
		        if(Strings.isNotBlank(customName)){
		        	nodeName = customName;
		        }                
				
				if(nodeName!=null && !"".equals(nodeName.trim())){
	        		// The 8-character row limit counts Java chars, while centering uses
	        		// getStringLength, which weights characters at or above 256 double.
	        		int rowlength = 8;
	        		if(nodeName.length() <= rowlength){
	        			int stringLength = getStringLength(nodeName);
	        			// A single row sits 5 pixels above the box, centred on it. Example:
	        			// "Approve" has 7 narrow chars, giving 12*7/2 = 42, so x = x1 + width/2 -
	        			// 21.
	        			graphics.drawString(nodeName, x1 + width/2 - stringLength/2, y1-5);
	        		}
	        		else{
		        		// Longer names take two rows: the first 8 chars at y1-22, the rest at
		        		// y1-5. Example: a 20-char name leaves a 12-char remainder, which is cut
		        		// to 7 chars plus "..".
		        		String first = nodeName.substring(0, rowlength);
	        			int firstLength = getStringLength(first);
	        			graphics.drawString(first, x1 + width/2 - firstLength/2, y1 - 10 - 12);
	        			
		        		String second = nodeName.substring(rowlength);
		        		if(second.length() > rowlength){
		        			second = second.substring(0, rowlength-1) + "..";
		        		}
	        			int secondLength = getStringLength(second);
	        			graphics.drawString(second, x1 + width/2 - secondLength/2, y1 - 5);	        			
	        		}	        		
				}
			}
			
			if(needPolicy){
				// The policy label is cut to 5 chars plus "..", wrapped in brackets and centred
				// half a box height below the box. Example: "Approval" becomes "[Appro..]".
				String policyName = node.getRentedexPolicy().getName();
				if(policyName!=null && !"".equals(policyName.trim())){
					if(policyName.length() > 5){
						policyName = policyName.substring(0, 5) + "..";
					}
					policyName = "[" + policyName + "]";
        			int stringLength = getStringLength(policyName);
					graphics.drawString(policyName, x1 + width/2 - stringLength/2, y1 + height*3/2);
				}
			}			
			
			// A pasteTo value is checked before copyFrom, so a node with both is marked C. The
			// digits are padded to two places, so copy number "3" shows "C03", while "12" shows
			// "C12", to the right of the box 22 pixels below its top.
			if(isNotNull(node.getPasteTo()) && Strings.isDigits(node.getCopyNumber())){	//复制节点
				String text = node.getCopyNumber();
				if(text.length() <= 1){
					text = "0" + text;
				}
				text = "C" + text;
				graphics.drawString(text, x1 + width, y1 + 10 + 12);
			}
			else if(isNotNull(node.getCopyFrom()) && Strings.isDigits(node.getCopyNumber())){		//被复制节点
				// Same padding as the C branch, with a "P" prefix for a node that has a copyFrom
				// value.
				String text = node.getCopyNumber();
				if(text.length() <= 1){
					text = "0" + text;
				}
				text = "P" + text;
				graphics.drawString(text, x1 + width, y1 + 10 + 12);
			}            
		}
		else{
			// Fallback when no base icon is loaded. No badges or labels are drawn, but the link
			// icon below still is.
			graphics.drawOval(x1, y1, width, height);
		}
		
		// Runs whether or not the node's own icon was available.
		addLinkImage(vo, graphics, node, x1, y1, width, height, linkDatas);
	}
	
	/**
	 * Treats a null string, a blank one, and the texts "null" and "undefined" (after trimming) as
	 * absent. Example: " undefined " gives false and "abc" gives true.
	 */
	private static boolean isNotNull(String string){
		boolean result = true;
		
		if(string == null || "".equals(string.trim()) || string.trim().equals("null") || string.trim().equals("undefined")){
			result = false;
		}
		
		return result;
	}

	/**
	 * 加上连线图标
	 * @param vo
	 * @param graphics
	 * @param node
	 * @param x1
	 * @param y1
	 * @param width
	 * @param height
	 * @param linkDatas
	 */
	private static void addLinkImage(ProcessNodePositionVO vo, Graphics2D graphics, BPMAbstractNode node, int x1, int y1, int width, int height, List<Object[]> linkDatas){
		// Gives up for a null node, a null transition list, or more than one incoming transition,
		// so condition icons belong to single-entry nodes.
		if(node == null || node.getUpTransitions() == null || node.getUpTransitions().size() > 1){
			return;
		}
		
		// The node's single incoming transition provides the condition type, force flag, base,
		// title, form condition and description.
		BPMTransition link = (BPMTransition)(node.getUpTransitions().get(0));
		// Condition types other than 1, 2, 4 and 5 have no icon, so nothing is drawn or recorded
		// for them.
		Image nodeImage = getLinkImage(link.getConditionType(), link.getIsForce());
		if(nodeImage != null){
			// A null argument is replaced by a fresh local list, so numbering starts at 1 and the
			// row stays inside this call.
			if(linkDatas == null){
				linkDatas = new ArrayList<Object[]>();
			}
			// Row layout: [0] 1-based sequence, [1] condition type label, [2] base label, [3]
			// title, [4] display condition, [5] description. For type 4, slots 2 to 4 stay null
			// because neither branch below sets them.
			Object[] temp = new Object[6];
			// Numbering continues from the rows already collected, so callers that share one list
			// across nodes get 1, 2, 3 and so on.
			temp[0] = linkDatas.size()+1;
			
			int conditionType = link.getConditionType();
			temp[1] = getConditionType(conditionType, link.getIsForce());
			// Types 2 and 5 record empty strings for base, title and condition.
			if(2 == conditionType || 5 == conditionType){
				temp[2] = "";
				temp[3] = "";
				temp[4] = "";
			}
			else if(1 == conditionType || 3 == conditionType){
				temp[2] = getConditionBase(link.getConditionBase());
				temp[3] = getString(link.getConditionTitle());
				String condition = getString(link.getFormCondition());
				if(!"".equals(condition)){
					condition = WorkflowUtil.conditionToFieldDisplay(condition, vo.getFieldMap());
				}
				temp[4] = condition;
			}
			temp[5] = getString(link.getDesc());
			linkDatas.add(temp);
			
			// The "(n)" sequence label sits 50 pixels left of the node, and the icon starts 18
			// pixels after it at 3/4 node size. Example: x1=200 puts the label at 150 and the icon
			// at 168.
			graphics.drawString("("+temp[0]+")", x1-50, y1+12);
			graphics.drawImage(nodeImage, x1-50+18, y1-5, width*3/4, height*3/4, null);
		}
	}

	/**
	 * Maps null and a trimmed "null" to the empty string and returns anything else untrimmed, so "
	 * x " stays " x ".
	 */
	private static String getString(String string){
		String result = "";
		
		if(string == null || "null".equals(string.trim())){
			result = "";
		}
		else{
			result = string;
		}
		
		return result;
	}
	
	/**
	 * Produces the row's condition type label from resource keys. Types 1 and 4 split on isForce
	 * "1" into contentType.2 versus contentType.1, type 2 maps to contentType.3, type 5 to the
	 * exclusive-condition label, and anything else to "".
	 */
	private static String getConditionType(int conditionType, String isForce){
		String result = "";
		if(1 == conditionType || 4 == conditionType){
			if("1".equals(isForce)){
				result = ResourceUtil.getString("workflow.export.content.contentType.2");
			}
			else{
				result = ResourceUtil.getString("workflow.export.content.contentType.1");
			}
		}
		else if(2 == conditionType){
			result = ResourceUtil.getString("workflow.export.content.contentType.3");
		}
		else if(5 == conditionType){
			result = ResourceUtil.getString("workflow.designer.linemenuitem.exclusivecondition");
		}
		
		return result;
	}
	
	/**
	 * "CurrentSender" and "start" both map to the sender label, "currentNode" to the current-node
	 * label, and any other base, including null, gives "".
	 */
	private static String getConditionBase(String base){
		String result = "";
		
		if("currentNode".equals(base)){
			result = ResourceUtil.getString("workflow.branch.currentnode");
		}
		else if("CurrentSender".equals(base)){
			result = ResourceUtil.getString("workflow.branch.sender");
		}
		else if("start".equals(base)){
			result = ResourceUtil.getString("workflow.branch.sender");
		}
		
		return result;
	}

	/**
	 * Estimates pixel width for centering: chars below 256 count one unit, others two, and each
	 * unit is 6 pixels. Example: "Ab审批" is 1+1+2+2 = 6 units, so 36 pixels; null or empty gives 0.
	 */
	private static int getStringLength(String string){
		int result = 0;
		
		if(string == null || "".equals(string)){
			//Do Nothing
		}
		else{
			int len = string.length();
			for (int i = 0; i < len; i++) {
		        char ch = string.charAt(i);
		        if (ch < 256) {
		            result += 1;
		        } else {
		        	result += 2;
		        }
		    }
		}
		
		
		result = 12 * result / 2;
		
		return result;
	}
	/**
	 * 获得参与者节点图片
	 * @param isDebug
	 * @param partyType
	 * @param partyId
	 * @param isCurrentNode
	 * @return
	 */
	private static Image getNodeImage(boolean isDebug, String partyType, String partyId, boolean isCurrentNode){
		// For user, Team, Account, Department, Post and Level outside debug mode, a participant
		// that isEntityExist reports missing gets the gray icon. Otherwise the current or normal
		// icon is used. The user type is looked up under the entity name "Member".
		Image result = null;

    	if("user".equals(partyType)){
    		if(!isDebug && !ConditionValidateUtil.isEntityExist("Member", partyId)){
    			result = NodeImageMemberGray;
    		}
            else if(isCurrentNode){
                result = NodeImageMemberCurrent;
            }
            else{
                result = NodeImageMember;
            }
    	}
    	else if("Team".equals(partyType)){
    		if(!isDebug && !ConditionValidateUtil.isEntityExist(partyType, partyId)){
    			result = NodeImageTeamGray;
    		}
	        else if(isCurrentNode){
	            result = NodeImageTeamCurrent;
	        }
	        else{
	            result = NodeImageTeam;
	        }
    	}
    	else if("Account".equals(partyType)){
    		if(!isDebug && !ConditionValidateUtil.isEntityExist(partyType, partyId)){
    			result = NodeImageAccountGray;
    		}
	        else if(isCurrentNode){
	            result = NodeImageAccountCurrent;
	        }
	        else{
	            result = NodeImageAccount;
	        }
    	}
    	else if("Department".equals(partyType)){
    		if(!isDebug && !ConditionValidateUtil.isEntityExist(partyType, partyId)){
    			result = NodeImageDepartmentGray;
    		}
    		else if(isCurrentNode){
	            result = NodeImageDepartmentCurrent;
	        }
	        else{
	            result = NodeImageDepartment;
	        }
    	}
    	else if("Post".equals(partyType)){
    		if(!isDebug && !ConditionValidateUtil.isEntityExist(partyType, partyId)){
    			result = NodeImagePostGray;
    		}
	        else if(isCurrentNode){
	            result = NodeImagePostCurrent;
	        }
	        else{
	            result = NodeImagePost;
	        }
    	}
    	else if("Level".equals(partyType)){
    		if(!isDebug && !ConditionValidateUtil.isEntityExist(partyType, partyId)){
    			result = NodeImageLevelGray;
    		}
	        else if(isCurrentNode){
	            result = NodeImageLevelCurrent;
	        }
	        else{
	            result = NodeImageLevel;
	        }
    	}
    	else if("Node".equals(partyType)){
    		// The current-node flag is ignored here. Debug mode or a "BlankNode" id gives the
    		// blank icon, and any other id gives the Node icon.
    		if(!isDebug && !"BlankNode".equals(partyId)) {
    		    result = NodeImageNode;
    		}
    		else {
    			result = NodeImageBlankNode;
    		}
    	}
    	else if("FormField".equals(partyType)){
	        // The split pattern is a character class, so it cuts at each '|', '@' or '#'. Example:
	        // "a|b@c#d" yields 4 pieces, and the Node icon (current variant when highlighted)
	        // replaces the FormField one.
	        result = NodeImageFormField;
	        if(isCurrentNode){
	            result = NodeImageFormFieldCurrent;
	        }
	        // 字段信息分段数不少于4时按节点图片显示
	    	String[] fieldMsg = partyId.split("[|@##]");
	    	if(fieldMsg != null && fieldMsg.length >= 4){
	    		result = NodeImageNode;
	    		if(isCurrentNode){
	    			result = NodeImageNodeCurrent;
	    		}
	    	}
    	}
    	else if("FormField".equals(partyType)){
	    	if(isCurrentNode){
		    	result = NodeImageFormFieldMultiCurrent;
		    }
		    else{
		    	result = NodeImageFormFieldMulti;
		    }
    	}
    	else if("WFDynamicForm".equals(partyType)){
	    	result = NodeImageFormField;
    	}
    	else if("Join".equals(partyType)){
	    	result = NodeImageJoin;
    	}
    	else if("End".equals(partyType)){
	    	result = NodeImageEnd;
    	}
        else if("WF_SUPER_NODE".equals(partyType)){
        	result = NodeImageSuperNode;
        }
    	else{
	        result = NodeImageMember;
    	}    
    	
		return result;
	}
	
	/**
	 * 获得连线条件图片
	 * @param conditionType
	 * @param isForce
	 * @return
	 */
	private static Image getLinkImage(int conditionType, String isForce){
		// Types 1 and 4 choose the forced or the plain automatic icon by isForce "1"; type 2 gives
		// the hand-select icon and type 5 the exclusive one. Anything else returns null, which
		// makes addLinkImage skip the transition.
		Image result = null;
		
		if(1 == conditionType || 4 == conditionType){
			if("1".equals(isForce)){
				result = BranchImageForceAutoCondition;
			}
			else {
				result = BranchImageAutoCondition;
			}
		}
		else if(2 == conditionType){
			result = BranchImageHandCondition;
		}
        else if (5 == conditionType) {
            result = BranchImageExclusiveCondition;
        }
		
		return result;
	}
	
	/**
	 * Reads the node's [state, read] pair and its item list, both keyed by node id. With no
	 * entries the defaults "0" and "false" match no test below, so the result is null and no badge
	 * is drawn.
	 */
	private static Image getNodeStateImage(ProcessNodePositionVO vo, BPMAbstractNode node){
		Image result = null;
		
		Map<String, String[]> nodeStatus = vo.getNodesStatus();	//当前流程节点的状态
		Map<String, List<String[]>> nodeItemsInfo = vo.getNodesItemsStatus();	//当前流程节点项的状态
		String[] nodeState = null;//state, read
		List<String[]> ndoeItemsInfo = null;
		String nodeId = node.getId();
		
		String nstate = "0";
		String nread = "false";

		if(null!=nodeStatus){
			nodeState = nodeStatus.get(nodeId);
		}
		if(null!=nodeItemsInfo){
			ndoeItemsInfo = nodeItemsInfo.get(nodeId);
		}
		// The status array must hold at least two entries; the second is the read flag, compared
		// against the literal "false".
		if(nodeState!=null){
			nstate = nodeState[0];
			nread = nodeState[1];
		}
		
		// Item state sits at index 4 of each item array. Any item whose state is "24" overrides
		// the node state with "24", which selects the stop badge below.
		if(null!=ndoeItemsInfo){
			boolean noteIsPending = false;
			for(String[] nodeItemInfo : ndoeItemsInfo){
				if(noteIsPending==false){
					if("0".equals(nodeItemInfo[4]) || "23".equals(nodeItemInfo[4])){	//待办状态
						noteIsPending = true;
	                }
				}
				if("24".equals(nodeItemInfo[4])){	//暂停状态
					nstate = "24";
	            }
			}

		}
		
		// Each test compares nstate with a distinct literal, so at most one assigns the result.
		// For "2" and "41", the literal "false" picks the unread variant and any other read value
		// picks the read one. Example: ["41", "true"] gives the specialBackedRead badge.
		if("2".equals(nstate)){	//待办
			if("false".equals(nread)){
				result = NodeStateImagePendingUnReading;
			}
			else{
				result = NodeStateImagePendingRead;
			}
		}
		if("3".equals(nstate)){	//已办
			result = NodeStateImageFinish;
		}
		// States "6" and "24" share the stop badge, so a single item in state "24" shows it even
		// when the node's own state is "3".
		if("6".equals(nstate) || "24".equals(nstate)){	//暂停
			result = NodeStateImageStop;
		}
		if("7".equals(nstate)){
			result = NodeStateImageZCDB;
		}
		if("22".equals(nstate)){	//挂起
			result = NodeStateImageStoped;
		}
		if("27".equals(nstate)){	//自动跳过
			result = NodeStateImageAutoSkip;
		}
		if("41".equals(nstate)){	//被退回
			if("false".equals(nread)){
				result = NodeStateImageSpecialBackedUnRead;
			}
			else{
				result = NodeStateImageSpecialBackedRead;
			}
		}
		if("61".equals(nstate)){	//指定回退
			result = NodeStateImageSpecialBack;
		}
		
		return result;
	}
	
}
