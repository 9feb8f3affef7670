/*
 * Carries one layout and the portlets placed in it as a plain bean with getters and setters only.
 * portletList is stored and returned as the same list object, so it is null until set and nothing
 * here sorts it by portletOrder.
 */
package com.rentedex.ctp.portal.portlet.bo;

import java.util.List;

public class PortalDeskLayoutBo{

    private Long id;
        private Long layoutName;

        private Integer layoutOrder;

        private List<PortalDeskPortletBo> portletList;


        public Integer getLayoutOrder() {
            return layoutOrder;
        }

        public void setLayoutOrder(Integer layoutOrder) {
            this.layoutOrder = layoutOrder;
        }

        public List<PortalDeskPortletBo> getPortletList() {
            return portletList;
        }

        public void setPortletList(List<PortalDeskPortletBo> portletList) {
            this.portletList = portletList;
        }

        public Long getLayoutName() {
            return layoutName;
        }

        public void setLayoutName(Long layoutName) {
            this.layoutName = layoutName;
        }



        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }
}
