/*
 * Picks the EncryptCoder for a piece of data and reads the storage and transport encryption
 * settings from system config. For decoding, the leading part of a ciphertext is matched against
 * the algorithms' header marks, with the empty coder as fallback. For encoding,
 * getDataEncryptConfig supplies the per-module switches and the mode, getConfig finds the switch
 * for an action, and the mode number or the loaded machine driver's id selects the algorithm. The
 * machine driver and the transport merge flag are static and shared by every caller; the driver is
 * reloaded whenever the configured class name changes.
 */
package com.rentedex.ctp.security;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.security.algorithm.AbstractEncryptCoder;
import com.rentedex.ctp.security.driver.EncryptMachineDriver;
import com.rentedex.ctp.security.vo.DataEncryptionVO;
import com.rentedex.ctp.security.vo.EncryptActionVO;
import com.rentedex.ctp.security.vo.EncryptModuleVO;
import com.rentedex.ctp.security.vo.MachineConnectVO;
import com.rentedex.ctp.security.vo.StorageEncryptVO;
import com.rentedex.ctp.security.vo.TransportEncryptCfgVO;
import com.rentedex.ctp.security.vo.TransportScopeGroupVO;
import com.rentedex.ctp.security.vo.TransportScopeItemVO;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;

/**
 * Settings are read again from system config on each call rather than kept; only the machine
 * driver and the transport merge flag live in static fields.
 */
public class EncryptCoderFactory {

    private static final Log LOGGER = CtpLogFactory.getLog(EncryptCoderFactory.class);

    /**
     * Cached driver; getDriver reuses it only while its class name equals the configured driver
     * class name, otherwise initMachineDriver replaces it.
     */
    private static EncryptMachineDriver MACHINE_DRIVER;

    private static EncryptCoderFactory instance;

    /**
     * Becomes true after the first XML merge of a transport config; from then on mergeFromXml
     * hands its input back unchanged, so a later XML merge happens only by calling forceMerge
     * directly.
     */
    private static Boolean TRANSPORT_MERGED = false;

    private EncryptCoderFactory() {
    }

    /**
     * Creates the single instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static EncryptCoderFactory getInstance() {
        if (Objects.isNull(instance)) {
            instance = new EncryptCoderFactory();
        }
        return instance;
    }

    /**
     * 加密字节数组密文,匹配默认{EMPTY_CODER}
     */
    public EncryptCoder getByCipher(byte[] ciphertext) throws CoderException {
        //默认算法
        EncryptCoder defaultCoder = EncryptAlgorithmEnum.EMPTY_CODER.getEncryptCoder();
        return getCipherEncryptCoder(ciphertext, defaultCoder);
    }

    /**
     * 加密字符串密文,匹配默认{EMPTY_CODER}
     */
    public EncryptCoder getByCipher(String ciphertext) throws CoderException {
        //默认算法
        EncryptCoder defaultCoder = EncryptAlgorithmEnum.EMPTY_CODER.getEncryptCoder();
        return getCipherEncryptCoder(ciphertext, defaultCoder);
    }

