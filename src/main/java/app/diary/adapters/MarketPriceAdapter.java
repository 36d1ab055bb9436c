/*
 * Shows market prices, one row per MarketPrice with market, product, record date, price and unit.
 * Price and unit go through formatted string resources. The top separator is hidden on the first
 * row so dividers appear only between rows, and getItemCount treats a null list as empty.
 */
package app.diary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.models.MarketPrice;

import java.util.List;

public class MarketPriceAdapter extends RecyclerView.Adapter<MarketPriceAdapter.MarketPriceViewHolder> {

    public Context context;
    public List<MarketPrice> prices;


    // Provide a suitable constructor (depends on the kind of dataset)
    public MarketPriceAdapter(Context context,
                       List<MarketPrice> _prices) {
        this.context = context;
        this.prices = null;
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public MarketPriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Later bindings use the parent's context for string resources.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_market_price, parent, false);
        return new MarketPriceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MarketPriceViewHolder holder, int position) {
        MarketPriceViewHolder marketPriceViewHolder = holder;
        // Only positions below getItemCount are bound, so prices is non-null whenever this runs.
        final MarketPrice marketPrice = this.prices.get(position);

        // Row 0 has nothing above it, so its separator is removed with GONE and takes no space;
        // every other row shows it, which also undoes GONE on a recycled holder.
        if (position == 0) {
            marketPriceViewHolder.separator.setVisibility(View.GONE);
        } else {
            marketPriceViewHolder.separator.setVisibility(View.VISIBLE);
        }

        marketPriceViewHolder.marketText.setText(marketPrice.getMarket());
        marketPriceViewHolder.cropText.setText(marketPrice.getProduct());
        marketPriceViewHolder.dateText.setText(marketPrice.getRecordDate());
        // getString with an argument formats it into the resource's placeholder, so the currency
        // text and the per-unit wording come from resources.
        marketPriceViewHolder.priceText.setText(context.getString(R.string.rupees_placeholder, marketPrice.getPrice()));
        marketPriceViewHolder.unitText.setText(context.getString(R.string.per_unit, marketPrice.getUnit()));
    }

    // Return the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        if (this.prices != null) {
            return this.prices.size();
        } else {
            return 0;
        }

    }


    /**
     * Holds the row's text views and top separator, looked up once when the row is inflated.
     */
    public class MarketPriceViewHolder extends RecyclerView.ViewHolder {
        public TextView marketText;
        public TextView cropText;
        public TextView priceText;
        public TextView unitText;
        public TextView dateText;
        public View separator;

        public MarketPriceViewHolder(@NonNull View itemView) {
            super(itemView);
            marketText = itemView.findViewById(R.id.item_tv_market);
            cropText = itemView.findViewById(R.id.item_tv_crop);
            priceText = itemView.findViewById(R.id.item_tv_price);
            unitText = itemView.findViewById(R.id.item_tv_unit);
            dateText = itemView.findViewById(R.id.item_tv_date);
            separator = itemView.findViewById(R.id.item_top_seperator);
        }
    }
}
