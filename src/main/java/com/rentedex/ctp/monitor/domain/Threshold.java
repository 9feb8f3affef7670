package com.rentedex.ctp.monitor.domain;

import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.ProductVersionEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * <p>
 * Title: 临界值
 * </p>
 */
public class Threshold {

    /**
     * All five limits start at 0 and remain 0 until their setters run.
     */
    private long maxThreadsCount4Ajp = 0L;

    private long maxThreadsCount4Http = 0L;

    private long maxDBConCount = 0L;

    private long maxOldGenBytes = 0L;

    private long maxPermGenBytes = 0L;

    // 产品版本名称
    private String edition = ResourceUtil.getString(ProductEditionEnum.getCurrentProductEditionEnum()
            .getName());

    // 主版本号
    private String version =  ProductVersionEnum.getCurrentVersion().getMainVersion();

    // SP版本号
    private String spVersion =  ProductVersionEnum.getCurrentVersion().getSpVersion();

    /**
     * @return the maxThreadsCount4Ajp
     */
    public long getMaxThreadsCount4Ajp() {
        return maxThreadsCount4Ajp;
    }

    /**
     * @param maxThreadsCount4Ajp
     *            the maxThreadsCount4Ajp to set
     */
    public void setMaxThreadsCount4Ajp(long maxThreadsCount4Ajp) {
        this.maxThreadsCount4Ajp = maxThreadsCount4Ajp;
    }

    /**
     * @return the maxThreadsCount4Http
     */
    public long getMaxThreadsCount4Http() {
        return maxThreadsCount4Http;
    }

    /**
     * @param maxThreadsCount4Http
     *            the maxThreadsCount4Http to set
     */
    public void setMaxThreadsCount4Http(long maxThreadsCount4Http) {
        this.maxThreadsCount4Http = maxThreadsCount4Http;
    }

    /**
     * @return the maxDBConCount
     */
    public long getMaxDBConCount() {
        return maxDBConCount;
    }

    /**
     * @param maxDBConCount
     *            the maxDBConCount to set
     */
    public void setMaxDBConCount(long maxDBConCount) {
        this.maxDBConCount = maxDBConCount;
    }

    /**
     * @return the maxOldGenBytes
     */
    public long getMaxOldGenBytes() {
        return maxOldGenBytes;
    }

    /**
     * @param maxOldGenBytes
     *            the maxOldGenBytes to set
     */
    public void setMaxOldGenBytes(long maxOldGenBytes) {
        this.maxOldGenBytes = maxOldGenBytes;
    }

    /**
     * @return the maxPermGenBytes
     */
    public long getMaxPermGenBytes() {
        return maxPermGenBytes;
    }

    /**
     * @param maxPermGenBytes
     *            the maxPermGenBytes to set
     */
    public void setMaxPermGenBytes(long maxPermGenBytes) {
        this.maxPermGenBytes = maxPermGenBytes;
    }

    /**
     * @return the edition
     */
    public String getEdition() {
        // Filled when the object is built. The current product edition's name is used as a
        // resource key, and the looked-up string is stored rather than the enum name.
        return edition;
    }

    /**
     * @param edition
     *            the edition to set
     */
    public void setEdition(String edition) {
        this.edition = edition;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        // Read from the current product version when the object is built. Setting it changes only
        // this instance.
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the spVersion
     */
    public String getSpVersion() {
        // Read from the current product version when the object is built, like version.
        return spVersion;
    }

    /**
     * @param spVersion
     *            the spVersion to set
     */
    public void setSpVersion(String spVersion) {
        this.spVersion = spVersion;
    }

}
