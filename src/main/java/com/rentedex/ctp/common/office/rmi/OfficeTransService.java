/*
 * Contract for a document conversion service: HTML or PDF output, watermarking, and choice of the
 * conversion provider by an integer code such as the two constants here.
 */
package com.rentedex.ctp.common.office.rmi;

import java.util.List;

public interface OfficeTransService {

    /** 使用方式 PROVIDER_YOZO=JG * */
    public static final int PROVIDER_YOZO = 2;

    /** 使用方式 PROVIDER_ASPOSE= ASPOSE * */
    public static final int PROVIDER_ASPOSE = 3;

    void officeToHtml(List<String[]> input, List<String[]> result);

    void document2Pdf(String input, String output);

    void setProvider(int provider);

    int getProvider();
    
    public void createWatermark(String srcFileName,String pdfFile,String waterMarkName)  throws Exception ;

}
