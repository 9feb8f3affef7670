/*
 * Reads and writes per-affair flags and extra properties on a CtpAffair, and decides whether an
 * affair is still open to its user. Boolean flags are single characters in the affair's identifier
 * string, one position per INENTIFIER_INDEX ordinal, read with IdentifierUtil.lookupInner against
 * '1' and written with IdentifierUtil.update. Extra properties are a map kept XML-encoded in
 * extProps, so each add or remove decodes the whole map, changes one key and encodes it back.
 * isAfffairValid and getErrorMsgByAffair deal with the same closed states; the second turns them
 * into a localized alert text.
 */
package com.rentedex.ctp.common.affair.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.enums.AffairExtPropEnums;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.affair.constants.SubStateEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.track.enums.TrackEnum;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.IdentifierUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.XMLCoder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AffairUtil {
    private static Log log = LogFactory.getLog(AffairUtil.class);
    /**
     * Looked up by the bean name "orgManager" in getOrgManager on first use and reused after that;
     * only getErrorMsgByAffair needs it.
     */
    private static OrgManager orgManager;

    private static OrgManager getOrgManager() {
        if (orgManager == null) {
            orgManager = (OrgManager)AppContext.getBean("orgManager");
        }
        return orgManager;
    }

    /**
     * Each constant's ordinal is its position in the identifier: HAS_ATTACHMENTS 0, FORM_READONLY
     * 1, RELATION_AUTHORITY 2, ISSUPERNODE 3, ISBUGREPORT 4. Reordering or inserting constants
     * shifts the positions and changes how stored identifiers are read.
     */
    protected enum INENTIFIER_INDEX {
        HAS_ATTACHMENTS,
        //表单是否只读(1:只读；0:可以写)
        FORM_READONLY,
        RELATION_AUTHORITY,
        ISSUPERNODE,
        ISBUGREPORT
    }

    /**
     * Length requested for a newly created identifier; only the first five positions are read or
     * written here.
     */
    protected static final int INENTIFIER_SIZE = 20;

    /**
     * 判断事项是否设置了跟踪（全部或部分）
     *
     * @param affair
     * @return
     */
    public static boolean isTrack(CtpAffair affair) {
        // track holds a TrackEnum ordinal; null means tracking was never set and counts as not
        // tracked.
        if (affair.getTrack() == null) {
            return false;
        }
        return affair.getTrack().equals(TrackEnum.all.ordinal())
                || affair.getTrack().equals(TrackEnum.part.ordinal());
    }

    public static boolean isBugReport(CtpAffair affair) {
        return IdentifierUtil.lookupInner(affair.getIdentifier(), INENTIFIER_INDEX.ISBUGREPORT.ordinal(), '1');
    }

    public static void setBugReport(CtpAffair affair, Boolean ISBUGREPORT) {
        // A blank identifier has no positions to update, so a new one of INENTIFIER_SIZE is
        // requested with '0' as filler before the flag is written; every setter below repeats
        // these two steps.
        if (Strings.isBlank(affair.getIdentifier())) {
            affair.setIdentifier(IdentifierUtil.newIdentifier(affair.getIdentifier(), INENTIFIER_SIZE, '0'));
        }
        affair.setIdentifier(IdentifierUtil.update(affair.getIdentifier(), INENTIFIER_INDEX.ISBUGREPORT.ordinal(), ISBUGREPORT ? '1'
                : '0'));
    }

    public static boolean isHasAttachments(CtpAffair affair) {
        return isHasAttachmentsByIdentifier(affair.getIdentifier());
    }

    /**
     * 从identifer获取加入附件属性。
     *
     * @param identifier
     * @return
     */
    public static boolean isHasAttachmentsByIdentifier(String identifier) {
        return IdentifierUtil.lookupInner(identifier, INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), '1');
    }
    public static void setHasAttachments(CtpAffair affair, Boolean hasAttachments) {
        if (Strings.isBlank(affair.getIdentifier())) {
            affair.setIdentifier(IdentifierUtil.newIdentifier(affair.getIdentifier(), INENTIFIER_SIZE, '0'));
        }
        affair.setIdentifier(IdentifierUtil.update(affair.getIdentifier(), INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), hasAttachments ? '1'
                : '0'));
    }

    public static boolean isSuperNode(CtpAffair affair) {
        return IdentifierUtil.lookupInner(affair.getIdentifier(), INENTIFIER_INDEX.ISSUPERNODE.ordinal(), '1');
    }

    public static void setIsSuperNode(CtpAffair affair, Boolean isSuperNode) {
        if (Strings.isBlank(affair.getIdentifier())) {
            affair.setIdentifier(IdentifierUtil.newIdentifier(affair.getIdentifier(), INENTIFIER_SIZE, '0'));
        }
        affair.setIdentifier(IdentifierUtil.update(affair.getIdentifier(), INENTIFIER_INDEX.ISSUPERNODE.ordinal(), isSuperNode ? '1'
                : '0'));
    }

    /**
     * Replaces the whole encoded map; a null map keeps the current extProps, while an empty map is
     * still encoded and stored.
     */
    public static void setExtProperty(CtpAffair affair, Map<String, Object> map) {
        if (map == null) {
            return;
        }

        affair.setExtProps(XMLCoder.encoderMap(map));
    }

	public static void addExtProperty(CtpAffair affair,  AffairExtPropEnums key, Object value) {
        // When decoding gives null, a new map is started, so the first add on an affair with no
        // properties creates them; keys are stored under the constant's name().
        Map<String, Object> map = (Map<String, Object>)XMLCoder.decoder(affair.getExtProps());
        if (map== null) {
            map = new HashMap<>();
        }
        map.put(key.name(), value);
        affair.setExtProps(XMLCoder.encoderMap(map));
    }

    public static void removeExtProperty(CtpAffair affair, AffairExtPropEnums key) {
        // Same decode, change and encode cycle as addExtProperty; removing an absent key still
        // re-encodes and stores the map.
        Map<String, Object> map = (Map<String, Object>)XMLCoder.decoder(affair.getExtProps());
        if (map== null) {
            map = new HashMap<>();
        }
        map.remove(key.name());
        affair.setExtProps(XMLCoder.encoderMap(map));
    }

    public static Map<String, Object> getExtProperty(CtpAffair affair) {
        if (Strings.isBlank(affair.getExtProps())) {
            return new HashMap<>();
        }
        return (Map<String, Object>)XMLCoder.decoder(affair.getExtProps());
    }

    public static boolean getIsRelationAuthority(CtpAffair affair) {
        return IdentifierUtil.lookupInner(affair.getIdentifier(), INENTIFIER_INDEX.RELATION_AUTHORITY.ordinal(), '1');
    }

    public static void setIsRelationAuthority(CtpAffair affair, Boolean isRelationAuthority) {
        if (Strings.isBlank(affair.getIdentifier())) {
            affair.setIdentifier(IdentifierUtil.newIdentifier(affair.getIdentifier(), INENTIFIER_SIZE, '0'));
        }
        affair.setIdentifier(IdentifierUtil.update(affair.getIdentifier(), INENTIFIER_INDEX.RELATION_AUTHORITY.ordinal(), isRelationAuthority ? '1'
                : '0'));
    }

    /**
     * 判断表单是否只读
     *
     * @return
     */
    public static boolean isFormReadonly(CtpAffair affair) {
        // Position 1 holds '1' for read-only; any other character means the form can be written.
        return IdentifierUtil.lookupInner(affair.getIdentifier(), INENTIFIER_INDEX.FORM_READONLY.ordinal(), '1');
    }

    /**
     * 设置表单是否只读
     *
     * @param isFormReadonly 表单是否只读(1:只读；0:可以写)
     */
    public static void setFormReadonly(CtpAffair affair, boolean isFormReadonly) {
        if (Strings.isBlank(affair.getIdentifier())) {
            affair.setIdentifier(IdentifierUtil.newIdentifier(affair.getIdentifier(), INENTIFIER_SIZE, '0'));
        }
        affair.setIdentifier(IdentifierUtil.update(affair.getIdentifier(), INENTIFIER_INDEX.FORM_READONLY.ordinal(), isFormReadonly ? '1'
                : '0'));
    }

    /**
     * 判断一条个人代办事项是否是有效的事项
     */
    public static boolean isAfffairValid(CtpAffair affair, boolean isFilterDelete) {
        if(affair == null) {
            return false;
        }

        StateEnum state = StateEnum.valueOf(affair.getState());

        boolean isSpecail = false, isUserSelf = false;
        // With no logged-in user isUserSelf stays false, so a waiting-to-send affair can then pass
        // only through its sub-state.
        if (null != AppContext.getCurrentUser()) {
        	isUserSelf = AppContext.getCurrentUser().getId().equals(affair.getSenderId());
        }
        // A null sub-state leaves isSpecail false; otherwise it is true only for
        // col_pending_specialBacked and col_pending_specialBackToSenderCancel.
        if(affair.getSubState() != null){
            SubStateEnum subState = SubStateEnum.valueOf(affair.getSubState());
            isSpecail = (SubStateEnum.col_pending_specialBacked.equals(subState) || SubStateEnum.col_pending_specialBackToSenderCancel.equals(subState));
        }
        // Valid unless the state is cancel, stepBack, takeBack, stepStop, itemRemoved or
        // competeOver; a col_waitSend affair also needs isSpecail or the current user as sender,
        // and with isFilterDelete a deleted affair fails. Example: col_waitSend, no sub-state,
        // viewer not the sender gives false; the same affair viewed by its sender gives true.
        if (affair != null && !StateEnum.col_cancel.equals(state) && !StateEnum.col_stepBack.equals(state) && !StateEnum.col_takeBack.equals(state) && !StateEnum.col_stepStop.equals(state)
                && !StateEnum.col_itemRemoved.equals(state) && !StateEnum.col_competeOver.equals(state) && (!StateEnum.col_waitSend.equals(state) || isSpecail || isUserSelf) && !(isFilterDelete && affair.isDelete())) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isAfffairValid(CtpAffair affair) {
    	return isAfffairValid(affair, false);
    }

    /**
     * 获取打开数据时错误提示信息
     * @param affair
     * @return
     */
    public static String getErrorMsgByAffair(CtpAffair affair){
    	// state stays empty for states without a case below, for example col_done is covered but
    	// col_waitSend with no sub-state inserts an empty state text.
    	String state = "";
		String msg = "";
    	if(affair != null){
			String forwardMemberId = affair.getForwardMember();
			int forwardMemberFlag = 0;
			String forwardMember = null;
			// forwardMemberFlag becomes 1 only when the name is found; a non-numeric id or any
			// failure in the lookup is logged and leaves the flag 0 and the name null, so the
			// alert is still built.
			if(Strings.isNotBlank(forwardMemberId)){
				try {
					forwardMember = getOrgManager().getMemberById(Long.parseLong(forwardMemberId)).getName();
					forwardMemberFlag = 1;
				} catch (Exception e) {
					log.info(e.getLocalizedMessage());
				}
			}
			// The deleted flag takes precedence, so a deleted affair reports the delete text
			// whatever its state.
			if(affair.isDelete()) {
			    log.info("affair is deleted by the owner");
				state =ResourceUtil.getString("collaboration.state.9.delete");
			}
			else {
                switch (StateEnum.valueOf(affair.getState())) {
                    case col_done:
                        state = ResourceUtil.getString("collaboration.state.4.done");
                    break;
                    case col_cancel:
                        state =ResourceUtil.getString("collaboration.state.5.cancel");
                    break;
                    case col_stepBack:
                        state =ResourceUtil.getString("collaboration.state.6.stepback");
                    break;
                    case col_itemRemoved: {
                        state =ResourceUtil.getString("collaboration.state.16.itemremoved");
                        break;
                    }
                    case col_takeBack:
                        state =ResourceUtil.getString("collaboration.state.7.takeback");
                    break;
                    case col_competeOver:
                        state =ResourceUtil.getString("collaboration.state.8.strife");
                    break;
                    case col_stepStop:
                        state =ResourceUtil.getString("collaboration.state.10.stepstop");
                    break;
				    // For this state the text comes from the sub-state: col_waitSend_stepBack and
				    // col_pending_specialBackToSenderCancel give the step-back text,
				    // col_waitSend_cancel the cancel text, anything else empty.
				    case col_waitSend:
                    // 待发事项可能没有子状态
                    if (affair.getSubState() == null) {
                        break;
                    }
                    switch(SubStateEnum.valueOf(affair.getSubState())){
                        case col_waitSend_stepBack:
                            state =ResourceUtil.getString("collaboration.state.6.stepback");
                            break;
                        case col_waitSend_cancel:
                            state =ResourceUtil.getString("collaboration.state.5.cancel");
                        break;
                        case col_pending_specialBackToSenderCancel:
                    		state =ResourceUtil.getString("collaboration.state.6.stepback");
                    		break;
                        default:
                            state ="";
                            break;
                    }
                    break;
                    default:
                        break;
            	}
				log.info("alert affair error and the state is : '" + state +"'");
		
			}
			// The label key is built from the app value, e.g. app 1 gives "application.1.label".
			String appName = ResourceUtil.getString("application."+affair.getApp()+".label");
			// The subject is HTML-escaped; arguments fill the template in the order subject,
			// state, app name, forward flag, forward member name.
			msg = ResourceUtil.getString("collaboration.state.invalidation.alert", Strings.toHTMLescapeRN(affair.getSubject(),false), state, appName,forwardMemberFlag,forwardMember);
		}
    	else{
    		// A null affair means no record was found, so the separate inexistence alert is used
    		// with the delete state text as its only argument.
    		log.info("在数据库中没有查找到affair记录");
    		state =ResourceUtil.getString("collaboration.state.9.delete");
			msg = ResourceUtil.getString("collaboration.state.inexistence.alert", state);
    	}
		return msg;
	}
}
