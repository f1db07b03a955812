/*
 * Checks the rules that analysis cards are built on, using the static FunctionMap tables. setUp
 * clears these tables and seeds them with two amounts under keys 900 and 901 and a text under 902.
 * Conditions go through AnalysisHelper.isSatisfied. Content definitions are merged as JSON into
 * AnalysisRepository and turned into cards by FactoryAnalysis. Period filters get hospital
 * payments dated relative to today's midnight. The date helper moves the Calendar it is given, so
 * the order of its calls within one expression sets each date.
 */
package com.galveno.visual_third.analysis;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.entity.Card;
import com.galveno.visual_third.entity.Category;
import com.galveno.visual_third.entity.Condition;
import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Result;
import com.galveno.visual_third.model.analysis.Transaction;
import com.galveno.visual_third.model.api.AnalysisResponse;
import com.galveno.visual_third.repository.AnalysisRepository;
import com.galveno.visual_third.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the cards rest on: conditions, the driver of the contents, the period windows. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisRulesTest {
    @Before
    public void setUp() {
        TestHost.reset();
        // FunctionMap keeps its figures in static maps, so they must be emptied here or an earlier
        // test's values would leak in.
        FunctionMap.values.clear();
        FunctionMap.tranIds.clear();
        FunctionMap.values.put(900, new Result(12000, FunctionMap.LV0));
        FunctionMap.values.put(901, new Result(30000, FunctionMap.LV0));
        FunctionMap.values.put(902, new Result("스타벅스"));
    }

    @Test
    public void conditionsPutTheStandardOnTheLeft() {
        // Read as standard, operator, figure: 0 < 12000 holds, and 12000 <= 12000 holds on the
        // boundary.
        assertTrue(holds("900", "<", "0"));
        assertTrue(holds("900", "<=", "12000"));
        assertTrue(holds("900,901", "function*>", "3")); // 12000 * 3 > 30000
        assertTrue(holds("902", "isEmpty", "0")); // standard 0: the figure has a value
        // Key 903 is never seeded, so isEmpty with standard 0 fails for it.
        assertFalse(holds("903", "isEmpty", "0"));
        assertFalse(holds("903", "<", "-1")); // no figure: never holds
        assertFalse(holds("902", "<", "0")); // a text is no number
    }

    @Test
    public void aCardNeedsAllItsConditionsAndEveryFigureOfItsTexts() {
        // Content 1 passes both conditions (0 < 12000 and 12000 <= 12000). Content 2 fails because
        // 20000 < 12000 is false. Content 3 prints the unseeded figure 903. Content 4 has lCode
        // 22, not the 24 asked for. So only content 1 becomes a card.
        merge("{'id':1,'lCode':24,'categoryPriority':5,'lContent':'커피 %s','lFuncKeys':'900','mContent':'m','mFuncKeys':'none',"
                + "'image':'902','rawKeys':'900,901','conditions':[" + cond("900", "<", "0") + "," + cond("900", "<=", "12000") + "]},"
                + "{'id':2,'lCode':24,'lContent':'%s','lFuncKeys':'901','conditions':[" + cond("900", "<", "0") + "," + cond("900", "<", "20000") + "]},"
                + "{'id':3,'lCode':24,'lContent':'%s','lFuncKeys':'903','conditions':[]},"
                + "{'id':4,'lCode':22,'lContent':'other','conditions':[]}");
        // The card's transaction ids join the lists of its rawKeys 900 and 901 in key order,
        // giving 7, 8, 9.
        FunctionMap.tranIds.put(900, new ArrayList<>(Arrays.asList(7, 8)));
        FunctionMap.tranIds.put(901, new ArrayList<>(Arrays.asList(9)));

        ArrayList<Analysis> cards = FactoryAnalysis.create(TestHost.context(), 24).analyze(new ArrayList<Transaction>());
        assertEquals(1, cards.size());
        Analysis card = cards.get(0);
        // 12000 fills the %s as 1.2 in units of ten thousand, and the image key 902 resolves to
        // the seeded text.
        assertEquals("커피 1.2만원", card.getlContent());
        assertEquals("m", card.getmContent());
        assertEquals("스타벅스", card.getImage());
        assertEquals(Arrays.asList(7, 8, 9), card.getTranIds());
        assertEquals(5, card.getCategoryPriority());

        // a newer version of content 2 replaces its conditions
        merge("{'id':2,'lCode':24,'lContent':'%s','lFuncKeys':'901','conditions':[" + cond("900", "<", "0") + "]}");
        // Only the 0 < 12000 condition is left, so content 2 now passes, and its 30000 shows as 3
        // in the same unit.
        cards = FactoryAnalysis.create(TestHost.context(), 24).analyze(new ArrayList<Transaction>());
        assertEquals(2, cards.size());
        assertEquals("3만원", cards.get(1).getlContent());
    }

    @Test
    public void periodWindows() throws Exception {
        // months (start day 1): from the first second of the month to its last
        Calendar date = midnight();
        // thisStart is the first second of this month; stepping back one second then gives the
        // last second of last month.
        date.set(Calendar.DATE, 1);
        String thisStart = date(date, 0);
        String lastEnd = date(date, -1);
        // One second forward returns to this month's first day, and one month back gives last
        // month's first second.
        date.add(Calendar.SECOND, 1);
        date.add(Calendar.MONTH, -1);
        String lastStart = date(date, 0);
        // The first argument is evaluated first, one second before lastStart, so ids are 0 for two
        // months back, 1 and 2 for last month, and 3 for this month.
        ArrayList<Transaction> list = list(date(date, -1), lastStart, lastEnd, thisStart);
        assertEquals(Arrays.asList(1, 2), AnalysisHelper.getTranIds(AnalysisHelper.filterTransactions(list, 1, 1)));
        assertEquals(Arrays.asList(3), AnalysisHelper.getTranIds(AnalysisHelper.filterTransactions(list, 0, 1)));

        // weeks: Monday to Sunday; last week ends on the Sunday before this week's Monday
        Calendar monday = midnight();
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, -1);
        // The second call starts from the Sunday 23:59:59 the first one left behind, so adding 1
        // gives Monday 00:00:00: id 0 is last week and id 1 is this week.
        list = list(date(monday, -1), date(monday, 1));
        assertEquals(Arrays.asList(0), AnalysisHelper.getTranIds(AnalysisHelper.filterTransactionsWeekly(list, 1)));
        assertEquals(Arrays.asList(1), AnalysisHelper.getTranIds(AnalysisHelper.filterTransactionsWeekly(list, 0)));

        // yesterday: up to its last second, not today
        list = list(date(midnight(), -86400), date(midnight(), -1), date(midnight(), 0));
        // Ids 0 and 1 are yesterday's first and last seconds, and id 2 is today's midnight, which
        // the filter leaves out.
        assertEquals(Arrays.asList(0, 1), AnalysisHelper.getTranIds(AnalysisHelper.filterTransactionsDaily(list, 1)));
    }

    @Test
    public void weeklyChangeIsAgainstThisRunsTwelveWeekAverage() throws Exception {
        Calendar monday = midnight();
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, -1);
        // one spending last week: the twelve-week average is a twelfth of it
        new FunctionMap().calculate(list(date(monday, -3 * 86400)), 1);
        // The one payment of 1000, on last week's Friday, averages 1000 / 12 = 83.33 over twelve
        // weeks, and (1000 - 83.33) / 83.33 × 100 = 1100 for figure 234.
        assertEquals(1100, FunctionMap.values.get(234).getAmount(), 0.01);
    }

    @Test
    public void lastVisitOfAnyOfTheCodes() {
        // The visits are 10 days back, 01:00 three days back, and yesterday's midnight; the next
        // two lines change the codes of the last two.
        ArrayList<Transaction> list = list(date(midnight(), -10 * 86400), date(midnight(), -3 * 86400 + 3600), date(midnight(), -86400));
        list.set(1, tran(1, list.get(1).getTransaction().getSpentDate(), "441110"));
        list.set(2, tran(2, list.get(2).getTransaction().getSpentDate(), "221210"));
        // Id 1 now has code 441110, whose leading 4411 is among the given codes, while id 2's
        // 221210 is not, so the filter keeps 0 and 1 and the last visit is id 1.
        LastSpentAnalysis hospital = new LastSpentAnalysis(list, 4413, 4414, 4412, 4411);
        hospital.run();
        assertEquals(Arrays.asList(0, 1), AnalysisHelper.getTranIds(hospital.filteredTransactions));
        assertEquals(1, hospital.lastTransaction.getTransaction().getId());
        // The visit at 01:00 three days back must count as 3 days.
        assertEquals(3, hospital.difDay);
    }

    private static boolean holds(String funcKeys, String funcType, String standard) {
        return AnalysisHelper.isSatisfied(new Condition(0, funcKeys, funcType, standard));
    }

    private static String cond(String funcKeys, String funcType, String standard) {
        return "{'funcKeys':'" + funcKeys + "','funcType':'" + funcType + "','standard':'" + standard + "'}";
    }

    private static void merge(String contents) {
        // Single quotes keep the JSON readable inside Java strings and are all swapped for double
        // quotes here, so no content text may contain a quote.
        String json = ("{'version':1,'contents':[" + contents + "]}").replace('\'', '"');
        AnalysisRepository.getInstance(TestHost.context()).mergeAnalysis(Utils.fromJson(json, AnalysisResponse.class).getContents());
    }

    /**
     * Today at 00:00:00.000 in the default time zone.
     */
    private static Calendar midnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** The date `seconds` after calendar (which is left moved by that much). */
    private static String date(Calendar calendar, int seconds) {
        calendar.add(Calendar.SECOND, seconds);
        return Utils.getStringDateAsYYYYMMddHHmmss(calendar);
    }

    /** Hospital (4413) visits at the given dates, with the ids 0, 1, ... */
    private static ArrayList<Transaction> list(String... dates) {
        ArrayList<Transaction> list = new ArrayList<>();
        // Size is read before each add, so ids match list positions.
        for (String date : dates) list.add(tran(list.size(), date, "441310"));
        return list;
    }

    private static Transaction tran(int id, String spentDate, String code) {
        // Each payment is 1000 on card 1, with a category built from its own code.
        return new Transaction(new com.galveno.visual_third.entity.Transaction(id, "i" + id, 1, 1, code, spentDate, 0, 0,
                1000, 1000, 0, "k" + id, "KRW", 1, "", false, false, "", 0),
                new Card(1, "신한카드", 1, 0, false), new Category(code, "의료/건강", "한의원"));
    }
}
