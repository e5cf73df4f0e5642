/*
 * Binds a list of ranked users to rows of a RecyclerView, one row per entry in list order. Each
 * row is inflated from the rank-user layout. Binding fills in the rank number and the name, loads
 * the avatar through the application's image loader, and shows the score rounded to two decimals.
 * The constructor keeps the caller's list itself rather than a copy, so later changes to that list
 * show only after the caller notifies the adapter.
 */
package net.daltevel.questionbank;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.daltevel.GlobalApplication;
import net.daltevel.R;

public class RankUserItemAdapter extends RecyclerView.Adapter<RankUserItemAdapter.ViewHolder> {

    /**
     * This is the caller's list, not a copy. A row's position is its index here, and getItemCount
     * returns this list's size.
     */
    private ArrayList<RankUserItem> mlist;

    public RankUserItemAdapter(ArrayList<RankUserItem> mlist) {
        this.mlist = mlist;
    }

    @Override
    public RankUserItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_user,parent,false);
        return new RankUserItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RankUserItemAdapter.ViewHolder holder, int position) {
        RankUserItem user = mlist.get(position);
        // Appending "" passes text to setText, so the rank is shown as its digits and is not read
        // as a resource id.
        holder.rankNum.setText(user.getRankNum() + "");
        String avatar = mlist.get(position).getAvatar();
        // The device's log takes no null message, so a missing avatar is logged as "null".
        Log.e("mlist_avatar",avatar + "");
        GlobalApplication.loadImage(avatar,holder.circle);
        // If the name is null, the row shows the text "null".
        holder.name.setText(user.getName() + "");
        // "%.2f" rounds half up and uses the device's default locale, so 87.456 shows as "87.46",
        // and some locales use a comma instead of a point.
        holder.score.setText(String.format("%.2f", user.getScore()));
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    /**
     * Finds each row's child views once, when the row is inflated, so every later bind of that row
     * reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView rankNum;
        ImageView icon;
        TextView name;
        TextView score;
        CircleImageView circle;

        public ViewHolder(View view) {
            super(view);
            rankNum = (TextView) view.findViewById(R.id.rank_num);
            icon = (ImageView) view.findViewById(R.id.icon_image);
            name = (TextView) view.findViewById(R.id.name);
            score = (TextView) view.findViewById(R.id.score);
            circle = (CircleImageView)view.findViewById(R.id.circle);
        }
    }
}
