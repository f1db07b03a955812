/*
 * Holds one transaction as nineteen immutable fields, filled in once by the constructor and read
 * through getters, with no setters. It points to its card by cardId, to its user category by
 * userCategoryId and to its category by categoryCode, and JoinedTransaction carries it alongside
 * those rows. The identifier is the key that ties it to SenderTransaction rows and to the card
 * migration.
 */
package com.galveno.visual_third.entity;

/** One TRANSACTIONS row. Dates are "yyyyMMddHHmmss". */
public class Transaction {
    private final int id;
    /**
     * Key shared with SenderTransaction.identifier; the card migration pairs parsed identifiers
     * with new card ids.
     */
    private final String identifier;
    /**
     * Id of a Card row; the card migration can point a stored row at a different card.
     */
    private final int cardId;
    /**
     * Id of the UserCategory row the transaction is filed under, kept apart from categoryCode.
     */
    private final int userCategoryId;
    /**
     * Six-digit Category code whose first two and first four digits give the large and medium
     * groups, as in Category.getLargeCode and getLargeMediumCode.
     */
    private final String categoryCode;
    /**
     * Fixed-width fourteen-digit form, so two dates compare in time order as plain strings.
     */
    private final String spentDate;
    private final double spentLatitude;
    private final double spentLongitude;
    private final double spentMoney;
    private final double oriSpentMoney;
    private final int installmentCount;
    private final String keyword;
    private final String currency;
    private final int dwType;
    private final String memo;
    private final boolean isCustom;
    private final boolean isDeleted;
    private final String franchise;
    private final int companyId;

    /**
     * Takes all nineteen columns by position. Neighbours share types, for example the four doubles
     * and the six ints, so swapped arguments still compile; match the order to the field list.
     */
    public Transaction(int id, String identifier, int cardId, int userCategoryId, String categoryCode, String spentDate,
                       double spentLatitude, double spentLongitude, double spentMoney, double oriSpentMoney,
                       int installmentCount, String keyword, String currency, int dwType, String memo, boolean isCustom,
                       boolean isDeleted, String franchise, int companyId) {
        this.id = id;
        this.identifier = identifier;
        this.cardId = cardId;
        this.userCategoryId = userCategoryId;
        this.categoryCode = categoryCode;
        this.spentDate = spentDate;
        this.spentLatitude = spentLatitude;
        this.spentLongitude = spentLongitude;
        this.spentMoney = spentMoney;
        this.oriSpentMoney = oriSpentMoney;
        this.installmentCount = installmentCount;
        this.keyword = keyword;
        this.currency = currency;
        this.dwType = dwType;
        this.memo = memo;
        this.isCustom = isCustom;
        this.isDeleted = isDeleted;
        this.franchise = franchise;
        this.companyId = companyId;
    }

    public int getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getUserCategoryId() {
        return userCategoryId;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getSpentDate() {
        return spentDate;
    }

    public double getSpentLatitude() {
        return spentLatitude;
    }

    public double getSpentLongitude() {
        return spentLongitude;
    }

    public double getSpentMoney() {
        return spentMoney;
    }

    public double getOriSpentMoney() {
        return oriSpentMoney;
    }

    public int getInstallmentCount() {
        return installmentCount;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCurrency() {
        return currency;
    }

    /** galveno DWType ordinal: 0 deposit, 1 withdraw (spending). */
    public int getDwType() {
        return dwType;
    }

    public String getMemo() {
        return memo;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public String getFranchise() {
        return franchise;
    }

    public int getCompanyId() {
        return companyId;
    }
}
