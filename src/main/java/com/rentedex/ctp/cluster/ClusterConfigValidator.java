/*
 * Runs a startup configuration check between cluster nodes, using notifications of the
 * ConfigValidate type. A non-main node calls validate(), which broadcasts its cluster index and
 * then polls for up to about 20 seconds. The main node's listener answers with collect() output
 * stamped with the requester, its own address and its clock, and stores the same data in Redis.
 * The requesting node checks clock skew, loads the main node's parameters into SystemProperties
 * and the masterProperties cache, and compares directory marker files; if no reply arrived it
 * reads the Redis copy instead. A fatal mismatch prints a banner and exits the process.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.cluster.notification.NotificationFactory;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheObject;
import com.rentedex.ctp.component.cache.redis.RedisOptFactory;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;

public final class ClusterConfigValidator {
	
	private static final NotificationType	TYPE_CONFIG_VALIDATE	= NotificationType.ConfigValidate;
	private static final ClusterConfigValidator			INSTANCE	= new ClusterConfigValidator();
	private static final Log				LOG			= CtpLogFactory.getLog(ClusterConfigValidator.class);
	private static final Log				console=CtpLogFactory.getLog("console");
	/**
	 * Filled once by refreshConfig(); a null parameters set means the names have not been read
	 * yet.
	 */
	private static Set<String>	parameters	= null;
	private static Set<String>	paths		= null;
	private static final String clusterConfigKey="RENTEDEX_CLUSTER_CONFIG";
	public static ClusterConfigValidator getInstance() {
		return INSTANCE;
	}

	private ClusterConfigValidator() {
		init();
	}

	/**
	 * Written by the listener and read by the wait loop in validate(); volatile makes a write from
	 * another thread visible to that loop.
	 */
	private           transient volatile boolean ok = false;
	/**
	 * Set only when a reply addressed to this node passes the clock check; if it stays false,
	 * validate() falls back to the Redis copy.
	 */
	private static boolean isReceivedMainMsg=false;
	
	/**
	 * 初始化
	 */
	private void init() {
		// Read once when the listener is registered; the listener keeps using this captured value.
		final boolean isClusterMain=ClusterConfigBean.getInstance().isClusterMain();
		NotificationManager.getInstance().register(new NotificationListener() {
			
			private static final String KEY_SENDER = "RequestSender";
			
			private static final String KEY_SENDER_ADDR = "SenderAddress";
			
			@Override
			public NotificationType getType() {
				return TYPE_CONFIG_VALIDATE;
			}

			@Override
			public void handle(Object content) { 
				// A String is a request carrying the requester's cluster index; any other content
				// is cast to Properties[] and treated as the main node's reply.
				if(content instanceof String){
					//来自从服务器的配置检查请求,注意，只有主服务器才处理此消息
					if(!isClusterMain){
						LOG.debug("从服务器接收到其它节点的配置检查请求，忽略。");
						return;	
					}
					LOG.info("接收到从服务器配置检查的请求。"+content);
					Properties[] data=collect();
					// Section 0 carries routing data: the requester's index, the main node's
					// address and its clock, so that only the requester acts on the broadcast
					// reply.
					data[0].put(KEY_SENDER, content);
					data[0].put(KEY_SENDER_ADDR, NotificationManager.getInstance().getLocalAddress());
					data[0].put("currentTimeMillis", System.currentTimeMillis());
					NotificationFactory manager=NotificationManager.getInstance();
					// Sending is forced on for this reply and then restored, so the main node
					// answers even when sending is disabled.
					boolean isSendEnabled=manager.isSendEnabled();
					manager.enableSend(true);
					manager.send(TYPE_CONFIG_VALIDATE, data, true);
					manager.enableSend(isSendEnabled);
					LOG.info("推送配置信息。");
					
                    // Each request also refreshes the Redis copy that non-main nodes read when no
                    // reply arrives.
                    initClusterConfig();
				}else{
					// Once a reply has validated, later replies are ignored.
					if(ok){
						//已经配置成功
						return;
					}					
					//接收到主服务器配置信息，进行检查
					Properties[] config = (Properties[]) content;
					final Properties mainServerConfig = config[0];
					String mainServerName=mainServerConfig.getProperty(KEY_SENDER_ADDR);
					LOG.debug("Main Server:"+mainServerName);
					// A main node that receives a reply knows another main node exists, so it
					// exits.
					if (isClusterMain) {
						ok=false;
						out("已经有一个主服务器" + mainServerName+ "在运行，同一集群只能启动一个主服务器。请检查您的配置！");						
					}else{
						//检测主服务器
						LOG.info("接收到主服务器"+mainServerName+"的配置信息，开始检查。");
						String local= NotificationManager.getInstance().getClusterIndex();
						// Replies are broadcast; a node only checks a reply whose recorded
						// requester equals its own index.
						if ( local.equals(mainServerConfig.get(KEY_SENDER))) {
							//检测时间，不能超过3秒
							long serverTime=((Long)mainServerConfig.get("currentTimeMillis")).longValue();
							// A positive m means the main clock is ahead. For example, 10,000 ms
							// ahead exceeds 3000 and reports 10 seconds; the integer division
							// shows 3500 ms as 3.
							long m=serverTime-System.currentTimeMillis();
							if(Math.abs(m)>3000){
								String msg="主服务器时间与当前服务器时间不一致，请调整您的系统时间！ ［主服务器时间 - 当前服务器时间 = "+m/1000+" 秒］ 服务器时间差异必须小于3秒。";
								out(msg);
								return;
							}
							LOG.info("主服务器时间:"+new Date(serverTime));
							isReceivedMainMsg=true;
							ok=validate(config);
						}else{
							LOG.debug("未发检查请求，忽略检查");
						}
					}
				}
			}			
		});
	}
	/**
     * 初始化集群配置
     */
    private void initClusterConfig() {
        boolean isClusterMain=ClusterConfigBean.getInstance().isClusterMain();
        if(isClusterMain){
            Properties[] data=collect();
            RedisOptFactory.getInstance().set(clusterConfigKey, data);
            LOG.info("当前为主节点，已完成集群配置缓存设置");
        }
    }

    /**
	 * 检查
	 */
	public synchronized void validate() {
		// The main node publishes its parameter section to the shared masterProperties cache. A
		// non-main node seeds SystemProperties from that cache, if it is present, before waiting.
		boolean isClusterMain=ClusterConfigBean.getInstance().isClusterMain();	
		if (isClusterMain) {
			Properties[] data=collect();
			CacheAccessable factory = CacheFactory.getInstance(SystemProperties.class);
			CacheObject<Properties> masterProperties=factory.createObject("masterProperties", null);
			masterProperties.set(data[1]);
		}else{
			//从服务器维护
			CacheAccessable factory = CacheFactory.getInstance(SystemProperties.class);
			CacheObject<Properties> cache=factory.createObject("masterProperties", null);
			Properties masterProperties = cache.get();
			if(masterProperties!=null){
				SystemProperties.getInstance().init(masterProperties);
			}
		}
		if(isClusterMain){
			//主服务器，
			return;
		}			
		//从服务器需要配置
		if (isClusterMain) {
	    	console.info("与其他集群节点握手，请等待20秒...");
		} else {
			console.info("当前是从服务器，开始从主服务器同步配置信息(最长需要20秒)...");				
		}		
		NotificationFactory manager = NotificationManager.getInstance();
		//开始检查		
		ok=isClusterMain?true:false;
		manager.send(TYPE_CONFIG_VALIDATE, manager.getClusterIndex());
        int counter=0;
		// counter++ < 10 allows ten passes of 2 seconds each, which is the 20-second limit in the
		// console message.
		while (!ok && counter++ < 10) {
			//等待主服务器配置响应，最长需要20秒
			try {
				LOG.info("wait for reciver main msg, time:"+counter);
				Thread.currentThread().sleep(2000);
			} catch (InterruptedException e) {
				// An interrupt is only logged; the loop keeps waiting.
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
		if(!isReceivedMainMsg){
		    //如果没有接收到主服务器发送的配置信息，或主服务器出现异常情况，直接从缓存中获取
		    Properties[] config=(Properties[])RedisOptFactory.getInstance().get(clusterConfigKey);
		    LOG.info("集群配置非空检查："+(config!=null));
		    if(config!=null){
		        LOG.info("集群配置结构长度："+config.length);
		        // This returns true for any cached array with at least three sections.
		        ok=validate(config);
		    }
		}
		LOG.info("finished clusters validate");
		if (!ok) {
		    if(isClusterMain){
	            out("不能启动集群/双机的主服务器，请确认同一集群没有别的主服务器在运行。");
		    }else{
	            out("不能启动集群/双机的从服务器，请确认主服务器已经启动并且正确配置。");
		        
		    }
		}
	}

	/**
	 * Logs at fatal level, prints a banner to stdout, pauses 5 seconds, then exits with -1;
	 * callers do not continue afterwards.
	 */
	private void out(String msg){
	    LOG.fatal(msg);
	    System.out.println("**************************************************************************");
	    System.out.println("");
	    System.out.println("Exception,Warn : "+msg);
	    System.out.println("");
        System.out.println("**************************************************************************");
        try {
            Thread.currentThread().sleep(5000);
        } catch (Throwable e) {
        }
	    System.exit(-1);
    }
    /**
	 * 检查策略
	 * @param config
	 */
	private boolean validate(Properties[] config) {
		// Fewer than three sections means no usable data. Directory mismatches are only logged, so
		// any complete array yields true.
		if(config==null || config.length<3){
			return false;
		}
		//填充系统属性
		SystemProperties.getInstance().init(config[1]);
		//映射到缓存
		CacheAccessable factory = CacheFactory.getInstance(SystemProperties.class);
		CacheObject<Properties> masterProperties=factory.createObject("masterProperties", null);
		masterProperties.set(config[1]);
		//目录校验
		for (Object name:config[2].keySet()) {	
		    //校验目录，只做记录，不做强制
			if (!validatePath(name.toString(), config[2])) {
				String msg="集群检查：配置的目录不一致："+name;
				console.error(msg);
				LOG.error(msg);
			}
		}
		return true;
	}
	
	/**
	 * Sections: [0] is empty and left for routing data, [1] maps each listed parameter to its
	 * local value, [2] maps each listed directory to a random marker id. Names that have no local
	 * value are skipped.
	 */
	public Properties[] collect() {
		refreshConfig();

		Properties[] result = new Properties[3];
		// 0.相关配置参数
        result[0] = new Properties();
		// 1.配置参数
		Properties config = new Properties();
		String param;
		for (String name : ClusterConfigValidator.parameters) {
			param = collectParameter(name);
			if (param == null) {
				continue;
			}
			config.put(name, param);
		}
		result[1] = config;
		// 2.配置目录
		config = new Properties();
		String path;
		for (String name : ClusterConfigValidator.paths) {
			if ((path = collectPath(name)) == null) {
				continue;
			}
			config.put(name, path);
		}
		result[2] = config;
		return result;
	}

	private void refreshConfig() {
		if (parameters != null) {
			return;
		}
		// Element 0 holds the parameter names and element 1 holds the directory names.
		Set[] prop = PropertiesReader.readProperties();
		parameters = prop[0];
		paths = prop[1];
	}

	public boolean validateParameter(String name, Properties config) {
		String localValue = SystemProperties.getInstance().getProperty(name);
		if (localValue != null) {
			return localValue.equals(config.get(name));
		}
		return false;
	}

	public String collectParameter(String name) {
		return SystemProperties.getInstance().getProperty(name);
	}

	public String collectPath(String name) {
		// A marker file <dir>/cluster/<id> is created and only the id is sent. The id is returned
		// even if file creation fails.
		long id = UUID.randomUUID().getMostSignificantBits();
		String path = getLocalPath(name, String.valueOf(id));
		if (path == null) {
			return null;
		}
		try {
			LOG.debug("Path:"+name+":"+id+":"+path);
			CtpLocalFile file = new CtpLocalFile(path);
			if (!file.exists()) {
				file.mkdirs();
				file.createNewFile();
				LOG.debug("create new file:"+path);
			}
		} catch (IOException e) {
			LOG.error("收集目录配置信息，生成标识文件出错。" + path, e);
		}
		return String.valueOf(id);
	}

	public boolean validatePath(String name, Properties config) {
	    LOG.debug("validate path:"+name);
	    // The id comes from the main node. The check passes only when that node's marker file can
	    // be reached under this node's directory of the same name. The file is deleted once found,
	    // so checking the same id a second time fails.
	    String localPath = getLocalPath(name,config.getProperty(name));
	    LOG.debug("check file:"+localPath);
	    if (localPath==null) {
	        return false;
	    }
	    // The canonical parent must equal <base>/cluster. For example, with base /data, an id of
	    // "../x" resolves to /data/x, whose parent /data does not match, so it is rejected.
	    if (!isInClusterFolder(name, localPath)) {
	        return false;
	    }
        CtpLocalFile file = new CtpLocalFile(localPath);
        boolean exists=file.exists();
        if(exists){
            file.delete();
        }
        return exists;
	}

	private boolean isInClusterFolder(String name, String localPath) {
		String base = SystemProperties.getInstance().getProperty(name);
		if (base == null) {
			return false;
		}
		try {
			File dir = new File(base + "/cluster").getCanonicalFile();
			File target = new File(localPath).getCanonicalFile();
			return dir.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	private String getLocalPath(String name, String id) {
		String path = SystemProperties.getInstance().getProperty(name);
		if (path == null) {
			return null;			
		}
		// Plain concatenation: base /data with id 42 gives /data/cluster/42.
		path = path + "/cluster/" + id;
		return path;
	}
	
}
