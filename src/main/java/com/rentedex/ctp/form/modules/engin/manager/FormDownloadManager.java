/*
 * Extension contract for form export and import. The export hooks receive the form and its
 * directories and file lists after a single form is exported and after all forms are exported. The
 * import hooks cover the start of an import, each form with its XML element, and the whole module
 * element. Enablement checks and a sort order come from the parent interfaces.
 */
package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.component.FormCollectionSortInterface;

import java.io.File;
import java.util.List;

import org.dom4j.Element;

/**
 * 单据导入导出扩展接口
 */

public interface FormDownloadManager extends FormEnabledCheckManager, FormCollectionSortInterface {
    /**
     * 基础类导出完成以后
     * */
    void onSingleFormDownload(FormBean formBean, File theDir, final List<File> fileList, File formDir, final List<File> formFileList) throws BusinessException;



    /**
     * 所有单据导出完成以后
     * */
    void onAllFileDownload(File theDir, final List<File> fileList, final List<FormBean> formList) throws BusinessException;

    void onStartImport(File folder) throws BusinessException;

    /**
     * The form is handed over together with its dom4j element, its own directory and the import
     * folder.
     */
    void onSingleFormImport(FormBean formBean, Element formE, File formDir, File folder) throws BusinessException;

    void onAllFormImport(Element moduleE, File folder) throws BusinessException;
}
