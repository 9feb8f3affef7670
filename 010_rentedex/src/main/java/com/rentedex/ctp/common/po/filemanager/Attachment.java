/*
 * Holds one attachment record: the owning row and table ids, a category and type code, the file
 * name, MIME type, size, date, a file id kept in fileUrl, and secret-level data. Instances are
 * built from explicit values, from a string map whose numeric entries are parsed only when
 * non-blank, or copied from a V3XFile. Display values are worked out lazily and cached in fields:
 * getExtension reads the filename, getSuffix chooses the extension or the MIME type by type code,
 * and getIcon and getIconFont look that suffix up in two static tables filled once by the static
 * block. getV caches a digest whose input depends on type, and getTransValue bundles two flags
 * from OfficeTransHelper.
 */
package com.rentedex.ctp.common.po.filemanager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;

public class Attachment extends BasePO implements Serializable {  

	private static final Log log = CtpLogFactory.getLog(Attachment.class);

	/**
	 * Maps a lower-case extension or module key to an icon file name; it is filled once in the
	 * static block and only read afterwards, and all instances share it.
	 */
	private static Hashtable<String, String> attIcon = new Hashtable<String, String>();
	
	/**
	 * Mostly the same keys as attIcon, mapped to an icon-font name; it has no defaultICON entry,
	 * so getIconFont supplies that fallback itself.
	 */
	private static Hashtable<String, String> attIconFont = new Hashtable<String, String>();
	
	private static final long serialVersionUID = -4257997658760387293L;

	public static final String REF = "Attachment";

	/**
	 * Each PROP_ constant spells the name of a field of this class.
	 */
	public static final String PROP_TYPE = "type";

	public static final String PROP_FILE_URL = "fileUrl";

	public static final String PROP_MIME_TYPE = "mimeType";

	public static final String PROP_DESCRIPTION = "description";

	public static final String PROP_SIZE = "size";

	public static final String PROP_SUB_REFERENCE = "subReference";

	public static final String PROP_CATEGORY = "category";

	public static final String PROP_CREATEDATE = "createdate";

	public static final String PROP_FILENAME = "filename";

	public static final String PROP_REFERENCE = "reference";
	
    public static final String PROP_ID = "id";
    
    public static final String Prop_GenesisId = "genesisId";

    public static final String  PROP_SORT = "sort";
    
    public static final String SECRET_LEVEL = "secretLevel";//密级等级
    
    public static final String SECRET_LEVEL_NAME = "secretLevelName";//密级名称

	/**
	 * Keys under which getTransValue stores its two flags.
	 */
	public static final String IS_ALLOW_TRANS = "isAllowTrans";
	
	public static final String IS_WPS_ONLINE_ENABLE = "isWpsOnlineEnable";

	public Attachment() {
	}

	/**
	 * Sets only the id; reference and subReference still default to 1.
	 */
	public Attachment(Long id) {
		setId (id);
	}
	/**
	 * Attachment附件对象 
	 * @param reference      rowId
	 * @param subReference   tableId
	 * @param category       applicationCategory
	 * @param type           type
	 * @param filename       fileName
	 * @param mimeType       fileType
	 * @param fileUrl        fileId
	 * @param createdate     createDate
	 * @param size           fileSize
	 */
	public Attachment(Long reference, Long subReference, Integer category,
			Integer type, String filename, String mimeType, Long fileUrl,
			Date createdate, Long size) {
		// Copies the values as given; description, genesisId, secretLevel and the cached display
		// fields keep their defaults.
		this.reference = reference;
		this.subReference = subReference;
		this.category = category;
		this.type = type;
		this.filename = filename;
		this.mimeType = mimeType;
		this.fileUrl = fileUrl;
		this.createdate = createdate;
		this.size = size;
	}

	/**
	 * Same as the nine-argument constructor plus secretLevel; secretLevelName is not set here and
	 * stays null.
	 */
	public Attachment(Long reference, Long subReference, Integer category,
			Integer type, String filename, String mimeType, Long fileUrl,
			Date createdate, Long size, Long secretLevel) {
		this.reference = reference;
		this.subReference = subReference;
		this.category = category;
		this.type = type;
		this.filename = filename;
		this.mimeType = mimeType;
		this.fileUrl = fileUrl;
		this.createdate = createdate;
		this.size = size;
		this.secretLevel = secretLevel;
	}

