/*
 * Binds a list of TransactionItem values to RecyclerView rows, each showing the date, the
 * formatted amount and the payment code. The constructor reverses the list, so rows run from its
 * last element to its first. RecyclerView's onCreateViewHolder and onBindViewHolder delegate to
 * createHolder and bindHolder.
 */
package com.qualerex.paas.Activity.Transaction.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;

import java.util.ArrayList;
import java.util.Collections;

public class TransactionAdapter extends RecyclerView.Adapter {

    private ArrayList<TransactionItem> items;

    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        TextView dateView, priceView, trackNumberView;

        public TransactionViewHolder(View view) {
            super(view);

            dateView = (TextView) view.findViewById(R.id.txt_transaction_date);
            priceView = (TextView) view.findViewById(R.id.txt_transaction_price);
            trackNumberView = (TextView) view.findViewById(R.id.txt_transaction_track_number);
        }
    }

    /**
     * Keeps a reference to the caller's list and reverses it in place, so the caller sees the new
     * order too.
     */
    public TransactionAdapter(ArrayList<TransactionItem> items) {
        this.items = items;

        Collections.reverse(items);
    }

    public TransactionViewHolder createHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_item_row, parent, false);
        TransactionViewHolder holder = new TransactionViewHolder(view);
        return holder;
    }

    public void bindHolder(TransactionViewHolder holder, final int position) {
        holder.dateView.setText(items.get(position).getDate());
        // Double.valueOf throws NumberFormatException if amount is not numeric, and
        // NullPointerException if it is null.
        holder.priceView.setText(AppHelper.formatCurrency(Double.valueOf(items.get(position).getAmount())));
        holder.trackNumberView.setText(items.get(position).getPaymentCode());
    }

    @Override
    public int getItemCount() {
        //returns the number of elements the RecyclerView will display
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns only TransactionViewHolder instances.
        bindHolder((TransactionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type goes to createHolder's second parameter, which it does not read, so every
        // row uses one layout.
        return createHolder(parent, viewType);
    }

}
