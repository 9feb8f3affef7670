package com.rentedex.ctp.report.presentation.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.core.bo.Report;

import java.io.OutputStream;

/**
 * 报表的展示，包括报表的导出和报表的国际化
 */
public interface PresentManager {

    /**
     * 导出报表文档
     * @param out  --文档的输出流
     * @param report  --报表实体
     * @param fileType -- 导出的文档类型
     * @throws BusinessException
     */
    public void export(OutputStream out, Report report, int fileType) throws BusinessException;

    /**
     * 对报表整体进行国际化翻译
     * @param report  --报表实体
     * @throws BusinessException
     */
    public void i18n(Report report) throws BusinessException;
}
