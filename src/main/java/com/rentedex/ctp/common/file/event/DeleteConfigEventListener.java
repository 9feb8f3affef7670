/*
 * When remote mode is on, drops each configured remote path that the event's partition path ends
 * with, after backslashes become slashes; an empty array is left as is. The new array keeps the
 * old length and shifts kept paths forward, so [a, b, c] with partition /x/b gives [a, c, null].
 */
package com.rentedex.ctp.common.file.event;

import com.rentedex.ctp.common.file.Config;
import com.rentedex.ctp.common.file.ConfigFileLoader;

public class DeleteConfigEventListener implements ConfigEventListener {

	@Override
	public void listen(ConfigEventObject eventObj) {
		
		Config config = ConfigFileLoader.getConfig();
		if(!config.isRemote()) {
			return;
		}
		
		DeleteConfigEventMessage msg = (DeleteConfigEventMessage) eventObj
				.getSource().getEventMessage();
		String partitionPath = msg.getPartitionPath().replaceAll("\\\\", "/");
		
		String[] remotePathes = config.getRemoteFilePath();
		if (remotePathes.length > 0) {
			String[] newRemotePathes = new String[remotePathes.length];
			int i = 0;
			for (String p : remotePathes) {
				if (p != null && !partitionPath.endsWith(p)) {
					newRemotePathes[i++] = p;
				}
			}
			config.setRemotePath(newRemotePathes);
		}
	}

}
