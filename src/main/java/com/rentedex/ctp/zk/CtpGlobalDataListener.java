/*
 * Hot-updates configuration from ZooKeeper. On a data change, the node's last path segment becomes
 * a property key and the value's string form is stored in the shared SystemProperties. Only after
 * that is a CtpZkDataChangeEvent carrying the key, path and raw value fired through
 * EventDispatcher, so event handlers already see the new setting. Null data and node deletions
 * change nothing.
 */
package com.rentedex.ctp.zk;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.zk.event.CtpZkDataChangeEvent;

import org.I0Itec.zkclient.IZkDataListener;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CtpGlobalDataListener implements IZkDataListener {
    private static final Log log = LogFactory.getLog(CtpGlobalDataListener.class);

	@Override
	public void handleDataChange(String dataPath, Object data) throws Exception {
		log.info("dataPath:"+dataPath+",value:"+data);
		try {
		    CtpZkDataChangeEvent event = new CtpZkDataChangeEvent(this);
	        // A path of "/ctp/conf/timeout" gives the key "timeout". A path with no slash is used
	        // whole, because lastIndexOf returns -1 and the substring starts at 0.
	        String propertyKey = dataPath.substring(dataPath.lastIndexOf("/")+1);
			if(data != null) {
				SystemProperties prop = SystemProperties.getInstance();
				prop.put(propertyKey, data.toString());
				
				event.setKey(propertyKey);
				event.setPath(dataPath);
				event.setValue(data);
				EventDispatcher.fireEvent(event);
			}
		} catch (Exception e) {
			log.error("zk参数热更新异常,"+e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void handleDataDeleted(String dataPath) throws Exception {
	}
}
