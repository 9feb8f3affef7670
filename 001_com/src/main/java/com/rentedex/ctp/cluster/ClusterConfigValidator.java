/*
 * Runs the startup handshake that checks a cluster node against the main server and exits the
 * process when they disagree. validate() broadcasts a ConfigValidate request carrying this node's
 * cluster index, then polls the volatile ok flag for up to about 20 seconds. The listener
 * registered in init() answers a String request on the main server with collect(): a header
 * (requester index, sender address, clock, bug and patch lists), parameter values, and path marker
 * ids. A secondary that receives a reply addressed to its own index checks clock skew, patch and
 * bug lists, then hands the reply to validate(Properties[]). Every fatal mismatch goes through
 * out(), which terminates the JVM.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.cluster.notification.NotificationFactory;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.BugPatchIndexManagerBean;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheObject;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.logging.Log;

/**
 * 集群/双机 配置校验类
 *
 */
public final class ClusterConfigValidator {
    private static final NotificationType TYPE_CONFIG_VALIDATE = NotificationType.ConfigValidate;
    private static final ClusterConfigValidator INSTANCE = new ClusterConfigValidator();
    private static final Log LOG = CtpLogFactory.getLog(ClusterConfigValidator.class);
    /**
     * 控制台打印日志
     */
    private static final Log console = CtpLogFactory.getLog("console");
    /**
     * Names of parameters and path properties to compare, loaded together by refreshConfig() on
     * the first collect() and shared by all calls afterwards.
     */
    private static Set<String> parameters = null;
    private static Set<String> paths = null;

    public static ClusterConfigValidator getInstance() {return INSTANCE;}

    /**
     * INSTANCE is built during class initialization, so the listener is registered as soon as
     * getInstance() is first called.
     */
    private ClusterConfigValidator() {init();}

    /**
     * Set by the notification handler and polled by validate(). Once true, a secondary's handler
     * ignores any further configuration responses.
     */
    private transient volatile boolean ok = false;

