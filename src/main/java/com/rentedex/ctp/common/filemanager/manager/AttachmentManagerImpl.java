package com.rentedex.ctp.common.filemanager.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Attachments in ctp_attachment (Hibernate, through DBAgent). A copy of attachments points at the
 * same stored files; the files stay when attachments are deleted.
 */
public class AttachmentManagerImpl implements AttachmentManager {

	private static final Log log = LogFactory.getLog(AttachmentManagerImpl.class);

	private static final String FROM = "from " + Attachment.class.getName() + " a ";

	private static final String ORDER = " order by a.sort, a.createdate";

	/** The request fields of the attachments that a page posts, one value per attachment. */
	private static final String[] FIELDS = { "fileUrl", "filename", "mimeType", "size", "createDate", "type", "description",
			"reference", "subReference", "extReference", "extSubReference" };

	@Override
	public List<Attachment> getByReference(Long reference) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("reference", reference);
		return DBAgent.find(FROM + "where a.reference=:reference" + ORDER, p);
	}

	@Override
	public List<Attachment> getByReference(List<Long> references) {
		if (references == null || references.isEmpty()) {
			return new ArrayList<Attachment>();
		}
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("references", references);
		return DBAgent.find(FROM + "where a.reference in (:references)" + ORDER, p);
	}

	@Override
	public List<Attachment> getByReference(Long reference, Long subReference) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("reference", reference);
		p.put("subReference", subReference);
		return DBAgent.find(FROM + "where a.reference=:reference and a.subReference=:subReference" + ORDER, p);
	}

	@Override
	public List<Object[]> getByReference(Long reference, Integer type, FlipInfo flipInfo) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("reference", reference);
		StringBuilder hql = new StringBuilder("select a.fileUrl, a.filename, a.size, a.mimeType, a.createdate, f.createMember from ")
				.append(Attachment.class.getName()).append(" a, ").append(com.rentedex.ctp.common.po.filemanager.V3XFile.class.getName())
				.append(" f where a.fileUrl=f.id and a.reference=:reference");
		if (type != null) {
			hql.append(" and a.type=:type");
			p.put("type", type);
		}
		hql.append(" order by a.createdate desc");
		return DBAgent.find(hql.toString(), p, flipInfo);
	}

	@Override
	public List<Attachment> getBySubReference(List<Long> subReferences) {
		if (subReferences == null || subReferences.isEmpty()) {
			return new ArrayList<Attachment>();
		}
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("subReferences", subReferences);
		return DBAgent.find(FROM + "where a.subReference in (:subReferences)" + ORDER, p);
	}

	@Override
	public Attachment getAttachmentByFileURL(Long fileUrl) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("fileUrl", fileUrl);
		List<Attachment> list = DBAgent.find(FROM + "where a.fileUrl=:fileUrl", p);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public boolean hasAttachments(Long reference, Long subReference) {
		return !getByReference(reference, subReference).isEmpty();
	}

	@Override
	public String getAttListJSON(Long reference) {
		return JSONUtil.toJSONString(getByReference(reference));
	}

	@Override
	public void create(ApplicationCategoryEnum category, Long reference, Long subReference) {
		create(category, reference, subReference, AppContext.getRawRequest());
	}

	@Override
	public void create(ApplicationCategoryEnum category, Long reference, Long subReference, HttpServletRequest request) {
		if (request == null) {
			return;
		}
		String[] fileUrls = request.getParameterValues("attachment_fileUrl");
		if (fileUrls == null) {
			return;
		}
		List<Map<String, String>> attList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < fileUrls.length; i++) {
			Map<String, String> m = new HashMap<String, String>();
			for (String f : FIELDS) {
				String[] values = request.getParameterValues("attachment_" + f);
				if (values != null && i < values.length) {
					m.put("attachment_" + f, values[i]);
				}
			}
			attList.add(m);
		}
		create(getAttachmentsFromAttachList(category, reference, subReference, attList));
	}

	@Override
	public void create(List<Attachment> attachments) {
		if (attachments == null || attachments.isEmpty()) {
			return;
		}
		for (Attachment a : attachments) {
			a.setIdIfNew();
		}
		DBAgent.saveAll(attachments);
	}

	/**
	 * An attachment_subReference (or attachment_extSubReference, attachment_extReference) of its own
	 * takes the place of subReference (reference); the others get the given ones.
	 */
	@Override
	public List<Attachment> getAttachmentsFromAttachList(ApplicationCategoryEnum category, Long reference, Long subReference,
			List<Map<String, String>> attList) {
		List<Attachment> result = new ArrayList<Attachment>();
		if (attList == null) {
			return result;
		}
		int sort = 0;
		for (Map<String, String> m : attList) {
			Long fileUrl = toLong(m.get("attachment_fileUrl"));
			if (fileUrl == null) {
				continue;
			}
			Attachment a = new Attachment();
			a.setIdIfNew();
			a.setFileUrl(fileUrl);
			a.setFilename(m.get("attachment_filename"));
			a.setMimeType(m.get("attachment_mimeType"));
			a.setSize(toLong(m.get("attachment_size")));
			a.setDescription(m.get("attachment_description"));
			Long type = toLong(m.get("attachment_type"));
			a.setType(type == null ? Integer.valueOf(Constants.ATTACHMENT_TYPE.FILE.ordinal()) : Integer.valueOf(type.intValue()));
			a.setCategory(category == null ? null : Integer.valueOf(category.key()));
			a.setCreatedate(toDate(m.get("attachment_createDate")));
			Long ref = first(toLong(m.get("attachment_extReference")), toLong(m.get("attachment_reference")), reference);
			Long sub = first(toLong(m.get("attachment_extSubReference")), toLong(m.get("attachment_subReference")), subReference);
			a.setReference(ref);
			a.setSubReference(sub);
			a.setSort(sort++);
			result.add(a);
		}
		return result;
	}

	private static Long first(Long... values) {
		for (Long v : values) {
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static Long toLong(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		try {
			return Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or milliseconds; now when missing. */
	private static Date toDate(String s) {
		if (s == null || s.trim().isEmpty()) {
			return new Date();
		}
		String v = s.trim();
		if (v.matches("\\d{9,}")) {
			return new Date(Long.parseLong(v));
		}
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(pattern).parse(v);
			} catch (ParseException e) {
				// next pattern
			}
		}
		log.warn("附件时间无法识别: " + s);
		return new Date();
	}

	@Override
	public void update(Attachment attachment) {
		DBAgent.update(attachment);
	}

	@Override
	public void updateReference(Long attachmentId, Long reference) {
		DBAgent.bulkUpdate("update " + Attachment.class.getName() + " set reference=? where id=?", reference, attachmentId);
	}

	@Override
	public void copy(Long reference, Long subReference, Long newReference, Long newSubReference, Integer category) {
		copy(reference, subReference, newReference, newSubReference, category, null, null);
	}

	@Override
	public void copy(Long reference, Long subReference, Long newReference, Long newSubReference, Integer category,
			Long createMember, Long accountId) {
		List<Attachment> copies = new ArrayList<Attachment>();
		for (Attachment a : getByReference(reference, subReference)) {
			Attachment c = new Attachment();
			c.setId(UUIDLong.longUUID());
			c.setReference(newReference);
			c.setSubReference(newSubReference);
			c.setCategory(category == null ? a.getCategory() : category);
			c.setType(a.getType());
			c.setFilename(a.getFilename());
			c.setMimeType(a.getMimeType());
			c.setFileUrl(a.getFileUrl());
			c.setCreatedate(a.getCreatedate());
			c.setSize(a.getSize());
			c.setDescription(a.getDescription());
			c.setGenesisId(a.getGenesisId() == null ? a.getId() : a.getGenesisId());
			c.setSort(a.getSort());
			copies.add(c);
		}
		if (!copies.isEmpty()) {
			DBAgent.saveAll(copies);
		}
	}

	@Override
	public void deleteById(Long id) {
		DBAgent.bulkUpdate("delete from " + Attachment.class.getName() + " where id=?", id);
	}

	@Override
	public void deleteByReference(Long reference, Long subReference) {
		DBAgent.bulkUpdate("delete from " + Attachment.class.getName() + " where reference=? and subReference=?", reference, subReference);
	}
}
