// Stand-in for the Facebook SDK's ShareHashtag: a hashtag attached to shared content.
package com.facebook.share.model;

public class ShareHashtag {

    private String hashtag;

    public String getHashtag() {
        return hashtag;
    }

    public static class Builder {

        private final ShareHashtag tag = new ShareHashtag();

        public Builder setHashtag(String hashtag) {
            tag.hashtag = hashtag;
            return this;
        }

        /**
         * Later setters alter this instance; the SDK copies.
         */
        public ShareHashtag build() {
            return tag;
        }
    }
}
