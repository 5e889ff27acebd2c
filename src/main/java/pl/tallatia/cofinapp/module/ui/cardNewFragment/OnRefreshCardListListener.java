/*
 * Single no-argument callback, onRefresh, for card list listeners to implement.
 */
package pl.tallatia.cofinapp.module.ui.cardNewFragment;

public interface OnRefreshCardListListener {
    void onRefresh();
}
