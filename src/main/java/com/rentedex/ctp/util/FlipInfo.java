/*
 * Carries one page of query results together with the paging and sorting request that produced it.
 * Callers build it from page and size, from a map of string parameters, or with the configured
 * default size. setPagination then pushes the start offset and page size into Pagination; after
 * the query, setData stores a copy of the rows and, when asked, takes the total row count from
 * Pagination. getStartAt and getPages derive offsets and page counts from page, size and total,
 * and toMap and toJSON write those values out.
 */
package com.rentedex.ctp.util;

import com.google.common.collect.Lists;
import com.rentedex.ctp.common.config.PerformanceConfig;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 分页处理
 *
 * @see org.apache.commons.lang3.math.NumberUtils
 */
public class FlipInfo implements Serializable {
    /**
     * 查询的结果数据
     */
    private List data;

    /**
     * 第几页 -- 客户端传递：page
     * 非必填
     */
    private int page = 1;

    /**
     * 每页显示条数 --客户端传递 ：size
     * 非必填
     */
    private int size = 20;

    /**
     * When false, setData leaves total unchanged even after setPagination.
     */
    private boolean needTotal = true;

    /**
     * 总记录条数
     */
    private int total = 0;

    /**
     * getSortField and getSortOrder read only the first pair; further pairs are seen only through
     * getSortPairs.
     */
    private List<SortPair> sortPairs = new ArrayList<SortPair>();

    private Map params;

    /**
     * Set only by setPagination; once set, setData reads the row count back from Pagination.
     */
    private boolean isSetPagination = false;

    private boolean showTotal = true;

    public boolean isShowTotal() {
		return showTotal;
	}

	public void setShowTotal(boolean showTotal) {
		this.showTotal = showTotal;
	}

	public FlipInfo(){
    	// Only the no-argument constructor reads the configured page size. A configured value that
    	// is not an integer throws NumberFormatException, and an absent one keeps the default of
    	// 20.
    	String str=PerformanceConfig.getInstance().getConfig(SystemProperties.CONFIG_PAGINATE_PAGE_SIZE);
    	if(str!=null){
    		size=Integer.parseInt(str);
    	}
    }

    public FlipInfo(int page){
        this.page = page;
    }

    public FlipInfo(int page,int size){
        this.page = page;
        this.size = size;
    }


    /**
     * 可为空
     * @param flipMap
     */
    public FlipInfo(Map flipMap){
        if(flipMap != null){
            // Both values must be Strings holding integers: a missing key gives parseInt(null) and
            // a NumberFormatException, and a non-String value gives ClassCastException. A blank
            // sortField adds no sort pair.
            int p = Integer.parseInt((String) flipMap.get("page"));//page 一定存在
            int s = Integer.parseInt((String) flipMap.get("size"));//size 一定存在
            String sf = (String) flipMap.get("sortField");
            String so = (String) flipMap.get("sortOrder");
            this.page = p;
            this.size = s;
            if(!Strings.isBlank(sf)){
                SortPair sortPair = new SortPair(sf);
                sortPair.setSortOrder(toOrder(so));
                sortPairs.add(sortPair);
            }
        }
    }

    /**
     * 将分页参数Map安全转换为FlipInfo
     * @param flipMap  page and size is null,这时候return null
     *                 page not null,size null, return null
     *                 page and size not null return new FlipInfo(flipMap)
     * @return
     */
    public static FlipInfo getInstance(Map<String,?> flipMap){
        if(Objects.nonNull(flipMap)) {
            // Only checks that both keys are present; their values are still parsed by the map
            // constructor and can fail there.
            if(!flipMap.containsKey("page") || !flipMap.containsKey("size")) {
                return null;
            }
            return new FlipInfo(flipMap);
        }
        return null;
    }

