/*
 * Stand-in for the maker's SMS-parser library (galveno.parser), which is not to be had.
 * The order of the constants is fixed: the SDK stores and compares their ordinals.
 */
package galveno.parser.constants;

public final class Constants {
    private Constants() {
    }

    /** DEPOSIT=0 (income, refund), WITHDRAW=1 (spending). */
    public enum DWType {
        DEPOSIT, WITHDRAW
    }

    /** CHECK=0 (check card), CARD=1 (credit card), ACCOUNT=2 (bank account), CASH=3. */
    public enum CardType {
        CHECK, CARD, ACCOUNT, CASH
    }

    public enum SMSType {
        SMS
    }
}
