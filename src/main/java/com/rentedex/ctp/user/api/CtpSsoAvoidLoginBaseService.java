package com.rentedex.ctp.user.api;

import com.rentedex.ctp.user.annotation.CtpUserComment;

/**
 * CtpUser 扩展 SPI, 第三方免登基类，定义其"免登"类型。
 * 必须定义其免登类型, 此属性用于第三方免登。
 *
 */
public interface CtpSsoAvoidLoginBaseService {

    /**
     * Agreed with the third party and must be unique across implementations.
     */
    @CtpUserComment("返回客户端标识，双方约定的唯一 type")
    String getClientId();

    /**
     * 第三方免登标识的分隔符
     */
    String TAG = "[avoid]";
}
