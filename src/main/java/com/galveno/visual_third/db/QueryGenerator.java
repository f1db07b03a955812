/*
 * Builds SQL SELECT text for local tables of transactions, cards, categories, notifications,
 * currency rates and advertisements by joining padded keyword constants. Several transaction
 * queries share one join of TRANSACTIONS to CARDS, USER_CATEGORIES and CATEGORIES, and many end
 * with COMMON_CONDITION to drop rows flagged isDeleted. Methods with no arguments leave ?
 * placeholders, which the caller binds in the order they appear. Methods with arguments write the
 * values straight into the text. Nothing is stored between calls; each call returns a new string.
 */
package com.galveno.visual_third.db;

import android.text.TextUtils;

import com.galveno.visual_third.model.js.TransactionByIdsRequest;
import com.galveno.visual_third.model.js.TransactionRequest;
import com.galveno.visual_third.util.Utils;

import java.util.ArrayList;
import java.util.List;

public final class QueryGenerator {

    /**
     * The column has no table alias, so in joined queries isDeleted must name only one column
     * across the joined tables.
     */
    private static final String COMMON_CONDITION = "isDeleted = 0 ";
    /**
     * Each keyword is padded with spaces on both sides, so pieces can be joined directly; the
     * extra spaces do not change the SQL.
     */
    public static final String SELECT = " SELECT  ";
    public static final String FROM = " FROM  ";
    public static final String WHERE = " WHERE  ";
    public static final String LIMIT = " LIMIT  ";
    public static final String JOIN = " JOIN  ";
    public static final String ON = " ON  ";
    public static final String AND = " AND  ";
    public static final String IN = " IN  ";
    public static final String GROUP_BY = " GROUP BY  ";
    public static final String ORDER_BY = " ORDER BY  ";

    /**
     * This is the only query here that selects rows with isDeleted = 1 rather than excluding them.
     * It returns only rows that are also synced, and it takes no bound arguments.
     */
    public static String deletedTranIds() {
        return SELECT + "tranId" + FROM + " TRANSACTIONS" + WHERE
                + "isDeleted = 1 " + AND + "isSynced = 1";
    }

    public static String applyAllTran() {

        // The keyword is the only bound argument. LIMIT 1 returns at most one matching row even if
        // several are flagged isUpdateAll.
        String where = "isUpdateAll = 1" + AND + "keyword = ? " + AND + COMMON_CONDITION;
        return SELECT + " * " + FROM + " TRANSACTIONS" + WHERE + where + LIMIT + " 1 ";
    }

    public static String tranId() {
        // One bound argument, the identifier; deleted rows are excluded.
        String where = "identifier= ? " + AND + COMMON_CONDITION;
        return SELECT + "tranId" + FROM + " TRANSACTIONS" + WHERE + where;
    }

    /**
     * fromAt and toAt are inlined without quotes, so each must already be a valid SQL literal.
     * groupBy values 3, 4 and 5 pick a grouping; any other value gives one ungrouped total.
     */
    public static String sum(String fromAt, String toAt, int groupBy) {

        // The range is half-open: a row dated exactly toAt falls in the next period. Cards and
        // user categories marked as excluded are left out, and only dwType 1 rows count.
        String whereCondition = "dwType= 1 " + AND
                + "spentDate >= " + fromAt + "" + AND
                + "spentDate < " + toAt + "" + AND
                + " card.isCardExcept= 0" + AND
                + " userCate.isCateExcept= 0" + AND
                + COMMON_CONDITION;
        String groupColumn = "";
        ArrayList<String> groupTitles = new ArrayList<>();
        // For example, groupBy 4 selects SUM(spentMoney) with ca.largeName and appends GROUP BY
        // tran.userCategoryId, giving one total per user category.
        switch (groupBy) {
            // group by card
            case 3:
                groupColumn = " tran.cardId";
                groupTitles.add(" card.cardName");
                groupTitles.add(" card.cardType");
                break;

            // group by user category
            case 4:
                groupColumn = " tran.userCategoryId";
                groupTitles.add(" ca.largeName");
                break;

            // group by keyword
            case 5:
                groupColumn = " tran.keyword";
                groupTitles.add(" tran.keyword");
                break;
        }
        // The leading comma appears only when there are titles. Groups 3 and 4 are built as "
        // card.cardName" and " card.cardType", which give ", card.cardName, card.cardType"; an
        // unknown groupBy leaves only the SUM column.
        String groupTitle = (groupTitles.size() == 0) ? "" : "," + TextUtils.join(",", groupTitles);

        String query = SELECT + " SUM(spentMoney) " + groupTitle +
                FROM + " TRANSACTIONS AS tran " +
                JOIN + " CARDS AS card " +
                ON + " tran.cardId= card.cId" +
                JOIN + " USER_CATEGORIES  AS userCate " +
                ON + " tran.userCategoryId= userCate.ucId" +
                JOIN + " CATEGORIES  AS ca " +
                ON + " tran.categoryCode= ca.cateCode" +
                WHERE + whereCondition;
        // groupColumn stays empty for an unrecognised groupBy, so no GROUP BY is added and the SUM
        // covers every matching row.
        if (!TextUtils.isEmpty(groupColumn)) {
            query += GROUP_BY + groupColumn;
        }
        return query;
    }

