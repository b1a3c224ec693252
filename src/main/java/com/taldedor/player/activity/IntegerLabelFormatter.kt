/*
 * Labels chart axis values by truncating toward zero, so 0.9 becomes 0 and stays blank, while
 * others go through ArabicText.toDisplayText.
 */
package com.taldedor.player.activity

import com.github.mikephil.charting.formatter.ValueFormatter
import app.util.ArabicText

class IntegerLabelFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        val intValue = value.toInt()
        val label: String
        // zero is left without a label
        if (intValue == 0)
            label = ""
        else
            label = ArabicText.toDisplayText(intValue.toString())
        return label
    }
}
