package com.rentedex.ctp.common.office.trans;

import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;

import java.util.List;

public interface Config {
    
    /**
     * 判断是否可用，如果不可用，那么Filter不会拦截，且Manager不会转换
     * @return
     */
    boolean isAvailable();
    /**
     * 判断是Office是否支持
     * @param fileExtends 文件扩展名（后缀）例如：'doc','pdf','xls'<br>
     * @return <br>
     */
    boolean isSupport(String fileExtends);
    
    /**
     * 判断是否允许Office转换
     * @param attachment 附件<br>
     * @return <br>
     */
    boolean allowTrans(Attachment attachment);
    boolean allowTrans(V3XFile attachmentFile);
    
    /**
     * 是否开启预转换
     * @return <br>
     */
    boolean isPreConvert();
    
    List<String> allowTransTypes();
}
