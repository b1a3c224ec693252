package com.taldedor.player.activity

import app.util.ArabicText

import com.github.mikephil.charting.formatter.ValueFormatter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Labels the x axis of the sample line chart: its thirty points, 0 to 29, stand for the last thirty
 * days up to today, shown as month/day.
 */
class SampleXAxisFormatter : ValueFormatter() {
    /**
     * Locale.US gives Latin digits, which localizeDigits then converts.
     */
    private val shortFormat = SimpleDateFormat("MM/dd", Locale.US)

    override fun getFormattedValue(value: Float): String {
        val day = Calendar.getInstance()
        // Point 29 is today and 0 is 29 days back; Calendar carries across month and year ends.
        day.add(Calendar.DAY_OF_YEAR, value.toInt() - 29)
        return ArabicText.localizeDigits(shortFormat.format(day.time))
    }
}