    /**
     * The main/secondary role is read once here and captured by the listener, so later changes to
     * ClusterConfigBean do not affect how responses are handled.
     */
    private void init() {
        final boolean isClusterMain = ClusterConfigBean.getInstance().isClusterMain();

        NotificationManager.getInstance().register(new NotificationListener() {
            // 通讯用常量
            private static final String KEY_SENDER = "RequestSender";
            private static final String KEY_SENDER_ADDR = "SenderAddress";

            @Override
            public NotificationType getType() {
                return TYPE_CONFIG_VALIDATE;
            }

            @Override
            public void handle(Object o) {
                // A String payload is a request; validate() sends the requester's cluster index as
                // that string, and only the main server answers it.
                if (o instanceof String) {
                    if (!isClusterMain) {
                        LOG.debug("从服务器接收到其它节点的配置检查请求，忽略。");
                        return;
                    }
                    // 从服务器请求检查
                    LOG.info("接收到从服务器配置检查的请求。" + o);

                    Properties[] data = collect();
                    // The requester's index is echoed back so each secondary can tell whether a
                    // reply answers its own request.
                    data[0].put(KEY_SENDER, o);
                    data[0].put(KEY_SENDER_ADDR, NotificationManager.getInstance().getLocalAddress());
                    data[0].put("currentTimeMillis", System.currentTimeMillis());

                    data[0].put("BUGS", BugPatchIndexManagerBean.getInstance().getBUGS());
                    data[0].put("PATCHS", BugPatchIndexManagerBean.getInstance().getPATCHS());

                    NotificationFactory manager = NotificationManager.getInstance();
                    // 激活通讯
                    boolean isSendEnabled = manager.isSendEnabled();
                    manager.enableSend(true);
                    // 发送响应数据
                    manager.send(TYPE_CONFIG_VALIDATE, data, true);
                    // 恢复通讯状态
                    manager.enableSend(isSendEnabled);

                    LOG.info("推送配置信息。");
                } else {
                    // On a secondary, after a successful check, later responses are ignored.
                    if (ok && !isClusterMain) {return;}

                    Properties[] config = (Properties[]) o;
                    Properties mainServerConfig = config[0];
                    String mainServerName = mainServerConfig.getProperty(KEY_SENDER_ADDR);
                    LOG.debug("Main Server:" + mainServerName);
                    // A main server that receives a configuration reply has found another main
                    // server answering, so it stops through out().
                    if (isClusterMain) {
                        // 本机为主服务器
                        ok = false; // 不允许两个主服务器同时启动
                        out("已经有一个主服务器" + mainServerName + "在运行，同一集群只能启动一个主服务器。请检查您的配置！");
                        return;
                    } else {
                        // 从服务器
                        LOG.info("接收到主服务器" + mainServerName + "的配置信息，开始检查。");

                        // Replies to other secondaries' requests carry a different sender index
                        // and are skipped.
                        if (NotificationManager.getInstance().getClusterIndex().equals(mainServerConfig.get(KEY_SENDER))) {
                            // 校验时间
                            long serverTime = (Long) mainServerConfig.get("currentTimeMillis");
                            // Example: main clock 10,000 ms, local 6,500 ms gives 3,500 ms, above
                            // the 3,000 ms limit, so the node exits; the message shows 3500 / 1000
                            // = 3 seconds because long division truncates.
                            long timeDiff = (serverTime - System.currentTimeMillis());
                            if (Math.abs(timeDiff) > 3000) {
                                String msg = "主服务器时间与当前服务器时间不一致，请调整您的系统时间！ ［主服务器时间 - 当前服务器时间 = " + (timeDiff / 1000) + " 秒］ " + "服务器时间差异必须小于3秒。";
                                out(msg);
                                return;
                            } else {
                                LOG.info("主服务器时间:" + new Date(serverTime));
                            }
                            // 校验月修复包是否有差异
                            List<String> mainPATCHS = (List<String>) mainServerConfig.get("PATCHS");
                            List<String> localPATCHS = BugPatchIndexManagerBean.getInstance().getPATCHS();
                            // isEqualCollection compares elements and their counts but ignores
                            // order, so the same patches listed in another order still pass.
                            if (!CollectionUtils.isEqualCollection(mainPATCHS, localPATCHS)) {
                                String msg = "当前服务器与主服务器的月修复包程序不一致。主：" + mainPATCHS + "; 本机: " + localPATCHS;
                                out(msg);
                                return;
                            }
                            // 校验BUG补丁包是否有差异
                            List<String> mainBUGS = (List<String>) mainServerConfig.get("BUGS");
                            List<String> localBUGS = BugPatchIndexManagerBean.getInstance().getBUGS();
                            if (!CollectionUtils.isEqualCollection(mainBUGS, localBUGS)) {
                                String msg = "当前服务器与主服务器的BUG补丁包程序不一致。主：" + mainBUGS + "; 本机: " + localBUGS;
                                out(msg);
                                return;
                            }

                            // Setting ok here is what ends the polling loop in validate(); the
                            // flag is volatile so the waiting thread sees it.
                            ok = validate(config);
                        } else {
                            LOG.debug("未发检查请求，忽略检查");
                        }
                    }
                }
            }
        });
    }

    /**
     * Must be called after the listener is registered, which getInstance() guarantees;
     * synchronized so only one handshake runs at a time.
     */
    public synchronized void validate() {
        boolean isClusterMain = ClusterConfigBean.getInstance().isClusterMain();
        if (isClusterMain) {
            console.info("与其他集群节点握手，请等待20秒...");
        } else {
            console.info("当前是从服务器，开始从主服务器同步配置信息(最长需要20秒)...");
        }
        NotificationFactory manager = NotificationManager.getInstance();

        // A main server starts with ok true, so the loop below does not wait and the failure
        // branch is skipped; a conflicting main is caught by the listener instead.
        ok = isClusterMain; // 主服务器跳过其本身校验
        //发送配置检查请求
        manager.send(TYPE_CONFIG_VALIDATE, manager.getClusterIndex());

        // 请求发出后等待主服务器响应
        int counter = 0;
        // The post-increment allows at most ten two-second sleeps, about 20 seconds; an interrupt
        // is logged and the loop keeps counting.
        while (!ok && (counter++) < 10) {
            try {
                Thread.currentThread().sleep(2000); // 休眠两秒
            } catch (InterruptedException e) {
                LOG.error(e.getLocalizedMessage(), e);
            }
        }

        if (!ok) {
            if (isClusterMain) {
                out("不能启动集群/双机的主服务器，请确认同一集群没有别的主服务器在运行。");
            } else {
                out("不能启动集群/双机的从服务器，请确认主服务器已经启动并且正确配置。");
            }
        }
    }

