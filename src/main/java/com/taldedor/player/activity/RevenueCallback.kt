package com.taldedor.player.activity

import android.view.View

import app.api.ApiCallback
import app.util.ArabicText

import com.github.mikephil.charting.formatter.ValueFormatter
import com.taldedor.player.PlayerApp
import com.taldedor.player.R

import org.json.JSONObject

import java.util.Locale

/**
 * Fills the revenue screen from the attribution report. Its "data" holds the charts as
 * {x: [labels], y: [values]}: "daily_install" and "daily_revenue" (lines, one point a day) and
 * "revenue" (a pie, the revenue by source); and two numbers, "install" (all installs) and
 * "unpaid_revenue" (revenue not paid out yet). A chart missing from the report is drawn with
 * sample values.
 */
class RevenueCallback(private val activity: RevenueActivity) : ApiCallback {
    override fun onSuccess(json: JSONObject?) {
        // A response without "data" throws here, before any view changes.
        val data = json!!.getJSONObject("data")
        with(activity.binding) {
            // Data arrived, so the no-connection notice is hidden.
            noConnectionView.visibility = View.GONE
            RevenueActivity.setupLineChart(activity, chartDailyInstall, data.optJSONObject("daily_install"),
                    activity.getString(R.string.daily_install), null)
            // Only the revenue chart takes LabelFormatter, so only its amounts print as prices.
            RevenueActivity.setupLineChart(activity, chartDailyRevenue, data.optJSONObject("daily_revenue"),
                    activity.getString(R.string.daily_revenue), LabelFormatter())
            RevenueActivity.populatePieChart(activity, chartRevenue, data.optJSONObject("revenue"),
                    activity.getString(R.string.total_revenue))
            // optLong gives 0 when "install" is missing; digits are localized after formatting in
            // Locale.US.
            txtTotalInstall.text = String.format(Locale.US, "%s: %s", activity.getString(R.string.total_install),
                    ArabicText.localizeDigits(data.optLong("install").toString()))
            // A missing "unpaid_revenue" shows as 0.
            txtMonthRevenue.text = RevenueActivity.formatLabel(activity.getString(R.string.month_revenue),
                    data.optDouble("unpaid_revenue", 0.0).toFloat())
        }
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        // Without a network no request starts, so the spinner of a pull is stopped here.
        activity.binding.swipeRefresh.finishRefresh()
        PlayerApp.showShortToast(errorMessage)
    }

    /**
     * Axis labels for amounts, as prices without the currency; like IntegerLabelFormatter it
     * leaves zero without a label.
     */
    class LabelFormatter : ValueFormatter() {
        /**
         * Only an exact zero loses its label: 0.5 still gets one.
         */
        override fun getFormattedValue(value: Float): String {
            return if (value == 0f) "" else ArabicText.formatPrice(value.toDouble(), false)
        }
    }
}
