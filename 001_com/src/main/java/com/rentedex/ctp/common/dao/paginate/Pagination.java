/*
 * Holds per-thread paging settings that DAO queries read. A value set through a setter overrides
 * the request for that thread, and getFirstResult, getMaxResults and isNeedCount clear their
 * override as they read it, so the override applies to one query. Without an override, the offset
 * and page size come from the current request's page and pageSize parameters, with the configured
 * paginate.page.size (default 20) as the fallback size. The row count is stored by one call and
 * read back by another, by default only once. removeAll clears every thread value so nothing
 * carries over to the next task run on the same thread.
 */
package com.rentedex.ctp.common.dao.paginate;

import com.rentedex.ctp.common.config.PerformanceConfig;
import com.rentedex.ctp.common.web.util.WebUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 用于辅助支持物理、逻辑分页 等特殊查询场景 
 * 
 *
 */
public class Pagination {

    public static void withPagination(Class<?> c) {
        _isPagination.set(Boolean.TRUE);
    }

    public static void withoutPagination(Class<?> c) {
        _isPagination.set(Boolean.FALSE);
    }

    /**
     * Unlike the other getters, this one does not clear its value; when nothing is set, paging is
     * on.
     */
    public static boolean isPagination() {
        Boolean value = _isPagination.get();
        if (value != null) {
            return value;
        }
        return true;
    }

    public static void setRowCount(int rowCount) {
        _rowCount.set(rowCount);
    }

    public static int getRowCount() {
        return getRowCount(true);
    }

    /**
     * Returns 0 when no count was stored; with isRemove true, a second read also returns 0.
     */
    public static int getRowCount(boolean isRemove) {
        Integer rowCount = _rowCount.get();
        if (isRemove) {
            _rowCount.remove();
        }
        if (rowCount == null) {
            rowCount = 0;
        }

        return rowCount;
    }

    public static Boolean isNeedCount() {
        if (_needCount.get() != null) {
            boolean b = _needCount.get().booleanValue();
            _needCount.remove();
            return b;
        }
        return Boolean.TRUE;
    }

    /**
     * Page numbers start at 1. Any failure reading or parsing page leaves it at 0, and pages 0 and
     * 1 both start at offset 0. For page 3 with page size 20, the result is (3-1)*20 = 40. Page 2
     * or later calls getMaxResults, which consumes any maxResults override first.
     */
    public static int getFirstResult() {
        if (_firstResult.get() != null) {
            int i = _firstResult.get().intValue();
            _firstResult.remove();
            return i;
        }

        HttpServletRequest request = WebUtil.getRequest();
        int page = 0;
        try {
            page = Integer.parseInt(request.getParameter("page"));
        } catch (Exception e) {

        }

        if (page < 2) {
            // 第一页的开始序号为 0
            return 0;
        }

        // 取其他页的开始序号
        int pageSize = getMaxResults();

        int firstResult = (page - 1) * pageSize;

        return firstResult;
    }

    public static int getMaxResults() {
        if (_maxResults.get() != null) {
            int i = _maxResults.get().intValue();
            _maxResults.remove();
            return i;
        }

        HttpServletRequest request = WebUtil.getRequest();
        int pageSize = 0;
        try {
            pageSize = Integer.parseInt(request.getParameter("pageSize"));
        } catch (Exception e) {

        }
        // A zero, negative or unparsable pageSize falls back to the configured size.
        if (pageSize > 0) {
            return pageSize;
        }
        return PerformanceConfig.getInstance().getIntegerConfig("paginate.page.size", 20);
    }

    public static void setFirstResult(Integer firstResult) {
        _firstResult.set(firstResult);
    }

    public static void setMaxResults(Integer maxResults) {
        _maxResults.set(maxResults);
    }

    public static void setNeedCount(boolean needCount) {
        _needCount.set(needCount);
    }

    public static String getOrderByColumn() {
        HttpServletRequest request = WebUtil.getRequest();
        if (request == null) {
            return "";
        }
        return request.getParameter("orderByColumn");
    }

    /**
     * With no request the result is an empty string, a missing parameter gives ASC, and any other
     * value is returned as sent.
     */
    public static String getOrderByDESC() {
        HttpServletRequest request = WebUtil.getRequest();
        if (request == null) {
            return "";
        }
        String orderByDESC = request.getParameter("orderByDESC");
        if (orderByDESC == null) {
            return "ASC";
        }

        return orderByDESC;
    }
    
    public static void removeAll(){
        _isPagination.remove();
        _maxResults.remove();
        _firstResult.remove();
        _rowCount.remove();
        _needCount.remove();
    }

   private static ThreadLocal<Boolean> _isPagination = new ThreadLocal<Boolean>();
   private static ThreadLocal<Integer> _maxResults = new ThreadLocal<Integer>();
   private static ThreadLocal<Integer> _firstResult = new ThreadLocal<Integer>();
   private static ThreadLocal<Integer> _rowCount = new ThreadLocal<Integer>();
   private static ThreadLocal<Boolean> _needCount = new ThreadLocal<Boolean>();

   private static int PAGE_SIZE = PerformanceConfig.getInstance().getIntegerConfig("paginate.page.size", 20);

}
