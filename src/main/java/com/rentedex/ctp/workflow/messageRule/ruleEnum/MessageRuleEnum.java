/*
 * Enumerations of message rule types and remind moments. Each constant pairs a stored int key with
 * a resource key for its display label. The static helpers turn an int key back into a label or a
 * constant by scanning every constant.
 */
package com.rentedex.ctp.workflow.messageRule.ruleEnum;

import com.rentedex.ctp.common.i18n.ResourceUtil;

public class MessageRuleEnum {
    public enum MessageRuleType {
        /**
         * Keys 0 to 2 are the values stored in MessageRule.messageType.
         */
        dealNotice(0, "message.rule.dealNotice.label"),//待办提醒
        sendToNotice(1, "message.rule.sendNotice.label"),//已发提醒
        overtimeNotice(2, "message.rule.overTimeNotice.label");//已办超时

        private int key;
        private String text;

        MessageRuleType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        public int getKey() {
            return key;
        }

        /**
         * Changes the key of the shared constant for the whole runtime, which also changes what
         * the int lookups below match.
         */
        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTextI18n() {
            return ResourceUtil.getString(text);
        }

        /**
         * Scans the constants in order and returns the translated label of the first key match; an
         * unmatched key, such as 5, gives an empty string.
         */
        public static String getRuleTypeShow(int key) {
            MessageRuleType[] enums = values();
            if (enums != null) {
                for (MessageRuleType ruleType : enums) {
                    if (ruleType.getKey() == key) {
                        return ResourceUtil.getString(ruleType.getText());
                    }
                }
            }
            return "";
        }

        /**
         * Overload beside the built-in valueOf(String); returns null when no key matches, so
         * valueOf(3) gives null.
         */
        public static MessageRuleType valueOf(int key) {
            MessageRuleType[] enums = values();
            if (enums != null) {
                for (MessageRuleType ruleType : enums) {
                    if (ruleType.getKey() == key) {
                        return ruleType;
                    }
                }
            }
            return null;
        }
    }

    public enum RemindMomentType {
        /**
         * Keys 0 and 1 are the values stored in MessageRule.remindMoment.
         */
        before(0, "message.rule.reminder"), after(1, "message.rule.overTime");

        private int key;
        private String text;

        RemindMomentType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public String getTextI18n() {
            return ResourceUtil.getString(text);
        }

        public void setText(String text) {
            this.text = text;
        }


        /**
         * Same scan as getRuleTypeShow: label on a match, empty string otherwise; this type has no
         * int-to-constant lookup.
         */
        public static String getRemindTypeShow(int key) {
            RemindMomentType[] enums = values();
            if (enums != null) {
                for (RemindMomentType moment : enums) {
                    if (moment.getKey() == key) {
                        return ResourceUtil.getString(moment.getText());
                    }
                }
            }
            return "";
        }
    }

}