	/**
	 * A missing or blank entry leaves its field at the default, so reference and subReference keep
	 * 1 and the others stay null; a non-numeric value throws NumberFormatException from
	 * Long.valueOf or Integer.valueOf.
	 */
	public Attachment(Map<String, String> map) {
		// Example: {"reference":"42"} gives reference 42, while {"reference":""} or no key keeps
		// 1.
		String tmp = map.get("reference")==null ? "" : String.valueOf(map.get("reference")) ;
		if(Strings.isNotBlank(tmp))
			this.reference = Long.valueOf(tmp);
		tmp = map.get("subReference")==null ? "" : String.valueOf(map.get("subReference")) ;
		if(Strings.isNotBlank(tmp))
			this.subReference = Long.valueOf(tmp);
		tmp = map.get("category")==null ? "" : String.valueOf(map.get("category")) ;
		tmp = String.valueOf(tmp);
		if(Strings.isNotBlank(tmp))
			this.category = Integer.valueOf(tmp);
		tmp = map.get("type")==null ? "" : String.valueOf(map.get("type")) ;
		tmp = String.valueOf(tmp);
		if(Strings.isNotBlank(tmp))
			this.type = Integer.valueOf(tmp);
		// filename and mimeType are taken as they are and may be null.
		this.filename = map.get("filename");
		this.mimeType = map.get("mimeType");
		tmp = map.get("fileUrl")==null ? "" : String.valueOf(map.get("fileUrl")) ;
		if(Strings.isNotBlank(tmp))
			this.fileUrl = Long.valueOf(tmp);
		// A date that DateUtil.parse cannot read is logged and createdate stays null, so one bad
		// date does not abort construction.
		tmp = map.get("createdate");
		if(Strings.isNotBlank(tmp)) {
			try {
				this.createdate = DateUtil.parse(tmp);
			}catch (ParseException e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}
		tmp = map.get("size")==null ? "" : String.valueOf(map.get("size")) ;
		tmp = String.valueOf(tmp);
		if(Strings.isNotBlank(tmp))
			this.size = Long.valueOf(tmp);
		tmp = map.get("secretLevel")==null ? "" : String.valueOf(map.get("secretLevel")) ;
		tmp = String.valueOf(tmp);
		if(Strings.isNotBlank(tmp))
			this.secretLevel = Long.valueOf(tmp);
	}

	/**
	 * The V3XFile's id becomes fileUrl; reference and subReference keep their default 1.
	 */
	public Attachment(V3XFile file) {
		this.category = file.getCategory();
		this.type = file.getType();
		this.filename = file.getFilename();
		this.mimeType = file.getMimeType();
		this.fileUrl = file.getId();
		this.createdate = file.getCreateDate();
		this.size = file.getSize();
		this.secretLevel = file.getSecretLevel();// 同步密级
		this.secretLevelName = file.getSecretLevelName(); // 同步密级名称
	}

	/**
	 * category comes from ApplicationCategoryEnum.key() and type from the ATTACHMENT_TYPE ordinal,
	 * so reordering that enum changes the stored type codes.
	 */
	public Attachment(V3XFile file, ApplicationCategoryEnum category, Constants.ATTACHMENT_TYPE type) {
		this.category = category.key();
		this.type = type.ordinal();
		this.filename = file.getFilename();
		this.mimeType = file.getMimeType();
		this.fileUrl = file.getId();
		this.createdate = file.getCreateDate();
		this.size = file.getSize();
		this.secretLevel = file.getSecretLevel();// 同步密级
		this.secretLevelName = file.getSecretLevelName(); // 同步密级名称
	}

	//rowId
	private Long reference = 1l;
	
	//tableId
	private Long subReference = 1l;
	
	//ApplicationCategory 区分是模板还是公文等其他
	private Integer category;
	
	/**
	 * Attachment kind as an ATTACHMENT_TYPE ordinal; getV and getSuffix branch on it.
	 */
	private Integer type;
	
	private String filename;
	
	private String mimeType;
	
	private Date createdate;
	
	private Long size;
	
	private String description;
	
	//fileId
	private Long fileUrl;

	/**
	 * extension, icon and iconFont are lazy caches where null means not yet computed; later calls
	 * to setFilename, setType or setMimeType do not reset them.
	 */
	private String extension = null;

	private String icon = null;
	
	private String iconFont = null;

	/**
	 * 起源id
	 */
	private Long genesisId;
	
	/**
	 * 当关联多个中的时候，排序时用,根据sort排序
	 */
	private int sort;
	
	/**
	 * office 文件转PDF
	 */
	private String officeTransformEnable = "disable";

	/**
	 * obs对象名称
	 */
	private String obsObjectKey = "";
	
	/**
	 *  带密级的附件涉密等级
	 */
	private Long secretLevel;

	/**
	 *  带密级的附件涉密等级名称
	 */
	private String secretLevelName;
	/**
	 * 附件是否可以打印/下载
	 */
	private int canBrowse=1;

	public int getCanBrowse() {
		return canBrowse;
	}

	public void setCanBrowse(int canBrowse) {
		this.canBrowse = canBrowse;
	}

	/**
	 * Delegates to OfficeTransHelper with this attachment and is recomputed on every call.
	 */
	public boolean isAllowTrans() {
		return OfficeTransHelper.allowTrans(this);
	}

	/**
	 * Reads a setting from OfficeTransHelper that does not depend on this attachment.
	 */
	public boolean isWpsOnlineEnable() {
		return OfficeTransHelper.isEnableWPSOnlineView();
	}


	/**
	 * Builds a new map on each call, for example {isAllowTrans=true, isWpsOnlineEnable=false}.
	 */
	public Map<String, Object> getTransValue() {
		Map<String, Object> map = new HashMap<>();
		map.put(IS_ALLOW_TRANS, isAllowTrans());
		map.put(IS_WPS_ONLINE_ENABLE, isWpsOnlineEnable());
		return map;
	}

	/**
	 * Cached result of getV; once it is non-null it is never recomputed.
	 */
	private String v;


	/**
	 * A null type or type 0, 1, 3 or 5 digests fileUrl, and types 2 and 4 digest description with
	 * reference; any other type leaves v null. When the needed inputs are null, v stays null and
	 * the next call tries again.
	 */
	public String getV() {
		if(v == null){
			if(type == null){
				if(this.fileUrl != null){
					v = SecurityHelper.digest(fileUrl);
				}
			}else{
				switch (type) {
					case 0:
					case 1:
					case 3:
					case 5:
						if(this.fileUrl != null){
							v = SecurityHelper.digest(fileUrl);
						}
						break;
					case 2:
					case 4:
						if(this.description != null && this.reference != null){
							// Reads the raw description field rather than getDescription, so the
							// text is digested untrimmed.
							v = SecurityHelper.digest(description, reference);
						}
						break;
					default:
						break;
				}
			}
		}

		return v;
	}

	public String getObsObjectKey() {
		return obsObjectKey;
	}

	public void setObsObjectKey(String obsObjectKey) {
		this.obsObjectKey = obsObjectKey;
	}

	public String getOfficeTransformEnable() {
		return officeTransformEnable;
	}

	public void setOfficeTransformEnable(String officeTransformEnable) {
		this.officeTransformEnable = officeTransformEnable;
	}
	
	/**
	 * Takes the text after the last dot, so report.final.DOCX caches DOCX and returns docx, and a
	 * name with no dot gives an empty string. filename must be non-null on the first call, or
	 * lastIndexOf throws.
	 */
	public String getExtension() {
		if(extension == null){
			int index = filename.lastIndexOf(".");
	    	if (index == -1) {
	    		extension = "";
	    	}else{
	    		extension = filename.substring(index + 1);
	    	}
		}
		// Runs on every call, so a cached extension that Strings.isWord rejects is replaced by an
		// empty string; the cache keeps the original case and only the returned value is lowered.
		if (!Strings.isWord(extension)) {
			extension = "";
		}
    	return extension.toLowerCase();
	}

	static{
		// Keys are lower-case because getExtension lowers its result; for document types getSuffix
		// passes mimeType through unchanged, so those lookups are case-sensitive.
		attIcon.put("zip", "zip.gif");
		attIcon.put("rar", "zip.gif");
		attIconFont.put("zip", "rar");
		attIconFont.put("rar", "rar");
		attIcon.put("gif", "gif.gif");
		attIcon.put("jpg", "jpg.gif");
		attIcon.put("jpeg", "jpg.gif");
		attIcon.put("bmp", "jpg.gif");
		attIcon.put("png", "jpg.gif");
		attIconFont.put("gif", "img");
		attIconFont.put("jpg", "img");
		attIconFont.put("jpeg", "img");
		attIconFont.put("bmp", "img");
		attIconFont.put("png", "img");
		attIcon.put("txt", "txt.gif");
		attIcon.put("doc", "doc.gif");
		attIcon.put("docx", "doc.gif");
		attIcon.put("xls", "xls.gif");
		attIcon.put("xlsx", "xls.gif");
		attIcon.put("ppt", "ppt.gif");
		attIcon.put("pptx", "ppt.gif");
		attIcon.put("pdf", "pdf.gif");
		attIcon.put("xml", "xml.gif");
		attIcon.put("html", "html.gif");
		attIcon.put("htm", "html.gif");
		attIcon.put("xhtml", "html.gif");
		// ofd has an icon but no icon-font entry, so getIconFont falls back to defaultICON for it.
		attIcon.put("ofd", "ofd.gif");
		attIconFont.put("txt", "txt");
		attIconFont.put("doc", "doc");
		attIconFont.put("docx", "doc");
		attIconFont.put("xls", "xls");
		attIconFont.put("xlsx", "xls");
		attIconFont.put("ppt", "ppt");
		attIconFont.put("pptx", "ppt");
		attIconFont.put("pdf", "pdf");
		attIconFont.put("xml", "xml");
		attIconFont.put("html", "html");
		attIconFont.put("htm", "html");
		attIconFont.put("xhtml", "html");
		//wps表格
		attIcon.put("et", "et.gif");
		attIcon.put("wps", "wps.gif");
		attIconFont.put("et", "wps");
		attIconFont.put("wps", "wps");
		//多媒体文件图标
		attIcon.put("mp3", "rm.gif");
		attIcon.put("rm", "rm.gif");
		attIcon.put("wav", "rm.gif");
		attIcon.put("wma", "rm.gif");
		attIcon.put("3gp", "rm.gif");
		attIcon.put("rmvb", "rm.gif");
		attIcon.put("avi", "rm.gif");
		attIcon.put("swf", "swf.gif");
		attIconFont.put("mp3", "video");
		attIconFont.put("rm", "video");
		attIconFont.put("wav", "video");
		attIconFont.put("wma", "video");
		attIconFont.put("3gp", "video");
		attIconFont.put("rmvb", "video");
		attIconFont.put("avi", "video");
		attIconFont.put("swf", "video");
		//可执行的文件
		attIcon.put("exe", "exe.gif");
		attIconFont.put("exe", "exe");
		//控件文件
		attIcon.put("rep", "rep.gif");
		attIconFont.put("rep", "rep");
		//关联模块类型
		attIcon.put("collaboration", "collaboration.gif");
		attIcon.put("form", "form.gif");
		attIcon.put("km", "km.gif");
		attIcon.put("edoc", "edoc.gif");
		attIcon.put("plan", "plan.gif");
		attIcon.put("meeting", "meeting.gif");
		attIcon.put("bulletin", "bulletin.gif");
		attIcon.put("news", "news.gif");
		attIcon.put("bbs", "bbs.gif");
		attIcon.put("inquiry", "inquiry.gif");
		attIconFont.put("collaboration", "collaboration");
		attIconFont.put("form", "form");
		attIconFont.put("km", "km");
		attIconFont.put("edoc", "edoc");
		attIconFont.put("plan", "plan");
		attIconFont.put("meeting", "meeting");
		attIconFont.put("bulletin", "bulletin");
		attIconFont.put("news", "news");
		attIconFont.put("bbs", "bbs");
		attIconFont.put("inquiry", "inquiry");
		// Fallback used by getIcon when the suffix is blank or has no mapping.
		attIcon.put("defaultICON", "file.gif");
	}
	
	/**
	 * Returns the extension for FILE, FormFILE and NewsImage, the MIME type for FormDOCUMENT and
	 * DOCUMENT, and null for a null or any other type. The == tests unbox type, so the codes are
	 * compared as numbers.
	 */
	private String getSuffix(){
		String suffix = null;
		if(this.type != null ){
			if(this.type == Constants.ATTACHMENT_TYPE.FILE.ordinal()
					|| this.type == Constants.ATTACHMENT_TYPE.FormFILE.ordinal()
					|| this.type ==  Constants.ATTACHMENT_TYPE.NewsImage.ordinal()){
				suffix = getExtension();
			}else if(this.type ==  Constants.ATTACHMENT_TYPE.FormDOCUMENT.ordinal()
					|| this.type ==  Constants.ATTACHMENT_TYPE.DOCUMENT.ordinal()){
				suffix = this.getMimeType();
			}
		}
		return suffix;
	}
	
	/**
	 * Example: photo.PNG with type FILE gives suffix png and icon jpg.gif, while an unmapped
	 * suffix such as 7z gives file.gif; the result is cached after the first call.
	 */
	public String getIcon(){
		if (icon == null) {
			String suffix = getSuffix();
			if (Strings.isNotBlank(suffix)) {
				icon = attIcon.get(suffix);
			}
			if(Strings.isBlank(icon)){
				icon = attIcon.get("defaultICON");
			}
		}
		
		return icon;
	}
	
	/**
	 * Unlike getIcon, it returns the literal key defaultICON rather than a looked-up name when
	 * nothing matches.
	 */
	public String getIconFont(){
		if (iconFont == null) {
			String suffix = getSuffix();
			if (Strings.isNotBlank(suffix)) {
				iconFont = attIconFont.get(suffix);
			}
			if(Strings.isBlank(iconFont)){
				iconFont = "defaultICON";
			}
		}
		
		return iconFont;
	}
	
	
	public Long getReference() {
		return reference;
	}
	
	public void setReference(Long reference) {
		this.reference = reference;
	}
	
	public Long getSubReference() {
		return subReference;
	}
	
	public void setSubReference(Long subReference) {
		this.subReference = subReference;
	}
	
	public Integer getCategory() {
		return category;
	}
	
	public void setCategory(Integer category) {
		this.category = category;
	}
	
	public Integer getType() {
		return type;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public String getMimeType() {
		return mimeType;
	}
	
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public Date getCreatedate() {
		return createdate;
	}

	/**
	 * Returns epoch milliseconds as text, or an empty string when createdate is null.
	 */
	public String getCreatedateStr() {
		return String.valueOf(createdate != null ? createdate.getTime() : "");
	}
	
	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
	
	public Long getSize() {
		return size;
	}
	
	public void setSize(Long size) {
		this.size = size;
	}
	
	/**
	 * Stores the trimmed value back, so the field itself changes on the first read.
	 */
	public String getDescription() {
		if(description != null){
			description = description.trim();
		}
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public Long getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(Long fileUrl) {
		this.fileUrl = fileUrl;
	}

	public Long getGenesisId() {
		return genesisId;
	}

	public void setGenesisId(Long genesisId) {
		this.genesisId = genesisId;
	}

	/**
	 * sort is a plain int, so an unset sort reads as 0.
	 */
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public Long getSecretLevel() {
		return secretLevel;
	}

	public void setSecretLevel(Long secretLevel) {
		this.secretLevel = secretLevel;
	}

	/**
	 * secretLevelName is set only by the two V3XFile constructors and by this class's setter.
	 */
	public String getSecretLevelName() {
		return secretLevelName;
	}

	public void setSecretLevelName(String secretLevelName) {
		this.secretLevelName = secretLevelName;
	}
}
