/*
 * Stand-in for the maker's SMS-parser library (galveno.parser), which is not to be had.
 * The rule format is the stand-in's own; the resource server stand-in serves it
 * (stubs/server/src/main/resources/stub/parsing-rule.json).
 */
package galveno.parser.model;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A set of rules, read by Gson. Each rule applies to the messages of its senders (all senders when
 * the list is empty) whose body its regular expression finds. The named groups of the expression
 * give the values: amount, keyword (merchant), date ("MM/dd HH:mm", optionally with a year first),
 * cardName, currency ("원" or a code such as "USD"), installment ("03개월"; none = paid at once) and
 * dw (deposit when its text holds one of depositWords). What no group gives comes from the rule:
 * dwType, cardType, cardSubType, cardName.
 */
public class ParsingRule {
    public int ruleVersion;
    public List<Rule> rules;

    public static class Rule {
        public int id;
        public List<String> senders;
        public String regex;
        public int dwType;
        public int cardType;
        public int cardSubType;
        public String cardName;
        public List<String> depositWords;

        private transient Pattern pattern;

        public Pattern getPattern() {
            if (pattern == null) pattern = Pattern.compile(regex, Pattern.DOTALL);
            return pattern;
        }

        public boolean acceptsSender(String sender) {
            return senders == null || senders.isEmpty() || senders.contains(sender);
        }
    }
}
