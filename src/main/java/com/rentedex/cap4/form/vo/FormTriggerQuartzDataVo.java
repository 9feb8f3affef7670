/*
 * Serializable value object carrying a module type, master record id, form id, rights string,
 * member id, locale, list of modified field names and an auto flag. Equality and hashing depend
 * only on masterId. Hash sets or maps of these objects therefore treat two instances with the same
 * masterId as one entry, whatever their other fields hold. Every other member is a plain accessor.
 */
package com.rentedex.cap4.form.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class FormTriggerQuartzDataVo implements Serializable {
        // 模块类型
        private int moduleType;
        // 主表ID
        private Long masterId;
        /**
         * Not part of equals or hashCode, so two objects that differ only here count as equal.
         */
        private Long formId;
        // 权限信息
        private String rightStr;
        // 所属人员
        private Long memberId;
        // 本地化信息
        private Locale locale;
        // 已更改的字段名称
        private List<String> modifiedFields;

        /**
         * The getter is isAuto and the setter setAuto, so bean-style tools see this property as
         * "auto".
         */
        private boolean isAuto;

        public int getModuleType() {
            return moduleType;
        }

        public void setModuleType(int moduleType) {
            this.moduleType = moduleType;
        }

        public Long getMasterId() {
            return masterId;
        }

        public void setMasterId(Long masterId) {
            this.masterId = masterId;
        }

        public Long getFormId() {
            return formId;
        }

        public void setFormId(Long formId) {
            this.formId = formId;
        }

        public String getRightStr() {
            return rightStr;
        }

        public void setRightStr(String rightStr) {
            this.rightStr = rightStr;
        }

        public Long getMemberId() {
            return memberId;
        }

        public void setMemberId(Long memberId) {
            this.memberId = memberId;
        }

        public Locale getLocale() {
            return locale;
        }

        public void setLocale(Locale locale) {
            this.locale = locale;
        }

        public List<String> getModifiedFields() {
            return modifiedFields;
        }

        public void setModifiedFields(List<String> modifiedFields) {
            this.modifiedFields = modifiedFields;
        }

        public boolean isAuto() {
            return isAuto;
        }

        public void setAuto(boolean auto) {
            isAuto = auto;
        }

        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }
            if (this == other) {
                return true;
            }
            // 只对比主表Id
            if (other instanceof FormTriggerQuartzDataVo) {
                FormTriggerQuartzDataVo another = (FormTriggerQuartzDataVo) other;
                // Only masterId is compared. If this object's masterId is null, this line throws
                // NullPointerException; if only the other object's is null, the result is false.
                return this.getMasterId().equals(another.getMasterId());
            } else {
                return false;
            }


        }

    @Override
        public int hashCode() {
            // Matches equals for instances of this class. For example, masterId 5 hashes the
            // string "com.rentedex.cap4.form.vo.FormTriggerQuartzDataVo:5". A null masterId throws
            // NullPointerException.
            String hashStr = this.getClass().getName() + ":" + this.getMasterId().hashCode();
            return hashStr.hashCode();
        }
}
