/*
 * Shows a list of branch markers as cards in a RecyclerView and links each card to a GoogleMap.
 * Each card shows the branch name and a status label derived from the marker type, and an image is
 * loaded with Picasso when a usable URL exists. Clicking a card animates the map camera to that
 * marker's position at zoom 16. The adapter keeps the list and map it was given and reads the list
 * by position on every bind and click. The create and bind overrides only delegate to typed
 * helpers built around MarkerViewHolder.
 */
package com.qualerex.paas.Activity.Map.marker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualerex.paas.R;
import com.qualerex.paas.Utils.CustomUI.MarqueeTextView;
import com.qualerex.paas.Utils.G;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MarkerAdapter extends RecyclerView.Adapter {



    private Context context;

    /**
     * This is the caller's list object, not a copy, and it is also used for the item count, so
     * edits by the caller show only after the adapter is notified.
     */
    private ArrayList<MarkerInfo> markers;

    private GoogleMap googleMap;

    public MarkerAdapter(Context context, ArrayList<MarkerInfo> markers, GoogleMap googleMap) {
        this.context = context;
        this.markers = markers;
        this.googleMap = googleMap;
    }

    /**
     * Inflates marker_details with attachToRoot false because RecyclerView attaches row views
     * itself; the view type i is ignored, so every row uses the same layout.
     */
    @NonNull
    public MarkerViewHolder createMarkerViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.marker_details, viewGroup, false);
        MarkerViewHolder markerViewHolder = new MarkerViewHolder(view);
        return markerViewHolder;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createMarkerViewHolder(viewGroup, i);
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns MarkerViewHolder instances.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindMarkerViewHolder((MarkerViewHolder) viewHolder, position);
    }

    /**
     * Name and fonts are set outside the try. If the type is null, the exception is printed and the
     * status text is left as the recycled holder had it.
     */
    public void bindMarkerViewHolder(@NonNull final MarkerViewHolder holder, final int position) {


        MarkerInfo marker = markers.get(position);

        holder.distanceText.setTypeface(G.boldFont);

        String displayedName = marker.getName();

        holder.nameText.setText(displayedName);
        holder.nameText.setTypeface(G.boldFont);

        try {
            // No URL, the literal string "null" and the empty string count as no image. Picasso is
            // then not called, and the avatar goes back to the default icon.
            if (!String.valueOf(markers.get(position).getImageUrl()).equals("null") && !markers.get(position).getImageUrl().equals("")) {

                // Picasso.get() returns the shared default instance, and the image is fetched
                // asynchronously and placed into avatarImage when it arrives.
                Picasso.get().load(markers.get(position).getImageUrl()).into(holder.avatarImage);
            } else {
                holder.avatarImage.setImageResource(R.drawable.app_icon);
            }

            String status = marker.getType();

            // Each of the three known types gets its own label, and any other non-null value, such
            // as "closed", falls to default and gets the fallback label.
            switch (status) {

                case "normal":
                    status = "آماده";
                    break;

                case "capacityLimit":
                    status = "اجاره محدود";
                    break;

                case "deliveryLimit":
                    status = "تحویل محدود";
                    break;

                default:
                    status = "خارج از سرویس";
                    break;

            }
            holder.distanceText.setText(status);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is replaced on every bind and reads markers.get(position) only when
        // clicked, using the position captured at that bind.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraUpdate location = CameraUpdateFactory.newLatLngZoom(markers.get(position).getPosition(), 16.0F);
                googleMap.animateCamera(location);
            }
        });
    }

    /**
     * Equals the list size, so an empty list shows no cards.
     */
    @Override
    public int getItemCount() {
        return markers.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so each bind only sets values and does
     * not search the view tree.
     */
    class MarkerViewHolder extends RecyclerView.ViewHolder {

        TextView distanceText;   //  shows the branch service status
        MarqueeTextView nameText;     //  to show branch name
        CircleImageView avatarImage;     //  to show each branch icon
        ConstraintLayout cardLayout;     //  clicking it moves the map camera to the branch
        ImageView statusIcon;

        MarkerViewHolder(View view) {
            super(view);
            distanceText = (TextView) view.findViewById(R.id.marker_item_distance);
            nameText = (MarqueeTextView) view.findViewById(R.id.marker_item_txt);
            avatarImage = (CircleImageView) view.findViewById(R.id.circularImageView);
            cardLayout = (ConstraintLayout) view.findViewById(R.id.rasha_branch_card);
            statusIcon = (ImageView) view.findViewById(R.id.circle_status);

        }

    }
}
