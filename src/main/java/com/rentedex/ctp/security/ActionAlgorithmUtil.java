/*
 * Answers two questions: which encryption coder handles an action under a given algorithm-group
 * key, and which transport encryption scopes are declared. Algorithm groups live as a JSON list in
 * system config. getSet seeds that list on first use from generateDefault, which calls
 * buildActionAlgorithm and then buildDefaultAlgorithmMapping. getActionAlgorithm then looks up the
 * action's algorithm name in the matching group. Transport scopes are parsed from a classpath XML
 * file by readFromXml and readFile2String, cached in the static TRANSPORT_CFG, and handed to
 * callers as a fresh list.
 */
package com.rentedex.ctp.security;

import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.security.algorithm.AbstractEncryptCoder;
import com.rentedex.ctp.security.driver.SansecEncryptMachineImpl;
import com.rentedex.ctp.security.vo.ActionAlgorithmGroup;
import com.rentedex.ctp.security.vo.TransportEncryptCfgVO;
import com.rentedex.ctp.security.vo.TransportScopeGroupVO;
import com.rentedex.ctp.security.vo.TransportScopeItemVO;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.TypeReference;
import com.rentedex.ctp.util.XXEUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class ActionAlgorithmUtil {

  /**
   * Lazily filled cache for the XML scope tree; it stays empty until getTransportCfgFromXml first
   * reads the file successfully.
   */
  private static final TransportEncryptCfgVO TRANSPORT_CFG = new TransportEncryptCfgVO();

  private static final String TRANSPORT_XML = "transport_encrypt_cfg.xml";

  private static final Log LOGGER = CtpLogFactory.getLog(ActionAlgorithmUtil.class);

  /**
   * A blank key returns null instead of throwing, while a non-blank key with no matching group
   * throws CoderException listing all configured groups.
   */
  public static AbstractEncryptCoder getActionAlgorithm(EncryptActionEnum actionEnum, String key)
          throws CoderException {
    if (Strings.isBlank(key)) {
      return null;
    }
    List<ActionAlgorithmGroup> algorithmGroups = getSet();
    // If the stored config holds two groups with the same key, findAny does not fix which of them
    // is used.
    Optional<ActionAlgorithmGroup> optional =
            algorithmGroups.stream().filter(actionAlgorithmGroup -> Strings.equals(key, actionAlgorithmGroup.getKey())).findAny();
    if (optional.isPresent()) {
      ActionAlgorithmGroup algorithmGroup = optional.get();
      Map<String, String> actionMap = algorithmGroup.getActionMap();
      // The map is keyed by the enum constant's name, matching how buildDefaultAlgorithmMapping
      // writes it. An action without an entry yields a null algorithm name.
      String algorithm = actionMap.get(actionEnum.name());
      return EncryptAlgorithmEnum.getEncryptCoderByConfig(algorithm);
    } else {
      throw new CoderException(String.format("key=[%1$s],does not match any actionAlgorithmGroup=[%2$s]", key, JSONUtil.toJSONString(algorithmGroups)));
    }
  }

  // 从系统配置中获取
  private static List<ActionAlgorithmGroup> getSet() {
    // Config is read and parsed on every call, with no in-memory caching.
    SystemConfig systemConfig = SecurityHelper.getSystemConfig();
    String config = systemConfig.get("action_algorithm_map");
    if (Strings.isNotBlank(config)) {
      Type type = new TypeReference<List<ActionAlgorithmGroup>>() {
      }.getType();
      return (List<ActionAlgorithmGroup>) JSONUtil.parseJSONString(config, type);
    }
    List<ActionAlgorithmGroup> algorithmGroups = generateDefault();
    // Writes the defaults back so that later calls parse the stored JSON instead of regenerating
    // it.
    systemConfig.update("action_algorithm_map", JSONUtil.toJSONString(algorithmGroups));
    return algorithmGroups;
  }

  private static List<ActionAlgorithmGroup> generateDefault() {
    // Builds three groups: key "1", key "2", and the id of the encrypt-machine driver. All three
    // use SYS_NUMBER for salary. For example, group "2" maps ENCRYPT_TEXT to SYS_SM4_V_3 and
    // ENCRYPT_PWD to SYS_SM3.
    ActionAlgorithmGroup i18nActionAlgorithm = buildActionAlgorithm(String.valueOf(1),
            EncryptAlgorithmEnum.SYS_AES, EncryptAlgorithmEnum.SYS_SHA256,
            EncryptAlgorithmEnum.SYS_NUMBER);
    ActionAlgorithmGroup systemActionAlgorithm = buildActionAlgorithm(String.valueOf(2), EncryptAlgorithmEnum.SYS_SM4_V_3,
            EncryptAlgorithmEnum.SYS_SM3, EncryptAlgorithmEnum.SYS_NUMBER);
    ActionAlgorithmGroup sansecActionAlgorithm = buildActionAlgorithm(new SansecEncryptMachineImpl().id(),
            EncryptAlgorithmEnum.SAN_SM4,
            EncryptAlgorithmEnum.SAN_SM3, EncryptAlgorithmEnum.SYS_NUMBER);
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
    // Order matters: ENCRYPT_PWD is in systemModule and ENCRYPT_SALARY is in secrecyModule, so
    // their symmetric entries are overwritten by the later puts. The map ends with 10 entries.
    // ENCRYPT_SECRECY, HOME_ADDRESS and SOCIAL_SECURITY_ACCOUNT get none.
    Map<String, String> algorithmMapping = new HashMap<>(16);
    // 应用数据
    EncryptActionEnum.systemModule().stream().map(EncryptActionEnum::name)
            .forEach(encryptAction -> algorithmMapping.put(encryptAction, symmetry.name()));

    // 用户口令
    algorithmMapping.put(EncryptActionEnum.ENCRYPT_PWD.name(), hash.name());

    // 保密要素
    EncryptActionEnum.secrecyModule().stream().map(EncryptActionEnum::name)
            .forEach(encryptAction -> algorithmMapping.put(encryptAction, symmetry.name()));

    // 工资数据
    algorithmMapping.put(EncryptActionEnum.ENCRYPT_SALARY.name(), digital.name());

    // 签章数据
    algorithmMapping.put(EncryptActionEnum.SIGNATURE_DATA.name(), hash.name());

    return algorithmMapping;
  }

  public static List<TransportScopeGroupVO> getTransportCfgFromXml() {
    // Reloads whenever the cache is empty. Because readFromXml returns an empty list on any
    // failure, a failed read is retried on the next call.
    if (Strings.isEmpty(TRANSPORT_CFG.getTransportScopeList())) {
      List<TransportScopeGroupVO> transportScopeGroupVOS = readFromXml();
      TRANSPORT_CFG.setTransportScopeList(transportScopeGroupVOS);
    }
    List<TransportScopeGroupVO> transportScopeGroupVOList = new ArrayList<>();
    // Callers receive a list filled by BeanUtils.cloneList rather than the cached list itself.
    BeanUtils.cloneList(TRANSPORT_CFG.getTransportScopeList(), transportScopeGroupVOList);
    return transportScopeGroupVOList;
  }

  private static List<TransportScopeGroupVO> readFromXml() {
    try {
      ClassPathResource transportCfgResource = new ClassPathResource(TRANSPORT_XML);
      String file2String = readFile2String(transportCfgResource);
      // Covers both the "" returned for a missing resource and the null returned on a read error;
      // the exception is caught below and becomes an empty list.
      if (Strings.isEmpty(file2String)) {
        throw new RuntimeException("file " + TRANSPORT_XML + " not found");
      }

      Document document = XXEUtil.safeParseText(file2String);
      Element rootElement = document.getRootElement();
      // A file without a "groups" element makes the next line throw, which also ends in the
      // empty-list fallback.
      Element groups = rootElement.element("groups");
      // 获取各大类别
      List<Element> elements = groups.elements();

      // 校验key的存在及唯一性
      Set<String> keySet = new HashSet<>();
      // One key set serves groups and items alike, so keys must be unique across both levels. An
      // item reusing a group's key is rejected, and any such failure discards the whole file.
      Consumer<String> checkKey = key -> {
        if (Objects.isNull(key)) {
          throw new RuntimeException("key can't been null");
        }
        if (!keySet.add(key)) {
          throw new RuntimeException(String.format("key=[%s] is repeat!,key must unique", key));
        }
      };
      List<TransportScopeGroupVO> transportScopeGroupVOS = elements.stream().map(transport -> {
        String key = transport.attributeValue("key");
        checkKey.accept(key);
        String name = transport.attributeValue("name");
        TransportScopeGroupVO transportScopeGroupVO = new TransportScopeGroupVO();
        transportScopeGroupVO.setKey(key);
        transportScopeGroupVO.setName(name);
        List<Element> itemList = transport.elements();
        // A group with no child elements keeps its item list unset instead of getting an empty
        // list.
        if (Strings.isNotEmpty(itemList)) {
          List<TransportScopeItemVO> itemVOList = itemList.stream().map(item -> {
            String itemKey = item.attributeValue("key");
            checkKey.accept(itemKey);
            String itemName = item.attributeValue("name");
            TransportScopeItemVO scopeItemVO = new TransportScopeItemVO();
            scopeItemVO.setKey(itemKey);
            scopeItemVO.setName(itemName);
            return scopeItemVO;
          }).collect(Collectors.toList());
          transportScopeGroupVO.setTransportScopeItemList(itemVOList);
        }
        return transportScopeGroupVO;
      }).collect(Collectors.toList());
      return transportScopeGroupVOS;
    } catch (Exception e) {
      LOGGER.error("read xml to TransportScopeGroupVO failed!", e);
      return Collections.emptyList();
    }
  }

  /**
   * Returns "" for a null or unreadable resource and null when reading throws. Lines are joined
   * with no separator, so text split across lines is run together.
   */
  private static String readFile2String(Resource resource) {
    if (Objects.isNull(resource) || !resource.isReadable()) {
      return "";
    }
    try (InputStream inputStream = resource.getInputStream();
         InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
         BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
      StringBuilder xmlStr = new StringBuilder();
      String line = bufferedReader.readLine();
      while (line != null) {
        xmlStr.append(line);
        line = bufferedReader.readLine();
      }
      return xmlStr.toString();
    } catch (Exception e) {
      LOGGER.error("read TRANSPORT_XML file failed", e);
    }
    return null;
  }

  /**
   * Private so that the class is used only through its static methods.
   */
  private ActionAlgorithmUtil() {

  }
}
