/*
 * Hand-wired factory functions that assemble the SMS parsing stack layer by layer. An OkHttp
 * client feeds Retrofit, and Retrofit yields the NotiParserApi. The database yields the two DAOs,
 * the DAOs back the repositories, and the repositories back the use cases. No provider here stores
 * its result, so callers decide what to share and must call the providers in that dependency
 * order.
 */
package com.galveno.visual_third.sms

import android.content.Context

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.galveno.visual_third.manager.PrefManager
import com.galveno.visual_third.util.ServerUrl
import com.galveno.visual_third.sms.data.api.NotiParserApi
import com.galveno.visual_third.sms.data.api.RuleService
import com.galveno.visual_third.sms.data.db.SmsDatabase
import com.galveno.visual_third.sms.data.db.dao.SmsDao
import com.galveno.visual_third.sms.data.db.dao.SmsRuleDao
import com.galveno.visual_third.sms.data.source.sms.SmsRepositoryImpl
import com.galveno.visual_third.sms.data.source.smsrule.SmsRuleRepositoryImpl
import com.galveno.visual_third.sms.domain.sms.DeleteAllSmsUseCase
import com.galveno.visual_third.sms.domain.sms.DeleteSmsByDateUseCase
import com.galveno.visual_third.sms.domain.sms.SmsRepository
import com.galveno.visual_third.sms.domain.smsrule.ParseSMSByRuleUseCase
import com.galveno.visual_third.sms.domain.smsrule.SmsRuleRepository

import galveno.parser.core.ParserService

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object Injection {

    // NETWORK
    fun provideOkHttpClient(prefManager: PrefManager): OkHttpClient {
        return OkHttpClient.Builder()
            .apply {
                // Connecting, reading and writing each give up after 5 seconds, so a slow server
                // surfaces as a timeout exception to whoever awaits the call.
                connectTimeout(5, TimeUnit.SECONDS)
                readTimeout(5, TimeUnit.SECONDS)
                writeTimeout(5, TimeUnit.SECONDS)

                // In debug mode only, BODY level logs full headers and bodies of every request and
                // response through this client.
                if (ParserService.mIsDebug) {
                    val logInter = HttpLoggingInterceptor()
                    logInter.level = HttpLoggingInterceptor.Level.BODY
                    addInterceptor(logInter)
                }
            }
            .build()
    }

    fun provideRetrofit(client: OkHttpClient): Retrofit {
        // The base URL is ServerUrl.of applied to the production constant, and Gson converts JSON
        // bodies to and from the DTOs. Because every NotiParserApi method takes an @Url argument,
        // a relative value resolves against this base, while an absolute one replaces it.
        return Retrofit.Builder()
            .client(client)
            .baseUrl(ServerUrl.of(NotiParserApi.PROD_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    }

    /**
     * Retrofit generates the implementation at runtime from the interface's annotations.
     */
    fun provideNotiParserApi(retrofit: Retrofit): NotiParserApi =
        retrofit.create(NotiParserApi::class.java)

    // DB
    fun provideDb(context: Context): SmsDatabase =
        SmsDatabase.get(context.applicationContext)

    fun provideSmsDao(db: SmsDatabase): SmsDao =
        db.smsDao()

    fun provideSmsRuleDao(db: SmsDatabase): SmsRuleDao =
        db.smsRuleDao()

    // REPOSITORY
    fun provideSmsRepository(smsDao: SmsDao): SmsRepository =
        SmsRepositoryImpl(smsDao)

    /**
     * Unlike the SMS repository, the rule repository also needs the context, a RuleService for
     * network access and PrefManager. No provider here builds a RuleService, so the caller
     * supplies one.
     */
    fun provideSmsRuleRepository(
        context: Context,
        smsRuleDao: SmsRuleDao,
        ruleService: RuleService,
        prefManager: PrefManager
    ): SmsRuleRepository =
        SmsRuleRepositoryImpl(
            context,
            smsRuleDao,
            ruleService,
            prefManager
        )

    // USE CASE
    fun provideDeleteAllSmsUseCase(smsRepository: SmsRepository) =
        DeleteAllSmsUseCase(smsRepository)

    fun provideDeleteSmsByDateUseCase(smsRepository: SmsRepository) =
        DeleteSmsByDateUseCase(smsRepository)

    /**
     * Parsing by rule reads through both repositories, so both must be built before this use case.
     */
    fun provideParseSMSByRuleUseCase(
        smsRuleRepository: SmsRuleRepository,
        smsRepository: SmsRepository
    ) = ParseSMSByRuleUseCase(smsRuleRepository, smsRepository)
}
