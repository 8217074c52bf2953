/*
 * Shows a line chart of random values, an image in a gyroscope image view, and buttons that drive
 * a MusicManger. getData connects each button through RxUtils.rxClick, loads the image once the
 * view has its size, styles the axes, and then fills the chart through setData. Tapping a point
 * shows its day and value in the time view, and a Handler hides that text two seconds later. The
 * playback buttons call through the nullable musicManger with ?., so they do nothing until
 * bindService has been clicked.
 */
package com.almelia.news

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.Handler
import android.util.Log
import android.view.View
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.almelia.news.model.Music
import com.almelia.news.music.MusicManger
import com.almelia.news.util.ActUtil
import com.almelia.news.util.RxUtils
import com.almelia.news.util.gyroscope.GyroscopeBitmapDisplayer
import com.almelia.news.util.gyroscope.GyroscopeImageView
import com.almelia.news.util.gyroscope.GyroscopeViewManager
import kotlinx.android.synthetic.main.activity_testchart.*
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * 陀螺仪 3D 展示效果主题
 */
class TestChartActivity : BaseActivity(), OnChartValueSelectedListener {

    private val PIC1_URL = "http://wx2.sinaimg.cn/large/6e9ad2bdly1fnih8s6on4j21401401kz.jpg"
    private val PIC2_URL =
        "http://vrlab-public.ljcdn.com//release//vradmin//1000000020129136//images//FF41C450.png"
    private val PIC3_URL = "http://wx2.sinaimg.cn/large/6e9ad2bdly1fnih8uqgkuj2140140b2b.jpg"

    var p4 ="https://www.baidu.com/img/flexible/logo/pc/result.png"

    var p5 ="https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1590754947630&di=a8ed095e8cf80537993a578654da2a98&imgtype=0&src=http%3A%2F%2Fimg.mp.itc.cn%2Fupload%2F20170802%2F03b2819762184647833030533c308701_th.jpg"

    /**
     * Number of points setData generates, also passed as the x label count; with 28 the entries
     * sit at x = 0..27.
     */
    var size=28

    /**
     * Stays null until the bindService button is clicked, and each click there assigns a new
     * instance.
     */
    var musicManger: MusicManger? = null

