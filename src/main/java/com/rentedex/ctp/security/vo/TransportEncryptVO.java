/*
 * Serializable bean pairing a transport encryption flag and mode code with an EncryptActionVO of
 * per-category settings for the address book.
 */
package com.rentedex.ctp.security.vo;

import java.io.Serializable;

public class TransportEncryptVO implements Serializable {
    private static final long serialVersionUID = 4023309599481947191L;

    /**
     * Boxed Boolean, so null is a third state besides true and false.
     */
    private Boolean enable;
    private Integer encryptMode;
    private EncryptActionVO addressBook;

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Integer getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(Integer encryptMode) {
        this.encryptMode = encryptMode;
    }

    public EncryptActionVO getAddressBook() {
        return addressBook;
    }

    public void setAddressBook(EncryptActionVO addressBook) {
        this.addressBook = addressBook;
    }
}
