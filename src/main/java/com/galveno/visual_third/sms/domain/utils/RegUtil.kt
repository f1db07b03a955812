/*
 * Extracts structured data from an SMS using regex rules and returns a result for the first rule
 * whose title and pattern both fit. The rule's body maps output keys to comma-separated templates.
 * Numeric pieces become trimmed capture groups, other pieces are copied as text, and the filled
 * values go into a JSON object.
 */
package com.galveno.visual_third.sms.domain.utils

import com.google.gson.JsonObject
import com.galveno.visual_third.sms.domain.dto.SMSResponse
import com.galveno.visual_third.sms.domain.sms.Sms
import com.galveno.visual_third.sms.domain.smsrule.SmsRule
import java.util.regex.Matcher
import java.util.regex.Pattern

object RegUtil {

    fun matchByRules(sms: Sms, rules: List<SmsRule>): SMSResponse? {
        for (rule in rules) {

            // A title match counts if either title contains the other, so an empty title on either
            // side always matches.
            if (rule.title.contains(sms.title) || sms.title.contains(rule.title)) {

                val pattern = Pattern.compile(rule.regExp, Pattern.DOTALL or Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.UNICODE_CASE)
                val matcher = pattern.matcher(sms.msg)

                // matches() needs the whole message to fit the pattern, not just part of it.
                if (matcher.matches()) {

                    val keys = arrayListOf<Pair<String, String>>();

                    rule.body.keySet().forEach {
                        keys.add(Pair(it, rule.body.get(it).asString))
                    }

                    val resultJson = JsonObject()
                    keys.forEach {
                        resultJson.addProperty(it.first, getParsedDataFromRule(it.second, matcher))
                    }

                    return SMSResponse(rule.id, sms.date, resultJson)
                }
            }
        }
        return null
    }
    private fun getParsedDataFromRule(rule: String, matcher: Matcher): String {
        // For "1, ,2" with group 1 = "Main St" and group 2 = "5", the result is "Main St 5".
        val parsedRule = rule.split(",")
        val parsedData = StringBuffer()

        parsedRule.forEach {
            if (isZeroOrPositiveInteger(it)) {
                val pos = Integer.parseInt(it)
                parsedData.append(getGroup(pos, matcher))
            } else {
                parsedData.append(it)
            }
        }

        return parsedData.toString()
    }

    private fun isZeroOrPositiveInteger(str: String?): Boolean {
        if (str == null) return false
        if (str.isEmpty()) return false
        // Indexes with leading zeros, such as "01", stay literal text.
        if (str[0] == '0' && str.length != 1) return false

        str.forEach {
            if (it < '0' || it > '9') return false
        }

        return try {
            str.toInt()
            true// 0 Positive Integer
        } catch (e: Exception) {
            false
        }
    }

    private fun getGroup(pos: Int, matcher: Matcher): String {
        return try {
            // A missing group index, or a group that did not take part in the match, yields an
            // empty string.
            matcher.group(pos).trim().toString()
        } catch (e: Exception) {
            ""
        }
    }
}
