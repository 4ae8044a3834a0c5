/*
 * Shows a list of saved file paths as fixed-width cards in a RecyclerView, each labelled with the
 * file's name. The constructor computes one item width from the context, and every card reuses it.
 * onCreateViewHolder and onBindViewHolder hand off to createItemView and bindItem. Taps on a
 * card's logo, delete and share icons are passed to the AlbumActionListener with the bound
 * position, so the host owns the list and must notify the adapter after changing it.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dj.name.mixer.djnamemixer.FilePathResolver;
import dj.name.mixer.djnamemixer.R;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Width in pixels given to every card's main layout; it is computed once in the constructor.
     */
    int itemWidth;
    /**
     * Kept by reference. getItemCount and bindItem read the caller's list directly, so the
     * caller's edits take effect once the adapter is notified.
     */
    private ArrayList<String> paths;
    AlbumActionListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemView(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemView is the only place holders are created.
        bindItem((AlbumViewHolder) holder, position);


    }


    @Override
    public int getItemCount() {
        return paths.size();
    }


    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView logoImage,deleteImage,shareImage;
        LinearLayout mainLayout;
        TextView nameText;

        public AlbumViewHolder(View rootLayout) {
            super(rootLayout);

            logoImage = rootLayout.findViewById(R.id.imgLogo);
            deleteImage = rootLayout.findViewById(R.id.imgDelete);
            mainLayout = rootLayout.findViewById(R.id.relMain);
            nameText = rootLayout.findViewById(R.id.txtName);
            shareImage = rootLayout.findViewById(R.id.imgShare);


        }
    }


    public AlbumAdapter(Context context, ArrayList<String> paths, AlbumActionListener listener) {
        this.paths = paths;
        this.context = context;
        this.listener = listener;
        itemWidth = FilePathResolver.computeItemWidth(context);
    }


    public AlbumViewHolder createItemView(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still lets the layout's root parameters resolve.
        View rootLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_adapter, parent, false);

        return new AlbumViewHolder(rootLayout);
    }


    /**
     * Listeners are set again on every bind, so a recycled holder reports the position of the item
     * it now shows, not the one it showed before.
     */
    public void bindItem(AlbumViewHolder holder, final int position) {

        holder.logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(position);
            }
        });

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClicked(position);
            }
        });

        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShareClicked(position);
            }
        });

        // Only the last path segment is shown; for example, "/sdcard/App/mix.mp3" is labelled
        // "mix.mp3".
        holder.nameText.setText(new File(paths.get(position)).getName());


        // Width is forced to itemWidth and height wraps the content, so all cards share one width
        // whatever the name length.
        holder.mainLayout.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.WRAP_CONTENT));


    }




    /**
     * Each callback receives the position captured at bind time, an index into the paths list.
     */
    public interface AlbumActionListener {
        void onItemClicked(int position);


        void onDeleteClicked(int position);


        void onShareClicked(int position);


    }

}
