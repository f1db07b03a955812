/*
 * Keeps one process-wide set of data objects: the constructor opens a single Db and passes it to
 * every DAO it hands to VisualRepository, so all of those DAOs share that Db. The resource
 * repository and the bulk executor are created only when first requested. getInstance and both
 * lazy getters lock on RepositoryHolder.class, so concurrent first calls still create each object
 * once.
 */
package com.galveno.visual_third.repository;

import android.content.Context;

import com.galveno.visual_third.db.Db;
import com.galveno.visual_third.db.dao.AdvertisementDao;
import com.galveno.visual_third.db.dao.CardDao;
import com.galveno.visual_third.db.dao.CategoryDao;
import com.galveno.visual_third.db.dao.CurrencyDao;
import com.galveno.visual_third.db.dao.NotificationAppDao;
import com.galveno.visual_third.db.dao.NotificationDao;
import com.galveno.visual_third.db.dao.SenderTransactionDao;
import com.galveno.visual_third.db.dao.TransactionDao;
import com.galveno.visual_third.db.dao.UserCategoryDao;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.manager.SecretKeyManager;
import com.galveno.visual_third.parser.executor.BulkExecutor;
import com.galveno.visual_third.util.AppExecutors;

/** Builds the database, the DAOs and the repositories once per process and hands them out. */
public class RepositoryHolder {
    private static RepositoryHolder instance;
    /**
     * Always the application context of the first caller of getInstance, so the holder never keeps
     * an Activity alive.
     */
    private final Context context;
    private final Db db;
    private final VisualRepository visualRepository;
    private ResourceRepository resourceRepository;
    private BulkExecutor bulkExecutor;

    private RepositoryHolder(Context context) {
        this.context = context;
        db = new Db(context);
        visualRepository = VisualRepository.getInstance(context, PrefManager.getInstance(context),
                new SenderTransactionDao(db), new CardDao(db), new CategoryDao(db), new TransactionDao(db),
                new UserCategoryDao(db), new CurrencyDao(db), new NotificationDao(db), new AdvertisementDao(db),
                new NotificationAppDao(db), new AppExecutors(), SecretKeyManager.getInstance(context));
    }

    public static RepositoryHolder getInstance(Context context) {
        synchronized (RepositoryHolder.class) {
            // Only the first call's context is used; contexts passed once the instance exists are
            // ignored.
            if (instance == null) instance = new RepositoryHolder(context.getApplicationContext());
            return instance;
        }
    }

    public Db getDb() {
        return db;
    }

    public VisualRepository getVisualRepository() {
        return visualRepository;
    }

    public ResourceRepository getResourceRepository() {
        synchronized (RepositoryHolder.class) {
            // ResourceRepository.getInstance is itself a process singleton, so this field holds
            // the same object that code calling it directly receives.
            if (resourceRepository == null) resourceRepository = ResourceRepository.getInstance(context);
            return resourceRepository;
        }
    }

    public BulkExecutor getBulkExecutor() {
        synchronized (RepositoryHolder.class) {
            if (bulkExecutor == null) bulkExecutor = new BulkExecutor(context);
            return bulkExecutor;
        }
    }
}
