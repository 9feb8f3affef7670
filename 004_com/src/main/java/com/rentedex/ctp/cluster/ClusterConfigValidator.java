/*
 * Makes sure a cluster node matches the main node before startup goes on, using ConfigValidate
 * notifications. The constructor registers a listener. A String message is a request carrying the
 * sender's cluster index, and only the main node answers it with collect() output plus the sender,
 * its address, its clock and its bug and patch lists. A Properties[] message is that answer: a
 * non-main node checks that the answer is addressed to it, that the clocks agree, that the patch
 * and bug lists match, and then applies the main node's parameters. validate() broadcasts the
 * request and polls the ok flag, set by the listener, for up to 20 seconds; any failure ends the
 * JVM through out.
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

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ClusterConfigValidator {
	private static final NotificationType TYPE_CONFIG_VALIDATE = NotificationType.ConfigValidate;
	/**
	 * Created at class load, so the listener is registered as soon as the class is first used.
	 */
	private static final ClusterConfigValidator INSTANCE = new ClusterConfigValidator();

	private static final Log LOG = LogFactory.getLog(ClusterConfigValidator.class);
	private static final Log console = LogFactory.getLog("console");

	/**
	 * Parameter names and path names are filled once by refreshConfig from PropertiesReader and
	 * shared by all calls to collect.
	 */
	private static Set<String> parameters = null;
	private static Set<String> paths = null;

	public static ClusterConfigValidator getInstance() {
		return INSTANCE;
	}

	private ClusterConfigValidator() {
		init();
	}
	
	/**
	 * 启动后标志集群校验通过。
	 */
	private transient volatile boolean ok = false; 
	
	private void init() {
		// The role is read once and captured by the listener, so a later change to the bean is not
		// seen here.
		final boolean isClusterMain = ClusterConfigBean.getInstance().isClusterMain();

		NotificationManager.getInstance().register(new NotificationListener() {
			private final static String KEY_SENDER = "RequestSender";
			private final static String KEY_SENDER_ADDR = "SenderAddress";

			@Override
			public NotificationType getType() {
				return TYPE_CONFIG_VALIDATE;
			}
			@Override
			public void handle(Object message) {
				if (message instanceof String){
					// 从服务器接收到其它节点的配置检查请求。返回本机配置信息
					if(!isClusterMain){
						LOG.debug("从服务器接收到其它节点的配置检查请求，忽略。");
						return;
					}
					LOG.info("接收到从服务器配置检查的请求。" + message);
					Properties[] data = collect();
					data[0].put(KEY_SENDER, message);
					data[0].put(KEY_SENDER_ADDR, NotificationManager.getInstance().getLocalAddress());
					data[0].put("currentTimeMillis", System.currentTimeMillis());
					data[0].put("BUGS", BugPatchIndexManagerBean.getInstance().getBUGS());
					data[0].put("PATCHS", BugPatchIndexManagerBean.getInstance().getPATCHS());
					
					NotificationFactory manager = NotificationManager.getInstance();
					
					// Sending is switched on just for this reply, and the previous flag is then
					// restored, so the answer goes out even when sending is otherwise off.
					boolean isSendEnabled = manager.isSendEnabled();
					manager.enableSend(true);
					manager.send(TYPE_CONFIG_VALIDATE, data, true);
					manager.enableSend(isSendEnabled);
					
					LOG.info("推送配置信息。" );
				} else {
					// 如果已经校验成功则忽略后续消息，两台主服务器冲突时忽略
					if(ok) return;
					// 接收到主服务器的配置消息
					Properties[] config = (Properties[])message;
					Properties mainServerConfig = config[0];
					String mainServerName = mainServerConfig.getProperty(KEY_SENDER_ADDR);
					LOG.debug("Main Server:" + mainServerName);
					
					// A main node that receives a reply while ok is false treats it as coming from
					// another main node and exits.
					if(isClusterMain){
						// 当前发现已经有主服务器，那么不允许启动
						ok = false;
						out("已经有一个主服务器"+mainServerName+"在运行，同一集群只能启动一个主服务器。请检查您的配置！");
					} else {
						LOG.info("接收到主服务器"+mainServerName+"的配置信息，开始检查。");
						// A reply answers only the node whose cluster index was echoed back as
						// RequestSender; replies meant for other nodes are ignored.
						if(NotificationManager.getInstance().getClusterIndex().equals(mainServerConfig.get(KEY_SENDER))){
							// 检查本机时间与主服务器时间
							long serverTime =(Long)mainServerConfig.get("currentTimeMillis");
							// For example, a server time of 1000000 against a local time of 996000
							// gives 4000, which is over 3000 and exits; the message shows 4
							// seconds, because of integer division.
							long timeDiff = serverTime - System.currentTimeMillis();
							if(Math.abs(timeDiff) > 3000){
								String msg = "主服务器时间与当前服务器时间不一致，请调整您的系统时间！" +
										" ［主服务器时间 - 当前服务器时间 = " + timeDiff/1000 + " 秒］ 服务器时间差异必须小于3秒。";
								out(msg);
								return;
							}
							LOG.info("主服务器时间:" + new Date(serverTime));
							
							// 检查PATCHS列表
							List<String> mainPATCHS = (List<String>)mainServerConfig.get("PATCHS");
							List<String> localPATCHS = BugPatchIndexManagerBean.getInstance().getPATCHS();
							// isEqualCollection ignores order but counts repeats, so [a,b] matches
							// [b,a] but not [a,a,b].
							if(!org.apache.commons.collections.CollectionUtils.isEqualCollection(mainPATCHS, localPATCHS)){
								String msg = "当前服务器与主服务器的月修复包程序不一致。主："+mainPATCHS+"; 本机: "+localPATCHS;
								out(msg);
								return;
							}
							// BUGS对比
							List<String> mainBUGS = (List<String>)mainServerConfig.get("BUGS");
							List<String> localBUGS = BugPatchIndexManagerBean.getInstance().getBUGS();
							if(!org.apache.commons.collections.CollectionUtils.isEqualCollection(mainBUGS, localBUGS)){
								String msg = "当前服务器与主服务器的BUG补丁包程序不一致。主："+mainBUGS+"; 本机: "+localBUGS;
								out(msg);
								return;
							}
							
							// 校验配置
							ok = validate(config);							
							// 不需要退出，成功则正常启动
						} else {
							LOG.debug("未发检查请求，忽略检查");
						}
					}
				}
			}
		});
	}
	/**
	 * 验证配置是否一致，不一致则退出。
	 */
	public synchronized void validate(){

		final boolean isClusterMain = ClusterConfigBean.getInstance().isClusterMain();

		if(isClusterMain)
			console.info("与其他集群节点握手，请等待20秒...");
		else
			console.info("当前是从服务器，开始从主服务器同步配置信息(最长需要20秒)...");
		
		// 发送请求配置的消息，包括自己
		NotificationFactory manager = NotificationManager.getInstance();
		// The request carries this node's cluster index, which the main node echoes back so that
		// each node can recognise its own reply.
		manager.send(TYPE_CONFIG_VALIDATE, manager.getClusterIndex());
		
		// A main node starts as ok and skips the wait; a non-main node waits until the listener
		// accepts the main node's reply.
		ok = isClusterMain;
		
		int counter = 0;
		// 等待20秒
		while(!ok && counter ++ < 10){
			try {
				Thread.currentThread();
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
		if(!ok){
			if(isClusterMain){
				out("不能启动集群/双机的主服务器，请确认同一集群没有别的主服务器在运行。");
			}else{
				out("不能启动集群/双机的从服务器，请确认主服务器已经启动并且正确配置。");
			}
		}
	}
	
	/**
	 * Logs the message as fatal, prints the banner, waits five seconds and exits with status -1,
	 * so callers never continue after it.
	 */
	private void out(String msg){
		LOG.fatal(msg);

		System.out.println("**************************************************************************");
		System.out.println("");
		System.out.println("Exception,Warn : " + msg);
		System.out.println("");
		System.out.println("**************************************************************************");
		try {
			Thread.sleep(5000);
		} catch (Throwable e) {
		}
		System.exit(-1);
	}
	
	
	private boolean validate(Properties[] config){
		if(config == null|| config.length < 3){
			return false;
		}
		// config[1] holds the main node's parameter values; they become the local system
		// properties and are also stored in the masterProperties cache object.
		SystemProperties.getInstance().init(config[1]);
		CacheAccessable factory = CacheFactory.getInstance(SystemProperties.class);
        CacheObject<Properties> masterProperties = factory.createObject("masterProperties");
        masterProperties.set(config[1]);
		
		// config[2] maps each path name to the id of the marker the main node created; if this
		// node sees that marker under its own directory, the directory is the same one.
		for(Object name : config[2].keySet()){
            if(!validatePath(name.toString(), config[2])){
            	String msg = "集群检查：配置的目录不一致："+name; 
            	console.error(msg);
            	LOG.error(msg);            	
            }
		}
		return true;
	}
	
	/**
	 * 收集配置信息。
	 */
	public Properties[] collect()
    {
		// result[0] is left empty for the request handler to fill with sender, time and patch
		// data.
		refreshConfig();
        Properties[] result = new Properties[3];
        result[0] = new Properties();
        Properties config = new Properties();
        
        
        // Parameters with no local value are omitted rather than sent as null.
        for (String name : parameters){            
            String param = collectParameter(name);

            if(param == null)
            	continue;
            
           config.put(name, param);	
        }

        result[1] = config;
        config = new Properties();               
        for(String name : paths){
           String path = collectPath(name);
           
           if(path == null)
           	continue;            
            
          config.put(name, path);
        }
        // result[1] 参数值，result[2] 目录标识
        result[2] = config;
        return result;
    }
	/**
	 * 读取配置文件，只读取一次。
	 */
	private void refreshConfig() {
		if(parameters != null)
			return;
		Set[] prop = PropertiesReader.readProperties();
		parameters = prop[0];
		paths = prop[1];
	}
	
	public boolean validateParameter(String name, Properties config)
    {
        String localValue = SystemProperties.getInstance().getProperty(name);
        
        if(localValue != null)
        	return localValue.equals(config.get(name));
        
        return false;
    }
    
    public String collectParameter(String name)
    {
    	
    	return SystemProperties.getInstance().getProperty(name);    	
    }
    
    public String collectPath(String name)
    {
    	// The id is the top 64 bits of a random UUID and may be negative; the entry is created at
    	// <dir>/cluster/<id> so that a node sharing that directory can find it.
    	long id = UUID.randomUUID().getMostSignificantBits();
    	String path = getLocalPath(name,String.valueOf(id));
    	try
		{
    		LOG.debug("Path:" + name + ":" + id +":"+path);
			File file = new File(path);
			if(!file.exists())
			{
				file.mkdirs();
				file.createNewFile();
				LOG.debug("create new file:" + path);
			}
		} catch (IOException e)
		{
			LOG.error("收集目录配置信息，生成标识文件出错。" + path,e );
			//忽略错误，后面的check会反馈
		}
		// The id is returned even if creating the entry failed, so the failure shows up later when
		// validatePath does not find it.
		return String.valueOf(id);
    }
    
    public boolean validatePath(String name, Properties config)
    {
    	LOG.debug("validate path:" + name);
    	String id = config.getProperty(name);
    	// A missing or non-numeric id fails straight away, without touching the file system.
    	if(!isPathId(id))
    	{
    		LOG.debug("invalid path id:" + name);
    		return false;
    	}
    	String localPath = getLocalPath(name,id);
    	LOG.debug("check file:" + localPath);
        File file = new File(localPath);
        boolean exists = file.exists();
        // The marker is deleted once it has been found, so each id confirms a directory only once.
        if(exists)
        {
        	file.delete();
        }
        
        return exists;
    }
    
    private static boolean isPathId(String id)
    {
    	if(id == null)
    		return false;
    	try
    	{
    		Long.parseLong(id);
    		return true;
    	} catch (NumberFormatException e)
    	{
    		return false;
    	}
    }
    
    private String getLocalPath(String name,String id)
    {
    	// The path is built from the local value of the same property name, so the main node and
    	// this node may use different local mount points for one shared directory.
    	String path = SystemProperties.getInstance().getProperty(name);
    	path += "/cluster/" + id;
    	return path;
    }
}
