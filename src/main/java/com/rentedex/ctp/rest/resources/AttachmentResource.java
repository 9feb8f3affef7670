/*
 * A JAX-RS resource under "attachment" that serves stored files and their attachment records. Its
 * endpoints check whether an attachment can be previewed or already has a preview, stream a stored
 * file as a download, list a reference's attachments as compact JSON maps, accept multipart
 * uploads, and delete UC-category files. The managers come from the application context through
 * lazy getters, so code must reach them through those getters rather than the fields. Both
 * download methods follow the same order: resolve the file name, suffix and MIME type, pick an
 * input stream, set the headers, then copy the stream into the servlet response.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.encrypt.CoderFactory;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.Constants.ATTACHMENT_TYPE;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.fileupload.util.FileUploadUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.office.trans.manager.OfficeTransManager;
import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.EnumUtil;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Path("attachment")
public class AttachmentResource extends BaseResource {
    private static final Log log = CtpLogFactory.getLog(AttachmentResource.class);
    /**
     * The runtime injects the request and response per call. The download methods write the body
     * straight to this response and return an empty result.
     */
    @Context
	private HttpServletRequest request;
	@Context
	private HttpServletResponse response;
	/**
	 * These fields start null and are filled on first use by their getters, so always read them
	 * through getAttachmentManager, getFileManager or getOfficeTransManager.
	 */
	private AttachmentManager attachmentManager;
    private FileManager fileManager;
	/**
	 * Unlike the other managers, this one is looked up when the resource is constructed, so the
	 * bean must already exist at that point.
	 */
	private OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
	private OfficeTransManager officeTransManager;
	
	/**
	 * Looks the bean up once and caches it in the field for later calls.
	 */
	public AttachmentManager getAttachmentManager() {
		if(attachmentManager==null){
			attachmentManager = (AttachmentManager)AppContext.getBean("attachmentManager");
		}
		return attachmentManager;
	}
	
	public FileManager getFileManager() {
	    if(fileManager==null){
	        fileManager = (FileManager)AppContext.getBean("fileManager");
        }
		return fileManager;
	}
    
    public OfficeTransManager getOfficeTransManager() {
        if(officeTransManager==null) {
            officeTransManager = (OfficeTransManager)AppContext.getBean("officeTransManager");
        }
        return officeTransManager;
    }
	
    /**
     * 查询附件是否可以在线浏览（不能转换的格式认为不能转换）
     */
    @GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("onlineBrowsing/allow/{attachmentId}")
    public Response allowOnlineBrowsing(@PathParam("attachmentId") Long attachmentId) {
        // The result stays false when no attachment matches, so an unknown id answers false
        // instead of raising an error.
        boolean result = false;
        // The path value is passed as the file URL key, so the id matches the attachment's file
        // rather than the attachment record's own id.
        Attachment attachment = getAttachmentManager().getAttachmentByFileURL(attachmentId);
        
        if(attachment!=null) {
            result = OfficeTransHelper.allowTrans(attachment);
        }
        
        return success(result);
    }
    
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("onlineBrowsing/exist/{attachmentId}")
    public Response isExistOnlineBrowsing(@PathParam("attachmentId") Long attachmentId) {
        boolean result = false;
        Attachment attachment = getAttachmentManager().getAttachmentByFileURL(attachmentId);
        if(attachment!=null) {
            try {
                // A preview is looked up by the file URL plus the creation date formatted with the
                // pattern yyyyMMdd (eight digits).
                result = getOfficeTransManager().isExist(attachment.getFileUrl(), Datetimes.format(attachment.getCreatedate(),"yyyyMMdd"));
            } catch (BusinessException e) {
                // A lookup failure is only logged, and the answer stays false.
                log.error(e.getLocalizedMessage(),e);
            }
        }
        
        return success(result);
    }
    
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{attachmentId}")
  public Response getAttachmentById(@PathParam("attachmentId") Long attachmentId) {
	    Attachment attachment = getAttachmentManager().getAttachmentByFileURL(attachmentId);
	    // Returns the record as found, which may be null, without checking it.
	    return ok(attachment);  
  }
	
	@GET
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	@Path("file/{fileId}")
	@RestInterfaceAnnotation
	public Response download(@PathParam("fileId") Long fileId,@QueryParam("createDate") String sCreateDate,@QueryParam("fileName") String fileName) throws BusinessException {
	    int fileSize = 0;
		boolean isOffice = false;
	    Date createDate = null;
	    String ucFlag = request.getParameter("ucFlag");
	    // Only the exact value "yes" turns on the UC stream.
	    boolean isUcPass = "yes".equals(ucFlag);
	    
	    String nofileMsg = "";
        String contentType = null;
        nofileMsg = ResourceUtil.getString("fileupload.document.FileNoFound");
        if (sCreateDate == null) {
			V3XFile v3xfile = getFileManager().getV3XFile(fileId);
        	// 对文件存在性进行验证
            if (v3xfile != null) {
				String suffix = null;
				String v3xFileName = v3xfile.getFilename();
				// The requested name's extension wins over the stored name's. For example,
				// "report.final.docx" yields "docx". ".txt" yields nothing, because a dot at index
				// 0 does not count.
				if (Strings.isNotBlank(fileName) && fileName.lastIndexOf(".") > 0) {
					suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
				}
				if (suffix == null && Strings.isNotBlank(v3xFileName) && v3xFileName.lastIndexOf(".") > 0) {
					 suffix = v3xFileName.substring(v3xFileName.lastIndexOf(".") + 1, v3xFileName.length());
				}
				// A suffix derived from the MIME type, when there is one, replaces the suffix
				// taken from the names.
				String officeSuffix = getOfficeSuffix(v3xfile, suffix);
				if(officeSuffix != null){
					// The standard office stream is used only for stored names that are purely
					// numeric. They may have a leading minus, bracketed five-digit groups and a
					// letter extension, for example "-123.doc" or "123[00001].doc".
					if(v3xFileName != null && (v3xFileName.matches("^-?\\d+(\\.[a-zA-Z]+)?$")
							|| v3xFileName.matches("^-?\\d+(\\[\\d{5}\\])+(\\.[a-zA-Z]+)?$"))){
						isOffice = true;
					}
					suffix = officeSuffix;
				}
				
                contentType = v3xfile.getMimeType();
                createDate = v3xfile.getCreateDate();

				// With no usable name or suffix, the escaped stored name is used instead.
				if (Strings.isBlank(fileName) || Strings.isBlank(suffix)) {
					fileName = FileUploadUtil.escapeFileName(v3xfile);
				}
				// Swaps or appends the extension. For example, "plan.txt" with suffix "docx"
				// becomes "plan.docx", and "plan" also becomes "plan.docx".
				if (Strings.isNotBlank(suffix)) {
					if (fileName.lastIndexOf(".") > 0) {
						fileName = fileName.substring(0, fileName.lastIndexOf("."));
					}
					fileName = fileName + "." + suffix;
				}
                // The stored size is narrowed to an int for the content length.
                fileSize = v3xfile.getSize().intValue();
            } else {
                throw new BusinessException(nofileMsg);
            }
        } else {
        	if(fileName==null) {
        		contentType = "application/octet-stream";
        	} else {
        		contentType = FileUtil.getMimeType(fileName);
        	}
        	try {
				// On a parse failure the date stays null and is still passed to the stream lookups
				// below.
				createDate = DateUtil.parse(sCreateDate);
			} catch (ParseException e) {
				log.error(e.getLocalizedMessage(),e);
			}
        }
        
        InputStream in = null;
        try{
            // The UC flag takes priority, then the office flag. The office flag can only be set in
            // the metadata branch, so the query-date branch reaches either the UC stream or the
            // ordinary one.
            if(isUcPass){
                in = getFileManager().getFileInputStreamForUC(fileId, createDate);
            }else if(isOffice){
            	in=getFileManager().getStandardOfficeInputStream(fileId,createDate);
            }else{
                in = getFileManager().getFileInputStream(fileId, createDate);
            }
        } catch (FileNotFoundException e) {
            throw new BusinessException(nofileMsg, e);
        }
        
        // A null stream is reported with the same "not found" message as a missing file.
        if (in == null) {
            throw new BusinessException(nofileMsg);
        }
        //文件名称编码
        fileName = FileUtil.getDownloadFileName(request, fileName);
        // Semicolons are stripped so the name cannot split the Content-disposition header into
        // extra parameters.
        String name = fileName.replace(";","");

        String userAgent = request.getHeader("User-Agent");
        User user = AppContext.getCurrentUser();
        // The current user is dereferenced directly, so this endpoint expects a logged-in context.
        boolean isFromWechat = Constants.login_useragent_from.wechat.name().equals(user.getUserAgentFrom());

        if (isFromWechat) {//来自微信时改成二进制流
            contentType = "application/octet-stream";
        }

        boolean isIe7 = userAgent!=null && userAgent.toLowerCase().contains("msie 7");
        // ie7以及微信中，设置contentType时不加charset
        if (!(isIe7 || isFromWechat)){
			response.setContentType(contentType + "; charset=UTF-8");
        } else {
			response.setContentType(contentType);
        }

        String fname;
        // A name that is already a filename= or filename*= parameter is used as is; otherwise it
        // is quoted. For example, "a.docx" gives the header "attachment;filename=\"a.docx\"".
        if (name.startsWith("filename=") || name.startsWith("filename*=")) {
            fname = ";" + name;
        } else {
            fname = ";" + "filename" + "=\"" + name + "\"";
        }
        response.setHeader("Content-disposition", "attachment" + fname);
        // The stored size is set first as a fallback. It is then replaced below by the stream's
        // available() count, unless that call fails.
        if (fileSize != 0) {
            response.setContentLength(fileSize);
        }
        // 按实际流的长度重设文件长度
        try {
            response.setContentLength(in.available());
        } catch (IOException e) {
            log.error("reset file size error", e);
        }
        
        try {
            // An exception whose simple class name is ClientAbortException is ignored, so a client
            // that stops reading does not raise an error. Any other exception is wrapped in a
            // BusinessException.
            CoderFactory.getInstance().download(in, response.getOutputStream());
        } catch (Exception e) {
        	if(!"ClientAbortException".equals(e.getClass().getSimpleName())){
        		throw new BusinessException(e);
			}
        }
        // The body has already been written to the servlet response, so an empty no-content result
        // is returned.
        return Response.noContent().build();
    }
	
	@GET
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	@Path("fileforuc/{fileId}")
    public Response downloadForUc(@PathParam("fileId") Long fileId,@QueryParam("createDate") String createDate,@QueryParam("fileName") String fileName) throws BusinessException{
        int fileSize = 0;
        boolean isOffice = false;
        Date fileCreateDate = null;
        String ucFlag = request.getParameter("ucFlag");
        boolean isUcPass = "yes".equals(ucFlag);
        String nofileMsg = "";
        String contentType = null;
        nofileMsg = ResourceUtil.getString("fileupload.document.FileNoFound");
        if (createDate == null) {
            V3XFile v3xfile = getFileManager().getV3XFile(fileId);
            // 对文件存在性进行验证
            if (v3xfile != null) {
                String suffix = null;
                String v3xFileName = v3xfile.getFilename();
                if (Strings.isNotBlank(fileName) && fileName.lastIndexOf(".") > 0) {
                    suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
                if (suffix == null && Strings.isNotBlank(v3xFileName) && v3xFileName.lastIndexOf(".") > 0) {
                     suffix = v3xFileName.substring(v3xFileName.lastIndexOf(".") + 1, v3xFileName.length());
                }
                String officeSuffix = getOfficeSuffix(v3xfile, suffix);
                if(officeSuffix != null){
                    // Unlike download, names carrying bracketed five-digit groups do not select
                    // the standard office stream here.
                    if(v3xFileName != null && v3xFileName.matches("^-?\\d+(\\.[a-zA-Z]+)?$")){
                        isOffice = true;
                    }
                    suffix = officeSuffix;
                }
                
                contentType = v3xfile.getMimeType();
                fileCreateDate = v3xfile.getCreateDate();

                // A blank suffix alone does not trigger the escaped stored name here. A supplied
                // name without an extension is kept and gets no extension appended.
                if (Strings.isBlank(fileName)) {
                    fileName = FileUploadUtil.escapeFileName(v3xfile);
                }
                if (Strings.isNotBlank(suffix)) {
                    if (fileName.lastIndexOf(".") > 0) {
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                    fileName = fileName + "." + suffix;
                }

				fileSize = v3xfile.getSize().intValue();
            } else {
                throw new BusinessException(nofileMsg);
            }
        } else {
            if(fileName==null) {
                contentType = "application/octet-stream";
            } else {
                contentType = FileUtil.getMimeType(fileName);
            }
            try {
                fileCreateDate = DateUtil.parse(createDate);
            } catch (ParseException e) {
                log.error(e.getLocalizedMessage(),e);
            }
        }
        
        InputStream in = null;
        try{
            if(isUcPass){
                in = getFileManager().getFileInputStreamForUC(fileId, fileCreateDate);
            }else if(isOffice){
                in=getFileManager().getStandardOfficeInputStream(fileId,fileCreateDate);
            }else{
                in = getFileManager().getFileInputStream(fileId, fileCreateDate);
            }
        } catch (FileNotFoundException e) {
            throw new BusinessException(nofileMsg, e);
        }
        
        if (in == null) {
            throw new BusinessException(nofileMsg);
        }
        //文件名称编码
        fileName = FileUtil.getDownloadFileName(request, fileName);
        String name = fileName.replace(";","");
        
        String userAgent = request.getHeader("User-Agent");

        User user = AppContext.getCurrentUser();
        // For wechat users the content type becomes a plain byte stream, but the charset suffix is
        // still added below.
        if (Constants.login_useragent_from.wechat.name().equals(user.getUserAgentFrom())) {//来自微信时改成二进制流
            contentType = "application/octet-stream";
        }

        boolean isIe7 = userAgent!=null && userAgent.toLowerCase().contains("msie 7");
        if(isIe7){
            // ie7中，设置contentType时不加charset
            response.setContentType(contentType);
        }else{
            response.setContentType(contentType + "; charset=UTF-8");
        }

		String fname;
		if (name.startsWith("filename=") || name.startsWith("filename*=")) {
			fname = ";" + name;
		} else {
			fname = ";" + "filename" + "=\"" + name + "\"";
		}

        response.setHeader("Content-disposition", "attachment" + fname);
        if (fileSize != 0) {
            response.setContentLength(fileSize);
        }
        // 按实际流的长度重设文件长度
        try {
            response.setContentLength(in.available());
        } catch (IOException e) {
            log.error("reset file size error",e);
        }
        try {
            CoderFactory.getInstance().download(in, response.getOutputStream());
        } catch (Exception e) {
            if(!"ClientAbortException".equals(e.getClass().getSimpleName())){
                throw new BusinessException(e);
            }
        }
        return Response.noContent().build();
    }

	/**
	 * Maps four Word and Excel MIME types to their extensions. The type "msoffice" is resolved by
	 * inspecting the stored standard office file. Any other type, or a null file, returns null,
	 * and the caller then keeps its own suffix.
	 */
	private String getOfficeSuffix(V3XFile file,String suffix) throws BusinessException {
		String mimeType = "";
		String extension = null;
		if (file != null) {
			mimeType = file.getMimeType();
			if("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType)){
				extension="docx";
			}else if("application/msword".equals(mimeType)){
				extension="doc";
			}else if("application/vnd.ms-excel".equals(mimeType)){
				extension="xls";
			}else if("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)){
				extension="xlsx";
			}else if("msoffice".equals(mimeType)){
				// Fetches the standard office copy by the file's id and creation date before
				// inspecting it.
				File f=getFileManager().getStandardOffice(file.getId(), file.getCreateDate());
				extension=chackOffice(f,suffix);
			}
		}
		return extension;
	}
	/**
	 * Changes the suffix only when the file exists and the suffix is doc or docx in any case. In
	 * that case it reads the whole file into memory one byte at a time. If the content starts with
	 * the zip signature "PK", it returns the upper-case "DOCX". Otherwise it returns the incoming
	 * suffix unchanged, including null.
	 */
	private String chackOffice(File f,String suffix){
		String newSuffix=suffix;
		if(f != null){
			//doc,docx
			if("doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix)){		
					FileInputStream fileInputStream = null;
					try {
						fileInputStream = new FileInputStream(f);
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						int i;
						while ((i = fileInputStream.read()) != -1) {
							byteArrayOutputStream.write(i);
						}
						fileInputStream.close();
						byte[] filea = byteArrayOutputStream.toByteArray();
						byteArrayOutputStream.close();
						// ISO-8859-1 maps each byte to exactly one character, so startsWith("PK")
						// tests the first two bytes of the file.
						String encoding = "ISO-8859-1";
						String fileaString = new String(filea, encoding);
						// 以PK开头的是zip格式的新版office文件
						if (fileaString.startsWith("PK")){
							String temp = "doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix)?"DOCX":"XLSX";
							newSuffix = temp;
						}
						
					}catch(Exception e){
					// Any read failure is logged, and the original suffix is returned.
					log.error(e.getLocalizedMessage(),e);
				}finally{
					// Closes the stream again in case an exception skipped the early close. A
					// second close of a FileInputStream has no effect.
					if(fileInputStream!=null){
						try {
							fileInputStream.close();
						} catch (IOException e) {
							log.warn(e.getLocalizedMessage(), e);
						}
					}
				}
			}
		}
		return newSuffix;
	}
	
	@GET
	@Produces({MediaType.APPLICATION_JSON,MediaType.TEXT_HTML})
	@Path("reference/{reference}")
	public Response listAttachments(@PathParam("reference") Long reference,
			@QueryParam("type") Integer type,
			@QueryParam("pagNo") Integer pagNo, @QueryParam("pageSize") Integer pageSize) {
		try {
			List<Object[]> attachmentList = null;
			// Missing paging values default to page 0 with 20 rows.
			if (pagNo == null) {
				pagNo = 0;
			}
			if (pageSize == null) {
				pageSize = 20;
			}
			FlipInfo flipInfo = new FlipInfo(pagNo, pageSize);
			Long typeValue = null;
			// Each row is an Object[] in the order id, name, size, type, upload timestamp and
			// member id. The first four are required non-null, because toString is called on them.
			attachmentList = getAttachmentManager().getByReference(reference, type, flipInfo);
			//id文件名文件大小上传时间成员ID
			List<Map<String,String>> attachments=new ArrayList<Map<String,String>>();
			if(attachmentList!=null && attachmentList.size()>0){
				for(int i=0;i<attachmentList.size();i++){
					Map<String,String> attachmentMap= new HashMap<String,String>();
					Object[] objArray = attachmentList.get(i);
					// The keys are kept short: fi, fn, fs, ft, ud, mi and mN.
					attachmentMap.put("fi", objArray[0].toString());
					attachmentMap.put("fn", objArray[1].toString());
					attachmentMap.put("fs", objArray[2].toString());
					attachmentMap.put("ft", objArray[3].toString());
					// A row without a timestamp reports the current time in milliseconds as its
					// upload time.
					String upload = Long.toString(System.currentTimeMillis());
					if (objArray[4] != null){
						Timestamp ts = (Timestamp)objArray[4];
						upload = Long.toString(ts.getTime());
					}
					attachmentMap.put("ud", upload);
					String mName = "";
					if (objArray[5] != null){
						// The uploader's name is resolved from the member id. Without an id, both
						// mi and mN are empty strings.
						V3xOrgMember m = orgManager.getMemberById(Long.parseLong(objArray[5].toString()));
						mName = m.getName();
					}
					attachmentMap.put("mi", objArray[5] != null ? objArray[5].toString() : "");
					attachmentMap.put("mN", mName);
					attachments.add(attachmentMap);
				}
			}
			return ok(toJSON(attachments));
		} catch (Exception e) {
			// Any failure, including a bad row, is returned through error rather than thrown.
			return error(e);
		}
	}
	
	@POST
	@Produces({MediaType.TEXT_HTML,MediaType.APPLICATION_JSON})
	@Consumes({MediaType.MULTIPART_FORM_DATA})
	@RestInterfaceAnnotation
	public Response upload() {
			// All options arrive as plain request parameters alongside the multipart body.
			String extensions = request.getParameter("extensions");
			String applicationCategory = request.getParameter("applicationCategory");
			String typeStr = request.getParameter("type");
			String firstSave =(request.getParameter("firstSave")==null)?"":request.getParameter("firstSave");
			String maxSizeStr = request.getParameter("maxSize");
			String ucFlag = request.getParameter("ucFlag");
			String reference = request.getParameter("reference"); //致信传入的reference
			ATTACHMENT_TYPE type = null;
			if(StringUtils.isNotBlank(typeStr)) {
			    // The type is chosen by ordinal, so "0" selects the first ATTACHMENT_TYPE
			    // constant. A blank value selects FILE.
			    type = EnumUtil.getEnumByOrdinal(ATTACHMENT_TYPE.class, Integer.valueOf(typeStr));
			} else {
			    type = ATTACHMENT_TYPE.FILE;
			}
			// Only a case-insensitive "true" makes the attachment records be created below. Any
			// other value, including blank, skips that.
			if (StringUtils.isBlank(firstSave)) {
				firstSave = "false";
			}
	        ApplicationCategoryEnum category = null;
	        if(StringUtils.isNotBlank(applicationCategory)){
	            // The category is chosen by its integer key. When the parameter is absent, it
	            // falls back to global with a warning.
	            category = ApplicationCategoryEnum.valueOf(Integer.valueOf(applicationCategory));
	        } else {
	            category =  ApplicationCategoryEnum.global;
	            log.warn("上传文件：v3x:fileUpload没有设定applicationCategory属性，将设置为‘全局’。");
	        }

			// A request limit can only lower the system limit. For example, a system value of 50
			// and a request value of 100 give 50.
			Long maxSize = Long.parseLong(SystemProperties.getInstance().getProperty("fileUpload.maxSize"));
			if (StringUtils.isNotBlank(maxSizeStr)) {
				maxSize = Math.min(maxSize, Long.valueOf(maxSizeStr));
			}
			Map<String, V3XFile> v3xFiles=null;
	    	List<Attachment> atts=null;
	    	
			try {
				// The multipart resolver wraps the request so the file manager can read the
				// uploaded parts and check them against the extensions and size limit.
				CommonsMultipartResolver resolver = (CommonsMultipartResolver)AppContext.getBean("multipartResolver");
		        HttpServletRequest req = resolver.resolveMultipart(request);
			    v3xFiles=getFileManager().uploadFiles(req, extensions, maxSize);
				if(v3xFiles!=null){
					List<String> keys=new ArrayList<String>(v3xFiles.keySet());
					atts=new ArrayList<Attachment>();
					for(String key:keys){
						V3XFile file=v3xFiles.get(key);
						
						Attachment att = new Attachment(file,category,type);
						// For UC uploads with a numeric reference, the attachment is bound to that
						// reference, with the type ordinal as its sub-reference. A non-numeric
						// reference is logged, and the attachment is kept unbound.
						if("yes".equals(ucFlag) && StringUtils.isNotBlank(reference)){
							try {
								Long referenceLong = Long.valueOf(reference);
								att.setSubReference(Long.valueOf(type.ordinal()));
								att.setReference(referenceLong);
							} catch(Exception e){
								log.error("致信端传入的reference不符合要求",e);
							}
						}
			            atts.add(att);
						// Every file record is saved. Attachment records are persisted only for a
						// first save; otherwise they are just returned to the caller.
						getFileManager().save(file);
					}
					if(firstSave.equalsIgnoreCase("true")) {
						getAttachmentManager().create(atts);  
					}
					Map<String, Object> map = new HashMap<>();
					// The response carries the marker n_a_s with value 1 and the built
					// attachments, serialized for Ajax.
					map.put("n_a_s", 1);
					map.put("atts",atts);
					return ok(JSONUtil.toJSONString4Ajax(map));
				}else {
					// When the file manager returns no map, ok is called with null.
					return ok(null);
				}
			} catch (Exception e) {
				return error(e);
			}
	}
    
	@GET
    @Produces({MediaType.TEXT_HTML,MediaType.APPLICATION_JSON})
    @Path("removeFile/{fileId}")
    public Response deleteFileForUc(@PathParam("fileId") Long fileId) throws BusinessException {
	    V3XFile f = getFileManager().getV3XFile(fileId);
	    if(f == null){
	        // A missing file is reported with the same "not found" message the downloads use.
	        throw new BusinessException(ResourceUtil.getString("fileupload.document.FileNoFound"));
	    }
	    if(ApplicationCategoryEnum.uc.getKey() != f.getCategory().intValue()){
	        log.error("仅允许删除致信上传的文件,fileid="+fileId);
	        throw new BusinessException("仅允许删除致信上传的文件");
	    }
	    try{
	        Attachment attachment=getAttachmentManager().getAttachmentByFileURL(fileId);
	        // If no attachment matches, the null dereference is caught below and reported as the
	        // generic deletion error.
	        getAttachmentManager().deleteById(attachment.getId());
	        return ok(null);
	    }catch(Exception e){
	        log.error(e.getMessage(),e);
	        throw new BusinessException("删除致信文件时出错");
	    }
    }
	
	//附件排序Comparator
	private static class FileFieldComparator implements Comparator<String>, Serializable{

        private static final long serialVersionUID = -1350845417478340152L;

        @Override
        public int compare(String o1, String o2) {
            try {
                return Integer.valueOf(o1.substring(4)).compareTo(Integer.valueOf(o2.substring(4)));
            } catch (Exception e) {
                return o1.compareTo(o2);
            }
        }
	}
	
}
