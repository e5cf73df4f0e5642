/*
 * Binds each string of the list to a text row and colours it by comparing its position with one
 * stored selected index. A click stores the new index, calls notifyDataSetChanged so every row is
 * rebound and the old highlight is repainted, then tells the listener.
 */
package net.daltevel.questionbank;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.daltevel.R;

/**
 * The horizontal row of field names above the leaderboard. The clicked field is highlighted and
 * goes to the optional listener with its position; the first field starts highlighted.
 */
public class DomainAdapter extends RecyclerView.Adapter<DomainAdapter.ViewHolder> {
    private ArrayList<String> list;
    private OnItemClickListener listener;
    /**
     * Index of the highlighted row; it is never checked against the list, so a value past its end
     * highlights no row.
     */
    private int selected = 0;

    public DomainAdapter(ArrayList<String> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_domain, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.domain.setText(list.get(position));
        // Colour is set on every bind, active or not, because a recycled holder may still carry
        // another row's colour.
        holder.domain.setTextColor(holder.domain.getResources().getColor(position == selected ? R.color.active : R.color.not_selected));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                // A full rebind is needed since the previously highlighted row must be repainted
                // too.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onClick(holder.itemView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView domain;

        public ViewHolder(View view) {
            super(view);
            domain = (TextView) view.findViewById(R.id.domain);
        }
    }
}
