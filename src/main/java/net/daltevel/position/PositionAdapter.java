/*
 * Turns a list of PositionInfo into RecyclerView rows, drawn with one of four layout resources
 * chosen at construction. The same resourceView value decides which child views the holder looks
 * up and which fields onBindViewHolder fills, so the two branches must stay in step. Taps on a row
 * or its buttons go to one optional OnItemClickListener, which identifies each button by an int
 * code.
 */
package net.daltevel.position;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.daltevel.R;

public class PositionAdapter extends RecyclerView.Adapter<PositionAdapter.PositionViewHolder> {
    /**
     * Fixed for the adapter's lifetime and compared against four layout ids. Any other layout
     * still inflates, but the holder then finds no views and binding sets nothing.
     */
    private int resourceView;
    /**
     * The caller's list is kept by reference, not copied, so getItemCount and every bind read its
     * current contents.
     */
    private List<PositionInfo> list;
    private Context context;
    /**
     * Null until setOnItemClickListener is called. Each click handler reads it at click time, so a
     * listener set after rows are bound still receives events.
     */
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener l){
        listener = l;
    }
    public interface OnItemClickListener{
        void onClick (View view , int position);

        /**
         * The button codes are 0 for modify, 1 for delete and 2 for action. The published layout
         * sends all three codes, while the starred layout sends only 1.
         */
        void onButtonClick(int button, int position);
    }
    /**
     * A non-static inner class, so its constructor can read the outer resourceView to decide which
     * ids to look up.
     */
    class PositionViewHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private TextView city;
        private TextView type;
        private TextView salary;
        private TextView companyName;
        private TextView ctime;
        private TextView status;
        private Button modify;
        private Button delete;
        private TextView tag;

        private Button action;

        public PositionViewHolder(View itemView) {
            super(itemView);
            // The two general layouts share the same views. Salary exists only in item_position_2
            // and stays null otherwise, and binding touches it only under the same check.
            if (resourceView == R.layout.item_position || resourceView == R.layout.item_position_2){
                name = (TextView)itemView.findViewById(R.id.name);
                city = (TextView)itemView.findViewById(R.id.department_input);
                type = (TextView)itemView.findViewById(R.id.type);
                companyName = (TextView)itemView.findViewById(R.id.companyName);
                ctime = (TextView)itemView.findViewById(R.id.ctime);
                status = (TextView)itemView.findViewById(R.id.status);
                if (resourceView == R.layout.item_position_2){
                    salary = (TextView)itemView.findViewById(R.id.salary);
                }
            }
            else if(resourceView == R.layout.item_position_published){
                // The published layout has no city, type, company or tag views, only name, date,
                // status and the three buttons.
                name = (TextView)itemView.findViewById(R.id.name);
                ctime = (TextView)itemView.findViewById(R.id.ctime);

                delete = (Button)itemView.findViewById(R.id.delete);
                modify = (Button)itemView.findViewById(R.id.modify);

                status = (TextView)itemView.findViewById(R.id.status);

                action = (Button)itemView.findViewById(R.id.action);

            }
            else if (resourceView == R.layout.item_position_starred){
                // In the starred layout, city comes from R.id.city, and tag shows the submission
                // state.
                name = (TextView)itemView.findViewById(R.id.name);
                city = (TextView)itemView.findViewById(R.id.city);
                type = (TextView)itemView.findViewById(R.id.type);

                ctime = (TextView)itemView.findViewById(R.id.ctime);

                delete = (Button)itemView.findViewById(R.id.delete);
                modify = (Button)itemView.findViewById(R.id.modify);

                status = (TextView)itemView.findViewById(R.id.status);

                tag = (TextView)itemView.findViewById(R.id.tag);

            }
        }
    }

    public PositionAdapter(Context context, List<PositionInfo> list, int resourceView) {
        this.context = context;
        this.list = list;
        this.resourceView = resourceView;
    }

    @Override
    public PositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout params resolve against the
        // RecyclerView, which attaches the row itself.
        View view = LayoutInflater.from(context).inflate(resourceView , parent , false);
        return new PositionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PositionViewHolder holder, final int position) {
        Log.v("Binding:::::::::::::", "" + position);

        if (resourceView == R.layout.item_position || resourceView == R.layout.item_position_2){
            holder.name.setText(list.get(position).name);
            holder.city.setText(list.get(position).city);
            holder.type.setText(String.format("·%s" , list.get(position).type));
            holder.companyName.setText(list.get(position).companyName);
            // A formatter is built on each bind. The pattern gives month and day without zero
            // padding, so the fifth of March becomes 3月5日, and the next line appends a suffix.
            DateFormat dateFormat = new SimpleDateFormat("M月d日", Locale.CHINA);
            holder.ctime.setText(String.format("%s发布",dateFormat.format((list.get(position).ctime)) ));
            // The highPriority flag is checked before urgent, so a position with both flags shows
            // only the first badge. The else branch clears the text and background because a
            // recycled holder would otherwise keep the previous row's badge.
            if (list.get(position).highPriority){
                holder.status.setText("即将终止");
                holder.status.setBackgroundResource(R.drawable.status_expired_soon);
            }
            else if (list.get(position).urgent){
                holder.status.setText("急招");
                holder.status.setBackgroundResource(R.drawable.status_urgent);
            }
            else {
                holder.status.setText("");
                holder.status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
            if (resourceView == R.layout.item_position_2){
                holder.salary.setText(list.get(position).salary);
            }
            // The anonymous listener captures the position from this bind call and passes it back
            // together with the row view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(holder.itemView , position);
                    }
                }
            });
        }
        else if(resourceView == R.layout.item_position_published){
            holder.name.setText(list.get(position).name);
            DateFormat dateFormat = new SimpleDateFormat("M月d日", Locale.CHINA);
            holder.ctime.setText(String.format("%s发布",dateFormat.format((list.get(position).ctime)) ));
            // Unlike the general layouts, the status text and the action button label come from
            // PositionInfo methods rather than from flags.
            holder.status.setText(list.get(position).getStatus());

            holder.action.setText(list.get(position).getAction());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(holder.itemView, position);
                    }
                }
            });

            // Modify, delete and action report codes 0, 1 and 2, all with the bind-time position.
            holder.modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onButtonClick(0, position);
                    }
                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onButtonClick(1, position);
                    }
                }
            });

            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onButtonClick(2, position);
                    }
                }
            });
        }
        else if(resourceView == R.layout.item_position_starred){
            holder.name.setText(list.get(position).name);
            // The starred layout puts the separator after city and type, while the general layouts
            // put it before type.
            holder.city.setText(String.format("%s·", list.get(position).city));
            holder.type.setText(String.format("%s·" , list.get(position).type));
            DateFormat dateFormat = new SimpleDateFormat("M月d日", Locale.CHINA);
            // The starred date shows only the formatted month and day, with no suffix.
            holder.ctime.setText(String.format("%s",dateFormat.format((list.get(position).ctime)) ));
            if (list.get(position).highPriority){
                holder.status.setText("即将终止");
                holder.status.setBackgroundResource(R.drawable.status_expired_soon);
            }
            else if (list.get(position).urgent){
                holder.status.setText("急招");
                holder.status.setBackgroundResource(R.drawable.status_urgent);
            }
            else {
                holder.status.setText("");
                holder.status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
            // The submit flag sets the tag's text, background and text color in both branches, so
            // a recycled row always gets all three reset.
            if (list.get(position).submit){
                holder.tag.setText("已投递");
                holder.tag.setBackgroundResource(R.drawable.status_urgent);
                holder.tag.setTextColor(context.getResources().getColor(R.color.white));
            }
            else {
                holder.tag.setText("未投递");
                holder.tag.setBackgroundResource(R.drawable.buttonshape);
                holder.tag.setTextColor(context.getResources().getColor(R.color.black));
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(holder.itemView, position);
                    }
                }
            });

            // Only delete gets a handler in this layout. It reports code 1, the same as delete in
            // the published layout.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onButtonClick(1, position);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so an empty list shows no rows.
        return list.size();
    }
}
