/*
 * Shows a list of rental records in a RecyclerView. onCreateViewHolder inflates one row layout and
 * keeps its views in a TurnoverViewHolder, and onBindViewHolder fills those views from the
 * TurnoverItem at the given position. A row shows one of two states: an open rental with no
 * drop-off yet, or a finished rental with its end time, place and charge. Rows are recycled, so
 * each branch of onBindViewHolder must reset every view that the other branch changes.
 */
package com.qualerex.paas.Activity.Turnover.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;

import java.util.ArrayList;

public class TurnoverAdapter extends RecyclerView.Adapter<TurnoverAdapter.TurnoverViewHolder> {

    /**
     * Held by reference and not copied, and getItemCount reads its size, so changes to the
     * caller's list appear only after the adapter is notified.
     */
    private ArrayList<TurnoverItem> items;

    public TurnoverAdapter(ArrayList<TurnoverItem> items) {
        this.items = items;
    }

    @Override
    public TurnoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the row itself while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.turnover_item_row, parent, false);
        return new TurnoverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TurnoverViewHolder holder, int position) {
        holder.timeFrom.setText(items.get(position).getTimeFrom());
        holder.receiveLocation.setText(items.get(position).getReceiveLocation());
        holder.duration.setText(items.get(position).getDuration());
        // A row counts as an open rental only when both delivery location and end time are the
        // literal text "null". If just one of them is "null", the row is drawn as finished with
        // that text shown.
        if (items.get(position).getDeliveryLocation().equals("null") &&
        items.get(position).getTimeTo().equals("null")) {
            holder.timeTo.setText("");
            holder.deliveryLocation.setText("هنوز به ایستگاهی تحویل داده نشده است.");
            holder.payBar.setVisibility(View.GONE);
            holder.rentStatus.setBackgroundResource(R.drawable.yellow_round_bg);
            holder.rentStatus.setText("در حال استفاده");

        } else{
            // A recycled row may come from an open rental: its status and pay bar are restored.
            holder.payBar.setVisibility(View.VISIBLE);
            holder.rentStatus.setBackgroundResource(R.drawable.gray__light_round_bg);
            holder.rentStatus.setText("تحویل داده شده");
            holder.timeTo.setText(items.get(position).getTimeTo());
            holder.deliveryLocation.setText(items.get(position).getDeliveryLocation());
            // A cost of "0" shows the zero-cost pair of texts. Any other value, for example
            // "5000", goes through Double.valueOf to AppHelper.formatCurrency(5000.0) and gets the
            // deducted-from-credit text.
            String cost = items.get(position).getCost();
            if(Integer.valueOf(cost) == 0){
                holder.cost.setText("رایگان");
                holder.moneyType.setText("شارژ نجات");
            }else {
                holder.cost.setText(AppHelper.formatCurrency(Double.valueOf(cost)));
                holder.moneyType.setText("کسر از اعتبار");
            }
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each row's views once per inflated row, so binding never searches the view tree
     * again.
     */
    public class TurnoverViewHolder extends RecyclerView.ViewHolder {
        TextView timeFrom, timeTo;
        TextView receiveLocation, deliveryLocation;
        TextView duration;
        TextView cost;
        Button rentStatus;
        RelativeLayout payBar;
        TextView moneyType;
        public TurnoverViewHolder(View itemView) {
            super(itemView);
            timeFrom = itemView.findViewById(R.id.txt_turnover_time_from);
            timeTo = itemView.findViewById(R.id.txt_turnover_time_to);
            receiveLocation = itemView.findViewById(R.id.txt_turnover_receive_location);
            deliveryLocation = itemView.findViewById(R.id.txt_turnover_delivery_location);
            duration = itemView.findViewById(R.id.txt_turnover_duration);
            cost = itemView.findViewById(R.id.txt_turnover_cost);
            rentStatus = itemView.findViewById(R.id.rentStatus);
            payBar = itemView.findViewById(R.id.pay_bar);
            moneyType = itemView.findViewById(R.id.money_type);

        }
    }
}
