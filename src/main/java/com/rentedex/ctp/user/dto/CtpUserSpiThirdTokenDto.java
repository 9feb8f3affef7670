/*
 * Serializable holder for an external token, its lifetime and extra parameters, created through
 * the builder or constructors and changed through per-field setters.
 */
package com.rentedex.ctp.user.dto;

import com.rentedex.ctp.user.annotation.CtpUserComment;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Map;

@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@CtpUserComment("三方 token 保存 DTO")
public class CtpUserSpiThirdTokenDto implements Serializable {

    @Getter
    @Setter
    @CtpUserComment("待缓存的三方 token")
    private String thirdToken;

    /**
     * Boxed Long, so a lifetime that is not set is null rather than zero.
     */
    @Getter
    @Setter
    @CtpUserComment("过期时间_秒")
    private Long expired;

    @Getter
    @Setter
    @CtpUserComment("扩展参数")
    private Map<String, Object> extData;

}
