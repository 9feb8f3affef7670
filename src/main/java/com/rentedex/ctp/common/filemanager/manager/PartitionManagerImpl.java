package com.rentedex.ctp.common.filemanager.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.filemanager.NoSuchPartitionException;
import com.rentedex.ctp.common.filemanager.dao.PartitionDAO;
import com.rentedex.ctp.common.po.filemanager.Partition;
import com.rentedex.ctp.component.cache.AdvancedCacheMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Partitions from the partition caches (PartitionCacheFactory: loaded from ctp_partition on a
 * single server, from the tenants' settings in the cloud). A date belongs to the partition in use
 * whose [startDate, endDate) holds it (an empty endDate: open); its files lie in
 * path/yyyy/MM/dd.
 */
public class PartitionManagerImpl implements PartitionManager {

	private PartitionDAO partitionDAO;

	public void setPartitionDAO(PartitionDAO partitionDAO) {
		this.partitionDAO = partitionDAO;
	}

	@Override
	public List<Partition> getAllPartitions() {
		AdvancedCacheMap<Long, Partition, Byte> cache = PartitionCacheFactory.getInstance().getAllPartitionsCache();
		List<Partition> result = new ArrayList<Partition>();
		for (Long id : new ArrayList<Long>(cache.keySet())) {
			Partition p = cache.get(id);
			if (p != null) {
				result.add(p);
			}
		}
		Collections.sort(result, new Comparator<Partition>() {
			@Override
			public int compare(Partition a, Partition b) {
				if (a.getStartDate() == null || b.getStartDate() == null) {
					return a.getStartDate() == null ? (b.getStartDate() == null ? 0 : -1) : 1;
				}
				return a.getStartDate().compareTo(b.getStartDate());
			}
		});
		return result;
	}

	@Override
	public String getPartitionPath(Date date, boolean createWhenNoExist) {
		Date d = date == null ? new Date() : date;
		for (Partition p : getAllPartitions()) {
			boolean used = p.getState() != null && p.getState().intValue() == Constants.PARTITION_STATE.used.ordinal();
			if (used && (p.getStartDate() == null || !d.before(p.getStartDate())) && (p.getEndDate() == null || d.before(p.getEndDate()))) {
				String path = PartitionCacheFactory.getInstance().getAllPartitionPathsCache().get(p.getId());
				if (path == null) {
					continue;
				}
				if (createWhenNoExist) {
					new File(path).mkdirs();
				}
				return path;
			}
		}
		return null;
	}

	@Override
	public String getFolder(Date date, boolean createWhenNoExist) throws BusinessException {
		Date d = date == null ? new Date() : date;
		String root = getPartitionPath(d, false);
		if (root == null) {
			throw new NoSuchPartitionException("没有包含日期 " + new SimpleDateFormat("yyyy-MM-dd").format(d) + " 的存储分区");
		}
		String folder = root + File.separator + new SimpleDateFormat("yyyy" + File.separator + "MM" + File.separator + "dd").format(d);
		if (createWhenNoExist) {
			File f = new File(folder);
			if (!f.exists() && !f.mkdirs()) {
				throw new BusinessException("无法创建目录 " + folder);
			}
		}
		return folder;
	}

	@Override
	public void updateFileServicePartitions() {
		PartitionCacheFactory caches = PartitionCacheFactory.getInstance();
		for (Partition p : partitionDAO.findAll()) {
			caches.getAllPartitionsCache().put(p.getId(), p);
			caches.getAllPartitionPathsCache().updateKey(p.getId());
			caches.getAllPartitionSharePathsCache().updateKey(p.getId());
		}
	}
}
