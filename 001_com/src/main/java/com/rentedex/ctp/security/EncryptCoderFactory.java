/*
 * Chooses the EncryptCoder to use, either from the stored encryption settings plus a requested
 * action (for encrypting) or from the algorithm mark at the start of ciphertext (for decrypting).
 * Settings are parsed from the "encrypt_data" system config on every call. A generated default is
 * used when that value is empty, has no modules, or asks for mode 3 without the "encrypt_machine"
 * plugin. In mode 3 a driver class named in system config is loaded by reflection and kept in a
 * static field shared by every caller. Failed mark lookups fall back to EMPTY_CODER, while a
 * driver that cannot be loaded surfaces as CoderException.
 */
package com.rentedex.ctp.security;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.security.algorithm.AbstractEncryptCoder;
import com.rentedex.ctp.security.driver.EncryptMachineDriver;
import com.rentedex.ctp.security.vo.DataEncryptVO;
import com.rentedex.ctp.security.vo.EncryptActionVO;
import com.rentedex.ctp.security.vo.EncryptModuleVO;
import com.rentedex.ctp.security.vo.MachineConnectVO;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;

/**
 * 加密器工厂：根据加密动作或密文头部获取加密器
 */
public class EncryptCoderFactory {
    private final static Log LOGGER = CtpLogFactory.getLog(EncryptCoderFactory.class);

    /**
     * Shared across all callers and reused by getDriver only while its class name still equals the
     * configured driver name; a configuration change causes a fresh instance to be created.
     */
    private static EncryptMachineDriver MACHINE_DRIVER;
    private static EncryptCoderFactory instance;

    private EncryptCoderFactory() {
    }

    /**
     * Creates the single instance on first call; every later call returns that same object.
     */
    public static EncryptCoderFactory getInstance() {
        if (Objects.isNull(instance)) {
            instance = new EncryptCoderFactory();
        }
        return instance;
    }

    /**
     * 【application】根据密文获得加密器,用于字节流解码
     *
     * @param bytes 密文
     */
    public EncryptCoder getByCipher(byte[] bytes) throws CoderException {
        // Ciphertext whose leading bytes match no known mark is decoded with EMPTY_CODER.
        EncryptCoder defaultCoder = EncryptAlgorithmEnum.EMPTY_CODER.getEncryptCoder();
        return getCipherEncryptCoder(bytes, defaultCoder);
    }

    /**
     * 【application】根据密文获得加密器,用于字段解码
     *
     * @param string 密文
     */
    public EncryptCoder getByCipher(String string) throws CoderException {
        // Same fallback as the byte variant, but the header may be either a raw mark or a
        // Base64-encoded one.
        EncryptCoder defaultCoder = EncryptAlgorithmEnum.EMPTY_CODER.getEncryptCoder();
        return getCipherEncryptCoder(string, defaultCoder);
    }

    /**
     * 根据加密动作获得加密器
     *
     * @param actionEnum 加密动作
     */
    public EncryptCoder getByEncryptActionEnum(EncryptActionEnum actionEnum) throws CoderException {
        // Read before the null check so an unconfigured system still yields default modules rather
        // than null.
        DataEncryptVO dataEncryptConfig = getDataEncryptConfig();
        List<EncryptModuleVO> encryptModules = dataEncryptConfig.getEncryptModules();
        // 参数异常
        if (Objects.isNull(actionEnum) || Objects.isNull(encryptModules)) {
            // A null action or missing module list means nothing is encrypted.
            return EncryptAlgorithmEnum.EMPTY_CODER.getEncryptCoder();
        }
        // Yields "disable" when no module lists this action, so the checks below then return
        // EMPTY_CODER.
        String configValue = getConfig(encryptModules, actionEnum);
        // 中级算法仅用于加密附件
        if (Objects.equals(actionEnum, EncryptActionEnum.ENCRYPT_ATTACHMENT) && Objects.equals("middle",
                configValue)) {
            // "middle" is honoured only for attachments; for any other action it is not "enable"
            // and falls through to the empty coder.
            return EncryptAlgorithmEnum.SYS_XOR_V_2.getEncryptCoder();
        }
        // 未启用时不加密
        if (!Strings.equals("enable", configValue)) {
            return EncryptAlgorithmEnum.EMPTY_CODER.getEncryptCoder();
        }
        Integer encryptMode = dataEncryptConfig.getEncryptMode();
        // Mode 3 needs a loaded driver, and getDriver may throw CoderException here if the driver
        // class cannot be instantiated.
        if (Strings.equals(3, encryptMode)) {
            // 密码机模式使用驱动标识作为算法后缀
            EncryptMachineDriver driver = getDriver();
            String id = driver.id();
            // The driver's id becomes the algorithm suffix, so the chosen algorithm depends on
            // which machine driver is configured.
            return ActionAlgorithmUtil.getActionAlgorithm(actionEnum, id);
        } else {
            // Modes other than 3 pass their number as text, e.g. mode 2 gives the suffix "2".
            return ActionAlgorithmUtil.getActionAlgorithm(actionEnum, String.valueOf(encryptMode));
        }
    }

