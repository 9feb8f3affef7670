/*
 * Decides which attachments and stored files may be converted for preview. A static initializer
 * builds the supported-extension set once per class load. It holds seven office extensions, plus
 * pdf when the helper allows it, plus wps, et and ofd when the manager's conversion type is "wps".
 * Each allowTrans overload checks that conversion is enabled, that the size is under the
 * configured limit, and the type and MIME type. WPS-specific MIME types depend on the WPS
 * online-view switch, and other types fall back to the extension set.
 */
package com.rentedex.ctp.common.office.trans.adapter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.office.trans.Config;
import com.rentedex.ctp.common.office.trans.manager.OfficeTransManager;
import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * 默认配置实现类
 *
 */
public class DefaultConfig implements Config {
    protected static String[] supportArray = { "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf"};
    protected static String[] supportArrayExtend = { "wps", "et", "ofd"};
    /**
     * A static set shared by all instances. It is filled only in the static initializer.
     */
    protected static Set<String> supports = new HashSet<String>();

    private static OfficeTransManager officeTransManager;

    static{
        // Runs once at class initialization, so later changes to the pdf or wps settings do not
        // reach this set.
        for(int i=0; i<supportArray.length; i++) {
            supports.add(supportArray[i]);
        }

        if(OfficeTransHelper.isAllowTransPdf()) {
            supports.add("pdf");
        }

        //扩展（wps）
        String transType = getOfficeTransManager().getOfficeTransType();
        if("wps".equals(transType)){
            supports.addAll(Arrays.asList(supportArrayExtend));
        }

    }

    private static OfficeTransManager getOfficeTransManager(){
        if(officeTransManager==null){
            officeTransManager = (OfficeTransManager)AppContext.getBean("officeTransManager");
        }
        return officeTransManager;
    }

    @Override
    public boolean allowTrans(Attachment attachment) {
        if (attachment == null){
            return false;
        }

        if (!OfficeTransHelper.isOfficeTran()){
            return false;
        }

        Integer type = attachment.getType();

        if(type==null || !checkType(type)) {
            return false;
        }

        if(!checkSize(attachment)) {
            return false;
        }

        if("application/ofd".equals(attachment.getMimeType()) || "application/eio-x-ofd".equals(attachment.getMimeType())|| "application/vnd.ofd".equals(attachment.getMimeType())){
            return OfficeTransHelper.isEnableWPSOnlineView();
        }else if("application/kswps".equals(attachment.getMimeType()) || "application/vnd.ms-works".equals(attachment.getMimeType())
                || "application/wps-office.wps".equals(attachment.getMimeType() )|| "application/wps".equals(attachment.getMimeType())) {
            return OfficeTransHelper.isEnableWPSOnlineView();
        }else if("application/kset".equals(attachment.getMimeType())) {
            return OfficeTransHelper.isEnableWPSOnlineView();
        }else if("application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(attachment.getMimeType()) ) {
            // pptx and ppt are allowed when WPS online view is on; otherwise their extension must
            // be supported.
            return OfficeTransHelper.isEnableWPSOnlineView() || isSupport(attachment.getExtension());
        }else if("application/vnd.ms-powerpoint".equals(attachment.getMimeType())) {
            return OfficeTransHelper.isEnableWPSOnlineView() || isSupport(attachment.getExtension());
        }else {
            String extension = attachment.getExtension();
            return isSupport(extension);
        }

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isPreConvert() {
        return OfficeTransHelper.isPreConvert();
    }

    @Override
    public boolean isSupport(String extension) {
        // Exact, case-sensitive lookup, so "DOCX" is not supported while "docx" is.
        return supports.contains(extension);
    }

    @Override
    public List<String> allowTransTypes() {
        // Returns a copy, so callers cannot change the shared set.
        return new ArrayList<String>(supports);
    }

    @Override
    public boolean allowTrans(V3XFile file) {
        if (file == null) {
            return false;
        } else {
            if(!checkSize(file)) {
                return false;
            }
            if (!OfficeTransHelper.isOfficeTran()){
                return false;
            }

            String mimeType = file.getMimeType();

            if ("msoffice".equals(mimeType)) {
                return true;
            }else if("application/msword".equals(mimeType)) {
                // doc
                return true;
            }else if("application/vnd.ms-excel".equals(mimeType)) {
                // xls
                return true;
            }else if("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
                // xlsx
                return true;
            }else if("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType)) {
                // docx
                return true;
            }else if("application/pdf".equals(mimeType)) {
                // pdf
                return OfficeTransHelper.isAllowTransPdf();
            }else if("application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType)) {
                // pptx
                return OfficeTransHelper.isEnableWPSOnlineView() || isSupport(FilenameUtils.getExtension(file.getFilename()).toLowerCase());
            }else if("application/vnd.ms-powerpoint".equals(mimeType)) {
                // ppt
                return OfficeTransHelper.isEnableWPSOnlineView() || isSupport(FilenameUtils.getExtension(file.getFilename()).toLowerCase());
            }else if("application/ofd".equals(mimeType) || "application/eio-x-ofd".equals(mimeType)|| "application/vnd.ofd".equals(mimeType)){
                return OfficeTransHelper.isEnableWPSOnlineView();
            }else if("application/kswps".equals(mimeType) || "application/vnd.ms-works".equals(mimeType) || "application/wps-office.wps".equals(mimeType )|| "application/wps".equals(mimeType)) {
                return OfficeTransHelper.isEnableWPSOnlineView();
            }else if("application/kset".equals(mimeType)) {
                return OfficeTransHelper.isEnableWPSOnlineView();
            }else {
                Integer type = file.getType();
                if (type == null || !checkType(type)) {
                    return false;
                }

                // FilenameUtils.getExtension gives an empty string when the name has no dot, and
                // that is not in the set.
                return isSupport(FilenameUtils.getExtension(file.getFilename()).toLowerCase());
            }
        }
    }

    /**
     * The limit is in KB: a size passes only when it is strictly below max*1024 bytes. For
     * example, max 10240 admits sizes up to 10485759. A null size fails, and the 1024L keeps the
     * multiplication in long.
     */
    protected static boolean checkSize (Attachment attachment) {
        return (attachment != null) &&
                (attachment.getSize() != null) &&
                (attachment.getSize() < (getOfficeTransManager().getFileMaxSize() * 1024L));
    }

    protected static boolean checkSize (V3XFile attachment) {
        return (attachment != null) &&
                (attachment.getSize() != null) &&
                (attachment.getSize() < (getOfficeTransManager().getFileMaxSize() * 1024L));
    }

    /**
     * Compares against enum ordinals, so the result depends on the declaration order of
     * ATTACHMENT_TYPE.
     */
    protected static boolean checkType (int type) {
        return (type == Constants.ATTACHMENT_TYPE.FILE.ordinal()) || (type == Constants.ATTACHMENT_TYPE.FormFILE.ordinal());
    }
}
