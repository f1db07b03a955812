/*
 * Holds the company search answer as nested read-only parts: the result list, and for each entry
 * its identifier, class code, category, company and keyword. No field is set by this code, so
 * every value comes from the answer.
 */
package com.galveno.visual_third.model.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 회사명 검색 결과: for each transaction sent, its company, category and search keyword.
 */
public class SearchCompanyResponse implements Serializable {
    private ArrayList<TranCompany> results;

    public ArrayList<TranCompany> getResults() {
        return results;
    }

    /**
     * Each nested part may be absent from the answer. Its getter then returns null, so callers
     * must check before reading deeper.
     */
    public static class TranCompany implements Serializable {
        private String identifier;
        private String classCode;
        private Category category;
        private Company company;
        private Keyword keyword;

        public String getIdentifier() {
            return identifier;
        }

        public String getClassCode() {
            return classCode;
        }

        public Category getCategory() {
            return category;
        }

        public Company getCompany() {
            return company;
        }

        public Keyword getKeyword() {
            return keyword;
        }
    }

    /**
     * code and repCode are two separate strings; this class does not relate one to the other.
     */
    public static class Category implements Serializable {
        private String code;
        private String repCode;

        public String getCode() {
            return code;
        }

        public String getRepCode() {
            return repCode;
        }
    }

    /**
     * id is a primitive, so a missing id reads as 0 rather than null.
     */
    public static class Company implements Serializable {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * ori and search are two separate strings; nothing here derives one from the other.
     */
    public static class Keyword implements Serializable {
        private String ori;
        private String search;

        public String getOri() {
            return ori;
        }

        public String getSearch() {
            return search;
        }
    }
}
