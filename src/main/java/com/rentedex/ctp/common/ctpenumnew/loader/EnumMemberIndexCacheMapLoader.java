/*
 * Groups every enum-member link from findAllCtpEnumMember by enum id, giving a map from enum id to
 * the list of its member ids. Lists keep the DAO's order, and duplicate links are kept.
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

public class EnumMemberIndexCacheMapLoader implements L2IndexCacheMapLoader_Long {

    private static Log logger = CtpLogFactory.getLog(EnumMemberIndexCacheMapLoader.class);

    @SuppressWarnings("rawtypes")
    @Override
    public Map loadIndexData() {
        EnumDAO enumDAO = (EnumDAO) AppContext.getBean("newEnumDAO");
        Map<Long, ArrayList<Long>> enumMemberRef = new HashMap<Long, ArrayList<Long>>();
        try {
            List<CtpEnumMember> ctpEnumMembers = enumDAO.findAllCtpEnumMember();
            // A null list from the DAO, or a BusinessException, yields an empty map.
            if (ctpEnumMembers != null) {
                for (CtpEnumMember enumMember : ctpEnumMembers) {
                    Long enumId = enumMember.getEnumId();
                    Long memberId = enumMember.getMemberId();
                    // The list is created the first time an enum id is seen. For example, links
                    // (1,10), (1,11) and (2,10) give {1:[10,11], 2:[10]}.
                    ArrayList<Long> memberIds = enumMemberRef.get(enumId);
                    if (memberIds == null) {
                        memberIds = new ArrayList<Long>();
                        enumMemberRef.put(enumId, memberIds);
                    }
                    memberIds.add(memberId);
                }
            }
            return enumMemberRef;
        }catch(BusinessException e) {
            logger.error("error:", e);
            return enumMemberRef;
        }
    }
}
