/*
 * Displays a month's reading-time summary fetched from the server: totals, a comparison with the
 * previous month, points, and a per-day line chart. getData sends the request. A response with
 * status 1 and a non-empty readDays list goes to setData, which fills the text views, configures
 * both chart axes and passes the day list to setChartData. Selecting a chart point shows a dot
 * plus date and duration labels, and a delayed handler message hides them after a touch gesture
 * ends. mData keeps the last response for later label formatting, and stringb is one builder
 * reused by all text assembly.
 */
package com.almelia.news

import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.Current_month_read_time
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.DateUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import com.almelia.news.util.ViewUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs
import kotlinx.android.synthetic.main.activity_readtime.*
import org.apache.http.Header

/**
 * Acts as its own chart value-selection and gesture listener. Only onValueSelected and
 * onChartGestureEnd have bodies; the other gesture callbacks are empty.
 */
class ReadTimeActivity : BaseActivity(), OnChartValueSelectedListener, OnChartGestureListener {
    /**
     * Holds the chart's single line dataset. setChartData creates it on the first load and reuses
     * it afterwards.
     */
    var set1: LineDataSet? = null
    /**
     * Backing instance for getStringBuilder. It is created lazily and cleared on each call, so all
     * text built in this activity shares it.
     */
    var stringb: StringBuilder? = null
    /**
     * Last response passed to setData. The date formatters and the info-tip click read it, and it
     * stays null until the first successful load.
     */
    var mData: Current_month_read_time? = null

    override fun setActivityContentView() = setContentView(R.layout.activity_readtime)
    /**
     * Sets the title and sizes the status-bar spacer to the real status-bar height, so the
     * transparent top bar sits below the system bar.
     */
    override fun getViews() {
        changeTopBar(true)
        top_bar?.findViewById<View>(R.id.view_bottom)?.visibility = View.GONE
        top_bar?.findViewById<TextView>(R.id.title)?.text = "\u9605\u8bfb\u65f6\u957f"
        view_statusbar?.layoutParams?.apply {
            height = PhoneManager.getStatusBarHeight(this@ReadTimeActivity)
        }.apply { view_statusbar?.layoutParams = this }
    }

    /**
     * Switches the top bar between a transparent white-text style (true) and a theme-dependent
     * opaque style (false). The only call here, in getViews, passes true.
     */
    private fun changeTopBar(isTop: Boolean) {
        if (isTop) {
            top_bar?.findViewById<TextView>(R.id.title)?.apply { setTextColor(Color.WHITE) }
            top_bar?.findViewById<TextView>(R.id.right_text)?.apply { setTextColor(Color.WHITE) }
            ViewUtils.setStatusBarTextColor(this, window, false)
            view_statusbar?.setBackgroundColor(Color.TRANSPARENT)
            top_bar?.setBackgroundColor(Color.TRANSPARENT)
            back?.setImageDrawable(resources.getDrawable(R.drawable.black_back_night))
        } else {
            // In this branch colors follow PhoneManager.isAppDark(): light resources with dark
            // status-bar text when it is false, night variants otherwise.
            ViewUtils.setStatusBarTextColor(this, window, !PhoneManager.isAppDark())
            view_statusbar?.setBackgroundColor(if (!PhoneManager.isAppDark()) resources.getColor(R.color._whitetonight) else resources.getColor(R.color._whitetonight_night))
            top_bar?.setBackgroundColor(if (!PhoneManager.isAppDark()) resources.getColor(R.color._whitetonight) else resources.getColor(R.color._whitetonight_night))
            back?.setImageDrawable(if (!PhoneManager.isAppDark()) resources.getDrawable(R.drawable.black_back) else resources.getDrawable(R.drawable.black_back_night))
            top_bar?.findViewById<TextView>(R.id.right_text)?.apply { setTextColor(resources.getColor(if (!PhoneManager.isAppDark()) R.color._323232todddddd else R.color._323232todddddd_night)) }
            top_bar?.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
        }
    }

