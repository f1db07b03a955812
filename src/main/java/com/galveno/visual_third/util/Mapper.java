/*
 * Static converters that move transactions, cards, categories and analyses between the stored
 * entities and the models used by the page, the parser, the analysis step and the server. Each
 * method walks its input list once and returns a new list in the same order, with one element per
 * input element. The exception is toSearchTransaction, which can drop elements. An empty input
 * gives an empty list.
 */
package com.galveno.visual_third.util;

import android.content.Context;

import com.galveno.visual_third.entity.Card;
import com.galveno.visual_third.entity.Category;
import com.galveno.visual_third.entity.JoinedTransaction;
import com.galveno.visual_third.entity.Transaction;
import com.galveno.visual_third.entity.UserCategory;
import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.TransactionRequest;
import com.galveno.visual_third.model.js.Cards;
import com.galveno.visual_third.model.js.CategoryInfo;
import com.galveno.visual_third.model.js.Transactions;

import java.util.ArrayList;
import java.util.HashMap;

/** Conversions between the stored entities and the page, parser, analysis and server models. */
public final class Mapper {
    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private Mapper() {
    }

    /** ownerMap: identifier → reported by the owner's own payment app. */
    public static ArrayList<Transactions.Transaction> toJsTransactions(Context context, ArrayList<JoinedTransaction> joinedTransactions, HashMap<String, Boolean> ownerMap) {
        ArrayList<Transactions.Transaction> transactions = new ArrayList<>();
        for (JoinedTransaction joined : joinedTransactions) {
            // A transaction whose identifier is missing from ownerMap, or maps to null, is marked
            // as not the owner's.
            Boolean isOwner = ownerMap.get(joined.getTransaction().getIdentifier());
            transactions.add(new Transactions.Transaction(joined.getTransaction(), joined.getCard(), joined.getCategory(),
                    isOwner != null && isOwner));
        }
        return transactions;
    }

    public static ArrayList<com.galveno.visual_third.model.analysis.Transaction> toAnalysisTran(ArrayList<JoinedTransaction> joinedTransactions) {
        ArrayList<com.galveno.visual_third.model.analysis.Transaction> transactions = new ArrayList<>();
        for (JoinedTransaction joined : joinedTransactions) {
            // Unlike toJsTransactions, this mapping carries no owner flag.
            transactions.add(new com.galveno.visual_third.model.analysis.Transaction(joined.getTransaction(), joined.getCard(), joined.getCategory()));
        }
        return transactions;
    }

    /**
     * Copies each Analysis field by field into the page's Lv0, keeping the order of the input
     * list.
     */
    public static ArrayList<com.galveno.visual_third.model.js.Lv0Info.Lv0> toLv0s(ArrayList<com.galveno.visual_third.model.analysis.Analysis> analyses) {
        ArrayList<com.galveno.visual_third.model.js.Lv0Info.Lv0> lv0s = new ArrayList<>();
        for (com.galveno.visual_third.model.analysis.Analysis analysis : analyses) {
            lv0s.add(new com.galveno.visual_third.model.js.Lv0Info.Lv0(analysis.getId(), analysis.getImage(), analysis.getLabel(),
                    analysis.getlContent(), analysis.getmContent(), analysis.getTranIds(), analysis.getCategoryPriority()));
        }
        return lv0s;
    }

    public static ArrayList<TransactionRequest.Transaction> toApiTransactions(ArrayList<JoinedTransaction> joinedTransactions) {
        ArrayList<TransactionRequest.Transaction> transactions = new ArrayList<>();
        for (JoinedTransaction joined : joinedTransactions) {
            Transaction tran = joined.getTransaction();
            // The card type comes from the joined card, so each joined transaction needs a card.
            // Deleted transactions are sent with their deleted flag rather than being left out.
            transactions.add(new TransactionRequest.Transaction(tran.getIdentifier(), tran.getKeyword(), tran.getCompanyId(),
                    tran.getCategoryCode(), tran.getSpentMoney(), tran.getSpentDate(), tran.getDwType(),
                    joined.getCard().getType(), tran.isDeleted()));
        }
        return transactions;
    }

    public static ArrayList<Cards.Card> toJsCards(ArrayList<Card> cards) {
        ArrayList<Cards.Card> jsCards = new ArrayList<>();
        for (Card card : cards) {
            jsCards.add(new Cards.Card(card.getId(), card.getName(), card.getType(), card.getSubType(), card.isExcept()));
        }
        return jsCards;
    }

    public static ArrayList<CategoryInfo.ServerCategory> toJsCategories(ArrayList<Category> categories) {
        ArrayList<CategoryInfo.ServerCategory> jsCategories = new ArrayList<>();
        for (Category category : categories) {
            // substring(2) drops the first two characters of the large-medium code, so "ABCD"
            // becomes "CD"; a code shorter than two characters throws.
            jsCategories.add(new CategoryInfo.ServerCategory(category.getCode(), category.getLargeCode(),
                    category.getLargeMediumCode().substring(2), category.getLarge(), category.getMedium()));
        }
        return jsCategories;
    }

    public static ArrayList<CategoryInfo.UserCategory> toJsUserCategories(ArrayList<UserCategory> userCategories) {
        ArrayList<CategoryInfo.UserCategory> jsCategories = new ArrayList<>();
        for (UserCategory category : userCategories) {
            // The third value is the first two characters of getRepCode(), so "ABCD" gives "AB"; a
            // code shorter than two characters throws.
            jsCategories.add(new CategoryInfo.UserCategory(category.getId(), category.getRepCode(),
                    category.getRepCode().substring(0, 2), category.getName(), category.isExcept()));
        }
        return jsCategories;
    }

    public static ArrayList<com.galveno.visual_third.model.parser.Transaction> toParserTransactions(ArrayList<galveno.parser.model.Transaction> parsedTransactions) {
        ArrayList<com.galveno.visual_third.model.parser.Transaction> transactions = new ArrayList<>();
        for (galveno.parser.model.Transaction parsed : parsedTransactions) {
            transactions.add(new com.galveno.visual_third.model.parser.Transaction(parsed));
        }
        return transactions;
    }

    /** Transactions the search cannot take (no spent date) are left out. */
    public static ArrayList<SearchCompanyRequest.Transaction> toSearchTransaction(ArrayList<com.galveno.visual_third.model.parser.Transaction> transactions) {
        ArrayList<SearchCompanyRequest.Transaction> searchTransactions = new ArrayList<>();
        for (com.galveno.visual_third.model.parser.Transaction tran : transactions) {
            try {
                // A ParameterException drops only that transaction: it is logged at debug level
                // and the loop goes on. The result can then be shorter than the input, and
                // positions no longer match between the two lists.
                searchTransactions.add(new SearchCompanyRequest.Transaction(tran.getParsedTransaction()));
            } catch (ParameterException e) {
                Utils.LOGD("toSearchTransaction", e.toString());
            }
        }
        return searchTransactions;
    }
}
