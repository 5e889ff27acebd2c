/*
 * Presenter for CardsListActivity that only forwards onLoad to BasePresenter.
 */
package pl.tallatia.cofinapp.module.ui.cardsListActivity;

import pl.tallatia.cofinapp.module.ui.base.BasePresenter;

public class CardsListActivityPresenter extends BasePresenter<CardsListActivity>
{
    @Override
    public void onLoad( CardsListActivity view )
    {
        super.onLoad( view );
    }


}
