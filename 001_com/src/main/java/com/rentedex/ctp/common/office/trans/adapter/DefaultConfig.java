/*
 * Decides whether an uploaded attachment or a stored file may be sent for document conversion. A
 * static set of allowed extensions is built once, when the class loads, from the base list, plus
 * pdf and the extended list when the helper flags allow them. Each allowTrans overload applies the
 * global conversion switch, mime-type shortcuts, an attachment-type check, a size limit and
 * finally membership in that set. The size limit comes from the OfficeTransManager bean, fetched
 * on first use and reused.
 */
package com.rentedex.ctp.common.office.trans.adapter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.office.trans.Config;
import com.rentedex.ctp.common.office.trans.manager.OfficeTransManager;
import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class DefaultConfig implements Config {
    /**
     * Base extensions, always allowed when conversion is on.
     */
    protected static String[] supportArray = new String[] { "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf" };
    /**
     * Added to the allowed set only if isEnableWPSOnlineView is true when the class loads.
     */
    protected static String[] supportArrayExtend = new String[] { "wps", "et", "ofd" };
    
	/**
	 * Filled once by the static initializer, so a change to the pdf or extended-view flags after
	 * class load does not change this set.
	 */
	protected static Set<String> supports = new HashSet<String>();

	/**
	 * Looked up on first use by getOfficeTransManager and then reused for every size check.
	 */
	private static OfficeTransManager officeTransManager;

	static {
		for (int i = 0; i < supportArray.length; i++) {
			supports.add(supportArray[i]);
		}
		if(OfficeTransHelper.isAllowTransPdf()) {
			supports.add("pdf");
		}
		if(OfficeTransHelper.isEnableWPSOnlineView()) {
			supports.addAll(Arrays.asList(supportArrayExtend));
		}
	}

	private static OfficeTransManager getOfficeTransManager() {
		if (officeTransManager == null) {
			officeTransManager = (OfficeTransManager) AppContext.getBean("officeTransManager");
		}
		return officeTransManager;
	}



	/**
	 * The checks run in a fixed order: null, global switch, ofd mime type, attachment type, size,
	 * extension. The ofd shortcut returns before the type and size checks. The extension is
	 * matched exactly as stored, so "DOCX" fails while "docx" passes.
	 */
	@Override
	public boolean allowTrans(Attachment attachment) {
		if (attachment == null) {
		    return false;
		}
		if(!OfficeTransHelper.isOfficeTran()) {
		    return false;
		}
		if("application/ofd".equals(attachment.getMimeType())) {
			return OfficeTransHelper.isEnableWPSOnlineView();
		}
		Integer type = attachment.getType();
	    if(type == null || !checkType(type)) {
	    	return false;
	    }
	    if(!checkSize(attachment)) {
	    	return false;
	    }

	    return isSupport(attachment.getExtension());
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean isPreConvert() {
		return OfficeTransHelper.isPreConvert();
	}

	protected boolean isSupport(String extension) {
		return supports.contains(extension);
	}

    /**
     * The order differs from the Attachment overload: size is checked before the global switch.
     * The common office mime types are accepted with no type or extension check, pdf and ofd
     * depend on their flags, and anything else falls back to the type check and the lowercased
     * file-name extension.
     */
    @Override
    public boolean allowTrans(V3XFile file) {
        if (file == null) {
            return false;
        }
        if(!checkSize(file)) {
            return false;
        }
        if(!OfficeTransHelper.isOfficeTran()) {
            return false;
        }
        String mimeType = file.getMimeType();
        if("msoffice".equals(mimeType)) {
            return true;
        }
        if("application/msword".equals(mimeType)) {
            return true;
        }
        if("application/vnd.ms-excel".equals(mimeType)) {
            return true;
        }
        if("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
            return true;
        }
        if("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType)) {
            return true;
        }
        if("application/pdf".equals(mimeType)) {
            return OfficeTransHelper.isAllowTransPdf();
        }
        if("application/ofd".equals(mimeType)) {
        	return OfficeTransHelper.isEnableWPSOnlineView();
        }
        Integer type = file.getType();
        if(type == null || !checkType(type)) {
            return false;
        }
        return isSupport(FilenameUtils.getExtension(file.getFilename()).toLowerCase());
        
    }
    
    /**
     * A missing size rejects the file. getFileMaxSize is in KB and is multiplied by 1024 to get
     * bytes, and the comparison is strict: with a limit of 10240 KB, a file of exactly 10485760
     * bytes is rejected.
     */
    protected static boolean checkSize(Attachment attachment) {
    	if(attachment == null || attachment.getSize() == null) {
    		return false;
    	}
    	long fileSize = attachment.getSize();
    	return fileSize < getOfficeTransManager().getFileMaxSize() * 1024L;
    }
    
    protected static boolean checkSize(V3XFile attachment) {
    	if(attachment == null || attachment.getSize() == null) {
    		return false;
    	}
    	long fileSize = attachment.getSize();
    	return fileSize < getOfficeTransManager().getFileMaxSize() * 1024L;// 最大文件量（KB）
    }
    
    /**
     * Compares against enum ordinals, so reordering ATTACHMENT_TYPE would change which numeric
     * types pass.
     */
    protected static boolean checkType(int type) {
        return type == Constants.ATTACHMENT_TYPE.FILE.ordinal() || type == Constants.ATTACHMENT_TYPE.FormFILE.ordinal();
    }
}
