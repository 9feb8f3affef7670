package com.rentedex.ctp.seeyonreport.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.seeyonreport.vo.ReportTemplateTreeVo;
import com.rentedex.ctp.seeyonreport.vo.ReportTemplateVo;

/**
 * The system database settings the report server is given (base/conf/datasourceCtp.properties and its user), its clients and conversions.
 * convertXmlToSql, converJSON2TreeVO and convertVoCondtions throw UnsupportedOperationException: no job reaches them.
 * convertXmlToSql and convertVoCondtions are called only by RentedexReportManagerImpl.saveReportFormDataset (through
 * saveOrUpdateFormDataset) and RentedexReportTemplateManagerImpl.getReportTemplateVo, which nothing calls (neither is
 * @AjaxAccess); converJSON2TreeVO only by the ajax getReporletsList after the report server's answer, which
 * ReportHttpClientUtil never gets.
 */
public final class RentedexReportUtil {

    private static final Log LOG = CtpLogFactory.getLog(RentedexReportUtil.class);

    public static final Properties dbPro = new Properties();

    public static String sysEnvDbUsername;

    static {
        File file = new File(SystemEnvironment.getBaseFolder(), "conf" + File.separator + "datasourceCtp.properties");
        try (InputStream in = new FileInputStream(file)) {
            dbPro.load(in);
        } catch (Exception e) {
            LOG.error("read " + file, e);
        }
        sysEnvDbUsername = dbPro.getProperty("ctpDataSource.username");
    }

    private RentedexReportUtil() {
    }

    public static ReportHttpClientUtil getServiceHttpClientUtil(String methodType, String serviceType) {
        return new ReportHttpClientUtil(methodType, serviceType);
    }

    public static ReportHttpClientUtil getHttpClientUtil(String methodType, String serviceType) {
        return new ReportHttpClientUtil(methodType, serviceType);
    }

    /** Sets each entry of the map on the bean property of the same name. */
    public static void toJavaBean(Object bean, Map<String, Object> map) throws BusinessException {
        try {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                if (e.getValue() != null && PropertyUtils.isWriteable(bean, e.getKey())) {
                    BeanUtils.copyProperty(bean, e.getKey(), e.getValue());
                }
            }
        } catch (Exception e) {
            throw new BusinessException(e);
        }
    }

    public static String convertXmlToSql(String xml, String tableName) {
        throw new UnsupportedOperationException("convertXmlToSql");
    }

    public static void converJSON2TreeVO(List<Map<String, Object>> json, List<ReportTemplateTreeVo> treeList) {
        throw new UnsupportedOperationException("converJSON2TreeVO");
    }

    public static ReportTemplateVo convertVoCondtions(ReportTemplateVo vo) {
        throw new UnsupportedOperationException("convertVoCondtions");
    }
}
