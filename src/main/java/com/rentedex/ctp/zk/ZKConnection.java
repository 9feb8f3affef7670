/*
 * Reads a property tree from ZooKeeper through ZkClient and stores each node with non-blank data
 * as a flat entry keyed by its last path segment. The constructor connects and installs
 * ZkStringSerializer. It rejects a profile missing from the comma-separated list stored at
 * DEFAULT_START_PATH + ENVIRONMENT_PATH, closing the client before it throws. Every public getter
 * goes through getChildren, which walks the tree recursively and skips "foo" nodes and branches of
 * other environments. When a listener is set, the walk subscribes it once per property node so
 * later data changes reach it.
 */
package com.rentedex.ctp.zk;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.I0Itec.zkclient.IZkDataListener;
import org.I0Itec.zkclient.ZkClient;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ZKConnection implements Closeable {
    protected final Log logger = LogFactory.getLog(ZKConnection.class);
    protected String zkServer;
    protected String profile;
    protected ZkClient zkClient;
    /**
     * A child with this name is skipped at every level of the walk.
     */
    protected final String FOO_PROPERTY = "foo";
    //v5 project配置
    protected String START_PATH = "/configuration/project/v5";
    //v5 service配置 (v5_service为文件夹名称)
    protected String SERVICE_PATH = "/configuration/project/v5_service";
    //default公共配置
    protected String DEFAULT_START_PATH = "/configuration/default";
    protected final String ENVIRONMENT_PATH = "/foundation/environment";
    /**
     * Its names serve as branch filters in checkProfile, besides validating the profile.
     */
    protected Set<String> environmentSet;
    /**
     * Records property paths already subscribed, so walking the tree again does not attach the
     * listener a second time.
     */
    private Map<String, String> pathAndKey = new ConcurrentHashMap<>();
    private IZkDataListener listener;

    public ZKConnection(String zkServer, String profile, String startPath, String defaultStartPath) {
        this.zkServer = zkServer;
        this.profile = profile;
        this.zkClient = new ZkClient(this.zkServer);
        this.zkClient.setZkSerializer(new ZkStringSerializer());
        if (startPath != null && !"".equals(startPath.trim())) {
            this.START_PATH = startPath;
        }
        if (defaultStartPath != null && !"".equals(defaultStartPath.trim())) {
            this.DEFAULT_START_PATH = defaultStartPath;
        }
        String value = this.zkClient.readData(DEFAULT_START_PATH + ENVIRONMENT_PATH);
        this.environmentSet = new HashSet<>(Arrays.asList(value.split(",")));
        if (!this.environmentSet.contains(this.profile)) {
            this.zkClient.close();
            throw new RuntimeException("error profile " + profile);
        }

    }

    public ZKConnection(String zkServer, String profile, String startPath, String defaultStartPath, IZkDataListener listener) {
        // The listener is set after the delegated constructor, which reads only the environment
        // node, so subscriptions begin with the first config read.
        this(zkServer, profile, startPath, defaultStartPath);
        this.listener = listener;
    }

    /**
     * 获取V5配置信息, 并合并service配置
     */
    public Map<String, String> getConfigProps() {
        Map<String, String> v5Config = getConfigPropsByStartPath(START_PATH);
        //service配置
        Map<String, String> v5_Service_config = getConfigPropsByStartPath(SERVICE_PATH);
        if (v5_Service_config != null) {
            // Service entries overwrite project entries that have the same key.
            v5Config.putAll(v5_Service_config);
        }
        return v5Config;
    }

    /**
     * 获取default配置
     */
    public Map<String, String> getDefaultConfigProps() {
        return getConfigPropsByStartPath(DEFAULT_START_PATH);
    }

    /**
     * 获取配置信息
     */
    public Map<String, String> getConfigPropsByStartPath(String startPath) {
        Map<String, String> configs = new HashMap<>();
        getChildren(startPath, configs);
        return configs;
    }

    public List<String> getListPaths(String startPath) {
        Map<String, String> configs = new HashMap<>();
        // The walk also reads every property and subscribes the listener, even though only the
        // directory paths are returned.
        List<String> list = getChildren(startPath, configs);
        list.sort((o1, o2) -> {
            String oo1[] = o1.split("/");
            String[] oo2 = o2.split("/");
            return oo1.length == oo2.length ? 0 : (oo1.length > oo2.length ? -1 : 1);
        });

        // Each distinct path appears once in the result.
        Set<String> removeList = new HashSet<>(list);
        return new ArrayList<>(removeList);
    }


    private List<String> getChildren(String path, Map<String, String> configs) {
        // A node with non-blank data becomes an entry and is not descended into; every other node
        // is returned as a full path followed by its own descendants, depth first. Keys are only
        // the last segment, so equal names in different branches overwrite each other in configs.
        return zkClient.getChildren(path).stream().filter(this::isNotFooNode).filter(s -> checkProfile(s)).filter(s -> !isProperty(path + "/" + s, configs)).map(s -> path + "/" + s).reduce(new ArrayList<>(), (strings, s) -> {
            strings.add(s);
            strings.addAll(getChildren(s, configs));
            return strings;
        }, (strings, strings2) -> strings);

    }

    private boolean checkProfile(String path) {
        // With environments "dev,test" and profile "dev", a child named "test" is pruned, "dev" is
        // followed, and any other name passes.
        if (!environmentSet.contains(path)) {
            return true;
        }
        return profile.equals(path);
    }

    private boolean isProperty(String path, Map<String, String> maps) {
        String value = zkClient.readData(path);
        // Null, empty or whitespace-only data marks a directory node rather than a property.
        boolean ret = value != null && !"".equals(value.trim());
        if (ret) {
            handlePathPropertyMap(path, value, maps);
        }
        return ret;
    }

    private void handlePathPropertyMap(String path, String value, Map<String, String> maps) {
        String propertyKey = path.substring(path.lastIndexOf("/") + 1);
        if (this.listener != null && !pathAndKey.containsKey(path)) {
            pathAndKey.put(path, propertyKey);
            zkClient.subscribeDataChanges(path, this.listener);
        }
        maps.put(propertyKey, value);
    }

    @Override
    public void close() throws IOException {
        // All subscriptions are dropped before the connection is closed.
        if (zkClient != null) {
            zkClient.unsubscribeAll();
            zkClient.close();
        }
    }

    private boolean isNotFooNode(String s) {
        return !s.equals(FOO_PROPERTY);
    }
}
