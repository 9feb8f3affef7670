/*
 * Empty default implementation of the form export and import hooks. Every hook returns without
 * doing anything, getSort returns null, and both enablement checks return false. An instance used
 * as is therefore reports itself unusable for every form type, so a subclass overrides only the
 * hooks it needs and the checks that turn it on.
 */
package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.util.Enums;

import java.io.File;
import java.util.List;

import org.dom4j.Element;

/**
 * 单据导入导出基础实现
 */
public class FormBaseDownloadManagerImpl implements FormDownloadManager {

    @Override
    public void onSingleFormDownload(FormBean formBean, File theDir, List<File> fileList, File formDir, List<File> formFileList) throws BusinessException {
    }

    @Override
    public void onAllFileDownload(File theDir, List<File> fileList, List<FormBean> formList) throws BusinessException {
    }

    @Override
    public void onStartImport(File folder) throws BusinessException {

    }

    @Override
    public void onSingleFormImport(FormBean formBean, Element formE, File formDir, File folder) throws BusinessException {

    }

    @Override
    public void onAllFormImport(Element moduleE, File folder) throws BusinessException {

    }

    @Override
    public Integer getSort(){
        // Returns null rather than a number, so any code that unboxes this sort value must handle
        // the missing case.
        return null;
    }

    @Override
    public boolean canUse() {
        return false;
    }

    @Override
    public boolean canUse4FormType(Enums.FormType formType) {
        // The answer is false for every form type, including a null argument, because the
        // parameter is never read.
        return false;
    }
}