    /**
     * Ignores its argument and always passes true to the base implementation.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_testchart)
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and unregistered in onPause, so the registration lasts only while
        // the activity is in the foreground.
        GyroscopeViewManager.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        GyroscopeViewManager.getInstance().unregister(this)
    }

    override fun onDestroy() {
        // Dropping pending messages stops a queued two-second hide from touching the time view
        // after destroy; nulling the field makes later handler?. calls do nothing.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        GyroscopeViewManager.getInstance().onActivityDestroy(this)
        super.onDestroy()
    }

    override fun getData() {
        super.getData()
        RxUtils.rxClick(tv_goto) {
            ActUtil.startMusicAct(this@TestChartActivity)
        }
        RxUtils.rxClick(bindService) {
            musicManger = MusicManger(this@TestChartActivity)
            musicManger?.bindService()
        }

        RxUtils.rxClick(playMusic) {
            // The bean gets its audio path and title before playMusic; the call is skipped if
            // musicManger is still null.
            var bean=Music()
            bean.audioPath="http://www.170mv.com/kw/antiserver.kuwo.cn/anti.s?rid=MUSIC_93477122&response=res&format=mp3|aac&type=convert_url&br=128kmp3&agent=iPhone&callback=getlink&jpcallback=getlink.mp3"
            bean.articleTitle="同一首歌"
            musicManger?.playMusic(bean)
        }

        RxUtils.rxClick(playOrPause) {
            musicManger?.playOrPause()
        }
        RxUtils.rxClick(closePlayer) {
            musicManger?.closePlayer()
        }

        RxUtils.rxClick(getCurrentMusic) {
            musicManger?.getCurrentMusic()
        }

        RxUtils.rxClick(setPlayList) {
            val list= listOf<Music>().toMutableList()
            for (i in 1..5){
            }
            musicManger?.setPlayList(list, 0, 0)
        }

        RxUtils.rxClick(getPlayList) {
            // If bindService was never clicked, the string template prints "null" after the
            // dashes.
            Log.e("test","---------${musicManger?.getPlayList()}")
        }


        RxUtils.rxClick(release) {
            musicManger?.release()
        }

        gyroscopeImageView?.post { //按控件布局后的宽高加载图片
            val gImg1Width: Int = gyroscopeImageView.width
            val gImg1Height: Int = gyroscopeImageView.height
            // The options cache in memory and on disk, decode to RGB_565 and scale exactly, and
            // the displayer receives the width and height measured inside post.
            val options = DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(GyroscopeBitmapDisplayer(gImg1Width, gImg1Height, gyroscopeImageView))
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .build()
            ImageLoader.getInstance().displayImage(p4, gyroscopeImageView, options)
        }

        //初始化曲线
        handler = Handler()
        // "##.#" keeps at most one decimal, so 12.0 becomes "12" and 7.46 becomes "7.5". The axis
        // formatter and the selection text both read this field, so it must be set before setData
        // runs or a point is tapped.
        timeFormat = DecimalFormat("##.#")
        chart?.setOnChartValueSelectedListener(this)

        chart?.description?.isEnabled = false
        chart?.setTouchEnabled(true)
        // The coefficient lies in [0, 1); closer to 1, the chart keeps gliding longer after a drag
        // is released.
        chart?.dragDecelerationFrictionCoef = 0.9f
        chart?.isDragEnabled = true

        chart?.setScaleEnabled(false)
        chart?.setDrawGridBackground(false)
        chart?.setHighlightPerDragEnabled(true)

        chart?.setPinchZoom(false)
        chart?.extraBottomOffset = 10f

        val l: Legend? = chart?.legend
        l?.isEnabled = false
        //-----------------------------左下角说明结束--------------------------------
        //-----------------------------左侧坐标----------------------------------
        val leftAxis: YAxis? = chart?.axisLeft
        leftAxis?.setDrawAxisLine(false)
        leftAxis?.setDrawGridLines(true)
        leftAxis?.enableGridDashedLine(10f, 10f, 0f) //设定虚线为10.0灰色
        leftAxis?.textColor = resources.getColor(R.color._a0a0a0)
        // A 0..24 range with three forced labels puts the ticks at 0, 12 and 24, which matches the
        // range that setData uses for random y values.
        leftAxis?.axisMaximum = 24f
        leftAxis?.axisMinimum = 0f
        leftAxis?.granularity = 12f
        leftAxis?.setLabelCount(3, true) //只显示3个最大最小和中间值
        leftAxis?.isGranularityEnabled = true
        leftAxis?.axisLineColor = resources.getColor(R.color._a0a0a0)

        leftAxis?.gridColor = resources.getColor(R.color._a0a0a0)

        leftAxis?.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase): String? {
                // Returning an empty string hides the zero tick, so only "12小时" and "24小时" are
                // drawn.
                if (value == 0f) {
                    return ""
                }
                //间隔取值决定了只会出现0、12、24这几个值
                return "${timeFormat?.format(value)}小时"
            }
        }
        //-----------------------------左侧坐标结束----------------------------------
        //-----------------------------右侧侧坐标----------------------------------
        val rightAxis = chart?.axisRight
        rightAxis?.isEnabled = false
        //-----------------------------右侧侧坐标结束----------------------------------
        //-----------------------------底部侧坐标----------------------------------
        val xAxis: XAxis? = chart?.xAxis //设置X轴
        xAxis?.setTextColor(resources.getColor(R.color._a0a0a0)) //字体的颜色
        xAxis?.axisLineColor = resources.getColor(R.color._a0a0a0)
        xAxis?.setDrawAxisLine(false) //不显示轴线
        xAxis?.setDrawGridLines(false) //不显示网格线
        xAxis?.setDrawLabels(true) //显示坐标
        xAxis?.position = XAxis.XAxisPosition.BOTTOM //把x轴的显示位置设置在底部
        xAxis?.textSize = 12f //字体大小
        xAxis?.axisMinimum = 0f
        // The x range runs to 31, past the last entry at 27, so the line stops short of the right
        // edge.
        xAxis?.axisMaximum = 31f
        xAxis?.setAvoidFirstLastClipping(false)
        xAxis?.granularity = 1f

        xAxis?.axisLineColor = resources.getColor(R.color._a0a0a0)
        xAxis?.setLabelCount(size)
        xAxis?.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase): String {
                //其它日期都不要
                return if (value == 0f || value == 14f || value == 29f) {
                    getDateFormat(value)
                } else {
                    ""
                }
            }
        }
        //完成横纵坐标的样式设置
        setData(size, 24f)
    }

    /**
     * 格式化为日期，天数从1开始
     */
    private fun getDateFormat(value: Float): String {
        // Converts the zero-based x index to a day number by adding one after truncating; 14.0
        // becomes "4.15", and the "4." prefix is fixed.
        return "4." + (value.toInt() + 1)
    }

