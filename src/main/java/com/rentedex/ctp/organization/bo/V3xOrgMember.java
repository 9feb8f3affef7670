package com.rentedex.ctp.organization.bo;

import com.rentedex.ctp.organization.OrgConstants;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A person of the organisation. The main post is orgDepartmentId/orgPostId/orgLevelId; second and
 * concurrent posts are held as MemberPost lists. The login name and password live in the principal.
 */
public class V3xOrgMember extends V3xOrgEntity {
	private Long orgDepartmentId;
	private Long orgPostId;
	private Long orgLevelId;
	private Long reporter;
	private Integer type;
	private Integer state;
	private Boolean isLoginable;
	private Boolean isVirtual;
	private Boolean isAdmin;
	private Boolean isAssigned;
	private String telNumber;
	private String emailAddress;
	private Integer gender;
	private Date birthday;
	private Date hiredate;
	private String officeNum;
	private String address;
	private String postAddress;
	private String postalcode;
	private String location;
	private String weixin;
	private String weibo;
	private String pinyin;
	private String pinyinhead;
	private List<MemberPost> second_post;
	private List<MemberPost> concurrent_post;
	private List<String> customerAddressBooklist;

	private static final long serialVersionUID = 1L;

	private V3xOrgPrincipal v3xOrgPrincipal;

	public V3xOrgMember() {
		this.type = 1;
		this.state = OrgConstants.MEMBER_STATE.ONBOARD.ordinal();
		this.isLoginable = true;
		this.isVirtual = false;
		this.isAdmin = false;
		this.isAssigned = true;
		this.second_post = new ArrayList<MemberPost>();
		this.concurrent_post = new ArrayList<MemberPost>();
	}

	/** A copy of the given member, for comparing before and after an update. */
	public V3xOrgMember(V3xOrgMember m) {
		this();
		org.springframework.beans.BeanUtils.copyProperties(m, this);
		this.second_post = new ArrayList<MemberPost>(m.getSecond_post());
		this.concurrent_post = new ArrayList<MemberPost>(m.getConcurrent_post());
	}

	/** Property names of the member's contact data, and the fields that store them. */
	private static final String[][] STORED_PROPERTIES = { { "telnumber", "telNumber" }, { "emailaddress", "emailAddress" },
			{ "officenumber", "officeNum" }, { "address", "address" }, { "birthday", "birthday" }, { "hiredate", "hiredate" } };

	private static String storedField(String key) {
		for (String[] p : STORED_PROPERTIES) {
			if (p[0].equals(key)) {
				return p[1];
			}
		}
		return null;
	}

	/** The contact data (telnumber, emailaddress, officenumber, address, birthday, hiredate) are the member's stored fields. */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(String key) {
		String field = storedField(key);
		return field == null ? super.<T> getProperty(key) : (T) new org.springframework.beans.BeanWrapperImpl(this).getPropertyValue(field);
	}

	/** The extra attributes with the contact data among them (the people card tells a member's property so). */
	@Override
	public Map<String, Object> getProperties() {
		Map<String, Object> all = new java.util.HashMap<String, Object>(super.getProperties());
		for (String[] p : STORED_PROPERTIES) {
			all.put(p[0], getProperty(p[0]));
		}
		return all;
	}

	@Override
	public void setProperty(String key, Object value) {
		String field = storedField(key);
		if (field == null) {
			super.setProperty(key, value);
		} else {
			new org.springframework.beans.BeanWrapperImpl(this).setPropertyValue(field, value);
		}
	}

	public String getLoginName() {
		return v3xOrgPrincipal == null ? null : v3xOrgPrincipal.getLoginName();
	}

	public V3xOrgPrincipal getV3xOrgPrincipal() {
		return v3xOrgPrincipal;
	}

	public void setV3xOrgPrincipal(V3xOrgPrincipal v3xOrgPrincipal) {
		this.v3xOrgPrincipal = v3xOrgPrincipal;
	}

	/** A principal with the given login name and no password yet. */
	public void setV3xOrgPrincipal(String loginName) {
		this.v3xOrgPrincipal = new V3xOrgPrincipal(getId(), loginName, null);
	}

	public String getPassword() {
		return v3xOrgPrincipal == null ? null : v3xOrgPrincipal.getPassword();
	}

	public boolean isVisitor() {
		return false;
	}

	/** The fixed default guest account, as User.isDefaultGuest. */
	public boolean isDefaultGuest() {
		return Long.valueOf(-6964000252392685202L).equals(getId());
	}

	/** A guest (outside, external type 2) other than the default guest, as User.isScreenGuest. */
	public boolean isScreenGuest() {
		return Boolean.FALSE.equals(getIsInternal()) && Integer.valueOf(2).equals(getExternalType()) && !isDefaultGuest();
	}

	public void setIsValid(boolean valid) {
		setEnabled(valid);
	}

	public List<MemberPost> getSecondPostByDeptId(Long deptId) {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (MemberPost p : second_post) {
			if (deptId != null && deptId.equals(p.getDepId())) {
				result.add(p);
			}
		}
		return result;
	}

	public Long getOrgDepartmentId() {
		return orgDepartmentId;
	}

	public void setOrgDepartmentId(Long orgDepartmentId) {
		this.orgDepartmentId = orgDepartmentId;
	}

	public Long getOrgPostId() {
		return orgPostId;
	}

	public void setOrgPostId(Long orgPostId) {
		this.orgPostId = orgPostId;
	}

	public Long getOrgLevelId() {
		return orgLevelId;
	}

	public void setOrgLevelId(Long orgLevelId) {
		this.orgLevelId = orgLevelId;
	}

	public Long getReporter() {
		return reporter;
	}

	public void setReporter(Long reporter) {
		this.reporter = reporter;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Boolean getIsLoginable() {
		return isLoginable;
	}

	public void setIsLoginable(Boolean isLoginable) {
		this.isLoginable = isLoginable;
	}

	public Boolean getIsVirtual() {
		return isVirtual;
	}

	public void setIsVirtual(Boolean isVirtual) {
		this.isVirtual = isVirtual;
	}

	public Boolean getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(Boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public Boolean getIsAssigned() {
		return isAssigned;
	}

	public void setIsAssigned(Boolean isAssigned) {
		this.isAssigned = isAssigned;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Date getHiredate() {
		return hiredate;
	}

	public void setHiredate(Date hiredate) {
		this.hiredate = hiredate;
	}

	public String getOfficeNum() {
		return officeNum;
	}

	public void setOfficeNum(String officeNum) {
		this.officeNum = officeNum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostAddress() {
		return postAddress;
	}

	public void setPostAddress(String postAddress) {
		this.postAddress = postAddress;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPinyinhead() {
		return pinyinhead;
	}

	public void setPinyinhead(String pinyinhead) {
		this.pinyinhead = pinyinhead;
	}

	public List<MemberPost> getSecond_post() {
		return second_post;
	}

	public void setSecond_post(List<MemberPost> second_post) {
		this.second_post = second_post;
	}

	public List<MemberPost> getConcurrent_post() {
		return concurrent_post;
	}

	public void setConcurrent_post(List<MemberPost> concurrent_post) {
		this.concurrent_post = concurrent_post;
	}

	public List<String> getCustomerAddressBooklist() {
		return customerAddressBooklist;
	}

	public void setCustomerAddressBooklist(List<String> customerAddressBooklist) {
		this.customerAddressBooklist = customerAddressBooklist;
	}
}
