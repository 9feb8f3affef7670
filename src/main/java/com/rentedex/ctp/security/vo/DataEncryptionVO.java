/*
 * Serializable bean that bundles three separate settings objects (storage encryption, transport
 * encryption and transport encryption configuration) behind plain getters and setters, with no
 * defaults or checks, so each part may be null until set.
 */
package com.rentedex.ctp.security.vo;

import java.io.Serializable;

public class DataEncryptionVO implements Serializable {
    private static final long serialVersionUID = -4643141172742199774L;
    private StorageEncryptVO storageEncrypt;
    /**
     * transportEncrypt and transportEncryptCfg are distinct types held side by side; setting one
     * does not touch the other.
     */
    private TransportEncryptVO transportEncrypt;
    private TransportEncryptCfgVO transportEncryptCfg;

    public StorageEncryptVO getStorageEncrypt() {
        return storageEncrypt;
    }

    public void setStorageEncrypt(StorageEncryptVO storageEncrypt) {
        this.storageEncrypt = storageEncrypt;
    }

    public TransportEncryptVO getTransportEncrypt() {
        return transportEncrypt;
    }

    public void setTransportEncrypt(TransportEncryptVO transportEncrypt) {
        this.transportEncrypt = transportEncrypt;
    }

    public TransportEncryptCfgVO getTransportEncryptCfg() {
        return transportEncryptCfg;
    }

    public void setTransportEncryptCfg(TransportEncryptCfgVO transportEncryptCfg) {
        this.transportEncryptCfg = transportEncryptCfg;
    }
}
