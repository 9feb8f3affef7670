/*
 * Keeps a node-local copy of product limits, cluster state, dog binding data, plugin ids and
 * product line, and can push each value on to productInfo at the same time. Each setter takes an
 * updateMain flag and always assigns the local field. Except for setPluginInfos, a true flag also
 * passes the value to MclclzUtil.setAttr under a fixed attribute name, and any Throwable is
 * printed and swallowed so the local change stands. ProductNotificationListener reads these
 * getters when answering a request and calls the setters with true when applying a response.
 */
package com.rentedex.ctp.product;

import com.rentedex.ctp.common.init.MclclzUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProductInfoProxy {
    /**
     * Class object returned by MclclzUtil.ioiekc for the ProductInfo class name, resolved once
     * when this class loads; every setAttr call below targets it.
     */
    private static final Class<?> productInfo = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");
	/**
	 * Identifier this node puts in its requests; the listener applies a Response's limits only
	 * when the Response's TempHostNo equals this value.
	 */
	private String ClusterTempHostNo;
    /**
     * Starts false and is set true by the listener after it applies a Response from the main node.
     */
    private  boolean ClusterSlaveOK = false;
    private int maxOnlineSize = 0;
    private int maxRegisterSize= 0;
    private int maxCompanySize = 0;
    /**
     * Holds the map object passed in, not a copy; the listener sends this same instance to other
     * nodes in its Response.
     */
    private Map<String,Map<String,Object>> dogBindingMap = new HashMap<String,Map<String,Object>>();
    private Set<String> pluginInfos = new HashSet<String>();
    private String productLine;
    
	public String getClusterTempHostNo() {
		return ClusterTempHostNo;
	}
	public void setClusterTempHostNo(String clusterTempHostNo,boolean updateMain) {
		ClusterTempHostNo = clusterTempHostNo;
		if(updateMain){
			try {
			    // A failure here is only printed, so afterwards the local value and productInfo
			    // can differ.
			    MclclzUtil.setAttr(productInfo,"ClusterTempHostNo", clusterTempHostNo);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	public boolean isClusterSlaveOK() {
		return ClusterSlaveOK;
	}
	public void setClusterSlaveOK(boolean clusterSlaveOK,boolean updateMain) {
		ClusterSlaveOK = clusterSlaveOK;
		if(updateMain){
			try {
			    MclclzUtil.setAttr(productInfo,"ClusterSlaveOK", ClusterSlaveOK);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	public int getMaxOnlineSize() {
		return maxOnlineSize;
	}
	public void setMaxOnlineSize(int maxOnlineSize,boolean updateMain) {
		this.maxOnlineSize = maxOnlineSize;
		if(updateMain){
			try {
                MclclzUtil.setAttr(productInfo,"maxOnlineSize", maxOnlineSize);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	public int getMaxRegisterSize() {
		return maxRegisterSize;
	}
	public void setMaxRegisterSize(int maxRegisterSize,boolean updateMain) {
		this.maxRegisterSize = maxRegisterSize;
		if(updateMain){
			try {
                MclclzUtil.setAttr(productInfo,"maxRegisterSize", maxRegisterSize);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
    public int getMaxCompanySize() {
        return maxCompanySize;
    }
    public void setMaxCompanySize(int maxCompanySize,boolean updateMain) {
        this.maxCompanySize = maxCompanySize;
        if(updateMain){
            try {
                MclclzUtil.setAttr(productInfo,"maxCompanySize", maxCompanySize);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    public Map<String,Map<String,Object>> getDogBindingMap() {
		return dogBindingMap;
	}
	public void setDogBindingMap(Map<String,Map<String,Object>> dogBindingMap,boolean updateMain){
		this.dogBindingMap = dogBindingMap;
		if(updateMain){
			try {
			    MclclzUtil.setAttr(productInfo,"dogBindingMap", dogBindingMap);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
    public Set<String> getPluginInfos() {
        return pluginInfos;
    }
    public void setPluginInfos(Set<String> pluginInfos,boolean updateMain) {
        // Only the local field is assigned; updateMain is not consulted, so productInfo is not
        // given the plugin set.
        this.pluginInfos = pluginInfos;
    }

    public String getProductLine() {
        return productLine;
    }
	public void setProductLine(String productLine,boolean updateMain) {
        this.productLine = productLine;
        if(updateMain){
            try {
                MclclzUtil.setAttr(productInfo,"productLine", productLine);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
