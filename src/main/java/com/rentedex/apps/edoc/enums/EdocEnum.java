package com.rentedex.apps.edoc.enums;

/**
 * Enumerations of the official documents.
 */
public class EdocEnum {

    /** the kinds of official documents */
    public enum edocType {
        /** 发文 */
        sendEdoc(0),
        /** 收文 */
        recEdoc(1),
        /** 签报 */
        signReport(2);

        private int key;

        edocType(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }

    /** the kinds of document templates */
    public enum TempleteType {
        /** 正文模板 */
        content(0);

        private int key;

        TempleteType(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }
}
