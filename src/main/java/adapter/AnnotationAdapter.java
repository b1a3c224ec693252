package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.taldedor.player.utils.StringUtils;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.Annotation;
import app.util.ArabicText;

import java.util.List;

/**
 * Rows of the highlight and note lists. The delete, edit and undo buttons carry the row position
 * in their tag and report to the given listener, which marks the item; an item marked DELETE shows
 * only its undo button. The edit button is shown for notes alone.
 */
public class AnnotationAdapter extends ArrayAdapter {
    private final FragmentActivity activity;
    private final List annotations;
    private final View.OnClickListener buttonListener;

    public AnnotationAdapter(FragmentActivity activity, List annotations, View.OnClickListener buttonListener) {
        super(activity, LayoutIds.row_annotate, annotations);
        this.activity = activity;
        this.annotations = annotations;
        this.buttonListener = buttonListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnnotationViewHolder holder;
        // Listeners are attached only when the row is created. Reused rows keep them, and each
        // bind only changes the tags that say which position to act on.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(LayoutIds.row_annotate, parent, false);
            holder = new AnnotationViewHolder();
            holder.text = (TextView) convertView.findViewById(ViewIds.txtText);
            holder.note = (TextView) convertView.findViewById(ViewIds.txtDescription);
            holder.page = (TextView) convertView.findViewById(ViewIds.txtPage);
            holder.delete = (ImageView) convertView.findViewById(ViewIds.imgDelete);
            holder.edit = (ImageView) convertView.findViewById(ViewIds.imgEdit);
            holder.undo = (ImageView) convertView.findViewById(ViewIds.imgUndo);
            holder.delete.setOnClickListener(buttonListener);
            holder.edit.setOnClickListener(buttonListener);
            holder.undo.setOnClickListener(buttonListener);
            convertView.setTag(holder);
        } else
            holder = (AnnotationViewHolder) convertView.getTag();

        // The list must hold only Annotation, since any other element fails this cast.
        Annotation annotation = (Annotation) annotations.get(position);
        holder.text.setText(annotation.selectionText);
        // Type 1 is a note, whose own text is shown under the passage it belongs to.
        boolean isNote = annotation.type == 1;
        // The note text is set even when it is hidden, so a reused row never keeps the previous
        // item's note.
        holder.note.setText(annotation.annotText);
        holder.note.setVisibility(isNote && !StringUtils.isEmpty(annotation.annotText) ? View.VISIBLE : View.GONE);
        // Stored pages are zero-based, so page 0 shows as 1.
        holder.page.setText(ArabicText.localizeDigits(activity.getString(StringResourceIds.player_lbl_page) + " " + (annotation.page + 1)));

        // An item marked DELETE stays in the list, showing only its undo button until the listener
        // clears the mark.
        boolean deleted = "DELETE".equals(annotation.action);
        holder.delete.setVisibility(deleted ? View.GONE : View.VISIBLE);
        holder.edit.setVisibility(isNote && !deleted ? View.VISIBLE : View.GONE);
        holder.undo.setVisibility(deleted ? View.VISIBLE : View.GONE);
        // Tags are reset on every bind; otherwise a reused row would report the position it showed
        // before.
        holder.delete.setTag(Integer.valueOf(position));
        holder.edit.setTag(Integer.valueOf(position));
        holder.undo.setTag(Integer.valueOf(position));

        // The font is applied to the whole row on every bind.
        ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");
        return convertView;
    }

    static class AnnotationViewHolder {
        TextView text, note, page;
        ImageView delete, edit, undo;
    }
}
