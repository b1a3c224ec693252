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
import api.AccountApi
import com.taldedor.player.PlayerApp
import com.taldedor.player.utils.ui.ChartMarkerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.LegendEntry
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
import core.ApiClient
import core.AppSettings
import databinding.ActivityRevenueBinding
import dialog.AccountDetailDialog
import ir.mofidteb.shop.R
import model.Account
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import utils.FontUtils
import utils.MimeUtils
import utils.ViewUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class RevenueActivity : AvaaActivity() {
    /**
     * Loaded on first use, so the font file is read only when a chart or axis needs it.
     */
    private val typeface: Typeface by lazy { FontUtils.getTypeface("IRANYekanMobileRegular.ttf") }
    /**
     * The pie sample data takes its slice names from here, cycling by index over the two entries.
     */
    private val labels: Array<String> = arrayOf("نصب", "فروش")
    private val viewModel: RevenueViewModel by lazy { RevenueViewModel(this) }

    lateinit var binding: ActivityRevenueBinding
    var account: Account? = null
    val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.US) }

    companion object {
        const val ZERO = 0

        /**
         * Zero goes through getZeroString instead of formatNumber, so a zero value gets its own
         * text, e.g. "label: <zero text>".
         */
        private fun buildLabel(label: String, value: Float): String {
            val formattedValue = if (value == 0f) {
                FontUtils.getZeroString()
            } else {
                FontUtils.formatNumber(value, true)
            }
            return String.format(Locale.US, "%s: %s", label, formattedValue)
        }

        fun formatLabel(label: String, value: Float): String {
            return buildLabel(label, value)
        }

        fun animateProfileEdit(activity: RevenueActivity) {
            // mutate() gives this button its own drawable state, so the tint does not spread to
            // other users of the same drawable.
            var mWrappedDrawable = activity.binding.btnProfileEdit.drawable.mutate()
            mWrappedDrawable = DrawableCompat.wrap(mWrappedDrawable)
            DrawableCompat.setTintMode(mWrappedDrawable, PorterDuff.Mode.SRC_IN)

            val accent = FloatArray(3)
            val accentColor = ContextCompat.getColor(activity, R.color.app_color)
            Color.colorToHSV(accentColor, accent)

            val primary = FloatArray(3)
            val primaryColor = ContextCompat.getColor(activity, R.color.pink)
            Color.colorToHSV(primaryColor, primary)

            // Each pass runs 2000 ms and REVERSE swings back, so with 200 repeats the colour
            // pulses for 201 passes, about 402 seconds.
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 2000
                repeatCount = 200
                repeatMode = ValueAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
            }

            val transition = FloatArray(3)
            animator.addUpdateListener {
                for (i in transition.indices) {
                    // Each of hue, saturation and value is blended linearly, e.g. at fraction 0.25
                    // each is 75% accent and 25% pink.
                    transition[i] = accent[i] * (1 - it.animatedFraction) + primary[i] * it.animatedFraction
                }
                val resultColor = Color.HSVToColor(transition)
                DrawableCompat.setTint(mWrappedDrawable, resultColor)
            }
            animator.start()
        }

        @Throws(JSONException::class)
        fun setupLineChart(activity: RevenueActivity, mLineChart: LineChart, graph: JSONObject?, label: String, formatter: RevenueCallback.LabelFormatter?) {
            activity.populateLineChart(mLineChart, graph, label, formatter)
        }

        @Throws(JSONException::class)
        fun populatePieChart(activity: RevenueActivity, mPieChart: PieChart, graph: JSONObject?, label: String) {
            mPieChart.D0()
            mPieChart.v().g()
            mPieChart.R()
            mPieChart.O()
            mPieChart.D0()
            mPieChart.N()
            mPieChart.v0()
            mPieChart.B0()
            mPieChart.A0()
            mPieChart.z0()
            mPieChart.C0()
            mPieChart.u0()
            mPieChart.d0(0f)
            mPieChart.e0()
            mPieChart.P()

            val yEntries: MutableList<PieEntry>
            var sum = 0f
            yEntries = ArrayList()
            if (graph == null) {
                // random sample values when no data is given
                for (i in 0..1) {
                    // Without data there are two sample slices, each between 20000 and 120000, so
                    // the chart is never empty.
                    yEntries.add(PieEntry(activity.labels[i % activity.labels.size], (Math.random() * 100000 + 20000).toFloat()))
                }
            } else {
                // The keys are crossed: "x" holds the slice names and "y" holds the numbers; ys
                // and xs follow the JSON keys, not their usual meaning.
                val ys = graph["x"] as JSONArray
                val xs = graph["y"] as JSONArray
                val len = ys.length()
                if (len > 0) {
                    for (i in 0 until len) {
                        val yVal = xs.getDouble(i).toFloat()
                        val xVal = ys.getString(i)
                        yEntries.add(PieEntry(xVal, yVal))
                        // The total is kept only to spot an all-zero report; the percentages
                        // themselves come from PercentFormatter.
                        sum += xs.getDouble(i).toFloat()
                    }
                }
                // Hidden only for real data that sums to zero; it is not shown again here if a
                // later call brings non-zero values.
                if (sum == 0f)
                    mPieChart.setVisibility(View.GONE)
            }

            val data: PieData
            val dataSet = PieDataSet(yEntries, label)
            dataSet.P0()
            dataSet.Y0()
            dataSet.R0(MPPointF(0f, 40f))
            dataSet.X0()
            // add a lot of colors

            val colors = ArrayList<Int>()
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

            dataSet.O0(colors)
            data = PieData(dataSet)
            data.o(PercentFormatter(mPieChart))
            data.q()
            data.p()
            data.r(activity.typeface)
            mPieChart.M(data)
            val l = mPieChart.C()
            // Legend rows are built from yEntries in the same order as the slices, each showing
            // the name and formatted value.
            val legendEntries = yEntries.mapIndexed { i, pieEntry ->
                val prefix = buildLabel(pieEntry.f(), pieEntry.b())
                LegendEntry(
                        prefix,
                        l.q(),
                        13f,
                        l.r(),
                        null,
                        colors[i]
                )
            }
            l.D(legendEntries)
            mPieChart.H()
            mPieChart.invalidate()
            mPieChart.p()
            val leg = mPieChart.C()
            leg.J()
            leg.H()
            leg.E()
            leg.I()
            leg.F()
            leg.K()
            leg.L()
            leg.j()
            leg.i()
            leg.h(activity.typeface)
            mPieChart.w0()
            mPieChart.y0(activity.typeface)
            mPieChart.x0()
        }
    }

    /**
     * Populates [mLineChart] with [graph] as data, or with random sample values when [graph] is null.
     */
    private fun populateLineChart(mLineChart: LineChart, graph: JSONObject?, label: String, formatter: ValueFormatter?) {

        mLineChart.v().g()
        mLineChart.R()

        mLineChart.q0(ViewUtils.dpToPx(this, 40f), ViewUtils.dpToPx(this, 10f), ViewUtils.dpToPx(this, 35f), ViewUtils.dpToPx(this, 35f))

        mLineChart.m0()

        val markerView = ChartMarkerView(this, label)
        markerView.d(mLineChart)
        mLineChart.Q(markerView)

        mLineChart.l0()
        mLineChart.o0()
        mLineChart.p0()
        mLineChart.n0()

        val ys: JSONArray
        val xs: JSONArray
        val values: MutableList<Entry>
        values = ArrayList()
        if (graph == null) {
            // Thirty sample points at x 0..29 with values from 0 to 100000, labelled by the sample
            // formatter.
            for (i in 0..29) {
                values.add(Entry(i.toFloat(), (Math.random() * 100000).toFloat()))
            }
            val xAxis = mLineChart.F()
            xAxis.G(SampleXAxisFormatter())
        } else {
            // As in the pie chart, "x" holds the axis labels and "y" the values; each point's x is
            // its index, which XAxisLabelFormatter maps back into ys.
            ys = graph["x"] as JSONArray
            xs = graph["y"] as JSONArray
            val len = ys.length()
            if (len > 0) {
                for (i in 0 until len) {
                    val c = i.toFloat()
                    values.add(Entry(c, xs.getDouble(i).toFloat()))
                }
            }
            val xAxis = mLineChart.F()
            xAxis.G(XAxisLabelFormatter(ys, this))
        }

        // A chart that already has a data set is updated in place instead of getting a second
        // line.
        if (mLineChart.getData() != null && mLineChart.getData().c() > 0) {
            val set1 = mLineChart.getData().b(0) as LineDataSet
            set1.W0(values)
            set1.S0()
            mLineChart.getData().n()
            mLineChart.L()

        } else {
            val set1: LineDataSet
            // create a dataset with the given label
            set1 = LineDataSet(values, label)
            set1.N0(ContextCompat.getColor(this, R.color.pink))
            set1.b1(ContextCompat.getColor(this, R.color.pink))
            set1.c1()
            set1.Y0(ContextCompat.getColor(this, R.color.GreenDark))
            set1.a1()
            set1.e1()
            set1.d1()
            set1.Z0()
            set1.Q0()
            set1.X0()
            val dataSets = ArrayList<LineDataSet>()
            dataSets.add(set1) // add the datasets
            // create a data object with the datasets
            val data = LineData(dataSets)
            // set data
            mLineChart.M(data)
        }
        val xAxis = mLineChart.F()
        xAxis.I()
        xAxis.h(typeface)
        xAxis.D()
        xAxis.C()
        val left = mLineChart.V()
        left.h(typeface)
        left.B()
        // The axis maximum is 1.2 times getData().j(), e.g. 50000 gives 60000, to leave room above
        // the line.
        left.A(mLineChart.getData().j() * 1.2f)
        // Without a given formatter, the left axis uses whole numbers and leaves zero unlabelled.
        left.G(formatter ?: IntegerLabelFormatter())
        val rightAxis = mLineChart.W()
        rightAxis.g()
        mLineChart.o()
        val l = mLineChart.C()
        l.g()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRevenueBinding.inflate(layoutInflater)
        setContentView(binding.root)

        with(binding) {
            // In right-to-left layouts the back arrow is turned around so it points the other way.
            if (AppSettings.getInstance().isRtl())
                btnBack.rotation = 180f

            swipeRefresh.setOnRefreshListener { refresh(null) }

            // Without a network, no request is made at first, but swipe-to-refresh is already
            // wired and can retry later.
            if (!MimeUtils.isNetworkAvailable()) {
                noConnectionView.visibility = View.VISIBLE
            } else
                refresh(null)

            FontUtils.applyFont(this@RevenueActivity, "IRANYekanMobileRegular.ttf")
            FontUtils.setFont(txtTitle, "IRANYekanMobileLight.ttf")
            FontUtils.setFont(txtDescription, "IRANYekanMobileLight.ttf")
        }
    }

    fun refresh(@Suppress("UNUSED_PARAMETER") view: View?) {
        val callback = RevenueCallback(this)
        val path = ArrayList<String>()
        path.add("2")
        path.add("attribution")
        // The query string is part of the last path segment, so it must stay last.
        path.add("report?daily_install=true&revenue=true&unpaid_revenue=true&daily_revenue=true&install=true")
        // A JSONException from the report request is caught here, so the account load below still
        // runs.
        try {
            ApiClient.request(viewModel, path, callback)
        } catch (e: JSONException) {
            e.message
            e.fillInStackTrace()
            PlayerApp.handler
        }

        AccountApi.load(viewModel, RevenueRefreshCallback(this))
    }

    fun showAccountDetail(@Suppress("UNUSED_PARAMETER") view: View?) {
        // Nothing happens until an account has been loaded.
        if (account != null)
            AccountDetailDialog(this, account!!).show()
    }

}