    /**
     * Reports whether the configured encryption machine is reachable, naming its supplier on
     * success and giving a localized message otherwise; exceptions are logged and never propagate.
     */
    public MachineConnectVO getMachineConnect() {
        MachineConnectVO machineConnectVO = new MachineConnectVO();
        // Starts as "failed" so that both the refused-connection and exception paths keep that
        // status without setting it again.
        machineConnectVO.setStatus("failed");
        try {
            EncryptMachineDriver machineInterface = getDriver();
            if (machineInterface.connect()) {
                machineConnectVO.setStatus("success");
                String supplierName = machineInterface.supplierName();
                machineConnectVO.setAlertMessage(supplierName);
            } else {
                machineConnectVO.setAlertMessage(ResourceUtil.getString("dataEncryption.connect.failed"));
            }
        } catch (Exception e) {
            LOGGER.error(e);
            machineConnectVO.setAlertMessage(ResourceUtil.getString("dataEncryption.unavailable"));
        }
        return machineConnectVO;
    }

    private EncryptMachineDriver getDriver() throws CoderException {
        String config = SecurityHelper.getSystemConfig().get(EncryptConsts.ENCRYPT_MACHINE_DRIVER_KEY);
        // The cached driver is returned only if its concrete class name equals the configured
        // value; a blank config therefore never matches and goes through the default branch.
        if (Objects.nonNull(MACHINE_DRIVER) && Strings.equals(MACHINE_DRIVER.getClass().getName(), config)) {
            return MACHINE_DRIVER;
        }
        if (Strings.isBlank(config)) {
            // 未配置时取第一个默认驱动
            config = EncryptConsts.DEFAULT_ENCRYPT_MACHINE_DRIVER[0];
            // Writes the default back to system config so the next call finds the same name and
            // reuses the cached driver.
            SecurityHelper.getSystemConfig().update(EncryptConsts.ENCRYPT_MACHINE_DRIVER_KEY, config);
        }
        initMachineDriver(config);
        return MACHINE_DRIVER;
    }

    private static void initMachineDriver(String config) throws CoderException {
        try {
            // The configured value must be a fully qualified class name with a public no-argument
            // constructor that implements EncryptMachineDriver.
            Class<?> driverClass = Class.forName(config);
            MACHINE_DRIVER = (EncryptMachineDriver) driverClass.newInstance();
        } catch (Exception e) {
            LOGGER.error(String.format("encryptor driver load failed, driver class：[%s]", config), e);
            // If loading, construction or the cast fails, MACHINE_DRIVER is left as it was before
            // and callers receive this exception instead.
            throw new CoderException("encryptor driver load failed");
        }
    }

    /**
     * 获得加密器模块配置
     */
    public DataEncryptVO getDataEncryptConfig() {
        // Parsed again on every call, so the salary override below acts on a fresh object each
        // time and never persists.
        String config = SecurityHelper.getSystemConfig().get("encrypt_data");
        if (Strings.isEmpty(config)) {
            return generateDefault();
        }
        DataEncryptVO dataEncryptVO = (DataEncryptVO) JSONUtil.parseJSONString(config, DataEncryptVO.class);
        // 如果为密码机模式且不包含密码机插件则使用默认配置
        if (Objects.equals(dataEncryptVO.getEncryptMode(), 3) && !AppContext.hasPlugin("encrypt_machine")) {
            return generateDefault();
        }
        List<EncryptModuleVO> encryptModules = dataEncryptVO.getEncryptModules();
        // A parsed config with no modules is replaced wholesale by the default rather than merged
        // with it.
        if (Strings.isEmpty(encryptModules)) {
            return generateDefault();
        }
        //薪资部分：安装薪资插件时为enable，否则为disable
        encryptModules.forEach(encryptModuleVO -> {
            Integer moduleId = encryptModuleVO.getModuleId();
            // Only module 2's salary switch is overridden; whatever value is stored is ignored in
            // favour of plugin presence.
            if (Objects.equals(moduleId, 2)) {
                encryptModuleVO.getEncryptAction().setSalary("disable");
                if (AppContext.hasPlugin("salary")) {
                    encryptModuleVO.getEncryptAction().setSalary("enable");
                }
            }
        });

        return dataEncryptVO;
    }

