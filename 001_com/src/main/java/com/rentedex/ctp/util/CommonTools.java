/*
 * Static helpers that turn delimited id text, request parameters and model collections into lists
 * of longs or joined strings, slice lists for paging, build small maps and lists, and run a keyed
 * task once among concurrent callers. The request and string id parsers split text and pass the
 * pieces to the array parser; parseTypeAndIdStr2Ids strips the "type|" prefixes that
 * getTypeAndIdStrs writes. Paging takes its window from Pagination and leaves bounds handling to
 * getSubList. execSyncWorker and getCountDownLatch share the static latch map, so one caller per
 * key runs the worker while the others wait.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.v3x.common.domain.BaseModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;

public class CommonTools {
    private static final Log logger = CtpLogFactory.getLog(CommonTools.class);

    /**
     * Returns null for a null or empty array; entries rejected by Strings.isNotBlank are skipped,
     * and the rest are trimmed and parsed with NumberUtils.toLong, which yields 0 for unparseable
     * text, so {"5", " 7 ", "x", ""} gives [5, 7, 0].
     */
    public static List<Long> parseStrArr2Ids(String[] idStrArray) {
        if (idStrArray != null && idStrArray.length > 0) {
            List<Long> ret = new ArrayList<Long>(idStrArray.length);
            for (String id : idStrArray) {
                if (Strings.isNotBlank(id)) {
                    ret.add(NumberUtils.toLong(id.trim()));
                }
            }
            return ret;
        }

        return null;
    }

    public static List<Long> parseStr2Ids(String idStrs, String seperator) {
        if (Strings.isNotBlank(idStrs)) {
            // String.split takes a regular expression, so separators such as "|" or "." must be
            // escaped by the caller.
            String[] strs = idStrs.split(seperator);
            return parseStrArr2Ids(strs);
        }
        return null;
    }

    public static List<Long> parseStr2Ids(String idStrs) {
        return parseStr2Ids(idStrs, ",");
    }

    public static List<Long> parseStr2Ids(HttpServletRequest request, String parameterName) {
        return parseStr2Ids(request.getParameter(parameterName));
    }

    /**
     * Each array contributes its first two elements as "type|id", joined with commas: {"A", 12}
     * and {"B", 34} give "A|12,B|34"; a null or empty list gives null.
     */
    public static String getTypeAndIdStrs(List<Object[]> typeAndIds) {
        if (CollectionUtils.isNotEmpty(typeAndIds)) {
            List<String> list = new UniqueList<String>();
            for (Object[] arr : typeAndIds) {
                list.add(arr[0] + "|" + arr[1]);
            }
            return StringUtils.join(list, ",");
        }
        return null;
    }

    /**
     * Reads the named bean property from each non-null model with PropertyUtils; the first
     * exception ends the loop and is logged, and the values gathered so far are returned. Null or
     * empty input returns null.
     */
    public static List collectProperty(Collection<? extends BasePO> models, String propertyName) {
        List result = null;
        if (CollectionUtils.isNotEmpty(models)) {
            result = new ArrayList(models.size());
            try {
                for (BasePO model : models) {
                    if (model != null) {
                        result.add(PropertyUtils.getProperty(model, propertyName));
                    }
                }
            } catch (Exception e) {
                logger.error("获取领域模型属性过程中出现异常：", e);
            }
        }
        return result;
    }

    /**
     * Null or empty input yields null rather than an empty list; null elements are skipped, so the
     * result can be shorter than the input.
     */
    public static List<Long> getIds(Collection<? extends BasePO> models) {
        List<Long> result = null;
        if (CollectionUtils.isNotEmpty(models)) {
            result = new ArrayList<Long>();
            for (BasePO model : models) {
                if (model != null) {
                    result.add(model.getId());
                }
            }
        }
        return result;
    }

    /**
     * 将给定的键值对数据包装成Map
     *
     * @param keys
     * @param values
     * @return
     */
    public static Map<String, Object> newHashMap(String[] keys, Object[] values) {
        Map<String, Object> result = new HashMap<String, Object>();
        // Null arrays or differing lengths are rejected before anything is stored; for a duplicate
        // key the later value wins.
        if (keys == null || values == null || keys.length != values.length) {
            throw new IllegalArgumentException("这位大侠，您给出的键值对数据为空或不相匹配，请检查之后再次来过...");
        }
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            result.put(key, values[i]);
        }
        return result;
    }

    /**
     * 将给定的元素封装成一个ArrayList对象
     *
     * @param elements
     * @return
     */
    public static <T> ArrayList<T> newArrayList(T... elements) {
        // A call with no arguments arrives as an empty array and is rejected.
        if (elements == null || elements.length == 0) {
            throw new IllegalArgumentException("这位大侠，您啥都不给小的，没法给您打包哪...");
        }
        ArrayList<T> result = new ArrayList<T>(elements.length);
        Collections.addAll(result, elements);
        return result;
    }

    public static Map<String, Object> newHashMap(String key, Object value) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(key, value);
        return result;
    }

    public static List<Long> parseTypeAndIdStr2Ids(String typeAndIds) {
        if (Strings.isNotBlank(typeAndIds)) {
            // The regex removes each run of letters followed by a pipe, so "A|12,B|34" becomes
            // "12,34" and parses to [12, 34].
            return parseStr2Ids(typeAndIds.replaceAll("[a-zA-Z]*\\|", ""));
        }
        return null;
    }

    public static <T> List<T> pagenate(List<T> list) {
        return pagenate(list, true);
    }

    /**
     * With first result 20 and page size 10, a 25-element list yields elements 20 to 24; needCount
     * stores the full size as the row count first. An empty or null list returns a new empty list
     * without touching Pagination.
     */
    public static <T> List<T> pagenate(List<T> list, boolean needCount) {
        List<T> result = null;
        if (CollectionUtils.isNotEmpty(list)) {
            Integer first = Pagination.getFirstResult();
            Integer pageSize = Pagination.getMaxResults();
            if (needCount) {
                Pagination.setRowCount(list.size());
            }
            result = getSubList(list, first, first + pageSize);
        } else {
            result = new ArrayList<T>(0);
        }
        return result;
    }

    /**
     * 容错处理获取子集合<br>
     * <ul>
     * <li>如果入参<table><tr><td>first</td><td>&lt;</td><td>0</td></tr></table>则first值更改为0，即从头开始;
     * <li>如果入参<table><tr><td>first</td><td>&gt;</td><td>list.size()</td></tr></table>则返回空的List;
     * <li>如果入参<table><tr><td>end</td><td>&lt;</td><td>0</td></tr></table>则end值更改为0，返回空的List;
     * <li>如果入参<table><tr><td>end</td><td>&gt;</td><td>list.size()</td></tr></table>则，end值修改为size，返回first后所有元素;
     * </ul>
     *
     * @param source 原始集合
     * @param first  获取子集合的开始位置（#{@link List#subList(int, int)}）
     * @param end    获取子集合结束位置（不包含，#{@link List#subList(int, int)}）
     * @return 子集合
     */
    public static <T> List<T> getSubList(List<T> source, int first, int end) {
        List<T> result = new ArrayList<T>(0);
        if (CollectionUtils.isNotEmpty(source)) {
            int size = source.size();
            if (first >= size) {
                return result;
            }
            int fromIndex = 0;
            int toIndex = 0;
            // Negative bounds fall back to 0: with size 10, first -3 and end 15 the slice runs
            // from 0 to 10.
            if (first >= 0 && first < size) {
                fromIndex = first;
            }
            if (end > size) {
                toIndex = size;
            } else if (end >= 0 && end <= size) {
                toIndex = end;
            }
            // The result is a subList view backed by source.
            result = source.subList(fromIndex, toIndex);
        }
        return result;
    }

    public static <T> List<T> parseArr2List(T[] arr) {
        List<T> result = null;
        if (arr != null && arr.length > 0) {
            result = new ArrayList<T>(arr.length);
            for (T t : arr) {
                result.add(t);
            }
        }
        return result;
    }

    public static boolean equals(String s1, String s2) {
        // Any two blank values count as equal, so null, "" and "  " match each other; non-blank
        // values compare exactly, untrimmed.
        return StringUtils.isBlank(s1) ? StringUtils.isBlank(s2) : s1.equals(s2);
    }

    public static String getIdStrs(Collection<? extends BaseModel> models, char joinChar) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtils.isNotEmpty(models)) {
            for (BaseModel model : models) {
                if (model != null) {
                    sb.append(String.valueOf(model.getId()) + joinChar);
                }
            }
        }
        // Each id is appended with a trailing joinChar and the last character is cut, so ids 3 and
        // 7 with ',' give "3,7"; no usable models give "".
        return StringUtils.isNotBlank(sb.toString())
                ? sb.substring(0, sb.length() - 1)
                : sb.toString();
    }

    /**
     * Holds a latch per resource key only while that key's owner is running its worker.
     */
    private volatile static Map<String, CountDownLatch> countDownLatchs = Collections.synchronizedMap(new HashMap<String, CountDownLatch>());

    /**
     * The first get skips the creating block when a latch exists. The second get inside the lock ensures
     * only one caller creates the latch and becomes the owner.
     */
    private static Pair<Boolean, CountDownLatch> getCountDownLatch(String resourcesKey) {
        CountDownLatch countDownLatch = countDownLatchs.get(resourcesKey);
        boolean isOwer = false;
        if (countDownLatch == null) {
            synchronized (countDownLatchs) {
                countDownLatch = countDownLatchs.get(resourcesKey);
                if (countDownLatch == null) {
                    countDownLatch = new CountDownLatch(1);
                    isOwer = true;
                    countDownLatchs.put(resourcesKey, countDownLatch);
                }
            }
        }
        // A true left value means this caller created the latch and must release and remove it.
        return Pair.of(isOwer, countDownLatch);
    }

    /**
     * 执行同步工作<br>
     * <ul>
     * <li>如果在worker的doWork方法执行过程中，则方法阻塞等待其执行完成:<br>
     * <li>如果worker的doWork方法执行完成或者没有执行，则方法立即返回
     * </ul>
     *
     * @param resourcesKey
     * @param worker
     * @return true 当前执行操作栈上的doWork, false 阻塞等待完成
     */
    public static boolean execSyncWorker(String resourcesKey, Worker worker) {
        Pair<Boolean, CountDownLatch> pair = getCountDownLatch(resourcesKey);
        // Only the owner runs the worker; exceptions from doWork are logged, not rethrown.
        if (pair.getLeft()) {
            // 获得锁
            try {
                worker.doWork();
            } catch (Exception e) {
                logger.error("", e);
            } finally {
                // Releasing and removing under the lock used for creation means a later caller
                // either gets the released latch or creates a fresh one and runs the worker again.
                synchronized (countDownLatchs) {
                    pair.getRight().countDown();
                    countDownLatchs.remove(resourcesKey);
                }
            }
        } else {
            try {
                // An interrupted waiter logs it and returns false while the work may still be
                // running.
                pair.getRight().await();
            } catch (InterruptedException e) {
                logger.error("", e);
            }
        }
        return pair.getLeft();
    }

    public interface Worker {
        void doWork();
    }
}
