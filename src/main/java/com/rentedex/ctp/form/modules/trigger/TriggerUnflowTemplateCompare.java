/*
 * Orders template info maps newest first by modification time, falling back to creation time, and
 * is obtained as one shared instance through getInstance.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 
 * 协同模板排序
 * 协同模板修改时间比较类
 */
public class TriggerUnflowTemplateCompare implements Comparator<Map<String,String>>{

    private static final Log LOGGER = CtpLogFactory.getLog(TriggerUnflowTemplateCompare.class);

    /**
     * 比较两个日期的大小
     * @param o1 templateInfo1
     * @param o2 templateInfo2
     * @return int
     */
    @Override
    public int compare(Map<String, String> o1, Map<String, String> o2) {
	try {
            // A blank modifytime falls back to createtime; both are parsed as yyyy-MM-dd HH:mm:ss.
            String time1 = o1.get("modifytime");
            if (Strings.isBlank(time1)) {
                time1 = o1.get("createtime");
            }
            String time2 = o2.get("modifytime");
            if (Strings.isBlank(time2)) {
                time2 = o2.get("createtime");
            }
	    Date date1 = DateUtil.parse(time1, "yyyy-MM-dd HH:mm:ss");
	    Date date2 = DateUtil.parse(time2, "yyyy-MM-dd HH:mm:ss");
	    // Comparing date2 to date1 reverses natural order, so the later time sorts first.
	    return date2.compareTo(date1);
	} catch (Exception e) {
	    LOGGER.error(e.getMessage(),e);
	}
	// Any parse failure is logged and the pair is treated as equal.
	return 0;
    }

    /**
     * 构造函数
     */
    private TriggerUnflowTemplateCompare(){}

    private static TriggerUnflowTemplateCompare compare = null;

    public static TriggerUnflowTemplateCompare getInstance(){

        // Created lazily on the first call and reused afterwards.
        if (compare == null) {
            compare = new TriggerUnflowTemplateCompare();
        }

        return compare;
    }

}
