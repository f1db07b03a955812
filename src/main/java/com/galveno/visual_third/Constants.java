package com.galveno.visual_third;

/** The SDK's own enums (the parser's enums live in galveno.parser.constants.Constants). */
public final class Constants {
    private Constants() {
    }

    /** Which progress page is shown: the first bulk parse or the card migration. */
    public enum ProgressType {
        DEFAULT, MIGRATION
    }

    /** The report notifications; name().toLowerCase() is the NOTIFICATIONS row name. */
    public enum ReportAlarmType {
        DAILY, WEEKLY, MONTHLY
    }

    /** Sent to the server as name().toLowerCase(). */
    public enum UserSex {
        MALE, FEMALE
    }
}
