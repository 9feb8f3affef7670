/*
 * Lists the kinds of data that can be encrypted. Each has a numeric id and a getter that reads
 * that kind's setting from an EncryptActionVO. The actions are grouped into system, secrecy and
 * signature modules, which the algorithm-mapping builder and callers that pick a module by number
 * use to address many actions at once.
 */
package com.rentedex.ctp.security;

import com.rentedex.ctp.security.vo.EncryptActionVO;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum EncryptActionEnum {

    // 密码
    ENCRYPT_PWD(0, EncryptActionVO::getUserPassword),
    // 文档中心内容
    ENCRYPT_TEXT(1, EncryptActionVO::getText),
    // 附件加密
    ENCRYPT_ATTACHMENT(2, EncryptActionVO::getAttachment),
    // 密级数据
    @Deprecated
    ENCRYPT_SECRECY(3, EncryptActionVO::getSecrecy),
    // 数据库日志
    ENCRYPT_APP_LOG(4, EncryptActionVO::getAppLog),
    // 签章数据
    SIGNATURE_DATA(5, EncryptActionVO::getSignatureData),
    // 核心人力数据
    ENCRYPT_SALARY(6, EncryptActionVO::getSalary),
    // 身份证号
    ENCRYPT_ID_CARD(7, EncryptActionVO::getIDCard),
    // 办公电话
    ENCRYPT_OFFICE_PHONE(8, EncryptActionVO::getOfficePhone),
    // 手机号
    ENCRYPT_CELL_PHONE(9, EncryptActionVO::getCellPhone),
    // 邮箱
    ENCRYPT_EMAIL(10, EncryptActionVO::getEmail);

    private int id;

    /**
     * Always equal to name(); it is set in the constructor.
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
     * Returns "disable" when no VO is given; otherwise it returns the getter's result, e.g.
     * ENCRYPT_EMAIL yields the VO's getEmail() value.
     */
    public String getConfig(EncryptActionVO encryptActionVO) {
        if (Objects.isNull(this.config) || Objects.isNull(encryptActionVO)) {
            return "disable";
        }
        return config.apply(encryptActionVO);
    }

    EncryptActionEnum(int id, Function<EncryptActionVO, String> function) {
        this.id = id;
        this.config = function;
        this.value = this.name();
    }

    /**
     * Each module method builds a fresh list on every call.
     */
    public static List<EncryptActionEnum> systemModule() {
        return Stream.of(ENCRYPT_PWD, ENCRYPT_TEXT, ENCRYPT_ATTACHMENT, ENCRYPT_APP_LOG).collect(Collectors.toList());
    }

    public static List<EncryptActionEnum> secrecyModule() {
        return Stream.of(ENCRYPT_SALARY, ENCRYPT_ID_CARD, ENCRYPT_OFFICE_PHONE, ENCRYPT_CELL_PHONE, ENCRYPT_EMAIL).collect(Collectors.toList());
    }

    public static List<EncryptActionEnum> signatureModule() {
        return Stream.of(SIGNATURE_DATA).collect(Collectors.toList());
    }

    /**
     * Module ids are 1 for system, 2 for secrecy and 3 for signature. Any other id, including 0,
     * gives an empty list, and ENCRYPT_SECRECY is returned for no id.
     */
    public static List<EncryptActionEnum> getListByModuleId(int id) {
        if (Objects.equals(id, 1)) {
            return systemModule();
        } else if (Objects.equals(id, 2)) {
            return secrecyModule();
        } else if (Objects.equals(id, 3)) {
            return (signatureModule());
        }
        return Collections.emptyList();
    }
}
