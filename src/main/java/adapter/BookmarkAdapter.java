/*
 * Lists Bookmark objects in a ListView, each row showing the bookmark's content, a position label
 * and a toggle icon. The label depends on the book currently held by ReaderSession: audio books
 * show minutes, other books show a page out of the page count. Tapping the icon switches the
 * bookmark between the ADD and DELETE actions and saves it at once through BookmarkDao.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.book.BaseBook;
import app.dao.BookmarkDao;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.Bookmark;
import app.util.ArabicText;

import java.util.List;
import java.util.Locale;

import reader.MediaTimer;
import reader.ReaderSession;

public class BookmarkAdapter extends ArrayAdapter implements View.OnClickListener {
    private Context context;
    private List bookmarks;

    public BookmarkAdapter(Context context, List bookmarks) {
        super(context, LayoutIds.row_bookmark, bookmarks);
        this.context = context;
        this.bookmarks = bookmarks;
    }

    /**
     * With no open book, the label is just the one-based page, so page 4 shows as 5. For AvaStory
     * and AvaAudio books, the total is the header's audio length in milliseconds turned into whole
     * minutes, so 185000 gives 3. If that is 0, the MediaTimer duration is tried. If it is still
     * 0, the page label is used.
     */
    private String formatPageLabel(Bookmark bookmark) {
        BaseBook book = ReaderSession.getInstance().book;
        if (book != null) {
            boolean isAudio = book.getType() == BaseBook.BookType.AvaStory || book.getType() == BaseBook.BookType.AvaAudio;
            long pageCount = 0;
            if (isAudio) {
                pageCount =  (int) book.getHeader().getAudioLength() / 1000 / 60;
                if (pageCount == 0)
                    pageCount = MediaTimer.getInstance().getDuration() / 1000 / 60;
                isAudio = pageCount > 0;
            }

            // Locale.US keeps the numbers in ASCII digits whatever the device locale. The audio
            // form shows bookmark.audioPosition as it is, against the total minutes.
            return isAudio ?
                    String.format(Locale.US, "%s %d %s %d", context.getString(StringResourceIds.player_lbl_minute), bookmark.audioPosition, context.getString(StringResourceIds.player_lbl_page_of), (long) pageCount) :
                    String.format(Locale.US, "%s %d %s %d", context.getString(StringResourceIds.player_lbl_page), bookmark.page + 1, context.getString(StringResourceIds.player_lbl_page_of), book.getPageCount());
        } else {
            return String.valueOf(bookmark.page + 1);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookmarkViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.row_bookmark, parent, false);
            viewHolder = new BookmarkViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(ViewIds.txtTocHeading);
            viewHolder.page = (TextView) convertView.findViewById(ViewIds.txtTocPage);
            viewHolder.icon = (ImageView) convertView.findViewById(ViewIds.imgIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BookmarkViewHolder) convertView.getTag();
        }

        Bookmark bookmark = (Bookmark) bookmarks.get(position);
        viewHolder.title.setText(bookmark.content);
        viewHolder.page.setText(formatPageLabel(bookmark));
        // onClick finds the bookmark through the position in the icon's tag. The tag is reset on
        // every bind because recycled rows move to new positions.
        viewHolder.icon.setOnClickListener(this);
        viewHolder.icon.setTag(Integer.valueOf(position));

        ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");

        return convertView;
    }

    @Override
    public void onClick(View v) {
        ImageView icon = (ImageView) v;
        int position = (Integer) icon.getTag();
        Bookmark bookmark = (Bookmark) bookmarks.get(position);
        if ("ADD".equals(bookmark.action)) {
            bookmark.action = "DELETE";
            new BookmarkDao().updateBookmark(bookmark);
            icon.setImageResource(DrawableIds.ic_bookmark_dark);
        } else {
            bookmark.action = "ADD";
            new BookmarkDao().updateBookmark(bookmark);
            icon.setImageResource(DrawableIds.ic_bookmark_red);
        }
    }

    static class BookmarkViewHolder {
        TextView title, page;
        ImageView icon;
    }
}
