/*
 * Stand-in for the maker's SMS-parser library (galveno.parser), which is not to be had.
 * A small replacement with only the members the SDK calls: it parses payment messages with the
 * regular-expression rules of a ParsingRule (served by the resource server stand-in).
 */
package galveno.parser.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galveno.parser.BulkSmsAdapter;
import galveno.parser.OnNetworkResultListener;
import galveno.parser.constants.Constants;
import galveno.parser.model.ParsingRule;
import galveno.parser.model.SMS;
import galveno.parser.model.Transaction;
import galveno.parser.util.LogUtil;

/**
 * Process singleton. The installed rule is kept in the parser's own preferences, so it survives
 * a restart of the process.
 */
public class ParserService {
    private static final String TAG = "ParserService";
    private static final String PREF_NAME = "galveno_parser";
    private static final String PREF_RULE = "PARSING_RULE";
    /** Batch size of sendToServerTransactions. */
    private static final int BATCH = 30;
    /** onError codes: 1 = failure while parsing, 2 = no answer from sendToServerTransactions. */
    private static final int ERROR_PARSE = 1;
    private static final int ERROR_NO_ANSWER = 2;
    private static final long ANSWER_TIMEOUT_MS = 120000;
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    public static boolean mIsDebug;

    private static ParserService instance;

    private final SharedPreferences prefs;
    private volatile ParsingRule rule;
    /** The running bulk parse, if any; cancelParseBulk marks it. */
    private volatile BulkRun currentRun;

    private ParserService(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(PREF_RULE, null);
        if (json != null) rule = new Gson().fromJson(json, ParsingRule.class);
    }

    public static ParserService getInstance(Context context) {
        synchronized (ParserService.class) {
            if (instance == null) instance = new ParserService(context.getApplicationContext());
            return instance;
        }
    }

    /** Installs (and keeps) the rule fetched from the resource server. A rule without rules is ignored. */
    public void setParsingRule(ParsingRule parsingRule) {
        if (parsingRule == null || parsingRule.rules == null) return;
        rule = parsingRule;
        prefs.edit().putString(PREF_RULE, new Gson().toJson(parsingRule)).apply();
        LogUtil.LOGI(TAG, "parsing rule version " + parsingRule.ruleVersion, mIsDebug);
    }

    /** One message to a Transaction, or null when no rule matches it. */
    public Transaction parse(SMS sms) {
        ParsingRule current = rule;
        if (current == null || current.rules == null || sms == null || sms.getBody() == null) return null;
        for (ParsingRule.Rule r : current.rules) {
            if (!r.acceptsSender(sms.getAddress())) continue;
            Matcher m = r.getPattern().matcher(sms.getBody());
            if (!m.find()) continue;
            Double amount = toAmount(group(m, "amount"));
            if (amount == null) continue;
            return toTransaction(sms, r, m, amount);
        }
        return null;
    }

