/*
 * Exchanges product licensing values between the nodes of one cluster through ProductInfo
 * notifications. handle drops any message whose ClusterName differs from the local
 * ClusterConfigBean. The main node answers any Action starting with Request with a Response that
 * holds limits, edition, plugin ids, dog binding map, product line and its own host and port, and
 * that echoes the requester's TempHostNo. A non-main node applies a Response by copying fields
 * into ProductInfoProxy with updateMain true or by passing them to MclclzUtil.setAttr, and then
 * marks the proxy ClusterSlaveOK.
 */
package com.rentedex.ctp.product;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.NotificationFactory;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheMap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductNotificationListener implements NotificationListener {
    private ProductInfoProxy proxy;
    private static final Log logger = LogFactory.getLog("console");
    /**
     * Read on every message: the cluster name for the filter, isClusterMain to choose between
     * answering and applying, and the main host and port to report or set.
     */
    final ClusterConfigBean bean = ClusterConfigBean.getInstance();
    private static final Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");
    
    public ProductNotificationListener(ProductInfoProxy proxy){
        this.proxy = proxy;
    }
    @Override
    public void handle(Object message) {
        // The message must be a Map keyed by strings; Action, TempHostNo and ClusterName are read
        // before any branch.
        Map<String,Object> objects = (Map<String,Object>)message;
        String action = (String) objects.get("Action");
        String eachTempHostNo = (String)objects.get("TempHostNo");
        String eachClusterName = (String)objects.get("ClusterName");
        // A null ClusterName in the message fails this equals check, so such a message is only
        // logged and ignored.
        if (!bean.getClusterName().equals(eachClusterName)) {
            logger.warn("从其它节点发过来的集群标识["+eachClusterName+"]与本节点的不一致["+bean.getClusterName()+"]");
            return;
        }
        String PRODUCT_INFO_DOGBINDING_MAP = "ProductInfo.DogBindingMap";
        // Only the main node answers; on any other node a Request matches neither branch and does
        // nothing.
        if (action.startsWith("Request")&&bean.isClusterMain()) {  // 回复请求。
            Map<String,Object> response = new HashMap<String,Object>();
            response.put("Action", "Response");
            response.put("ClusterName", bean.getClusterName());
            // The requester's TempHostNo is echoed back so that each non-main node can tell
            // whether a Response answers its own request.
            response.put("TempHostNo", eachTempHostNo);
            response.put("ProductInfo.MaxOnline", MclclzUtil.invoke(productInfoClass,"getMaxOnline"));
            response.put("ProductInfo.MaxRegisterSize", MclclzUtil.invoke(productInfoClass,"getMaxRegisterSize"));
            response.put("ProductInfo.MaxCompanySize", MclclzUtil.invoke(productInfoClass,"getMaxCompanySize"));
            response.put("ProductInfo.PluginInfos", proxy.getPluginInfos());
            response.put("ProductInfo.currentProductEditionMap", ProductEditionEnum.getCurrentProductEditionEnum().name());
            response.put(PRODUCT_INFO_DOGBINDING_MAP, proxy.getDogBindingMap());
            response.put("ProductInfo.ProductLine", MclclzUtil.invoke(productInfoClass,"getProductLine"));
            response.put("Cluster.MainHost", bean.getClusterMainHost());
            response.put("Cluster.MainHostPort", bean.getClusterMainHostPort());
            response.put("ProductInfo.MxProductLine", MclclzUtil.invoke(productInfoClass,"getMxProductLine"));
            response.put("ProductInfo.VJoinMaxOnline", MclclzUtil.invoke(productInfoClass,"getVJoinMaxOnline"));
            response.put("ProductInfo.VJoinMaxRegisterSize", MclclzUtil.invoke(productInfoClass,"getVJoinMaxRegisterSize"));

            NotificationFactory manager = NotificationManager.getInstance();
			// Sending is forced on for this one reply and the previous setting is restored
			// afterwards, so a node with sending disabled still answers.
			boolean isSendEnabled = manager.isSendEnabled();
			manager.enableSend(true);
            manager.send(NotificationType.ProductInfo,response, true);
            manager.enableSend(isSendEnabled);
            // The dongleData cache map is only checked for presence after the Response has gone
            // out; a null result is logged.
            CacheMap<Serializable,Serializable> map = CacheFactory.getInstance("ProductInfo").getMap("dongleData");
            if(map == null){
                logger.warn("cluster main dongle data is null");
            }
        } else if (action.startsWith("Response")&&!bean.isClusterMain()) {  // 接收回复
            // Host, port and limits are applied only when the echoed TempHostNo matches this
            // node's own, so replies to other nodes' requests are skipped here.
            if(proxy.getClusterTempHostNo().equals(eachTempHostNo)){
                bean.setClusterMainHost((String)objects.get("Cluster.MainHost"));
                bean.setClusterMainHostPort((String)objects.get("Cluster.MainHostPort"));
				
                if(objects.containsKey("ProductInfo.MaxOnline")){
                    proxy.setMaxOnlineSize((Integer)objects.get("ProductInfo.MaxOnline"),true);
                }
                if(objects.containsKey("ProductInfo.MaxRegisterSize")){
                    proxy.setMaxRegisterSize((Integer)objects.get("ProductInfo.MaxRegisterSize"), true);
                }
                if(objects.containsKey("ProductInfo.MaxCompanySize")){
                    // Max company size goes straight to setAttr instead of through the proxy, so
                    // the proxy's maxCompanySize field keeps its old value.
                    MclclzUtil.setAttr(productInfoClass,"maxCompanySize", (Integer)objects.get("ProductInfo.MaxCompanySize"));
                }
                if(objects.containsKey("ProductInfo.PluginInfos")){
                    proxy.setPluginInfos((Set<String>)objects.get("ProductInfo.PluginInfos"),true);
                }
                if(objects.containsKey("ProductInfo.currentProductEditionMap")){
                    // The edition travels as an enum constant name and is turned back with valueOf
                    // before it becomes the current edition.
                    ProductEditionEnum instance = ProductEditionEnum.valueOf((String)objects.get("ProductInfo.currentProductEditionMap"));
                    ProductEditionEnum.initCurrentProductEdition(instance);
                }
                if(objects.containsKey("ProductInfo.ProductLine")){
                    proxy.setProductLine((String)objects.get("ProductInfo.ProductLine"),true);
                }
                if(objects.containsKey("ProductInfo.MxProductLine")){
                    MclclzUtil.setAttr(productInfoClass,"mxProductLine", (String)objects.get("ProductInfo.MxProductLine"));
                }
                if(objects.containsKey("ProductInfo.VJoinMaxOnline")){
                    // The value goes through toString and Integer.parseInt, so an Integer or a
                    // numeric String both work; the String "50" becomes 50.
                    Object vjMaxOnline = objects.get("ProductInfo.VJoinMaxOnline");
                    if(vjMaxOnline != null){
                        MclclzUtil.setAttr(productInfoClass,"maxVjOnlineSize", Integer.parseInt(vjMaxOnline.toString()));
                    } else {
                        logger.warn("ProductInfo.VJoinMaxOnline is null");
                    }
                }
                if(objects.containsKey("ProductInfo.VJoinMaxRegisterSize")){
                    Object vjRegisterSize = objects.get("ProductInfo.VJoinMaxRegisterSize");
                    if(vjRegisterSize != null){
                        MclclzUtil.setAttr(productInfoClass,"maxVjRegisterSize", Integer.parseInt(vjRegisterSize.toString()));
                    } else {
                        logger.warn("ProductInfo.VJoinMaxRegisterSize is null");
                    }
                }

			}
            // The dog binding map is applied for every Response from this cluster, even when the
            // TempHostNo check above did not match.
            if(objects.containsKey(PRODUCT_INFO_DOGBINDING_MAP)){
                Map<String,Map<String,Object>> dogBindingMap = (Map<String,Map<String,Object>>)objects.get(PRODUCT_INFO_DOGBINDING_MAP);
                Map<String,Object> objectsMap = dogBindingMap.get("dog");
                // Errors while reading the dog entry, such as a missing dog key that leaves
                // objectsMap null, are logged here, so the whole map is still stored on the proxy
                // below.
                try {
                    Object value = objectsMap.get("mocnoyeesA");
                    if(value != null){
                        MclclzUtil.setAttr(productInfoClass,"mocnoyeesA", value);
                    }
                } catch (Exception e) {
                    logger.error(e.getLocalizedMessage(),e );
                }
                proxy.setDogBindingMap(dogBindingMap,true);
			}
			
			// Reached for every Response from the same cluster on a non-main node, whether or not
			// the TempHostNo matched.
			this.proxy.setClusterSlaveOK(true,true);
		}
	}
	@Override
	public NotificationType getType() {
		return NotificationType.ProductInfo;
	}
}
