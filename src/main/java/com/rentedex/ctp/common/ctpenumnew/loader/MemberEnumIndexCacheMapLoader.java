/*
 * Builds the inverse of the enum-to-member index from the same findAllCtpEnumMember links, mapping
 * each member id to the list of enum ids it belongs to. Lists keep the DAO's order, and duplicate
 * links are kept.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumMember;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Long;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class MemberEnumIndexCacheMapLoader implements L2IndexCacheMapLoader_Long {

	private static Log logger = CtpLogFactory.getLog(MemberEnumIndexCacheMapLoader.class);
	

    @SuppressWarnings("rawtypes")
    @Override
    public Map loadIndexData() {
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
        Map<Long, ArrayList<Long>> enumMemberRef = new HashMap<Long, ArrayList<Long>>();
		try {
			List<CtpEnumMember> ctpEnumMembers = enumDAO.findAllCtpEnumMember();
			// A null list from the DAO, or a BusinessException, yields an empty map.
			if(ctpEnumMembers != null){
				for(CtpEnumMember enumMember : ctpEnumMembers){
					Long enumId = enumMember.getEnumId();
					Long memberId = enumMember.getMemberId();
                    // Grouping is by member id. For example, links (1,10), (1,11) and (2,10) give
                    // {10:[1,2], 11:[1]}.
                    ArrayList<Long> enumIds = enumMemberRef.get(memberId);
                    if (enumIds == null) {
                        enumIds = new ArrayList<Long>();
                        enumMemberRef.put(memberId, enumIds);
                    }
                    enumIds.add(enumId);
				}
			}
			return enumMemberRef;
		} catch (BusinessException e) {
			logger.error("error:",e);
			return enumMemberRef;
		}

	}


}
