package com.rentedex.ctp.portal.section.templete;

/**
 * 富媒体（视频）栏目的模板：在 iframe 中放一段视频。
 */
public class VideoIframeTemplete extends IframeTemplete {

    private static final long serialVersionUID = 1L;

    public static final String RESOLVE_FUNCTION = "videoIframeTemplete";

    private String videoName;

    @Override
    public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
