/*
 * Shows a growing list of PositionInfo in a RecyclerView, with one extra footer row after the last
 * item. getItemCount adds one, and getItemViewType marks the position equal to list.size() as the
 * footer. The list passed to the constructor is the adapter's own storage, and updateList appends
 * each new page to it and sets hasMore. The footer bind reads hasMore to show either the loading
 * text or, after 500 ms, the end message. resourceView chooses between two row layouts, and row
 * clicks go to the OnItemClickListener.
 */
package net.daltevel.position;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.daltevel.R;

public class PositionSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<PositionInfo> list;
    private OnItemClickListener listener;
    private int resourceView;
    private boolean hasMore = false;
    private boolean fadeTips = false;
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_FOOTER = 1;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public PositionSwipeAdapter(Context context, List<PositionInfo> list, int resourceView) {
        this.context = context;
        this.list = list;
        this.resourceView = resourceView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false);
            return new FootViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(resourceView, parent, false);
            return new PositionViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 positions, indexes 0 to 9 are content, 10 is the footer, and getItemCount
        // returns 11.
        if (position == list.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_CONTENT;
        }
    }

    /**
     * With 10 items and a page of 5, this reports an insert at 10 of size 5, and the footer moves
     * to 15 and is rebound. A null page only updates hasMore and the footer.
     */
    public void updateList(List<PositionInfo> list, boolean hasMore) {
        if (list != null) {
            int start = this.list.size();
            this.list.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
        this.hasMore = hasMore;
        // Rebinds the footer so it shows the loading text or the end message.
        notifyItemChanged(this.list.size());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FootViewHolder) {
            Log.e("bindingfooter", hasMore + "");
            final FootViewHolder footHolder = (FootViewHolder) holder;
            footHolder.tips.setText("正在加载");
            if (!hasMore) {
                // The footer first shows "正在加载". When hasMore is false, the end message replaces
                // it 500 ms later on the thread that binds, the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // hasMore stays false, so a later rebind of the footer shows the end
                        // message again, unless more data came in the meantime.
                        if (!hasMore) footHolder.tips.setText("没有更多了");
                        fadeTips = true;
                    }
                }, 500);
            }
        } else {
            final PositionViewHolder positionHolder = (PositionViewHolder) holder;
            // Only these two layouts are bound; a row built from any other resourceView stays as
            // inflated.
            if (resourceView == R.layout.item_position || resourceView == R.layout.item_position_2) {
                positionHolder.name.setText(list.get(position).name);
                positionHolder.city.setText(list.get(position).city);
                positionHolder.type.setText(String.format("·%s", list.get(position).type));
                positionHolder.companyName.setText(list.get(position).companyName);
                // Shows ctime as month and day without a year, and needs a non-null ctime.
                DateFormat format = new SimpleDateFormat("M月d日", Locale.CHINA);
                positionHolder.ctime.setText(format.format(list.get(position).ctime));
                // highPriority takes precedence, so a position that is both urgent and high
                // priority shows "即将终止".
                if (list.get(position).highPriority) {
                    positionHolder.status.setText("即将终止");
                    positionHolder.status.setBackgroundResource(R.drawable.status_expired_soon);
                } else if (list.get(position).urgent) {
                    positionHolder.status.setText("急招");
                    positionHolder.status.setBackgroundResource(R.drawable.status_urgent);
                } else {
                    // Clears the text and background so a recycled view doesn't keep the badge of
                    // the row it showed before.
                    positionHolder.status.setText("");
                    positionHolder.status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                }
                // Only item_position_2 has a salary view; for item_position the salary field stays
                // null.
                if (resourceView == R.layout.item_position_2) {
                    positionHolder.salary.setText(list.get(position).salary);
                }
                // The listener gets the index captured at bind time along with the row view.
                positionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onClick(positionHolder.itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    class PositionViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView city;
        private TextView type;
        private TextView status;
        private TextView ctime;
        private TextView companyName;
        private TextView salary;
        private Button delete, modify;

        /**
         * An inner class because it reads the adapter's resourceView to decide which views to look
         * up. city comes from the view with id department_input.
         */
        PositionViewHolder(View itemView) {
            super(itemView);
            if (resourceView == R.layout.item_position) {
                name = itemView.findViewById(R.id.name);
                city = itemView.findViewById(R.id.department_input);
                type = itemView.findViewById(R.id.type);
                companyName = itemView.findViewById(R.id.companyName);
                ctime = itemView.findViewById(R.id.ctime);
                status = itemView.findViewById(R.id.status);
            } else if (resourceView == R.layout.item_position_2) {
                name = itemView.findViewById(R.id.name);
                city = itemView.findViewById(R.id.department_input);
                type = itemView.findViewById(R.id.type);
                companyName = itemView.findViewById(R.id.companyName);
                ctime = itemView.findViewById(R.id.ctime);
                status = itemView.findViewById(R.id.status);
                salary = itemView.findViewById(R.id.salary);
            }

        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView tips;

        public FootViewHolder(View itemView) {
            super(itemView);
            // The footer's only view is this text, which onBindViewHolder switches between the
            // loading and end messages.
            tips = itemView.findViewById(R.id.footer);
        }
    }

    /**
     * onClick gets the tapped row's view and its index in the list.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onButtonClick(int action, int position);
    }
}
