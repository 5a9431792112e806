/*
 * Binds Tariff entries to carousel cards inflated from tariffs_card_item. onCreateViewHolder and
 * onBindViewHolder only delegate to createItemView and bindItemView. The view holder caches the
 * card's text views and ring progress bar. Binding first sets the fields every card shares. It
 * then picks colour, background and ring progress by matching the entry's roundTime string against
 * four fixed keys. The list and context passed to the constructor are kept by reference for the
 * adapter's lifetime.
 */
package com.qualerex.paas.Activity.Tariffs.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualerex.paas.R;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.List;

public class TariffAdapter extends RecyclerView.Adapter<TariffAdapter.TariffViewHolder> {

    /**
     * Same list object the caller passed in, not a copy.
     */
    private final List<Tariff> tariffs;
    /**
     * Used to inflate cards and to resolve colours and drawables on each bind.
     */
    private final Context context;


    public TariffAdapter(Context context, List<Tariff> tariffs) {
        this.context = context;
        this.tariffs = tariffs;
    }

    @Override
    public int getItemCount() {
        // One card per tariff; an empty list shows no cards.
        return tariffs.size();
    }


    /**
     * Text, cost colour and the hour and currency labels' visibility are set on every bind. The rest depends on the roundTime string, which
     * must equal one of the four keys below character for character, Persian digits included.
     */
    public void bindItemView(@NonNull TariffViewHolder holder, int position) {
        holder.costText.setText(tariffs.get(position).getCost());
        holder.timeText.setText(tariffs.get(position).getTime());
        // These four lines restore defaults on every bind because holders are recycled. Suppose a
        // holder last showed the twenty-minute card. Without the reset, its hour label would stay
        // GONE and its currency label INVISIBLE when it is rebound to a two-hour tariff.
        holder.costText.setTextColor(context.getResources().getColor(R.color.black_melon));
        holder.currencyText.setTextColor(context.getResources().getColor(R.color.black_melon));
        holder.hourText.setVisibility(View.VISIBLE);
        holder.currencyText.setVisibility(View.VISIBLE);
        holder.roundTimeText.setText(tariffs.get(position).getRoundTime());
        holder.typeText.setText(tariffs.get(position).getType());

        // colour and ring progress depend on the tariff duration
        if ("۲۴".equals(tariffs.get(position).getRoundTime())) {
            holder.roundTimeText.setTextColor(context.getResources().getColor(R.color.purple));
            holder.typeText.setBackground(context.getResources().getDrawable(R.drawable.purple_bottom_round_bg));
            // Ring progress by key: 100 for "۲۴", 50 for "۱۲", 18 for "۲" and 1 for the
            // twenty-minute key.
            holder.progressBar.setProgress(100);
            holder.progressBar.setRingProgressColor(context.getResources().getColor(R.color.purple));
        }
        else if ("۱۲".equals(tariffs.get(position).getRoundTime())) {
            holder.roundTimeText.setTextColor(context.getResources().getColor(R.color.red));
            holder.typeText.setBackground(context.getResources().getDrawable(R.drawable.red_bottom_round_bg));
            holder.progressBar.setProgress(50);
            holder.progressBar.setRingProgressColor(context.getResources().getColor(R.color.red));
        }
        else if ("۲".equals(tariffs.get(position).getRoundTime())) {
            holder.roundTimeText.setTextColor(context.getResources().getColor(R.color.orange));
            holder.typeText.setBackground(context.getResources().getDrawable(R.drawable.orange_bottom_round_bg));
            holder.progressBar.setProgress(18);
            // The ring colour is taken from my_orange, a different resource from the orange used
            // for the label text just above.
            holder.progressBar.setRingProgressColor(context.getResources().getColor(R.color.my_orange));
        }
        else if ("۲۰ دقیقه".equals(tariffs.get(position).getRoundTime())) {
            holder.roundTimeText.setTextColor(context.getResources().getColor(R.color.green));
            holder.typeText.setBackground(context.getResources().getDrawable(R.drawable.green_bottom_round_bg));
            holder.progressBar.setProgress(1);
            // GONE removes the hour label from the layout. INVISIBLE hides the currency label but
            // keeps its space.
            holder.hourText.setVisibility(View.GONE);
            holder.currencyText.setVisibility(View.INVISIBLE);
            holder.progressBar.setRingProgressColor(context.getResources().getColor(R.color.green));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TariffViewHolder holder, int position) {
        // All binding logic lives in bindItemView.
        bindItemView(holder, position);
    }

    @NonNull
    public TariffViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.tariffs_card_item, parent, false);
        return new TariffViewHolder(view);
    }

    @NonNull
    @Override
    public TariffViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemView(viewGroup, i);
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter. It looks up its views once,
     * so binds reuse them.
     */
    public class TariffViewHolder extends RecyclerView.ViewHolder {

        TextView typeText, roundTimeText, timeText, costText, currencyText, hourText;
        RingProgressBar progressBar;

        public TariffViewHolder(@NonNull View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.txt_tariff_type);
            roundTimeText = itemView.findViewById(R.id.txt_in_round_tariff_time);
            timeText = itemView.findViewById(R.id.txt_tariff_time);
            costText = itemView.findViewById(R.id.txt_tariff_cost);
            progressBar = itemView.findViewById(R.id.progress_bar_1);
            currencyText = itemView.findViewById(R.id.rial);
            hourText = itemView.findViewById(R.id.txt_txt_hour);
        }
    }
}
