package com.rentedex.ctp.common.filemanager.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.filemanager.Partition;

import java.util.Date;
import java.util.List;

/**
 * The storage partitions of the file store: which folder holds the files of a date. Implemented by
 * PartitionManagerImpl (bean "partitionManager").
 */
public interface PartitionManager {

	/** All partitions, earliest start date first. */
	public List<Partition> getAllPartitions();

	/**
	 * The root folder of the partition in use that covers date, or null when none does; made when
	 * createWhenNoExist and it is not there.
	 */
	public String getPartitionPath(Date date, boolean createWhenNoExist);

	/** The folder of date inside its partition: root/yyyy/MM/dd (NoSuchPartitionException when no partition covers date). */
	public String getFolder(Date date, boolean createWhenNoExist) throws BusinessException;

	/** Reloads the partitions after the file service came on line. */
	public void updateFileServicePartitions();
}
