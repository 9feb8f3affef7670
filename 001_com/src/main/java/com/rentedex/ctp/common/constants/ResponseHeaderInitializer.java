/*
 * At startup it builds the path conf/response_header.properties under the system base folder and
 * logs that path. Only if the file exists does it load the file and hand the properties to
 * SystemProperties as response headers. A missing file leaves the headers untouched and raises no
 * error.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;

import org.apache.commons.logging.Log;

public class ResponseHeaderInitializer extends AbstractSystemInitializer{

    private static final Log LOGGER = CtpLogFactory.getLog(ResponseHeaderInitializer.class);
    
    public static final String RESPONSE_HEADER_PROPERTIES_FILE = "response_header.properties";


    @Override
    public void initialize() {
        //加载响应头信息配置
        String filePath = SystemEnvironment.getBaseFolder() + File.separator + "conf" + File.separator + RESPONSE_HEADER_PROPERTIES_FILE;
        LOGGER.info("加载响应头信息配置！文件路径："+filePath);
        File responseHeaderFile = new File(filePath);
        if(responseHeaderFile.exists()){
            SystemProperties.getInstance().putResponseHeader(PropertiesLoader.load(responseHeaderFile));
        }
    }
}
