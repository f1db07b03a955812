/*
 * Checks end to end how AnalysisServiceImpl builds its card list. The transactions are stored
 * through VisualRepository, and the content definitions are read from the /stub/analysis.json
 * resource. Each payment is made as a parser transaction dated months back from today, and add
 * also queues the company search answer for it as JSON. merge stores the payments first and then
 * applies the search answers. The test reads three months of transactions as the bridge request
 * does, then checks card order, texts, images and transaction ids. Last it checks the cache rule
 * governed by the static shouldRefresh flag.
 */
package com.galveno.visual_third.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;
import com.galveno.visual_third.model.api.AnalysisResponse;
import com.galveno.visual_third.model.api.SearchCompanyResponse;
import com.galveno.visual_third.model.js.TransactionRequest;
import com.galveno.visual_third.repository.AnalysisRepository;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.util.Mapper;
import com.galveno.visual_third.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The analysis cards as the bridge's getLv0Contents asks for them. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisServiceImplTest {
    private Context context;
    private VisualRepository repository;
    /**
     * Payments and search answers gathered since the last merge; merge does not empty them, so the
     * test clears them before adding more.
     */
    private final ArrayList<galveno.parser.model.Transaction> parsed = new ArrayList<>();
    private final ArrayList<String> searched = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.reset();
        FunctionMap.values.clear();
        FunctionMap.tranIds.clear();
        context = TestHost.context();
        repository = RepositoryHolder.getInstance(context).getVisualRepository();
    }

    @Test
    public void cardsOfTheLastMonths() throws Exception {
        InputStream in = getClass().getResourceAsStream("/stub/analysis.json");
        // The \A delimiter makes Scanner return the whole stream as one token.
        AnalysisResponse response = Utils.fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), AnalysisResponse.class);
        AnalysisRepository.getInstance(context).mergeAnalysis(response.getContents());

        // last month (1), two (2) and three (3) months back, and this month (0); 1 credit, 0 check
        String coffee1 = add("스타벅스", "241110", 4000, 1, 5, 8, 1);
        String coffee2 = add("스타벅스", "241110", 4000, 2, 5, 9, 1);
        String coffee3 = add("스타벅스", "241110", 4000, 3, 5, 7, 1);
        // This month's coffee at 15:00; its id is not among the coffee card's ids, which hold only
        // the three earlier ones.
        add("스타벅스", "241110", 5000, 0, 1, 15, 1);
        String taxi1 = add("카카오택시", "621610", 15000, 1, 5, 8, 0);
        String taxi2 = add("카카오택시", "621610", 15000, 2, 5, 8, 0);
        // A third taxi ride at 22:00; the taxi card's ids and its 30000 (15000 × 2) leave it out.
        add("카카오택시", "621610", 5000, 1, 5, 22, 0);
        String burger1 = add("맥도날드", "221210", 7000, 1, 5, 12, 1);
        String burger2 = add("맥도날드", "221210", 8000, 1, 6, 13, 1);
        // A third restaurant payment with a code other than the burgers' 221210, so fast food is 2
        // of 3, shown as 66.7%.
        add("김밥천국", "221010", 6000, 1, 7, 12, 1);
        String pub1 = add("이자카야", "261310", 30000, 1, 5, 20, 1);
        String pub2 = add("이자카야", "261310", 25000, 1, 6, 21, 1);
        // dwType is overwritten after tran(), which always sets 1, and the salary gets no search
        // answer because it skips add.
        galveno.parser.model.Transaction salary = tran("급여", 3000000, 0, 1, 9, 0);
        salary.dwType = 0;
        merge();

        AnalysisServiceImpl service = new AnalysisServiceImpl(context, "");
        // Set first so the first load builds the cards rather than returning a cached list.
        AnalysisServiceImpl.shouldRefresh = true;
        ArrayList<Analysis> cards = service.loadAnalysisList(load());

        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            // Cards must come in non-increasing categoryPriority.
            if (i > 0) assertTrue(cards.get(i - 1).getCategoryPriority() >= cards.get(i).getCategoryPriority());
            if (cards.get(i).getId() != 181) ids.add(cards.get(i).getId()); // last week's card depends on today
        }
        // 242 (this month's coffee over 300,000) and 262 (alcohol yesterday) fail their conditions;
        // the common cards: last month's top categories (23) and the one with two medium codes (24);
        // Monthly's two fixed cards come last
        assertEquals(Arrays.asList(1, 2, 3, 241, 221, 261, 621, 23, 23, 23, 24, 0, 0), ids);

        Analysis month = find(cards, 1);
        // The only payment this month is the 5000 coffee, shown as 0.5.
        assertEquals(AnalysisHelper.getMonth(0) + "월 지금까지 0.5만원 썼어요", month.getlContent());
        assertEquals("lv0_monthly_down", month.getImage());
        // Credit payments in the three months before this one add up to 88000: coffee 12000,
        // burgers 15000, kimbap 6000 and pubs 55000. The check-card taxis and this month's 5000
        // coffee are left out.
        assertEquals("최근 3개월 신용카드로 8.8만원 썼어요", find(cards, 2).getlContent());
        assertEquals("그날 가장 큰 지출은 스타벅스", find(cards, 3).getmContent());

        Analysis cafe = find(cards, 241);
        // Three coffees of 4000 make 12000, shown as 1.2.
        assertEquals("지난 3개월 아침 커피에 1.2만원 썼어요", cafe.getlContent());
        assertEquals("3개월 동안 커피 3잔, 일주일에 0.2잔 마셨어요", cafe.getmContent());
        assertEquals(ids(coffee1, coffee2, coffee3), sorted(cafe.getTranIds()));

        Analysis food = find(cards, 221);
        assertEquals("음식점 결제 중 패스트푸드가 66.7%", food.getlContent());
        assertEquals("지난 3개월 음식점 3번 중 패스트푸드 2번", food.getmContent());
        assertEquals(ids(burger1, burger2), sorted(food.getTranIds()));

        Analysis alcohol = find(cards, 261);
        // 30000 + 25000 = 55000 for last month's two pub visits.
        assertEquals("지난달 술값은 5.5만원", alcohol.getlContent());
        assertEquals("지난달 술자리 2번, 건강 중시형이에요", alcohol.getmContent());
        assertEquals("lv0_alcohol_type_healthy", alcohol.getImage());
        assertEquals(ids(pub1, pub2), sorted(alcohol.getTranIds()));

        Analysis taxi = find(cards, 621);
        assertEquals("지난 3개월 출근길 택시에 3만원 썼어요", taxi.getlContent());
        assertEquals(ids(taxi1, taxi2), sorted(taxi.getTranIds()));

        Analysis common = find(cards, 24);
        // Last month's burgers and kimbap make 21000, shown as 2.1; that month's 4000 coffee is
        // not counted.
        assertEquals(AnalysisHelper.getMonth(1) + "월 식비에 2.1만원 썼어요", common.getlContent());

        // unchanged until shouldRefresh: a third pub visit shows only after it is set
        parsed.clear();
        searched.clear();
        add("이자카야", "261310", 20000, 1, 8, 20, 1);
        merge();
        // The first load has already reset shouldRefresh to false, so loading again returns the
        // very same list object.
        assertFalse(AnalysisServiceImpl.shouldRefresh);
        assertSame(cards, service.loadAnalysisList(load()));
        AnalysisServiceImpl.shouldRefresh = true;
        ArrayList<Analysis> again = service.loadAnalysisList(load());
        assertNotSame(cards, again);
        assertFalse(AnalysisServiceImpl.shouldRefresh);
        // After the refresh the three pub visits change the type text that two visits gave.
        assertEquals("지난달 술자리 3번, 스트레스 해소이에요", find(again, 261).getmContent());
    }

    private ArrayList<Transaction> load() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added; the request asks for 3 months before it,
        // with callback name cb.
        return repository.loadAnalysisTransactions(new TransactionRequest(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 3, "cb"));
    }

    /** A parsed payment, and the category the company search gives it. */
    private String add(String keyword, String cateCode, double money, int monthsBack, int day, int hour, int cardType) {
        galveno.parser.model.Transaction tran = tran(keyword, money, monthsBack, day, hour, cardType);
        // repCode is the first two digits of the code followed by 1010, so 241110 gives 241010.
        searched.add("{\"identifier\":\"" + tran.identifier + "\",\"classCode\":\"\",\"category\":{\"code\":\"" + cateCode
                + "\",\"repCode\":\"" + cateCode.substring(0, 2) + "1010\"},\"company\":{\"id\":1,\"name\":\"" + keyword
                + "\"},\"keyword\":{\"ori\":\"" + keyword + "\",\"search\":\"" + keyword + "\"}}");
        return tran.identifier;
    }

    private galveno.parser.model.Transaction tran(String keyword, double money, int monthsBack, int day, int hour, int cardType) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -monthsBack);
        date.set(Calendar.DATE, day);
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, 30);
        galveno.parser.model.Transaction tran = new galveno.parser.model.Transaction();
        // The identifier joins keyword, months back, day, hour and amount, so payments differing
        // in any of these stay distinct.
        tran.identifier = keyword + monthsBack + day + hour + money;
        tran.keyword = keyword;
        tran.dwType = 1;
        tran.spentDate = Utils.getStringDateAsYYYYMMddHHmmss(date);
        tran.smsDate = tran.spentDate;
        tran.spentMoney = money;
        tran.sender = "15881688";
        tran.cardType = cardType;
        // The card name follows cardType: 1 for the credit card, anything else for the check card.
        tran.cardName = cardType == 1 ? "신한카드" : "국민체크";
        parsed.add(tran);
        return tran;
    }

    private void merge() {
        // The search answers are applied after the transactions are stored, each carrying the
        // identifier of its payment.
        repository.mergeTransactions(Mapper.toParserTransactions(parsed));
        repository.updateTransactions(Utils.fromJson("{\"results\":[" + TextUtils.join(",", searched) + "]}", SearchCompanyResponse.class));
    }

    private ArrayList<Integer> ids(String... identifiers) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Maps each identifier to the id the repository stored it under, for comparison with a
        // card's ids.
        for (String identifier : identifiers) ids.add(repository.loadTranId(identifier));
        return ids;
    }

    private static ArrayList<Integer> sorted(ArrayList<Integer> ids) {
        // Sorts a copy, so the card's own id list keeps its order.
        ArrayList<Integer> copy = new ArrayList<>(ids);
        Collections.sort(copy);
        return copy;
    }

    private static Analysis find(ArrayList<Analysis> cards, int id) {
        for (Analysis card : cards) if (card.getId() == id) return card;
        // Fails the test naming the missing card id instead of returning null.
        throw new AssertionError("no card " + id);
    }
}
