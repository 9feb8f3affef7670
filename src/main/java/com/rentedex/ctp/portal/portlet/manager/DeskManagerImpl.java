/*
 * Serves a user's portal desk and the catalogue of portlets that can be placed on it. For the
 * catalogue, getAllPortlets and getAllPortletsForSection collect layout entries from every
 * BasePortlet bean. They filter these by space type, product edition, plugin, resource rights and
 * search text, then group them under the sub-category ids of the matching BasePortletCategory
 * bean. For the desk, data is stored as categories ("cates") of the current user and account. Each
 * category is linked to layout rows, and each layout holds ordered portlet rows, so writes must
 * run in that order: category, then layout and link, then portlets. When the user has no category
 * yet, getDeskCate builds a default desk of three layouts and seeds it with portlets.
 */
package com.rentedex.ctp.portal.portlet.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.portal.po.PortalDeskCate;
import com.rentedex.ctp.portal.po.PortalDeskCateLayout;
import com.rentedex.ctp.portal.po.PortalDeskLayout;
import com.rentedex.ctp.portal.po.PortalDeskLayoutPortlet;
import com.rentedex.ctp.portal.portlet.BasePortlet;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.PortletConstants;
import com.rentedex.ctp.portal.portlet.SubCategory;
import com.rentedex.ctp.portal.portlet.bo.PortalDeskLayoutBo;
import com.rentedex.ctp.portal.portlet.bo.PortalDeskPortletBo;
import com.rentedex.ctp.portal.portlet.dao.PortalDeskCateDao;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * Keeps no per-user state of its own. The current user, account and rights are read from
 * AppContext on each call, so every method acts for whoever is current at call time.
 */
public class DeskManagerImpl implements DeskManager {
    private static final Logger logger = Logger.getLogger(DeskManagerImpl.class);
    /**
     * Handles all persistence in this class except savePortletSort, which runs its own HQL through
     * DBAgent. It is set through the setter below, and any method that touches the database fails
     * with a NullPointerException if it was never set.
     */
    public PortalDeskCateDao portalDeskCateDao;

    public void setPortalDeskCateDao(PortalDeskCateDao portalDeskCateDao) {
        this.portalDeskCateDao = portalDeskCateDao;
    }

    /**
     * portal获取栏目list
     *
     * @param metroCategroy
     * @return
     */
    @Override
    public List<String[]> getCategoryList(String metroCategroy) {
        // Starts empty, so a blank metroCategroy, no registered category beans or no matching bean
        // all return an empty list instead of null.
        List<String[]> categoryList = new ArrayList<String[]>();
        if (Strings.isNotBlank(metroCategroy)) {
            // Scans every BasePortletCategory bean and keeps the sub-category list of the one
            // whose getCategoryId equals metroCategroy exactly. If several beans match, the one
            // iterated last wins, because each match overwrites categoryList.
            Map<String, BasePortletCategory> categoryCreaters = AppContext.getBeansOfType(BasePortletCategory.class);
            if (categoryCreaters != null && categoryCreaters.size() > 0) {
                for (Map.Entry<String, BasePortletCategory> entry : categoryCreaters.entrySet()) {
                    BasePortletCategory categoryCreater = entry.getValue();
                    if (categoryCreater.getCategoryId().equals(metroCategroy)) {
                        // Passes an empty map, so no extra parameters reach the bean. Each
                        // returned String[] carries the category id at index 0, which is how
                        // getCategoryListT reads it.
                        SubCategory categoryls = categoryCreater.getSubCategory(new HashMap<String, Object>());
                        categoryList = categoryls.getSubCategorys();
                    }
                }
            }
        }
        return categoryList;
    }

    /**
     * protal获取所有区块
     *
     * @param param
     * @return
     */
    @Override
    public List<Map<String, List<ImagePortletLayout>>> getAllPortlets(Map param) {
        // Collects the allowed category ids first and the filtered portlets second.
        // getAllPortletsM then joins them, so only portlets whose category appears in the id list
        // reach the result.
        List<String> categoryList = this.getCategoryListT(param);

        List<ImagePortletLayout> portlets = this.getAllPortletsT(param);

        return getAllPortletsM(portlets, categoryList);
    }

    /**
     * Groups each layout under every id in its comma-separated category string that also appears
     * in categoryList. It returns one single-entry map per category, in categoryList order, and
     * skips categories with no layouts. Example: a layout x with category "a,b" and categoryList
     * [b,c,a] gives [{b:[x]},{a:[x]}], with the same object in both lists.
     */
    private List<Map<String, List<ImagePortletLayout>>> getAllPortletsM(List<ImagePortletLayout> portlets, List<String> categoryList) {
        Map<String, List<ImagePortletLayout>> layouts = new HashMap<String, List<ImagePortletLayout>>();
        for (ImagePortletLayout layout : portlets) {
            String category = layout.getCategory();
            String displayName = layout.getDisplayName();
            // Replaces the stored display name with its resolved resource text on the layout
            // object itself, so the name is already localized when it is HTML-escaped later.
            layout.setDisplayName(ResourceUtil.getString(displayName));
            String[] categorys = category.split(",");
            for (String cate : categorys) {
                if (categoryList.contains(cate)) {
                    List<ImagePortletLayout> l = layouts.get(cate);
                    // Creates the list on the first hit for a category. The put below stores it
                    // back, which matters only for a new list.
                    if (CollectionUtils.isEmpty(l)) {
                        l = new ArrayList<ImagePortletLayout>();
                    }
                    // Uses equals to stop one layout being listed twice under the same id, for
                    // example when its category string is "a,a".
                    if (!(l.contains(layout))) {
                        l.add(layout);
                    }
                    layouts.put(cate, l);
                }
            }
        }
        List<Map<String, List<ImagePortletLayout>>> las = new ArrayList<Map<String, List<ImagePortletLayout>>>();
        if (CollectionUtils.isNotEmpty(categoryList)) {
            // An identity-based set makes sure a layout shared by several categories is escaped
            // only once. Escaping twice would double-encode its name, turning "&" into
            // "&amp;amp;". Because it compares by identity, two distinct objects that are equal by
            // equals are each still escaped.
            Set<ImagePortletLayout> escaped = Collections.newSetFromMap(new IdentityHashMap<ImagePortletLayout, Boolean>());
            for (String category : categoryList) {
                List<ImagePortletLayout> layout = layouts.get(category);
                if (layout != null) {
                    // Sorts the list in place, so the list stored in layouts is reordered as well.
                    layout = portletLayoutSort(layout);
                    for (ImagePortletLayout p : layout) {
                        if (escaped.add(p)) {
                            p.setDisplayName(Functions.toHTMLWithoutSpaceEscapeQuote(p.getDisplayName()));
                        }
                    }
                    Map<String, List<ImagePortletLayout>> l = new HashMap<String, List<ImagePortletLayout>>();
                    l.put(category, layout);
                    las.add(l);
                }
            }
        }
        return las;
    }

