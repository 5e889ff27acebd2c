/*
 * Binds a list of Card objects to RecyclerView rows that show the card description and a delete
 * label. Taps on the delete label go from each row holder to one shared AdapterOnClick callback,
 * with the row's adapter position. The adapter keeps no selection state and reads the list it was
 * given directly.
 */
package pl.tallatia.cofinapp.module.ui.cardListFragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.models.Card;

public class CardsListAdapter extends RecyclerView.Adapter<CardsListAdapter.ViewHolder> {

    /**
     * Holds the two text views of a row and forwards delete taps to the listener handed in by the
     * adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView mTvCardName;
        public TextView mTvDelete;
        private AdapterOnClick listener;

        public static interface AdapterOnClick{
            public void onDeleteClicked(int pos);
        }

        public ViewHolder(View v, AdapterOnClick listener) {
            super(v);
            this.listener = listener;
            mTvCardName = (TextView) v.findViewById(R.id.item_card_list_tv_card_name);
            mTvDelete = (TextView) v.findViewById(R.id.item_card_list_tv_delete);
            mTvDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the current adapter position rather than the position at bind time, so the
            // index follows the row even after it has moved.
            listener.onDeleteClicked(getAdapterPosition());
        }
    }

    ArrayList<Card> cardsList;
    ViewHolder.AdapterOnClick listener;

    public CardsListAdapter(ArrayList<Card> cardsList, ViewHolder.AdapterOnClick listener) {
        this.cardsList = cardsList;
        this.listener = listener;
    }

    @Override
    public CardsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cof_item_cards_list, null);
        return new CardsListAdapter.ViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Card currentCard = cardsList.get(position);
        // Rows are recycled, so visibility is reset on every bind in case a reused view had the
        // label hidden.
        holder.mTvDelete.setVisibility(View.VISIBLE);
        holder.mTvCardName.setText(currentCard.getDescription());
    }

    @Override
    public int getItemCount() {
        return cardsList.size();
    }
}
