/*
 * Copies each configured form template into a dated upload folder, records each copy as an
 * attachment owned by a member, and hands both lists to a subclass. saveV3xFile drives the run.
 * init loads the ShelfEdoc list once per instance and rebuilds the source file list. getV3XFile
 * builds one record per template, copyFile copies the templates, the file manager saves the
 * records, and govdocForm receives the records with their copies. The three lists line up by index
 * because each is built by walking the same shelfEdocs list in order, and the instance lists ins
 * and outs are reused on every call.
 */
package com.rentedex.ctp.form.shelf;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.form.shelf.factoryProxy.ShelfEdoc;
import com.rentedex.ctp.form.shelf.factoryProxy.ShelfFactoryProxy;
import com.rentedex.ctp.organization.bo.V3xOrgMember;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;

public abstract class ShelfEdocUtil implements ShelfFactoryProxy{
	
	private static final Log LOGGER = CtpLogFactory.getLog(ShelfEdocUtil.class);

	/**
	 * 生成并保存附件数据，复制模板文件后交给子类处理
	 * @param member 当前人员
	 */
	@Override
	public void saveV3xFile(V3xOrgMember member) throws BusinessException {
		init();
		List<V3XFile> v3xFiles = getV3XFile(member);
		FileManager fileManager = (FileManager)AppContext.getBean("fileManager");
		copyFile(v3xFiles);
		fileManager.save(v3xFiles);
		// outs holds one copied file per record, in the same order as v3xFiles.
		govdocForm(v3xFiles,outs, member);
	}
	
	public abstract void govdocForm(List<V3XFile> v3xFiles,List<File> outFiles,V3xOrgMember member) throws BusinessException;

	/**
	 * Read once, when the class loads.
	 */
	static final String baseFolder = SystemEnvironment.getBaseFolder();
	/**
	 * 初始化
	 */
	private void init(){
		// The factory list is fetched only on the first call for this instance; later calls reuse
		// it.
		if(shelfEdocs == null){
			synchronized(ShelfEdocUtil.class){
				shelfEdocs = ShelfFactory.newFactory().getShelfs();
			}
			
		}
		// Cleared so the source list matches shelfEdocs again instead of growing on each call.
		ins.clear();
		for(ShelfEdoc edoc:shelfEdocs){
			ins.add(new File(edoc.getFilePath()));
		}
	}
	
	
	private volatile List<File> ins = new ArrayList<File>();
	private volatile List<File> outs = new ArrayList<File>();
	private volatile List<ShelfEdoc> shelfEdocs = null;
	
	/**
	 * 复制实际文件到指定的目录
	 * 
	 * @param fileIn 对应生成的附件数据
	 */
	private void copyFile(List<V3XFile> fileIn) {
		Date date = new Date();
		outs.clear();
		for(int i=0;i<fileIn.size();i++){
			File in = ins.get(i);
			V3XFile file = fileIn.get(i);
			// The target is baseFolder/upload/yyyy/MM/dd/<record id>, with every part formatted
			// from one shared Date, so all copies from one run land in the same folder.
			File outFile = new File(baseFolder + File.separator+"upload"+File.separator+
					(new SimpleDateFormat("yyyy").format(date))+File.separator+
					(new SimpleDateFormat("MM").format(date))+File.separator+
					(new SimpleDateFormat("dd").format(date))+File.separator+
					file.getId());
			outs.add(outFile);
			try {
				FileUtils.copyFile(in, outFile);
			} catch (IOException e) {
				// A failed copy is logged and stops the run before any record is saved.
				LOGGER.error(e);
				throw new IllegalStateException("Copying template file failed: " + in.getPath(), e);
			}
		}
	}
	
	/**
	 * 生成V3xFile数据
	 * 
	 * @return
	 */
	private List<V3XFile> getV3XFile(V3xOrgMember member) {
		List<V3XFile> files = new ArrayList<V3XFile>();
		for(ShelfEdoc edoc:shelfEdocs){
			final V3XFile v3xFile = new V3XFile();
			final File fileInGovDocSendForm = new File(edoc.getFilePath());
			Date dateGovDocSendForm = new Date();
			// The id given here is read back in copyFile as the copied file's name.
			v3xFile.setIdIfNew();
			v3xFile.setCategory(1);
			v3xFile.setType(0);
			v3xFile.setFilename(edoc.getFileName());
			v3xFile.setCreateDate(dateGovDocSendForm);
			v3xFile.setUpdateDate(dateGovDocSendForm);
			// The size comes from the template on disk; File.length returns 0 when the file does
			// not exist.
			v3xFile.setSize(fileInGovDocSendForm.length());
			v3xFile.setMimeType(ShelfEdoc.mimeType);
			v3xFile.setCreateMember(member.getId());
			v3xFile.setDescription("");
			v3xFile.setAccountId(member.getOrgAccountId());
			files.add(v3xFile);
		}
		return files;
	}
}
