package pl.tallatia.cofinapp.module.ui.base;

/**
 * Base of the screens' presenters: holds the screen (activity or fragment) they drive.
 */
public class BasePresenter<V> {

    private V view;

    /**
     * Attaches the screen; subclasses call super first, then start their own work.
     */
    public void onLoad(V view) {
        this.view = view;
    }

    /**
     * Null until onLoad has attached a screen; nothing here clears it.
     */
    public V getView() {
        return view;
    }
}
