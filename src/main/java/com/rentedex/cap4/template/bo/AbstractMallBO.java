/*
 * Adds mall goods fields to a template business object and converts them to and from maps.
 * importFromMallMap reads the mall's own keys (goodsId, goodsName, platform, url and so on), while
 * exportToMallMap writes a different key set (goodId, name, client, goodUrl), so an exported map
 * cannot be fed back to import unchanged. clearMallAttr resets all fourteen fields to null, and
 * setNewId assigns a fresh numeric id.
 */
package com.rentedex.cap4.template.bo;

import com.rentedex.cap4.template.util.CAPParamUtil;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMallBO<T> extends AbstractBaseBO<T> {

    // 商城接口导入或者导出的字段
    protected String id;
    protected String goodId;
    protected String goodName;
    protected String client;
    protected String thumb;
    protected String img;
    protected String provider;
    protected String brief;
    protected List<Map<String, Object>> images;
    protected String goodUpdateTime;
    protected String goodUrl;
    protected String goodPrice;
    protected String goodShowPrice;
    protected String goodSn;

    /**
     * Keys used by exportToMallMap; note that goodName is exported under NAME, not GOOD_NAME.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String GOOD_ID = "goodId";
    public static final String GOOD_NAME = "goodName";
    private static final String THUMB = "thumb";
    private static final String IMG = "img";
    private static final String PROVIDER = "provider";
    private static final String BRIEF = "brief";
    private static final String IMAGES = "images";
    private static final String CLIENT = "client";
    private static final String UPDATE_TIME = "updateTime";
    private static final String GOOD_URL = "goodUrl";
    private static final String GOOD_PRICE = "goodPrice";
    private static final String GOOD_SN = "goodSn";
    private static final String GOOD_SHOW_PRICE = "goodShowPrice";

    /**
     * The map must be non-null. id is never read here, so an imported object keeps whatever id it
     * already had; goodPrice, goodShowPrice and goodUpdateTime use the same key names on both
     * sides.
     */
    public void importFromMallMap(Map<String, Object> map) {

        this.goodId = CAPParamUtil.getString(map, "goodsId");
        this.goodName = CAPParamUtil.getString(map, "goodsName");
        this.goodSn = CAPParamUtil.getString(map, "goodsSn");
        this.thumb = CAPParamUtil.getString(map, "goodsThumbImg");
        this.img = CAPParamUtil.getString(map, "goodsImg");
        this.provider = CAPParamUtil.getString(map, "provider");
        this.brief = CAPParamUtil.getString(map, "goodsBrief");

        // The stored value is turned into text and parsed as JSON. The cast checks at runtime only
        // that the result is a List; the element type Map<String, Object> is not checked.
        this.images =
                map.get("imageList") != null ? (List<Map<String, Object>>) JSONUtil
                        .parseJSONString(map.get("imageList").toString()) : null;

        this.goodUpdateTime = CAPParamUtil.getString(map, "goodUpdateTime");

        this.client = CAPParamUtil.getString(map, "platform");

        this.goodUrl = CAPParamUtil.getString(map, "url");

        this.goodPrice = CAPParamUtil.getString(map, "goodPrice");

        this.goodShowPrice = CAPParamUtil.getString(map, "goodShowPrice");
    }

    /**
     * id and client fall back to "" when null, but other fields may be exported as null. goodPrice
     * is read on import but not written here, while goodShowPrice is.
     */
    public Map<String, Object> exportToMallMap(int dataType) {

        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put(ID, this.id == null ? "" : this.id);
        obj.put(GOOD_ID, this.goodId);
        obj.put(GOOD_SN, this.goodSn);
        obj.put(NAME, this.goodName);
        obj.put(THUMB, this.thumb);
        obj.put(IMG, this.img);
        obj.put(CLIENT, this.client == null ? "" : this.client);
        obj.put(GOOD_URL, this.goodUrl);
        obj.put(GOOD_SHOW_PRICE, this.goodShowPrice);
        obj.put(UPDATE_TIME, this.goodUpdateTime);
        // With dataType 1 the map holds 13 keys; with any other value, e.g. 0, it holds the 10
        // summary keys.
        if (dataType == 1) { // dataType 为 1 时附带详情
            obj.put(PROVIDER, this.provider);
            obj.put(BRIEF, this.brief);
            obj.put(IMAGES, this.images);
        }
        return obj;
    }

    /**
     * id is cleared as well, so call setNewId or setId afterwards if the object is to be exported
     * with an id.
     */
    public void clearMallAttr() {

        this.id = null;
        this.goodId = null;
        this.goodSn = null;
        this.goodName = null;
        this.client = null;
        this.img = null;
        this.thumb = null;
        this.provider = null;
        this.brief = null;
        this.images = null;
        this.goodUpdateTime = null;
        this.goodUrl = null;
        this.goodPrice = null;
        this.goodShowPrice = null;
    }

    /**
     * The long from UUIDLong.longUUID() is stored as its decimal string and replaces any earlier
     * id.
     */
    public void setNewId() {
        this.id = String.valueOf(UUIDLong.longUUID());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public List<Map<String, Object>> getImages() {
        return images;
    }

    public void setImages(List<Map<String, Object>> images) {
        this.images = images;
    }

    public String getGoodUpdateTime() {
        return goodUpdateTime;
    }

    public void setGoodUpdateTime(String goodUpdateTime) {
        this.goodUpdateTime = goodUpdateTime;
    }

    public String getGoodUrl() {
        return goodUrl;
    }

    public void setGoodUrl(String goodUrl) {
        this.goodUrl = goodUrl;
    }

    public String getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getGoodShowPrice() {
        return goodShowPrice;
    }

    public void setGoodShowPrice(String goodShowPrice) {
        this.goodShowPrice = goodShowPrice;
    }

    public String getGoodSn() {
        return goodSn;
    }

    public void setGoodSn(String goodSn) {
        this.goodSn = goodSn;
    }

}
