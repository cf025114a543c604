/*
 * Carries a title, a content string and a nested Customer payload as one serializable value. Every
 * field is set once in a constructor and only read afterwards, since neither class has setters, so
 * an instance does not change after construction. Both classes implement Serializable and the
 * empty NoProGuard interface. Their toString methods nest, so printing the outer object also
 * prints the payload's eight fields.
 */
package com.rallevel.yzy.bean;

import com.rallevel.yzy.common.NoProGuard;

import java.io.Serializable;

public class GeTuiJsonBean implements Serializable, NoProGuard {
    private String title;
    private String content;
    /**
     * May be null; toString then prints payload=null instead of calling Customer.toString.
     */
    private Customer payload;

    public GeTuiJsonBean(String title, String content, Customer payload) {
        this.title = title;
        this.content = content;
        this.payload = payload;
    }


    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Customer getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "GeTuiJsonBean{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", payload=" + payload +
                '}';
    }

    /**
     * Static nested, so it can be built and serialized without an enclosing GeTuiJsonBean
     * instance.
     */
    public static class Customer implements Serializable, NoProGuard {
        private String summary;
        private String sourceType;
        private String linkUrl;
        private String msgId;
        private String publisher;
        private String source;
        private String firstLinkUrl;


        /**
         * Argument order matters because all eight parameters are Strings: swapping two, such as
         * linkUrl and firstLinkUrl, still compiles but stores the values in the wrong fields.
         */
        public Customer(String summary, String sourceType, String linkUrl, String msgId, String publisher, String source, String firstLinkUrl, String isToDetail) {
            this.summary = summary;
            this.sourceType = sourceType;
            this.linkUrl = linkUrl;
            this.msgId = msgId;
            this.publisher = publisher;
            this.source = source;
            this.firstLinkUrl = firstLinkUrl;
            this.isToDetail = isToDetail;
        }

        public String getSummary() {
            return summary;
        }

        public String getSourceType() {
            return sourceType;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getPublisher() {
            return publisher;
        }

        public String getSource() {
            return source;
        }

        public String getFirstLinkUrl() {
            return firstLinkUrl;
        }

        public String getIsToDetail() {
            return isToDetail;
        }

        /**
         * Declared after the getters, but field order in the class body has no effect here; the
         * constructor assigns it like the other seven.
         */
        private String isToDetail;

        @Override
        public String toString() {
            return "Customer{" +
                    "summary='" + summary + '\'' +
                    ", sourceType='" + sourceType + '\'' +
                    ", linkUrl='" + linkUrl + '\'' +
                    ", msgId='" + msgId + '\'' +
                    ", publisher='" + publisher + '\'' +
                    ", source='" + source + '\'' +
                    ", firstLinkUrl='" + firstLinkUrl + '\'' +
                    ", isToDetail='" + isToDetail + '\'' +
                    '}';
        }
    }
}
