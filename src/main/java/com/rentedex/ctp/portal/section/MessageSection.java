/*
 * Builds the portal message section: projection reads the section preferences and turns the
 * configured message options into a filter map for userMessageManager. It fetches one page of
 * history messages and loads them into a MessageTemplete, with one tab per option. The options
 * also decide whether the section is limited to chosen senders; when exactly one sender is chosen,
 * the template also gets that member's name and post from orgManager. If the query fails, the
 * error is logged and the template is still returned with its name, style and more button, but
 * with no messages.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.usermessage.UserHistoryMessage;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.MessageTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageSection extends BaseSectionImpl {

    private final Log log = LogFactory.getLog(MessageSection.class);
    private UserMessageManager userMessageManager;
    private PortalCacheManager portalCacheManager;
    private OrgManager         orgManager;
    /**
     * Page size for the history query, filled in lazily by getMaxCount.
     */
    private Integer            maxCount  = null;
    // 是否没有头部
    private boolean            isNoHeader = false;

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setUserMessageManager(UserMessageManager userMessageManager) {
        this.userMessageManager = userMessageManager;
    }

    public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
        this.portalCacheManager = portalCacheManager;
    }

    /**
     * The first call stores 500 and later calls return the stored value, so each query asks for at
     * most 500 messages.
     */
    private Integer getMaxCount() {
        if (maxCount != null) {
            return maxCount;
        }
        maxCount = 500;
        return maxCount;
    }

    public String getIcon() {
        return null;
    }

    public String getId() {
        return "messageSection";
    }

    /**
     * Group administrators may not use this section; every other user may.
     */
    public boolean isAllowUsed() {
        if (AppContext.isGroupAdmin()) {
            return false;
        } else {
            return true;
        }
    }

    public String getBaseName() {
        return ResourceUtil.getString("section.name.message.label");
    }
    
    public boolean isNoHeaderSection() {
    	return isNoHeader;
    }

    public String getName(Map<String, String> preference) {
        return SectionUtils.getSectionName(ResourceUtil.getString("section.name.message.label"), preference);
    }

    /**
     * Preference keys read here: columnsName, columnsStyle, sourceUrl_value (the option config),
     * panelId, showCategory, ordinal and entityId.
     */
    public BaseSectionTemplete projection(Map<String, String> preference) {
        final String name = preference.get("columnsName");
        String columnsStyle = preference.get("columnsStyle");
        String configs = preference.get("sourceUrl_value");
        String panelId = preference.get("panelId");
        String showCategory = preference.get("showCategory");
        String ordinal = preference.get("ordinal");
        String entityId = preference.get("entityId");

        // Blank values fall back to category mode "1" and style "0".
        if (Strings.isBlank(showCategory)) {
            showCategory = "1";
        }
        if (Strings.isBlank(columnsStyle)) {
            columnsStyle = "0";
        }

        final MessageTemplete t = new MessageTemplete();
        List<UserHistoryMessage> list = null;

        // Starts as "true" so the flag has a value even if the query throws. In that case persons
        // stays unset on the template, and the single-sender block below is skipped.
        String onlyPerson = "true";
        try {
            // Always the first page, and the total count is not requested.
            final FlipInfo fi = new FlipInfo(1, getMaxCount());
            fi.setNeedTotal(false);
            Map<String, String> map = new HashMap<String, String>();
            String templateId = "";
            String senderIds = "";
            boolean hasAll = false;
            // Each parsed option carries an id, a values string and a data type under key "c",
            // where "p" marks sender ids and "t" marks template ids.
            final List<Map<String, String>> ops = portalCacheManager.parseMsgOpType(configs);
            for (final Map<String, String> op : ops) {
                final String id = op.get("id");
                final String values = op.get("values");
                final String dataType = op.get("c");
                // An "all" option stops the loop; together with the null map below, the query then
                // runs unfiltered and drops any flags collected before it.
                if ("all".equals(id)) {
                    hasAll = true;
                    break;
                }else if("atMe".equals(id))
                	map.put("isAt", "1");//AT我的
                else if("replyMe".equals(id))
                	map.put("isReply", "1");//回复我的
                else if("myTrack".equals(id))
                	map.put("isTrack", "1");//我的关注
                else if("important".equals(id))
                	map.put("important", "1");//"重要",
                // Ids from several options are joined, each followed by a comma; for example,
                // values "11" and "12,13" give "11,12,13,".
                if ("p".equals(dataType) && Strings.isNotBlank(values)) {
                    senderIds = senderIds + values + ",";
                }
                if ("t".equals(dataType) && Strings.isNotBlank(values)) {
                    templateId = templateId + values + ",";
                }
            }
            if (Strings.isNotBlank(templateId)) {
                map.put("templateId", templateId);
            }

            if (Strings.isNotBlank(senderIds)) {
                map.put("senderIds", senderIds);
            }
            // A null filter map asks the manager for messages with no conditions.
            if (hasAll) {
                map = null;
            }
            list = userMessageManager.getSystemHistoryMessages(fi, map);
            final LinkedHashSet<String> persons = new LinkedHashSet<String>();
            // Fills persons with the chosen sender ids and decides whether every option is a
            // sender option.
            onlyPerson = onlyPerson(ops, persons);
            t.setPersons(persons);

            this.setDatas(t, ops, list, showCategory);
            t.setOpTypes(ops);
        } catch (final BusinessException e) {
            this.log.error("消息栏目数据查询失败!", e);
        }
        t.setName(name);
        t.setStyle(columnsStyle);
        t.setOnlyPerson(onlyPerson);
        // The member is shown only when all options are sender options and exactly one distinct
        // sender id was collected.
        if ("true".equals(t.getOnlyPerson()) && t.getPersons() != null && t.getPersons().size() == 1) {
            final LinkedHashSet<String> persons = t.getPersons();
            final String memberId = persons.iterator().next();
            if (Strings.isNotBlank(memberId)) {
                V3xOrgMember member = null;
                String postName = null;
                try {
                    member = orgManager.getMemberById(Long.parseLong(memberId));
                    if (member != null) {
                        postName = Functions.showOrgPostNameByMemberid(member.getId());
                    }
                } catch (final BusinessException e) {
                    this.log.error("获取人员失败,id:" + memberId, e);
                }
                if (member != null) {
                    t.setPersonName(member.getName());
                }

                // postName stays null when no member was found or the lookup failed, and it is
                // passed on as null.
                t.setPersonPost(postName);
            }

        }
        // The panelId joins entityId and ordinal with an underscore, and the uu timestamp makes
        // each rendered URL distinct.
        t.addBottomButton("common_more_label",
                "/message.do?method=messageCenter&from=section&panelId=" + entityId + "_" + ordinal + "&uu="
                        + System.currentTimeMillis(),
                null, "sectionMoreIco");
        return t;
    }

    /**
     * Builds one tab per option, keyed by option id and kept in option order, each with a count of
     * "0". A repeated id keeps its first position but takes the later display name.
     */
    private LinkedHashMap<String, Map<String, String>> newTabs(List<Map<String, String>> ops) {
        final LinkedHashMap<String, Map<String, String>> tabs = new LinkedHashMap<String, Map<String, String>>();
        for (final Map<String, String> op : ops) {
            final String id = op.get("id");
            final String name = op.get("displayName");
            final Map<String, String> tab = new HashMap<String, String>();
            tab.put("id", id);
            tab.put("name", name);
            tab.put("count", "0");
            tabs.put(id, tab);
        }
        return tabs;
    }

    /**
     * 消息对象转换成Map对象
     */
    private Map<String, Object> messageToMap(UserHistoryMessage message) {
        // Ids are stored as strings; a null sender or template id becomes an empty string.
        final Map<String, Object> messageMap = new HashMap<String, Object>();
        messageMap.put("id", message.getId().toString());
        messageMap.put("importantLevel", message.getImportantLevel());
        messageMap.put("isAt", message.getIsAt());
        messageMap.put("isRead", message.getIsRead());
        messageMap.put("isReply", message.getIsReply());
        messageMap.put("isTemplate", message.getIsTemplate());
        messageMap.put("isTrack", message.getIsTrack());
        messageMap.put("link", message.getLink());
        messageMap.put("linkType", message.getLinkType());
        messageMap.put("messageCategory", message.getMessageCategory());
        messageMap.put("messageContent", message.getMessageContent());
        messageMap.put("openType", message.getOpenType());
        messageMap.put("senderId", message.getSenderId() == null ? "" : message.getSenderId().toString());
        messageMap.put("senderName", message.getSenderName());
        messageMap.put("templateId", message.getTemplateId() == null ? "" : message.getTemplateId().toString());
        messageMap.put("creationDate", message.getCreationDate());
        return messageMap;
    }

    /**
     * 为模版对象，设置数据
     */
    private void setDatas(MessageTemplete t, List<Map<String, String>> ops, List<UserHistoryMessage> messages,
            String showCategory) {
        // Tabs are always set on the template, but the message fields are set only when the list
        // has at least one message.
        final LinkedHashMap<String, Map<String, String>> tabs = newTabs(ops);
        if (messages != null && messages.size() > 0) {
            final Map<String, List<String>> messageCategoryArray = new HashMap<String, List<String>>();
            final Map<String, Integer> messageCategoryCount = new HashMap<String, Integer>();

            int unReadCount = 0;
            final List<String> msgIds = new ArrayList<String>();
            final Map<String, Map<String, Object>> msgs = new HashMap<String, Map<String, Object>>();

            // Null entries are skipped. msgIds keeps the query order, while msgs gives lookup by
            // id string.
            for (UserHistoryMessage message : messages) {
                if (message != null) {
	                Map<String, Object> messageMap = messageToMap(message);
	                msgs.put(message.getId().toString(), messageMap);
	                msgIds.add(message.getId().toString());
                }
            }
            t.setMessageIds(msgIds);
            t.setMessages(msgs);
            t.setMessageCategoryArray(messageCategoryArray);
            t.setMessageCategoryCount(messageCategoryCount);
            t.setUnReadCount(unReadCount);
        }

        t.setTabs(new ArrayList<Map<String, String>>(tabs.values()));
    }

    /**
     * Returns "true" only when ops is non-empty and every option has data type "p". Sender ids
     * from the "p" options are added to persons even when another option makes the result "false".
     * Values are split on commas, and blank values or "-1" are ignored. For example, options
     * {p,"5,7"} and {p,"-1"} give "true" with persons 5 and 7.
     */
    private String onlyPerson(List<Map<String, String>> ops, LinkedHashSet<String> persons) {
        if (persons == null) {
            persons = new LinkedHashSet<String>();
        }
        String onlyPerson = "true";
        if (ops == null || ops.size() == 0) {
            onlyPerson = "false";
        } else {
            for (final Map<String, String> op : ops) {
                final String dt = op.get("c");
                if (!"p".equals(dt)) {
                    onlyPerson = "false";
                    continue;
                }
                final String values = op.get("values");
                if (Strings.isNotBlank(values) && !"-1".equals(values)) {
                    if (values.indexOf(",") > -1) {
                        final String[] personArray = values.split(",");
                        for (final String person : personArray) {
                            persons.add(person);
                        }
                    } else {
                        persons.add(values);
                    }
                }
            }
        }
        return onlyPerson;
    }

    /**
     * The mobile view uses the same template as the desktop view.
     */
    public BaseSectionTemplete mProjection(Map<String, String> preference) {
        return projection(preference);
    }

    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    /**
     * 返回栏目的高度，未配置时默认为400.
     */
    @Override
    public int getHeight(Map<String, String> preference) {
        // Uses the height preference only when it is all digits; null, blank or "40px" fall back
        // to 400.
        String heightStr = preference.get(PortletPropertyContants.PropertyName.height.name());
        int height = 400;
        if (NumberUtils.isDigits(heightStr)) {
            height = Integer.parseInt(heightStr);
        }
        return height;
    }

    @Override
    public String getResolveFunction(Map<String, String> preference) {
        return "messageTemplete";
    }

}
