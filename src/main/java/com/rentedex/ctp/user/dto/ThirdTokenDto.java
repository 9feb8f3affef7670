/*
 * Serializable, mutable pair that links innerUserId to thirdToken for saving. It can be built
 * through the Lombok builder or either constructor.
 */
package com.rentedex.ctp.user.dto;

import com.rentedex.ctp.user.annotation.CtpUserComment;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@CtpUserComment("三方 token 保存 DTO")
@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ThirdTokenDto implements Serializable {

    private String innerUserId;

    private String thirdToken;
}
