/*
 * Handles portal icon records: simple queries and saves through the icon DAO, plus bulk imports
 * from uploaded zip packages. Each import unzips the package into a new timestamped folder under
 * the system temp directory and reads a spreadsheet or HTML listing inside it. Where the listing
 * names images, they are copied into file storage, and then icon rows are written. After records
 * change, icon CSS is rebuilt through the portal engine manager's processPortalIcon, passed a
 * style id, null or an empty string. New icons from the spreadsheet import are created as a pair
 * that differ only in id and style (0 and 1), and repairPortalIcon builds the same pairing over
 * every stored row.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.dao.PortalIconDao;
import com.rentedex.ctp.portal.dao.PortalIconStyleDao;
import com.rentedex.ctp.portal.po.PortalIcon;
import com.rentedex.ctp.portal.po.PortalIconStyle;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.ZipUtil;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import com.rentedex.ctp.common.file.model.CtpLocalFile;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.springframework.beans.BeanUtils;

public class PortalIconManagerImpl implements PortalIconManager {
	private static Log log = LogFactory.getLog(PortalIconManagerImpl.class);
	private PortalIconDao portalIconDao;
	private FileManager fileManager;
	/**
	 * Reads the first sheet of an uploaded spreadsheet into rows of cell strings; used by
	 * importPortalIcon and changeLabel.
	 */
	private FileToExcelManager fileToExcelManager;

	private PortalIconStyleDao portalIconStyleDao;
	/**
	 * Rebuilds icon CSS through processPortalIcon and removes replaced images through
	 * deleteOldFileFromBase; it must be set before any import, saveIcon, createNewIcon or
	 * addCssToFile call.
	 */
	private VPortalEngineManager vPortalEngineManager;
	/**
	 * Used only by repairPortalIcon, to load the member whose identity is put in the thread
	 * context.
	 */
	private OrgManager orgManager;
	
	public void setPortalIconDao(PortalIconDao portalIconDao) {
		this.portalIconDao = portalIconDao;
	}

	public void setPortalIconStyleDao(PortalIconStyleDao portalIconStyleDao) {
		this.portalIconStyleDao = portalIconStyleDao;
	}

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	public void setFileToExcelManager(FileToExcelManager fileToExcelManager) {
		this.fileToExcelManager = fileToExcelManager;
	}

	@Override
	public void save(PortalIcon icon) throws BusinessException {
		portalIconDao.save(icon);
	}

	@Override
	@AjaxAccess
	public List<PortalIcon> getPortalIconListByStyleId(FlipInfo fi, String type, Long styleId) throws BusinessException {
		return portalIconDao.getPortalIconListByStyleId(fi, type, styleId);
	}

	@Override
	public int getIconCount() throws BusinessException {
		return portalIconDao.getIconCount();
	}

	@Override
	@AjaxAccess
	public FlipInfo getPortalIconList(FlipInfo fi, Map<String, String> params) {
		// labelId and style are optional filters, and blank or missing values stay null.
		// iconClassification is required, because a null or non-numeric value makes
		// Integer.parseInt throw.
		Long labelId = null;
		if(!Strings.isBlank(params.get("labelId"))){
			labelId = Long.parseLong(params.get("labelId"));
		}
		Integer style = null;
		if(!Strings.isBlank(params.get("style"))){
			style=Integer.parseInt(params.get("style"));
		}
		portalIconDao.getPortalIconList(fi, style,
				Integer.parseInt(params.get("iconClassification")), labelId, params.get("name"));
		// The DAO's return value is not used; the caller gets back the same fi object it passed
		// in.
		return fi;
	}
	
	@Override
	@AjaxAccess
	public List<PortalIcon> getPortalIconListByName(FlipInfo fi, String name,Integer style,Integer iconClassification){
		// With a blank name the DAO is called with fi and no name filter, and null is returned, so
		// in that case callers must read results from fi rather than from the return value.
		if (Strings.isBlank(name)) {
			portalIconDao.getPortalIconList(fi, style, iconClassification,null, null);
			return null;
		}
		
		return portalIconDao.getPortalIconListByName(fi, name, style, iconClassification);
	}
	
	@AjaxAccess
	@SuppressWarnings("resource")
	public void localImportPortalIcon(String fileUrl, String style, String iconClassification,
			String sort) throws BusinessException {
		// fileUrl holds the numeric id of an uploaded file. The package folder name is the stored
		// file name up to its first dot, so icons.v2.zip gives icons, and the zip must contain a
		// folder with that name.
		Long fileId = Long.parseLong(fileUrl);
		String fileName = fileManager.getV3XFile(fileId).getFilename().split("\\.")[0];
		File file = fileManager.getFile(fileId);
		// 文件上传的临时目录
		String tempRootPath = SystemEnvironment.getSystemTempFolder();
		importPortalIcon(file, tempRootPath, fileName, style, iconClassification, sort);
	}

	public void importPortalIcon(File file, String tempRootPath, String fileName,
			String style, String iconClassification, String sort) throws BusinessException {
		// Collects invalid image names; once it is non-empty, later rows are only checked and no
		// new icons are saved in bulk.
		StringBuffer message=new StringBuffer();
		try {

			// Captured once, so every image stored by this import shares the same owner and
			// creation date.
			User user = AppContext.getCurrentUser();
			Date createDate = new Date();

			// The millisecond timestamp gives each import its own folder,
			// <temp>/vportal/icon/<millis>, so two imports do not unzip into the same place unless
			// they start in the same millisecond.
			String tempPath = tempRootPath + File.separator + "vportal"
					+ File.separator + "icon" + File.separator
					+ System.currentTimeMillis();
			File portalPackageTempDir = new File(tempPath);
			if (!portalPackageTempDir.exists()) {
				portalPackageTempDir.mkdirs();
			}
			// 1、解压
			ZipUtil.unzip(new CtpLocalFile(file), new CtpLocalFile(portalPackageTempDir));
			// Only the folder named after the upload is scanned; if the zip has no such folder,
			// list() returns null and the import stops with an error.
			File files = new File(tempPath + File.separator + fileName + File.separator);
			String[] names = files.list();
			File iconFile=null;
			if (names == null) {
				throw new BusinessException("请上传正确的压缩包文件!");
			}
			// Any regular file whose name ends in xls or xlsx is taken as the sheet. If several
			// match, the last one listed wins; if none match, nothing is imported and no error is
			// raised.
			for (String name : names) {
				boolean isXls=name.endsWith("xls");
				boolean isXlsx=name.endsWith("xlsx");
				boolean isFile=new File(files.getAbsolutePath() + File.separator + name).isFile();
				if ((isXls || isXlsx)&&isFile) {
				 iconFile =new File(tempPath + File.separator + fileName + File.separator + name);		
				}
			}
			List<List<List<String>>> sheetList = null;
			List<List<String>> list1 = null;
			if(iconFile!=null)
			try {
				// Only sheet 0 is read. Each row supplies the class name in cell 0, the image file
				// name under image/ in cell 1, and the display name in cell 2.
				sheetList = fileToExcelManager.readExcelBySheets(new CtpLocalFile(iconFile),
				new int[] { 0 });
				if(CollectionUtils.isNotEmpty(sheetList)){
					list1=sheetList.get(0);
					// realSort is incremented before each row is handled, so with sort 10 the
					// first row gets 11 and the third gets 13. Rows that are skipped still use up
					// a number, and a blank sort starts the count at 1.
					Integer realSort = Strings.isBlank(sort) ? 0 : Integer.parseInt(sort);		
					List<PortalIcon> listPortalIcon = new ArrayList<PortalIcon>();
					boolean flag=false;
					for (List<String> tmp : list1) {
						realSort++;
						String className = tmp.get(0);
						// A class name longer than 500 characters stops the whole import at once.
						if (className.length()>500) {   //校验上传的图标类名
							message.append("输入的"+className+"class名称过长，请检查!");
							throw new BusinessException(message.toString());
						}
						String portalIcon = tmp.get(1);
						// The extension check is case-sensitive, so a.PNG is rejected along with
						// a.bmp.
						if (!portalIcon.endsWith(".gif") && !portalIcon.endsWith(".jpg") && !portalIcon.endsWith(".png")) {
							message.append(portalIcon + ",");
							flag=true;
						}
						// After the first bad image name, each following row is only checked, so
						// every bad name is reported together at the end.
						if (message.length() > 0) {
							continue;
						}
						String iconName = tmp.get(2);
						
						// Each accepted row gets a fresh file id, which becomes the icon's url.
						Long fileId = UUIDLong.longUUID();
						String mineType = "image/png";
						File imageDir = new File(tempPath + File.separator
								+ fileName + File.separator + "image");
						File uploadFile = new File(tempPath + File.separator
								+ fileName + File.separator + "image"
								+ File.separator + portalIcon);
						// Comparing canonical paths rejects image names such as ../x.png that
						// resolve outside the package's image folder.
						if (!isInsideFolder(imageDir, uploadFile)) {
							throw new BusinessException("导入的" + portalIcon + "文件不合法!");
						}
						// The image is stored before the class-name lookup, so it is stored
						// whether the row creates new icons or updates existing ones.
						saveFileToUpload(user, createDate, fileId, mineType,
								uploadFile);
						// Names are given the .vp- prefix using the segment after the first dot:
						// foo.bar becomes .vp-bar, a.b.c becomes .vp-b, .home becomes .vp-home,
						// and home with no dot becomes .vp-home. Names already starting with .vp-
						// are kept as they are.
						if (!className.startsWith(".vp-")) {
							String[] classParts = className.split("\\.", -1);
							className = ".vp-" + (classParts.length > 1 ? classParts[1] : className);
						}
						int realStyle=Integer.parseInt(style);
						// Stored rows with the normalised class name decide whether the row
						// creates a new pair or updates what exists.
						List<PortalIcon> portalIconClassNameList = portalIconDao.getPortalIconClassName(className);
                    	if (portalIconClassNameList==null||portalIconClassNameList.size()==0) {
                    		/* 新增方案 */      
							PortalIcon portal = new PortalIcon();	
						    portal.setClassName(className);
	                        portal.setName(iconName);
							portal.setIsDefault(1);
							portal.setIsInuse(0);
							portal.setSysinit(1);
							portal.setSort(realSort);
							portal.setCreateTime(new Date());
							portal.setIconClassification(Integer.parseInt(iconClassification));
							portal.setUrl(fileId+"");
							portal.setUpdateUser(AppContext.currentUserId());
							portal.setStyle(0);
							PortalIcon  portalIconB=new PortalIcon();	
							BeanUtils.copyProperties(portal, portalIconB);
							portalIconB.setStyle(1);
							portalIconB.setId(UUIDLong.longUUID());
							listPortalIcon.add(portal);
							listPortalIcon.add(portalIconB);
						}else{
							/*更新方案*/
							for (PortalIcon dbIcon : portalIconClassNameList) {
								Integer dbIconStyle =dbIcon.getStyle();
                    			dbIcon.setIconClassification(Integer.parseInt(iconClassification));
								String oldUrl = dbIcon.getUrl();
								vPortalEngineManager.deleteOldFileFromBase(oldUrl);
								dbIcon.setUrl(fileId+"");
								dbIcon.setName(iconName);
								dbIcon.setUpdateUser(AppContext.currentUserId());
								dbIcon.setIsInuse(0);
								portalIconDao.save(dbIcon);
								if (dbIconStyle!=null) {
									addCssToFile(String.valueOf(dbIconStyle));
								}
							}
						}
					}
					// New pairs are saved only if no bad image name was seen, and then CSS is
					// rebuilt with a null style id. Updates to existing rows were already saved
					// one by one in the loop.
					if(message.length()<=0){
						if (listPortalIcon.size() != 0) {
							portalIconDao.saveAll(listPortalIcon);
							addCssToFile(null);
						}
					}
					// The collected names keep their trailing commas, for example a.bmp,b.tif, and
					// are placed inside the final error text.
					if(flag){
						message = new StringBuffer("导入的"+message.toString()+"文件不合法!请导入 格式为*.gif *. jpg *.png格式结尾的图片!");
						throw new BusinessException(message.toString());
					}
					
				}				
			} catch (Exception e) {
				// Any failure here, including the BusinessExceptions thrown above, is rethrown as
				// a new BusinessException with the same message; the outer catch wraps it once
				// more, again keeping the message.
				throw new BusinessException(e.getMessage());
			}
		
		} catch (Throwable e) {
			throw new BusinessException(e.getMessage());
		}
	}

	/**
	 * Appending the separator stops a sibling folder from passing as inside. For example,
	 * /t/image2/a.png starts with /t/image but not with /t/image/.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private void saveFileToUpload(User user, Date createDate, Long fileId,
			String mineType, File uploadFile) throws Exception {
		// The copy is named by the file id alone inside the file manager's folder for createDate.
		// A V3XFile with the same id records the image's own name, size, owner and account.
		String dir = fileManager.getFolder(createDate, true);

		File destFile = new File(dir + File.separator + fileId);
		FileUtils.copyFile(uploadFile, destFile);

		V3XFile v3xfile = new V3XFile(fileId);
		v3xfile.setCreateDate(createDate);
		v3xfile.setFilename(uploadFile.getName());
		v3xfile.setSize(uploadFile.length());
		v3xfile.setMimeType(mineType);
		v3xfile.setType(Constants.ATTACHMENT_TYPE.FILE.ordinal());
		v3xfile.setCreateMember(user.getId());
		v3xfile.setAccountId(user.getAccountId());

		fileManager.save(v3xfile);
	}

	@AjaxAccess
	public void saveIcon(String iconId, String url, String oprate,
			String styleId) {
		PortalIcon portal = portalIconDao.getPortalIconById(Long
				.parseLong(iconId));
		// The del operation marks the icon as logically deleted (isInuse 1), rebuilds CSS for
		// styleId and returns before the url branch runs.
		if ("del".equals(oprate)) {
			portal.setIsInuse(1); //逻辑删除
			addCssToFile(styleId);
			return; 
		}
		// A blank url is stored as null. CSS is rebuilt whenever url is non-null, which includes
		// an empty string.
		portal.setUrl(Strings.isBlank(url) ? null : url);//更改
		portalIconDao.save(portal);
		if (url != null) {
			addCssToFile(styleId);
		}
	}

	/**
	 * Every CSS rebuild in this class goes through this method except the one in repairPortalIcon,
	 * which calls the engine directly.
	 */
	public void addCssToFile(String styleId) {
		vPortalEngineManager.processPortalIcon(styleId);
	}

	@AjaxAccess
	public String getCssPath(String style) {
		// style is the numeric id of a PortalIconStyle. The result is that style's modified CSS id
		// as text, or null when none is set.
		PortalIconStyle portalIconStyle = portalIconStyleDao
				.getPortalIconStyleById(Long.parseLong(style));
		if (portalIconStyle.getModifiedCssId() != null) {
			return portalIconStyle.getModifiedCssId()+"";
			
		} else {
			return null;
		}

	}

	@Override
	@AjaxAccess
	public List<PortalIcon> getAllPortalIconList(Integer style, Integer iconClassification) {
		return portalIconDao.getAllPortalIconList(style, iconClassification);
	}

	@Override
	@AjaxAccess
	public void createNewIcon(PortalIcon icon) throws BusinessException {
		// After saving, CSS is rebuilt for the icon's own style; a null style is passed as the
		// text null.
		portalIconDao.save(icon);
		//新建后执行文件更改
		addCssToFile(icon.getStyle()+"");

	}

	@AjaxAccess
	public void localImportHtml(String fileUrl,String styleStr, String iconClassification, String sort)
			throws BusinessException {
		// Uses the same package layout as importPortalIcon: the zip must hold a folder named after
		// the upload's base name, and that folder must contain demo_fontclass.html.
		Long fileId = Long.parseLong(fileUrl);
		String fileName = fileManager.getV3XFile(fileId).getFilename().split("\\.")[0];
		File file = fileManager.getFile(fileId);
		String tempRootPath = SystemEnvironment.getSystemTempFolder();
		//决定操作范围 0 删除原有数据，导入解压出的文件。 1 补充原有数据，导入压缩包内没有的数据（需要重复导入时，可完成补充效果）
		int operateType=1;
		String ICON_CLASSIFICATION="";
		String LABLE_ID="";
		String iconStyle = styleStr;
		try {
			String tempPath = tempRootPath + File.separator + "vportal"
					+ File.separator + "icon" + File.separator
					+ System.currentTimeMillis();
			File portalPackageTempDir = new File(tempPath);
			if (!portalPackageTempDir.exists()) {
				portalPackageTempDir.mkdirs();
			}
			// 1、解压
			ZipUtil.unzip(new CtpLocalFile(file), new CtpLocalFile(portalPackageTempDir));
			
			
			Integer style=Integer.parseInt(styleStr);
			Set<String> iconClassSet = new HashSet<String>();
			List<String> mylist1=new ArrayList<String>();
			List<String> mylist2=new ArrayList<String>();
			List<String> mylist3=new ArrayList<String>();
			List<String> mylist4=new ArrayList<String>();
			List<String> mylist5=new ArrayList<String>();
			List<String> mylist6=new ArrayList<String>();
			List<String> mylist7=new ArrayList<String>();
							
				if (operateType == 1) {
					// Class names already stored for this style fill iconClassSet, so the loop
					// below only considers entries that are not yet present.
					List<PortalIcon> allPortalIconList = portalIconDao.getAllWithOtherCondition(style);
					if(null!=allPortalIconList){
						for (PortalIcon portalIcon : allPortalIconList) {
							iconClassSet.add(portalIcon.getClassName());
						}
					}
				    mylist1.add("差旅费报销");		mylist1.add("费用报销");			mylist1.add("付款");            mylist1.add("预算结转");
					mylist1.add("费用预算编审");		mylist1.add("预算调整");            mylist1.add("费用预算控制");    mylist1.add("费用使用");
				    mylist1.add("费用预算");			mylist1.add("费用调整");
					mylist2.add("合同审批");			mylist2.add("合同录入");			mylist2.add("合同付款");			mylist2.add("合同收款");
					mylist2.add("合同状态更改");		mylist2.add("合同变更");			mylist2.add("合同补充");			mylist2.add("合同执行");
					mylist2.add("收-付款申请");		mylist2.add("合同信息");			 
				    mylist3.add("耗品管理");			mylist3.add("日常事务");			mylist3.add("资料管理");			mylist3.add("图书管理");
				    mylist3.add("资料借用-提取");		mylist3.add("文件审批-呈递");		mylist3.add("图书借阅");			mylist3.add("图书归还");
				    mylist3.add("请示");			mylist3.add("出差");		   
				    mylist4.add("办公消耗品"); 		mylist4.add("资产维保"); 			mylist4.add("资产转让"); 	    mylist4.add("资产借用");
					mylist4.add("资产领用");		mylist4.add("资产申购");			mylist4.add("资产报损");			mylist4.add("资产调配");
					mylist4.add("资产变更");		mylist4.add("资产使用");			mylist4.add("资产信息");			mylist4.add("变更记录");
					mylist5.add("项目任务信息调整");	mylist5.add("项目任务状态调整");		mylist5.add("项目任务审批");		mylist5.add("部门工作任务审批");
					mylist5.add("工作任务信息调整");	mylist5.add("集团工作任务审批"); 	mylist5.add("工作任务状态调整");    mylist5.add("单位工作任务审批");
					mylist5.add("项目任务");			mylist5.add("任务执行");			mylist5.add("工作任务");										
					mylist6.add("产品定价:调整");	mylist6.add("指标编审");	mylist6.add("销售交付");	mylist6.add("产品入库");
					mylist6.add("销售订单");		mylist6.add("商机跟进");    	mylist6.add("客户拜访");		mylist6.add("售货员");
					mylist6.add("活动与案例");		mylist6.add("商机与销售");		mylist6.add("产品与价格");	mylist6.add("客户");
					mylist6.add("个人客户");		mylist6.add("单位客户");			mylist6.add("我的商机"); 
					mylist7.add("员工异动");		mylist7.add("招聘需求");			mylist7.add("入职准备");			mylist7.add("人员面试");
				    mylist7.add("员工档案");		mylist7.add("员工档案维护");		mylist7.add("岗位配置");  		mylist7.add("面试安排"); 
				    mylist7.add("人事申请");		mylist7.add("劳动关系");			mylist7.add("员工考勤");  		mylist7.add("菜单-报表");
				    mylist7.add("信息查询");			  	   
				}	
				
				File iconFile = new File(tempPath + File.separator + fileName + File.separator+"demo_fontclass.html");
				// Entries are paired by position: the k-th element with class name gives the
				// display name, and the k-th with class fontclass gives the class name. Fontclass
				// is indexed up to the count of names, so having fewer fontclass elements than
				// names ends in an error.
				Document document = Jsoup.parse(iconFile, "utf-8");
				Elements elName = document.getElementsByClass("name");
				String[] name = new String[elName.size()];
				for (int k = 0; k < name.length; k++) {
					name[k] = elName.get(k).text();
				}
				Elements elFontclass = document.getElementsByClass("fontclass");
				String[] Fontclass = new String[elFontclass.size()];
				for (int k = 0; k < Fontclass.length; k++) {
					Fontclass[k] = elFontclass.get(k).text();
				}
				List<PortalIcon> listPortalIcon = new ArrayList<PortalIcon>();
				int sort1=iconClassSet.size();
				for (int i = 0; i < name.length; i++) {					
					if((iconClassSet.isEmpty()||!iconClassSet.contains(Fontclass[i])) ){
						if(operateType==1){
							// A display name picks a fixed label id and classification: icon1 to
							// icon43 share one pair, and each of the seven name lists has its own.
							// A name found in none of them is skipped.
							if("icon1".equals(name[i])||"icon2".equals(name[i])||"icon3".equals(name[i])||"icon4".equals(name[i])||"icon5".equals(name[i])||"icon6".equals(name[i])||"icon7".equals(name[i])||"icon8".equals(name[i])||"icon9".equals(name[i])||"icon10".equals(name[i])||"icon11".equals(name[i])||"icon12".equals(name[i])||"icon13".equals(name[i])||"icon14".equals(name[i])||"icon15".equals(name[i])||"icon16".equals(name[i])||"icon17".equals(name[i])||"icon18".equals(name[i])||"icon19".equals(name[i])||"icon20".equals(name[i])||"icon21".equals(name[i])||"icon22".equals(name[i])||"icon23".equals(name[i])||"icon24".equals(name[i])||"icon25".equals(name[i])||"icon26".equals(name[i])||"icon27".equals(name[i])||"icon28".equals(name[i])||"icon29".equals(name[i])||"icon30".equals(name[i])||"icon31".equals(name[i])||"icon32".equals(name[i])||"icon33".equals(name[i])||"icon34".equals(name[i])||"icon35".equals(name[i])||"icon36".equals(name[i])||"icon37".equals(name[i])||"icon38".equals(name[i])||"icon39".equals(name[i])||"icon40".equals(name[i])||"icon41".equals(name[i])||"icon42".equals(name[i])||"icon43".equals(name[i])) 
							{LABLE_ID="20";ICON_CLASSIFICATION="3";}
							else if(mylist1.contains(name[i])){LABLE_ID="21";ICON_CLASSIFICATION="6";}
						    else if(mylist2.contains(name[i])){LABLE_ID="22";ICON_CLASSIFICATION="6";}
						    else if(mylist3.contains(name[i])){LABLE_ID="23";ICON_CLASSIFICATION="6";}
							else if(mylist4.contains(name[i])){LABLE_ID="24";ICON_CLASSIFICATION="6";}
						    else if(mylist5.contains(name[i])){LABLE_ID="25";ICON_CLASSIFICATION="6";}
						    else if(mylist6.contains(name[i])){LABLE_ID="26";ICON_CLASSIFICATION="6";}
						    else if(mylist7.contains(name[i])){LABLE_ID="27";ICON_CLASSIFICATION="6";}
							else  continue;	
							StringBuilder sql = new StringBuilder("INSERT INTO  portal_icons ");
							sql.append("( "); 
							sql.append(" ID ,  FONT_CODING ,  ICON_NAME ,  PNG_COORDINATE , "); 
							sql.append(" ICON_URL ,  IS_DEFAULT ,  ICON_SYSINIT ,  ICON_SORT , "); 
							sql.append(" ICON_STYLE ,  LABEL_ID ,  CLASS_NAME ,  UPDATE_USER , "); 
							sql.append(" CREATE_TIME ,  UPDATE_TIME ,  IS_INUSE ,  ICON_CLASSIFICATION"); 
							sql.append(" )");
							sql.append(" VALUES ");
							sql.append(" (");
							sql.append(UUIDLong.longUUID()+", NULL, '"+ name[i] + "', NULL,");
							sql.append("NULL, 1, 0, "+sort1+", ");
							sql.append(""+ iconStyle + ", '"+LABLE_ID+"', '"+Fontclass[i]+"', 5725175934914479521,"); 
							sql.append(" '2018-8-24 12:00:00', NULL, 0, "+ICON_CLASSIFICATION+");");
							sort1++;
							log.info(sql);
   
						}else{
							PortalIcon portal = new PortalIcon();
							portal.setClassName(Fontclass[i]);
							portal.setName(name[i]);
							portal.setIsDefault(1);
							portal.setIsInuse(0);
							portal.setSysinit(0);
							portal.setSort(i);
							portal.setCreateTime(new Date());
							portal.setIconClassification(Integer.parseInt(iconClassification));						
							portal.setUpdateUser(AppContext.currentUserId());
							portal.setStyle(style);
							listPortalIcon.add(portal);
						}												 						
					}
				}  
				if (operateType!=1) {
					portalIconDao.deleteFromPortalIcon(style);
					portalIconDao.saveAll(listPortalIcon);
				}
							
		} catch (Throwable e) {
				// Unzip, parse and lookup failures all surface as a BusinessException carrying the
				// underlying message, which can be null.
				throw new BusinessException(e.getMessage());
		}
	}

	@AjaxAccess
	public void changeLabel(String fileUrl) throws Exception {
		Long fileId = Long.parseLong(fileUrl);
		File file=fileManager.getFile(fileId);
		String tempRootPath = SystemEnvironment.getSystemTempFolder();
	try {
		String tempPath = tempRootPath + File.separator + "vportal"
				+ File.separator + "icon" + File.separator
				+ System.currentTimeMillis();
		File portalPackageTempDir = new File(tempPath);
		if (!portalPackageTempDir.exists()) {
			portalPackageTempDir.mkdirs();
		}
		// 1、解压
		ZipUtil.unzip(new CtpLocalFile(file), new CtpLocalFile(portalPackageTempDir));		
		// Unlike the other imports, label.xlsx is read from the root of the zip rather than from a
		// named subfolder.
		File iconFile =new File(tempPath+File.separator+"label.xlsx");		
		List<List<List<String>>> sheetList = fileToExcelManager.readExcelBySheets(new CtpLocalFile(iconFile),new int[] { 0 });
		List<List<String>> list1=sheetList.get(0);
			// Each row of the first sheet passes its first two cells to updateIconLabel; a row
			// with fewer than two cells ends the call with an error.
			for (List<String> tmp : list1) {
				portalIconDao.updateIconLabel(tmp.get(0), tmp.get(1));						
			}
				
		} catch (Throwable e) {
			throw new BusinessException(e.getMessage());
		}					 			
	}
	@Override
	public void repairPortalIcon() {
		try{
			// Every stored icon is set to style 0 and gets a copy with style 1 and a new id, so N
			// rows become 2N. The existing rows are updated before the copies are inserted.
			List<PortalIcon> allList = portalIconDao.getAllPortalIconList();
			if(null!=allList&&!allList.isEmpty()){
				Long memberId = null;
				List<PortalIcon> insertList = new ArrayList<PortalIcon>();
				for(PortalIcon portalIcon:allList){
					portalIcon.setStyle(0);
					PortalIcon portalIcon1 = new PortalIcon();
					BeanUtils.copyProperties(portalIcon, portalIcon1);
					portalIcon1.setStyle(1);
					portalIcon1.setId(UUIDLong.longUUID());
					insertList.add(portalIcon1);
					// memberId ends up as the first non-null update user in list order.
					if(null==memberId){
						memberId = portalIcon.getUpdateUser();
					}
				}
				portalIconDao.updateAll(allList);
				portalIconDao.saveAll(insertList);
				
				//以最后修改人的身份重新生成图标CSS
				if(null!=memberId){
					// A User built from that member is placed in the thread context under the
					// session user key before the CSS rebuild is called with an empty style id.
					V3xOrgMember currentMember = orgManager.getMemberById(memberId);
					User user = new User();
					user.setId(currentMember.getId());
					user.setDepartmentId(currentMember.getOrgDepartmentId());
					user.setLoginAccount(currentMember.getOrgAccountId());
					user.setLoginName(currentMember.getLoginName());
					user.setName(currentMember.getName());
					AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
					 vPortalEngineManager.processPortalIcon("");
				}
			}
		}catch(Throwable e){
			// Errors are logged and not rethrown, so a caller of repairPortalIcon never sees a
			// failure.
			log.error("重新生成一遍图标库的CSS文件异常",e);
		}
	}
	

	public VPortalEngineManager getvPortalEngineManager() {
		return vPortalEngineManager;
	}

	public void setvPortalEngineManager(VPortalEngineManager vPortalEngineManager) {
		this.vPortalEngineManager = vPortalEngineManager;
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

		
}
