package com.rentedex.apps.agent.utils;

import com.rentedex.apps.agent.bo.AgentModel;
import com.rentedex.apps.agent.bo.MemberAgentBean;
import com.rentedex.ctp.common.affair.manager.AffairAgentMangagerImpl;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the agent settings (代理).
 */
public class AgentUtil {

    /**
     * The agent settings in force now in which the member deals with others' affairs: element 0
     * is whether there is any (Boolean), element 1 the settings by application key
     * (Map&lt;Integer, List&lt;AgentModel&gt;&gt;).
     */
    public static Object[] getUserAgentToMap(Long memberId) {
        Map<Integer, List<AgentModel>> map = new HashMap<Integer, List<AgentModel>>();
        List<AgentModel> list = memberId == null ? null : MemberAgentBean.getInstance().getAgentModelToList(memberId);
        Date now = new Date();
        if (list != null) {
            for (AgentModel agent : list) {
                if (agent.getStartDate() == null || agent.getEndDate() == null || agent.getAgentOption() == null
                        || !now.after(agent.getStartDate()) || !now.before(agent.getEndDate())) {
                    continue;
                }
                for (Integer app : AffairAgentMangagerImpl.getAppByAgentOption(agent.getAgentOption())) {
                    List<AgentModel> models = map.get(app);
                    if (models == null) {
                        models = new ArrayList<AgentModel>();
                        map.put(app, models);
                    }
                    models.add(agent);
                }
            }
        }
        return new Object[] { !map.isEmpty(), map };
    }
}
