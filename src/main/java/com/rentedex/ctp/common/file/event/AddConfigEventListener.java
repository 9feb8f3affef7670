package com.rentedex.ctp.common.file.event;

import com.rentedex.ctp.common.file.Config;
import com.rentedex.ctp.common.file.ConfigFileLoader;

public class AddConfigEventListener implements ConfigEventListener {

	@Override
	public void listen(ConfigEventObject eventObj) {
		Config config = ConfigFileLoader.getConfig();
		if (!config.isRemote()) {
			return;
		}
		AddConfigEventMessage msg = (AddConfigEventMessage) eventObj.getSource().getEventMessage();
		String[] remotePathes = config.getRemoteFilePath();
		// One extra slot leaves room to append. When the partition path ends with an entry, the
		// configured paths are kept as they are.
		String[] newRemotePathes = new String[remotePathes.length + 1];

		String partitionPath = msg.getPartitionPath().replaceAll("\\\\", "/");

		int i = 0;
		boolean found = false;
		for (String p : remotePathes) {
			if (p != null && partitionPath.endsWith(p)) {
				found = true;
			} else {
				newRemotePathes[i++] = p;
			}
		}
		if (!found) {
			newRemotePathes[remotePathes.length] = partitionPath;
		}
		config.setRemotePath(found ? remotePathes : newRemotePathes);
	}

}
