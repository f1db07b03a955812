/*
 * Builds an SmsService by wiring preferences, an HTTP stack, the parser API and the database DAOs
 * through Injection into a rule-based parse use case. Call with(context) first, because build()
 * throws otherwise. Each build() runs the whole wiring again and keeps the new rule service in a
 * field.
 */
package com.galveno.visual_third.sms.presentation

import android.content.Context

import com.galveno.visual_third.manager.PrefManager
import com.galveno.visual_third.sms.Injection
import com.galveno.visual_third.sms.data.api.RuleService
import com.galveno.visual_third.sms.data.api.RuleServiceImpl

class SmsServiceBuilder {
    private var context: Context? = null
    private var ruleService: RuleService? = null

    fun with(context: Context): SmsServiceBuilder {
        this.context = context
        return this
    }

    fun build(): SmsService {
        val context = context ?: throw Exception("context is null")
        val pref = PrefManager.getInstance(context)

        val okHttpClient = Injection.provideOkHttpClient(pref)
        val retrofit = Injection.provideRetrofit(okHttpClient)
        val notiParserApi = Injection.provideNotiParserApi(retrofit)
        // The rule service combines the remote parser API with the preferences. It is assigned
        // just above its use, so the later non-null assertion holds.
        ruleService = RuleServiceImpl(notiParserApi, pref)

        val db = Injection.provideDb(context)
        val smsDao = Injection.provideSmsDao(db)
        val smsRuleDao = Injection.provideSmsRuleDao(db)
        val smsRepository = Injection.provideSmsRepository(smsDao)
        // The rule repository receives both the local rule DAO and the remote rule service, along
        // with context and preferences.
        val smsRuleRepository = Injection.provideSmsRuleRepository(
            context,
            smsRuleDao,
            ruleService!!,
            pref)
        val parseSMSUseCase =
            Injection.provideParseSMSByRuleUseCase(
                smsRuleRepository,
                smsRepository
            )
        val deleteAllSmsUseCase = Injection.provideDeleteAllSmsUseCase(smsRepository)
        // Only the parse and delete-all use cases reach the service, so every other object is held
        // only through them.
        return SmsServiceImpl(parseSMSUseCase, deleteAllSmsUseCase)
    }
}
