/*
 * Supplies report rows by calling methods on application beans named in the report's query source
 * configuration, in place of running SQL. Each configured bean is looked up and its method is
 * invoked with the request parameters as a single Map argument. List results are appended, in
 * configuration order, into one combined list. The other three hooks inherited from
 * ReportDataManagerImpl return null in this class.
 */
package com.rentedex.ctp.report.data.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.schedule.po.BeanCfg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.reflect.MethodUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReflectReportDataManagerImpl extends ReportDataManagerImpl {
    private Log logger = LogFactory.getLog(ReflectReportDataManagerImpl.class);

    @Override
    protected List<Map> getResultFromDataSource(ReportCfg reportCfg, Map params) throws BusinessException {
        //获取数据集
        List<Map> dataList = null;
        // When the source is not marked as reflective, null is returned, not an empty list.
        if (reportCfg.getQuerySourceCfg().isReflectSource()) {
            dataList = new ArrayList<Map>();
            for (BeanCfg bean : reportCfg.getQuerySourceCfg().getBeanList()) {
                // A missing bean aborts the whole load with an exception, and rows already
                // gathered from earlier beans are discarded.
                Object beanInstance = AppContext.getBean(bean.getName());

                if (beanInstance == null) {
                    throw new BusinessException("#report#反射程序数据集找不到反射对象:" + bean.getName());
                }

                Object[] args = new Object[]{params};
                // The method is resolved by its name and one Map parameter, so the bean must offer
                // a method accepting a Map.
                Class[] parameterTypes = new Class[]{Map.class};

                Object result = null;
                try {
                    result = MethodUtils.invokeMethod(beanInstance, bean.getMethodName(), args, parameterTypes);
                } catch (Exception e) {
                    String errorMsg = "#report#反射程序数据集反射失败，异常类" + beanInstance.getClass().getName() + "，异常方法:" + bean.getMethodName();
                    if (logger.isErrorEnabled()) {
                        logger.error(errorMsg, e);
                    }
                    throw new BusinessException(errorMsg, e);
                }

                // A result that is not a List, including null, is skipped without any message.
                if (result instanceof java.util.List) {
                    try {
                        // Because of generic erasure, this cast checks nothing about the elements,
                        // so rows of other types are added unchecked.
                        dataList.addAll((List<Map>) result);
                    } catch (Exception e) {
                        if (logger.isErrorEnabled()) {
                            logger.error("反射程序数据集返回的数据类型不正确，确认反射方法的返回类型为List<Map>，反射类" + beanInstance.getClass().getName() + "，反射方法:" + bean.getMethodName(), e);
                        }
                    }
                }
            }

            return dataList;
        }

        return dataList;
    }

    @Override
    protected DataSet getDataSetFromResult(ReportCfg reportCfg, Map params, List<Map> datalist) {
        return null;
    }

    @Override
    protected List<Map> getPenetrateResultFromDataSource(ReportCfg reportCfg, Map params) {
        return null;
    }

    @Override
    protected DataSet getPenetrateDataSetFromResult(ReportCfg reportCfg, Map params, List<Map> datalist) {
        return null;
    }
}
