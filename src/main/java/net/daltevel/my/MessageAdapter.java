package net.daltevel.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

// SKELETON: compiles only; to be written.
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public MessageAdapter(Context context, List<Message> list) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onButtonClick(int position, int id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
