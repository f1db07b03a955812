package com.galveno.visual_third.parser.loader;

import android.content.Context;
import android.text.TextUtils;

import com.galveno.visual_third.Callback;
import com.galveno.visual_third.entity.Currency;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.model.parser.Transaction;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import galveno.parser.core.ParserService;

/** What the loaders share: the parser, the repository, the parsing-rule sync and the currency conversion. */
public abstract class BaseLoader {
    private static final String HOME_CURRENCY = "KRW";

    protected final Context mContext;
    protected final ParserService parserService;
    protected final VisualRepository repository;
    protected final PrefManager prefManager;
    private final AppExecutors appExecutors = new AppExecutors();

    public BaseLoader(Context context) {
        mContext = context.getApplicationContext();
        parserService = ParserService.getInstance(mContext);
        repository = RepositoryHolder.getInstance(mContext).getVisualRepository();
        prefManager = PrefManager.getInstance(mContext);
    }

    /**
     * Gives the parser the server's rule when it is newer, then calls back on a worker thread,
     * also when the sync failed (the parser keeps its last rule).
     */
    protected void syncParsingRule(final Callback<Boolean> callback) {
        appExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RepositoryHolder.getInstance(mContext).getResourceRepository().syncParsingRule();
                } catch (Exception e) {
                    Utils.LOG("syncParsingRule", e.toString());
                }
                callback.onDataLoaded(true);
            }
        });
    }

    /**
     * Converts foreign amounts into the home currency with today's stored rate, fetching it from the
     * server when there is none (the stored one, if older, is the fallback). Without any rate the
     * amount stays as parsed.
     */
    protected void setCurrency(ArrayList<Transaction> transactions) {
        String today = Utils.getYMD(Calendar.getInstance());
        for (Transaction tran : transactions) {
            String currency = tran.getParsedTransaction().currency;
            if (TextUtils.isEmpty(currency) || HOME_CURRENCY.equals(currency)) continue;
            Currency info = repository.loadCurrencyInfo(currency, HOME_CURRENCY);
            double rate = info == null ? -1 : info.getRate();
            if (info == null || !today.equals(Utils.getYMD(info.getUpdatedAt()))) {
                rate = repository.getCurrencyRate(currency, HOME_CURRENCY, rate);
            }
            if (rate > 0) tran.setSpentMoney(tran.getParsedTransaction().spentMoney * rate);
        }
    }
}