    /**
     * Parses every message of the adapter on its own thread, reporting progress, and hands the
     * transactions to the adapter in batches of at most 30, waiting for each answer. Ends with
     * onCompleted, or onError; after cancelParseBulk it ends silently.
     */
    public void parseBulk(final BulkSmsAdapter adapter) {
        final BulkRun run = new BulkRun();
        currentRun = run;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int total = adapter.getSmsCount();
                    ArrayList<Transaction> batch = new ArrayList<>();
                    for (int i = 0; i < total; i++) {
                        if (run.canceled) return;
                        Transaction transaction = parse(adapter.getSmsAt(i));
                        if (transaction != null) batch.add(transaction);
                        adapter.onProgress(i + 1, total);
                        if (batch.size() == BATCH) {
                            if (!send(run, adapter, batch)) return;
                            batch = new ArrayList<>();
                        }
                    }
                    if (!batch.isEmpty() && !send(run, adapter, batch)) return;
                    if (!run.canceled) adapter.onCompleted();
                } catch (Exception e) {
                    LogUtil.LOGI(TAG, "parseBulk " + e, mIsDebug);
                    if (!run.canceled) adapter.onError(ERROR_PARSE);
                } finally {
                    if (currentRun == run) currentRun = null;
                }
            }
        }, "galveno-parser-bulk");
        thread.start();
    }

    public void cancelParseBulk() {
        BulkRun run = currentRun;
        if (run != null) run.canceled = true;
    }

    /** Sends one batch and waits for the answer; false when the run ends here (cancel or no answer). */
    private boolean send(BulkRun run, BulkSmsAdapter adapter, ArrayList<Transaction> batch) throws InterruptedException {
        final CountDownLatch answered = new CountDownLatch(1);
        adapter.sendToServerTransactions(batch, new OnNetworkResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                answered.countDown();
            }
        });
        long waited = 0;
        while (!answered.await(200, TimeUnit.MILLISECONDS)) {
            if (run.canceled) return false;
            waited += 200;
            if (waited >= ANSWER_TIMEOUT_MS) {
                adapter.onError(ERROR_NO_ANSWER);
                return false;
            }
        }
        return !run.canceled;
    }

    private Transaction toTransaction(SMS sms, ParsingRule.Rule r, Matcher m, double amount) {
        Transaction t = new Transaction();
        t.identifier = UUID.nameUUIDFromBytes((sms.getAddress() + "|" + sms.getSmsDate() + "|" + sms.getBody())
                .getBytes(Charset.forName("UTF-8"))).toString();
        t.spentMoney = amount;
        t.keyword = orEmpty(group(m, "keyword"));
        String cardName = group(m, "cardName");
        t.cardName = cardName != null ? cardName : orEmpty(r.cardName);
        t.cardType = r.cardType;
        t.cardSubType = r.cardSubType;
        t.dwType = r.dwType;
        String dw = group(m, "dw");
        if (dw != null && r.depositWords != null) {
            t.dwType = Constants.DWType.WITHDRAW.ordinal();
            for (String word : r.depositWords) {
                if (dw.contains(word)) t.dwType = Constants.DWType.DEPOSIT.ordinal();
            }
        }
        t.currency = toCurrency(group(m, "currency"));
        t.installmentCount = toNumber(group(m, "installment"));
        t.spentDate = toDate(group(m, "date"), sms.getSmsDate());
        t.sender = sms.getAddress();
        t.smsDate = sms.getSmsDate();
        t.smsType = sms.getSmsType();
        t.regId = r.id;
        return t;
    }

    /** The trimmed text of a named group, or null when the expression has no such group or it did not match. */
    private static String group(Matcher m, String name) {
        try {
            String value = m.group(name);
            return value == null ? null : value.trim();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static Double toAmount(String text) {
        if (text == null) return null;
        try {
            return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String toCurrency(String text) {
        if (text == null || text.isEmpty() || text.equals("원")) return "KRW";
        return text.toUpperCase(Locale.US);
    }

    /** The first number of the text ("03개월" → 3), 0 when there is none. */
    private static int toNumber(String text) {
        if (text == null) return 0;
        Matcher m = NUMBER.matcher(text);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    /**
     * "MM/dd HH:mm" (any separators, optionally "yyyy" first) to "yyyyMMddHHmmss". Without a year,
     * the year of the message is taken, or the one before when the day would fall after the
     * message. Without a date, the message date.
     */
    private static String toDate(String text, String smsDate) {
        if (text == null) return smsDate;
        List<String> n = new ArrayList<>();
        Matcher m = NUMBER.matcher(text);
        while (m.find()) n.add(m.group());
        int i = (n.size() > 0 && n.get(0).length() == 4) ? 1 : 0;
        if (n.size() < i + 2) return smsDate;
        int month = Integer.parseInt(n.get(i));
        int day = Integer.parseInt(n.get(i + 1));
        int hour = n.size() > i + 2 ? Integer.parseInt(n.get(i + 2)) : 0;
        int minute = n.size() > i + 3 ? Integer.parseInt(n.get(i + 3)) : 0;
        int year;
        if (i == 1) {
            year = Integer.parseInt(n.get(0));
        } else if (smsDate != null && smsDate.length() >= 8) {
            year = Integer.parseInt(smsDate.substring(0, 4));
            if (month * 100 + day > Integer.parseInt(smsDate.substring(4, 8))) year--;
        } else {
            year = Calendar.getInstance().get(Calendar.YEAR);
        }
        return String.format(Locale.US, "%04d%02d%02d%02d%02d00", year, month, day, hour, minute);
    }

    private static class BulkRun {
        volatile boolean canceled;
    }
}
