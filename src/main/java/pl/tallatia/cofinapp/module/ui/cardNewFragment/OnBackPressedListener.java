/*
 * Callback for a screen to react to Back, returning a boolean.
 */
package pl.tallatia.cofinapp.module.ui.cardNewFragment;

public interface OnBackPressedListener {
    boolean onBackPressedClick();
}
