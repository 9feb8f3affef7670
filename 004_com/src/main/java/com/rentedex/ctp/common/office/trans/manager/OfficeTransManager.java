/*
 * Declares operations for generating and cleaning output for a file id, checking whether output
 * exists, building a source download URL, and reporting the output path and maximum file size.
 */
package com.rentedex.ctp.common.office.trans.manager;

import java.util.Date;

public interface OfficeTransManager {

    public void generate(long fileId, Date createdDate,
            boolean isOffice);

    public void visit(long fileId);

    public void clean();

    public void clean(long fileId, String outputPath);

    public boolean isExist(long fileId, String outputPath);

    String buildSourceDownloadUrl(long fileId);

    public String getOutputPath();

    public long getFileMaxSize();

}
