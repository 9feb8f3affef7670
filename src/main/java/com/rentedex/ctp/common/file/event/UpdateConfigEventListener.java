/*
 * When remote mode is on, replaces each configured remote path that the old partition path ends
 * with, but the new one does not, by the whole new partition path; backslashes become slashes
 * first, and order and length are kept.
 */
package com.rentedex.ctp.common.file.event;

import com.rentedex.ctp.common.file.Config;
import com.rentedex.ctp.common.file.ConfigFileLoader;

public class UpdateConfigEventListener implements ConfigEventListener {

	@Override
	public void listen(ConfigEventObject eventObj) {
		
		Config config = ConfigFileLoader.getConfig();
		if(!config.isRemote()) {
			return;
		}
		
		UpdateConfigEventMessage msg = (UpdateConfigEventMessage) eventObj
				.getSource().getEventMessage();
		String oldPartitionPath = msg.getOldPartitionPath().replaceAll("\\\\", "/");
		String newPartitionPath = msg.getNewPartitionPath().replaceAll("\\\\", "/");
		
		String[] remotePathes = config.getRemoteFilePath();
		if (remotePathes.length > 0) {
			String[] newRemotePathes = new String[remotePathes.length];
			int i = 0;
			for (String p : remotePathes) {
				// For example, old /d/p1, new /d/p2 and entry p1 give /d/p2 in that slot; had the
				// new path also ended with p1, the entry would stay.
				if ( p != null && oldPartitionPath.endsWith(p) && ! newPartitionPath.endsWith(p)) {
					newRemotePathes[i++] = newPartitionPath;
				} else {
					newRemotePathes[i++] = p;
				}
			}
			config.setRemotePath(newRemotePathes);
		}
	}

}
