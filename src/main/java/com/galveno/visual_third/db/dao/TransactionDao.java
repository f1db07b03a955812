/*
 * Reads and writes rows of the TRANSACTIONS table through one shared Db wrapper. QueryGenerator
 * builds the SQL for reads, and the ReaderContract table helpers turn cursor rows into entities.
 * Each read runs a query and walks the cursor from its first row until it is past the last row,
 * closing it in finally. A read returns an empty list, null or 0 when the cursor is null, has no
 * rows or a SQLiteException is thrown; the three-argument getSum is the one read that hands back
 * an open cursor. Writes fill ContentValues and call insert, insertOnReplace, update or delete,
 * and catch any Exception. Several writes set isSynced to 0 (local edits, deletes, retries), while
 * sync inserts and updateSyncedTransactions set it to 1.
 */
package com.galveno.visual_third.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.galveno.visual_third.db.Db;
import com.galveno.visual_third.db.QueryGenerator;
import com.galveno.visual_third.db.ReaderContract;
import com.galveno.visual_third.entity.Card;
import com.galveno.visual_third.entity.Category;
import com.galveno.visual_third.entity.JoinedTransaction;
import com.galveno.visual_third.entity.Transaction;
import com.galveno.visual_third.entity.UserCategory;
import com.galveno.visual_third.model.api.SearchCompanyResponse;
import com.galveno.visual_third.model.js.InsertTransactionRequest;
import com.galveno.visual_third.model.js.TransactionByIdsRequest;
import com.galveno.visual_third.model.js.TransactionRequest;
import com.galveno.visual_third.model.js.UpdateTransactionRequest;
import com.galveno.visual_third.model.parser.MigrationCard;
import com.galveno.visual_third.model.parser.SyncTransaction;
import com.galveno.visual_third.util.Utils;

import java.util.ArrayList;
import java.util.List;

import galveno.parser.constants.Constants;

public class TransactionDao {
    /**
     * The only state the DAO holds; every method goes through this Db, so all queries and writes
     * share its connection handling.
     */
    private final Db db;

    public TransactionDao(Db db) {
        this.db = db;
    }

    // The returned cursor is left open; the caller has to close it.
    public Cursor getSum(String fromAt, String toAt, int groupBy) {
        // If runQuery throws SQLiteException, the catch leaves cursor as null and the method falls
        // through to return it, so callers must check for null before reading from or closing it.
        String query = QueryGenerator.sum(fromAt, toAt, groupBy);
        Cursor cursor = null;
        try {
            cursor = db.runQuery(query);
            return cursor;
        } catch (SQLiteException e) {

        }
        return cursor;
    }


    /**
     * Returns the single numeric value of the sum query for the date range, or 0 when the cursor
     * is null, has no row or a SQLiteException occurs.
     */
    public double getSum(String fromAt, String toAt) {
        double spentMoney = 0;
        String query = QueryGenerator.sum();
        Cursor cursor = null;
        try {
            // The two dates are bound positionally, fromAt first and toAt second, so their order
            // must match the placeholders in QueryGenerator.sum().
            String[] params = {fromAt, toAt};
            cursor = db.runQuery(query, params);
            if (cursor == null || !cursor.moveToFirst())
                return spentMoney;
            // Only column 0 of the first row is read; extra rows or columns are ignored.
            spentMoney = cursor.getDouble(0);
        } catch (SQLiteException e) {

        } finally {
            // Runs on the early return too, so the cursor is closed whether or not a row was
            // found.
            if (cursor != null)
                cursor.close();
        }
        return spentMoney;
    }

    /**
     * Looks up a transaction's numeric id by its identifier string; 0 means either no matching row
     * or a SQLiteException, and callers cannot tell these apart.
     */
    public int loadTranId(String identifier) {
        int tranId = 0;
        String query = QueryGenerator.tranId();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(query, new String[]{identifier});
            if (cursor == null || !cursor.moveToFirst())
                return tranId;
            tranId = cursor.getInt(0);
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return tranId;
    }

