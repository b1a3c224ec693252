/*
 * Lists transactions in rows showing title, gate text, price and date, reusing recycled rows
 * through a tag-stored holder. Dates are parsed as year-month-day strings in the Iran time zone,
 * passed through ArabicText.formatDate, and cut to the part before the first space. Prices are
 * colored by sign, and rows alternate backgrounds by position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.Transaction;
import app.util.ArabicText;
import androidx.core.graphics.ColorUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TransactionAdapter extends ArrayAdapter {

    /**
     * Each adapter instance has its own formatter. Locale.US makes parsing independent of the
     * device locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private Context context;
    private List items;

    public TransactionAdapter(Context context, List objects) {
        super(context, LayoutIds.row_transaction, objects);
        this.context = context;
        this.items = objects;
        dateFormat.setTimeZone(TimeZone.getTimeZone("Iran"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.row_transaction, parent, false);
            holder = new TransactionViewHolder();
            holder.title = (TextView) convertView.findViewById(ViewIds.txtContentTitle);
            holder.price = (TextView) convertView.findViewById(ViewIds.txtPrice);
            holder.date = (TextView) convertView.findViewById(ViewIds.txtDate);
            holder.gate = (TextView) convertView.findViewById(ViewIds.txtGate);
            convertView.setTag(holder);
        } else
            holder = (TransactionViewHolder) convertView.getTag();

        Transaction transaction = (Transaction) items.get(position);

        holder.title.setText(transaction.title);

        try {
            // This relies on the formatted string containing a space; only the text before the
            // first space is shown. On a parse failure the stack trace is printed and the date
            // view keeps whatever text it already had.
            String dateTime = ArabicText.formatDate(dateFormat.parse(transaction.date));
            holder.date.setText(dateTime.substring(0, dateTime.indexOf(' ')).trim());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.gate.setText(transaction.gate);

        holder.price.setText(String.valueOf(transaction.price));

        // Positive amounts are shown in green and zero or negative amounts in red.
        // setAlphaComponent adds full alpha to each RGB constant.
        if (transaction.price > 0)
            holder.price.setTextColor(ColorUtils.setAlphaComponent(0x008000, 255));
        else
            holder.price.setTextColor(ColorUtils.setAlphaComponent(0xFF0000, 255));

        // Odd positions use selector_color_item and even ones use selector_white_item. The
        // background is set on every bind so recycled rows follow their new position.
        if (position % 2 == 1)
            convertView.setBackgroundResource(DrawableIds.selector_color_item);
        else
            convertView.setBackgroundResource(DrawableIds.selector_white_item);
        ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");

        return convertView;
    }

    static class TransactionViewHolder {
        TextView title;
        TextView price;
        TextView date;
        TextView gate;
    }
}