    /**
     * Same filter as the grouped variant, but the two dates are bound as placeholders, start first
     * and end second. It joins only CARDS and USER_CATEGORIES, because no category column is
     * selected.
     */
    public static String sum() {

        String whereCondition = "dwType= 1 " + AND
                + "spentDate>= ? " + AND
                + "spentDate< ? " + AND
                + " card.isCardExcept= 0" + AND
                + " userCate.isCateExcept= 0" + AND
                + COMMON_CONDITION;

        return SELECT + " SUM(spentMoney)" +
                FROM + " TRANSACTIONS AS tran " +
                JOIN + " CARDS AS card " +
                ON + " tran.cardId= card.cId" +
                JOIN + " USER_CATEGORIES  AS userCate " +
                ON + " tran.userCategoryId= userCate.ucId" +
                WHERE + whereCondition;
    }

    public static String transaction() {

        // No joins and no bound arguments; it returns every row not flagged deleted.
        return SELECT + " * " +
                FROM + " TRANSACTIONS" +
                WHERE + COMMON_CONDITION;
    }

    /**
     * The ids are inlined as a comma list, for example 2 and 5 give cardId IN (2,5). Unlike
     * transaction(), this query does not add COMMON_CONDITION, so deleted rows are returned too.
     */
    public static String transactionByCardIds(List<Integer> cardIds) {

        return SELECT + " * " +
                FROM + " TRANSACTIONS" +
                WHERE + "cardId IN (" + TextUtils.join(",", cardIds) + ")";
    }

    public static String failedSearchTransaction() {

        // Selects rows flagged for a retried search that the user has not edited. No isDeleted
        // filter is applied.
        String whereCondition = "shouldRetrySearch= 1" + AND + "isUserUpdate = 0";
        return SELECT + " * " +
                FROM + " TRANSACTIONS AS tran " +
                JOIN + " CARDS AS card " +
                ON + " tran.cardId= card.cId" +
                JOIN + " USER_CATEGORIES  AS userCate " +
                ON + " tran.userCategoryId= userCate.ucId" +
                JOIN + " CATEGORIES  AS ca " +
                ON + " tran.categoryCode= ca.cateCode" +
                WHERE + whereCondition;
    }

    public static String joinedTransaction(TransactionByIdsRequest transactionRequest) {

        // The string form of each id is inlined, so ids 3 and 7 give tranId IN (3,7).
        String whereCondition = "tranId IN (" + TextUtils.join(",",transactionRequest.getTranIds()) + ")" + AND
                +COMMON_CONDITION;
        return SELECT + " * " +
                FROM + " TRANSACTIONS AS tran " +
                JOIN + " CARDS AS card " +
                ON + " tran.cardId= card.cId" +
                JOIN + " USER_CATEGORIES  AS userCate " +
                ON + " tran.userCategoryId= userCate.ucId" +
                JOIN + " CATEGORIES  AS ca " +
                ON + " tran.categoryCode= ca.cateCode" +
                WHERE + whereCondition;
    }

