/*
 * Maps a list of BandItem sections onto different BandViewHolder subclasses in a RecyclerView.
 * getItemViewType turns each item's type key into a SectionType ordinal, or into 1000 for ad items
 * with a blank image URL. onCreateViewHolder turns that number back into a holder. Binding is left
 * to the holder's own bind method, and the mode value is passed to every holder.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.widget.AdViewHolder;
import com.taldedor.player.widget.AdvertisementBannerHolder;
import com.taldedor.player.widget.BandGridHolder;
import com.taldedor.player.widget.BandListHolder;
import com.taldedor.player.widget.BandViewHolder;
import com.taldedor.player.widget.BannerListHolder;
import com.taldedor.player.widget.SingleViewHolder;
import com.taldedor.player.widget.SpacerHolder;

import app.shop.BandItem;
import app.shop.BannerItem2;
import app.shop.SectionFactory;

import java.util.ArrayList;

public class MixedContentAdapter extends RecyclerView.Adapter {
    Activity activity;
    LayoutInflater inflater;
    ArrayList items;
    /**
     * Passed unchanged to every holder constructor.
     */
    private final int mode;
    
    public MixedContentAdapter(Activity activity, ArrayList items, int mode_) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.items = items;
        mode = mode_;
    }
        
    public void bindItem(BandViewHolder holder, int i) {
        
        holder.bind((BandItem) items.get(i));
    }
    
    @Override
    public BandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        // 1000 is matched first because it is the ad view type from getItemViewType, not a
        // SectionType ordinal to look up in values().
        if (viewType==1000) {
            return new AdViewHolder(activity, mode);
        }
        // The view type is a SectionType ordinal, so values()[viewType] recovers the constant.
        // GROUP and LIST share the list holder, and any other type gets a spacer.
        switch (SectionFactory.SectionType.values()[viewType]) {
            case Single:
                return new SingleViewHolder(activity, mode);
            case BANNER_LIST:
                return new BannerListHolder(activity, mode);
            case BANNER:
                return new AdvertisementBannerHolder(activity, mode);
            case PERSONS:
                return new BandGridHolder(activity, mode);
            case GROUP:
                return new BandListHolder(activity, mode);
            case LIST:
                return new BandListHolder(activity, mode);
            default:
                return new SpacerHolder(activity, mode);
        }
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        
        BandItem item= (BandItem) items.get(position);
        // Ad bands with a blank value are shown through the ad view type
        if ("ads".equals(item.getType())) {
            // Items typed ads are cast to BannerItem2, so they must be that class and have a
            // non-null image URL.
            if (((BannerItem2)item).getImageUrl().trim().equals(""))
                return 1000;
        }
        
        return SectionFactory.SectionType.fromKey(item.getType()).ordinal();
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((BandViewHolder) holder, i);
    }
}
