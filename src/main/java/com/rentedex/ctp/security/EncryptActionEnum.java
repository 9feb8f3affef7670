/*
 * Lists the data categories that can be encrypted, each with a fixed numeric id and a getter that
 * reads that category's setting from an EncryptActionVO. Static methods return fixed groupings of
 * constants, such as system, secrecy, signature and transport. getListByModuleId maps module ids 1
 * to 3 onto the first three groupings.
 */
package com.rentedex.ctp.security;

import com.rentedex.ctp.security.vo.EncryptActionVO;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 枚举值带排序值, 勿改.
 *
 */
public enum EncryptActionEnum {

  // 用户口令
  ENCRYPT_PWD(0, EncryptActionVO::getUserPassword),
  // 文本
  ENCRYPT_TEXT(1, EncryptActionVO::getText),
  // 附件
  ENCRYPT_ATTACHMENT(2, EncryptActionVO::getAttachment),
  // 保密要素
  @Deprecated ENCRYPT_SECRECY(3, EncryptActionVO::getSecrecy),
  // 应用存储
  ENCRYPT_APP_LOG(4, EncryptActionVO::getAppLog),
  // 签章
  SIGNATURE_DATA(5, EncryptActionVO::getSignatureData),
  // 工资数据
  ENCRYPT_SALARY(6, EncryptActionVO::getSalary),

  ENCRYPT_ID_CARD(7, EncryptActionVO::getIDCard),

  ENCRYPT_OFFICE_PHONE(8, EncryptActionVO::getOfficePhone),

  ENCRYPT_CELL_PHONE(9, EncryptActionVO::getCellPhone),

  ENCRYPT_EMAIL(10, EncryptActionVO::getEmail),

  HOME_ADDRESS(11, EncryptActionVO::getHomeAddress),

  SOCIAL_SECURITY_ACCOUNT(12, EncryptActionVO::getSocialSecurityAccount);

  private int id;

  /**
   * Always equals name(), since the constructor sets it from there.
   */
  private String value;

  private Function<EncryptActionVO, String> config;

  public String getValue() {
    return value;
  }

  public int getId() {
    return id;
  }

  /**
   * Returns "disable" when no VO is given; every declared constant passes a getter, so config
   * itself is never null here. Otherwise the result is whatever the getter returns, which may be
   * null.
   */
  public String getConfig(EncryptActionVO encryptActionVO) {
    if (Objects.isNull(config) || Objects.isNull(encryptActionVO)) {
      return "disable";
    }
    return config.apply(encryptActionVO);
  }

  EncryptActionEnum(int id, Function<EncryptActionVO, String> function) {
    this.id = id;
    this.config = function;
    this.value = name();
  }

  /**
   * Each call builds a new list, so callers may modify it without affecting other calls.
   */
  public static List<EncryptActionEnum> systemModule() {
    return Stream.of(ENCRYPT_PWD, ENCRYPT_TEXT, ENCRYPT_ATTACHMENT, ENCRYPT_APP_LOG).collect(Collectors.toList());
  }

  public static List<EncryptActionEnum> secrecyModule() {
    // ENCRYPT_SECRECY, though marked deprecated, is absent here, so buildDefaultAlgorithmMapping
    // gives it no algorithm.
    return Stream.of(ENCRYPT_SALARY, ENCRYPT_ID_CARD, ENCRYPT_OFFICE_PHONE, ENCRYPT_CELL_PHONE, ENCRYPT_EMAIL).collect(Collectors.toList());
  }

  public static List<EncryptActionEnum> signatureModule() {
    return Stream.of(SIGNATURE_DATA).collect(Collectors.toList());
  }

  /**
   * Not reachable through getListByModuleId; callers must ask for it by name.
   */
  public static List<EncryptActionEnum> transportEncryption() {
    return Stream.of(ENCRYPT_CELL_PHONE, ENCRYPT_OFFICE_PHONE, ENCRYPT_EMAIL, HOME_ADDRESS,
            SOCIAL_SECURITY_ACCOUNT).collect(Collectors.toList());
  }

  /**
   * Only ids 1, 2 and 3 match. Any other id, for example 0 or 4, yields an immutable empty list.
   */
  public static List<EncryptActionEnum> getListByModuleId(int id) {
    if (Objects.equals(id, 1)) {
      return systemModule();
    }
    if (Objects.equals(id, 2)) {
      return secrecyModule();
    }
    if (Objects.equals(id, 3)) {
      return signatureModule();
    }
    return Collections.emptyList();
  }
}