    /**
     * The header length in bytes is the longest known mark encoded with the default charset,
     * rounded up to a multiple of 4. For example, a 10-byte mark gives 10 % 4 = 2, so 10 + 2 = 12
     * bytes are taken, or fewer if the ciphertext is shorter. An empty array skips the lookup and
     * returns the default coder.
     */
    private EncryptCoder getCipherEncryptCoder(byte[] ciphertext, EncryptCoder defaultCoder) {
        if (ciphertext.length == 0) {
            return defaultCoder;
        }

        // 密文headerMark
        Charset charset = AbstractEncryptCoder.DEFAULT_CHARSET;
        int maxHeaderLen = EncryptAlgorithmEnum.maxLengthMark().getBytes(charset).length;
        int multiple = maxHeaderLen % 4;
        maxHeaderLen = multiple == 0 ? maxHeaderLen : maxHeaderLen + (4 - multiple);
        // 不要超过原始长度
        int length = Math.min(maxHeaderLen, ciphertext.length);
        byte[] header = new byte[length];
        System.arraycopy(ciphertext, 0, header, 0, length);

        // The whole prefix, which may hold bytes beyond the mark itself, is passed to the mark
        // lookup.
        String headerMark = new String(header, charset);
        // Any exception from the lookup, including no match, is swallowed, and the default coder
        // is returned.
        try {
            return EncryptAlgorithmEnum.getEncryptCoderByMark(headerMark);
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.warn(String.format("headerMark[%s] match failed,use default", headerMark));
            }
            return defaultCoder;
        }
    }

    /**
     * A String ciphertext is treated as Base64 text, so the header length is the Base64 length of
     * the longest mark's UTF-8 bytes. Padded Base64 output is already a multiple of 4, so the
     * rounding leaves it unchanged. For example, a 10-byte mark gives 16 characters.
     */
    private EncryptCoder getCipherEncryptCoder(String ciphertext, EncryptCoder defaultCoder) {
        if (Strings.isBlank(ciphertext)) {
            return defaultCoder;
        }

        // 密文headerMark
        byte[] maxHeaderBytes = EncryptAlgorithmEnum.maxLengthMark().getBytes(StandardCharsets.UTF_8);
        int maxHeaderLen = Base64.getEncoder().encodeToString(maxHeaderBytes).length();
        int multiple = maxHeaderLen % 4;
        maxHeaderLen = multiple == 0 ? maxHeaderLen : maxHeaderLen + (4 - multiple);
        // 不要超过原始长度
        int length = Math.min(maxHeaderLen, ciphertext.length());
        String headerMark = ciphertext.substring(0, length);
        try {
            return EncryptAlgorithmEnum.getEncryptCoderByMark(headerMark);
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.warn(String.format("headerMark[%s] match failed,use default", headerMark), e);
            }
            return defaultCoder;
        }
    }

    /**
     * 根据操作加密枚举类型获取加解密算法
     */
    public EncryptCoder getByEncryptActionEnum(EncryptActionEnum actionEnum) throws CoderException {
        // The stored config is read and parsed again on every call.
        StorageEncryptVO dataEncryptConfig = getDataEncryptConfig();
        List<EncryptModuleVO> encryptModules = dataEncryptConfig.getEncryptModules();
        // A null action or a missing module list means no encryption, without consulting the mode.
        if (Objects.isNull(actionEnum) || Objects.isNull(encryptModules)) {
            //默认算法(不加密)
            return EncryptAlgorithmEnum.EMPTY_CODER.getEncryptCoder();
        }

        String configValue = getConfig(encryptModules, actionEnum);
        // 兼容附件的 middle 配置
        if (Objects.equals(actionEnum, EncryptActionEnum.ENCRYPT_ATTACHMENT) && Objects.equals("middle", configValue)) {
            return EncryptAlgorithmEnum.SYS_XOR_V_2.getEncryptCoder();
        }

        // Any value other than exactly "enable", including the "disable" that getConfig falls back
        // to, yields the empty coder.
        if (!Strings.equals("enable", configValue)) {
            //开关未开启状态，返回不加密
            return EncryptAlgorithmEnum.EMPTY_CODER.getEncryptCoder();
        }

        Integer encryptMode = dataEncryptConfig.getEncryptMode();
        // In machine mode the algorithm key is the driver's id. For other modes it is the mode
        // number as a string, e.g. mode 2 is looked up as "2".
        if (Strings.equals(EncryptConsts.MACHINE_MODE, encryptMode)) {
            //加密机模式使用驱动ID对应的算法
            EncryptMachineDriver driver = getDriver();
            String id = driver.id();
            return ActionAlgorithmUtil.getActionAlgorithm(actionEnum, id);
        }

        return ActionAlgorithmUtil.getActionAlgorithm(actionEnum, String.valueOf(encryptMode));
    }

    /**
     * The status starts as "failed" and becomes "success" only when connect() returns true; on
     * success the message carries the supplier name, otherwise a localized failure text. A driver
     * load error or a connect exception is logged and reported through the "unavailable" message
     * rather than thrown.
     */
    public MachineConnectVO getMachineConnect() {
        MachineConnectVO machineConnectVO = new MachineConnectVO();
        machineConnectVO.setStatus("failed");
        try {
            //获取驱动连接加密机
            EncryptMachineDriver machineInterface = getDriver();
            if (machineInterface.connect()) {
                machineConnectVO.setStatus("success");
                String supplierName = machineInterface.supplierName();
                machineConnectVO.setAlertMessage(supplierName);
            } else {
                machineConnectVO.setAlertMessage(ResourceUtil.getString("dataEncryption.connect.failed"));
            }
            return machineConnectVO;
        } catch (Exception e) {
            LOGGER.error(e);
            machineConnectVO.setAlertMessage(ResourceUtil.getString("dataEncryption.unavailable"));
            return machineConnectVO;
        }
    }

    /**
     * Returns the cached driver while its class name matches the configured one. Otherwise it
     * loads the configured class. When no driver is set, the first default class name is written
     * back to system config, so later calls find it configured and can reuse the cache.
     */
    private EncryptMachineDriver getDriver() throws CoderException {
        String config = SecurityHelper.getSystemConfig().get(EncryptConsts.ENCRYPT_MACHINE_DRIVER_KEY);

        if (Objects.nonNull(MACHINE_DRIVER) && Strings.equals(MACHINE_DRIVER.getClass().getName(), config)) {
            return MACHINE_DRIVER;
        }
        if (Strings.isBlank(config)) {
            // 默认使用三未信安驱动
            config = EncryptConsts.DEFAULT_ENCRYPT_MACHINE_DRIVER[0];
            SecurityHelper.getSystemConfig().update(EncryptConsts.ENCRYPT_MACHINE_DRIVER_KEY, config);
        }

        initMachineDriver(config);
        return MACHINE_DRIVER;
    }

    /**
     * Instantiates the driver by reflection through its no-arg constructor. Any failure, such as a
     * missing class, a class that is not an EncryptMachineDriver or a constructor error, is logged
     * and rethrown as CoderException before assignment, so the previously cached driver stays in
     * place.
     */
    private static void initMachineDriver(String config) throws CoderException {
        try {
            Class<?> driverClass = Class.forName(config);
            MACHINE_DRIVER = (EncryptMachineDriver) driverClass.newInstance();
        } catch (Exception e) {
            LOGGER.error(String.format("encryptor driver load failed, driver class：[%s]", config), e);
            throw new CoderException("encryptor driver load failed");
        }
    }

    /**
     * The transport part is null when the level_protection plugin is absent.
     */
    public DataEncryptionVO getDataEncryptionCfg() {
        DataEncryptionVO dataEncryptionVO = new DataEncryptionVO();
        // 数据加密配置
        dataEncryptionVO.setStorageEncrypt(getDataEncryptConfig());
        // 传输加密
        dataEncryptionVO.setTransportEncryptCfg(getTransportConfig());
        return dataEncryptionVO;
    }

    /**
     * 通过key获取到传输加密的模式
     *
     * @param key
     * @return
     */
    public int getTransportEncryptByKey(String key) {
        // Returns 0 when the key is blank, when transport config is unavailable or has no scope
        // list, or when no item with that key has its switch on.
        if (Strings.isBlank(key)) {
            return 0;
        }
        // 获取的是当前保存的配置
        TransportEncryptCfgVO transportEncryptCfgVO = this.getTransportConfig();
        if (Objects.isNull(transportEncryptCfgVO)) {
            return 0;
        }

        if (Strings.isEmpty(transportEncryptCfgVO.getTransportScopeList())) {
            return 0;
        }

        List<TransportScopeGroupVO> transportScopeList = transportEncryptCfgVO.getTransportScopeList();
        // Searches the items of all groups and skips groups with empty item lists. With findAny,
        // if several items share the key, any one of them may decide the result.
        Optional<TransportScopeItemVO> mappedKey = transportScopeList.stream()
                .map(TransportScopeGroupVO::getTransportScopeItemList)
                .filter(Strings::isNotEmpty)
                .flatMap(Collection::stream)
                .filter(transportScopeItemVO -> Strings.equals(transportScopeItemVO.getKey(), key)).findAny();

        // The result is the configured encrypt mode number rather than a flag. The master enable
        // switch is not read here.
        if (mappedKey.isPresent() && mappedKey.get().getSwitchValue()) {
            return transportEncryptCfgVO.getEncryptMode();
        }
        // 未匹配到key对应的配置
        return 0;
    }

    /**
     * Returns null without the level_protection plugin. Otherwise it parses the stored JSON, or
     * builds a default when the JSON is blank or fails to parse, and passes either result through
     * mergeFromXml.
     */
    public TransportEncryptCfgVO getTransportConfig() {
        // 插件控制
        if (!AppContext.hasPlugin("level_protection")) {
            return null;
        }

        String config = SecurityHelper.getSystemConfig().get("encrypt_transport_cfg");
        if (Strings.isBlank(config)) {
            return this.mergeFromXml(this.generateDefaultTransport());
        }

        try {
            return this.mergeFromXml(JSONUtil.parseJSONString(config, TransportEncryptCfgVO.class));
        } catch (Exception e) {
            LOGGER.error("getTransportConfig from ctp_config failed,use generateDefaultTransport", e);
            return this.mergeFromXml(this.generateDefaultTransport());
        }
    }

    /**
     * Double-checked guard so the XML merge runs once per process. The first caller's config is
     * merged; later callers get their own config back unmerged.
     */
    private TransportEncryptCfgVO mergeFromXml(TransportEncryptCfgVO transportEncryptVO) {
        if (TRANSPORT_MERGED) {
            return transportEncryptVO;
        }
        synchronized (this) {
            if (TRANSPORT_MERGED) {
                return transportEncryptVO;
            }
            transportEncryptVO = this.forceMerge(transportEncryptVO);
            TRANSPORT_MERGED = true;
            return transportEncryptVO;
        }
    }

    /**
     * Rebuilds the scope list from the XML definitions. XML groups absent from the given config
     * are switched off, and groups present take the given group's switch. Every item in a group is
     * set to its group's switch, so per-item values from the given config are dropped. Groups in
     * the given config that the XML lacks are discarded. The given object is modified and
     * returned.
     */
    public TransportEncryptCfgVO forceMerge(TransportEncryptCfgVO transportEncryptVO) {
        // 存在没有的需要加入，并设置默认值为0
        List<TransportScopeGroupVO> transportScopeList = transportEncryptVO.getTransportScopeList();
        // Collectors.toMap throws IllegalStateException if two groups in the given config share a
        // key.
        Map<String, TransportScopeGroupVO> groupVOMap = transportScopeList.stream().collect(Collectors.toMap(TransportScopeGroupVO::getKey, Function.identity()));

        List<TransportScopeGroupVO> transportCfgFromXml = ActionAlgorithmUtil.getTransportCfgFromXml();
        transportCfgFromXml.forEach(transportScopeGroupVO -> {
            String key = transportScopeGroupVO.getKey();
            // 不存在新增并设为0
            if (!groupVOMap.containsKey(key)) {
                transportScopeGroupVO.setSwitchValue(false);
                transportScopeGroupVO.getTransportScopeItemList().forEach(transportScopeItemVO -> transportScopeItemVO.setSwitchValue(false));
            } else {
                TransportScopeGroupVO frontTransportScopeGroupVO = groupVOMap.get(key);
                transportScopeGroupVO.setSwitchValue(frontTransportScopeGroupVO.getSwitchValue());
                transportScopeGroupVO.getTransportScopeItemList().forEach(transportScopeItemVO -> transportScopeItemVO.setSwitchValue(frontTransportScopeGroupVO.getSwitchValue()));
            }
        });
        transportEncryptVO.setTransportScopeList(transportCfgFromXml);
        return transportEncryptVO;
    }

    /**
     * Returns the stored storage config. A generated default is returned instead when nothing is
     * stored, when machine mode is stored without the encrypt_machine plugin, or when the module
     * list is empty.
     */
    public StorageEncryptVO getDataEncryptConfig() {
        String config = SecurityHelper.getSystemConfig().get("encrypt_data");
        if (Strings.isEmpty(config)) {
            return generateDefault();
        }
        StorageEncryptVO storageEncryptVO = JSONUtil.parseJSONString(config, StorageEncryptVO.class);
        //校验签章配置合法性(是否存在加密机插件)
        if (Objects.equals(storageEncryptVO.getEncryptMode(), EncryptConsts.MACHINE_MODE) && !AppContext.hasPlugin("encrypt_machine")) {
            return generateDefault();
        }
        //校验算法合法性(内置插件控制)
        List<EncryptModuleVO> encryptModules = storageEncryptVO.getEncryptModules();
        if (Strings.isEmpty(encryptModules)) {
            return generateDefault();
        }
        // 薪资日志选项通过插件控制
        encryptModules.forEach(encryptModuleVO -> {
            Integer moduleId = encryptModuleVO.getModuleId();
            if (Objects.equals(moduleId, EncryptConsts.SECRECY_MODULE_ID)) {
                encryptModuleVO.getEncryptAction().setSalary("disable");
                if (AppContext.hasPlugin("salary")) {
                    encryptModuleVO.getEncryptAction().setSalary("enable");
                }
            }
        });
        return storageEncryptVO;
    }

    /**
     * 数字签名逻辑
     *
     * @return
     */
    public static boolean enableSignature() {
        // True only in machine mode with the signature action switched to "enable".
        StorageEncryptVO dataEncryptConfig = EncryptCoderFactory.getInstance().getDataEncryptConfig();
        return Objects.equals(EncryptConsts.MACHINE_MODE, dataEncryptConfig.getEncryptMode()) && Objects.equals(EncryptCoderFactory.getConfig(dataEncryptConfig.getEncryptModules(), EncryptActionEnum.SIGNATURE_DATA), "enable");
    }

    /**
     * 判断 指定操作 的开关是否开启
     *
     * @param actionEnum
     * @return
     */
    public static boolean actionSwitch(EncryptActionEnum actionEnum) {
        if (Objects.isNull(actionEnum)) {
            return false;
        }

        // Only the action's switch decides the answer; the encrypt mode plays no part.
        StorageEncryptVO dataEncryptConfig = EncryptCoderFactory.getInstance().getDataEncryptConfig();
        String configValue = EncryptCoderFactory.getConfig(dataEncryptConfig.getEncryptModules(), actionEnum);
        return Objects.equals("enable", configValue);
    }

    /**
     * 根据操作枚举获取操作配置， disable 为默认
     *
     * @param encryptModuleList 加密配置
     * @param encryptActionEnum 操作枚举
     * @return 操作开关配置
     */
    private static String getConfig(List<EncryptModuleVO> encryptModuleList, EncryptActionEnum encryptActionEnum) {
        // Walks the modules in list order and returns the action's value from the first module
        // whose id lists that action. So if two entries carry the same module id, the earlier one
        // wins. No match gives "disable".
        if (Strings.isEmpty(encryptModuleList) || Objects.isNull(encryptActionEnum)) {
            return "disable";
        }
        for (EncryptModuleVO encryptModuleVO : encryptModuleList) {
            // 获取该模块ID下的可替换操作，如张三-密码-{套件密码,登录系统密码}
            List<EncryptActionEnum> listByModuleId = EncryptActionEnum.getListByModuleId(encryptModuleVO.getModuleId());
            boolean anyMatch = listByModuleId.stream().anyMatch(encryptActionEnum::equals);
            if (anyMatch) {
                return encryptActionEnum.getConfig(encryptModuleVO.getEncryptAction());
            }
        }
        return "disable";
    }

    /**
     * Builds the fallback storage config. The mode is international, or system when
     * SecurityHelper.isGmEnabled() is true. It holds three modules with everything disabled except
     * the user password, the attachment value migrated from attach_encrypt, and a salary switch
     * that follows the salary plugin.
     */
    private StorageEncryptVO generateDefault() {
        StorageEncryptVO encryptVO = new StorageEncryptVO();
        // 默认是国际模式
        encryptVO.setEncryptMode(EncryptConsts.INTERNATIONAL_MODE);
        //判断是否国密 如果是国密 则优先选择系统模式
        boolean passwordEnable = SecurityHelper.isGmEnabled();
        if (passwordEnable) {
            encryptVO.setEncryptMode(EncryptConsts.SYSTEM_MODE);
        }
        encryptVO.setEncryptModules(new ArrayList<>(3));

        // 系统模块：默认用户密码开启，附件按原有配置
        EncryptModuleVO systemModule = new EncryptModuleVO();
        systemModule.setModuleId(EncryptConsts.SYSTEM_MODULE_ID);
        systemModule.setEncryptAction(new EncryptActionVO());
        systemModule.getEncryptAction().setUserPassword("enable");
        // 附件加密逻辑需保留
        String attachment = SecurityHelper.getSystemConfig().get("attach_encrypt");
        systemModule.getEncryptAction().setAttachment("disable");
        // Migrates the legacy value: "no" becomes disable, "high" becomes enable, and "middle" is
        // kept as is for getByEncryptActionEnum. Any other value stays disable.
        if (Strings.isNotBlank(attachment)) {
            // 迁移配置需要read
            if ("no".equals(attachment)) {
                systemModule.getEncryptAction().setAttachment("disable");
            }
            if ("high".equals(attachment)) {
                systemModule.getEncryptAction().setAttachment("enable");
            }
            if ("middle".equals(attachment)) {
                systemModule.getEncryptAction().setAttachment(attachment);
            }
        }
        systemModule.getEncryptAction().setText("disable");
        systemModule.getEncryptAction().setAppLog("disable");
        encryptVO.getEncryptModules().add(systemModule);

        // 保密模块
        EncryptModuleVO secrecyModule = new EncryptModuleVO();
        secrecyModule.setModuleId(EncryptConsts.SECRECY_MODULE_ID);
        secrecyModule.setEncryptAction(new EncryptActionVO());
        secrecyModule.getEncryptAction().setSalary("disable");
        //SALARY 薪资插件， 如果存在则开启
        if (AppContext.hasPlugin("salary")) {
            secrecyModule.getEncryptAction().setSalary("enable");
        }
        // 以下默认关闭： 身份证号，办公电话，移动电话，邮箱
        secrecyModule.getEncryptAction().setIDCard("disable");
        secrecyModule.getEncryptAction().setOfficePhone("disable");
        secrecyModule.getEncryptAction().setCellPhone("disable");
        secrecyModule.getEncryptAction().setEmail("disable");
        encryptVO.getEncryptModules().add(secrecyModule);

        // 数字签章模块
        EncryptModuleVO signatureModule = new EncryptModuleVO();
        signatureModule.setModuleId(EncryptConsts.SIGNATURE_MODULE_ID);
        signatureModule.setEncryptAction(new EncryptActionVO());
        signatureModule.getEncryptAction().setSignatureData("disable");
        //默认支持国际模式和系统模式，存在加密机插件时支持加密机模式
        List<Integer> modeEnums = Stream.of(EncryptConsts.INTERNATIONAL_MODE, EncryptConsts.SYSTEM_MODE).collect(Collectors.toList());
        if (AppContext.hasPlugin("encrypt_machine")) {
            modeEnums.add(EncryptConsts.MACHINE_MODE);
        }
        encryptVO.getEncryptModules().add(signatureModule);

        // These are the mode choices offered alongside the config; they do not change the chosen
        // encryptMode.
        encryptVO.setEncryptModeEnums(modeEnums);
        return encryptVO;
    }

    /**
     * Default transport config: master switch off, mode 2 (the same number as SYSTEM_MODE), and
     * every XML group and item switched off. It is null without the level_protection plugin.
     */
    private TransportEncryptCfgVO generateDefaultTransport() {
        if (!AppContext.hasPlugin("level_protection")) {
            return null;
        }
        TransportEncryptCfgVO transportEncryptVO = new TransportEncryptCfgVO();
        // 总开关
        transportEncryptVO.setEnable(false);
        transportEncryptVO.setEncryptMode(2);
        List<TransportScopeGroupVO> transportCfgFromXml = ActionAlgorithmUtil.getTransportCfgFromXml();
        transportCfgFromXml.forEach(transportScopeGroupVO -> {
            transportScopeGroupVO.setSwitchValue(false);
            transportScopeGroupVO.getTransportScopeItemList().forEach(transportScopeItemVO -> transportScopeItemVO.setSwitchValue(false));
        });
        transportEncryptVO.setTransportScopeList(transportCfgFromXml);
        return transportEncryptVO;
    }
}
