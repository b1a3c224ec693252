/*
 * Holds the views of the revenue layout. inflate builds the layout with no parent, and the private
 * constructor looks up each view once by id and keeps it in a public final field, so callers reach
 * views without their own lookups. getRoot returns the inflated root for the caller to set as
 * content. A field is null when the layout holds no view with its id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.taldedor.player.R;

/**
 * View binding of the layout "activity_revenue" (RevenueActivity), as the Android build generates
 * it from the layout: one field for each view the code uses, found by its id.
 */
public final class ActivityRevenueBinding {

    /**
     * The inflated root of the layout; every field below is found under it.
     */
    private final View rootView;

    public final ImageView btnBack;
    public final ImageView btnProfileEdit;
    public final TextView txtTitle;
    public final TextView txtDescription;
    public final SmartRefreshLayout swipeRefresh;
    public final LinearLayout noConnectionView;
    public final TextView txtTotalInstall;
    public final TextView txtMonthRevenue;
    /**
     * The two daily line charts and the pie chart are the chart library's own view classes, so
     * callers configure them directly through these fields.
     */
    public final LineChart chartDailyInstall;
    public final LineChart chartDailyRevenue;
    public final PieChart chartRevenue;

    private ActivityRevenueBinding(View rootView) {
        this.rootView = rootView;
        // The generic findViewById takes its type from the field, so a view of another class under
        // this id throws a ClassCastException right here at construction.
        btnBack = rootView.findViewById(R.id.btnBack);
        btnProfileEdit = rootView.findViewById(R.id.btnProfileEdit);
        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtDescription = rootView.findViewById(R.id.txtDescription);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        noConnectionView = rootView.findViewById(R.id.noConnectionView);
        txtTotalInstall = rootView.findViewById(R.id.txtTotalInstall);
        txtMonthRevenue = rootView.findViewById(R.id.txtMonthRevenue);
        chartDailyInstall = rootView.findViewById(R.id.chartDailyInstall);
        chartDailyRevenue = rootView.findViewById(R.id.chartDailyRevenue);
        chartRevenue = rootView.findViewById(R.id.chartRevenue);
    }

    /**
     * Returns the view the caller sets as its content, which holds all the fields.
     */
    public View getRoot() {
        return rootView;
    }

    public static ActivityRevenueBinding inflate(LayoutInflater inflater) {
        // With a null parent and attach set to false, the root is returned unattached, and the
        // caller adds it to the screen itself.
        return new ActivityRevenueBinding(inflater.inflate(R.layout.activity_revenue, null, false));
    }
}
