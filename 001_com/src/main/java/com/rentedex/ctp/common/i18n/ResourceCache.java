package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 资源缓存类
 */
public abstract class ResourceCache {
    private static ResourceCache INSTANCE = null;
	
	ResourceCache(){
	
	}
	
	private static void init() {
		if(SystemEnvironment.isDistributedMode()){
			INSTANCE = new DistributedResourceCache();
		}
		else{
			INSTANCE = new LocalResourceCache();
		}
	}

	public static ResourceCache getInstance() {
		if(INSTANCE == null){
			init();
		}
		
		return INSTANCE;
	}

    /**
     * 获取指定语言的所有多语言资源
     * @param locale 语言参数
     * @return 所有多语言资源项集合
     */
    @Deprecated
	public abstract Map<String, ResourceInfo> get(Locale locale);
	
	public abstract String getValue(Locale locale, String key);
	
	public abstract ResourceInfo getResourceInfo(Locale locale, String key);

    /**
     * 将指定的语言对应的所有多语言资源信息缓存
     * @param locale 指定语言
     * @param infos 指定语言的资源信息
     */
	public abstract void put(Locale locale, Map<String, ResourceInfo> infos);

    /**
     * 将指定的参数名称对应的多语言信息缓存
     * @param locale 语言参数
     * @param key 参数名称
     * @param info 资源信息
     */
	public abstract void put(Locale locale, String key, ResourceInfo info);

    /**
     * 清除指定语言对应参数缓存
     * @param locale 指定语言环境
     * @param key 参数名称
     */
	public abstract void remove(Locale locale, String key);

    /**
     * 获取缓存的语言集合对象
     * @return 语言环境集合
     */
	public abstract Set<Locale> keySet();

    /**
     * 检查是否存在指定语言的缓存
     * @param locale 指定语言环境
     * @return true存在，false不存在
     */
	public abstract boolean containsKey(Locale locale);

}
