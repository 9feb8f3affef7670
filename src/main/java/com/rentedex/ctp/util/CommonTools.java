/*
 * Static helpers that turn id strings, arrays and model collections into lists, maps and joined
 * strings, cut a page out of an in-memory list using the bounds held in Pagination, and run a task
 * once per key while other callers of that key wait. The id parsers chain: the request form and
 * the default-separator form call parseStr2Ids(String, String), which splits the text and hands
 * the pieces to parseStrArr2Ids. pagenate reads the first-result and max-results values from
 * Pagination, records the row count there when asked, and cuts the page with getSubList.
 * execSyncWorker uses getCountDownLatch and the shared OWNER_INFO_MAP so that the first caller for
 * a key runs its worker. Later callers for the same key block on the owner's latch until the owner
 * releases it.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.v3x.common.domain.BaseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;

/**
 * @see {@link org.apache.commons.lang3.StringUtils},{@link com.rentedex.ctp.util.Strings}, {@link com.rentedex.ctp.util.UuidUtil 自己来}
 * @see {@link org.apache.commons.lang3.ArrayUtils}
 * @see {@link org.apache.commons.lang3.BooleanUtils}
 * @see {@link org.apache.commons.lang3.CharEncoding}
 * @see {@link org.apache.commons.lang3.CharSequenceUtils}
 * @see {@link org.apache.commons.lang3.CharUtils}
 * @see {@link org.apache.commons.lang3.ClassUtils}
 * @see {@link org.apache.commons.lang3.ObjectUtils}
 * @see {@link org.apache.commons.lang3.RandomUtils}
 * @see {@link org.apache.commons.lang3.Validate}
 * @see {@link org.apache.commons.lang3.Range}
 * @see {@link org.apache.commons.lang3.SerializationUtils}
 * @see {@link org.apache.commons.lang3.BitField}
 * @see {@link org.apache.commons.lang3.SystemUtils}
 * @see {@link org.apache.commons.collections4.CollectionUtils}
 * 此类存放作为辅助没有与各个版块相分割的工具类
 */
public class CommonTools {

    // 其它的通用Log打日志放这里即可
    private static final Log logger = CtpLogFactory.getLog(CommonTools.class);
    /**
     * Separate logger named "performance", used only for the start, end, wait and retry tracing in
     * execSyncWorker.
     */
    private static final Log plogger = CtpLogFactory.getLog("performance");