    public static String joinedTransaction(TransactionRequest transactionRequest) {

        // Element 0 is used as the inclusive start and element 1 as the exclusive end. Both are
        // wrapped in single quotes below.
        String[] dates = Utils.getDateRange(transactionRequest.getYear(), transactionRequest.getMonth(), transactionRequest.getBefore(), transactionRequest.getStartDay());
        String whereCondition = "spentDate>= '" + dates[0] + "'" + AND
                + "spentDate < '" + dates[1] + "' ";
        // -1 means no filter on dwType; any other value is inlined as an equality test.
        if (transactionRequest.getDwType() != -1) {
            whereCondition += AND + "dwType = " + transactionRequest.getDwType();
        }
        // -1 likewise skips the exclusion filter; otherwise the row's user category must have that
        // isCateExcept value.
        if (transactionRequest.getExceptType() != -1) {
            whereCondition += AND + " userCate.isCateExcept= " + transactionRequest.getExceptType();
        }

        // Added last, so the deleted-row filter is ANDed after whichever optional filters were
        // added.
        whereCondition += AND + COMMON_CONDITION;
        return SELECT + " * " +
                FROM + " TRANSACTIONS AS tran " +
                JOIN + " CARDS AS card " +
                ON + " tran.cardId= card.cId" +
                JOIN + " USER_CATEGORIES  AS userCate " +
                ON + " tran.userCategoryId= userCate.ucId" +
                JOIN + " CATEGORIES  AS ca " +
                ON + " tran.categoryCode= ca.cateCode" +
                WHERE + whereCondition;
    }

    public static String joinedTransaction() {

        // One bound argument, the tranId; the joins add the card and category columns to that row.
        String whereCondition = "tranId = ?";
        whereCondition += AND + COMMON_CONDITION;
        return SELECT + " * " +
                FROM + " TRANSACTIONS AS tran " +
                JOIN + " CARDS AS card " +
                ON + " tran.cardId= card.cId" +
                JOIN + " USER_CATEGORIES  AS userCate " +
                ON + " tran.userCategoryId= userCate.ucId" +
                JOIN + " CATEGORIES  AS ca " +
                ON + " tran.categoryCode= ca.cateCode" +
                WHERE + whereCondition;
    }

    /**
     * There is no WHERE clause, so deleted rows are included. Rows come newest first by spentDate.
     */
    public static String allTransactions() {
        return SELECT + " * " +
                FROM + " TRANSACTIONS AS tran " +
                JOIN + " CARDS AS card " +
                ON + " tran.cardId= card.cId" +
                JOIN + " USER_CATEGORIES  AS userCate " +
                ON + " tran.userCategoryId= userCate.ucId" +
                JOIN + " CATEGORIES  AS ca " +
                ON + " tran.categoryCode= ca.cateCode" +
                ORDER_BY + " tran.spentDate DESC ";
    }

    public static String notSyncedTransactions() {
        // Rows with companyId 0 are skipped, and deleted rows are not filtered out. LIMIT 30 caps
        // each result, so a caller needs repeated calls to reach every unsynced row.
        String whereCondition = "isSynced= 0 "  + AND + "companyId != 0 ";
        return SELECT + " * " +
                FROM + " TRANSACTIONS AS tran " +
                JOIN + " CARDS AS card " +
                ON + " tran.cardId= card.cId" +
                JOIN + " USER_CATEGORIES  AS userCate " +
                ON + " tran.userCategoryId= userCate.ucId" +
                JOIN + " CATEGORIES  AS ca " +
                ON + " tran.categoryCode= ca.cateCode" +
                WHERE + whereCondition +
                LIMIT + " 30 ";
    }

    public static String card() {

        return SELECT + " * " +
                FROM + " CARDS";
    }

