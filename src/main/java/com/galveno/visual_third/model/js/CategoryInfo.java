/*
 * Packs two category lists for the page in one answer: server categories, built from codes and
 * names, and user categories, built from a config id and a flag. Both nested types are set only
 * through their constructors and expose no getters.
 */
package com.galveno.visual_third.model.js;

import java.io.Serializable;
import java.util.ArrayList;

/** The categories answered to the page: the server's (by cateCode) and the user's (by cateConfigId). */
public class CategoryInfo implements Serializable {
    private ArrayList<ServerCategory> categories;
    private ArrayList<UserCategory> userCategories;

    /**
     * Both lists are stored as passed, not copied.
     */
    public CategoryInfo(ArrayList<ServerCategory> categories, ArrayList<UserCategory> userCategories) {
        this.categories = categories;
        this.userCategories = userCategories;
    }

    public static class ServerCategory implements Serializable {
        private String code;
        private String lCode;
        private String mCode;
        private String largeName;
        private String mediumName;

        /**
         * code, lCode and mCode are strings here, while InsertTransactionRequest takes lCode and
         * mCode as ints. A caller moving values between the two must convert the type.
         */
        public ServerCategory(String code, String lCode, String mCode, String largeName, String mediumName) {
            this.code = code;
            this.lCode = lCode;
            this.mCode = mCode;
            this.largeName = largeName;
            this.mediumName = mediumName;
        }
    }

    /**
     * cateConfigId matches the kind of id that InsertTransactionRequest.cateConfigId takes, so the
     * page can send back the id of the user category it picked.
     */
    public static class UserCategory implements Serializable {
        private int cateConfigId;
        private String repCode;
        private String lCode;
        private String name;
        private boolean isExcept;

        public UserCategory(int cateConfigId, String repCode, String lCode, String name, boolean isExcept) {
            this.cateConfigId = cateConfigId;
            this.repCode = repCode;
            this.lCode = lCode;
            this.name = name;
            this.isExcept = isExcept;
        }
    }
}
