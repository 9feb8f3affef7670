package com.rentedex.ctp.portal.magnettemplete;

import java.util.List;

public class MagnetTempleteConfig {

    private List<MagnetStyle> shortcutStyleList;
    private List<MagnetStyle> groupStyleList;

    public List<MagnetStyle> getShortcutStyleList() {
        return shortcutStyleList;
    }

    public void setShortcutStyleList(List<MagnetStyle> shortcutStyleList) {
        this.shortcutStyleList = shortcutStyleList;
    }

    public List<MagnetStyle> getGroupStyleList() {
        return groupStyleList;
    }

    public void setGroupStyleList(List<MagnetStyle> groupStyleList) {
        this.groupStyleList = groupStyleList;
    }

}
