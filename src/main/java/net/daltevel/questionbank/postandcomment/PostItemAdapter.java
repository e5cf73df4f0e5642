/*
 * Shows a question's posts and their comments in one RecyclerView, with each post row followed by
 * its comment rows. All rows use the same layout. The constructor flattens the PostItem list into
 * one mixed list. Binding tells the two kinds apart with instanceof and shows a delete control
 * only when the creator's id equals GlobalApplication.getId(). The reply button passes the row's
 * position to the registered listener. A delete sends a network request, and on success the
 * callback removes the entries from the list and rebinds every row.
 */
package net.daltevel.questionbank.postandcomment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.PostCommentRequest;

public class PostItemAdapter extends RecyclerView.Adapter<PostItemAdapter.ViewHolder>{

    /**
     * Holds PostItem and CommentItem objects mixed together, and a row's position is its index
     * here. For example, post A with comments a1 and a2, then post B with no comments, gives [A,
     * a1, a2, B], so B sits at position 3.
     */
    private ArrayList<Object> mlist = new ArrayList<>();
    /**
     * While this is null, taps on the reply button do nothing.
     */
    OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Only references are copied into this adapter's own list. Later changes to the caller's list,
     * or to a post's comments list, do not reach the rows.
     */
    public PostItemAdapter(ArrayList<PostItem> list) {
        // Flatten each post followed by its comments into one list
        for(int i = 0; i < list.size(); i++){
            PostItem postItem = list.get(i);
            mlist.add(postItem);
            mlist.addAll(postItem.comments);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Object item = mlist.get(position);
        // The post and comment branches run the same steps; only the delete request differs, and a
        // deleted post takes its comments with it.
        if(item instanceof PostItem){
            Log.e("PostItem", "CommentItem");
            // This id is read again on every bind, so a change of id shows on the next rebind.
            long loginId = GlobalApplication.getId();
            PostItem postItem = (PostItem) item;
            final long creatorId = postItem.getCreator().userId;
            if (loginId == creatorId){
                holder.textViewDelete.setVisibility(View.VISIBLE);
                holder.imageViewDelete.setVisibility(View.VISIBLE);
                holder.textViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostCommentRequest.postPostDelete(((PostItem) item).getId(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.e("删除帖子失败",responseString+throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.e("删除帖子成功",responseString);
                                // The post is looked up again, as rows may have moved since the
                                // tap. The post's comments, listed right after it, go with it.
                                // notifyDataSetChanged rebinds every row so the rows below get
                                // their new positions.
                                int at = mlist.indexOf(item);
                                if (at < 0) return;
                                // With [A, a1, a2, B] and A deleted, at is 0. Removing A gives
                                // [a1, a2, B], and the loop then removes a1 and a2 and stops at B,
                                // leaving [B]. If an earlier success already removed A, at is -1
                                // and nothing changes.
                                mlist.remove(at);
                                while (at < mlist.size() && mlist.get(at) instanceof CommentItem) mlist.remove(at);
                                PostItemAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                // A reused holder may still show the delete controls from an earlier owned row, so
                // they are hidden explicitly here.
                holder.textViewDelete.setVisibility(View.INVISIBLE);
                holder.imageViewDelete.setVisibility(View.INVISIBLE);
            }
            // When the name view is null, this prints the text "null".
            String s = null;
            if(holder.name == null) {
                System.out.println("" + s);
            }
            // Appending to "" shows "null" when the creator has no name, instead of passing null
            // to setText.
            String name = "" + postItem.getCreator().name;
            holder.name.setText(name);
            // Both a null avatar and the literal text "null" fall back to the default head icon.
            // Setting the icon also replaces any image left over from a reused row.
            if(postItem.getCreator().avatar != null && !postItem.getCreator().avatar.equals("null")){
                GlobalApplication.loadImage(postItem.getCreator().avatar, holder.circle);
            }else {
                holder.circle.setImageResource(R.drawable.icon_head);
            }
            holder.time.setText(postItem.getCtime());
            holder.comment.setText(postItem.getContent());
            holder.to_comment.setText("回复");
            holder.to_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // The position was captured at bind time. Every delete calls
                        // notifyDataSetChanged, which rebinds all rows, so the captured positions
                        // are refreshed after each removal. The listener can resolve the position
                        // through getMlist().
                        listener.onButtonCommentClick(position);
                    }
                }
            });
            Log.e("postId",""+postItem.getId());
        }
        // A plain if is used here, but an item is never both kinds, so only one branch runs for
        // each row.
        if(item instanceof CommentItem){
            Log.e("CommentItem", "CommentItem");
            long loginId = GlobalApplication.getId();
            CommentItem commentItem = (CommentItem) item;
            final long creatorId = commentItem.getCreator().userId;
            if (loginId == creatorId){
                holder.textViewDelete.setVisibility(View.VISIBLE);
                holder.imageViewDelete.setVisibility(View.VISIBLE);
                holder.textViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Comments use their own delete request. On success the comment's row is
                        // removed and the list refreshed, as for posts.
                        PostCommentRequest.postPostCommentDelete(((CommentItem)item).getId(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.e("删除帖子失败",responseString+throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.e("删除帖子成功",responseString);
                                // Only this comment entry is removed. The parent post's commentNum
                                // and comments list are not changed. If the entry is already gone,
                                // the list stays as it is.
                                mlist.remove(item);
                                PostItemAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                holder.textViewDelete.setVisibility(View.INVISIBLE);
                holder.imageViewDelete.setVisibility(View.INVISIBLE);
            }
            String s = null;
            if(holder.name == null) {
                System.out.println("" + s);
            }
            String name = "" + commentItem.getCreator().name;
            holder.name.setText(name);
            if(commentItem.getCreator().avatar != null && !commentItem.getCreator().avatar.equals("null")){
                GlobalApplication.loadImage(commentItem.getCreator().avatar,holder.circle);
            }else {
                holder.circle.setImageResource(R.drawable.icon_head);
            }
            holder.time.setText(commentItem.getCtime());
            holder.comment.setText(commentItem.getContent());
            holder.to_comment.setText("回复");
            holder.to_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onButtonCommentClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    /**
     * Returns the live list, not a copy. Changes made through it show only after a notify call on
     * this adapter.
     */
    public ArrayList<Object> getMlist(){
        return mlist;
    }

    public interface OnItemClickListener{
        /**
         * The position is an index into the flattened list, so it can point to either a post or a
         * comment.
         */
        void onButtonCommentClick(int position);
        void onButtonLikedClick(int position);
    }

    /**
     * Being static, the holder keeps no reference to the adapter. The delete callbacks reach the
     * list through the adapter, not through the holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        TextView time;
        TextView comment;
        Button to_comment;
        ImageView imageViewDelete;
        TextView textViewDelete;
        CircleImageView circle;

        public ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.c_icon);
            name = (TextView) view.findViewById(R.id.c_name);
            time = (TextView) view.findViewById(R.id.c_time);
            comment = (TextView) view.findViewById(R.id.c_comment);
            to_comment = (Button) view.findViewById(R.id.c_to_comment);
            circle = (CircleImageView)view.findViewById(R.id.circle);
            imageViewDelete = (ImageView) view.findViewById(R.id.imageViewdelete);
            textViewDelete = (TextView) view.findViewById(R.id.textViewdelete);
        }
    }
}
