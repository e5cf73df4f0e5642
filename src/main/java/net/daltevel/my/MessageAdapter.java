package net.daltevel.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.daltevel.R;

/**
 * Lists messages by sender, title, summary and date, with a dot on the unread ones, and forwards
 * row taps to one listener.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private OnItemClickListener listener;
    private Context context;
    private List<Message> list;

    public MessageAdapter(Context context, List<Message> list) {
        this.context = context;
        // Held by reference: MessageActivity fills and replaces items in this list, then notifies.
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        Message message = list.get(position);
        holder.sender.setText(message.getSender());
        holder.title.setText(message.getTitle());
        holder.simple.setText(message.getSimple());
        // A reply that Message could not parse whole leaves ctime null; the row then shows no date.
        if (message.getCtime() != null) {
            DateFormat format = new SimpleDateFormat("M月d日", Locale.CHINA);
            holder.date.setText(format.format(message.getCtime()));
        } else {
            holder.date.setText("");
        }
        // Set both ways, since a recycled row may still show another message's state.
        holder.unread.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView sender;
        private TextView title;
        private TextView simple;
        private TextView date;
        private ImageView unread;

        public MessageViewHolder(View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.sender);
            title = itemView.findViewById(R.id.title);
            simple = itemView.findViewById(R.id.simple);
            date = itemView.findViewById(R.id.date);
            unread = itemView.findViewById(R.id.unread);
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onButtonClick(int position, int id);
    }
}
