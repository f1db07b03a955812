/*
 * Mirrors the sign-up answer as nested read-only objects: results, then authorization, search and
 * web. Reaching a token takes getResults().getAuthorization().getAccessToken(). Each step returns
 * null if the answer lacked that part, so every level needs a null check.
 */
package com.galveno.visual_third.model.api;

import java.io.Serializable;

/**
 * 가입 응답: the tokens, the search server (URL and key) and the web page URL.
 */
public class SignUpResponse implements Serializable {
    private Results results;

    public Results getResults() {
        return results;
    }

    public static class Results implements Serializable {
        private Authorization authorization;
        private Search search;
        private Web web;

        public Authorization getAuthorization() {
            return authorization;
        }

        public Search getSearch() {
            return search;
        }

        public Web getWeb() {
            return web;
        }
    }

    /**
     * sdk, accessToken and refreshToken are three separate strings. Nothing here checks or relates
     * them.
     */
    public static class Authorization implements Serializable {
        private String sdk;
        private String accessToken;
        private String refreshToken;

        public String getSdk() {
            return sdk;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }

    /**
     * url and apiKey stay plain strings. Nothing here checks that the address is well formed or
     * that the key is present.
     */
    public static class Search implements Serializable {
        private String url;
        private String apiKey;

        public String getUrl() {
            return url;
        }

        public String getApiKey() {
            return apiKey;
        }
    }

    /**
     * The page address is nested one level deeper than the tokens. It is reached through
     * getResults().getWeb().getUrl().
     */
    public static class Web implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
