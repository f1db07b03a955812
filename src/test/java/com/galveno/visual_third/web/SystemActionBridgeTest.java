package com.galveno.visual_third.web;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.galveno.visual_third.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** visualSystem, visualLog, visualError and visualAction as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class SystemActionBridgeTest extends BridgeTestBase {

    @Test
    public void systemInfoAndNotificationAccess() throws Exception {
        VisualInterface.System system = bridge("visualSystem");
        assertEquals(Build.VERSION.RELEASE, system.getAndroidVersion());
        assertEquals(Build.VERSION.SDK_INT, system.getAndroidVersionCode());
        assertTrue(system.isNetworkConnected());
        assertFalse(system.isNotiEnabled());

        system.goNotiSettings("notiDone");
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("{\"isNotiEnabled\":false}", answer("notiDone"));

        system.startNotiListener("notiDone");
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        system.goNotiSettings("");
        assertError("goNotiSettings");
    }

    @Test
    public void keyMetricsAndPageErrors() throws Exception {
        VisualInterface.Log log = bridge("visualLog");
        log.onKeyMetric("not json");
        assertError("onKeyMetric");

        VisualInterface.Error error = bridge("visualError");
        error.onError("drawChart", "TypeError: 'x' <is> \"undefined\"\n at line 1");
        assertEquals("{\"funcName\":\"drawChart\",\"msg\":\"TypeError: \\u0027x\\u0027 \\u003cis\\u003e \\\"undefined\\\"\\n at line 1\"}",
                answer("onError"));
    }

    @Test
    public void excelExportWritesTheLedgerAndAnswersItsPath() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        VisualInterface.Repo repo = bridge("visualRepo");
        repo.insertTransaction("{\"cateConfigId\":1,\"date\":\"" + Utils.getStringDateAsYYYYMMddHHmmss(Calendar.getInstance())
                + "\",\"cardId\":1,\"isExpense\":true,\"lCode\":10,\"mCode\":10,\"keyword\":\"동네가게\",\"amount\":1000,"
                + "\"callbackJS\":\"inserted\"}");
        answer("inserted");

        VisualInterface.Action action = bridge("visualAction");
        action.exportExcel("exported");
        File file = new File(Utils.fromJson(answer("exported"), String.class));
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals("날짜", sheet.getCell(0, 0).getContents());
        assertEquals("동네가게", sheet.getCell(3, 1).getContents());
        assertEquals("현금", sheet.getCell(4, 1).getContents());

        action.exportExcel("");
        assertError("exportExcel");
    }

    @Test
    public void restoreAnswersItsResult() throws Exception {
        VisualInterface.Action action = bridge("visualAction");
        action.restore("restored");
        assertEquals("true", answer("restored"));
        action.restore(null);
        assertError("restore");
    }

    @Test
    public void smsRecognitionAnswersTheMatchedRule() throws Exception {
        VisualInterface.Action action = bridge("visualAction");
        action.requestSmsRecognition("{\"sender\":\"com.sampleapp.delivery1\",\"msg\":\"[배달의민족] 주문번호 B1234 "
                + "교촌치킨 역삼점 23,000원 결제완료\",\"title\":\"주문이 접수되었습니다\",\"date\":1000,\"callbackJS\":\"recognised\"}");
        String response = answer("recognised");
        assertTrue(response, response.contains("\"id\":\"baeminOrder\"") && response.contains("\"orderNo\":\"B1234\""));

        action.requestSmsRecognition("{\"sender\":\"com.sampleapp.delivery1\",\"callbackJS\":\"recognised\"}");
        assertError("requestSmsRecognition");
    }
}
