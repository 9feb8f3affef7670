/*
 * Resolves which encryption coder serves a given action for a given algorithm-group key. The group
 * list is read as JSON from the system setting "action_algorithm_map". When that setting is blank,
 * three default groups are built and written back, so later calls read the stored copy. Each group
 * maps EncryptActionEnum names to EncryptAlgorithmEnum names, and
 * EncryptAlgorithmEnum.getEncryptCoderByConfig turns the chosen name into a coder.
 */
package com.rentedex.ctp.security;

import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.security.algorithm.AbstractEncryptCoder;
import com.rentedex.ctp.security.driver.SansecEncryptMachineImpl;
import com.rentedex.ctp.security.vo.ActionAlgorithmGroup;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.TypeReference;
import com.rentedex.ctp.util.json.JSONUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 不同数据应用，不同算法的映射
 */
public class ActionAlgorithmUtil {

    /**
     * A blank key yields null rather than an error. Any other key must equal one group's key
     * exactly, or a CoderException listing every known group as JSON is thrown. Actions are looked
     * up by enum name, so with the defaults the key "2" and ENCRYPT_PWD resolve to SYS_SM3.
     */
    public static AbstractEncryptCoder getActionAlgorithm(EncryptActionEnum actionEnum, String key) throws CoderException {
        if (Strings.isBlank(key)) {
            return null;
        }
        // The setting is reread and parsed on every call, so edits to it take effect on the next
        // lookup.
        List<ActionAlgorithmGroup> algorithmGroups = getSet();
        Optional<ActionAlgorithmGroup> optional = algorithmGroups.stream().filter(actionAlgorithmGroup -> Strings.equals(key, actionAlgorithmGroup.getKey())).findAny();
        if (optional.isPresent()) {
            ActionAlgorithmGroup algorithmGroup = optional.get();
            Map<String, String> actionMap = algorithmGroup.getActionMap();
            String algorithm = actionMap.get(actionEnum.name());
            return EncryptAlgorithmEnum.getEncryptCoderByConfig(algorithm);
        } else {
            throw new CoderException(String.format("key=[%1$s],does not match any actionAlgorithmGroup=[%2$s]", key, JSONUtil.toJSONString(algorithmGroups)));
        }
    }

    /**
     * Stored JSON wins over the defaults. The defaults are persisted only when the setting is
     * blank, so an existing configuration is not overwritten here.
     */
    private static List<ActionAlgorithmGroup> getSet() {
        SystemConfig systemConfig = SecurityHelper.getSystemConfig();
        String config = systemConfig.get("action_algorithm_map");
        if (Strings.isNotBlank(config)) {
            Type type = new TypeReference<List<ActionAlgorithmGroup>>() {
            }.getType();
            List<ActionAlgorithmGroup> algorithmGroups = (List<ActionAlgorithmGroup>) JSONUtil.parseJSONString(config, type);
            return algorithmGroups;
        }
        List<ActionAlgorithmGroup> algorithmGroups = generateDefault();
        systemConfig.update("action_algorithm_map", JSONUtil.toJSONString(algorithmGroups));
        return algorithmGroups;
    }

    /**
     * Key "1" uses SYS_AES and SYS_SHA256, key "2" uses SYS_SM4_V_3 and SYS_SM3, and the Sansec
     * machine's id uses SAN_SM4 and SAN_SM3. All three use SYS_NUMBER for salary data.
     */
    private static List<ActionAlgorithmGroup> generateDefault() {
        ActionAlgorithmGroup i18nActionAlgorithm = buildActionAlgorithm(String.valueOf(1), EncryptAlgorithmEnum.SYS_AES, EncryptAlgorithmEnum.SYS_SHA256, EncryptAlgorithmEnum.SYS_NUMBER);
        ActionAlgorithmGroup systemActionAlgorithm = buildActionAlgorithm(String.valueOf(2), EncryptAlgorithmEnum.SYS_SM4_V_3, EncryptAlgorithmEnum.SYS_SM3, EncryptAlgorithmEnum.SYS_NUMBER);
        ActionAlgorithmGroup sansecActionAlgorithm = buildActionAlgorithm(new SansecEncryptMachineImpl().id(), EncryptAlgorithmEnum.SAN_SM4, EncryptAlgorithmEnum.SAN_SM3, EncryptAlgorithmEnum.SYS_NUMBER);
        return Stream.of(i18nActionAlgorithm, systemActionAlgorithm, sansecActionAlgorithm).collect(Collectors.toList());
    }

    public static ActionAlgorithmGroup buildActionAlgorithm(String key, EncryptAlgorithmEnum symmetry, EncryptAlgorithmEnum hash, EncryptAlgorithmEnum digital) {
        ActionAlgorithmGroup actionAlgorithm = new ActionAlgorithmGroup();
        actionAlgorithm.setKey(key);
        Map<String, String> algorithmMapping = buildDefaultAlgorithmMapping(symmetry, hash, digital);
        actionAlgorithm.setActionMap(algorithmMapping);
        return actionAlgorithm;
    }

    public static Map<String, String> buildDefaultAlgorithmMapping(EncryptAlgorithmEnum symmetry, EncryptAlgorithmEnum hash, EncryptAlgorithmEnum digital) {
        Map<String, String> algorithmMapping = new HashMap<>(16);
        // Every system-module action first gets the symmetric algorithm, so the next line must
        // come after this one to replace ENCRYPT_PWD's entry with the hash algorithm. Reversing
        // them would leave passwords on the symmetric one.
        EncryptActionEnum.systemModule().stream().map(EncryptActionEnum::name).forEach(encryptAction -> algorithmMapping.put(encryptAction, symmetry.name()));
        algorithmMapping.put(EncryptActionEnum.ENCRYPT_PWD.name(), hash.name());
        // Secrecy-module actions also take the symmetric algorithm; ENCRYPT_SALARY is then
        // overridden with the numeric one and SIGNATURE_DATA gets the hash. ENCRYPT_SECRECY is in
        // no module and receives no entry.
        EncryptActionEnum.secrecyModule().stream().map(EncryptActionEnum::name).forEach(encryptAction -> algorithmMapping.put(encryptAction, symmetry.name()));
        algorithmMapping.put(EncryptActionEnum.ENCRYPT_SALARY.name(), digital.name());
        algorithmMapping.put(EncryptActionEnum.SIGNATURE_DATA.name(), hash.name());
        return algorithmMapping;
    }

    private ActionAlgorithmUtil() {
    }
}