    /**
     * Logs at fatal level, prints a banner, waits five seconds, then exits with status -1, so
     * callers do not go on after it in normal operation.
     */
    private void out(String msg) {
        LOG.fatal(msg);

        System.out.println("**************************************************************************");
        System.out.println("");
        System.out.println("Exception,Warn : " + msg);
        System.out.println("");
        System.out.println("**************************************************************************");

        try {
            Thread.sleep(5000);
        } catch (Throwable e) {}

        System.exit(-1);

    }

    /**
     * Needs all three sections from collect(); the main's parameters replace the local
     * SystemProperties and are also cached as "masterProperties".
     */
    private boolean validate(Properties[] config) {
        if ((config == null) || (config.length < 3)) {
            return false;
        }
        SystemProperties.getInstance().init(config[1]);
        CacheAccessable factory = CacheFactory.getInstance(SystemProperties.class);
        CacheObject<Properties> masterProperties = factory.createObject("masterProperties");
        masterProperties.set(config[1]);

        // Each key is a path property name mapped to the marker id the main created; a mismatch is
        // only logged and does not make the result false.
        for (Object name : config[2].keySet()) { // 校验路径，目录映射
            if (!(validatePath(name.toString(), config[2]))) {
                String msg = "集群检查：配置的目录不一致：" + name;
                console.error(msg);
                LOG.error(msg);
            }
        }

        return true;
    }

    /**
     * Result layout: index 0 is an empty header filled in by the listener, index 1 holds parameter
     * values, index 2 maps each path name to a new marker id.
     */
    public Properties[] collect() {
        refreshConfig();

        // 收集配置
        Properties[] result = new Properties[3];

        result[0] = new Properties();

        Properties config = new Properties();

        // Parameters with no local value are left out, so the secondary does not receive them.
        for (String name : parameters) {
            String param = collectParameter(name);
            if (param == null) {
                continue;
            }
            config.put(name, param);
        }

        result[1] = config;

        config = new Properties();

        for (String name : paths) {
            String path = collectPath(name);
            if (path == null) {
                continue;
            }
            config.put(name, path);
        }

        result[2] = config;

        return result;
    }

    /**
     * 读取配置，默认只读一次配置。
     */
    private void refreshConfig() {
        // Once loaded, the name sets are never read again for the life of the JVM.
        if (parameters != null) {
            return;
        }

        // Element 0 holds parameter names and element 1 holds path property names.
        Set<String>[] prop = PropertiesReader.readProperties();

        parameters = prop[0];
        paths = prop[1];
    }

    /**
     * 集群/双机主服务器配置检查
     * @return false: 校验失败，true:成功
     */
    public boolean validateParameter(String name, Properties config) {
        // A missing local value counts as a mismatch; otherwise the local String must equal the
        // value stored under the same name.
        String localValue = SystemProperties.getInstance().getProperty(name);
        if (localValue != null) {
            return localValue.equals(config.get(name));
        }
        return false;
    }

    /**
     * 收集配置信息
     */
    public String collectParameter(String name) {
        return SystemProperties.getInstance().getProperty(name);
    }

    /**
     * 收集路径配置信息，在该路径下生成标识文件
     */
    public String collectPath(String name) {
        // The id is the high 64 bits of a random UUID written in decimal, so it may be negative.
        long id = UUID.randomUUID().getMostSignificantBits();
        String path = getLocalPath(name, String.valueOf(id));
        try {
            LOG.debug("Path:" + name + ":" + id + ":" + path);
            File file = new File(path);
            // An IOException is only logged and the id is still returned, so the secondary's check
            // for this path then fails.
            if (!file.exists()) {
                file.mkdirs();
                file.createNewFile();
                LOG.debug("create new file:" + path);
            }
        } catch (IOException e) {
            LOG.error("收集目录配置信息，生成标识文件出错。" + path, e);
        }
        return String.valueOf(id);
    }

    /**
     * 路径校验
     */
    public boolean validatePath(String name, Properties config) {
        LOG.debug("validate path:" + name);

        // The marker is looked for under this node's own mapping of the same property; it exists
        // only if both nodes' directories reach the same storage.
        String localPath = getLocalPath(name, config.getProperty(name));
        LOG.debug("check file:" + localPath);
        File file = new File(localPath);
        boolean exists = file.exists();
        if (exists) {
            // The marker is removed once found, and the result is whether it existed before
            // removal.
            file.delete();
        }
        return exists;
    }

    /**
     * Example: property value "/data/share" and id "12345" give "/data/share/cluster/12345".
     */
    private String getLocalPath(String name, String id) {
        String path = SystemProperties.getInstance().getProperty(name);
        path = path + "/cluster/" + id;
        return path;
    }

}
