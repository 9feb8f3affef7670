/*
 * Holds one file attachment record and can be built four ways: empty, from an id, from explicit
 * values, from a string map whose keys are the PROP_ constants, or from a V3XFile. Beyond plain
 * properties it derives three cached values: getV picks which fields to pass to
 * SecurityHelper.digest based on the attachment type, getExtension takes the filename suffix, and
 * getIcon maps either that suffix or the mime type to an image name through the shared static
 * attIcon table. The derived values are cached in fields, so a setter called after a getter does
 * not refresh them.
 */
package com.rentedex.ctp.common.po.filemanager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;

public class Attachment extends BasePO implements Serializable {

	private static final Log log = CtpLogFactory.getLog(Attachment.class);
	
	// attIcon 属性list
	private static Hashtable<String, String> attIcon = new Hashtable<String, String>();

	private static final long serialVersionUID = -4257997658760387293L;

	/**
	 * String names of the persistent properties; the Map constructor reads its entries under these
	 * same keys.
	 */
	public static final String REF = "Attachment";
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
	public static final String PROP_SORT = "sort";

    public Attachment() {}
 
    public Attachment(Long id) {
        setId(id);
    }
    
    /**
     * Field initializers run before this body, so any argument given here overrides the 1L
     * defaults of reference and subReference.
     */
    public Attachment(Long reference, Long subReference, Integer category, Integer type, String filename, String mimeType, Long fileUrl, Date createdate, Long size) {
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
     * 通过参数Map构造Attachment
     */
    public Attachment(Map<String, String> map) {
        // A missing or blank entry leaves the field at its default, so reference stays 1L; a
        // non-numeric value makes Long.valueOf throw NumberFormatException out of the constructor.
        String tmp = map.get(PROP_REFERENCE)==null ? "" : String.valueOf(map.get(PROP_REFERENCE));
        if(Strings.isNotBlank(tmp)) {
            reference = Long.valueOf(tmp);
        }
        
        tmp = map.get(PROP_SUB_REFERENCE)==null ? "" : String.valueOf(map.get(PROP_SUB_REFERENCE));
        if(Strings.isNotBlank(tmp)) {
            subReference = Long.valueOf(tmp);
        }
        
        tmp = map.get(PROP_CATEGORY)==null ? "" : String.valueOf(map.get(PROP_CATEGORY));tmp=String.valueOf(tmp);
        if(Strings.isNotBlank(tmp)) {
            category = Integer.valueOf(tmp);
        }
        
        tmp = map.get(PROP_TYPE)==null ? "" : String.valueOf(map.get(PROP_TYPE));tmp=String.valueOf(tmp);
        if(Strings.isNotBlank(tmp)) {
            type = Integer.valueOf(tmp);
        }
        
        // Copied as is, so these stay null when the keys are absent.
        filename = map.get(PROP_FILENAME);
        mimeType = map.get(PROP_MIME_TYPE);
        
        tmp = map.get(PROP_FILE_URL)==null ? "" : String.valueOf(map.get(PROP_FILE_URL));
        if(Strings.isNotBlank(tmp)) {
            fileUrl = Long.valueOf(tmp);
        }
        
        tmp = map.get(PROP_CREATEDATE);
        if(Strings.isNotBlank(tmp)) {
            try {
                // A date that fails to parse is only logged, and createdate stays null instead of
                // the constructor failing.
                createdate = DateUtil.parse(tmp);
            } catch (ParseException e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }
        
        tmp = map.get(PROP_SIZE)==null ? "" : String.valueOf(map.get(PROP_SIZE));tmp=String.valueOf(tmp);
        if(Strings.isNotBlank(tmp)) {
            size = Long.valueOf(tmp);
        }
    }
    
    /**
     * 通过V3XFile也可以构造Attachment
     * 注意，我们这个构造方法是不完整的
     * 
     * @param file
     */
    public Attachment(V3XFile file) {
        // reference and subReference are not set here, so they keep their 1L defaults, and fileUrl
        // takes the file's id.
        this.category = file.getCategory();
        this.type = file.getType();
        this.filename = file.getFilename();
        this.mimeType = file.getMimeType();
        this.fileUrl = file.getId();
        this.createdate = file.getCreateDate();
        this.size = file.getSize();
    }
    
    public Attachment(V3XFile file,ApplicationCategoryEnum category,Constants.ATTACHMENT_TYPE type) {
        this.category = category.key();
        // The stored type code is the enum ordinal, so reordering Constants.ATTACHMENT_TYPE
        // changes the meaning of codes already stored; getIcon compares against the same ordinals.
        this.type = type.ordinal();
        this.filename = file.getFilename();
        this.mimeType = file.getMimeType();
        this.fileUrl = file.getId();
        this.createdate = file.getCreateDate();
        this.size = file.getSize();
    }
    
	private Long reference = 1L; //关联ID
	private Long subReference = 1L;//关联子ID
	private Integer category;//关联模块类型
	private Integer type;//附件类型
	private String filename;//文件名
	private String mimeType;//文件类型,附件的真实类型
	private Date createdate;//创建日期
	private Long size;//文件大小 ,单位是 字节
	private String description;//附件说明
	private Long fileUrl;//文件ID
	/**
	 * Caches for getExtension and getIcon; null means not yet computed.
	 */
	private String extension = null; 
	private String icon = null;	
	private Long genesisId;
	private int sort;
	/**
	 * Starts as "disable" unless a caller sets it.
	 */
	private String officeTransformEnable = "disable";
	/**
	 * Cache for getV.
	 */
	private String v;
	
	/*****
	 * 这里必须手动添加值
	 */
	static {
        /**
         * 压缩文件
         */
		attIcon.put("zip", "zip.gif");
		attIcon.put("rar", "zip.gif");
		/**
		 * 图片文件
		 */
		attIcon.put("gif", "gif.gif");
		attIcon.put("jpg", "jpg.gif");
		attIcon.put("jpeg", "jpg.gif");
		attIcon.put("bmp", "jpg.gif");
		attIcon.put("png", "jpg.gif");
		/**
		 * 文档
		 */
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
		attIcon.put("et", "et.gif");
		attIcon.put("wps", "wps.gif");
		/**
		 * 声音文件
		 */
		attIcon.put("mp3", "rm.gif");
		attIcon.put("rm", "rm.gif");
		attIcon.put("wav", "rm.gif");
		attIcon.put("wma", "rm.gif");
		attIcon.put("3gp", "rm.gif");
		attIcon.put("rmvb", "rm.gif");
		attIcon.put("avi", "rm.gif");
		attIcon.put("swf", "swf.gif");

		/**
		 * 可执行文件
		 */
		attIcon.put("exe", "exe.gif");

		/**
		 * 协同,表单,全文检索,
		 */
		attIcon.put("rep", "rep.gif");

		attIcon.put("collaboration", "collaboration.gif");
		attIcon.put("form", "form.gif");
		attIcon.put("km", "km.gif");
		attIcon.put("edoc", "edoc.gif");
		attIcon.put("plan", "plan.gif");
		attIcon.put("meeting", "meeting.gif");
		attIcon.put("bulletin", "bulletin.gif");//公告
		attIcon.put("news", "news.gif");//新闻
		attIcon.put("bbs", "bbs.gif");// 讨论
		attIcon.put("inquiry", "inquiry.gif");// 调查
		
		/**
		 *  默认找不到的图标
		 */
		attIcon.put("defaultICON", "file.gif");

	}

	@SuppressWarnings("deprecation")
	public String getV(){
	
		// Computed only while v is null; when no branch assigns it, v stays null and the digest is
		// tried again on the next call.
		if(v==null){			
		
			if(this.type!=null){
				// Types 0, 3 and 5 digest the file id; types 2 and 4 digest description together
				// with reference; any other non-null type leaves v null.
				switch(this.type){
				case 0:case 3:case 5:
					if(this.fileUrl!=null){				
						v = SecurityHelper.digest(this.fileUrl);
				    }
					break;
				case 2:case 4:
					if(this.description!=null && this.reference!=null){
						v = SecurityHelper.digest(this.description,this.reference);
					}	
					break;
				}
			}else if(this.fileUrl!=null){					
				v = SecurityHelper.digest(this.fileUrl);
		    }	
				
		}
		
		
		return v;
	}
	
	public String getOfficeTransformEnable() {
    	return officeTransformEnable;
    }

    public void setOfficeTransformEnable(String officeTransformEnable) {
    	this.officeTransformEnable = officeTransformEnable;
    }

	/**
	 * 取文件后缀名
	 * 
	 * @return
	 */
	public String getExtension() {
		if (extension == null) {
			// The last dot decides the suffix: "Report.PDF" gives "PDF", and ".xmindmap" (dot at
			// index 0) gives "xmindmap"; a name with no dot gives "".
			int index = filename.lastIndexOf(".");
			if (index == -1) {
				extension = "";
			} else {
				//以.开始的情况：比如 .xmindmap 则和后面的
				extension = filename.substring(index + 1);
			}
		}
		
		//如果不是字母构成的，参照附件的判断，置为空
		if(!Strings.isWord(extension)){
			extension = "";
		}
		// The cache keeps the original case, but callers always get lower case, so "PDF" comes
		// back as "pdf" and matches the lower-case keys in attIcon.
		return extension.toLowerCase();
	}

	/**
	 * 取文件图标
	 * 
	 * @return
	 */
	public String getIcon() {
		if (icon == null) {
			String suffix = null;
			if (this.type != null) {

				// File-like types take their icon from the filename suffix, and document types use
				// the mimeType string itself as the lookup key; any other type leaves suffix null
				// and falls through to the default.
				if (this.type == Constants.ATTACHMENT_TYPE.FILE.ordinal()
						|| this.type == Constants.ATTACHMENT_TYPE.FormFILE
								.ordinal()
						|| this.type == Constants.ATTACHMENT_TYPE.NewsImage
								.ordinal()) {
					suffix = this.getExtension();
				} else if (this.type == Constants.ATTACHMENT_TYPE.FormDOCUMENT
						.ordinal()
						|| this.type == Constants.ATTACHMENT_TYPE.DOCUMENT
								.ordinal()) {
					suffix = this.getMimeType();
				}

			}

			if (Strings.isNotBlank(suffix)) {
				icon = attIcon.get(suffix.toString());
			}
			// Any unknown key lands here: "archive.tar.gz" gives suffix "gz", which has no entry,
			// so the icon becomes "file.gif". Once set, icon is never null again.
			if (Strings.isBlank(icon)) {
				icon = attIcon.get("defaultICON");
			}
		}
		return icon;
	}


    /**
	 * Returns the Reference
	 * 
	 * @return Long
	 */
	public Long getReference() {
		return this.reference;
	}

	/**
	 * Set the Reference
	 */
	public void setReference(Long reference) {
		this.reference = reference;
	}

	/**
	 * Returns the SubReference
	 * 
	 * @return Long
	 */
	public Long getSubReference() {
		return this.subReference;
	}

	/**
	 * Set the SubReference
	 */
	public void setSubReference(Long subReference) {
		this.subReference = subReference;
	}

	/**
	 * Returns the Category
	 * 
	 * @return Integer
	 */
	public Integer getCategory() {
		return this.category;
	}

	/**
	 * Set the Category
	 */
	public void setCategory(Integer category) {
		this.category = category;
	}

	/**
	 * Returns the Type
	 * 
	 * @return Integer
	 */
	public Integer getType() {
		return this.type;
	}

	/**
	 * Set the Type
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Returns the Filename
	 * 
	 * @return String
	 */
	public String getFilename() {
		return this.filename;
	}

	/**
	 * Set the Filename
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Returns the MimeType
	 * 
	 * @return String
	 */
	public String getMimeType() {
		return this.mimeType;
	}

	/**
	 * Set the MimeType
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * Returns the Createdate
	 * 
	 * @return Date
	 */
	public Date getCreatedate() {
		return this.createdate;
	}

	/**
	 * Set the Createdate
	 */
	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	/**
	 * Returns the Size
	 * 
	 * @return Long
	 */
	public Long getSize() {
		return this.size;
	}

	/**
	 * Set the Size
	 */
	public void setSize(Long size) {
		this.size = size;
	}

	/**
	 * Returns the Description
	 * 
	 * @return String
	 */
	public String getDescription() {
		if (description != null) {
			// Trims in place, so the stored value is changed by the first read; getV reads the
			// field directly and may see it untrimmed.
			this.description = this.description.trim();
		}
		return this.description;
	}

	/**
	 * Set the Description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the FileUrl
	 * 
	 * @return Long
	 */
	public Long getFileUrl() {
		return this.fileUrl;
	}

	/**
	 * Set the FileUrl
	 */
	public void setFileUrl(Long fileUrl) {
		this.fileUrl = fileUrl;
	}

	/**
	 * 新闻数据时,拷贝附件对应的原始新闻数据ID
	 */
	public Long getGenesisId() {
		return genesisId;
	}

	public void setGenesisId(Long genesisId) {
		this.genesisId = genesisId;
	}

	/**
	 * 附件排序
	 */
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

}
