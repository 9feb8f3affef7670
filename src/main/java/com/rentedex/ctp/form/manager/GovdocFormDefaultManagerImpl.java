/*
 * Passes GovdocFormDefault records to GovdocFormDefaultDao. Inserts go straight through. Deletion
 * picks a DAO call by whether the record carries an edoc category id. When it does, the id text is
 * parsed to a long, written into the record's categoryId, and rows are deleted by form type, owner
 * unit, category and quick-send flag. Otherwise the category takes no part in the match.
 */
package com.rentedex.ctp.form.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.dao.GovdocFormDefaultDao;
import com.rentedex.ctp.form.po.GovdocFormDefault;
import com.rentedex.ctp.util.Strings;

import org.apache.commons.logging.Log;

public class GovdocFormDefaultManagerImpl implements GovdocFormDefaultManager{
	private static final Log log = CtpLogFactory.getLog(GovdocFormDefaultManagerImpl.class);

	private GovdocFormDefaultDao	govdocFormDefaultDao;

	/**
	 * @return the govdocFormDefaultDao
	 */
	public GovdocFormDefaultDao getGovdocFormDefaultDao() {
		return govdocFormDefaultDao;
	}

	/**
	 * @param govdocFormDefaultDao
	 *            the govdocFormDefaultDao to set
	 */
	public void setGovdocFormDefaultDao(GovdocFormDefaultDao govdocFormDefaultDao) {
		this.govdocFormDefaultDao = govdocFormDefaultDao;
	}

	@Override
	public void insertDefaultGovdoc(GovdocFormDefault govdovFormDefault) throws BusinessException {
		govdocFormDefaultDao.insertDefaultGovdoc(govdovFormDefault);
	}

	@Override
	public void deleteDefaultGovdoc(GovdocFormDefault govdovFormDefault) throws BusinessException {
	    try{
    	    // A non-numeric id such as "abc" makes Long.parseLong throw before any delete runs.
    	    // setCategoryId also changes the caller's object.
    	    if(Strings.isNotBlank(govdovFormDefault.getEdocCategoryId())){
        		govdovFormDefault.setCategoryId(Long.parseLong(govdovFormDefault.getEdocCategoryId()));
        		govdocFormDefaultDao.deleteDefaultGovdocByCategory(
        				govdovFormDefault.getFormType(), 
        				govdovFormDefault.getOwnerUnit(), 
        				Long.parseLong(govdovFormDefault.getEdocCategoryId()),
        				govdovFormDefault.getIsQuickSend()
        		);
    	    }
    	    else{
    	        govdocFormDefaultDao.deleteDefaultGovdoc(govdovFormDefault.getFormType(),
    				govdovFormDefault.getOwnerUnit(), govdovFormDefault.getIsQuickSend());
    	    }
	    } catch (NumberFormatException e){
	        // The NumberFormatException is logged at info and not rethrown, so the caller sees a
	        // normal return with nothing deleted.
	        log.info(e.getMessage());
	    }
	}
}
