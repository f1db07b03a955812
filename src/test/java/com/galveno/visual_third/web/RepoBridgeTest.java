/*
 * Drives the visualRepo bridge on the signed-up screen with JSON strings, as the page sends them,
 * and reads each reply through answer. Transactions are inserted, listed by month and by id,
 * updated and deleted. Cards are added, listed and deleted together with their transactions.
 * Categories, stored settings with the report alarm, the month's analysis cards, initialize and
 * sign-out are covered too. Each test ends with a malformed or incomplete call and checks that
 * window.onError names that bridge method.
 */
package com.galveno.visual_third.web;

import android.app.AlarmManager;
import android.content.Context;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** visualRepo as the page calls it: the ledger data and the settings. */
@RunWith(RobolectricTestRunner.class)
public class RepoBridgeTest extends BridgeTestBase {

    /**
     * Dated now so the row falls in the current month queried below. It has card 1, expense and
     * codes 10/10, and the extra fields go last without a leading comma.
     */
    private String tran(String fields) {
        return "{\"cateConfigId\":1,\"date\":\"" + Utils.getStringDateAsYYYYMMddHHmmss(Calendar.getInstance())
                + "\",\"cardId\":1,\"isExpense\":true,\"lCode\":10,\"mCode\":10," + fields + "}";
    }

    @Test
    public void transactionsAreInsertedReadUpdatedAndDeleted() throws Exception {
        VisualInterface.Repo repo = bridge("visualRepo");
        repo.insertTransaction(tran("\"keyword\":\"스타벅스 역삼\",\"amount\":4500,\"callbackJS\":\"inserted\""));
        // The insert answers the new id unquoted, and onTransactionReceived repeats the same id.
        String tranId = answer("inserted");
        assertEquals(tranId, answer("onTransactionReceived"));

        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, so 1 is added to match the request's month.
        repo.getTransactions("{\"year\":" + now.get(Calendar.YEAR) + ",\"month\":" + (now.get(Calendar.MONTH) + 1)
                + ",\"callbackJS\":\"month\"}");
        // The trailing comma keeps an id such as 1 from matching 12.
        assertTrue(answer("month").contains("\"tranId\":" + tranId + ","));

        // the edit is stored, the merchant searched again keeping the chosen category, and the page told
        repo.updateTransaction(tran("\"tranId\":" + tranId + ",\"keyword\":\"스타벅스 역삼\",\"amount\":5000,\"callbackJS\":\"updated\"")
                .replace("\"lCode\":10,\"mCode\":10", "\"lCode\":22,\"mCode\":12"));
        // The reply is a JSON-encoded string, so its double quotes stay after answer strips the
        // call.
        assertEquals("\"success\"", answer("updated"));
        assertEquals(tranId, answer("onTransactionReceived"));
        repo.getTransactionsByIds("{\"tranIds\":[" + tranId + "],\"callbackJS\":\"byIds\"}");
        String byIds = answer("byIds");
        // The amount is serialized as a double (5000.0); the franchise and the medium name show
        // the keyword was searched again and the new codes were kept.
        assertTrue(byIds, byIds.contains("\"amount\":5000.0") && byIds.contains("\"franchise\":\"스타벅스\"")
                && byIds.contains("\"mediumName\":\"패스트푸드\""));

        repo.deleteTransactions("{\"tranIds\":[" + tranId + "],\"callbackJS\":\"deleted\"}");
        assertEquals("\"success\"", answer("deleted"));
        repo.getTransactionsByIds("{\"tranIds\":[" + tranId + "],\"callbackJS\":\"byIds\"}");
        // The deleted row no longer comes back, so the reply holds no tranId.
        assertFalse(answer("byIds").contains("\"tranId\""));

        // A request with no callbackJS has nowhere to answer, so it ends in onError.
        repo.getTransactions("{\"year\":2024,\"month\":5}");
        assertError("getTransactions");
    }

