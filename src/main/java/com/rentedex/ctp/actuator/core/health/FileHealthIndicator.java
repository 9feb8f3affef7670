package com.rentedex.ctp.actuator.core.health;

import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;

/**
 * Lists every mounted file system. Usage details are keyed by device name, so entries with the
 * same device name write to the same keys.
 */
public class FileHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
	  FileSystem[] fslist = sigar.getFileSystemList();

	  for (int i = 0; i < fslist.length; i++) {
	      FileSystem fs = fslist[i];
	      String s = i == 0 ? "" : "_" + i;
	      builder.withDetail("File_Name" + s, i)
	    .withDetail("File_DevName" + s, fs.getDevName()+"")
	    .withDetail("File_DirName" + s, fs.getDirName()+"")
	    .withDetail("File_Flags" + s, fs.getFlags()+"")
	    .withDetail("File_SysTypeName" + s, fs.getSysTypeName()+"")
	    .withDetail("File_TypeName" + s, fs.getTypeName()+"")
	    .withDetail("File_Type" + s, fs.getType()+"");
	      FileSystemUsage usage = null;
	      // Usage is read for every type: pseudo file systems (proc, sysfs, cgroup, ...) answer zero
	      // sizes and -1 counts. The native call is only unsafe while another thread uses the same
	      // handle, which the base class rules out. A failure on any single mount turns the whole
	      // check down.
	      usage = sigar.getFileSystemUsage(fs.getDirName());
	      switch (fs.getType()) {
	      case FileSystem.TYPE_LOCAL_DISK: // 本地硬盘
	    	  // getUsePercent() returns a fraction, so 0.42 is stored as 42.0.
	    	  double usePercent = usage.getUsePercent() * 100;
	    	  builder.withDetail(fs.getDevName()+"_Total", usage.getTotal()+"")
	    	  .withDetail(fs.getDevName()+"_Free", usage.getFree()+"")
	    	  .withDetail(fs.getDevName()+"_Avail", usage.getAvail()+"")
	    	  .withDetail(fs.getDevName()+"_Used", usage.getUsed()+"")
	    	  .withDetail(fs.getDevName()+"_UserPercent", usePercent+"");
	    	  break;
	      case FileSystem.TYPE_NETWORK: // 网络
	    		  break;
	      case FileSystem.TYPE_RAM_DISK: // 内存盘
	    		  break;
	      case FileSystem.TYPE_CDROM: // 光驱
	    		  break;
	      case FileSystem.TYPE_SWAP: // 页面交换
	    		  break;
	      default:
	    		  break;
	      }
	      // Read and write counts are added for every file system type.
	      builder.withDetail(fs.getDevName()+"_DiskReads", usage.getDiskReads()+"")
      	  .withDetail(fs.getDevName()+"_DiskWrites", usage.getDiskWrites()+"");
	  }
	}

}
