/*
 * Stand-in for the maker's SMS-parser library (galveno.parser), which is not to be had.
 */
package galveno.parser;

public interface OnNetworkResultListener {
    void onResult(boolean isSuccess);
}
