package com.rentedex.ctp.user.api.avoidlogin;

import com.rentedex.ctp.user.annotation.CtpUserComment;
import com.rentedex.ctp.user.api.CtpSsoAvoidLoginBaseService;
import com.rentedex.ctp.user.dto.CtpAvoidLoginUserInfoDto;
import com.rentedex.ctp.user.dto.CtpUserSpiAvoidLoginClientModeDto;
import com.rentedex.ctp.user.exception.CtpUserSpiSsoException;

/**
 * 客户端直接免登， 调用入参为 dto 对象。
 *
 */
@CtpUserComment("客户端直接免登")
public interface CtpAvoidLoginClientModeProviderService extends CtpSsoAvoidLoginBaseService {

    /**
     * 免登前对客户端数据进行校验
     *
     * @param dto 客户端传入的数据
     * @throws CtpUserSpiSsoException 参数验证不通过
     */
    @CtpUserComment("参数验证, 如果验证失败，抛出 CtpUserSpiSsoException 异常")
    public void preCheck(CtpUserSpiAvoidLoginClientModeDto dto) throws CtpUserSpiSsoException;

    /**
     * 获取用户信息， 获取到 CtpAvoidLoginUserInfoDto 对象
     *
     */
    @CtpUserComment("获取用户信息")
    public CtpAvoidLoginUserInfoDto getUserInfo(CtpUserSpiAvoidLoginClientModeDto dto);
}
