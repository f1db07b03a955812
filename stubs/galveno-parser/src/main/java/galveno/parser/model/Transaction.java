/*
 * Stand-in for the maker's SMS-parser library (galveno.parser), which is not to be had.
 */
package galveno.parser.model;

/**
 * One parsed payment message. Dates are "yyyyMMddHHmmss". identifier is derived from the message
 * (sender, date, body), so parsing the same message again gives the same identifier.
 */
public class Transaction {
    public String identifier;
    /** Merchant or counterpart; never null. */
    public String keyword = "";
    /** Constants.DWType ordinal. */
    public int dwType;
    public String spentDate;
    public String finishDate = "";
    public double spentLatitude;
    public double spentLongitude;
    /** Amount in currency. */
    public double spentMoney;
    /** 0 = paid at once. */
    public int installmentCount;
    public String currency = "KRW";
    public String sender;
    public String smsDate;
    public int smsType;
    /** Id of the rule that matched. */
    public int regId;
    public int isOffset;
    public String memo = "";
    /** Constants.CardType ordinal. */
    public int cardType;
    public int cardSubType;
    public String cardName = "";
}
