/*
 * Stand-in for the maker's SMS-parser library (galveno.parser), which is not to be had.
 * Only the members the SDK calls. See ParserService.
 */
package galveno.parser;

import java.util.ArrayList;

import galveno.parser.model.SMS;
import galveno.parser.model.Transaction;

/**
 * The message source and result sink of ParserService.parseBulk.
 */
public interface BulkSmsAdapter {
    int getSmsCount();

    SMS getSmsAt(int n);

    void onProgress(int now, int total);

    /** Must answer through the listener; the parser waits for it before the next batch. */
    void sendToServerTransactions(ArrayList<Transaction> transactions, OnNetworkResultListener listener);

    void onCompleted();

    void onError(int resultCode);
}
