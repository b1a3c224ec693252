/*
 * Shows a revenue report screen that, when the device is online, requests report data through
 * ApiClient and user data through UserService, each with its own callback built on this activity.
 * The companion holds chart helpers that read a JSONObject whose "x" array holds labels and whose
 * "y" array holds numbers. With a null graph, they draw random sample values instead. The helpers
 * take the activity as an argument to reach its private typeface, labels and populateLineChart,
 * and they read the lateinit binding, so onCreate must have inflated it first. showAccountDetail
 * opens a profile dialog only once account has been set.
 */
package com.taldedor.player.activity

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.api.UserService
import com.taldedor.player.PlayerApp
import com.taldedor.player.utils.ui.ChartMarkerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.taldedor.player.ApiClient
import com.taldedor.player.AppPreferences
import databinding.ActivityRevenueBinding
import app.dialog.ProfileDialog
import com.taldedor.player.R
import app.shop.UserProfileData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.util.ArabicText
import app.util.NetworkUtils
import app.util.DisplayUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class RevenueActivity : AvaaActivity() {
    /**
     * Loaded on first use and shared by the line chart axes, the pie legend and the pie value and
     * entry text.
     */
    private val typeface: Typeface by lazy { ArabicText.getTypeface("IRANYekanMobileRegular.ttf") }
    /**
     * Used only as slice labels for the random pie sample, picked with i % labels.size.
     */
    private val labels: Array<String> = arrayOf("نصب", "فروش")
    /**
     * Passed to both ApiClient.get and UserService.getUser in refresh.
     */
    private val viewModel: RevenueViewModel by lazy { RevenueViewModel(this) }

    lateinit var binding: ActivityRevenueBinding
    /**
     * Starts as null, and showAccountDetail does nothing until it is assigned.
     */
    var account: UserProfileData? = null
    /**
     * Locale.US keeps the pattern's digits ASCII whatever the device locale is.
     */
    val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.US) }

    companion object {
        const val ZERO = 0

        /**
         * Zero gets ArabicText.getZeroPrice() instead of formatPrice, and the result is "label:
         * price" formatted under Locale.US. For example, ("a", 1500f) yields "a: " followed by
         * formatPrice(1500.0, true).
         */
        private fun buildLabel(label: String, value: Float): String {
            val formattedValue = if (value == 0f) {
                ArabicText.getZeroPrice()
            } else {
                ArabicText.formatPrice(value.toDouble(), true)
            }
            return String.format(Locale.US, "%s: %s", label, formattedValue)
        }

        /**
         * Public entry to the private builder, so code outside the companion gets the same legend
         * text.
         */
        fun formatLabel(label: String, value: Float): String {
            return buildLabel(label, value)
        }

        /**
         * mutate() gives this button its own drawable state, so tinting it does not recolor other
         * users of the same resource. The tint is blended in HSV space from app_color to pink on
         * every animation frame.
         */
        fun animateProfileEdit(activity: RevenueActivity) {
            var mWrappedDrawable = activity.binding.btnProfileEdit.drawable.mutate()
            mWrappedDrawable = DrawableCompat.wrap(mWrappedDrawable)
            DrawableCompat.setTintMode(mWrappedDrawable, PorterDuff.Mode.SRC_IN)

            val accent = FloatArray(3)
            val accentColor = ContextCompat.getColor(activity, R.color.app_color)
            Color.colorToHSV(accentColor, accent)

            val primary = FloatArray(3)
            val primaryColor = ContextCompat.getColor(activity, R.color.pink)
            Color.colorToHSV(primaryColor, primary)

            // A repeatCount of 200 plays 201 passes of 2000 ms, about 402 s, and REVERSE makes the
            // color swing back and forth instead of jumping.
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 2000
                repeatCount = 200
                repeatMode = ValueAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
            }

            // Reused on every frame. Each HSV component is a linear mix, so a fraction of 0.25
            // gives 0.75 × accent + 0.25 × primary.
            val transition = FloatArray(3)
            animator.addUpdateListener {
                for (i in transition.indices) {
                    transition[i] = accent[i] * (1 - it.animatedFraction) + primary[i] * it.animatedFraction
                }
                val resultColor = Color.HSVToColor(transition)
                DrawableCompat.setTint(mWrappedDrawable, resultColor)
            }
            animator.start()
        }

        /**
         * Forwards to the private populateLineChart. A null formatter falls back to
         * IntegerLabelFormatter on the left axis.
         */
        @Throws(JSONException::class)
        fun setupLineChart(activity: RevenueActivity, mLineChart: LineChart, graph: JSONObject?, label: String, formatter: RevenueCallback.LabelFormatter?) {
            activity.populateLineChart(mLineChart, graph, label, formatter)
        }

        /**
         * Slices show percentages of the total because setUsePercentValues is on, while the custom
         * legend shows each raw value as a price.
         */
        @Throws(JSONException::class)
        fun populatePieChart(activity: RevenueActivity, mPieChart: PieChart, graph: JSONObject?, label: String) {
            mPieChart.setUsePercentValues(true)
            mPieChart.getDescription().setEnabled(false)
            mPieChart.setTouchEnabled(true)
            mPieChart.setDragDecelerationFrictionCoef(0.95f)
            mPieChart.setUsePercentValues(true)
            mPieChart.setDragDecelerationEnabled(true)
            mPieChart.setDrawHoleEnabled(true)
            mPieChart.setTransparentCircleColor(Color.WHITE)
            mPieChart.setTransparentCircleAlpha(110)
            mPieChart.setHoleRadius(58f)
            mPieChart.setTransparentCircleRadius(61f)
            mPieChart.setDrawCenterText(false)
            mPieChart.setRotationAngle(0f)
            mPieChart.setRotationEnabled(true)
            mPieChart.setHighlightPerTapEnabled(true)

            val yEntries: MutableList<PieEntry>
            var sum = 0f
            yEntries = ArrayList()
            // The sample has two slices, each in [20000, 120000).
            if (graph == null) {
                // random sample values when no data is given
                for (i in 0..1) {
                    yEntries.add(PieEntry((Math.random() * 100000 + 20000).toFloat(), activity.labels[i % activity.labels.size]))
                }
            } else {
                // The local ys holds the "x" labels and xs holds the "y" numbers. A missing key
                // makes get throw JSONException, and a "y" array shorter than "x" makes getDouble
                // throw inside the loop.
                val ys = graph["x"] as JSONArray
                val xs = graph["y"] as JSONArray
                val len = ys.length()
                if (len > 0) {
                    for (i in 0 until len) {
                        val yVal = xs.getDouble(i).toFloat()
                        val xVal = ys.getString(i)
                        yEntries.add(PieEntry(yVal, xVal))
                        sum += xs.getDouble(i).toFloat()
                    }
                }
                // A zero total hides the chart but still fills it below. For example, values [0,
                // 0] or an empty "x" array give sum 0 and View.GONE.
                if (sum == 0f)
                    mPieChart.setVisibility(View.GONE)
            }

            val data: PieData
            val dataSet = PieDataSet(yEntries, label)
            dataSet.setDrawIcons(false)
            dataSet.setSliceSpace(3f)
            dataSet.setIconsOffset(MPPointF(0f, 40f))
            dataSet.setSelectionShift(5f)
            // add a lot of colors

            val colors = ArrayList<Int>()
            // Slice i is painted with colors[i], and the legend below indexes the same list. A
            // graph with more slices than this list has colors makes colors[i] throw.
            colors.add(ContextCompat.getColor(activity, R.color.blue))
            colors.add(ContextCompat.getColor(activity, R.color.app_color))
            colors.add(ContextCompat.getColor(activity, R.color.pink))
            colors.add(ContextCompat.getColor(activity, R.color.Magenta))
            colors.add(ContextCompat.getColor(activity, R.color.dark_orang))


            for (c in ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c)

            for (c in ColorTemplate.JOYFUL_COLORS)
                colors.add(c)

            for (c in ColorTemplate.COLORFUL_COLORS)
                colors.add(c)

            for (c in ColorTemplate.LIBERTY_COLORS)
                colors.add(c)

            for (c in ColorTemplate.PASTEL_COLORS)
                colors.add(c)

            colors.add(Color.rgb(51, 181, 229))

            dataSet.setColors(colors)
            data = PieData(dataSet)
            // PercentFormatter receives the chart so it follows its percent mode.
            data.setValueFormatter(PercentFormatter(mPieChart))
            data.setValueTextSize(11f)
            data.setValueTextColor(Color.WHITE)
            data.setValueTypeface(activity.typeface)
            mPieChart.setData(data)
            val l = mPieChart.getLegend()
            // Custom entries replace the automatic legend: each one pairs buildLabel(label, raw
            // value) with the slice's own color, using a 13f form and no dash effect.
            val legendEntries = yEntries.mapIndexed { i, pieEntry ->
                val prefix = buildLabel(pieEntry.getLabel(), pieEntry.getValue())
                LegendEntry(
                        prefix,
                        l.getForm(),
                        13f,
                        l.getFormLineWidth(),
                        null,
                        colors[i]
                )
            }
            l.setCustom(legendEntries)
            // Clears any tapped highlight left over from earlier data before redrawing and
            // animating for 1400 ms.
            mPieChart.highlightValues(null)
            mPieChart.invalidate()
            mPieChart.animateY(1400)
            // This is the same Legend object as l, so the layout settings below apply to the
            // custom entries.
            val leg = mPieChart.getLegend()
            leg.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            leg.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
            leg.setDrawInside(false)
            leg.setOrientation(Legend.LegendOrientation.VERTICAL)
            leg.setFormSize(13f)
            leg.setWordWrapEnabled(true)
            leg.setXEntrySpace(7f)
            leg.setYOffset(0f)
            leg.setXOffset(0f)
            leg.setTypeface(activity.typeface)
            mPieChart.setEntryLabelColor(Color.WHITE)
            mPieChart.setEntryLabelTypeface(activity.typeface)
            mPieChart.setEntryLabelTextSize(12f)
        }
    }

    /**
     * Populates [mLineChart] with [graph] as data, or with random sample values when [graph] is null.
     */
    private fun populateLineChart(mLineChart: LineChart, graph: JSONObject?, label: String, formatter: ValueFormatter?) {

        // Setup before the data is filled is repeated on every call, so calling again is harmless.
        mLineChart.getDescription().setEnabled(false)
        mLineChart.setTouchEnabled(true)

        // Offsets are in pixels converted from dp, in the order left 40, top 10, right 35, bottom
        // 35, which leaves room for the axis labels.
        mLineChart.setViewPortOffsets(DisplayUtils.convertDpToPx(this, 40f).toFloat(), DisplayUtils.convertDpToPx(this, 10f).toFloat(), DisplayUtils.convertDpToPx(this, 35f).toFloat(), DisplayUtils.convertDpToPx(this, 35f).toFloat())

        mLineChart.setDrawGridBackground(false)

        // The marker shows the touched point under the same label as the dataset.
        val markerView = ChartMarkerView(this, label)
        markerView.setChartView(mLineChart)
        mLineChart.setMarker(markerView)

        mLineChart.setDragEnabled(true)
        mLineChart.setPinchZoom(true)
        mLineChart.setScaleEnabled(true)
        mLineChart.setHighlightPerDragEnabled(true)

        val ys: JSONArray
        val xs: JSONArray
        val values: MutableList<Entry>
        values = ArrayList()
        if (graph == null) {
            // The sample is 30 points at x = 0..29 with y in [0, 100000), labeled by
            // SampleXAxisFormatter.
            for (i in 0..29) {
                values.add(Entry(i.toFloat(), (Math.random() * 100000).toFloat()))
            }
            val xAxis = mLineChart.getXAxis()
            xAxis.setValueFormatter(SampleXAxisFormatter())
        } else {
            ys = graph["x"] as JSONArray
            xs = graph["y"] as JSONArray
            val len = ys.length()
            if (len > 0) {
                // The x positions are the indexes 0..len-1, so the real labels come from the "x"
                // array handed to XAxisLabelFormatter below.
                for (i in 0 until len) {
                    val c = i.toFloat()
                    values.add(Entry(c, xs.getDouble(i).toFloat()))
                }
            }
            val xAxis = mLineChart.getXAxis()
            xAxis.setValueFormatter(XAxisLabelFormatter(ys, this))
        }

        // On a second call, only the values of the existing first dataset are replaced and its
        // styling is kept. Notifying the set, then the data, then the chart recomputes the bounds
        // before getYMax is read for the axis maximum.
        if (mLineChart.getData() != null && mLineChart.getData().getDataSetCount() > 0) {
            val set1 = mLineChart.getData().getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            set1.notifyDataSetChanged()
            mLineChart.getData().notifyDataChanged()
            mLineChart.notifyDataSetChanged()

        } else {
            val set1: LineDataSet
            // create a dataset with the given label
            set1 = LineDataSet(values, label)
            set1.setColor(ContextCompat.getColor(this, R.color.pink))
            set1.setCircleColor(ContextCompat.getColor(this, R.color.pink))
            set1.setCircleRadius(3f)
            set1.setFillColor(ContextCompat.getColor(this, R.color.GreenDark))
            set1.setLineWidth(2f)
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER)
            set1.setDrawCircleHole(false)
            set1.setDrawFilled(true)
            set1.setDrawValues(false)
            set1.setDrawHorizontalHighlightIndicator(false)
            val dataSets = ArrayList<LineDataSet>()
            dataSets.add(set1) // add the datasets
            // create a data object with the datasets
            val data = LineData(dataSets)
            // set data
            mLineChart.setData(data)
        }
        val xAxis = mLineChart.getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setTypeface(typeface)
        // A granularity of 1 stops the axis from labeling fractional positions between indexes.
        xAxis.setGranularity(1f)
        xAxis.setDrawGridLines(false)
        val left = mLineChart.getAxisLeft()
        left.setTypeface(typeface)
        left.setAxisMinimum(0f)
        // The axis maximum is 1.2 times getData().getYMax(), e.g. 50000 gives 60000, to leave room
        // above the line.
        left.setAxisMaximum(mLineChart.getData().getYMax() * 1.2f)
        // The caller's formatter wins, and otherwise labels are integers with zero left blank.
        left.setValueFormatter(formatter ?: IntegerLabelFormatter())
        val rightAxis = mLineChart.getAxisRight()
        rightAxis.setEnabled(false)
        mLineChart.animateX(1500)
        val l = mLineChart.getLegend()
        l.setEnabled(false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before any companion helper touches activity.binding.
        binding = ActivityRevenueBinding.inflate(layoutInflater)
        setContentView(binding.root)

        with(binding) {
            // Mirrors the back arrow in right-to-left layouts.
            if (AppPreferences.getInstance().isRightToLeft())
                btnBack.rotation = 180f

            swipeRefresh.setOnRefreshListener { refresh(null) }

            // When offline, no request is made here, and data arrives only after a later swipe
            // refresh.
            if (!NetworkUtils.isNetworkConnected()) {
                noConnectionView.visibility = View.VISIBLE
            } else
                refresh(null)

            // Fonts are applied after the views exist, with the title and description overridden
            // to the light face.
            ArabicText.fixActivityWithFont(this@RevenueActivity, "IRANYekanMobileRegular.ttf")
            ArabicText.fixViewTree(txtTitle, "IRANYekanMobileLight.ttf")
            ArabicText.fixViewTree(txtDescription, "IRANYekanMobileLight.ttf")
        }
    }

    /**
     * The View argument is ignored, and callers in code pass null. Each call builds a fresh
     * RevenueCallback, and the last path segment carries the report's query flags.
     */
    fun refresh(@Suppress("UNUSED_PARAMETER") view: View?) {
        val callback = RevenueCallback(this)
        val path = ArrayList<String>()
        path.add("2")
        path.add("attribution")
        path.add("report?daily_install=true&revenue=true&unpaid_revenue=true&daily_revenue=true&install=true")
        // A JSONException from ApiClient.get ends only the report request, and the user request
        // below still runs.
        try {
            ApiClient.get(viewModel, path, null, callback)
        } catch (e: JSONException) {
            e.message
            e.fillInStackTrace()
            PlayerApp.mainHandler
        }

        // The user fetch runs independently of whether the report request was sent.
        UserService.getUser(viewModel, RevenueRefreshCallback(this))
    }

    /**
     * Opens the dialog only once account is non-null, and otherwise the tap does nothing.
     */
    fun showAccountDetail(@Suppress("UNUSED_PARAMETER") view: View?) {
        if (account != null)
            ProfileDialog(this, account!!).show()
    }

}