    public Map<String,String> toMap(){
        // All values are strings and the rows are left out, unlike toJSON.
        Map<String,String> flipMap = new HashMap<String, String>();
        flipMap.put("total",String.valueOf(getTotal()));
        flipMap.put("page",String.valueOf(getPage()));
        flipMap.put("pages",String.valueOf(getPages()));
        flipMap.put("size",String.valueOf(getSize()));
        return flipMap;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize(){
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Integer getPages(){
        // The page count rounds up: total 45 with size 20 gives 45/20 = 2.25, which becomes 3.
        // Total 0 gives 0, and size 0 returns 0 instead of dividing by zero.
        if(size==0)return 0;
        BigDecimal sizeBD = new BigDecimal(size);
        BigDecimal totalBD = new BigDecimal(total);
        return totalBD.divide(sizeBD,0,BigDecimal.ROUND_CEILING).intValue();
    }

    public Integer getStartAt(){
        Integer p = getPage();
        // Pages are 1-based: page 3 with size 20 starts at (3-1)*20 = 40, and page 0 or below
        // starts at 0.
        p = p==null||(p-1)<0?0:(p-1);
        return p*getSize();
    }

    /**
     * 获取每页数据
     * 如果要查询全部数据
     * 那么 data.addAll 即可
     * @return
     */
    public List getData() {
        if(data == null){
            data = new ArrayList();
        }
        return data;
    }

    /**
     * 设置查询结果数据到分页对象
     * @param data
     */
    public void setData(List data) {
        if(this.data == null){
            this.data = new ArrayList();
        }
        if(data == null){
            this.data.clear();
        }else{
            // The list is copied, so later changes to the caller's list do not reach this page; a
            // null argument clears the current rows instead.
            this.data = Lists.newArrayList(data);
        }
        // The total is taken from Pagination only after setPagination was called on this object
        // and needTotal holds. setPagination must therefore run before the query, and setData
        // after it.
        if(isSetPagination && isNeedTotal()) {
        	setTotal(Pagination.getRowCount());
        }
    }

    public Integer getDataCount(){
        if(data != null){
            return data.size();
        }
        return 0;
    }

    public void setNeedTotal(boolean needTotal) {
        this.needTotal = needTotal;
    }

    public boolean isNeedTotal() {
        return needTotal;
    }

    public String getSortField() {
        return sortPairs.size()>0?sortPairs.get(0).getSortField():null;
    }

    public void setSortField(String sortField) {
        // Each non-blank call appends another pair, so a second call does not replace the field
        // that getSortField returns.
        if(Strings.isBlank(sortField))return;
        sortPairs.add(new SortPair(sortField));
    }

    public String getSortOrder() {
        if(sortPairs.size() == 0) {
            return "asc";
        }
        // Gives "asc" or "desc" in lower case.
        return sortPairs.get(0).getSortOrder().name().toLowerCase();
    }

    public void setSortOrder(String sortOrder) {
        // Ignored until a sort field exists, so setSortField must come first.
        if(sortPairs.size() == 0)return;
        sortPairs.get(0).setSortOrder(toOrder(sortOrder));
    }

    public void addSortPair(SortPair sortPair) {
        sortPairs.add(sortPair);
    }

    public List<SortPair> getSortPairs() {
        return sortPairs;
    }

    /**
     * 获取参数
     * @return
     */
    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    /**
     * 把FlipInfo对象转换为json对象
     * @return
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
    public String toJSON() throws BusinessException {
        String result = "{}";
        FlipInfo fpi = this;
        // The map is always built because this is never null. Rows come from getData, which gives
        // an empty list instead of null.
        if(fpi != null){
            Map rmap = new HashMap();

            rmap.put("total", fpi.getTotal());
            rmap.put("rows", fpi.getData() );
            rmap.put("page", fpi.getPage());
            rmap.put("pages", fpi.getPages());
            rmap.put("size", fpi.getSize());

            result = JSONUtil.toJSONString(rmap);
        }
        return result;
    }

    public void setPagination() {
    	// Must run before the query so that Pagination holds this page's offset and size. The flag
    	// then lets setData read the row count back.
    	Pagination.setNeedCount(true);
        Pagination.setFirstResult(getStartAt());
        Pagination.setMaxResults(getSize());
        isSetPagination = true;
    }

	public enum Order{
        ASC,DESC
    }

    /**
     * Non-static inner class, so each instance is tied to a FlipInfo; code outside must create it
     * with flipInfo.new SortPair(field). New pairs start ascending.
     */
    public class SortPair implements Serializable{

        private String sortField;

        private Order sortOrder;

        public SortPair(String sortField){
            this.sortField = sortField;
            this.sortOrder = Order.ASC;
        }

        public String getSortField() {
            return sortField;
        }

        public void setSortField(String sortField) {
            this.sortField = sortField;
        }

        public Order getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(Order sortOrder) {
            this.sortOrder = sortOrder;
        }
    }

    private Order toOrder(String so){
        // Anything other than "desc", in any case and including null, gives ASC.
        if(Order.DESC.name().equalsIgnoreCase(so)){
            return Order.DESC;
        }
        return Order.ASC;
    }
}