    /**
     * 密码机模式（模式3）下且签名数据开关为enable。
     *
     * @return boolean
     */
    public static boolean enableSignature() {
        // True only when mode is 3 and the module listing SIGNATURE_DATA has it set to "enable".
        DataEncryptVO dataEncryptConfig = getInstance().getDataEncryptConfig();
        return Objects.equals(3, dataEncryptConfig.getEncryptMode())
                && Objects.equals(getConfig(dataEncryptConfig.getEncryptModules(), EncryptActionEnum.SIGNATURE_DATA
        ), "enable");
    }

    /**
     *
     * 获取当前功能的开关状态
     * @param  actionEnum  加密功能枚举
     * @return boolean
     */
    public static boolean actionSwitch(EncryptActionEnum actionEnum) {
        // A null action reads as switched off without loading any configuration.
        if (Objects.isNull(actionEnum)) {
            return false;
        }
        DataEncryptVO dataEncryptConfig = getInstance().getDataEncryptConfig();
        String configValue = getConfig(dataEncryptConfig.getEncryptModules(), actionEnum);
        // Only the exact value "enable" counts; "middle" and any other value give false.
        return Objects.equals("enable", configValue);
    }

    private static String getConfig(List<EncryptModuleVO> encryptModuleList, EncryptActionEnum encryptActionEnum) {
        // Any input that cannot be resolved yields "disable", so callers never receive null from
        // this method.
        if (Strings.isEmpty(encryptModuleList) || Objects.isNull(encryptActionEnum)) {
            return "disable";
        }
        for (EncryptModuleVO encryptModuleVO : encryptModuleList) {
            List<EncryptActionEnum> listByModuleId = EncryptActionEnum.getListByModuleId(
                    encryptModuleVO.getModuleId());
            // Each module id maps to its own list of actions; the first module whose list holds
            // the action decides the result.
            boolean anyMatch = listByModuleId.stream().anyMatch(encryptActionEnum::equals);
            if (anyMatch) {
                // The enum constant chooses which field of the module's EncryptActionVO to read.
                return encryptActionEnum.getConfig(encryptModuleVO.getEncryptAction());
            }
        }
        // Reached when no module lists the action.
        return "disable";
    }

    /**
     * 生成默认的encryptVO对象。
     */
    private DataEncryptVO generateDefault() {
        DataEncryptVO encryptVO = new DataEncryptVO();
        // Mode 1 is the baseline; it switches to 2 only when SecurityHelper reports GM enabled.
        encryptVO.setEncryptMode(1);
        boolean passwordEnable = SecurityHelper.isGmEnabled();
        if (passwordEnable) {
            encryptVO.setEncryptMode(2);
        }
        encryptVO.setEncryptModules(new ArrayList<>(3));
        EncryptModuleVO systemModule = new EncryptModuleVO();
        systemModule.setModuleId(1);
        systemModule.setEncryptAction(new EncryptActionVO());
        systemModule.getEncryptAction().setUserPassword("enable");
        // The legacy "attach_encrypt" setting seeds the attachment switch: "no" gives disable,
        // "high" gives enable, "middle" is kept as is, and any other value stays disable.
        String attachment = SecurityHelper.getSystemConfig().get("attach_encrypt");
        systemModule.getEncryptAction().setAttachment("disable");
        if (Strings.isNotBlank(attachment)) {
            if ("no".equals(attachment)) {
                systemModule.getEncryptAction().setAttachment("disable");
            }
            if ("high".equals(attachment)) {
                systemModule.getEncryptAction().setAttachment("enable");
            }
            if ("middle".equals(attachment)) {
                // Stored as "middle" so that getByEncryptActionEnum can map attachments to
                // SYS_XOR_V_2.
                systemModule.getEncryptAction().setAttachment(attachment);
            }
        }
        systemModule.getEncryptAction().setText("disable");
        systemModule.getEncryptAction().setAppLog("disable");
        encryptVO.getEncryptModules().add(systemModule);

        EncryptModuleVO secrecyModule = new EncryptModuleVO();
        secrecyModule.setModuleId(2);
        secrecyModule.setEncryptAction(new EncryptActionVO());
        secrecyModule.getEncryptAction().setSalary("disable");
        //如果存在薪资插件的情况，则默认为enable
        if (AppContext.hasPlugin("salary")) {
            // Mirrors the salary override applied to stored configs, so default and stored
            // settings agree on this switch.
            secrecyModule.getEncryptAction().setSalary("enable");
        }
        secrecyModule.getEncryptAction().setIDCard("disable");
        secrecyModule.getEncryptAction().setOfficePhone("disable");
        secrecyModule.getEncryptAction().setCellPhone("disable");
        secrecyModule.getEncryptAction().setEmail("disable");
        encryptVO.getEncryptModules().add(secrecyModule);

        EncryptModuleVO signatureModule = new EncryptModuleVO();
        signatureModule.setModuleId(3);
        signatureModule.setEncryptAction(new EncryptActionVO());
        signatureModule.getEncryptAction().setSignatureData("disable");
        // Lists the modes offered for selection; 3 is added only when the encryption machine
        // plugin is present.
        List<Integer> modeEnums = Stream.of(1, 2).collect(Collectors.toList());
        if (AppContext.hasPlugin("encrypt_machine")) {
            modeEnums.add(3);
        }
        encryptVO.getEncryptModules().add(signatureModule);
        encryptVO.setEncryptModeEnums(modeEnums);
        return encryptVO;
    }

