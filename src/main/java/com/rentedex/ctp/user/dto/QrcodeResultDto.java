/*
 * Reports a QR code's login state and the user tied to it; a new instance starts as GENERATED with
 * no user.
 */
package com.rentedex.ctp.user.dto;

import com.rentedex.boot.annotation.DtoAttribute;
import com.rentedex.ctp.user.enums.QrcodeStatusEnum;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class QrcodeResultDto implements Serializable {

    @DtoAttribute("状态")
    private QrcodeStatusEnum status = QrcodeStatusEnum.GENERATED;
    @DtoAttribute("预制扫码人")
    private Long userId;
}
