/*
 * Feeds a RecyclerView with a list of AppInfo entries, each shown as a row with a name, an icon
 * loaded by Glide and a clickable card that opens the entry's link. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which forward to createAppViewHolder and
 * bindViewHolder. The Context captured while creating a row is reused by binding, both for Glide
 * and for starting the link activity, so a row must be created before any bind.
 */
package dj.name.mixer.djnamemixer.SplashPackage;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import dj.name.mixer.djnamemixer.R;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter {

    /**
     * The initializer list is replaced by the constructor argument, so the adapter holds the
     * caller's list by reference and getItemCount follows its current size.
     */
    private ArrayList<AppInfo> items = new ArrayList<>();
    private Context context;

    public AppListAdapter(ArrayList<AppInfo> items) {
        this.items = items;
    }


    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_apps, parent, false);
        // Saves the parent's Context for bindViewHolder; each newly created row overwrites it.
        context = parent.getContext();
        return new AppViewHolder(view);
    }

    public void bindViewHolder(AppViewHolder holder, final int position) {
        holder.nameView.setText(items.get(position).getName());
        Glide.with(context).load(items.get(position).getIcon()).into(holder.logoView);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A click parses the entry's link and asks the system to view it; any failure,
                    // such as no app able to open it, is swallowed and the click does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).getLink()));
                    context.startActivity(intent);
                } catch (Exception e) {

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    /**
     * Caches the three child views of a row_apps row so that binding does not search for them
     * again.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView logoView;
        TextView nameView;
        FrameLayout cardView;


        public AppViewHolder(View itemView) {
            super(itemView);

            logoView = itemView.findViewById(R.id.imglogo);
            nameView = itemView.findViewById(R.id.txtname);
            cardView = itemView.findViewById(R.id.cardView);

        }
    }
}
