package pl.tallatia.api.mpm.util;

/**
 * Kinds of the library's dialogs.
 */
public class TallatiaApiHoloDialog {

    public enum DialogType {
        /**
         * The only kind of dialog there is.
         */
        TWO_BUTTONS
    }
}
