/*
 * Turns each BlockColor in the list into one numbered block: the number is its 1-based position
 * and the background a colour resource chosen by a switch. The list is read at bind time, so after
 * changing an element the caller must notify the adapter to repaint that block.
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
 * The mock exam's question grid: one numbered block per question, coloured by its BlockColor.
 * Clicks go to the optional listener with the block's position.
 */
public class ExerciseSimulationAdapter extends RecyclerView.Adapter<ExerciseSimulationAdapter.ViewHolder> {
    /**
     * Held by reference, so getItemCount and each bind see the caller's current list.
     */
    private ArrayList<BlockColor> list;
    private OnItemClickListener listener;

    public ExerciseSimulationAdapter(ArrayList<BlockColor> list) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exercise_block, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions start at 0, so the block at position 2 reads "3".
        holder.block.setText(String.valueOf(position + 1));
        switch (list.get(position)) {
            case RIGHT_ANSWER:
                holder.block.setBackgroundResource(R.color.block_right);
                break;
            case WRONG_ANSWER:
                holder.block.setBackgroundResource(R.color.block_wrong);
                break;
            // NOT_SELECTED and any value without its own case get the neutral colour.
            default:
                holder.block.setBackgroundResource(R.color.block_not_selected);
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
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
        TextView block;

        public ViewHolder(View view) {
            super(view);
            block = (TextView) view.findViewById(R.id.block);
        }
    }
}
