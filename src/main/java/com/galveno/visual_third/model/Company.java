/*
 * Holds one company record as plain serializable data. Every field is set once by the
 * thirteen-argument constructor and read back through getters. With no setters, a Company does not
 * change after it is built. TranCompany carries a list of these next to its transactions and
 * errors.
 */
package com.galveno.visual_third.model;

import java.io.Serializable;

public class Company implements Serializable {
    /**
     * isAccurate is an int, not a boolean, so any int value is stored and returned as given.
     */
    private int isAccurate;
    private int franchiseId;
    private double companyLatitude;  // 위도
    private double companyLongitude; // 경도
    private int companyId;
    private String companyTitle; // 회사명
    private String companyTel;   // 회사 전화번호
    private int categoryCode;
    private int dwType;
    private String companyAddress; // 주소
    private String franchise; // 프렌차이즈 정보
    private String identifier;
    private String largeCategory;

    /**
     * Arguments are stored in declaration order with no checks, so null strings and out-of-range
     * coordinates pass through unchanged. Latitude and longitude are both doubles, so swapping
     * them still compiles.
     */
    public Company(int isAccurate, int franchiseId, double companyLatitude, double companyLongitude, int companyId, String companyTitle, String companyTel, int categoryCode, int dwType, String companyAddress, String franchise, String identifier, String largeCategory) {
        this.isAccurate = isAccurate;
        this.franchiseId = franchiseId;
        this.companyLatitude = companyLatitude;
        this.companyLongitude = companyLongitude;
        this.companyId = companyId;
        this.companyTitle = companyTitle;
        this.companyTel = companyTel;
        this.categoryCode = categoryCode;
        this.dwType = dwType;
        this.companyAddress = companyAddress;
        this.franchise = franchise;
        this.identifier = identifier;
        this.largeCategory = largeCategory;
    }

    public int getIsAccurate() {
        return isAccurate;
    }

    public int getFranchiseId() {
        return franchiseId;
    }

    public double getCompanyLatitude() {
        return companyLatitude;
    }

    public double getCompanyLongitude() {
        return companyLongitude;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyTitle() {
        return companyTitle;
    }

    public String getCompanyTel() {
        return companyTel;
    }

    public int getCategoryCode() {
        return categoryCode;
    }

    public int getDwType() {
        return dwType;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getFranchise() {
        return franchise;
    }

    public String getIdentifier() {
        return identifier;
    }


    public String getLargeCategory() {
        return largeCategory;
    }
}