    /**
     * 把String[]数组的值，转换成long的List
     *
     * @param idStrArray
     * @return
     */
    public static List<Long> parseStrArr2Ids(String[] idStrArray) {
        // A null or empty array gives null, not an empty list, so callers must check. Blank
        // entries are dropped, and a non-numeric entry becomes 0 because NumberUtils.toLong
        // returns its default; e.g. {" 5", "", "x"} gives [5, 0].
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
    
    /**
     * 把format的id组合字符串,解析成Long的列表.
     * 例," 1 , 2,3 , 4 " ===> List { 1,2,3,4 }
     * @param idStrs
     * @return
     */
    public static List<Long> parseStr2Ids(String idStrs, String seperator) {
        if (Strings.isNotBlank(idStrs)) {
            // String.split treats the separator as a regular expression, so a separator such as
            // "|" or "." must be escaped by the caller. Trailing empty pieces are discarded by
            // split, and blank ones are later dropped by parseStrArr2Ids.
            String[] strs = idStrs.split(seperator);
            return parseStrArr2Ids(strs);
        }
        return null;
    }
    
    /**
     * 把format的id组合字符串,解析成Long的列表.
     * 例," 1 , 2,3 , 4 " ===> List { 1,2,3,4 }
     * @param idStrs
     * @return
     */
    public static List<Long> parseStr2Ids(String idStrs) {
    	return parseStr2Ids(idStrs, ",");
    }

    /**
     * 从请求中解析id字符串
     * @param request
     * @param parameterName
     * @return
     */
    public static List<Long> parseStr2Ids(HttpServletRequest request, String parameterName) {
        // A missing parameter makes getParameter return null, which the blank check in
        // parseStr2Ids turns into a null result.
        return CommonTools.parseStr2Ids(request.getParameter(parameterName));
    }

    /**
     * 把[类型, id]数组列表拼接成去重后的"类型|id"字符串，逗号分隔
     *
     * @param typeAndIds
     * @return 如 aa|1,bb|2 ；列表为空时返回null
     */
    public static String getTypeAndIdStrs(List<Object[]> typeAndIds) {
        if (CollectionUtils.isNotEmpty(typeAndIds)) {
            List<String> list = new UniqueList<String>();
            for (Object[] arr : typeAndIds) {
                // Each element needs at least two entries; arr[0] and arr[1] are joined with "|"
                // and the pairs with ",", e.g. [["aa",1],["bb",2]] gives "aa|1,bb|2".
                list.add(arr[0] + "|" + arr[1]);
            }
            return StringUtils.join(list, ",");
        }
        return null;
    }

    /**
     * 根据对象列表以及方法名获取指定对象属性值列表
     *
     * <pre>
     * 例如：<br>
     * 对象类Foo定义如下：
     *          public class Foo {
     *                 private Long fooId;
     *                 private String fooName;
     *                 common getter setter
     * }
     *          对象集合:List<Foo> foos,该集合包含若干个Foo对象
     *          属性名propertyName:fooName
     *          该方法返回集合foos中Foo对象fooName属性值的集合List<Object> 
     * </pre>
     *
     * @param models       对象集合
     * @param propertyName 对象属性名
     * @return 指定对象属性值的集合
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public static List collectProperty(Collection<? extends BasePO> models, String propertyName) {
        List result = null;
        // Empty or null input gives null. Null models are skipped, so the result can be shorter
        // than the input. The first exception from PropertyUtils, such as a missing getter, ends
        // the loop and is logged, and the values gathered before it are returned.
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
     * 根据对象列表 ,获取对象id的列表
     * 举例 类Foo拥有属性 Long foo_id;
     * 若给定List<Foo> 则返回List<Long> idListForFoo;
     *
     * @param models
     * @return idListForModels, if empty return null
     * @see {@link #collectProperty(java.util.Collection, String)}
     */
    public static List<Long> getIds(Collection<? extends BasePO> models) {
        List<Long> result = null;
        // Same null-for-empty rule as collectProperty; ids are read directly through getId, and
        // null models are skipped.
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
     * 数组 转 Map 方便用于 setParameter
     *
     * @param keys
     * @param values
     * @return
     */
    public static Map<String, Object> newHashMap(String[] keys, Object[] values) {
        Map<String, Object> result = new HashMap<String, Object>();
        // Keys and values pair up by position. A null array or a length mismatch throws
        // IllegalArgumentException instead of returning a partial map, and a repeated key keeps
        // the later value.
        if (keys != null && values != null && keys.length == values.length) {
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                result.put(key, values[i]);
            }
            return result;
        } else {
            throw new IllegalArgumentException("这位大侠，您给出的键值对数据为空或不相匹配，请检查之后再次来过...");
        }
    }
    
    /**
     * 把元素列表,打包成 List
     * @return
     */
    public static <T> ArrayList<T> newArrayList(T... elements) {
        // Null or zero arguments throw IllegalArgumentException instead of giving an empty list;
        // the result is a new mutable ArrayList filled from the varargs array.
        if (elements == null || elements.length == 0) {
            throw new IllegalArgumentException("这位大侠，您啥都不给小的，没法给您打包哪...");
        }
        ArrayList<T> result = new ArrayList<T>(elements.length);
        Collections.addAll(result, elements);
        return result;
    }

    /**
     * 键值对 转 Map 方便用于 setParameter
     *
     * @param key
     * @param value
     * @return
     */
    public static Map<String, Object> newHashMap(String key, Object value) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(key, value);
        return result;
    }

    /**
     * 把format的id组合字符串,解析成Long的列表，字符串里面可能有分隔符，必须先去掉
     * 例,"aa|1,bb|2,cc|3,dd|4" ===> List { 1,2,3,4 }
     * @param typeAndIds
     * @return
     */
    public static List<Long> parseTypeAndIdStr2Ids(String typeAndIds) {
        if (Strings.isNotBlank(typeAndIds)) {
            // The regex removes each run of ASCII letters followed by "|", so "aa|1,bb|2" becomes
            // "1,2" before the comma split. A type holding digits or other characters is not fully
            // removed: "a1|5" becomes "a15", which parses to 0.
            return CommonTools.parseStr2Ids(typeAndIds.replaceAll("[a-zA-Z]*\\|", ""));
        }
        return null;
    }

