/*
 * Builds one-time report copies of the system enums and their items, with localized display text.
 * saveReportEnum does nothing when any copy already exists. Otherwise it turns each system enum
 * bean into a CtpEnumCn and each of its items into a CtpEnumItemCn, then saves both lists through
 * the DAO.
 */
package com.rentedex.ctp.seeyonreport.manager;

import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.seeyonreport.dao.RentedexReportEnumDao;
import com.rentedex.ctp.seeyonreport.po.CtpEnumCn;
import com.rentedex.ctp.seeyonreport.po.CtpEnumItemCn;

import java.util.ArrayList;
import java.util.List;

public class RentedexReportEnumManagerImpl implements RentedexReportEnumManager{

	private RentedexReportEnumDao rentedexReportEnumDao;
	private EnumManager enumManagerNew;
	
	public RentedexReportEnumDao getRentedexReportEnumDao() {
		return rentedexReportEnumDao;
	}

	public void setRentedexReportEnumDao(RentedexReportEnumDao rentedexReportEnumDao) {
		this.rentedexReportEnumDao = rentedexReportEnumDao;
	}

	public EnumManager getEnumManagerNew() {
		return enumManagerNew;
	}

	public void setEnumManagerNew(EnumManager enumManagerNew) {
		this.enumManagerNew = enumManagerNew;
	}

	@Override
	public void saveReportEnum() throws BusinessException {
		
		//检查中文枚举
		List<CtpEnumCn> result = this.getCtpEnumCn();
		List<CtpEnumCn> allEnumCn = new ArrayList<CtpEnumCn>();
		// The system enums are fetched even when the early return below follows.
		List<CtpEnumBean> sysEnums = this.enumManagerNew.getSysEnums();
		// Even one existing copy stops regeneration, so a partial set is never completed here.
		if(result != null && result.size()>0){
			return;
		}
		//不存在，则生成报表中文枚举
		List<CtpEnumItemCn> allEnumItemCn = new ArrayList<CtpEnumItemCn>();
		// The copies keep the source ids, parent ids and enum references, so items still point to
		// their enum; only the names and show values pass through ResourceUtil.
		for(CtpEnumBean bean : sysEnums){
			CtpEnumCn enumCn = new CtpEnumCn();
			enumCn.setId(bean.getId());
			enumCn.setEnumName(ResourceUtil.getString(bean.getEnumname()));
			enumCn.setParentId(bean.getParentId());
			enumCn.setEnumType(bean.getEnumtype());
			allEnumCn.add(enumCn);
			
			List<CtpEnumItem> items = bean.getItems();
			for(CtpEnumItem item : items){
				CtpEnumItemCn enumItem = new CtpEnumItemCn();
				enumItem.setId(item.getId());
				enumItem.setRefEnumId(item.getRefEnumid());
				enumItem.setShowValue(ResourceUtil.getString(item.getShowvalue()));
				enumItem.setEnumValue(item.getEnumvalue());
				allEnumItemCn.add(enumItem);
			}
			
		}
		
		// The enums are saved before their items.
		this.rentedexReportEnumDao.saveReportEnum(allEnumCn);
		this.rentedexReportEnumDao.saveReportEnumItem(allEnumItemCn);
		
	}

	@Override
	public List<CtpEnumCn> getCtpEnumCn() throws BusinessException {
		return this.rentedexReportEnumDao.getCtpEnumCn();
	}
}
