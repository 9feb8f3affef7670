package com.rentedex.ctp.common.htmltopdf.interceptor;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

/**
 * 读尽转换进程的一个输出流（标准输出或错误输出）并记入日志，免得进程因缓冲区写满而停住。
 */
public class HtmlToPdfInterceptor extends Thread {

    private static final Log LOG = CtpLogFactory.getLog(HtmlToPdfInterceptor.class);

    private final InputStream is;

    public HtmlToPdfInterceptor(InputStream is) {
        this.is = is;
    }

    @Override
    public void run() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                LOG.info(line);
            }
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }
}