    /**
     * Turns the sub-category arrays of the metroCategroy bean into a plain list of ids, taking
     * element 0 of each array. An unknown or blank metroCategroy gives an empty list, so
     * getAllPortletsM then returns nothing.
     */
    private List<String> getCategoryListT(Map param) {
        String metroCategroy = (String) param.get("metroCategroy");
        String queryParam = (String) param.get("queryParam");

        List<String> categoryList = new ArrayList<String>();
        List<String[]> cates = getCategoryList(metroCategroy);
        if (CollectionUtils.isNotEmpty(cates)) {
            for (String[] cate : cates) {
                categoryList.add(cate[0]);
            }
        }
        return categoryList;
    }

    /**
     * Gathers every layout entry that the current user may place in the given spaceType. The
     * entries are left unsorted and ungrouped, with each entry's id set to the bean id.
     */
    private List<ImagePortletLayout> getAllPortletsT(Map param) {
        String spaceType = (String) param.get("spaceType");
        String queryParam = (String) param.get("queryParam");

        List<String> themspacelist = new ArrayList<String>();
        // Edition checks compare this integer property with the ordinal of ProductEditionEnum
        // constants, so the property must be present and must follow the enum's declaration order.
        Integer productId = SystemProperties.getInstance().getIntegerProperty("system.ProductId");
        // Builds the resource codes to hide for this edition: six theme-space codes for a6, and
        // one code for the two government editions. Other editions hide nothing.
        if (ProductEditionEnum.a6.ordinal() == productId.intValue()) {
            themspacelist.add("T03_edoc_manage");
            themspacelist.add("T03_performance_analysis");
            themspacelist.add("T03_cooperation_work");
            themspacelist.add("T03_meeting_manage");
            themspacelist.add("T03_objective_manage");
            themspacelist.add("T03_form_application");
        } else if (ProductEditionEnum.governmentgroup.ordinal() == productId.intValue() || ProductEditionEnum.government.ordinal() == productId.intValue()) {
            themspacelist.add("T03_performance_analysis");//政务去除考核
        }

        List<ImagePortletLayout> portlets = new ArrayList<ImagePortletLayout>();
        Map<String, BasePortlet> portletCreaters = AppContext.getBeansOfType(BasePortlet.class);
        if (portletCreaters != null && portletCreaters.size() > 0) {
            for (Map.Entry<String, BasePortlet> entry : portletCreaters.entrySet()) {
                BasePortlet portletCreater = entry.getValue();

                // A bean must report isAllowUsed. The bean whose id is "TemplatePortlet" is
                // further limited to the four space types vjoinpc, vjoinmobile, weixinmobile and
                // m3mobile. Example: with spaceType "personal", TemplatePortlet is skipped even if
                // it is allowed.
                if (!("TemplatePortlet".equals(portletCreater.getId()) && ( !"vjoinpc".equals(spaceType) && !"vjoinmobile".equals(spaceType) && !"weixinmobile".equals(spaceType) && !"m3mobile".equals(spaceType) )) && portletCreater.isAllowUsed()) {

                    List<ImagePortletLayout> data = portletCreater.getData();
                    if (CollectionUtils.isNotEmpty(data)) {

                        for (ImagePortletLayout layout : data) {
                            String portletId = layout.getPortletId();
                            String resourceCode = layout.getResourceCode();
                            String spaceTypes = layout.getSpaceTypes();
                            // A layout with no spaceTypes is offered in every type of this default
                            // list. Matching below is exact after splitting on commas, so a space
                            // around a comma would stop a type from matching.
                            if (Strings.isBlank(spaceTypes)) {
                                spaceTypes = "personal,personal_custom,leader,outer,custom,department,corporation,public_custom,group," +
                                        "public_custom_group,cooperation_work,objective_manage,edoc_manage,meeting_manage," +
                                        "performance_analysis,form_application,related_project_space";
                            }
                            // Example: spaceTypes "personal,leader" with spaceType "leader" passes
                            // unless the resourceCode is in themspacelist. A null spaceType never
                            // matches, because the split list holds no null.
                            if (Arrays.asList(spaceTypes.split(",")).contains(spaceType) && !themspacelist.contains(resourceCode)) {
                                String pluginId = layout.getPluginId();
                                String portletDisplayName = ResourceUtil.getString(layout.getDisplayName());
                                // A layout tied to a plugin is dropped when that plugin is not
                                // installed. This check runs before the rights check.
                                if (!(Strings.isBlank(pluginId)) && !AppContext.hasPlugin(pluginId)) {
                                    continue;
                                }

                                // The user may see the layout when it has no resource code, when
                                // the user holds that code, or when the user is an administrator.
                                if (Strings.isBlank(resourceCode) || AppContext.hasResourceCode(resourceCode) || AppContext.isAdministrator()) {
                                    // Overwrites the id of the layout object returned by getData
                                    // with the producing bean's id.
                                    layout.setId(portletCreater.getId());
                                    // A blank queryParam, or the literal text "null" in any case
                                    // such as "NULL", means no search filter.
                                    if (Strings.isBlank(queryParam) || "null".equals(queryParam.toLowerCase())) {
                                        portlets.add(layout);
                                    } else {
                                        // The search is a case-sensitive substring match on the
                                        // localized display name. Example: "Doc" matches "My Docs"
                                        // but not "my docs".
                                        if (portletDisplayName.indexOf(queryParam) >= 0) {
                                            portlets.add(layout);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return portlets;
    }

    /**
     * 区块页面过滤掉空间和项目空间
     *
     * @param portlets
     * @return
     */
    private List<ImagePortletLayout> portletFilterForSection(List<ImagePortletLayout> portlets) {
        // Drops space, linkSystemSpace and projectSpace entries and the two image-news portlets
        // from the section list. An empty or null input returns an empty list.
        List<ImagePortletLayout> l = new ArrayList<ImagePortletLayout>();
        if (CollectionUtils.isNotEmpty(portlets)) {
            for (ImagePortletLayout p : portlets) {
                String category = p.getCategory();
                String portletId = p.getPortletId();
                // Compares the whole category string, unlike the comma split in getAllPortletsM,
                // so a layout with category "space,other" is kept here.
                if (!PortletConstants.PortletCategory.space.name().equals(category)
                        && !PortletConstants.PortletCategory.linkSystemSpace.name().equals(category)
                        && !PortletConstants.PortletCategory.projectSpace.name().equals(category)
                        && !"AccountImageNews".equals(portletId)
                        && !"GroupImageNews".equals(portletId)) {
                    l.add(p);
                }
            }
        }
        return l;
    }

    /**
     * 区域排序
     *
     * @param layouts
     * @return
     */
    private List<ImagePortletLayout> portletLayoutSort(List<ImagePortletLayout> layouts) {
        // Collections.sort is stable and this comparator sorts by getOrder, lowest first. Equal
        // orders keep their prior order from bean iteration. Example: orders 3,1,3 become 1,3,3,
        // with the two 3s in their original order.
        Collections.sort(layouts, new Comparator<ImagePortletLayout>() {
            @Override
            public int compare(ImagePortletLayout arg0, ImagePortletLayout arg1) {
                int sort0 = arg0.getOrder();
                int sort1 = arg1.getOrder();
                if (sort0 > sort1) {
                    return 1;
                } else if (sort0 < sort1) {
                    return -1;
                }
                return 0;
            }
        });
        return layouts;
    }

    /**
     * 查询当前人员、当前单位对应的栏目，没有则创建默认桌面
     *
     * @return
     */
    @Override
    public List<PortalDeskCate> getDeskCate() {
        // Reads the current user and account, so the categories returned always belong to the
        // caller's own session.
        Long memberId = AppContext.currentUserId();
        Long accountId = AppContext.currentAccountId();

        List<PortalDeskCate> cates = portalDeskCateDao.getAllDeskCate(memberId, accountId);
        // When no category exists, this read also writes: it creates and persists a full default
        // desk and returns it as the only element.
        if (CollectionUtils.isEmpty(cates)) {
            PortalDeskCate cate = transCreateDesktopData(memberId);
            cates = new ArrayList<PortalDeskCate>();
            cates.add(cate);
        }
        return cates;
    }

    /**
     * 查询桌面对应的区块
     *
     * @param layoutId
     * @return
     */
    @Override
    public List<PortalDeskLayoutPortlet> getDeskCateLayoutPortlets(Long layoutId) {
        // Delegates directly to the DAO. Ordering and emptiness of the result are decided there.
        return portalDeskCateDao.getLayoutPortlets(layoutId);
    }

    /**
     * 查询桌面对应行
     *
     * @param cateId
     * @return
     */
    @Override
    public List<PortalDeskLayout> getDeskCateLayouts(Long cateId) {
        // Delegates directly to the DAO. transCreateDesktopData relies on this call returning the
        // layouts it has just created.
        return portalDeskCateDao.getCateLayouts(cateId);
    }

    /**
     * 保存或者修改单位桌面类别
     *
     * @param param
     * @return
     */
    @Override
    public PortalDeskCate saveDeskCate(Map param) {
        // deskId always comes from the current account. Any deskId in the map is not read here.
        String deskId = String.valueOf(AppContext.currentAccountId());

        String categoryName = (String) param.get("categoryName");
        String categoryOrder = (String) param.get("categoryOrder");
        String cateId = (String) param.get("cateId");

        PortalDeskCate cate = new PortalDeskCate();
        cate.setCategoryName(categoryName);
        // categoryOrder must be a numeric string. A null or "abc" throws NumberFormatException
        // before anything is saved.
        cate.setCategoryOrder(Integer.valueOf(categoryOrder));
        cate.setEntityId(AppContext.currentUserId());
        cate.setDeskId(Long.valueOf(deskId));
        PortalDeskCate newCate = null;
        // A non-blank cateId updates that row. A blank one inserts a new category.
        if (Strings.isNotBlank(cateId)) {//修改
            cate.setId(Long.valueOf(cateId));
            newCate = portalDeskCateDao.savePortalDeskCate(cate);
        } else {//新增
            newCate = portalDeskCateDao.savePortalDeskCate(cate);
            // Writes the new id back into the caller's map, then creates the category's first
            // layout. saveDeskLayout falls back to order 0 when the map has no layoutOrder, so a
            // new category starts with one layout of order 0.
            param.put("cateId", String.valueOf(newCate.getId()));
            this.saveDeskLayout(param);
        }
        return newCate;
    }

    /**
     * Builds the view tree for one category: its layouts, each with its portlets wrapped as
     * PortalDeskPortletBo. It queries once for the layouts and once more per layout. cateId must
     * parse as a Long.
     */
    @Override
    public List<PortalDeskLayoutBo> getDeskData(String cateId) {
        List<PortalDeskLayout> cateLayouts = getDeskCateLayouts(Long.valueOf(cateId));
        List<PortalDeskLayoutBo> layoutBoList = new ArrayList<PortalDeskLayoutBo>();
        if (CollectionUtils.isNotEmpty(cateLayouts)) {
            for (PortalDeskLayout cateLayout : cateLayouts) {
                PortalDeskLayoutBo layoutBo = new PortalDeskLayoutBo();
                layoutBo.setId(cateLayout.getId());
                layoutBo.setLayoutOrder(cateLayout.getLayoutOrder());
                List<PortalDeskLayoutPortlet> portlets = getDeskCateLayoutPortlets(cateLayout.getId());
                // A layout with no portlets is still added, with its portlet list left unset.
                if (CollectionUtils.isNotEmpty(portlets)) {
                    List<PortalDeskPortletBo> pbs = new ArrayList<PortalDeskPortletBo>();
                    for (PortalDeskLayoutPortlet p : portlets) {
                        PortalDeskPortletBo pb = new PortalDeskPortletBo(p);
                        pbs.add(pb);
                    }
                    layoutBo.setPortletList(pbs);
                }
                layoutBoList.add(layoutBo);
            }
        }
        return layoutBoList;
    }

    @Override
    public void deleteDeskCate(String cateId) {
        // cateId must parse as a Long. This removes the category through the DAO, and whether
        // linked layouts or portlets go with it is decided there.
        portalDeskCateDao.deletePortalDeskCate(Long.valueOf(cateId));
    }

    /**
     * Creates a layout row and links it to the category named by cateId through a
     * PortalDeskCateLayout row. It returns the saved layout.
     */
    @Override
    public PortalDeskLayout saveDeskLayout(Map param) {
        String cateId = (String) param.get("cateId");
        Integer layoutOrder = 0;
        if (param.get("layoutOrder") != null) {
            // The value must be an Integer. A String such as "1" would throw ClassCastException,
            // and an absent key leaves the order at 0.
            layoutOrder = (Integer) param.get("layoutOrder");
        }
        PortalDeskLayout l = new PortalDeskLayout();
        l.setLayoutOrder(layoutOrder);
        // The layout is saved before the link because the link row needs the id returned by this
        // save.
        PortalDeskLayout layout = portalDeskCateDao.savePortalDeskLayout(l);

        PortalDeskCateLayout cateLayout = new PortalDeskCateLayout();
        cateLayout.setCateId(Long.valueOf(cateId));
        cateLayout.setLayoutId(layout.getId());
        portalDeskCateDao.savePortalDeskCateLayout(cateLayout);
        return layout;
    }

    /**
     * Saves one portlet row into the layout given by layoutId and returns it wrapped as a view
     * object. layoutId must be a numeric string, and portletOrder, if present, must be an Integer.
     */
    @Override
    public PortalDeskPortletBo addPortletToLayout(Map param) {
        String layoutId = (String) param.get("layoutId");
        String portletBeanId = (String) param.get("portletBeanId");
        String portletId = (String) param.get("portletId");
        String portletSize = (String) param.get("portletSize");
        Integer portletOrder = (Integer) param.get("portletOrder");
        // A blank size becomes 0 and a missing order becomes 1. A non-numeric portletSize still
        // throws NumberFormatException in parseInt below.
        if (Strings.isBlank(portletSize)) portletSize = "0";
        if (portletOrder == null) portletOrder = 1;

        PortalDeskLayoutPortlet portlet = new PortalDeskLayoutPortlet();
        portlet.setLayoutId(Long.valueOf(layoutId));
        portlet.setPortletBeanId(portletBeanId);
        portlet.setPortletId(portletId);
        portlet.setPortletSize(Integer.parseInt(portletSize));
        portlet.setPortletOrder(portletOrder);
        PortalDeskLayoutPortlet layoutPortlet = portalDeskCateDao.savePortalDeskLayoutPortlet(portlet);
        return new PortalDeskPortletBo(layoutPortlet);
    }

    @Override
    public void deletePortlet(String portletId) {
        // A blank id is ignored quietly. Otherwise the value is the row id of a layout portlet and
        // must parse as a Long.
        if (Strings.isNotBlank(portletId)) {
            portalDeskCateDao.deletePortlet(Long.valueOf(portletId));
        }
    }

    /**
     * Parses a JSON array of objects. Each object's portletId and layoutId are strings, and its
     * portletOrder must come out of the parser as an Integer for the cast to succeed. A blank
     * input, or an array that parses as empty, changes nothing.
     */
    @Override
    public void savePortletSort(String portletSortJson) {
        if (Strings.isBlank(portletSortJson)) return;
        List<Map> portletSorts = (List) JSONUtil.parseJSONString(portletSortJson);
        // The HQL names the entity by its class name, so renaming or moving
        // PortalDeskLayoutPortlet keeps the query valid. It updates both layoutId and
        // portletOrder, so an entry can move a portlet into another layout.
        String hql = "update " + PortalDeskLayoutPortlet.class.getName() + " set layoutId = :layoutId,portletOrder = :portletOrder where id = :id";
        if (CollectionUtils.isNotEmpty(portletSorts)) {
            for (Map sort : portletSorts) {
                Map<String, Object> param = new HashMap<String, Object>();
                String id = (String) sort.get("portletId");
                String layoutId = (String) sort.get("layoutId");
                Integer order = (Integer) sort.get("portletOrder");
                // Example: {"portletId":"12","layoutId":"34","portletOrder":2} sets layoutId 34
                // and portletOrder 2 on row 12. A missing portletId or layoutId throws
                // NumberFormatException at this point.
                param.put("id", Long.valueOf(id));
                param.put("layoutId", Long.valueOf(layoutId));
                param.put("portletOrder", order);
                // Runs one update per entry, with no batching. Entries before a failing one stay
                // applied, unless a surrounding transaction rolls them back.
                DBAgent.bulkUpdate(hql, param);
            }
        }
    }

    /**
     * Builds the default desk. saveDeskCate inserts the category and its order-0 layout, the two
     * calls below add layouts of order 1 and -1, and the portlets are then seeded into the three
     * layouts in the order the DAO returns them. memberId is not read here, because saveDeskCate
     * takes the owner from AppContext.
     */
    @Override
    public PortalDeskCate transCreateDesktopData(Long memberId) {//创建个人桌面
        Map<String, Object> param = new HashMap<String, Object>();

        // 设置默认栏目，作为参数传递给创建栏目方法
        param.put("deskId", String.valueOf(AppContext.currentAccountId()));
        // This text is stored as the category name exactly as given.
        param.put("categoryName", "desk.cate.common");
        param.put("categoryOrder", "1");//排序从1开始

        // 创建名称为“公共栏目”的栏目
        PortalDeskCate cate = this.saveDeskCate(param);

        // 设置默认行，作为参数传递给创建行方法
        param = new HashMap<String, Object>();
        // The id is known only after the save above. The map is replaced, so the cateId that
        // saveDeskCate wrote into the earlier map is not reused.
        param.put("cateId", cate.getId().toString());
        // 创建默认行且显示
        param.put("layoutOrder", 1);//常用应用
        // The same map serves both calls. Only layoutOrder changes, and saveDeskLayout reads the
        // values at call time.
        saveDeskLayout(param);//公共栏目常用应用板块
        // 创建默认行且不显示
        param.put("layoutOrder", -1);//日程事件，已办事项，推荐文章
        saveDeskLayout(param);//公共栏目右下板块

        // 创建默认区块
        List<PortalDeskLayout> layouts = getDeskCateLayouts(cate.getId());
        // An empty list seeds no portlets. The seeding methods read indexes 0, 1 and 2, so they
        // need the three layouts created above.
        if (CollectionUtils.isNotEmpty(layouts)) {
            // Compares the raw system.ProductId string with these two values, unlike
            // getAllPortletsT, which compares the ordinals of ProductEditionEnum. These two values
            // choose the set seeded by createGovDeskPortlet.
            if (Strings.in(AppContext.getSystemProperty("system.ProductId"), new String[]{"3", "4"})) {//政务
                this.createGovDeskPortlet(layouts);
            } else {//默认
                this.createDefaultDeskPortlet(layouts);
            }
        }
        return cate;
    }

    /**
     * Seeds the standard portlet set into the first three layouts. Each entry is saved on its own,
     * with sizes of 0 or 1 and orders starting at 0 within each layout.
     */
    private void createDefaultDeskPortlet(List<PortalDeskLayout> layouts) {
        PortalDeskLayout layout0 = layouts.get(0);
        // Under isU8OEM the first layout gets only the four interconnectedSystemsPortlet entries,
        // at orders 4 to 7, and orders 0 to 3 stay unused. This branch returns early.
        if (ProductEditionEnum.isU8OEM()) {
            PortalDeskLayoutPortlet baidu = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "-1000676520037430279", 0, 4);//百度
            portalDeskCateDao.savePortalDeskLayoutPortlet(baidu);
            PortalDeskLayoutPortlet sina = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "-7535869001780474474", 0, 5);//新浪
            portalDeskCateDao.savePortalDeskLayoutPortlet(sina);
            PortalDeskLayoutPortlet sinaWeather = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "557806540503664234", 0, 6);//新浪天气
            portalDeskCateDao.savePortalDeskLayoutPortlet(sinaWeather);
            PortalDeskLayoutPortlet ctrip = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "4179378740813907916", 0, 7);//携程旅行
            portalDeskCateDao.savePortalDeskLayoutPortlet(ctrip);

            PortalDeskLayout layout = layouts.get(1);
            PortalDeskLayoutPortlet newaffair = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "newaffair", 0, 0);//新建事务board
            portalDeskCateDao.savePortalDeskLayoutPortlet(newaffair);
            PortalDeskLayoutPortlet personalSpace = setPortalDeskLayoutPortlet(layout.getId(), "spacePortlet", "personalSpace", 1, 1);//个人空间
            portalDeskCateDao.savePortalDeskLayoutPortlet(personalSpace);
            PortalDeskLayoutPortlet meetingCreatePortlet = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "meetingCreatePortlet", 0, 2);//会议新建
            portalDeskCateDao.savePortalDeskLayoutPortlet(meetingCreatePortlet);
            PortalDeskLayoutPortlet supervisePortlet = setPortalDeskLayoutPortlet(layout.getId(), "collaborationPortlet", "supervisePortlet", 0, 3);//督办事项
            portalDeskCateDao.savePortalDeskLayoutPortlet(supervisePortlet);
            PortalDeskLayoutPortlet schedule = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "schedule", 0, 4);//新建日程事件
            portalDeskCateDao.savePortalDeskLayoutPortlet(schedule);
            PortalDeskLayoutPortlet perAdd = setPortalDeskLayoutPortlet(layout.getId(), "PersonalAffairPortlet", "PerAdd", 0, 5);/// 新闻发布
            portalDeskCateDao.savePortalDeskLayoutPortlet(perAdd);
            PortalDeskLayoutPortlet collcubethemespace = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "collcubethemespace", 0, 6);/// 文档库
            portalDeskCateDao.savePortalDeskLayoutPortlet(collcubethemespace);
            PortalDeskLayoutPortlet accountImageNews = setPortalDeskLayoutPortlet(layout.getId(), "NewsPortlet", "AccountImageNews", 1, 7);/// 公司文化
            portalDeskCateDao.savePortalDeskLayoutPortlet(accountImageNews);
            PortalDeskLayoutPortlet doneevent = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "doneevent", 0, 8);/// 已办事项
            portalDeskCateDao.savePortalDeskLayoutPortlet(doneevent);
            PortalDeskLayoutPortlet knowledgeSquareFrame = setPortalDeskLayoutPortlet(layout.getId(), "DocPortlet", "KnowledgeSquareFrame", 0, 9);/// 推荐文档
            portalDeskCateDao.savePortalDeskLayoutPortlet(knowledgeSquareFrame);

            PortalDeskLayout layout1 = layouts.get(2);
            PortalDeskLayoutPortlet perIsearch = setPortalDeskLayoutPortlet(layout1.getId(), "PersonalAffairPortlet", "PerIsearch", 0, 0);//表单查询
            portalDeskCateDao.savePortalDeskLayoutPortlet(perIsearch);
            PortalDeskLayoutPortlet accountBulletin = setPortalDeskLayoutPortlet(layout1.getId(), "BulletinPortlet", "AccountBulletin", 0, 1);///公告
            portalDeskCateDao.savePortalDeskLayoutPortlet(accountBulletin);
            PortalDeskLayoutPortlet linkSystem = setPortalDeskLayoutPortlet(layout1.getId(), "linkSystemPortlet", "LinkSystem", 0, 2);//连接资源
            portalDeskCateDao.savePortalDeskLayoutPortlet(linkSystem);
            PortalDeskLayoutPortlet docIndex = setPortalDeskLayoutPortlet(layout1.getId(), "DocPortlet", "DocIndex", 0, 3);///文档目录
            portalDeskCateDao.savePortalDeskLayoutPortlet(docIndex);
            PortalDeskLayoutPortlet corporationSpace = setPortalDeskLayoutPortlet(layout1.getId(), "spacePortlet", "corporationSpace", 1, 4);/// 单位空间
            portalDeskCateDao.savePortalDeskLayoutPortlet(corporationSpace);
            PortalDeskLayoutPortlet newplan = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "newplan", 0, 5);///项目空间
            portalDeskCateDao.savePortalDeskLayoutPortlet(newplan);
            PortalDeskLayoutPortlet workingplan = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "workingplan", 0, 6);/// 工作计划
            portalDeskCateDao.savePortalDeskLayoutPortlet(workingplan);
            PortalDeskLayoutPortlet accountNews = setPortalDeskLayoutPortlet(layout1.getId(), "NewsPortlet", "AccountNews", 0, 7);/// 公司新闻
            portalDeskCateDao.savePortalDeskLayoutPortlet(accountNews);
            return;
        }

        // Outside isU8OEM the first layout also starts with four thirdPartyProductsPortlet entries
        // of size 1, at orders 0 to 3, ahead of the same four linked-system entries.
        PortalDeskLayoutPortlet yunyingyongzhongxin = setPortalDeskLayoutPortlet(layout0.getId(), "thirdPartyProductsPortlet", "fuwushangcheng", 1, 0);//运营中心
        portalDeskCateDao.savePortalDeskLayoutPortlet(yunyingyongzhongxin);
        PortalDeskLayoutPortlet yunxuetang = setPortalDeskLayoutPortlet(layout0.getId(), "thirdPartyProductsPortlet", "yunxuetang", 1, 1);//学堂
        portalDeskCateDao.savePortalDeskLayoutPortlet(yunxuetang);
        PortalDeskLayoutPortlet dajiawork = setPortalDeskLayoutPortlet(layout0.getId(), "thirdPartyProductsPortlet", "dajiawork", 1, 2);//大家
        portalDeskCateDao.savePortalDeskLayoutPortlet(dajiawork);
        PortalDeskLayoutPortlet s1Service = setPortalDeskLayoutPortlet(layout0.getId(), "thirdPartyProductsPortlet", "s1Service", 1, 3);//S1服务平台
        portalDeskCateDao.savePortalDeskLayoutPortlet(s1Service);

        PortalDeskLayoutPortlet baidu = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "-1000676520037430279", 0, 4);//百度
        portalDeskCateDao.savePortalDeskLayoutPortlet(baidu);
        PortalDeskLayoutPortlet sina = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "-7535869001780474474", 0, 5);//新浪
        portalDeskCateDao.savePortalDeskLayoutPortlet(sina);
        PortalDeskLayoutPortlet sinaWeather = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "557806540503664234", 0, 6);//新浪天气
        portalDeskCateDao.savePortalDeskLayoutPortlet(sinaWeather);
        PortalDeskLayoutPortlet ctrip = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "4179378740813907916", 0, 7);//携程旅行
        portalDeskCateDao.savePortalDeskLayoutPortlet(ctrip);

        // The second layout's ten entries are the same as in the isU8OEM branch above, at orders 0
        // to 9.
        PortalDeskLayout layout = layouts.get(1);
        PortalDeskLayoutPortlet newaffair = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "newaffair", 0, 0);//新建事务
        portalDeskCateDao.savePortalDeskLayoutPortlet(newaffair);
        PortalDeskLayoutPortlet personalSpace = setPortalDeskLayoutPortlet(layout.getId(), "spacePortlet", "personalSpace", 1, 1);//个人空间
        portalDeskCateDao.savePortalDeskLayoutPortlet(personalSpace);
        PortalDeskLayoutPortlet meetingCreatePortlet = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "meetingCreatePortlet", 0, 2);//会议新建
        portalDeskCateDao.savePortalDeskLayoutPortlet(meetingCreatePortlet);
        PortalDeskLayoutPortlet supervisePortlet = setPortalDeskLayoutPortlet(layout.getId(), "collaborationPortlet", "supervisePortlet", 0, 3);//督办事项
        portalDeskCateDao.savePortalDeskLayoutPortlet(supervisePortlet);
        PortalDeskLayoutPortlet schedule = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "schedule", 0, 4);//新建日程事件
        portalDeskCateDao.savePortalDeskLayoutPortlet(schedule);
        PortalDeskLayoutPortlet perAdd = setPortalDeskLayoutPortlet(layout.getId(), "PersonalAffairPortlet", "PerAdd", 0, 5);///新闻发布
        portalDeskCateDao.savePortalDeskLayoutPortlet(perAdd);
        PortalDeskLayoutPortlet collcubethemespace = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "collcubethemespace", 0, 6);/// 文档库
        portalDeskCateDao.savePortalDeskLayoutPortlet(collcubethemespace);
        PortalDeskLayoutPortlet accountImageNews = setPortalDeskLayoutPortlet(layout.getId(), "NewsPortlet", "AccountImageNews", 1, 7);/// 公司文化
        portalDeskCateDao.savePortalDeskLayoutPortlet(accountImageNews);
        PortalDeskLayoutPortlet doneevent = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "doneevent", 0, 8);///已办事项
        portalDeskCateDao.savePortalDeskLayoutPortlet(doneevent);
        PortalDeskLayoutPortlet knowledgeSquareFrame = setPortalDeskLayoutPortlet(layout.getId(), "DocPortlet", "KnowledgeSquareFrame", 0, 9);/// 推荐文档
        portalDeskCateDao.savePortalDeskLayoutPortlet(knowledgeSquareFrame);

        // The third layout's eight entries are the same as in the isU8OEM branch, at orders 0 to
        // 7.
        PortalDeskLayout layout1 = layouts.get(2);
        PortalDeskLayoutPortlet perIsearch = setPortalDeskLayoutPortlet(layout1.getId(), "PersonalAffairPortlet", "PerIsearch", 0, 0);//表单查询
        portalDeskCateDao.savePortalDeskLayoutPortlet(perIsearch);
        PortalDeskLayoutPortlet accountBulletin = setPortalDeskLayoutPortlet(layout1.getId(), "BulletinPortlet", "AccountBulletin", 0, 1);//公告
        portalDeskCateDao.savePortalDeskLayoutPortlet(accountBulletin);
        PortalDeskLayoutPortlet linkSystem = setPortalDeskLayoutPortlet(layout1.getId(), "linkSystemPortlet", "LinkSystem", 0, 2);//连接资源
        portalDeskCateDao.savePortalDeskLayoutPortlet(linkSystem);
        PortalDeskLayoutPortlet docIndex = setPortalDeskLayoutPortlet(layout1.getId(), "DocPortlet", "DocIndex", 0, 3);//文档目录
        portalDeskCateDao.savePortalDeskLayoutPortlet(docIndex);
        PortalDeskLayoutPortlet corporationSpace = setPortalDeskLayoutPortlet(layout1.getId(), "spacePortlet", "corporationSpace", 1, 4);/// 单位空间
        portalDeskCateDao.savePortalDeskLayoutPortlet(corporationSpace);
        PortalDeskLayoutPortlet newplan = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "newplan", 0, 5);//项目空间
        portalDeskCateDao.savePortalDeskLayoutPortlet(newplan);
        PortalDeskLayoutPortlet workingplan = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "workingplan", 0, 6);// 工作计划
        portalDeskCateDao.savePortalDeskLayoutPortlet(workingplan);
        PortalDeskLayoutPortlet accountNews = setPortalDeskLayoutPortlet(layout1.getId(), "NewsPortlet", "AccountNews", 0, 7);//公司新闻
        portalDeskCateDao.savePortalDeskLayoutPortlet(accountNews);
    }

    /**
     * Seeds the government portlet set, chosen by transCreateDesktopData. Its first layout matches
     * createDefaultDeskPortlet, while the second and third layouts get their own entries,
     * including pending, send and receive items.
     */
    private void createGovDeskPortlet(List<PortalDeskLayout> layouts) {
        PortalDeskLayout layout0 = layouts.get(0);
        // As in the default set, isU8OEM drops the four thirdPartyProductsPortlet entries from the
        // first layout and returns early.
        if (ProductEditionEnum.isU8OEM()) {
            PortalDeskLayoutPortlet baidu = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "-1000676520037430279", 0, 4);//百度
            portalDeskCateDao.savePortalDeskLayoutPortlet(baidu);
            PortalDeskLayoutPortlet sina = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "-7535869001780474474", 0, 5);//新浪
            portalDeskCateDao.savePortalDeskLayoutPortlet(sina);
            PortalDeskLayoutPortlet sinaWeather = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "557806540503664234", 0, 6);//新浪天气
            portalDeskCateDao.savePortalDeskLayoutPortlet(sinaWeather);
            PortalDeskLayoutPortlet ctrip = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "4179378740813907916", 0, 7);//携程旅行
            portalDeskCateDao.savePortalDeskLayoutPortlet(ctrip);

            PortalDeskLayout layout = layouts.get(1);
            PortalDeskLayoutPortlet newaffair = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "newaffair", 0, 0);//新建事务
            portalDeskCateDao.savePortalDeskLayoutPortlet(newaffair);
            PortalDeskLayoutPortlet personalSpace = setPortalDeskLayoutPortlet(layout.getId(), "spacePortlet", "personalSpace", 1, 1);//个人空间
            portalDeskCateDao.savePortalDeskLayoutPortlet(personalSpace);
            PortalDeskLayoutPortlet doneevent = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "doneevent", 0, 2);///已办事项
            portalDeskCateDao.savePortalDeskLayoutPortlet(doneevent);
            PortalDeskLayoutPortlet pendingPortlet = setPortalDeskLayoutPortlet(layout.getId(), "collaborationPortlet", "pendingPortlet", 0, 3);//待办事项
            portalDeskCateDao.savePortalDeskLayoutPortlet(pendingPortlet);
            PortalDeskLayoutPortlet sendManagerPortlet = setPortalDeskLayoutPortlet(layout.getId(), "edocPortlet", "sendManagerPortlet", 0, 4);//待签发
            portalDeskCateDao.savePortalDeskLayoutPortlet(sendManagerPortlet);
            PortalDeskLayoutPortlet recManagerPortlet = setPortalDeskLayoutPortlet(layout.getId(), "edocPortlet", "recManagerPortlet", 0, 5);///待收文
            portalDeskCateDao.savePortalDeskLayoutPortlet(recManagerPortlet);
            PortalDeskLayoutPortlet supervisePortlet = setPortalDeskLayoutPortlet(layout.getId(), "collaborationPortlet", "supervisePortlet", 0, 6);//督办事项
            portalDeskCateDao.savePortalDeskLayoutPortlet(supervisePortlet);
            PortalDeskLayoutPortlet accountImageNews = setPortalDeskLayoutPortlet(layout.getId(), "NewsPortlet", "AccountImageNews", 1, 7);// 公司文化
            portalDeskCateDao.savePortalDeskLayoutPortlet(accountImageNews);
            PortalDeskLayoutPortlet docIndex = setPortalDeskLayoutPortlet(layout.getId(), "DocPortlet", "DocIndex", 0, 8);//文档目录
            portalDeskCateDao.savePortalDeskLayoutPortlet(docIndex);
            PortalDeskLayoutPortlet AccountBulletin = setPortalDeskLayoutPortlet(layout.getId(), "BulletinPortlet", "AccountBulletin", 0, 9);//公告
            portalDeskCateDao.savePortalDeskLayoutPortlet(AccountBulletin);

            PortalDeskLayout layout1 = layouts.get(2);
            PortalDeskLayoutPortlet perIsearch = setPortalDeskLayoutPortlet(layout1.getId(), "PersonalAffairPortlet", "PerIsearch", 0, 0);//表单查询
            portalDeskCateDao.savePortalDeskLayoutPortlet(perIsearch);
            PortalDeskLayoutPortlet newplan = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "newplan", 0, 1);//项目空间
            portalDeskCateDao.savePortalDeskLayoutPortlet(newplan);
            PortalDeskLayoutPortlet performancequerythemespace = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "performancequerythemespace", 0, 2);/// 绩效考核
            portalDeskCateDao.savePortalDeskLayoutPortlet(performancequerythemespace);
            PortalDeskLayoutPortlet trackPortlet = setPortalDeskLayoutPortlet(layout1.getId(), "collaborationPortlet", "trackPortlet", 0, 3);//跟踪事项
            portalDeskCateDao.savePortalDeskLayoutPortlet(trackPortlet);
            PortalDeskLayoutPortlet corporationSpace = setPortalDeskLayoutPortlet(layout1.getId(), "spacePortlet", "corporationSpace", 1, 4);/// 单位空间
            portalDeskCateDao.savePortalDeskLayoutPortlet(corporationSpace);
            PortalDeskLayoutPortlet meetingCreatePortlet = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "meetingCreatePortlet", 0, 5);//会议新建
            portalDeskCateDao.savePortalDeskLayoutPortlet(meetingCreatePortlet);
            PortalDeskLayoutPortlet collcubethemespace = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "collcubethemespace", 0, 6);/// 文档库
            portalDeskCateDao.savePortalDeskLayoutPortlet(collcubethemespace);
            PortalDeskLayoutPortlet linkSystem = setPortalDeskLayoutPortlet(layout1.getId(), "linkSystemPortlet", "LinkSystem", 0, 7);//连接资源
            portalDeskCateDao.savePortalDeskLayoutPortlet(linkSystem);
            PortalDeskLayoutPortlet accountNews = setPortalDeskLayoutPortlet(layout1.getId(), "NewsPortlet", "AccountNews", 0, 7);//公司新闻
            portalDeskCateDao.savePortalDeskLayoutPortlet(accountNews);
            return;
        }

        // Without isU8OEM the first layout gets all eight entries, at orders 0 to 7, as in the
        // default set.
        PortalDeskLayoutPortlet yunyingyongzhongxin = setPortalDeskLayoutPortlet(layout0.getId(), "thirdPartyProductsPortlet", "fuwushangcheng", 1, 0);//运营中心
        portalDeskCateDao.savePortalDeskLayoutPortlet(yunyingyongzhongxin);
        PortalDeskLayoutPortlet yunxuetang = setPortalDeskLayoutPortlet(layout0.getId(), "thirdPartyProductsPortlet", "yunxuetang", 1, 1);//学堂
        portalDeskCateDao.savePortalDeskLayoutPortlet(yunxuetang);
        PortalDeskLayoutPortlet dajiawork = setPortalDeskLayoutPortlet(layout0.getId(), "thirdPartyProductsPortlet", "dajiawork", 1, 2);//大家
        portalDeskCateDao.savePortalDeskLayoutPortlet(dajiawork);
        PortalDeskLayoutPortlet s1Service = setPortalDeskLayoutPortlet(layout0.getId(), "thirdPartyProductsPortlet", "s1Service", 1, 3);//S1服务平台
        portalDeskCateDao.savePortalDeskLayoutPortlet(s1Service);

        PortalDeskLayoutPortlet baidu = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "-1000676520037430279", 0, 4);//百度
        portalDeskCateDao.savePortalDeskLayoutPortlet(baidu);
        PortalDeskLayoutPortlet sina = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "-7535869001780474474", 0, 5);//新浪
        portalDeskCateDao.savePortalDeskLayoutPortlet(sina);
        PortalDeskLayoutPortlet sinaWeather = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "557806540503664234", 0, 6);//新浪天气
        portalDeskCateDao.savePortalDeskLayoutPortlet(sinaWeather);
        PortalDeskLayoutPortlet ctrip = setPortalDeskLayoutPortlet(layout0.getId(), "interconnectedSystemsPortlet", "4179378740813907916", 0, 7);//携程旅行
        portalDeskCateDao.savePortalDeskLayoutPortlet(ctrip);

        // The second layout's entries match the isU8OEM branch, at orders 0 to 9.
        PortalDeskLayout layout = layouts.get(1);
        PortalDeskLayoutPortlet newaffair = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "newaffair", 0, 0);//新建事务
        portalDeskCateDao.savePortalDeskLayoutPortlet(newaffair);
        PortalDeskLayoutPortlet personalSpace = setPortalDeskLayoutPortlet(layout.getId(), "spacePortlet", "personalSpace", 1, 1);//个人空间
        portalDeskCateDao.savePortalDeskLayoutPortlet(personalSpace);
        PortalDeskLayoutPortlet doneevent = setPortalDeskLayoutPortlet(layout.getId(), "commonPortlet", "doneevent", 0, 2);///已办事项
        portalDeskCateDao.savePortalDeskLayoutPortlet(doneevent);
        PortalDeskLayoutPortlet pendingPortlet = setPortalDeskLayoutPortlet(layout.getId(), "collaborationPortlet", "pendingPortlet", 0, 3);//待办事项
        portalDeskCateDao.savePortalDeskLayoutPortlet(pendingPortlet);
        PortalDeskLayoutPortlet sendManagerPortlet = setPortalDeskLayoutPortlet(layout.getId(), "edocPortlet", "sendManagerPortlet", 0, 4);//待签发
        portalDeskCateDao.savePortalDeskLayoutPortlet(sendManagerPortlet);
        PortalDeskLayoutPortlet recManagerPortlet = setPortalDeskLayoutPortlet(layout.getId(), "edocPortlet", "recManagerPortlet", 0, 5);///待收文
        portalDeskCateDao.savePortalDeskLayoutPortlet(recManagerPortlet);
        PortalDeskLayoutPortlet supervisePortlet = setPortalDeskLayoutPortlet(layout.getId(), "collaborationPortlet", "supervisePortlet", 0, 6);//督办事项
        portalDeskCateDao.savePortalDeskLayoutPortlet(supervisePortlet);
        PortalDeskLayoutPortlet accountImageNews = setPortalDeskLayoutPortlet(layout.getId(), "NewsPortlet", "AccountImageNews", 1, 7);// 公司文化
        portalDeskCateDao.savePortalDeskLayoutPortlet(accountImageNews);
        PortalDeskLayoutPortlet docIndex = setPortalDeskLayoutPortlet(layout.getId(), "DocPortlet", "DocIndex", 0, 8);//文档目录
        portalDeskCateDao.savePortalDeskLayoutPortlet(docIndex);
        PortalDeskLayoutPortlet AccountBulletin = setPortalDeskLayoutPortlet(layout.getId(), "BulletinPortlet", "AccountBulletin", 0, 9);//公告
        portalDeskCateDao.savePortalDeskLayoutPortlet(AccountBulletin);

        // The third layout's entries match the isU8OEM branch.
        PortalDeskLayout layout1 = layouts.get(2);
        PortalDeskLayoutPortlet perIsearch = setPortalDeskLayoutPortlet(layout1.getId(), "PersonalAffairPortlet", "PerIsearch", 0, 0);//表单查询
        portalDeskCateDao.savePortalDeskLayoutPortlet(perIsearch);
        PortalDeskLayoutPortlet newplan = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "newplan", 0, 1);//项目空间
        portalDeskCateDao.savePortalDeskLayoutPortlet(newplan);
        PortalDeskLayoutPortlet performancequerythemespace = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "performancequerythemespace", 0, 2);/// 绩效考核
        portalDeskCateDao.savePortalDeskLayoutPortlet(performancequerythemespace);
        PortalDeskLayoutPortlet trackPortlet = setPortalDeskLayoutPortlet(layout1.getId(), "collaborationPortlet", "trackPortlet", 0, 3);//跟踪事项
        portalDeskCateDao.savePortalDeskLayoutPortlet(trackPortlet);
        PortalDeskLayoutPortlet corporationSpace = setPortalDeskLayoutPortlet(layout1.getId(), "spacePortlet", "corporationSpace", 1, 4);/// 单位空间
        portalDeskCateDao.savePortalDeskLayoutPortlet(corporationSpace);
        PortalDeskLayoutPortlet meetingCreatePortlet = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "meetingCreatePortlet", 0, 5);//会议新建
        portalDeskCateDao.savePortalDeskLayoutPortlet(meetingCreatePortlet);
        PortalDeskLayoutPortlet collcubethemespace = setPortalDeskLayoutPortlet(layout1.getId(), "commonPortlet", "collcubethemespace", 0, 6);/// 文档库
        portalDeskCateDao.savePortalDeskLayoutPortlet(collcubethemespace);
        PortalDeskLayoutPortlet linkSystem = setPortalDeskLayoutPortlet(layout1.getId(), "linkSystemPortlet", "LinkSystem", 0, 7);//连接资源
        portalDeskCateDao.savePortalDeskLayoutPortlet(linkSystem);
        PortalDeskLayoutPortlet accountNews = setPortalDeskLayoutPortlet(layout1.getId(), "NewsPortlet", "AccountNews", 0, 7);//公司新闻
        portalDeskCateDao.savePortalDeskLayoutPortlet(accountNews);
    }

    /**
     * Only builds an unsaved entity. Each caller must pass it to savePortalDeskLayoutPortlet for
     * it to be stored.
     */
    private PortalDeskLayoutPortlet setPortalDeskLayoutPortlet(Long layoutId, String portletBeanId, String portletId, int portletSize, int portletOrder) {
        PortalDeskLayoutPortlet portlet = new PortalDeskLayoutPortlet();
        portlet.setLayoutId(layoutId);
        portlet.setPortletBeanId(portletBeanId);
        portlet.setPortletId(portletId);
        portlet.setPortletSize(portletSize);
        portlet.setPortletOrder(portletOrder);
        return portlet;
    }


    /**
     * 统一区块
     * 首页表单绑定时区块
     * web端，移动端列表区块
     *
     * @param param
     * @return
     */
    @Override
    public List<Map<String, List<ImagePortletLayout>>> getAllPortletsForSection(Map param) {
        // Builds the same grouped catalogue as getAllPortlets. The difference is that when
        // metroCategroy is "PortletCategory", space and image-news entries are removed before
        // grouping.
        List<Map<String, List<ImagePortletLayout>>> list = null;
        List<String> categoryList = this.getCategoryListT(param);

        List<ImagePortletLayout> portlets = this.getAllPortletsT(param);


        String metroCategroy = (String) param.get("metroCategroy");
        // Filters the flat list before grouping, so a removed entry is missing from every category
        // it would have joined.
        if("PortletCategory".equals(metroCategroy)){
            portlets = portletFilterForSection(portlets);
        }else if("TemplateCategory".equals(metroCategroy)){
            User currentUser = AppContext.getCurrentUser();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userId", currentUser.getId());
            // 首页模版区块取当前单位
            params.put("accountId", currentUser.getAccountId());

        }

        // Groups by the category ids read at the start of this method, in the same way as
        // getAllPortlets.
        return getAllPortletsM(portlets, categoryList);
    }


    /**
     * Passes the map straight to the DAO, which decides which keys select the rows to delete.
     */
    @Override
    public void deletePortletByMultiParam(Map param) {
        portalDeskCateDao.deletePortletByMultiParam(param);
    }
}