    private EncryptCoder getCipherEncryptCoder(byte[] bytes, EncryptCoder defaultCoder) {
        // Empty input has no header to inspect.
        if (bytes.length == 0) {
            return defaultCoder;
        }
        Charset charset = AbstractEncryptCoder.DEFAULT_CHARSET;
        // The longest mark, as bytes in the coder charset, rounded up to a multiple of 4; a
        // 31-byte mark would become 32.
        int maxHeaderLen = EncryptAlgorithmEnum.maxLengthMark().getBytes(charset).length;
        int multiple = maxHeaderLen % 4;
        if (multiple != 0) {
            maxHeaderLen = maxHeaderLen + (4 - multiple);
        }
        // 防止数组越界
        int length = Math.min(maxHeaderLen, bytes.length);
        byte[] header = new byte[length];
        // Only the leading bytes are decoded to text; the rest of the ciphertext is never
        // converted.
        System.arraycopy(bytes, 0, header, 0, length);
        String headerMark = new String(header, charset);
        try {
            // Matches a raw mark prefix first, then tries Base64 decoding of the header.
            return EncryptAlgorithmEnum.getEncryptCoderByMark(headerMark);
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.warn(String.format("headerMark[%s] match failed,use default", headerMark));
            }
            // Any mismatch, including bad Base64 or an unknown decoded header, falls back silently
            // to the default coder.
            return defaultCoder;
        }
    }

    private EncryptCoder getCipherEncryptCoder(String string, EncryptCoder defaultCoder) {
        if (Strings.isBlank(string)) {
            return defaultCoder;
        }
        // Fields may hold a Base64 form of the header, so the window is sized by the encoded
        // length of the longest mark.
        byte[] maxHeaderBytes = EncryptAlgorithmEnum.maxLengthMark().getBytes(StandardCharsets.UTF_8);
        String maxHeaderToBase64 = Base64.getEncoder().encodeToString(maxHeaderBytes);
        // Base64 turns every 3 input bytes into 4 characters, so a 31-byte mark encodes to 44
        // characters.
        int maxHeaderLen = maxHeaderToBase64.length();
        int multiple = maxHeaderLen % 4;
        if (multiple != 0) {
            maxHeaderLen = maxHeaderLen + (4 - multiple);
        }
        // 防止字符串越界
        int length = Math.min(maxHeaderLen, string.length());
        String headerMark = string.substring(0, length);
        try {
            // A window shorter than the full size whose length is not a multiple of 4 is rejected
            // before decoding and ends in the fallback below.
            return EncryptAlgorithmEnum.getEncryptCoderByMark(headerMark);
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.warn(String.format("headerMark[%s] match failed,use default", headerMark), e);
            }
            // Any failure to match, including a Base64 decode error, returns the default coder
            // instead of throwing.
            return defaultCoder;
        }
    }
}
