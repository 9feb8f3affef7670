/*
 * Keeps a process-wide registry of progress bars by name in a static concurrent map, so any thread
 * can reach a bar by its name. Callers create a bar, advance it with addOne or addMany, read it
 * with getProgressBar and finally clearProgressBar. A name stays taken until it is cleared.
 */
package com.rentedex.ctp.common.progressBar;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CTPProgressUtil {
    private final static Map<String, CTPProgressBar> progressBars = new ConcurrentHashMap<String, CTPProgressBar>();

    /**
     * With reset true an existing bar of the same name is replaced by a fresh one whose current is
     * 0. With reset false, an existing bar of that name raises BusinessException.
     */
    public static void createNewProgressBar(String progressBarName, int total, String type, boolean reset) throws BusinessException {
        if (progressBars.get(progressBarName) != null && !reset) {
            throw new BusinessException("已存在同名的进度条，或者之前的进度条没有释放");
        }
        CTPProgressBar progressBar = new CTPProgressBar(total, 0, type);
        progressBars.put(progressBarName, progressBar);
    }

    /**
     * Counts over a copy of the current values, so bars added or removed during the loop do not
     * disturb it.
     */
    public static int getCount4Type(String type) {
        int count = 0;
        List<CTPProgressBar> list = new ArrayList<CTPProgressBar>(progressBars.values());
        for (CTPProgressBar progress : list) {
            if (progress.getType().equals(type)) {
                count++;
            }
        }
        return count;
    }

    public static void addOne(String progressBarName) throws BusinessException {
        CTPProgressBar progressBar = progressBars.get(progressBarName);
        if (progressBar == null) {
            throw new BusinessException("未找到对应的进度条");
        }
        // The read, increment and write happen under the bar's own lock, so two concurrent addOne
        // calls on one bar both count.
        synchronized (progressBar) {
            int current = progressBar.getCurrent();
            current++;
            progressBar.setCurrent(current);
        }
        progressBars.put(progressBarName, progressBar);
    }

    public static void addMany(String progressBarName, int current) throws BusinessException {
        CTPProgressBar progressBar = progressBars.get(progressBarName);
        if (progressBar == null) {
            throw new BusinessException("未找到对应的进度条");
        }
        // Sets current to the given value rather than adding it. A bar at 3 given 5 ends at 5, not
        // 8.
        progressBar.setCurrent(current);
        progressBars.put(progressBarName, progressBar);
    }

    public static CTPProgressBar getProgressBar(String progressBarName) {
        return progressBars.get(progressBarName);
    }

    public static void clearProgressBar(String progressBarName) {
        progressBars.remove(progressBarName);
    }
}
