/*
 * Lists the guitars in the garage and decides what a tap on a row does from the guitar's unlocked
 * flag. Unlocked rows open the guitar through MainMenu. Locked rows are drawn at half opacity, and
 * a tap fades in the activity's shared unlock popup and rebinds its close and positive buttons for
 * this guitar; the positive button shows a rewarded video when one is loaded and records which
 * guitar it was for.
 */
package com.eltanor.realisticguitar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GarageAdapter extends RecyclerView.Adapter<GarageAdapter.ViewHolder> {

    private List<GarageItem> listItems;

    private Context context;

    private MainMenu activity;

    public GarageAdapter(List<GarageItem> listItems, Context context, MainMenu activity) {
        this.listItems = listItems;
        this.context = context;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.garage_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final GarageItem garageItem = listItems.get(position);

        if (!garageItem.guitar.unlocked) {

            holder.itemView.setAlpha(0.5f);
            holder.itemView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    activity.findViewById(R.id.unlockGuitarPopup).setVisibility(View.VISIBLE);
                    // Fades the popup in over 200 ms from fully transparent.
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(200);
                    animation.setInterpolator(new LinearInterpolator());
                    activity.findViewById(R.id.unlockGuitarPopup).startAnimation(animation);

                    // The popup and its buttons belong to the activity and are shared by every
                    // row, so their listeners are replaced on each open and act for the guitar
                    // tapped last.
                    activity.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Animation animation = new AlphaAnimation(1.0f, 0.0f);
                            animation.setDuration(200);
                            animation.setInterpolator(new LinearInterpolator());
                            activity.findViewById(R.id.unlockGuitarPopup).startAnimation(animation);
                            // Setting GONE only when the fade-out ends lets the 200 ms fade show;
                            // hiding at once would cut it off.
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    activity.findViewById(R.id.unlockGuitarPopup).setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    });

                    activity.findViewById(R.id.positive).setOnClickListener(

                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Hidden at once, without the fade used by the close button.
                                    activity.findViewById(R.id.unlockGuitarPopup).setVisibility(View.GONE);
                                    if (activity.mRewardedVideoAd.isLoaded()) {
                                        activity.mRewardedVideoAd.show();
                                        // Recorded on the activity only when an ad was loaded and
                                        // shown; a missing ad leaves the previous value untouched.
                                        activity.guitarToBeRewarded = garageItem.guitar;
                                    } else {
                                        // With no ad loaded the popup is already hidden, and only
                                        // a short toast asks the user to retry.
                                        Toast.makeText(context, "Couldn't Find Ad, Try Again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                    );

                }
            });

        } else {

            // Unlocked guitars skip the popup and open directly.
            holder.itemView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startGuitarActivity(garageItem.guitar);
                }
            });

        }

        // Name and picture are set for locked and unlocked rows alike.
        holder.Name.setText(garageItem.name);
        holder.Drawable.setImageResource(garageItem.drawable);

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView Name;
        public ImageView Drawable;

        public ViewHolder(@NonNull View view) {
            super(view);

            Name = view.findViewById(R.id.name);
            Drawable = view.findViewById(R.id.drawable);
        }
    }

    /**
     * Position as view type gives every row its own recycling pool, so a holder dimmed for a
     * locked guitar is only reused at that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
