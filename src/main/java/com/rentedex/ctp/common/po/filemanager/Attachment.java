/*
 * Describes one attachment linked to an owner (reference, subReference), a module category and a
 * type ordinal, plus file metadata and the stored file's id in fileUrl. Instances are built from
 * explicit values, from a string map keyed by the PROP_ constants, or from a V3XFile. Three
 * display values are computed on first call and cached in fields: the digest in getV, the file
 * extension and the icon. The icon is looked up in a static table keyed by extension or MIME type.
 * None of these caches is cleared by the setters, so changing type, filename, fileUrl, description
 * or reference after a first read leaves the old derived value in place.
 */
package com.rentedex.ctp.common.po.filemanager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;

public class Attachment extends BasePO implements Serializable {
	
	private static final Logger log = Logger.getLogger(Attachment.class);
	
	/**
	 * Shared lookup table filled once by the static block: maps a lowercase extension, or a module
	 * keyword, to an icon file name. The "defaultICON" entry is the fallback getIcon uses.
	 */
	private static Hashtable<String,String> attIcon = new Hashtable<String,String>();
	
	private static final long serialVersionUID = -4257997658760387293L;

	public static final String REF = "Attachment";
	
	/**
	 * The map constructor reads its input with these same keys, so renaming a constant changes
	 * which map entry gets parsed.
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
	
	/**
	 * Not read by the map constructor; genesisId and sort are only set through their setters.
	 */
	public static final String Prop_GenesisId = "genesisId";
	
	public static final String PROP_SORT = "sort";
	
	public Attachment() {}
	
