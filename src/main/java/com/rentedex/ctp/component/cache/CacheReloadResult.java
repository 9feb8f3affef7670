/*
 * Carries the outcome of reloading one cache: its name, a result message, the time taken and the
 * number of objects loaded. The one-argument constructor starts the message as an empty string,
 * while the three-argument one leaves it null until setResultMessage is called. Cost and total
 * stay null after the one-argument constructor unless their setters are called.
 */
package com.rentedex.ctp.component.cache;

/**
 * 描述: 重新加载缓存数据时，返回操作结果。
 */
public class CacheReloadResult {

    private String resultMessage; // 结果消息
    public final static String SUCCESS_MESSAGE = "SUCCESS";
    public final static String FAIL_MESSAGE = "FAIL";
    private String cacheName; // 缓存名称
    private Long cost;        // 耗时
    private Long total;       // 总共加载的对象数目

    public CacheReloadResult(String cacheName) {
        this.cacheName = cacheName;
        this.resultMessage = "";
    }
    //初始化缓存结果
    public CacheReloadResult(String cacheName, Long cost, Long total) {
        this.cacheName = cacheName;
        this.cost = cost;
        this.total = total;
    }

    public String getCacheName() {
        return cacheName;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public Long getCost() {
        return cost;
    }

    public void setCost(Long cost) {
        this.cost = cost;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