    /**
     * 相当于Pagination(Pagination.pagenate)，自己重写的方法
     * <pre>
     * 根据列表、limit等条件，把列表筛选出来
     * </pre>
     * @param list
     * @return
     */
    public static <T> List<T> pagenate(List<T> list) {
        return pagenate(list, true);
    }

    /**
     * 相当于Pagination(Pagination.pagenate)，自己重写的方法
     * <pre>
     * 根据列表、limit等条件，把列表筛选出来
     * </pre>
     * @param list
     * @param needCount
     *            是否需要计算到总记录数到一页
     * @return
     */
    public static <T> List<T> pagenate(List<T> list, boolean needCount) {
        // An empty or null list gives a new empty list. Example: 25 items, first result 20 and max
        // results 10 give getSubList(list, 20, 30), which clamps to indexes 20 to 24. A first
        // result of 30 resets to 0 and returns the first page, while a first result of exactly 25
        // is kept and yields an empty page.
        if (CollectionUtils.isNotEmpty(list)) {
            Integer first = Pagination.getFirstResult();
            Integer pageSize = Pagination.getMaxResults();
            // 起始位置超出列表长度时，从0开始
            if (first > list.size()) {
                first = 0;
            }
            if(needCount){
            	// The whole list's size is stored before slicing, so Pagination holds the total
            	// rather than the page length.
            	Pagination.setRowCount(list.size());
            }
            return getSubList(list, first, first + pageSize);
        }
        return new ArrayList<T>(0);
   }

