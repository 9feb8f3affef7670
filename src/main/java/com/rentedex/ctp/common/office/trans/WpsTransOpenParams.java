package com.rentedex.ctp.common.office.trans;

import java.io.Serializable;

/**
 * WPS 版预览的参数（WpsPreviewBaseManager.buildConvertHtmlParams 的结果）；调用方未取其中的项。
 */
public class WpsTransOpenParams implements Serializable {

    private static final long serialVersionUID = 1L;
}
