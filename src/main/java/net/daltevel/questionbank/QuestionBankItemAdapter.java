/*
 * Binds a list of QuestionBankItem to rows showing name, field label, question count, update date
 * and a purchase badge, and reports row clicks to an optional listener. The list passed in is
 * stored as given rather than copied, and getList returns that same object.
 */
package net.daltevel.questionbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.daltevel.R;

public class QuestionBankItemAdapter extends RecyclerView.Adapter<QuestionBankItemAdapter.QuestionBankViewHolder> {
    private Context context;
    List<QuestionBankItem> list;
    private OnItemClickListener listener;
    public interface OnItemClickListener{
        public void onClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public QuestionBankItemAdapter(Context context, List<QuestionBankItem> list) {
        this.context = context;
        this.list = list;
    }

    public List<QuestionBankItem> getList() {
        return list;
    }
    /**
     * Field names by index. item.field is used directly as the index, so it must be between 0 and
     * 7. Index 0 has no tab in RankActivity, whose tab p requests field p + 1.
     */
    String[]info={"不限","财会","咨询","券商","快消","互联网","银行","投资"};

    @Override
    public QuestionBankViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_question_bank, viewGroup, false);
        return new QuestionBankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuestionBankViewHolder holder, final int position) {
        holder.name.setText(list.get(position).name);
        holder.field.setText(info[list.get(position).field]);
        holder.questionNum.setText(String.format(Locale.getDefault(), "共%d道题", list.get(position).questionNum));
        // Month and day without padding in Chinese form, for example 3月5日, formatted in the
        // device's time zone.
        DateFormat df = new SimpleDateFormat("M月d日", Locale.CHINA);
        holder.ctime.setText(String.format("%s更新", df.format(list.get(position).ctime)));
        // Every branch sets both text and background because rows are recycled; a row last used
        // for a paid item would otherwise keep its badge. A statusOfIcon of 2, or any other value,
        // gives an empty, transparent badge.
        if (list.get(position).statusOfIcon == 0) {
            holder.status.setText("付费题库");
            holder.status.setBackgroundResource(R.drawable.status_urgent);
        } else if (list.get(position).statusOfIcon == 1) {
            holder.status.setText("已购买");
            holder.status.setBackgroundResource(R.drawable.status_expired_soon);
        } else {
            holder.status.setText("");
            holder.status.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // A new listener is set on each bind and reports the position captured at bind time.
        // Clicks made before setOnItemClickListener is called are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    class QuestionBankViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView field;
        private TextView questionNum;
        private TextView ctime;
        private TextView status;

        public QuestionBankViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            field = (TextView) itemView.findViewById(R.id.type);
            ctime = (TextView) itemView.findViewById(R.id.ctime);
            status = (TextView) itemView.findViewById(R.id.status);
            questionNum = (TextView) itemView.findViewById(R.id.questionNum);
        }
    }
}
