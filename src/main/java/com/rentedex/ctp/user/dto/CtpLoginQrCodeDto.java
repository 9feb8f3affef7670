/*
 * Transport object for a generated login QR code: the encoded value, a business id, an expiry
 * time, a storage key and the image as Base64 text. It has only plain getters and setters, and no
 * field is validated or derived.
 */
package com.rentedex.ctp.user.dto;

import com.rentedex.boot.annotation.DtoAttribute;
import com.rentedex.boot.annotation.DtoInfo;
import com.rentedex.boot.transport.BaseDto;

import java.util.Date;

@DtoInfo("二维码生成")
public class CtpLoginQrCodeDto extends BaseDto {


    private static final long serialVersionUID = 2565302127531211448L;

    @DtoAttribute("二维码值")
    private String qrValue;

    @DtoAttribute("业务id")
    private Long objectId;

    /**
     * Date is mutable, and the getter and setter pass the same instance without copying it.
     * Changing the Date outside this object also changes this object's expiry.
     */
    @DtoAttribute("过期时间")
    private Date expireTime;

    @DtoAttribute("二维码存储的storageKey")
    private String storageKey;

    @DtoAttribute("二维码base64数据")
    private String imageStr;

    public String getQrValue() {
        return qrValue;
    }

    public Long getObjectId() {
        return objectId;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public String getStorageKey() {
        return storageKey;
    }

    public String getImageStr() {
        return imageStr;
    }

    public void setQrValue(String qrValue) {
        this.qrValue = qrValue;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    public void setStorageKey(String storageKey) {
        this.storageKey = storageKey;
    }

    public void setImageStr(String imageStr) {
        this.imageStr = imageStr;
    }
}
