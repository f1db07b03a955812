/*
 * Holds one user-facing category as immutable fields. Per the class comment, repCode is a Category
 * large code followed by 1010; for example, large code 03 gives 031010.
 */
package com.galveno.visual_third.entity;

/** One USER_CATEGORIES row: the category the user sees, keyed by its repCode "LL1010". */
public class UserCategory {
    private final int id;
    private final String repCode;
    private final String name;
    private final boolean isExcept;

    public UserCategory(int id, String repCode, String name, boolean isExcept) {
        this.id = id;
        this.repCode = repCode;
        this.name = name;
        this.isExcept = isExcept;
    }

    public int getId() {
        return id;
    }

    public String getRepCode() {
        return repCode;
    }

    public String getName() {
        return name;
    }

    public boolean isExcept() {
        return isExcept;
    }
}
