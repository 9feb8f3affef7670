/*
 * Renders a portal section from a user-supplied iframe video snippet. projection reads the snippet
 * and display settings from the preference map and takes the first iframe src found by
 * getSrcByREG. Depending on that src's host, it resizes the iframe and sets autoplay, or blanks it
 * when it cannot be parsed. mProjection flags the request as mobile in the same map and then
 * delegates to projection. Space managers also get a bottom button that opens a client-side
 * settings dialog.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.VideoIframeTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RichMediaSection extends BaseSectionImpl {

    private final static Log   LOGGER = LogFactory.getLog(RichMediaSection.class);

    /**
     * Set through setSpaceManager; projection calls it on every render, so it must be injected
     * before the section is used.
     */
    private SpaceManager       spaceManager;

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getId() {
        return "richMediaSection";
    }

    /**
     * 微信小程序中不允许使用此栏目
     */
    public boolean isAllowUserUsed(String singleBoardId) {
        // Only the exact string "true" hides the section; an absent property yields null and the
        // section stays allowed.
        String wxMiniprogram = (String)AppContext.getCurrentUser().getProperty("WX_MINIPROGRAM");
        if ("true".equals(wxMiniprogram)) {
            return false;
        }
        return true;
    }

    @Override
    public String getBaseName() {
        return ResourceUtil.getString("section.name.richMedia.label");
    }

    @Override
    public String getName(Map<String, String> preference) {
        return SectionUtils.getSectionName(ResourceUtil.getString("section.name.richMedia.label"), preference);
    }

    @Override
    public String getResolveFunction(Map<String, String> preference) {
        return VideoIframeTemplete.RESOLVE_FUNCTION;
    }

    /**
     * 替换腾讯云的比例;
     */
    private String qqCloudHtml(String src, String t, String html, String fromMobile, float sectionWidth, float sectionHight, String type,
            boolean hasName) {
        // Type "0" uses width/height and true/false tokens in the video URL; type "1" uses sw/sh
        // and 1/0.
        String widthStr = "width", heightStr = "height", autopalyTrue = "true", autopalyFalse = "false";
        if ("1".equals(type)) {
            widthStr = "sw";
            heightStr = "sh";
            autopalyTrue = "1";
            autopalyFalse = "0";
        }

        // 获取腾讯云的视频原始宽高
        String paramsStr = src.contains(widthStr + "=") ? src.substring(src.indexOf(widthStr + "="), src.length()) : "";
        String p[] = paramsStr.split("&");
        List<String> params = Arrays.asList(p);
        if (params.size() < 2 || !params.get(1).startsWith(heightStr + "=")) {
            LOGGER.info("视频代码不符合要求,使用默认视频默认图片");
            return "";
        }
        // A non-numeric size value throws NumberFormatException out of projection.
        float width = Float.parseFloat(params.get(0).replace(widthStr + "=", ""));
        float height = Float.parseFloat(params.get(1).replace(heightStr + "=", ""));

        // t "1" swaps the off autoplay token for the on one, and any other value does the reverse;
        // only exact token matches change.
        if (t.equals("1")) {
            html = html.replace("autoplay=" + autopalyFalse, "autoplay=" + autopalyTrue);
        }
        else {
            html = html.replace("autoplay=" + autopalyTrue, "autoplay=" + autopalyFalse);
        }

        // 计算以高度或者宽度铺满区域计算出的另一个值
        float topHight = 0;
        if (width > height) {
            if (sectionWidth > sectionHight) {
                sectionWidth = (width / height) * sectionHight;
            }
            else {
                topHight = sectionHight;
                sectionHight = (sectionWidth) * height / width;
                topHight = (topHight - sectionHight) / 2;
            }
        }
        else {
            if (sectionWidth > sectionHight) {
                sectionWidth = (width / height) * sectionHight;
            }
            else {
                sectionWidth = (width / height) * sectionHight;
            }
        }

        // 替换iframe中的宽高参数
        int startIndex = html.indexOf(widthStr + "=");
        int endIndex = html.indexOf(" allowfullscreen");
        if (startIndex != -1 && endIndex != -1) {
            String replaceHtml = html.substring(startIndex, endIndex);
            if (Strings.isBlank(fromMobile)) {
                html = html.replace(replaceHtml,
                        widthStr + "=" + sectionWidth + "&" + heightStr + "=" + sectionHight + "\" frameborder=\"0\" scrolling=\"no\" width=\""
                                + sectionWidth + "\"" + " height=\"" + sectionHight + "\"");
                // Relies on the replacement above having written scrolling="no", which is where
                // the margin style is attached.
                html = html.replace(" scrolling=\"no\"", " scrolling=\"no\" style=\"margin-top: " + topHight + "px;\"");
            }
            else {
                // Mobile uses fixed URL sizes and full width, and is 30px shorter when a video
                // name is shown.
                String h = "220";
                if (hasName) {
                    h = "190";
                }
                html = html.replace(replaceHtml, widthStr + "=358&" + heightStr + "=200\" frameborder=\"0\" width=\"100%\" height=\"" + h + "\"");
            }

        }
        else {
            LOGGER.info("视频代码不符合要求,使用默认视频默认图片");
            html = "";
        }
        return html;
    }

    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {

        VideoIframeTemplete f = new VideoIframeTemplete();
        String html = preference.get("columnsUrl");
        String t = preference.get("t");
        String videoName = preference.get("videoName");
        String fromMobile = preference.get("fromMobile");
        boolean hasName = true;
        // The t default is 0.
        if (Strings.isBlank(t)) {
            t = "0";// 0 不自动播放 1 自动播放
        }
        if (Strings.isBlank(videoName)) {
            hasName = false;
            videoName = "";
        }
        // A missing width becomes 0 and a missing height becomes 200; a non-numeric value throws
        // NumberFormatException.
        float sectionWidth = preference.get("sectionWidth") == null ? 0 : Float.parseFloat(preference.get("sectionWidth"));
        float sectionHight = preference.get("height") == null ? 200 : Float.parseFloat(preference.get("height"));

        // 使用默认的边距
        sectionHight = sectionHight - 30;
        if (Strings.isNotBlank(videoName)) {// 减去标题高度
            sectionHight = sectionHight - 30;
        }
        sectionWidth = sectionWidth - 30;

        if (Strings.isNotBlank(html)) {
            // Only the first iframe src decides the handling. A src on another host leaves the
            // snippet unchanged.
            List<String> srcs = getSrcByREG(html);// 比较地址,是否为视频库
            if (!srcs.isEmpty()) {
                String src = srcs.get(0);
                if (src.contains(".myqcloud.")) {
                    html = qqCloudHtml(src, t, html, fromMobile, sectionWidth, sectionHight, "0", hasName);
                }
                else if (src.contains(".qcloud.")) {
                    html = qqCloudHtml(src, t, html, fromMobile, sectionWidth, sectionHight, "1", hasName);
                }
                else if (src.contains(".youku.")) {
                    // Assumes "height=" appears before " src" in the snippet, since the text
                    // between them is replaced.
                    int startIndex = html.indexOf("height=");
                    int endIndex = html.indexOf(" src");
                    String replaceHtml = html.substring(startIndex, endIndex);

                    if (Strings.isBlank(preference.get("fromMobile"))) {
                        // The desktop path removes a further 30 from the width for this host only.
                        sectionWidth = sectionWidth - 30;
                        html = html.replace(replaceHtml, "height=" + sectionHight + " width=" + sectionWidth);
                    }
                    else {
                        html = html.replace(replaceHtml, "height=\"200\" width=\"358\"");
                    }
                }
            }
            else {
                // No iframe in the snippet means an empty URL.
                html = "";
            }
        }
        else {
            html = "";
        }
        f.setVideoName(videoName);
        f.setUrl(html);
        String spaceId = preference.get("spaceId");
        String panelId = preference.get("panelId");
        // isSpaceManager decides whether the settings button is added.
        boolean permission = spaceManager.isSpaceManager(spaceId);
        if (permission) {
            String label = ResourceUtil.getString("section.name.richMedia.label.set");
            String spaceType = preference.get(PortletPropertyContants.PropertyName.spaceType.name());
            String fragmentId = preference.get(PortletPropertyContants.PropertyName.entityId.name());
            String ordinal = preference.get(PortletPropertyContants.PropertyName.ordinal.name());
            String spaceOwnId = preference.get(PortletPropertyContants.PropertyName.ownerId.name());
            String y = preference.get(PortletPropertyContants.PropertyName.y.name());
            String x = preference.get(PortletPropertyContants.PropertyName.x.name());

            // Arguments are concatenated in the fixed order the client dialog expects: panel,
            // label, space type, space, owner, fragment, ordinal, y, x. A missing preference shows
            // up as the text null.
            f.addBottomButton(label, "javascript:vPortal.sectionHandler.videoIframeTemplete.operationDialog('" + panelId + "','" + label + "','"
                    + spaceType + "','" + spaceId + "'," + "'" + spaceOwnId + "','" + fragmentId + "','" + ordinal + "'," + "'" + y + "','" + x
                    + "');", null, "sectionNewIco");
        }
        return f;
    }

    @Override
    public BaseSectionTemplete mProjection(Map<String, String> preference) {

        // 设置为来自移动端的请求,因为移动端的宽度有区别,所以从来源上做区分
        preference.put("fromMobile", "true");
        return projection(preference);
    }

    @Override
    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    /*
     * 使用正则表达式提取所写内容中的所有iframe地址
     */
    private List<String> getSrcByREG(String htmlStr) {
        List<String> src = new ArrayList<String>();
        String img = "";
        Pattern p_image;
        Matcher m_image;
        Matcher m;
        // The outer pattern matches from "<iframe" to a closing '>', case-insensitively. The inner
        // pattern takes the src value up to a quote, '>' or whitespace, so <iframe src="v.html">
        // yields v.html. Every src inside each match is collected in order.
        String regEx_img = "<iframe.*src\\s*=\\s*(.*?)[^>]*?>";
        p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
        m_image = p_image.matcher(htmlStr);
        while (m_image.find()) {
            img = m_image.group();
            m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img);
            while (m.find())
                src.add(m.group(1));
        }
        return src;
    }

    @Override
    public int getHeight(Map<String, String> preference) {
        String heightStr = preference.get(PortletPropertyContants.PropertyName.height.name());
        int height = 200;
        // isDigits rejects null, empty strings, signs and decimals, so any of these falls back to
        // 200.
        if (NumberUtils.isDigits(heightStr)) {
            height = Integer.parseInt(heightStr);
        }
        return height;
    }

    public SpaceManager getSpaceManager() {
        return spaceManager;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }
}
