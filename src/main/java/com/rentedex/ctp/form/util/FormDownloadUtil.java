/*
 * Fans form export and import events out to every FormDownloadManager bean whose canUse() returned
 * true, in the order given by FormCollectionAscSortComparator. A static initializer builds the
 * manager list from the application context and registers a listener that rebuilds it whenever
 * beans of that type change. Each public method loops over whatever list is current when it
 * starts. A rebuild swaps in a whole new list rather than editing the old one, so a loop already
 * running keeps the list it began with.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.BeansOfTypeListener;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.component.FormCollectionAscSortComparator;
import com.rentedex.ctp.form.modules.engin.manager.FormDownloadManager;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 静态调用
 */
public class FormDownloadUtil {

	/**
	 * Holds only the managers whose canUse() returned true, sorted by
	 * FormCollectionAscSortComparator. It is replaced by a newly built list whenever beans of this type change.
	 */
	private static volatile List<FormDownloadManager> downloadManagers;

	static {
		downloadManagers = new ArrayList<>();
		fillFormDownloadManager();

		// Without this listener, managers added or removed after class loading would never be
		// called.
		AppContext.addBeansOfTypeListener(FormDownloadManager.class, new BeansOfTypeListener() {
			public void onChange(Class aClass) {
				fillFormDownloadManager();
			}
		});
	}

	/**
	 * Synchronized so that two refills cannot interleave their builds and replacements of the shared
	 * list.
	 */
	private static synchronized void fillFormDownloadManager() {
		List<FormDownloadManager> managers = new ArrayList<>();
		Map<String, FormDownloadManager> downloadManagerMap = AppContext.getBeansOfType(FormDownloadManager.class);
		for (Map.Entry<String, FormDownloadManager> et : downloadManagerMap.entrySet()) {
			FormDownloadManager value = et.getValue();
			if (value.canUse()) {
				managers.add(value);
			}
		}
		// Sorting is skipped for an empty list, but the empty list is still published below, so
		// managers that no longer qualify stop being called.
		if (Strings.isNotEmpty(managers)) {
			Collections.sort(managers, FormCollectionAscSortComparator.getInstance());
		}
		downloadManagers = managers;
	}

	public static void onSingleFormDownload(FormBean formBean, File baseFolder, List<File> baseFileList, File folder, List<File> fileList) throws BusinessException {
		// Managers run one after another; a BusinessException from one propagates at once, and the
		// managers after it are not called for this event.
		for (FormDownloadManager manager : downloadManagers) {
			manager.onSingleFormDownload(formBean, baseFolder, baseFileList, folder, fileList);
		}
	}

	public static void onAllFileDownload(File baseFolder, List<File> baseFileList, List<FormBean> formBeenList) throws BusinessException {
		for (FormDownloadManager manager : downloadManagers) {
			manager.onAllFileDownload(baseFolder, baseFileList, formBeenList);
		}
	}

	public static void onStartImport(File baseFolder) throws BusinessException {
		for (FormDownloadManager manager : downloadManagers) {
			manager.onStartImport(baseFolder);
		}
	}

	public static void onSingleFormImport(FormBean formBean, Element paramXml, File baseFolder, File currentFormFolder) throws BusinessException {
		for (FormDownloadManager manager : downloadManagers) {
			manager.onSingleFormImport(formBean, paramXml, baseFolder, currentFormFolder);
		}
	}

	public static void onAllFormImport(Element paramXml, File baseFolder) throws BusinessException {
		for (FormDownloadManager manager : downloadManagers) {
			manager.onAllFormImport(paramXml, baseFolder);
		}
	}

}