    /**
     * Collects column 0 of every row the deleted-ids query returns, in cursor order; the list is
     * empty when there are no rows or the query fails.
     */
    public ArrayList<Integer> loadDeletedTranIds() {
        ArrayList<Integer> tranIds = new ArrayList<>();
        String query = QueryGenerator.deletedTranIds();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(query);
            if (cursor == null || !cursor.moveToFirst())
                return tranIds;
            // moveToFirst has already placed the cursor on row one, so the loop reads the current
            // row before advancing; calling moveToNext first would skip that row.
            while (!cursor.isAfterLast()) {
                tranIds.add(cursor.getInt(0));
                cursor.moveToNext();
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tranIds;
    }

    /**
     * Builds a Transaction from the first matching row only, even if more rows match the
     * identifier; returns null when nothing matches.
     */
    public Transaction loadApplyAllTran(String identifier) {
        Transaction tran = null;
        String query = QueryGenerator.applyAllTran();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(query, new String[]{identifier});
            if (cursor == null || !cursor.moveToFirst())
                return tran;
            tran = ReaderContract.TransactionsTable.populateModel(cursor);
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tran;
    }

    public JoinedTransaction loadJoinedTransaction(int id) {
        JoinedTransaction joinedTransaction = null;
        String query = QueryGenerator.joinedTransaction();
        Cursor cursor = null;
        try {
            // The int id is turned into a string because runQuery takes its bind arguments as a
            // String array.
            cursor = db.runQuery(query, new String[]{id + ""});
            if (cursor == null || !cursor.moveToFirst())
                return joinedTransaction;

            // The same current joined row is passed to four populateModel helpers, which together
            // make one JoinedTransaction holding the transaction, its card, its user category and
            // its category.
            Transaction tran = ReaderContract.TransactionsTable.populateModel(cursor);
            UserCategory userCategory = ReaderContract.UserCategoryTable.populateModel(cursor);
            Card card = ReaderContract.CardTable.populateModel(cursor);
            Category category = ReaderContract.CategoryTable.populateModel(cursor);
            joinedTransaction = new JoinedTransaction(tran, card, userCategory, category);
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return joinedTransaction;
    }

    /**
     * The filter in TransactionRequest is built into the SQL text by QueryGenerator, so runQuery
     * gets no bind arguments; every result row becomes one JoinedTransaction in cursor order.
     */
    public ArrayList<JoinedTransaction> loadJoinedTransactions(TransactionRequest data) {
        ArrayList<JoinedTransaction> joinedTransactions = new ArrayList<>();
        String query = QueryGenerator.joinedTransaction(data);
        Cursor cursor = null;
        try {
            cursor = db.runQuery(query);
            JoinedTransaction joinedTransaction = null;
            if (cursor == null || !cursor.moveToFirst())
                return joinedTransactions;

            while (!cursor.isAfterLast()) {
                Transaction tran = ReaderContract.TransactionsTable.populateModel(cursor);
                UserCategory userCategory = ReaderContract.UserCategoryTable.populateModel(cursor);
                Card card = ReaderContract.CardTable.populateModel(cursor);
                Category category = ReaderContract.CategoryTable.populateModel(cursor);
                joinedTransaction = new JoinedTransaction(tran, card, userCategory, category);
                joinedTransactions.add(joinedTransaction);
                cursor.moveToNext();
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return joinedTransactions;
    }

    /**
     * Works the same way as the TransactionRequest overload; only the query differs, built from
     * the requested ids.
     */
    public ArrayList<JoinedTransaction> loadJoinedTransactions(TransactionByIdsRequest data) {
        ArrayList<JoinedTransaction> joinedTransactions = new ArrayList<>();
        String query = QueryGenerator.joinedTransaction(data);
        Cursor cursor = null;
        try {
            cursor = db.runQuery(query);
            JoinedTransaction joinedTransaction = null;
            if (cursor == null || !cursor.moveToFirst())
                return joinedTransactions;

            while (!cursor.isAfterLast()) {
                Transaction tran = ReaderContract.TransactionsTable.populateModel(cursor);
                UserCategory userCategory = ReaderContract.UserCategoryTable.populateModel(cursor);
                Card card = ReaderContract.CardTable.populateModel(cursor);
                Category category = ReaderContract.CategoryTable.populateModel(cursor);
                joinedTransaction = new JoinedTransaction(tran, card, userCategory, category);
                joinedTransactions.add(joinedTransaction);
                cursor.moveToNext();
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return joinedTransactions;
    }

    /**
     * Same row mapping as the other joined loads, over the rows chosen by
     * QueryGenerator.notSyncedTransactions().
     */
    public ArrayList<JoinedTransaction> loadNotSyncedTransactions() {
        ArrayList<JoinedTransaction> joinedTransactions = new ArrayList<>();
        String query = QueryGenerator.notSyncedTransactions();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(query);
            JoinedTransaction joinedTransaction = null;
            if (cursor == null || !cursor.moveToFirst())
                return joinedTransactions;

            while (!cursor.isAfterLast()) {
                Transaction tran = ReaderContract.TransactionsTable.populateModel(cursor);
                UserCategory userCategory = ReaderContract.UserCategoryTable.populateModel(cursor);
                Card card = ReaderContract.CardTable.populateModel(cursor);
                Category category = ReaderContract.CategoryTable.populateModel(cursor);
                joinedTransaction = new JoinedTransaction(tran, card, userCategory, category);
                joinedTransactions.add(joinedTransaction);
                cursor.moveToNext();
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return joinedTransactions;
    }

    /**
     * Loads every row of the all-transactions query as a full JoinedTransaction; an empty list can
     * mean no rows or a SQLiteException.
     */
    public ArrayList<JoinedTransaction> loadJoinedTransactions() {
        ArrayList<JoinedTransaction> joinedTransactions = new ArrayList<>();
        String query = QueryGenerator.allTransactions();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(query);
            JoinedTransaction joinedTransaction = null;
            if (cursor == null || !cursor.moveToFirst())
                return joinedTransactions;

            while (!cursor.isAfterLast()) {
                Transaction tran = ReaderContract.TransactionsTable.populateModel(cursor);
                UserCategory userCategory = ReaderContract.UserCategoryTable.populateModel(cursor);
                Card card = ReaderContract.CardTable.populateModel(cursor);
                Category category = ReaderContract.CategoryTable.populateModel(cursor);
                joinedTransaction = new JoinedTransaction(tran, card, userCategory, category);
                joinedTransactions.add(joinedTransaction);
                cursor.moveToNext();
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return joinedTransactions;
    }

    /**
     * Returns the ids of transactions that match any of the given card ids, in cursor order; an
     * empty list is returned on no match or a query failure.
     */
    public List<Integer> findTransactionIdsByCardIds(List<Integer> cardIds) {
        ArrayList<Integer> tranIds = new ArrayList<>();
        String query = QueryGenerator.transactionByCardIds(cardIds);
        Cursor cursor = null;
        try {
            cursor = db.runQuery(query);
            if (cursor == null || !cursor.moveToFirst())
                return tranIds;

            while (!cursor.isAfterLast()) {
                // A whole Transaction is populated even though only getId() is kept.
                Transaction tran = ReaderContract.TransactionsTable.populateModel(cursor);
                tranIds.add(tran.getId());
                cursor.moveToNext();
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return tranIds;
    }


    /**
     * Each row yields a JoinedTransaction with only the transaction and card filled in.
     */
    public ArrayList<JoinedTransaction> loadFailedSearchTransactions() {
        ArrayList<JoinedTransaction> trans = new ArrayList<>();
        String query = QueryGenerator.failedSearchTransaction();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(query);
            if (cursor == null || !cursor.moveToFirst())
                return trans;
            while (!cursor.isAfterLast()) {
                Transaction tran = ReaderContract.TransactionsTable.populateModel(cursor);
                Card card = ReaderContract.CardTable.populateModel(cursor);
                // User category and category are passed as null here, so code reading these
                // results must not expect them.
                JoinedTransaction data = new JoinedTransaction(tran, card, null, null);
                trans.add(data);
                cursor.moveToNext();
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return trans;
    }

    /**
     * Writes one parsed transaction through insertOnReplace, taking most fields from
     * getParsedTransaction() and the card, user category, category code and amount from the
     * wrapper; any exception is caught and nothing is returned.
     */
    public void mergeTransaction(com.galveno.visual_third.model.parser.Transaction tran) {
        try {
            ContentValues values = new ContentValues();
            values.put("identifier", tran.getParsedTransaction().identifier);
            values.put("cardId", tran.getCardId());
            values.put("userCategoryId", tran.getUserCateId());
            values.put("categoryCode", tran.getCategoryCode());
            values.put("spentDate", tran.getParsedTransaction().spentDate);
            values.put("finishDate", tran.getParsedTransaction().finishDate);
            values.put("spentLatitude", tran.getParsedTransaction().spentLatitude);
            values.put("spentLongitude", tran.getParsedTransaction().spentLongitude);
            // Two amounts are kept: spentMoney from the wrapper's getSpentMoney() and
            // oriSpentMoney from the parsed transaction's own spentMoney.
            values.put("spentMoney", tran.getSpentMoney());
            values.put("oriSpentMoney", tran.getParsedTransaction().spentMoney);
            values.put("installmentCount", tran.getParsedTransaction().installmentCount);
            // the single "㈜" sign is stored spelled out as "(주)"
            values.put("keyword", tran.getParsedTransaction().keyword.replace("㈜", "(주)"));
            // searchKeyword starts equal to keyword; the company-search updates below may later
            // overwrite it with the search result.
            values.put("searchKeyword", tran.getParsedTransaction().keyword.replace("㈜", "(주)"));
            values.put("repeatType", 0);
            values.put("currency", tran.getParsedTransaction().currency);
            values.put("dwType", tran.getParsedTransaction().dwType);
            values.put("sender", tran.getParsedTransaction().sender);
            // fullSms is always stored as an empty string here, and repeatType as 0.
            values.put("fullSms", "");
            values.put("smsDate", tran.getParsedTransaction().smsDate);
            values.put("smsType", tran.getParsedTransaction().smsType);
            values.put("regId", tran.getParsedTransaction().regId);
            values.put("isOffset", tran.getParsedTransaction().isOffset);
            values.put("memo", tran.getParsedTransaction().memo);
            db.insertOnReplace("TRANSACTIONS", values);
        } catch (Exception e) {
        }
    }
    /**
     * Adds a transaction entered by hand and returns the new row id cast to int, or 0 if an
     * exception is caught.
     */
    public int insertTransaction(InsertTransactionRequest insertTran) {
        try {
            ContentValues values = new ContentValues();
            values.put("userCategoryId", insertTran.getCateConfigId());
            // A fresh identifier comes from Utils.getIdentifier() instead of from the request, so
            // identifier-based updates can match this row.
            values.put("identifier", Utils.getIdentifier());
            // The single request date fills both smsDate and spentDate.
            values.put("smsDate", insertTran.getDate());
            values.put("smsType", Constants.SMSType.SMS.ordinal());
            values.put("keyword", insertTran.getKeyword());
            values.put("spentMoney", insertTran.getAmount());
            values.put("cardId", insertTran.getCardId());
            values.put("installmentCount", insertTran.getInstallmentCnt());
            values.put("spentDate", insertTran.getDate());
            values.put("memo", insertTran.getMemo());
            // isCustom 1 marks the row as hand-entered, and isSynced 0 leaves it waiting to be
            // synced.
            values.put("isCustom", 1);
            values.put("dwType", insertTran.isExpense() ? Constants.DWType.WITHDRAW.ordinal() : Constants.DWType.DEPOSIT.ordinal());
            values.put("isSynced", 0);

            // category code = large code + middle code + "10"
            String categoryCode = String.valueOf(insertTran.getlCode()) + String.valueOf(insertTran.getmCode()) + "10";
            // For example lCode 4 and mCode 2 give "4" + "2" + "10" = "4210"; nothing is padded,
            // so lCode 12 and mCode 3 give "12310".
            values.put("categoryCode", categoryCode);
            // db.insert returns a long row id, which is narrowed to int for callers.
            return (int) db.insert("TRANSACTIONS", values);
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Stores a transaction received from sync under the given card and user category, returning
     * the insertOnReplace row id as int, or 0 after logging a caught exception.
     */
    public int insertTransaction(SyncTransaction data, int cardId, int userCateId) {
        try {
            ContentValues values = new ContentValues();
            values.put("identifier", data.identifier);
            values.put("finishDate", data.finishDate);
            // Synced rows carry no location, so latitude and longitude are stored as -1.
            values.put("spentLatitude", -1);
            values.put("spentLongitude", -1);
            values.put("repeatType", 0);
            values.put("currency", data.currency);
            values.put("sender", data.sender);
            values.put("fullSms", "");
            values.put("isOffset", data.isOffset);
            values.put("userCategoryId", userCateId);
            values.put("keyword", data.keyword);
            values.put("oriSpentMoney", data.oriSpentMoney);
            values.put("spentMoney", data.spentMoney);
            values.put("cardId", cardId);
            values.put("installmentCount", data.installmentCount);
            values.put("spentDate", data.spentDate);
            values.put("isCustom", data.isCustom);
            values.put("dwType", data.dwType);
            // isSynced is 1 because the row came from sync, unlike the hand-entered insert above.
            values.put("isSynced", 1);
            values.put("categoryCode", data.categoryCode);
            long row = db.insertOnReplace("TRANSACTIONS", values);
            // The row id, identifier, spent date and the full ContentValues are written to the
            // debug log after each insert.
            Utils.LOGD("insertTransaction","row : " + row );
            Utils.LOGD("insertTransaction","identifier : " + data.identifier );
            Utils.LOGD("insertTransaction","spentDate: " + data.spentDate );
            Utils.LOGD("insertTransaction","values : "+values.toString());
            return (int) row;
        } catch (Exception e) {
            Utils.LOGD("insertTransaction","iException: "+e.toString() );
        }
        return 0;
    }


    /**
     * Sets isSynced to 1 on every row whose identifier is in the list.
     */
    public void updateSyncedTransactions(ArrayList<String> updateTranIds) {
        try {
            ContentValues values = new ContentValues();
            values.put("isSynced", 1);
            // placeholders makes one "?" per identifier, and the list is passed as the matching
            // bind arguments, so both must come from the same list size.
            db.update("TRANSACTIONS", values,
                    "identifier IN (" + placeholders(updateTranIds.size()) + ")",
                    updateTranIds.toArray(new String[0]));
        } catch (Exception e) {

        }
    }

    /**
     * Builds a comma-separated run of "?" marks; for example count 3 gives "?,?,?", and count 0
     * gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0)
                sb.append(',');
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Sets shouldRetrySearch to 1 or 0 for the listed identifiers.
     */
    public void updateRetryTransactions(ArrayList<String> updateTranIds, boolean shouldRetrySearch) {
        try {
            ContentValues values = new ContentValues();
            values.put("shouldRetrySearch", shouldRetrySearch ? 1 : 0);
            // Only a retry request also clears isSynced; passing false leaves each row's isSynced
            // as it was.
            if (shouldRetrySearch)
                values.put("isSynced", 0);
            db.update("TRANSACTIONS", values,
                    "identifier IN (" + placeholders(updateTranIds.size()) + ")",
                    updateTranIds.toArray(new String[0]));

        } catch (Exception e) {

        }
    }


    /**
     * Moves the transaction with the card's identifier to card.cardId and logs how many rows
     * changed, or logs the caught exception.
     */
    public void updateTransactionCard(MigrationCard card) {
        try {
            ContentValues values = new ContentValues();
            values.put("cardId", card.cardId);
            long row = db.update("TRANSACTIONS", values,
                    "identifier= ?", new String[]{card.identifier + ""});
            Utils.LOGD("updateTransactionCard", "row" + row);

        } catch (Exception e) {
            Utils.LOGD("updateTransactionCard", "e" + e);
        }
    }

    public void updateTransaction(UpdateTransactionRequest updateTran) {
        try {
            ContentValues values = new ContentValues();
            values.put("userCategoryId", updateTran.getCateConfigId());
            values.put("keyword", updateTran.getKeyword());
            values.put("spentMoney", updateTran.getAmount());
            values.put("cardId", updateTran.getCardId());
            values.put("installmentCount", updateTran.getInstallmentCnt());
            values.put("spentDate", updateTran.getDate());
            values.put("memo", updateTran.getMemo());
            values.put("dwType", updateTran.isExpense() ? Constants.DWType.WITHDRAW.ordinal() : Constants.DWType.DEPOSIT.ordinal());
            // isUpdateAll records whether the request asked for all transactions to change; this
            // method itself still updates only the row with this tranId.
            values.put("isUpdateAll", updateTran.isAll() ? 1 : 0);
            values.put("isSynced", 0);

            // category code = large code + middle code + "10"
            String categoryCode = String.valueOf(updateTran.getlCode()) + String.valueOf(updateTran.getmCode()) + "10";
            values.put("categoryCode", categoryCode);

            // The tranId number is written straight into the where text, so no bind arguments are
            // passed.
            db.update("TRANSACTIONS", values,
                    "tranId= " + updateTran.getTranId(), null);

        } catch (Exception e) {

        }
    }


    /**
     * Applies a company-search result to the one transaction with the result's identifier, setting
     * category, franchise, company id, class code and both keywords.
     */
    public void updateTransaction(SearchCompanyResponse.TranCompany tranCompany, int cateId) {
        try {
            ContentValues values = new ContentValues();
            values.put("userCategoryId", cateId);
            values.put("categoryCode", tranCompany.getCategory().getCode());
            values.put("franchise", tranCompany.getCompany().getName());
            values.put("companyId", tranCompany.getCompany().getId());
            values.put("classCode", tranCompany.getClassCode());
            values.put("searchKeyword", tranCompany.getKeyword().getSearch());
            values.put("keyword", tranCompany.getKeyword().getOri());

            db.update("TRANSACTIONS", values,
                    "identifier= ?", new String[]{tranCompany.getIdentifier() + ""});

        } catch (Exception e) {

        }
    }

    /**
     * Applies a company-search result to every transaction whose keyword equals the result's
     * original keyword, not only to one identifier.
     */
    public void updateTransactionByKeyword(SearchCompanyResponse.TranCompany tranCompany, int cateId) {
        try {
            ContentValues values = new ContentValues();
            values.put("userCategoryId", cateId);
            values.put("categoryCode", tranCompany.getCategory().getCode());
            values.put("franchise", tranCompany.getCompany().getName());
            values.put("companyId", tranCompany.getCompany().getId());
            // classCode is written only when the result has a non-empty one, so matched rows keep
            // their existing classCode otherwise.
            if(!TextUtils.isEmpty(tranCompany.getClassCode()))
                values.put("classCode", tranCompany.getClassCode());
            values.put("searchKeyword", tranCompany.getKeyword().getSearch());
            values.put("keyword", tranCompany.getKeyword().getOri());

            // The match uses the same getOri() value that is written to keyword, so the keyword of
            // matched rows stays unchanged.
            db.update("TRANSACTIONS", values,
                    "keyword= ?", new String[]{tranCompany.getKeyword().getOri()});

        } catch (Exception e) {

        }
    }

    /**
     * Marks the given tranIds as deleted and unsynced instead of removing them.
     */
    public void updateDeletedTransactionById(Integer[] results) {
        try {
            ContentValues values = new ContentValues();
            values.put("isDeleted", 1);
            values.put("isSynced", 0);
            // The ids are joined into the SQL text, for example [4, 7] gives "tranId IN (4,7) ".
            String whereClause = "tranId IN (" + TextUtils.join(",", results) + ") ";
            db.update("TRANSACTIONS", values,
                    whereClause, null);
        } catch (Exception e) {

        }
    }

    /**
     * Sets isDeleted 1 and isSynced 0 with a null where clause and null arguments, so unlike the
     * by-id version no tranId filter is given.
     */
    public void updateDeletedTransactions() {
        try {
            ContentValues values = new ContentValues();
            values.put("isDeleted", 1);
            values.put("isSynced", 0);
            db.update("TRANSACTIONS", values, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * Removes the listed tranIds through db.delete, unlike the update methods above that only set
     * isDeleted; ids are joined into the where text the same way, for example [3, 9] gives "tranId
     * IN (3,9) ".
     */
    public void deleteTransactions(ArrayList<Integer> ids) {
        try {
            String whereClause = "tranId IN (" + TextUtils.join(",", ids) + ") ";
            db.delete("TRANSACTIONS", whereClause, null);
        } catch (Exception e) {

        }
    }
}
