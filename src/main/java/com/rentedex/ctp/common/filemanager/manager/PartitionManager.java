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
	 * The root folder of the partition that covers date (the default upload folder when none
	 * does); made when createWhenNoExist and it is not there.
	 */
	public String getPartitionPath(Date date, boolean createWhenNoExist) throws BusinessException;

	/** The folder of date inside its partition: root/yyyy/MM/dd. */
	public String getFolder(Date date, boolean createWhenNoExist) throws BusinessException;

	/** Reloads the partitions after the file service came on line. */
	public void updateFileServicePartitions();
}
