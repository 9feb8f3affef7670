/*
 * Gives the REST users listed in the usersystem.dynamicpassword.users system property a new random
 * password every eight hours. initialize starts the timer only when clustering is off or this node
 * is the cluster main node, so one node does the resets. Each run reads the comma list, makes one
 * password per login name and hands it to resetPassword. resetPassword saves it through
 * RestUserManager.updateUser and then fires a ChangePasswordEvent that carries the plain password.
 */
package com.rentedex.ctp.usersystem.manager;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.timer.TimerHolder;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.usersystem.event.ChangePasswordEvent;
import com.rentedex.ctp.usersystem.po.RestUser;
import com.rentedex.ctp.util.Strings;

import java.security.SecureRandom;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 调度程序，在服务器启动、之后周期性为Rest动态密码的用户重置密码
 *
 */
public class DynamicRestUserInitializer implements SystemInitializer {

    private static Log    log                      = LogFactory.getLog(DynamicRestUserInitializer.class);

    private static String DYNAMIC_PASSWORD_USERS   = "usersystem.dynamicpassword.users";

    // 生成动态密码使用的安全随机数
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private RestUserManager restUserManager;

    public void initialize() {
        ClusterConfigBean cluster = ClusterConfigBean.getInstance();
        // The timer first runs after 1000 ms and then repeats every 8*60*60*1000 = 28,800,000 ms.
        if (!cluster.isClusterEnabled() || (cluster.isClusterEnabled() && cluster.isClusterMain())) { // 集群时只有主节点做这个操作

            // 8小时执行一次
            TimerHolder.newTimer(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, 1000, 8 * 60 * 60 * 1000, true, "RestPasswordResetTimer");
        }
    }

    public void reset(String loginName) {
        // Ten random letters and digits from SECURE_RANDOM, then one digit from nextInt(9)+1,
        // which is 1 to 9, so every password has 11 characters and ends in a non-zero digit.
        String pwd = RandomStringUtils.random(10, 0, 0, true, true, null, SECURE_RANDOM) + (SECURE_RANDOM.nextInt(9) + 1);
        resetPassword(loginName, pwd);
        storePassword(loginName, pwd);
    }

    /**
     * 周期定时任务，重置RestUser动态密码
     */
    public void reset() {
        String users = SystemProperties.getInstance().getProperty(DYNAMIC_PASSWORD_USERS);
        if (!Strings.isEmpty(users)) {
            // Names are split on commas only and are not trimmed, so "a, b" looks up " b"; a value
            // for which Strings.isEmpty is true skips the whole run.
            String[] arr = users.split(",");
            for (String loginName : arr) {
                reset(loginName);
            }
        }
    }

    /**
     * 将用户和密码存储到数据库(预留，可以不实现)
     *
     * @param loginName
     * @param pwd
     */
    private void storePassword(String loginName, String pwd) {

    }

    /**
     * 重置用户密码，并发布密码修改事件
     *
     * @param loginName
     * @param pwd
     */
    private void resetPassword(String loginName, String pwd) {
        // A login name with no cached user is skipped without a log entry.
        RestUser user = restUserManager.getUserByLoginName(loginName);
        if (user != null) {
            // The plain password is set on the cached user; with RestUserManagerImpl, updateUser
            // encodes it and writes the encoded value back into this same object.
            user.setPassWord(pwd);
            try {
                restUserManager.updateUser(user);
                // Cloning after the update and then setting pwd again makes the event carry the
                // plain password while the cached user keeps the encoded one.
                RestUser u = (RestUser) BeanUtils.cloneBean(user);
                u.setPassWord(pwd);
                EventDispatcher.fireEvent(new ChangePasswordEvent(this, u));
            } catch (Exception e) {
                // A failure in the update, the clone or the firing is only logged, and reset goes
                // on with the next login name.
                log.error("Rest用户设置动态密码失败：" + loginName + " " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void destroy() {

    }

    public RestUserManager getRestUserManager() {
        return restUserManager;
    }

    public void setRestUserManager(RestUserManager restUserManger) {
        this.restUserManager = restUserManger;
    }

}
