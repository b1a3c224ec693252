/*
 * Caches a user row's avatar, name, info, prices, inventory text and main layout, looked up once
 * by id from the row view so binding code needn't search again.
 */
package adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

class UserRowViewHolder extends RecyclerView.ViewHolder {
    ImageView avatar;
    TextView name;
    TextView info;
    TextView price;
    TextView offPrice;
    TextView inventory;
    LinearLayout mainLayout;

    public UserRowViewHolder(View itemView) {
        // findViewById returns null for an id absent from the layout, which leaves that field
        // null.
        super(itemView);
        avatar = itemView.findViewById(ViewIds.imgUserAvatar);
        name = itemView.findViewById(ViewIds.txtName);
        info = itemView.findViewById(ViewIds.txtInfo);
        price = itemView.findViewById(ViewIds.txtPrice);
        offPrice = itemView.findViewById(ViewIds.txtOffPrice);
        inventory = itemView.findViewById(ViewIds.txtInventoryOrOffPercent);
        mainLayout = itemView.findViewById(ViewIds.lytMain);
    }
}