    /**
     * Builds count entries at x = 0..count-1 with random y values in [0, range), then either
     * updates the existing dataset or creates and styles a new one.
     */
    private fun setData(count: Int, range: Float) {
        //设置数据
        val values = ArrayList<Entry>()
        var i = 0
        while (i < count) {
            // Math.random() returns a value in [0, 1), so with range 24 a draw of 0.5 gives y = 12
            // and y never reaches 24.
            val `val` = Math.random() * range
            values.add(Entry(i.toFloat(), `val`.toFloat())) //添加数据
            i++
        }
        var set1: LineDataSet
        // Later calls reuse dataset 0 and only swap its values, so the styling set in the else
        // branch carries over; both the data and the chart must be notified before the redraw.
        if (chart?.data != null && (chart?.data as LineData).dataSetCount > 0) {
            set1 = (chart?.data as LineData).getDataSetByIndex(0) as LineDataSet
            set1.values = values
            (chart?.data as LineData).notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            //设置曲线的显示样式
            set1 = LineDataSet(values, "日")
            //模式为贝塞尔曲线，或者是直线
            set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            set1.axisDependency = YAxis.AxisDependency.LEFT
            set1.lineWidth = 1f //显示曲线的宽度
            set1.color = resources.getColor(R.color._ec6554) //显示曲线的颜色
            //小圆点颜色
            set1.circleColor = resources.getColor(R.color._ec6554)
            //空心的小圆圈颜色
            set1.setCircleHoleColor(resources.getColor(R.color.white))
            set1.circleHoleRadius = 1.5f //空心小圆点半径
            set1.circleRadius = 3f // 设置曲线点的半径
            set1.setDrawFilled(true)

            // The drawable supplies the area under the line; fillAlpha 65 out of 255 makes the
            // fill mostly transparent.
            set1.fillDrawable = resources.getDrawable(R.drawable.shape_chartbg)
            set1.fillAlpha = 65
            //点击后，十字交叉线的颜色
            set1.highLightColor = resources.getColor(R.color._ec6554)
            set1.highlightLineWidth = 1f //点击后十字线的宽度
            set1.isHighlightEnabled = true
            set1.isDrawVerticalHighlightIndicator = true
            set1.isDrawHorizontalHighlightIndicator = false
            set1.setDrawCircleHole(true) //小圆圈是空心的

            //点击显示时间信息，直接用浮动显示，所以不要这个显示
            set1.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return if (timeFormat != null) timeFormat!!.format(value) else ""
                }
            }
            //设置点的数值颜色
            set1.valueTextColor = resources.getColor(R.color._a0a0a0)
            //设置点的数值字体大小
            set1.valueTextSize = 9f

            //不显示点上的数值
            set1.setDrawValues(false)

            val data = LineData(set1)
            // The first call sets up the chart's data here; later calls take the update branch
            // because dataSetCount is then 1.
            chart.setData(data)
        }
        // Runs on both branches so the chart redraws with the new values.
        chart.invalidate()
    }

    var handler: Handler? = null
    var timeFormat: DecimalFormat? = null
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        if (e != null) {
            if (handler != null) {
                // Cancelling the earlier hide means each tap restarts the two-second timer, so
                // rapid taps cannot hide the new text early.
                handler!!.removeCallbacksAndMessages(null)
            }
            time?.setVisibility(View.VISIBLE)
            // For an entry at x = 3, y = 7.46, this shows "4.4--7.5小时".
            time?.setText(
                getDateFormat(e.x) + "--" + timeFormat?.format(e.y) + "小时"
            )
            // If handler is null, for example after onDestroy, the text stays visible because no
            // hide is scheduled.
            handler?.postDelayed(Runnable {
                time?.visibility = View.INVISIBLE
            }, 2000)
        }
    }

    /**
     * Deselecting does nothing here, so any shown text disappears only through the pending delayed
     * hide.
     */
    override fun onNothingSelected() {
    }

    var isValue=false
    var w=0f
    var anim:ValueAnimator?=null
}
