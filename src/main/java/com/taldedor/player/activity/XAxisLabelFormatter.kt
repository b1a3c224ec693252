package com.taldedor.player.activity

import app.util.ArabicText

import com.github.mikephil.charting.formatter.ValueFormatter

import org.json.JSONArray

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Labels the x axis of a report chart: each point's x is its index into [labels]. A label in the
 * report's date form (yyyy-MM-dd) is shortened to month/day, e.g. "2024-03-05" to "03/05"; other
 * labels are shown as they are. Positions outside the labels get none.
 */
class XAxisLabelFormatter(private val labels: JSONArray, private val activity: RevenueActivity) : ValueFormatter() {
    /**
     * One instance per formatter, as SimpleDateFormat keeps state between calls.
     */
    private val shortFormat = SimpleDateFormat("MM/dd", Locale.US)

    override fun getFormattedValue(value: Float): String {
        // Truncates toward zero, so 2.9 labels as index 2.
        val index = value.toInt()
        // Guards getString, which throws outside the array.
        if (index < 0 || index >= labels.length()) return ""
        val label = labels.getString(index)
        return try {
            ArabicText.localizeDigits(shortFormat.format(activity.dateFormat.parse(label)!!))
        } catch (e: ParseException) {
            label
        }
    }
}
