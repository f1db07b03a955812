/*
 * Stand-in for the maker's SMS-parser library (galveno.parser), which is not to be had.
 */
package galveno.parser.model;

/**
 * One message to parse. smsDate is "yyyyMMddHHmmss".
 */
public class SMS {
    private final int id;
    private final String body;
    private final String address;
    private final String smsDate;
    private final int smsType;

    public SMS(int id, String body, String address, String address2, String smsDate, int smsType) {
        this.id = id;
        this.body = body;
        this.address = address;
        this.smsDate = smsDate;
        this.smsType = smsType;
    }

    public int getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getAddress() {
        return address;
    }

    public String getSmsDate() {
        return smsDate;
    }

    public int getSmsType() {
        return smsType;
    }
}