    /**
     * 实现ArrayList.subList(first,last)的范围，当first或last超过原列表范围后，抛出IndexOutOfBoundsException的限制
     * 改用不抛异常返回一个不超过原数据范围的子列表，方便调用者
     *
     * <pre>
     *             获得子列表
     *     就包含first，不包含last，好处是last-first=列表.size()，看着撩拨。。。
     *     1、first>=end，返回空列表
     *     2、first大于原列表最大索引值，返回空列表
     *     3、first小于0，取0
     *     4、last大于原列表最大索引值，如last=1000，返回0--原列表最大索引值范围的子列表
     *     5、last小于0，且first=0，返回空列表
     *     6、last小于first，且第3条first取0时，返回空列表
     * </pre>
     *
     * @param source
     * @param first
     * @param end
     * @return 子列表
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
            // A negative first keeps fromIndex at 0, and a negative end keeps toIndex at 0. With
            // size 5, first -3 and end 2 give elements 0 and 1, while first 2 and end -1 give
            // toIndex 0 < 2 and an empty list.
            if (first >= 0 && first < size) {
                fromIndex = first;
            }
            if (end > size) {
                toIndex = size;
            } else if (end >= 0 && end <= size) {
                toIndex = end;
            }
            if (toIndex < fromIndex) {
                return result;
            }
            // A non-empty result is a subList view backed by source, so changes to one show in the
            // other; the empty results are new lists.
            result = source.subList(fromIndex, toIndex);
        }
        return result;
    }

    /**
     * 数组转为list
     *
     * @param arr
     * @return
     */
    public static <T> List<T> parseArr2List(T[] arr) {
        List<T> result = null;
        // A null or empty array gives null, the same rule as parseStrArr2Ids, rather than an empty
        // list.
        if (arr != null && arr.length > 0) {
            result = new ArrayList<T>(arr.length);
            for (T t : arr) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * 比较两个字符串，两者都为空白时视为相等
     *
     * @see {@link org.apache.commons.lang3.StringUtils#equals(CharSequence, CharSequence)}
     */
    public static boolean equals(String s1, String s2) {
        // Blank means null, empty or whitespace only, so null, "" and "  " all equal each other. A
        // non-blank s1 is compared exactly, so " a" and "a" differ.
        return StringUtils.isBlank(s1) ? StringUtils.isBlank(s2) : s1.equals(s2);
    }



    /**
     * 把对象id用joinChar拼接成字符串
     * @param models
     * @return id0,id1,....
     */
    public static String getIdStrs(Collection<? extends BaseModel> models, char joinChar) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtils.isNotEmpty(models)) {
            for (BaseModel model : models) {
                if (model != null) {
                    // Each non-null model's id is followed by joinChar, and the last character is
                    // cut off at the end; e.g. ids 3 and 7 with ',' build "3,7," and return "3,7".
                    // With no non-null models the result is "".
                    sb.append(String.valueOf(model.getId()) + joinChar);
                }
            }
        }
        return StringUtils.isNotBlank(sb.toString()) ? sb.substring(0, sb.length() - 1) : sb.toString();
    }


    /**
     * Record of who holds a key in execSyncWorker: the latch the waiters block on, the key, the
     * owning thread and the start time in epoch milliseconds.
     */
    private static class OwnerInfo {
        private CountDownLatch countDownLatch;
        private String resourcesKey;
        private Thread owner;
        private Long startTime;

        public OwnerInfo( CountDownLatch countDownLatch,String resourcesKey,Thread owner, Long startTime) {
            this.countDownLatch = countDownLatch;
            this.resourcesKey = resourcesKey;
            this.owner = owner;
            this.startTime = startTime;
        }

        public CountDownLatch getCountDownLatch() {
            return countDownLatch;
        }

        public void setCountDownLatch(CountDownLatch countDownLatch) {
            this.countDownLatch = countDownLatch;
        }

        public String getResourcesKey() {
            return resourcesKey;
        }

        public void setResourcesKey(String resourcesKey) {
            this.resourcesKey = resourcesKey;
        }

        public Thread getOwner() {
            return owner;
        }

        public void setOwner(Thread owner) {
            this.owner = owner;
        }

        public Long getStartTime() {
            return startTime;
        }

        public void setStartTime(Long startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            // The cost is measured when the text is built, so each retry log line shows how long
            // the owner has held the key so far.
            return "ResourceOwner{" +
                    " resourcesKey='" + resourcesKey + '\'' +
                    ", owner=" + owner.getName() +
                    ", cost="+(System.currentTimeMillis() - startTime) +"ms"+
                    ", startTime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date(startTime)) +
                    ", countDownLatch=" + countDownLatch +
                    " }";
        }
    }

    /**
     * Holds one OwnerInfo per prefixed key while its owner runs; getCountDownLatch adds the entry
     * and execSyncWorker's finally block removes it. With TIMEOUT_SECONDS of 1200 and RETRY_TIMES
     * of 36, a waiter waits at most 36 × 20 minutes = 12 hours.
     */
    private static final Map<String,OwnerInfo> OWNER_INFO_MAP = new ConcurrentHashMap<String,OwnerInfo>();
    // 单次等待时限
    private final static Long TIMEOUT_SECONDS = TimeUnit.MINUTES.toSeconds(20);
    // 等待总时限：12个小时
    private final static int RETRY_TIMES = 12*3;


    /**
     * 返回资源线程组[第一个线程]和计数器
     * @param resourcesKey
     * @return left : 线程组[第一个线程],right : 计数器
     */
    private static Pair<Boolean,OwnerInfo> getCountDownLatch(String resourcesKey) {
        // Double-checked creation: the unsynchronized get covers the usual case, and the second
        // get inside the lock on the interned key makes sure only one thread per key creates the
        // entry and is told it is the owner. Interning makes equal key strings share one monitor,
        // and execSyncWorker takes the same monitor when it removes the entry.
        OwnerInfo ownerInfo = OWNER_INFO_MAP.get(resourcesKey);
        boolean isOwner = false;
        if (ownerInfo == null) {
            synchronized(resourcesKey.intern()) {
                ownerInfo = OWNER_INFO_MAP.get(resourcesKey);
                if (ownerInfo == null) {
                    isOwner = true;
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    // The latch starts at 1, so the owner's single countDown releases every waiter
                    // at once.
                    ownerInfo = new OwnerInfo(countDownLatch,resourcesKey,Thread.currentThread(),System.currentTimeMillis());
                    OWNER_INFO_MAP.put(resourcesKey,ownerInfo);
                }
            }
        }
        return Pair.of(isOwner, ownerInfo);
    }

    /**
     * 强同步的资源执行过程
     *
     * <pre>
     * 注意事项：
     *    1.本方法会锁定workerResourcesKey(CTP_SYNC_WORKER_) (前缀字符)
     *    2.请慎重选择线程体的业务逻辑。不要产生线程死锁造成业务异常
     * </pre>
     *
     * @param resourcesKey   资源锁定KEY,本方法可以保证相同KEY的线程按照顺序依次执行
     * @param worker 线程体,如果发生锁定,原线程会阻塞直到该线程执行完毕.
     * @return true:锁定线程是这次调用,false:锁定线程是其他线程
     */
    @SuppressWarnings("finally")
    public static boolean execSyncWorker(String resourcesKey,Runnable worker){
       // The prefix keeps these keys apart from other uses of the same raw strings, both in the
       // map and as interned monitors.
       final String workerResourcesKey = "CTP_SYNC_WORKER_" + resourcesKey;
       Pair<Boolean,OwnerInfo> pair = getCountDownLatch(workerResourcesKey);
       OwnerInfo ownerInfo = pair.getRight();
        // Only the owner runs its worker. A caller that finds an owner already in place never runs
        // its own worker: it waits for the owner's run to finish and then returns false.
        if(pair.getLeft()){
            try {
                if(plogger.isDebugEnabled()) {
                    plogger.debug("Run Resource[" + resourcesKey + "] Work Start! ");
                }
                worker.run();
                if(plogger.isDebugEnabled()) {
                    plogger.debug("Run Resource[" + resourcesKey + "] Work End! ");
                }
            } catch(Throwable e) {
                logger.error("", e);
                // Any Throwable from the worker, including an Error, is logged and rethrown
                // wrapped in a RuntimeException once the finally block has released the waiters.
                throw new RuntimeException(e);
            } finally {
                // The release runs whether or not the worker failed, so waiters are freed after a
                // failed run as well. The latch is counted down and the entry removed under the
                // same lock that guards creation.
                synchronized(workerResourcesKey.intern()) {
                    if(plogger.isDebugEnabled()) {
                        plogger.debug("Release Resource[" + resourcesKey + "] Start!");
                    }
                    // 释放资源并放行等待的线程
                    ownerInfo.getCountDownLatch().countDown();
                    OWNER_INFO_MAP.remove(workerResourcesKey);
                    if(plogger.isDebugEnabled()) {
                        plogger.debug("Release Resource[" + resourcesKey + "] end!");
                    }
                }
            }
        } else {
            // 死锁检测
            if(ownerInfo.getOwner()==Thread.currentThread()) {
                // A thread that comes back in with a key it already owns would wait on a latch
                // that only it can release, so it gets an exception instead.
                RuntimeException deadlockException = new RuntimeException("Deadlock Resource[" + resourcesKey + "]! " );
                logger.error("Deadlock ! "+ownerInfo);
                throw deadlockException;
            }
            try {
                if(plogger.isDebugEnabled()) {
                    plogger.debug("Wait Resource[" + resourcesKey + "] Work! "+ownerInfo);
                }
                int tryTimes = 0;
                boolean await = false;
                // Each await waits up to 20 minutes and returns true as soon as the owner counts
                // down. After 36 tries, about 12 hours in all, a RuntimeException reports the
                // timeout. Retries after the first are logged at info level.
                while(tryTimes < RETRY_TIMES && !await) {
                    if(tryTimes > 0) {
                        String msg = "Retry[" + tryTimes + "] Wait Resource[" + resourcesKey+ "] ";
                        msg += ownerInfo;
                        plogger.info(msg);
                    }
                    await = ownerInfo.getCountDownLatch().await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    tryTimes ++;
                }
                if(!await) {
                    String msg = "Wait Resource[" + resourcesKey + "] Timeout! "+ownerInfo;
                    throw new RuntimeException(msg);
                }
                if(plogger.isDebugEnabled()) {
                    plogger.debug("Wait Resource[" + resourcesKey + "] Work Success! "+ownerInfo);
                }
            } catch(InterruptedException e) {
                // On interruption the error is logged, the interrupt status is restored and an
                // exception is thrown, since the owner may still be running.
                logger.error("Wait Resource[" + resourcesKey + "] Work Fail! "+ownerInfo);
                logger.error("",e);
                Thread.currentThread().interrupt();
                throw new RuntimeException("Wait Resource[" + resourcesKey + "] Interrupted! " + ownerInfo, e);
            }
        }
        // True only for the caller that actually ran its worker.
        return pair.getLeft();
    }
}
