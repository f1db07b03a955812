/*
 * Checks VisualRepository's sign-up and transaction upload against the StubServer. Sign-up stores
 * tokens in SecretKeyManager, stores the web and search URLs in PrefManager, and sends user info.
 * TestHost.signUp returns 0 on success, 1 when the server refuses and 2 when it cannot be reached.
 * The upload test merges parsed transactions and applies search results. It then uploads three
 * times through sync, which waits on a TestHost.NetworkResult: once refused, once with expired
 * tokens, and once after every row was sent.
 */
package com.galveno.visual_third.repository;

import android.content.Context;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.manager.SecretKeyManager;
import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.SearchCompanyResponse;
import com.galveno.visual_third.model.parser.Transaction;
import com.galveno.visual_third.stub.server.StubServer;
import com.galveno.visual_third.util.Mapper;
import com.galveno.visual_third.util.Utils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign-up and upload through VisualRepository against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndSyncTest {
    private StubServer server;
    private VisualRepository repository;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        server = TestHost.startServer();
        context = TestHost.context();
        repository = RepositoryHolder.getInstance(context).getVisualRepository();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    @Test
    public void signUpStoresTokensUrlsAndUserInfo() throws Exception {
        assertEquals(0, TestHost.signUp());
        SecretKeyManager keys = SecretKeyManager.getInstance(context);
        assertFalse(keys.getKey("GALVENO_VISUAL_ACCESS_TOKEN").isEmpty());
        assertFalse(keys.getKey("GALVENO_VISUAL_REFRESH_TOKEN").isEmpty());
        PrefManager prefs = PrefManager.getInstance(context);
        // Both URLs are the server's base URL with a path appended.
        assertEquals(server.getBaseUrl() + "web/", prefs.loadStringValue("GALVENO_VISUAL_WEB_URL", ""));
        assertEquals(server.getBaseUrl() + "search/", prefs.loadStringValue("GALVENO_VISUAL_SEARCH_URL", ""));
        assertEquals("user-1", repository.getUid());
        // The server must hold user info for user-1 that includes gender.
        assertEquals("female", server.api.userInfo.get("user-1").get("gender").getAsString());
    }

    @Test
    public void signUpReportsServerAndNetworkErrors() throws Exception {
        // refuse makes the server reject sign-up, giving 1; once the server is stopped the call
        // cannot connect, giving 2.
        server.api.refuse = true;
        assertEquals(1, TestHost.signUp());
        TestHost.stopServer();
        assertEquals(2, TestHost.signUp());
        // Neither failure leaves the user joined.
        assertFalse(repository.isJoined());
    }

    @Test
    public void uploadRefreshesExpiredTokensAndSendsEachRowOnce() throws Exception {
        assertEquals(0, TestHost.signUp());
        // a row that fails (no card name) and a search result without a category are skipped, not the rest
        ArrayList<galveno.parser.model.Transaction> parsed = parsed("tran-0", "카드없음", "tran-1", "스타벅스 강남점", "tran-2", "동네가게");
        // The null card name is what makes this row fail.
        parsed.get(0).cardName = null;
        ArrayList<Transaction> transactions = Mapper.toParserTransactions(parsed);
        repository.mergeTransactions(transactions);
        // The search response is round-tripped through JSON so a field can be removed before
        // updateTransactions applies it.
        JsonObject answer = Utils.fromJson(Utils.toJson(repository.searchCompany(new SearchCompanyRequest(Mapper.toSearchTransaction(transactions)))), JsonObject.class);
        // The first search result loses its category.
        answer.getAsJsonArray("results").get(0).getAsJsonObject().remove("category");
        repository.updateTransactions(Utils.fromJson(answer.toString(), SearchCompanyResponse.class));

        // a refused upload is not marked synced
        server.api.refuse = true;
        // The refused upload must return false and leave the rows unsynced, so the next upload
        // sends them again.
        assertFalse(sync());
        server.api.refuse = false;

        // expired tokens: the upload refreshes them on the 401 and is sent again
        server.api.expireTokens();
        assertTrue(sync());
        // Two of the three rows reach the server, and tran-1 arrives with its searched category.
        assertEquals(2, server.api.count());
        assertEquals("241110", server.api.transactions.get("tran-1").get("categoryCode").getAsString());

        // the rows are marked synced: nothing is sent again
        server.api.transactions.clear();
        // Clearing the server's record means any row sent now would be counted, and the count
        // stays 0.
        assertTrue(sync());
        assertEquals(0, server.api.count());
    }


    private boolean sync() throws Exception {
        // syncTransactions reports through this result, and await blocks until it answers and
        // returns its success flag.
        TestHost.NetworkResult result = new TestHost.NetworkResult();
        repository.syncTransactions(result);
        return result.await();
    }

    private ArrayList<galveno.parser.model.Transaction> parsed(String... idAndKeyword) {
        ArrayList<galveno.parser.model.Transaction> list = new ArrayList<>();
        for (int i = 0; i < idAndKeyword.length; i += 2) {
            galveno.parser.model.Transaction tran = new galveno.parser.model.Transaction();
            tran.identifier = idAndKeyword[i];
            tran.keyword = idAndKeyword[i + 1];
            // Every row is a withdrawal from a type-1 card with the same card name and sender.
            tran.dwType = galveno.parser.constants.Constants.DWType.WITHDRAW.ordinal();
            // The index i (0, 2, 4) is appended to the time and added to the amount so the rows
            // differ; for example, the second row gets spentMoney 5002.
            tran.spentDate = "2024050112000" + i;
            tran.smsDate = tran.spentDate;
            tran.spentMoney = 5000 + i;
            tran.sender = "15881688";
            tran.cardName = "KB국민카드";
            tran.cardType = 1;
            list.add(tran);
        }
        return list;
    }

}
