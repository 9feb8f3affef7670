/*
 * A personal portal theme: a code and name plus the ids of the style records it combines, along
 * with sort, delete flag, type, account and category. putMainAttribute fills the seven style ids
 * from a JSON text. compareTo orders themes by ascending sort, so a sorted list puts lower sort
 * values first. hotSpotMap holds extra hotspot entries keyed by string.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人门户皮肤，部分样式
 * 
 * 
 */
public class PortalTheme extends BasePO implements Comparable<PortalTheme>{
    private static final long serialVersionUID = -2546032359174175572L;

    private String code;
    private String name;
    private Long tid;
    private Long skinSetId;
    private Long msid;//首页模板样式id
    private Long sdid;// 系统default图片id
    private Long ssid;//首页顶部样式id
    private Long csid;//内容新样式id
    private Long iconid;//图标样式id
    
    private Long echartStyleId;//echart样式id
    private Integer sysinit;
    private String productId;
    private Integer sort;
    private String previewImg;
    private Integer isdelete;// 1 不删除，0 删除
    private Integer type;// 类型
    private Long accountId;  //组织ID
    private Integer category;//主题皮肤类型
    
    

    /**
     * Starts as an empty map, so the getter returns a usable map unless setHotSpotMap is given
     * null.
     */
    private Map<String, PortalHotspot> hotSpotMap = new HashMap<String, PortalHotspot>();
    
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Long getTid() {
        return tid;
    }
    public void setTid(Long tid) {
        this.tid = tid;
    }
    public Long getSkinSetId() {
        return skinSetId;
    }
    public void setSkinSetId(Long skinSetId) {
        this.skinSetId = skinSetId;
    }
    public Long getMsid() {
        return msid;
    }
    public void setMsid(Long msid) {
        this.msid = msid;
    }
    public Long getSdid() {
        return sdid;
    }
    public void setSdid(Long sdid) {
        this.sdid = sdid;
    }
    public Long getSsid() {
        return ssid;
    }
    public Long getEchartStyleId() {
		return echartStyleId;
	}
	public void setEchartStyleId(Long echartStyleId) {
		this.echartStyleId = echartStyleId;
	}
	public void setSsid(Long ssid) {
        this.ssid = ssid;
    }
    public Long getCsid() {
        return csid;
    }
    public void setCsid(Long csid) {
        this.csid = csid;
    }
    public Long getIconid() {
		return iconid;
	}
	public void setIconid(Long iconid) {
		this.iconid = iconid;
	}
	public Integer getSysinit() {
        return sysinit;
    }
    public void setSysinit(Integer sysinit) {
        this.sysinit = sysinit;
    }
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    public Integer getSort() {
        return sort;
    }
    public void setSort(Integer sort) {
        this.sort = sort;
    }
    public String getPreviewImg() {
        return previewImg;
    }
    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }
    public Integer getIsdelete() {
        return isdelete;
    }
    public void setIsdelete(Integer isdelete) {
        this.isdelete = isdelete;
    }
    public Integer getType() {
        return type;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    
    public Long getAccountId() {
        return accountId;
    }
    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }
    public Map<String, PortalHotspot> getHotSpotMap() {
        return hotSpotMap;
    }

    public void setHotSpotMap(Map<String, PortalHotspot> hotSpotMap) {
        this.hotSpotMap = hotSpotMap;
    }

    /**
     * A blank or null text returns at once and leaves every id unchanged. Otherwise all seven ids
     * are overwritten: each is read as a String, a non-blank value is parsed with Long.parseLong,
     * and a missing or blank key sets the id to null. Example: {"msid":"12","tid":" "} gives msid
     * 12 and sets tid and the other five ids to null. Non-numeric text makes parseLong throw
     * NumberFormatException, which can leave the earlier ids already set.
     */
    public void putMainAttribute(String mainJson){
    	if (Strings.isBlank(mainJson)) {
            return;
        }
    	
    	@SuppressWarnings("rawtypes")
    	Map jsonMap = JSONUtil.parseJSONString(mainJson, Map.class);
    	String msid = (String) jsonMap.get("msid");
    	String ssid = (String) jsonMap.get("ssid");
    	String skinSetId = (String) jsonMap.get("skinSetId");
    	String csid = (String) jsonMap.get("csid");
    	String iconid = (String) jsonMap.get("iconid");
    	String echartStyleId = (String) jsonMap.get("echartStyleId");
    	String tid = (String) jsonMap.get("tid");
    	if(Strings.isNotBlank(msid)){
    		this.msid = Long.parseLong(msid);
    	}else{
    		this.msid = null;
    	}
    	if(Strings.isNotBlank(ssid)){
    		this.ssid= Long.parseLong(ssid);
    	}else{
    		this.ssid = null;
    	}
    	if(Strings.isNotBlank(skinSetId)){
    		this.skinSetId = Long.parseLong(skinSetId);
    	}else{
    		this.skinSetId = null;
    	}
    	if(Strings.isNotBlank(csid)){
    		this.csid = Long.parseLong(csid);
    	}else{
    		this.csid = null;
    	}
    	if(Strings.isNotBlank(iconid)){
    		this.iconid = Long.parseLong(iconid);
    	}else{
    		this.iconid = null;
    	}
    	if(Strings.isNotBlank(echartStyleId)){
    		this.echartStyleId = Long.parseLong(echartStyleId);
    	}else{
    		this.echartStyleId = null;
    	}
    	if(Strings.isNotBlank(tid)){
    		this.tid = Long.parseLong(tid);
    	}else{
    		this.tid = null;
    	}
    }
    
	/**
	 * sort is unboxed for both themes, so a null sort on either one throws NullPointerException.
	 */
	@Override
	public int compareTo(PortalTheme o) {
		int thisVal = this.getSort();
        int anotherVal = o.getSort();
        // The explicit comparison avoids subtracting the two values, so extreme int values cannot
        // overflow. Example: sorts 3 and 7 give -1, so the theme with sort 3 comes first.
        return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
	}
	
	public Integer getCategory() {
		return category;
	}
	public void setCategory(Integer category) {
		this.category = category;
	}
}
