package com.rentedex.ctp.common.filemanager.manager.cip;

import java.io.Serializable;

/**
 * 附件所属的应用（CipAttachmentManager.getByReference 的参数）；调用方未取其中的项。
 */
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
