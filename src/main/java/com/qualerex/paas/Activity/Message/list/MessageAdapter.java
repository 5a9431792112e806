/*
 * Binds a list of MessageItem to rows inflated from message_item_row, showing each item's date and
 * its text. The create and bind overrides delegate to typed helpers, and the holder looks up its
 * two TextViews once per row. The item count is the list size.
 */
package com.qualerex.paas.Activity.Message.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualerex.paas.R;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * This is the list passed in, not a copy, so later changes to it reach the rows only after the
     * adapter is notified.
     */
    private ArrayList<MessageItem> items;

    public MessageAdapter(ArrayList<MessageItem> items) {
        this.items = items;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView messageText;

        public MessageViewHolder(View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.txt_message_time);
            messageText = itemView.findViewById(R.id.txt_message_text);

        }

    }

    /**
     * The second argument is the view type, despite its name, and it is ignored, so every row uses
     * one layout.
     */
    public MessageViewHolder createMessageViewHolder(ViewGroup viewGroup, int position) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_item_row, viewGroup, false);

        MessageViewHolder viewHolder = new MessageViewHolder(view);

        return viewHolder;

    }

    public void bindMessageViewHolder(MessageViewHolder viewHolder, int position) {

        viewHolder.timeText.setText(items.get(position).getDate());

        viewHolder.messageText.setText(items.get(position).getText());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only returns MessageViewHolder instances.
        bindMessageViewHolder((MessageViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createMessageViewHolder(viewGroup, position);
    }
}
