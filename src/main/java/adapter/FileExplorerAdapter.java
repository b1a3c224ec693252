/*
 * Shows file-browser rows built from SelectableItem objects. Each row has an icon chosen by file
 * type, the title, and a checkbox that mirrors the item's selected flag. Views are inflated once
 * and their lookups are cached in a FileViewHolder kept in the row's tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.FileType;
import app.util.ArabicText;

import java.util.List;

public class FileExplorerAdapter extends ArrayAdapter {
    private List items;
    private Context context;

    public FileExplorerAdapter(Context context, List items) {
        super(context, LayoutIds.row_file_explorer_dialog, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FileViewHolder holder;
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(LayoutIds.row_file_explorer_dialog, parent, false);
            holder = new FileViewHolder();
            holder.icon = (ImageView) view.findViewById(ViewIds.imgFileDraw);
            holder.label = (TextView) view.findViewById(ViewIds.txtFileDraw);
            holder.checkBox = (CheckBox) view.findViewById(ViewIds.chkFileDraw);
            view.setTag(holder);
            // The checkbox tag is set to the current item on both paths, so a checkbox in a
            // recycled row always refers to the item it now shows.
            holder.checkBox.setTag(items.get(position));
        } else {
            holder = (FileViewHolder) view.getTag();
            holder.checkBox.setTag(items.get(position));
        }

        SelectableItem item = (SelectableItem) items.get(position);
        holder.checkBox.setChecked(item.selected);
        holder.label.setText(item.title);
        // A null type marks a folder: it gets the folder icon and no checkbox. Every non-null type
        // shows the checkbox, so visibility is set in each branch to undo recycling.
        if (item.type == null) {
            holder.icon.setImageResource(DrawableIds.folder);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            // The four video types share one icon, MP3 gets the music icon, and any other type
            // falls back to the book icon.
            if (item.type == FileType.VIDEO_FARAKETAB
                    || item.type == FileType.VIDEO_MKV
                    || item.type == FileType.HTTP_Live_Streaming
                    || item.type == FileType.VIDEO_MP4) {
                holder.icon.setImageResource(DrawableIds.ic_new_movie_selected);
                holder.checkBox.setVisibility(View.VISIBLE);
            } else if (item.type == FileType.AUDIO_MP3) {
                holder.icon.setImageResource(DrawableIds.ic_music_selected);
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setImageResource(DrawableIds.ic_book_selected);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        ArabicText.fixViewTree(view, "IRANSansMobile.ttf");

        return view;
    }

    public static class FileViewHolder {
        ImageView icon;
        TextView label;
        CheckBox checkBox;

        /**
         * Changes only the checkbox; nothing here writes to the item's selected flag.
         */
        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }
    }
}
