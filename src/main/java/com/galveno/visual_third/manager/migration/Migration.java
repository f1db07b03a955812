/*
 * Moves stored transactions to the cards their SMS now parse to, once per install. card compares
 * the stored version with CARD_VERSION and, when it is lower, reparses every loaded message on the
 * disk executor. It collects identifier and card id pairs, writes them in one batch and then
 * records the version. Progress and completion reach the callback on the main thread.
 * saveMigratedVersion lets a fresh full parse mark the install as current without migrating.
 */
package com.galveno.visual_third.manager.migration;

import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.manager.sms.SmsLoader;
import com.galveno.visual_third.model.parser.MigrationCard;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Utils;

import java.util.ArrayList;

import galveno.parser.core.ParserService;
import galveno.parser.model.SMS;
import galveno.parser.model.Transaction;

/**
 * The card migration of installs parsed by an older version: the messages are parsed again and each
 * stored transaction is moved to the card its message names. The migrated version is kept in
 * GALVENO_VISUAL_MIGRATED_VERSION; a fresh bulk parse records the current one.
 */
public class Migration {
    private static final String TAG = Migration.class.getSimpleName();
    private static final String KEY_VERSION = "GALVENO_VISUAL_MIGRATED_VERSION";
    /** The version the card migration brings an install to. */
    private static final int CARD_VERSION = 1;

    private final PrefManager prefManager;
    private final VisualRepository repository;
    private final SmsLoader smsLoader;
    private final ParserService parserService;
    private final AppExecutors appExecutors;

    public Migration(PrefManager prefManager, VisualRepository repository, SmsLoader smsLoader, ParserService parserService, AppExecutors appExecutors) {
        this.prefManager = prefManager;
        this.repository = repository;
        this.smsLoader = smsLoader;
        this.parserService = parserService;
        this.appExecutors = appExecutors;
    }

    public void saveMigratedVersion(int version) {
        prefManager.saveIntValue(KEY_VERSION, version);
    }

    /** Migrates when needed, reporting on the main thread; otherwise only completes. */
    public void card(final MigrationCallback callback) {
        // A missing key reads as 0, so an install with no record migrates. When no migration is
        // needed, onCompleted runs on the caller's thread.
        if (prefManager.loadIntValue(KEY_VERSION, 0) >= CARD_VERSION) {
            callback.onCompleted();
            return;
        }
        // Called on the caller's thread before any background work starts.
        callback.onStart();
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<SMS> messages = smsLoader.loadSms();
                ArrayList<MigrationCard> cards = new ArrayList<>();
                final int total = messages.size();
                for (int i = 0; i < total; i++) {
                    // A null parse means the message yields no transaction. It is skipped but
                    // still counted for progress.
                    Transaction transaction = parserService.parse(messages.get(i));
                    if (transaction != null) {
                        MigrationCard card = new MigrationCard();
                        card.identifier = transaction.identifier;
                        card.cardId = repository.loadCardId(transaction.cardName, transaction.cardType, transaction.cardSubType);
                        cards.add(card);
                    }
                    // i is not effectively final, so each posted Runnable gets its own copy.
                    // Progress counts from 1, so three messages post 1/3, 2/3 and 3/3, and zero
                    // messages post none before completion.
                    final int current = i + 1;
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(current, total);
                        }
                    });
                }
                // The version is saved only after the batch update returns, so a run cut short
                // starts over on the next call.
                repository.updateTransactionCards(cards);
                saveMigratedVersion(CARD_VERSION);
                Utils.LOG(TAG, "cards migrated: " + cards.size());
                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted();
                    }
                });
            }
        });
    }
}