    /**
     * Fills every view from one response and configures the chart. It runs on each successful
     * load, so the chart setup is repeated while setChartData updates the existing dataset.
     */
    private fun setData(response: Current_month_read_time) {
        mData = response
        // The comparison is skipped when the previous month is zero, which also avoids dividing by
        // zero. The previous-month views then keep whatever they last showed.
        if (response.prevMonthSecond > 0) {
            val diffMin = response.currentMonthSecond - response.prevMonthSecond
            // ratio is the absolute change as a percentage of last month. For example, 3600 s
            // before and 5400 s now gives diffMin 1800 and ratio 50.
            val ratio = abs(diffMin) * 100f / response.prevMonthSecond
            prevMonth_title2.text = getStringBuilder()?.apply {
                append(if (diffMin >= 0) "\u2191" else "\u2193")?.apply {
                    // Up to 500 the value is printed with a percent sign. Above that, for example
                    // ratio 900, it is divided by 100 (giving 9) and given a different suffix.
                    append(if (ratio <= 500f) StringUtils.getFormat()?.format(ratio) + "%" else StringUtils.getFormat()?.format(ratio / 100f) + "\u500d")
                }
            }
            prevMonth_title3.text = StringUtils.formatReadDurHM(response.prevMonthSecond)
        }
        tv_readMagCount2?.visibility = View.VISIBLE
        tv_readMagFinishCount2?.visibility = View.VISIBLE
        tv_readMagCount_content?.visibility = View.VISIBLE
        tv_readMagFinishCount_content?.visibility = View.VISIBLE
        tv_readMagCount?.text = response.readMagCount.toString()
        tv_readMagFinishCount?.text = response.readMagFinishCount.toString()
        tv_info?.text = response.info
        tv_toptitle?.visibility = View.VISIBLE
        val stringBuilder = StringBuffer()
        // A zero total gets a fixed text. Otherwise formatReadHM splits the seconds, and its tag
        // and data (cast to Int) are each appended with a unit suffix only when positive, so a
        // zero part is left out.
        if (response.currentMonthSecond == 0) {
            stringBuilder.append("0\u5c0f\u65f6")
        } else {
            StringUtils.formatReadHM(response.currentMonthSecond).apply {
                val hourAndMin = data as Int
                if (tag > 0) {
                    stringBuilder.append(tag)?.append("\u5c0f\u65f6")
                }
                if (hourAndMin > 0) {
                    stringBuilder.append(hourAndMin)?.append("\u5206\u949f")
                }
            }
        }
        // Html.fromHtml renders the point count and the trailing link text in their own colors.
        // The whole view is clickable and opens the point center via bindListener.
        tv_coin?.text = Html.fromHtml("<font color='#ea4c44'>" + response.point + "</font> \u79ef\u5206 <font color='#547eac'>\u79ef\u5206\u4e2d\u5fc3 ></font>")
        tv_readduration?.text = stringBuilder.toString()
        // The month heading is assembled in the shared builder; getStringBuilder explains why its
        // contents must be used before the next call.
        tv_currentMonth?.text = getStringBuilder()?.apply {
            append(response.readYear)?.apply {
                append("\u5e74")?.apply {
                    append(response.readMonth)
                    append("\u6708")
                }
            }
        }
        chart?.apply {
            visibility = View.VISIBLE
        }
        // This activity receives selection and gesture callbacks. Dragging is on and scaling is
        // off, so with highlight-per-drag a drag moves the highlight across days.
        chart?.setOnChartValueSelectedListener(this)
        chart?.description?.isEnabled = false
        chart?.isTouchEnabled = true
        chart?.dragDecelerationFrictionCoef = 0.9f
        chart?.isDragEnabled = true
        chart?.isScaleEnabled = false
        chart?.setDrawGridBackground(false)
        chart?.isHighlightPerDragEnabled = true
        chart?.setPinchZoom(false)
        chart?.setExtraBottomOffset(10f)
        val l = chart?.legend
        l?.isEnabled = false
        val yAxisLeft = chart?.getAxisLeft()
        yAxisLeft?.setDrawAxisLine(false)
        yAxisLeft?.setDrawGridLines(true)
        yAxisLeft?.enableGridDashedLine(5f, 5f, 0f)
        yAxisLeft?.setTextColor(resources.getColor(R.color._909090))
        yAxisLeft?.textSize = 10f
        // round the maximum up to the next half hour
        var maxVal = response.readDayMaxSecond
        val mod = maxVal % 1800
        // For example, 900 s becomes 1800 and 3600 stays 3600. A 0 maximum is lifted to 1800 by
        // the second condition, so the axis never has zero height.
        if (mod > 0 || maxVal / 1800 == 0) {
            maxVal += 1800 - mod
        }
        yAxisLeft?.axisMaximum = maxVal.toFloat()
        // With three forced labels and granularity max/2, gridlines fall at 0, half and the
        // maximum. For a 5400 maximum that is 0, 2700 and 5400 seconds.
        yAxisLeft?.granularity = maxVal.toFloat() / 2f
        yAxisLeft?.axisMinimum = 0F//对Y轴的设定
        yAxisLeft?.setLabelCount(3, true)
        yAxisLeft?.isGranularityEnabled = true
        yAxisLeft?.axisLineColor = resources.getColor(R.color._c4c4c4)
        yAxisLeft?.gridColor = resources.getColor(R.color._c4c4c4)
        yAxisLeft?.gridLineWidth = 1F
        yAxisLeft?.axisLineWidth = 1F
        // Labels show hours truncated to two decimals by RoundingMode.DOWN, e.g. 5400/3600 = 1.5
        // and 2700/3600 = 0.75. The zero label is blanked.
        val decimalFormat = DecimalFormat("##.##")
        decimalFormat.roundingMode = RoundingMode.DOWN
        yAxisLeft?.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase): String? {
                return if (value == 0f)
                    ""
                else
                    decimalFormat.format(value / 3600)
            }
        }
        chart?.axisRight?.isEnabled = false
        chart?.setOnChartGestureListener(this)

        val xAxis = chart?.xAxis
        xAxis?.textColor = resources.getColor(R.color._909090)
        xAxis?.axisLineColor = (resources.getColor(R.color._909090))
        xAxis?.setDrawAxisLine(false)
        xAxis?.setDrawGridLines(false)
        xAxis?.setDrawLabels(true)
        xAxis?.position = XAxis.XAxisPosition.BOTTOM
        xAxis?.textSize = 10f
        xAxis?.axisMinimum = (0F)//对X轴的设定
        // X values are zero-based day indexes, so a 30-day month spans 0 to 29 with one label slot
        // per day.
        val monthOfDay = DateUtil.getMonthOfDay(response.readYear, response.readMonth)
        xAxis?.axisMaximum = (monthOfDay - 1).toFloat()
        xAxis?.setLabelCount(monthOfDay)
        xAxis?.setAvoidFirstLastClipping(false)
        xAxis?.granularity = (1f)
        xAxis?.axisLineColor = resources.getColor(R.color._909090)
        // Only the first day, index 14 and the last day get text, built by getDateFormat. Any
        // exception leaves that label empty.
        xAxis?.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase): String? {
                val isZero = value == 0f
                var a = ""
                try {
                    a = if (isZero || value == 14f || value == (monthOfDay - 1).toFloat()) {
                        getDateFormat(value)
                    } else
                        ""
                } catch (e: Exception) {
                }
                return a
            }
        }
        // setChartData uses each list position as the x value, and the axis labels read that
        // position as day minus one.
        setChartData(response.readDays)
    }

    /**
     * The back button goes through the finish() override, which closes an open info tip first.
     * Tapping the tip hides it, and the coin-tip icon shows it only when the loaded data has
     * non-empty info.
     */
    override fun bindListener() {
        RxUtils.rxClick(top_bar?.findViewById<SkinImageView>(R.id.back)) {
            finish()
        }
        RxUtils.rxClick(tv_enter) {
            MobclickAgentUtils.mobclick_readtime_readTimeredeem(this)
            ActUtil.startReadTimeRedeemAct(this)
        }
        RxUtils.rxClick(constraintLayout_success) {
            showOrhideInfoTips(false)
        }
        RxUtils.rxClick(tv_coin_tip as View) {
            if (mData != null && !mData?.info.isNullOrEmpty()) {
                showOrhideInfoTips(true)
            }
        }
        RxUtils.rxClick(tv_coin as View) {
            MobclickAgentUtils.mobclick_readtime_pointcenter(this)
            ActUtil.startPointCenterAct(this)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the tip's space in the layout. finish() checks for VISIBLE
     * to decide whether back only closes it.
     */
    private fun showOrhideInfoTips(isShow: Boolean) {
        (constraintLayout_success)?.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    override fun reloadData() {
        super.reloadData()
        getData()
    }

    /**
     * Skips the request when isShowNoNet() is true. Otherwise it resets the loading view, hides
     * the reload view and performs a GET with empty parameters.
     */
    override fun getData() {
        super.getData()
        if (!isShowNoNet()) {
            removeLoadingView(true)
            addLoadingView()
            setReloadViewGone()
            val params = RequestParams()
            HttpUtil.get(API.API_GET_current_month_read_time, params, object : CustomerJsonHttpResponseHandler<Current_month_read_time>() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: Current_month_read_time?) {
                    removeLoadingView(false)
                    // Success requires status 1 and at least one day entry. Anything else,
                    // including a null response, shows the reload view instead of an empty chart.
                    if (response != null && response.status == 1 && response.readDays != null && response.readDays.size > 0) {
                        setData(response)
                    } else setReloadViewVisible(SHOHWRELOAD)
                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, response: Current_month_read_time?) {
                    removeLoadingView(false)
                    setReloadViewVisible(SHOHWRELOAD)
                }

                // A parse exception yields a freshly constructed object instead of propagating, so
                // the checks in onSuccess decide the outcome.
                override fun parseResponse(responseString: String?, isFailure: Boolean): Current_month_read_time {
                    return try {
                        JSonHelper.DeserializeJsonToObject<Current_month_read_time>(Current_month_read_time::class.java, responseString)
                    } catch (e: Exception) {
                        Current_month_read_time()
                    }
                }
            }, this)
        }
    }

    /**
     * Builds an axis label of month, dot and day number, where the day is the zero-based index
     * plus one; month 3 and value 14 give 3.15. The result is copied out with toString before the
     * shared builder is reused.
     */
    fun getDateFormat(value: Float): String {
        return getStringBuilder()?.apply {
            append(mData?.readMonth)
            append(".")
            append(value.toInt() + 1)
        }.toString()
    }

    /**
     * Entries keep their list index as x. Null or negative seconds are skipped, which leaves a gap
     * at that day rather than shifting later days.
     */
    private fun setChartData(datas: List<Current_month_read_time.ReadDaysBean?>) {
        val values = ArrayList<Entry>()
        for (i in datas.indices) {
            val secondReadtime = datas[i]?.second
            if (secondReadtime != null && secondReadtime >= 0) {
                values.add(Entry(i.toFloat(), secondReadtime.toFloat()))
            }
        }
        // On reload the existing dataset gets the new values and both data and chart are notified.
        // Only the first load builds and styles the dataset.
        if (chart?.data != null &&
                chart.data.dataSetCount > 0) {
            set1 = chart.data.getDataSetByIndex(0) as LineDataSet
            set1?.setValues(values)
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            // create a dataset and give it a type
            set1 = LineDataSet(values, "\u65e5")
            set1!!.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
            set1?.axisDependency = (YAxis.AxisDependency.LEFT)
            set1?.lineWidth = (1f)
            set1?.color = (resources.getColor(R.color._hightlight))
            set1?.setCircleColor(resources.getColor(R.color._hightlight))
            set1?.circleHoleColor = (resources.getColor(R.color.white))
            set1?.circleHoleRadius = (1.5f)
            set1?.circleRadius = (3f)
            set1?.setDrawFilled(true)
            set1?.fillDrawable = (resources.getDrawable(R.drawable.shape_chartbg))
            set1?.fillAlpha = 65
            set1?.highLightColor = (resources.getColor(R.color._hightlight))
            set1?.highlightLineWidth = (1f)
            set1?.isHighlightEnabled = (true)
            set1?.setDrawVerticalHighlightIndicator(true)
            set1?.setDrawHorizontalHighlightIndicator(false)
            set1?.setDrawCircleHole(true)
            set1?.valueTextColor = (resources.getColor(R.color._909090))
            set1?.valueTextSize = (9f)
            // Point values are not drawn on the line; onValueSelected shows the selected value in
            // tv_checkPoint2 instead.
            set1?.setDrawValues(false)
            val data = LineData(set1)
            chart.data = (data)
        }
        chart.invalidate()
    }

    /**
     * Runs when a point is highlighted by tap or drag. It cancels any pending hide message so the
     * marker stays, moves the point view to the highlight's pixel position, and writes the date
     * and duration labels; exceptions are swallowed.
     */
    override fun onValueSelected(e: Entry?, highlight: Highlight?) {
        if (e == null || highlight == null)
            return
        try {
            handler?.removeMessages(0)
            handler?.removeCallbacksAndMessages(null)
            val layoutParams = point.layoutParams as ConstraintLayout.LayoutParams
            // Subtracting dp_2 on both axes offsets the view's top-left corner from the
            // highlighted pixel.
            layoutParams.topMargin = (highlight.yPx - resources.getDimension(R.dimen.dp_2)).toInt()
            layoutParams.leftMargin = (highlight.xPx - resources.getDimension(R.dimen.dp_2)).toInt()
            point.layoutParams = layoutParams
            point?.visibility = View.VISIBLE
            tv_checkPoint1?.visibility = View.VISIBLE
            tv_checkPoint2?.visibility = View.VISIBLE
            // The date text is year, month and day separated by " - ", with month and day
            // zero-padded below 10; month 3 and x 4 give 03 and 05.
            tv_checkPoint1?.text = getStringBuilder()?.apply {
                append(mData?.readYear)?.apply {
                    append(" - ")?.apply {
                        append(if (mData != null && mData!!.readMonth < 10) "0" else "")
                    }?.apply {
                        append(mData?.readMonth)?.apply {
                            append(" - ")
                                    ?.append(if (e.x.toInt() + 1 < 10) "0" else "")
                                    ?.append(e.x.toInt() + 1)
                        }
                    }
                }
            }
            tv_checkPoint2?.text = getStringBuilder()?.apply { append("\u9605\u8bfb\uff1a")?.apply { append(StringUtils.formatReadDurHMS(e.y.toInt())) } }
        } catch (e: Exception) {
        }
    }

    /**
     * Drops pending hide messages and nulls the handler, so no delayed message touches views after
     * destruction. Every other use goes through handler?.
     */
    override fun onDestroy() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
        super.onDestroy()
    }

    /**
     * Any message hides the point view and both labels and calls chart.hideIndicesLine(). Only
     * what=0 messages are sent here.
     */
    var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            point?.visibility = View.INVISIBLE
            chart?.hideIndicesLine()
            tv_checkPoint1?.visibility = View.INVISIBLE
            tv_checkPoint2?.visibility = View.INVISIBLE
        }
    }

    /**
     * Each gesture end restarts a 500 ms timer, so the selection disappears half a second after
     * the last gesture unless a new selection cancels it.
     */
    override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
        handler?.removeMessages(0)
        handler?.sendEmptyMessageDelayed(0, 500)
    }

    override fun onNothingSelected() {

    }

    override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
    }

    override fun onChartDoubleTapped(me: MotionEvent?) {
    }

    override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
    }

    override fun onChartSingleTapped(me: MotionEvent?) {
    }

    override fun onChartLongPressed(me: MotionEvent?) {
    }

    override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
    }

    override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
    }

    override fun fitSystemWindow() {
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
    }

    /**
     * Ignores both arguments and only makes the status bar translucent.
     */
    override fun changeStatusBarColor(color: Int, colorStr: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    // reuses one cleared builder instead of allocating a new one each time
    private fun getStringBuilder(): StringBuilder? {
        // setLength(0) wipes whatever the previous caller built, so each result must be used, for
        // example copied with toString, before the next call.
        stringb?.let {
            it.setLength(0)
            return stringb
        }
        return StringBuilder().also { stringb = it }
    }

    /**
     * While the info tip is open, back only hides it; a second press closes the activity.
     */
    override fun finish() {
        if (constraintLayout_success?.visibility == View.VISIBLE) {
            showOrhideInfoTips(false)
            return
        }
        super.finish()
    }
}
