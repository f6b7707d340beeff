/*
 * Holds the enums and header names used to build forwarded messages; the string values of
 * ContentFormat and InvokeMode are what is sent.
 */
package com.huawei.sqm.southapi.forward.setting;

/**
 * RestForwardDefine
 *
 */
public class RestForwardDefine {

    /**
     * RestMethod
     */
    public enum RestMethod {
        GET, POST, PATCH, PUT, DELETE
    }

    /**
     * ContentFormat
     */
    public enum ContentFormat {
        /**
         * getValue returns the lowercase text placed in a message, so XML gives "xml".
         */
        XML("xml"), JSON("json");

        private final String value;

        ContentFormat(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * InvokeMode
     */
    public enum InvokeMode {
        /**
         * SYNC_MODE is sent as "sync" and ASYNC_MODE as "async".
         */
        SYNC_MODE("sync"), ASYNC_MODE("async");

        private final String value;

        InvokeMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Http Header Field
     */
    public interface HeaderField {

        /**
         * Used both for the header of the outer post and as keys in the inner message's header
         * JSON.
         */
        String CONTENT_TYPE_KEY = "Content-Type";

        String JSON_CONTENT_TYPE = "application/json";

        String XML_CONTENT_TYPE = "application/xml";

        String ACCEPT = "Accept";
    }

    /**
     * protocal
     */
    public enum RestProtocal {
        HTTP, HTTPS;
    }

}
