/*
 * Renders CommentModel objects in a ListView, where the type string chooses between top-level
 * comment rows and reply rows. A comment row shows its reply button, a filled shadow background
 * and extra vertical padding. It also nests a second CommentAdapter of type reply inside a
 * NestedListView for its replies. Reply rows hide the button and use a reply box background. Reply
 * clicks reach the OnReplyClickListener with the comment's id and body.
 */
package adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldedor.player.utils.ui.NestedListView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.CommentModel;
import app.util.ArabicText;
import app.util.DisplayUtils;

import java.util.List;

public class CommentAdapter extends ArrayAdapter {
    private Context context;
    private List comments;
    /**
     * Layout that getView inflates for each new row.
     */
    int layoutRes;
    /**
     * Must be non-null because getView compares it with comment; any other value gives reply
     * styling.
     */
    private String type;

    public interface OnReplyClickListener {
        void onReply(int cmt_id, String body);
    }

    OnReplyClickListener replyListener;

    public CommentAdapter(Context context, int layoutRes, List objects, String type, OnReplyClickListener replyListener) {
        super(context, LayoutIds.row_content_comment, objects);
        this.context = context;
        comments = objects;
        this.layoutRes = layoutRes;
        this.type = type;
        this.replyListener = replyListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            viewHolder = new CommentViewHolder();
            viewHolder.description = (TextView) convertView.findViewById(ViewIds.txtCommentDescription);
            viewHolder.details = (TextView) convertView.findViewById(ViewIds.txtCommentDetails);
            viewHolder.time = (TextView) convertView.findViewById(ViewIds.txtCommentTime);
            viewHolder.answers = (NestedListView) convertView.findViewById(ViewIds.lst_answers);
            viewHolder.container = convertView.findViewById(ViewIds.container_view);
            viewHolder.replyButton = convertView.findViewById(ViewIds.btn_answer_to_comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }
        final CommentModel comment = (CommentModel) comments.get(position);
        // The body is parsed as HTML before display.
        viewHolder.description.setText(Html.fromHtml(comment.getBody()));
        String name = comment.getUserName();
        // An empty user name shows the guest label instead.
        if (name.equals(""))
            name = context.getString(StringResourceIds.player_lbl_guest);
        viewHolder.details.setText(name);
        // Every space in the formatted date becomes " - ".
        viewHolder.time.setText(ArabicText
                .formatParsedDate(comment.getDate()).replace(" ", " - "));
        int padding = DisplayUtils.dpToPx(5);
        if (type.equals("comment")) {
            viewHolder.replyButton.setVisibility(View.VISIBLE);
            viewHolder.container.setBackground(context.getResources().getDrawable(DrawableIds.shadow_box_fill));
            // basePaddingTop starts at -1, so the layout's own top and bottom padding are captured
            // only on the holder's first comment bind. Adding 5dp to those saved values stops a
            // recycled view from growing by 5dp on every bind. On a screen where 5dp is 10px, a
            // base of 8px always gives 18px.
            if (viewHolder.basePaddingTop < 0) {
                viewHolder.basePaddingTop = viewHolder.container.getPaddingTop();
                viewHolder.basePaddingBottom = viewHolder.container.getPaddingBottom();
            }
            viewHolder.container.setPadding(viewHolder.container.getPaddingLeft(),
                    viewHolder.basePaddingTop + padding,
                    viewHolder.container.getPaddingRight(),
                    viewHolder.basePaddingBottom + padding);
            if (comment.getReplies() != null && comment.getReplies().size() > 0) {
                viewHolder.answers.setVisibility(View.VISIBLE);
                // Replies get their own adapter of type reply with no listener, so nested rows
                // hide the reply button and their clicks do nothing.
                CommentAdapter answerAdapter = new CommentAdapter(context, LayoutIds.row_content_comment, comment.getReplies(), "reply", null);
                viewHolder.answers.setAdapter(answerAdapter);
            } else
                viewHolder.answers.setVisibility(View.GONE);
        } else {
            viewHolder.replyButton.setVisibility(View.GONE);
            viewHolder.container.setBackground(context.getResources().getDrawable(DrawableIds.shape_reply_box));
            // Reply rows get exactly 5dp top and bottom, not the base padding plus 5dp.
            viewHolder.container.setPadding(viewHolder.container.getPaddingLeft(),
                    padding,
                    viewHolder.container.getPaddingRight(),
                    padding);
        }
        ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");

        // The listener is replaced on every bind so it captures the comment at the current
        // position.
        viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReply(comment.getId(), comment.getBody());
                }
            }
        });

        return convertView;
    }

    static class CommentViewHolder {
        TextView description, details, time;
        NestedListView answers;
        View container, replyButton;
        int basePaddingTop = -1, basePaddingBottom;
    }
}
