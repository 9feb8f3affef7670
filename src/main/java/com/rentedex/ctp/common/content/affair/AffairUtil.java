/*
 * Keeps two kinds of per-affair data on a CtpAffair: boolean flags stored as characters in its
 * identifier string, and extra properties stored XML-encoded in extProps. Flag setters first build
 * an identifier of size 20 filled with '0' when it is blank, then update one position. Getters
 * test that position for '1'. Each property edit decodes the whole map, changes it and re-encodes
 * all of it.
 */
package com.rentedex.ctp.common.content.affair;

import com.rentedex.ctp.common.content.affair.constants.TrackEnum;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.util.IdentifierUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.XMLCoder;

import java.util.HashMap;
import java.util.Map;

public class AffairUtil {
    
    protected static final int INENTIFIER_SIZE = 20;
    
    /**
     * Each flag's position is its ordinal (HAS_ATTACHMENTS 0, FORM_READONLY 1, RELATION_AUTHORITY
     * 2), so reordering or inserting constants changes where stored flags are read.
     */
    protected static enum INENTIFIER_INDEX{
    	HAS_ATTACHMENTS, FORM_READONLY, RELATION_AUTHORITY
    }
    
    /**
     * Only 1 (all) or 2 (part) gives true; null, 0 (no) or any other value gives false.
     */
    public static boolean isTrack(CtpAffair affair){
    	//为空，为没有
    	if(affair.getTrack() == null){
    		return false;
    	}
    	
    	//跟踪
    	if(affair.getTrack().equals(TrackEnum.all.ordinal()) || affair.getTrack().equals(TrackEnum.part.ordinal())){
    		return true;
    	}
    	
    	//不跟踪
    	return false;
    }
    
    /**
     * 判断是否存在附件
     * @return
     */
    public static boolean isHasAttachments(CtpAffair affair){
    	return IdentifierUtil.lookupInner(affair.getIdentifier(), INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), '1');
    }
    
    public static void setHasAttachments(CtpAffair affair, Boolean hasAttachments){
    	if (Strings.isBlank(affair.getIdentifier())) {
    		affair.setIdentifier(IdentifierUtil.newIdentifier(affair.getIdentifier(), INENTIFIER_SIZE, '0'));
    	}
    	
        // hasAttachments is unboxed here, so null throws NullPointerException.
        affair.setIdentifier(IdentifierUtil.update(affair.getIdentifier(), INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(),hasAttachments?'1':'0'));
    }
    
    /**
     * The given map replaces every stored property; a null map leaves extProps unchanged.
     */
    public static void setExtProperty(CtpAffair affair, Map<String, Object> map){
    	if(map == null){
    		return;
    	}
    	affair.setExtProps(XMLCoder.encoder(map));
    }
    
    @SuppressWarnings("unchecked")
	public static void addExtProperty(CtpAffair affair, AffairExtPropEnums key, Object value){
    	// Keys are enum constant names, so only that entry changes; a null decode result starts
    	// from an empty map.
    	Map<String, Object> map = (Map<String, Object>)XMLCoder.decoder(affair.getExtProps());
    	if(map == null){
    		map = new HashMap<String, Object>();
    	}
    	map.put(key.name(), value);
    	affair.setExtProps(XMLCoder.encoder(map));
    }
    
    @SuppressWarnings("unchecked")
	public static void removeExtProperty(CtpAffair affair, AffairExtPropEnums key){
    	Map<String, Object> map = (Map<String, Object>)XMLCoder.decoder(affair.getExtProps());
    	if(map == null){
    		map = new HashMap<String, Object>();
    	}
    	map.remove(key.name());
    	affair.setExtProps(XMLCoder.encoder(map));
    }
    
    /**
     * 获取配置属性Map
     * @return
     */
    @SuppressWarnings("unchecked")
	public static Map<String, Object> getExtProperty(CtpAffair affair){
    	// Edits to the returned map are not stored unless it is passed to setExtProperty.
    	if(Strings.isBlank(affair.getExtProps())){
    		return new HashMap<String, Object>();
    	}
    	return (Map<String, Object>)XMLCoder.decoder(affair.getExtProps());
    }
    
    public static boolean getIsRelationAuthority(CtpAffair affair){
    	return IdentifierUtil.lookupInner(affair.getIdentifier(),INENTIFIER_INDEX.RELATION_AUTHORITY.ordinal(), '1');
    }
    
    public static void setIsRelationAuthority(CtpAffair affair, Boolean isRelationAuthority){
    	if (Strings.isBlank(affair.getIdentifier())) {
    		affair.setIdentifier(IdentifierUtil.newIdentifier(affair.getIdentifier(), INENTIFIER_SIZE, '0'));
    	}
    	
        affair.setIdentifier(IdentifierUtil.update(affair.getIdentifier(),INENTIFIER_INDEX.RELATION_AUTHORITY.ordinal(), isRelationAuthority?'1':'0'));
    }
    
    public static boolean isFormReadonly(CtpAffair affair){
    	return IdentifierUtil.lookupInner(affair.getIdentifier(), INENTIFIER_INDEX.FORM_READONLY.ordinal(), '1');
    }
    
    /**
     * This setter takes a primitive boolean, so null cannot reach it.
     */
    public static void setFormReadonly(CtpAffair affair, boolean isFormReadonly){
    	if (Strings.isBlank(affair.getIdentifier())) {
    		affair.setIdentifier(IdentifierUtil.newIdentifier(affair.getIdentifier(), INENTIFIER_SIZE, '0'));
    	}
    	
        affair.setIdentifier(IdentifierUtil.update(affair.getIdentifier(), INENTIFIER_INDEX.FORM_READONLY.ordinal(), isFormReadonly?'1':'0'));
    }
     
     
}
