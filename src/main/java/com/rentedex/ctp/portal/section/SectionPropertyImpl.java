/*
 * Section property configuration bean, extending ObjectToXMLBase, that holds references, a section
 * id and a read-only flag. Its only logic is in setReference, which removes references whose
 * plugin is absent before it stores the array.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.ObjectToXMLBase;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <font color="#009900"> 类说明： 栏目属性配置Bean. </font>
 */
public class SectionPropertyImpl extends ObjectToXMLBase implements SectionProperty,Serializable {

	private static final long serialVersionUID = -6532970240546676599L;
	
	private SectionReference[] reference;
	
	private String sectionId;
	
	private boolean isReadOnly;

	@Override
	public boolean isReadOnly() {
		return isReadOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.isReadOnly = readOnly;
	}

	@Override
	public SectionReference[] getReference() {
		return reference;
	}

	@Override
	public void setReference(SectionReference[] reference) {
		// A null or empty array skips the filtering and is stored exactly as given.
		if (reference!=null && reference.length>0) {
			List<SectionReference> referenceList=Arrays.asList(reference);
			List<SectionReference> references=new ArrayList<SectionReference>();
			// A reference is kept when its plugin id is blank or AppContext reports that the
			// plugin is present. For example, if only the second of three references names a
			// missing plugin, the result holds the first and third, in their original order.
			for (int i = 0; i < referenceList.size(); i++) {
			    SectionReference ref=referenceList.get(i);
			    //未设置插件ID或插件已安装时保留
			    if(Strings.isBlank(ref.getPluginId()) || AppContext.hasPlugin(ref.getPluginId())){
			        references.add(ref);
	            }
            }
			// The parameter is reassigned to a new array of exactly the kept size, so the caller's
			// array is not modified; the result is an empty array if every reference's plugin is
			// missing.
			reference=new SectionReference[references.size()];
			for (int i = 0; i < references.size(); i++) {
				reference[i]=references.get(i);
			}
		}
		this.reference = reference;
	}

	@Override
	public String getSectionId() {
		return sectionId;
	}

	@Override
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
}
