/*
 * Stand-in for Przelewy24's p24lib (pl.przelewy24.p24lib.transfer.TransferResult, not served):
 * the outcome of a transfer taken by TransferActivity.
 */
package pl.przelewy24.p24lib.transfer;

public class TransferResult {

    private final boolean success;

    TransferResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
