package net.daltevel.questionbank;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// SKELETON: compiles only; to be written.
public class ExerciseSimulationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ExerciseSimulationAdapter(ArrayList<BlockColor> list) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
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