	public Attachment(Long id) {
		// The id lives in BasePO; this constructor sets no other field, so reference and
		// subReference keep their default of 1.
		this.setId(id);
	}
    /**
     * 指定所有字段的构造函数，创建Attachment对象使用，需要提供对象id时，使用setId方法设置。
     */
    public Attachment(Long reference, Long subReference,
			Integer category, Integer type, String filename, String mimeType,
			Long fileUrl, Date createdate, Long size) {
    	// Does not set the id, description, genesisId or sort.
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
    
    public Attachment(Map<String, String> map) {
    	// Blank or missing numeric entries leave the field at its default: reference and
    	// subReference stay 1, the rest stay null. A non-numeric value makes Long.valueOf or
    	// Integer.valueOf throw NumberFormatException. Example: {"reference":"42","category":""}
    	// gives reference 42, subReference 1, category null.
    	String tmp = map.get(PROP_REFERENCE);
    	if (Strings.isNotBlank(tmp))
    		this.reference = Long.valueOf(tmp);
    	
    	tmp = map.get(PROP_SUB_REFERENCE);
    	if (Strings.isNotBlank(tmp))
    		this.subReference = Long.valueOf(tmp);
    	
    	tmp = map.get(PROP_CATEGORY);
    	if (Strings.isNotBlank(tmp))
    		this.category = Integer.valueOf(tmp);
    	
    	tmp = map.get(PROP_TYPE);
    	if (Strings.isNotBlank(tmp))
    		this.type = Integer.valueOf(tmp);
    	
    	// Copied as given, so a missing key leaves these null.
    	this.filename = map.get(PROP_FILENAME);
    	this.mimeType = map.get(PROP_MIME_TYPE);

    	tmp = map.get(PROP_FILE_URL);
    	if (Strings.isNotBlank(tmp))
    		this.fileUrl = Long.valueOf(tmp);
    	
    	tmp = map.get(PROP_CREATEDATE);
    	if (Strings.isNotBlank(tmp)) {
    		try {
				this.createdate = DateUtil.parse(tmp);
			} catch (ParseException e) {
				// An unparseable date is logged and createdate stays null; construction still
				// completes.
				log.error(e.getLocalizedMessage(), e);
			}
    	}
    	
    	tmp = map.get(PROP_SIZE);
    	if (Strings.isNotBlank(tmp))
    		this.size = Long.valueOf(tmp);
		
	}
    
    public Attachment(V3XFile fileInfo) {
    	this.category = fileInfo.getCategory();
    	this.type = fileInfo.getType();
    	this.filename = fileInfo.getFilename();
    	this.mimeType = fileInfo.getMimeType();
    	// fileUrl holds the stored file's id, not a URL.
    	this.fileUrl = fileInfo.getId();
    	this.createdate = fileInfo.getCreateDate();
    	this.size = fileInfo.getSize();
    }
    
    public Attachment(V3XFile fileInfo, ApplicationCategoryEnum appCategory, Constants.ATTACHMENT_TYPE type) {
    	// Category and type come from the arguments instead of the file. The type is stored as an
    	// ordinal, so reordering ATTACHMENT_TYPE constants changes the stored numbers.
    	this.category = appCategory.key();
    	this.type = type.ordinal();
    	this.filename = fileInfo.getFilename();
    	this.mimeType = fileInfo.getMimeType();
    	this.fileUrl = fileInfo.getId();
    	this.createdate = fileInfo.getCreateDate();
    	this.size = fileInfo.getSize();
    }

	/**
	 * 附件引用的特征码，按附件类型对fileUrl或description、reference做摘要
	 */
	public String getV() {
    	// Computed once and then reused. Types 0, 5 and 3 digest fileUrl; types 2 and 4 digest
    	// description together with reference. Any other type, a null type or a missing input
    	// leaves v null, so the next call tries again.
    	if (this.v == null && this.type != null) {
    		switch (this.type) {
			case 0:
			case 5:
			case 3:
				if (this.fileUrl != null)
					this.v = SecurityHelper.digest(this.fileUrl);
				break;
			case 2:
			case 4:
				if (this.description != null && this.reference != null)
					this.v = SecurityHelper.digest(this.description, this.reference);
				break;
			default:
				break;
			}
    	}
    	return this.v;
	}

    /**
     * Cache for getV.
     */
    private String v;
    
	/**
	 * 是否去轉換office符加
	 */
	private String officeTransformEnable = "disable";

	public String getOfficeTransformEnable() {
		return officeTransformEnable;
	}

	public void setOfficeTransformEnable(String officeTransformEnable) {
		this.officeTransformEnable = officeTransformEnable;
	}

	public String getExtension() {
    	// Takes the text after the last dot, e.g. "report.final.PDF" gives "PDF". A name with no
    	// dot gives "".
    	if(this.extension == null) {
    		int index = this.filename.lastIndexOf(".");
    		if(index == -1) {
    			this.extension = "";
    		} else {
    			this.extension = this.filename.substring(index + 1);
    		}
    	}
    	//防止跨站脚本攻击，将可能的脚本文件后缀清除掉
	    if(!Strings.isWord(this.extension)){
	    	// If Strings.isWord rejects the extension, the cached value is replaced by "", so a
	    	// "report.x-y" style suffix yields no extension and no matching icon.
	    	this.extension = "";
	    }
    	// Lowercasing happens only on return; the cached field keeps the original case.
    	return this.extension.toLowerCase();
    }
    
    public String getIcon() {
    	if(icon == null) {
    		String suffix = null;
    		// FILE, FormFILE and NewsImage attachments are keyed by extension. FormDOCUMENT and
    		// DOCUMENT attachments use the MIME type string itself as the key. Other types get no
    		// key and fall through to the default. Example: a FILE named "a.docx" gives "docx" and
    		// then "doc.gif"; "a.xyz" has no entry and gets "file.gif".
    		if(this.type == Constants.ATTACHMENT_TYPE.FILE.ordinal()
    				|| this.type == Constants.ATTACHMENT_TYPE.FormFILE.ordinal()
    				|| this.type == Constants.ATTACHMENT_TYPE.NewsImage.ordinal()) {
    			suffix = getExtension();
    		} else if(this.type == Constants.ATTACHMENT_TYPE.FormDOCUMENT.ordinal()
    				|| this.type == Constants.ATTACHMENT_TYPE.DOCUMENT.ordinal()) {
    			suffix = getMimeType();
    		}
    		
    		if(Strings.isNotBlank(suffix)) {
    			icon = attIcon.get(suffix);
    		}
    		
    		if(Strings.isBlank(icon)) {
    			icon = attIcon.get("defaultICON");
    		}
    	}
    	// The result is cached in icon and is not recomputed if type or filename change later.
    	return this.icon;
    }
	
    public Long getReference() {
		return this.reference;
	}
	public void setReference(Long reference) {
		this.reference = reference;
	}

	public Long getSubReference() {
		return this.subReference;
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
		return this.type;
	}
	public void setType(Integer type) {
		this.type = type;
	}

	public String getFilename() {
		return this.filename;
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
	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public Long getSize() {
		return this.size;
	}
	public void setSize(Long size) {
		this.size = size;
	}

	public String getDescription() {
		// The trimmed text is written back to the field, so the first read also changes the stored
		// description.
		if (this.description != null)
			this.description = this.description.trim();
		return this.description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public Long getFileUrl() {
		return this.fileUrl;
	}
	public void setFileUrl(Long fileUrl) {
		this.fileUrl = fileUrl;
	}



	/**
	 * 引用的ID
	 */
    private Long reference = 1L;
    /**
     * 所属（一级）引用的ID
     */
    private Long subReference = 1L;
    /**
     * APP的模块类别
     */
    private Integer category;
    /**
     * 附件的类型（Constants.ATTACHMENT_TYPE的ordinal()）
     */
    private Integer type;

    /**
     * 文件名
     */
    private String filename;
    /**
     * 文件的MIME类型
     */
    private String mimeType;
    /**
     * 上传时间
     */
    private Date createdate;
    /**
     * 文件大小
     */
    private Long size;
    /**
     * 文件的描述
     */
    private String description;
    /**
     * 文件上传系统的文件ID
     */
    private Long fileUrl;
    /**
     * 文件后缀名
     */
    private String extension = null;
    /**
     * 附件图标
     */
    private String icon = null;
    
    /**
     * Set and read only through its accessors.
     */
    private Long genesisId;
    
    /**
     * A primitive, so it is 0 until set.
     */
    private int sort;
	/**
	 * @return the genesisId
	 */
	public Long getGenesisId() {
		return genesisId;
	}
	/**
	 * @param genesisId the genesisId to set
	 */
	public void setGenesisId(Long genesisId) {
		this.genesisId = genesisId;
	}
	
	static{

        // Keys are lowercase to match what getExtension returns. Several extensions share one
        // icon, e.g. jpeg, bmp and png all map to "jpg.gif".
        attIcon.put("zip","zip.gif");
        attIcon.put("rar","zip.gif");
        attIcon.put("gif","gif.gif");
        attIcon.put("jpg","jpg.gif");
        attIcon.put("jpeg","jpg.gif");
        attIcon.put("bmp","jpg.gif");
        attIcon.put("png","jpg.gif");
        attIcon.put("txt","txt.gif");
        attIcon.put("doc","doc.gif");
        attIcon.put("docx","doc.gif");
        attIcon.put("xls","xls.gif");
        attIcon.put("xlsx","xls.gif");
        attIcon.put("ppt","ppt.gif");
        attIcon.put("pptx","ppt.gif");
        attIcon.put("pdf","pdf.gif");
        attIcon.put("xml","xml.gif");
        attIcon.put("html","html.gif");
        attIcon.put("htm","html.gif");
        attIcon.put("xhtml","html.gif");
        attIcon.put("et","et.gif");
        attIcon.put("wps","wps.gif");
        attIcon.put("mp3","rm.gif");
        attIcon.put("rm","rm.gif");
        attIcon.put("wav","rm.gif");
        attIcon.put("wma","rm.gif");
        attIcon.put("3gp","rm.gif");
        attIcon.put("rmvb","rm.gif");
        attIcon.put("avi","rm.gif");
       
        attIcon.put("swf","swf.gif");
        attIcon.put("exe","exe.gif");
        attIcon.put("rep","rep.gif");
        
        //协同
        attIcon.put("collaboration", "collaboration.gif");
        //表单
        attIcon.put("form", "form.gif");
        //知识管理
        attIcon.put("km", "km.gif");
        //公文
        attIcon.put("edoc", "edoc.gif");
        //计划
        attIcon.put("plan", "plan.gif");
        //会议
        attIcon.put("meeting", "meeting.gif");
        //公告
        attIcon.put("bulletin", "bulletin.gif");
        //新闻
        attIcon.put("news", "news.gif");
        //讨论
        attIcon.put("bbs", "bbs.gif");
        //调查
        attIcon.put("inquiry", "inquiry.gif");
        //默认图标
        attIcon.put("defaultICON", "file.gif");
	}
	/**
	 * Returns 0 when never set.
	 */
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
}
