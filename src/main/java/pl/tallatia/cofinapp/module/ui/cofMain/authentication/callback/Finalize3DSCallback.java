/*
 * Single callback that passes on the authentication id once 3DS verification reports ok.
 */
package pl.tallatia.cofinapp.module.ui.cofMain.authentication.callback;

public interface Finalize3DSCallback {

    void on3DSVerificationOk(String authenticationId);
}
