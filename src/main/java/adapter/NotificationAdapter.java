/*
 * Binds Notice entries from the given list into inbox rows, reusing a recycled row's holder from
 * its tag so each row's views are looked up only once. Each bind sets the subject, the date with
 * localized digits and an envelope icon chosen by the read flag, then passes the row and the font
 * file name to ArabicText.fixViewTree.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.Notice;
import app.util.ArabicText;

import java.util.ArrayList;

/**
 * Rows of the notification inbox: subject, date and an envelope that is open once the notice is
 * read. The list must hold only Notice.
 */
public class NotificationAdapter extends ArrayAdapter {
    private final Activity activity;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so the positions getView
     * receives index into it.
     */
    private final ArrayList notices;

    public NotificationAdapter(Activity activity, ArrayList notices) {
        super(activity, LayoutIds.row_notification, notices);
        this.activity = activity;
        this.notices = notices;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;
        // A new row is inflated without attaching it to the parent, as the list attaches it
        // itself, and its holder is kept in the tag for later reuse.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(LayoutIds.row_notification, parent, false);
            holder = new NoticeViewHolder();
            holder.subject = (TextView) convertView.findViewById(ViewIds.txtTitle);
            holder.date = (TextView) convertView.findViewById(ViewIds.txtDate);
            holder.icon = (ImageView) convertView.findViewById(ViewIds.imgIcon);
            convertView.setTag(holder);
        } else
            holder = (NoticeViewHolder) convertView.getTag();

        Notice notice = (Notice) notices.get(position);
        holder.subject.setText(notice.getSubject());
        holder.date.setText(ArabicText.localizeDigits(ArabicText.formatParsedDate(notice.getCreateDate())));
        // A read flag of 0 means the notice has not been opened yet.
        holder.icon.setImageResource(notice.getReadFlag() == 0 ? DrawableIds.ic_envelope : DrawableIds.ic_envelope_open);

        // This runs on every bind, after the texts are set, so recycled rows get the same
        // treatment as new ones.
        ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");
        return convertView;
    }

    static class NoticeViewHolder {
        TextView subject, date;
        ImageView icon;
    }
}
