/*
 * Checks that ResourceRepository.sync stores the server's categories, user categories,
 * notification apps and analysis contents. It also checks that sync loads parsing rules into
 * ParserService and records the resource version in PrefManager. A second sync with an unchanged
 * version must fetch no resource again. The test waits on the stored version after the first sync
 * and on the server's count of version requests after the second.
 */
package com.galveno.visual_third.repository;

import android.content.Context;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import galveno.parser.core.ParserService;
import galveno.parser.model.SMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The resource sync: server data lands in the database and the parser, once per version. */
@RunWith(RobolectricTestRunner.class)
public class ResourceRepositoryTest {

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    @Test
    public void syncStoresResourcesAndSkipsUnchangedVersions() throws Exception {
        TestHost.reset();
        final StubServer server = TestHost.startServer();
        Context context = TestHost.context();
        VisualRepository repository = RepositoryHolder.getInstance(context).getVisualRepository();
        repository.saveSDKInfo("test-api-key", "dev", "galveno.provider");
        final PrefManager prefs = PrefManager.getInstance(context);

        RepositoryHolder.getInstance(context).getResourceRepository().sync();
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test treats the stored version reaching 1 as the end of the first sync
                // before checking stored data.
                return prefs.loadIntValue("GALVENO_VISUAL_ANALYSIS_VERSION", 0) == 1;
            }
        });
        assertEquals("반려동물", repository.loadCategory("721010").getLarge());
        assertEquals(1, count(context, "SELECT COUNT(*) FROM USER_CATEGORIES WHERE repCode = ?", "721010"));
        assertEquals(1, count(context, "SELECT COUNT(*) FROM NOTIFICATION_APPS WHERE packageName = ?", "com.sampleapp.delivery2"));
        assertFalse(AnalysisRepository.getInstance(context).loadContents(11).isEmpty());
        // A card SMS now parses to a non-null result, showing the parsing rule reached the parser.
        assertNotNull(ParserService.getInstance(context).parse(new SMS(1,
                "KB국민카드(1234) 승인 홍*동 12,000원 일시불 05/01 12:30 스타벅스 강남점", "15881688", "15881688", "20240501123000", 0)));

        RepositoryHolder.getInstance(context).getResourceRepository().sync();
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A second version request marks the start of the second sync, whose later steps
                // may still be running.
                return server.resource.count("version") == 2;
            }
        });
        // A fixed pause gives any resource fetch after the version check time to arrive, so one
        // that did happen would show in the counts.
        Thread.sleep(300);
        for (String type : new String[]{"category", "notification", "notificationApps", "parsingRule", "analysis"}) {
            // Each resource type was fetched exactly once overall, that is, only by the first
            // sync.
            assertEquals(type, 1, server.resource.count(type));
        }
    }

    private static int count(Context context, String sql, String arg) {
        // Runs a count query with one argument and reads its single cell.
        android.database.Cursor c = RepositoryHolder.getInstance(context).getDb().runQuery(sql, new String[]{arg});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