    @Test
    public void cardsAreAddedListedAndDeletedWithTheirTransactions() throws Exception {
        VisualInterface.Repo repo = bridge("visualRepo");
        repo.addPayment("{\"name\":\"우리카드\",\"type\":1,\"callbackJS\":\"added\"}");
        String cardId = answer("added");
        // Points the transaction at the new card, so deleting the card can be checked against it.
        repo.insertTransaction(tran("\"keyword\":\"동네가게\",\"amount\":1000,\"callbackJS\":\"inserted\"")
                .replace("\"cardId\":1", "\"cardId\":" + cardId));
        String tranId = answer("inserted");
        repo.getCards("cards");
        // cardId directly followed by the name ties the added id to this card.
        assertTrue(answer("cards").contains("\"cardId\":" + cardId + ",\"name\":\"우리카드\""));

        repo.deleteCardsByIds("[" + cardId + "]");
        repo.getCards("cards");
        assertFalse(answer("cards").contains("우리카드"));
        repo.getTransactionsByIds("{\"tranIds\":[" + tranId + "],\"callbackJS\":\"byIds\"}");
        // Deleting the card also removed the transaction made on it.
        assertFalse(answer("byIds").contains("\"tranId\""));

        // The card has no name, so adding it fails.
        repo.addPayment("{\"type\":1,\"callbackJS\":\"added\"}");
        assertError("addPayment");
    }

    @Test
    public void categoriesAreListed() throws Exception {
        VisualInterface.Repo repo = bridge("visualRepo");
        repo.getCategories("categories");
        String categories = answer("categories");
        assertTrue(categories.contains("\"repCode\":\"241010\"") && categories.contains("\"mediumName\":\"커피\""));
        // An empty callback name is treated as an error.
        repo.getCategories("");
        assertError("getCategories");
    }

    @Test
    public void settingsAreStoredAndReadBack() throws Exception {
        VisualInterface.Repo repo = bridge("visualRepo");
        // The start day is sent as a string and read back as an int.
        repo.saveStartDay("25");
        assertEquals(25, repo.getStartDay());
        repo.setTranPopup(true);
        assertTrue(repo.shouldShowTranPopup());

        repo.settingNotification("{\"key\":\"weekly\",\"isActive\":true,\"hour\":9}");
        repo.getNotificationSettings("notis");
        String notis = answer("notis");
        // Only weekly was changed; daily still shows disabled at hour 21.
        assertTrue(notis, notis.contains("\"name\":\"weekly\",\"enable\":true,\"hour\":9,"));
        assertTrue(notis, notis.contains("\"name\":\"daily\",\"enable\":false,\"hour\":21,"));
        // the report alarm is scheduled again
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Scheduling happens after the bridge call returns, so the count is polled until exactly
        // one alarm is set.
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarms.getScheduledAlarms().size() == 1;
            }
        });

        // A setting without a key is rejected.
        repo.settingNotification("{\"isActive\":true}");
        assertError("settingNotification");
    }

    @Test
    public void analysisCardsOfTheMonth() throws Exception {
        VisualInterface.Repo repo = bridge("visualRepo");
        repo.getLv0Contents("lv0");
        // No transaction exists yet, so the list of cards is empty.
        assertEquals("{\"lv0s\":[]}", answer("lv0"));
        repo.insertTransaction(tran("\"keyword\":\"스타벅스\",\"amount\":4500,\"callbackJS\":\"inserted\""));
        answer("inserted");
        repo.getLv0Contents("lv0");
        // One transaction this month is enough for at least one analysis card.
        assertTrue(answer("lv0").startsWith("{\"lv0s\":[{"));
        repo.getLv0Contents("");
        assertError("getLv0Contents");
    }

    @Test
    public void initializeSignOutAndSyncStatus() throws Exception {
        VisualInterface.Repo repo = bridge("visualRepo");
        // No sync has happened on a freshly signed-up screen.
        assertEquals("none", repo.getSyncStatus());
        repo.addPayment("{\"name\":\"우리카드\",\"type\":1,\"callbackJS\":\"added\"}");
        answer("added");
        repo.initialize("initialized");
        assertEquals("true", answer("initialized"));
        repo.getCards("cards");
        // initialize cleared the card added before it.
        assertFalse(answer("cards").contains("우리카드"));

        repo.signOut("signedOut");
        assertEquals("true", answer("signedOut"));

        // A null callback makes initialize fail.
        repo.initialize(null);
        assertError("initialize");
    }
}
