/*
 * Shows each Resume as a RecyclerView row labelled with its resumeName, and forwards taps to one
 * optional listener. The adapter keeps the caller's list reference, so item count and binding read
 * whatever that list holds at the time. A tap on the whole row calls onClick, and a tap on the
 * row's delete icon calls onButtonClick with what set to 1. With no listener set, taps do nothing.
 */
package net.daltevel.resume;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.daltevel.R;

public class ResumeAdapter extends RecyclerView.Adapter<ResumeAdapter.ResumeViewHolder> {
    private OnItemClickListener listener;
    private Context context;
    private List<Resume> list;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public ResumeAdapter(Context context, List<Resume> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ResumeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its parent's layout params but
        // leaves attaching it to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_resume, parent, false);
        return new ResumeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResumeViewHolder holder, int position) {
        holder.name.setText(list.get(position).resumeName);
        // position is captured when the row is bound, so the listener receives the index this row
        // had at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick(holder.itemView, position);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 is the only what value sent, and it marks the delete icon.
                if (listener != null)
                    listener.onButtonClick(1, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ResumeViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView delete;

        public ResumeViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
        /**
         * what identifies which control in the row was tapped.
         */
        void onButtonClick(int what, int position);
    }
}
