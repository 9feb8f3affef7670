package com.rentedex.ctp.user.api.qrcode;

import com.rentedex.ctp.user.dto.CtpLoginQrCodeDto;
import com.rentedex.ctp.user.dto.QrcodeResultDto;

/**
 * 登录页面及 PC 端首页（左树菜单）二维码获取的接口能力
 *
 */
public abstract class AbstractLoginQrCodeService {
    /**
     * 通道标记，系统中使用
     */
    public abstract String getQrCodeAuthenticationType();

    /**
     * 获取二维码
     *
     */
    public abstract CtpLoginQrCodeDto generateQrCode();

    /**
     * 根据 qrCodeId 获取扫码结果
     *
     * @param qrCodeId 二维码标识
     * @return QrcodeResultDto
     */
    public abstract QrcodeResultDto roundScanResult(String qrCodeId);
}
