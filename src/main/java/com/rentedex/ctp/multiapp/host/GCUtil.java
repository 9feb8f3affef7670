/*
 * Triggers a full System.gc() at most once every 30 minutes and logs how much used heap the
 * collection freed, formatted in B, KB, MB or GB. Calls inside that interval return without
 * collecting.
 */
package com.rentedex.ctp.multiapp.host;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GCUtil {
	
	private static final Log logger = LogFactory.getLog(GCUtil.class);
	
    private static final long ONE_KB=1024;
    private static final long ONE_MB=ONE_KB * ONE_KB;
    private static final long ONE_GB=ONE_KB * ONE_KB * ONE_KB;
    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    private static final long minInterval = 30*60*1000;
	
	public static final void gc(){
		
		synchronized(lastGcTimeMillis){
			if(System.currentTimeMillis()-lastGcTimeMillis <minInterval)
				return;
		
			lastGcTimeMillis = System.currentTimeMillis();
		}
		try{
			Runtime rt = Runtime.getRuntime();
			long currentUsedMemory0 = rt.totalMemory() - rt.freeMemory();
			System.gc();
			long currentUsedMemory1 = rt.totalMemory() - rt.freeMemory();
			// If used memory grew during the call, the difference is negative, formatFileSize
			// throws, and the catch below drops the log line.
			logger.info("System.gc() : " + formatFileSize(currentUsedMemory0-currentUsedMemory1,false));
		}
		catch(Throwable e) {}
	
	}
    /**
     * 最后一次进行原始GC的时间
     */
    private static transient Long lastGcTimeMillis = 0l;
	
    /**
     * 格式化文件大小显示
     * 
     * 例如：fileSize=10, 显示为 10 B
     * 例如：fileSize=1200, 显示为 1.17 KB
     * 例如：fileSize=1024^2*2, 显示为 2 MB
     * 
     * @param fileSize
     * @return 例如：10B，1.17MB，1MB
     */
    private static String formatFileSize(long fileSize, boolean isUseMinValue) {
        if(fileSize < 0) {
            throw new ArithmeticException("fileSize less than zero");
        }
        String result = "";
        Locale locale = Locale.getDefault();
        NumberFormat format = NumberFormat.getInstance(locale);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(0);
        // Picks the largest unit the size reaches and divides by it, with at most two decimals in
        // the default locale: 1,572,864 bytes gives 1,572,864 / 1,048,576 = 1.5 MB.
        if(fileSize >= ONE_GB) {
            float filesize = fileSize / new Long(ONE_GB).floatValue();
            result = format.format(filesize) + " GB";
        }
        else if(fileSize >= ONE_MB) {
            float filesize = fileSize /new Long(ONE_MB).floatValue();
            result = format.format(filesize) + " MB";
        }
        else if(fileSize >= ONE_KB) {
            float filesize = fileSize / new Long(ONE_KB).floatValue();
            result = format.format(filesize) + " KB";
        }
        else if(fileSize == 0) {
            // Zero is shown as 0 KB rather than 0 B; with isUseMinValue, any size from 1 to 1023
            // bytes becomes 1 KB.
            result = "0 KB";
        }
        else {
        	if(isUseMinValue)
        		result = "1 KB";
        	else
        		result = format.format(fileSize) + " B";
        }
        return result;
    }
    
}
