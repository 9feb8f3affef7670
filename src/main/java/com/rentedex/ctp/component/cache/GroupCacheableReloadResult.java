/*
 * Collects per-cache reload results for one group, together with a progress marker that starts as
 * PROCESSING; toString renders the whole object as JSON.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 多个单独缓存信息的集合
 */
public class GroupCacheableReloadResult {

    private static final String BAR_PROCESSING = "PROCESSING";
    private static final String BAR_FINISHED   = "FINISHED";

    private String           groupTag;
    private String           progress;
    private List<CacheReloadResult> cacheReloadResults = new ArrayList<>();

    public GroupCacheableReloadResult(String groupTag) {
        this.groupTag = groupTag;
        this.progress = BAR_PROCESSING;
    }

    private List<CacheReloadResult> results  = new ArrayList<>();


    /**
     * Appends to results; getResults returns this same list object, so callers can change it.
     */
    public boolean add(CacheReloadResult result) {
        return this.results.add(result);
    }

    public List<CacheReloadResult> getResults() {
        return results;
    }

    public String getProgress() {
        return progress;
    }

    public String getGroupTag() {
        return groupTag;
    }

    public void setProgress(String progress) {
        // Only PROCESSING or FINISHED is accepted; null or any other value, such as "DONE", throws
        // IllegalArgumentException and keeps the old progress.
        if (Objects.isNull(progress) || !BAR_PROCESSING.equals(progress) && !BAR_FINISHED.equals(progress)) {
            throw new IllegalArgumentException("progress parameter value need: 'PROCESSING' or 'FINISHED'");
        }
        this.progress = progress;
    }

    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }


    public static void main(String[] args) {
        // Builds one group with a single zero-total, zero-cost entry and prints its JSON form.
        GroupCacheableReloadResult groupResult = new GroupCacheableReloadResult("表单缓存");
        CacheReloadResult reloadResult = new CacheReloadResult("formCache");
        reloadResult.setTotal(0L);
        reloadResult.setCost(0L);
        groupResult.add(reloadResult);
        System.out.printf("reloadResult = " + groupResult.toString());
    }

}