    public static String senderTransactionByIds(List<String> ids) {
        ArrayList<String> newIds = new ArrayList<>();
        // A null id becomes the text 'null' through String.valueOf rather than raising an error.
        for (String id : ids) {
            // quotes inside an id are doubled so it stays one SQL literal
            newIds.add("'" + String.valueOf(id).replace("'", "''") + "'");
        }

        // For ids a and b'c the clause reads tran_identifier IN ('a','b''c').
        return SELECT + " * " +
                FROM + " SENDER_TRANSACTIONS " +
                WHERE + "tran_identifier" + IN + "("+ TextUtils.join(",", newIds) +")";
    }

    public static String cardId() {

        // Three placeholders, bound in order as cardName, cardType and cardSubType; the query
        // returns only cId.
        String whereCondition = "cardName = ? " + AND
                + "cardType = ?" + AND
                + "cardSubType = ?";
        return SELECT + "cId" + FROM + " CARDS" +
                WHERE + whereCondition;
    }

    public static String category() {
        return SELECT + " * " +
                FROM + " CATEGORIES ";
    }

    public static String categoryByMedium() {
        return SELECT + " * " +
                FROM + " CATEGORIES " +
                GROUP_BY + " substr( cateCode, 1, 4)";
    }

    public static String categoryByCode() {
        String whereCondition = "cateCode= ?" ;
        return SELECT + " * " +
                FROM + " CATEGORIES " +
                WHERE + whereCondition;
    }


    public static String userCategory() {
        return SELECT + " * " +
                FROM + " USER_CATEGORIES ";
    }

    public static String userCategoryByCode() {
        // Looks up the ucId for one bound repCode.
        String whereCondition = "repCode= ?" ;
        return SELECT + "ucId" +
                FROM + " USER_CATEGORIES " +
                WHERE + whereCondition;
    }

    public static String contents() {
        return SELECT + " * " +
                FROM + " CONTENTS";
    }

    public static String conditions() {
        return SELECT + " * " +
                FROM + " CONDITIONS";
    }

    public static String currency() {

        // Two placeholders, bound as the source currency and then the target currency.
        String whereCondition = "currency_from= ?" + AND
                + "currency_to= ?";

        return SELECT + "*" +
                FROM + " CURRENCY " +
                WHERE + whereCondition;
    }

    public static String isActive() {
        // LIKE lets a bound value containing % or _ match by pattern rather than exactly; the
        // query returns only noti_enable.
        String whereCondition = "noti_name like ? ";
        return SELECT + "noti_enable" +
                FROM + " NOTIFICATIONS " +
                WHERE + whereCondition;
    }

    public static String notification() {
        return SELECT + "*" +
                FROM + " NOTIFICATIONS ";
    }

    public static String notificationById() {
        String whereCondition = "noti_id_pk = ?";
        return SELECT + "*" +
                FROM + " NOTIFICATIONS " +
                WHERE + whereCondition;
    }

    public static String notificationByName() {
        String whereCondition = "noti_name like ?";
        return SELECT + "*" +
                FROM + " NOTIFICATIONS " +
                WHERE + whereCondition;
    }

    public static String notification(boolean enabled) {
        // The flag is inlined as 1 or 0 rather than bound.
        int value = enabled ? 1 : 0;
        String whereCondition = "noti_enable=" + value;
        return SELECT + "*" +
                FROM + " NOTIFICATIONS " +
                WHERE + whereCondition;
    }

    public static String advertisement(int id) {
        // The int is inlined directly into the filter.
        String whereCondition = "adId=" + id;
        return SELECT + " * " +
                FROM + " ADVERTISEMENTS " +
                WHERE + whereCondition;
    }

    public static String advertisement() {
        // Rows with adId 0 are left out, and the rest come highest adPriority first.
        String whereCondition = "adId!=0";
        return SELECT + " * " +
                FROM + " ADVERTISEMENTS " +
                WHERE + whereCondition +
                ORDER_BY + "adPriority" + " DESC ";
    }

    public static String notificationApp() {
        // Every row, with the highest priority first.
        return SELECT + "*" +
                FROM + " NOTIFICATION_APPS " +
                ORDER_BY + "priority DESC ";
    }
}
