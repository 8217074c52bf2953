/*
 * Formats numbers and durations into display strings, with Chinese hour, minute and second units,
 * and puts an audio icon at the end of news titles. Most of the duration helpers build their text
 * in one shared StringBuilder that getStringBuilder clears and hands out on each call, so every
 * result is turned into a String before the next call. Duration helpers take seconds: getDurType
 * picks seconds, minutes or hours, and formatReadDurWithType divides by the matching unit and
 * formats with one truncated decimal. setAudioTitle measures the title in a hidden second TextView
 * and trims it to two lines before the icon goes in.
 */
package com.almelia.news.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.model.RefreshEvent
import java.math.RoundingMode
import java.text.DecimalFormat

object StringUtils {

    /**
     * Prints with "%f" and walks back over trailing zeros. For 1.5 the string "1.500000" is cut
     * after the '5', giving "1.5". For 2.0 the walk reaches the '.' and the result is "2". A null
     * input returns "".
     */
    fun noLastZero(d:Float?):String{
        if(d == null) return ""
        var str = String.format("%f", d)
        var end = str.length -1
        while (end >= 0){
            if(str[end] == '.'){
                break
            }
            else if(str[end] == '0'){
                end--
            }else {
                end++
                break
            }
        }
        return str.substring(0, end)
    }

    /**
     * Rounds to two decimals, then drops trailing zeros and a bare point: 3.10 becomes "3.1" and
     * 5.00 becomes "5".
     */
    fun formatPrice(d:Float?):String{
        var str = String.format("%.2f", d)
        var end = str.length -1
        while (str[end] == '0' || str[end] == '.' ){
            if(str[end] == '.') {
                end--
                break
            }
            end--

        }
        if(end != str.length-1) {
            str = str.substring(0, end+1)
        }
        return str
    }

    /**
     * The single builder that getStringBuilder reuses.
     */
    var stringb: StringBuilder? = null
    private var timeFormat: DecimalFormat? = null
    val MineHomeTitleLength = 16
    val TabHomeTitleLength = 22
    val MagCatalogueLength = 19

    fun formatReadDur(d:Float, needUnit:Boolean):String{
        val  sec = d
        return formatReadDurWithType(sec, needUnit, getDurType(sec))
    }

    /**
     * Seconds are dropped once there is an hour, and zero parts below the top one are left out:
     * 3725 gives "1小时2分钟", 65 gives "1分钟5秒" and 7200 gives "2小时".
     */
    fun formatReadDurHMS(sec1:Int):String{
        val hour = sec1/3600
        val min = sec1%3600/60
        val sec = sec1%60
        var stringBuilder1: StringBuilder?
        if(hour > 0){
            stringBuilder1 = getStringBuilder()
            stringBuilder1?.append(hour)?.append("小时")?.append(if(min > 0) min else "")?.append(if(min > 0) "分钟" else "")
        } else if(min > 0) {
            stringBuilder1 = getStringBuilder()
            stringBuilder1?.append(min)?.append("分钟")?.append(if(sec > 0) sec else "")?.append(if(sec > 0) "秒" else "")
        }else{
            stringBuilder1 = getStringBuilder()
            stringBuilder1?.append(sec)?.append("秒")
        }
        return stringBuilder1.toString()
    }

    /**
     * 0 returns "0小时" directly. Otherwise the hour and minute parts come from formatReadHM, and
     * zero parts are omitted.
     */
    fun formatReadDurHM(time:Int):String{
        val size = time
        if(size == 0) return "0小时"
        val durEvent = formatReadHM(size)
        val tag = durEvent.tag
        val data = durEvent.data as Int
        val stringBuilder1 = getStringBuilder()?.append(if (tag > 0) tag.toString() + "小时" else "")?.append(if (data > 0) data.toString() + "分钟" else "")
        return stringBuilder1.toString()
    }

    /**
     * Rounds up to the next whole minute before splitting. For 3601, sec is 1, so 59 is added to
     * make 3660, which gives 1 hour and 1 minute. For 30, the total becomes 60, which gives 0
     * hours and 1 minute.
     */
    fun formatReadHM(time:Int): RefreshEvent {
        val sec = time%60
        val sec2 = if(sec > 0) 60-sec else 0
        val sec1 = time+sec2
        val hour = sec1/3600
        val min = sec1%3600/60
        return RefreshEvent(hour, min)
    }

    /**
     * Divides by the unit for durType and appends the unit name if asked: 5400 seconds with type 1
     * gives "1.5小时", and 90 seconds with type 2 gives "1.5分钟".
     */
    fun formatReadDurWithType(readDur:Float,needUnit:Boolean,durType:Int):String{
        var unit = 1
        when(durType){
            1 -> unit = toHour
            0 ->{}
            2 -> unit = toM
        }
        if(needUnit){
            return getStringBuilder()?.append(getFormat()?.format(readDur/unit))?.append(unitWithType(durType)).toString()
        }else{
            return getFormat()?.format(readDur/unit).toString()
        }
    }

    var  toHour = 3600
    var  toM = 60

    /**
     * Created lazily and reused, with one decimal and RoundingMode.DOWN, so 1.99 formats as "1.9".
     */
    fun getFormat():DecimalFormat?{
        if(timeFormat  == null){
            timeFormat = DecimalFormat("##.#")
            timeFormat?.setRoundingMode(RoundingMode.DOWN)
        }
        return timeFormat
    }

    /**
     * Zero maps to the hour type, so a zero duration shows as "0小时" rather than in seconds.
     */
    fun getDurType(sec:Float):Int{
        var durType = 0
        if(isCanToHour(sec) ||sec == 0f){
            durType = 1
        }else if(isCanToM(sec)) {
            durType = 2
        }
        return durType
    }

    fun isCanToHour(sec:Float):Boolean{
        return sec >= toHour
    }

    fun isCanToM(sec:Float):Boolean{
        return sec >= toM
    }

    fun unitWithType(durType:Int):String{
      return   when(durType){
            1 -> "小时"
            0 -> "秒"
            2 -> "分钟"
            else -> "秒"
        }
    }

    /**
     * Returns the shared builder emptied with setLength(0), so text from the previous call is
     * lost.
     */
    private   fun getStringBuilder():StringBuilder{
        var stringb2:StringBuilder
        if(stringb != null){
            stringb?.setLength(0)
            stringb2 = stringb!!
        }else{
            stringb2 = StringBuilder()
            stringb = stringb2
        }
        return stringb2
    }

    /**
     * Maps a space to code point 12288 (the ideographic space) and shifts every other char below
     * 127 by 65248, the offset from ASCII to the Unicode full-width forms. Other chars are left as
     * they are.
     */
    fun ToSBC(input: String):String {
        val c = input.toCharArray()
        for (i in c.indices) {
            if (c[i].toInt() == 32) {
                c[i] = 12288.toChar()
                continue
            }
            if (c[i].toInt() < 127)
                c[i] = (c[i] + 65248)
        }
        return String(c)
    }

    /**
     * Two-digit minutes and seconds, with hours shown only when nonzero: 3725 gives "1:02:05" and
     * 65 gives "01:05".
     */
    fun showTimeString(duration: Int): String {
        val size = duration
        val hour = size/3600
        val min = size%3600/60
        val sec = size%60
        var timeStr: String
        if(hour > 0){
            timeStr = getStringBuilder()?.append(hour)?.append(":")?.append(if (min < 10) ("0" + min) else min)?.append(":")?.append(if (sec < 10) ("0" + sec) else sec).toString()

        }else{
            timeStr = getStringBuilder()?.append(if (min < 10) ("0" + min) else min)?.append(":")?.append(if (sec < 10) ("0" + sec) else sec).toString()
        }
        return timeStr
    }

    /**
     * When hasAudio is 1, a placeholder char is appended to the title and covered by an ImageSpan
     * of the audio drawable, sized to its minimum width and height. When tv_title2 is given, it is
     * used off-screen to measure line breaks so that tv_title can show at most two lines followed
     * by the icon.
     */
    fun setAudioTitle(
        context: Context,
        hasAudio: Int?,
        title: String,
        tv_title: TextView,
        tv_title2: TextView?,
        maxIndex: Int,
        isNeedEllipsis: Boolean = true
    ) {
        if (hasAudio != null && hasAudio == 1) {
            val text = "${title}啊"
            var ssb = SpannableString(text)
            val audioDrawable =
                context.resources.getDrawable(R.drawable.main_audio) // 需要插入的图片
            audioDrawable.setBounds(
                0,
                0,
                audioDrawable.minimumWidth,
                audioDrawable.minimumHeight
            )
            ssb.setSpan(
                ImageSpan(
                    audioDrawable,
                    DynamicDrawableSpan.ALIGN_BASELINE
                ),
                ssb.length - 1,
                ssb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            if (tv_title2 != null) {
                tv_title2.text = ssb
                tv_title2.visibility = View.INVISIBLE

                // Left empty until the measurement below decides what text to show.
                tv_title.text = ""
                // post runs after tv_title2 has been laid out, so lineCount and layout are valid
                // there.
                tv_title2.post {
                    try {
                        val fdsfds = tv_title2.lineCount
                        if (fdsfds > 2) {
                            val layout = tv_title2.layout
                            val str = tv_title2.text.toString()
                            var last = 0
                            var i = 0
                            while (true) {
                                val lineEnd = layout.getLineEnd(i)
                                val substring = str.substring(last, lineEnd)
                                i++
                                last = lineEnd

                                // The loop skips the first line and stops at the end of the
                                // second, where last becomes that line's end offset.
                                if (i <= 1) continue
                                tv_title2.visibility = View.GONE

                                // cut the title at the end of the second line and put the audio icon there
                                val end = last

                                // Keeps title chars up to one before the end of the second line,
                                // which frees room for the icon. If line two ends at offset 30,
                                // the text becomes the first 29 title chars plus the placeholder.
                                val newStr: CharSequence = "${title.subSequence(0, end - 1)}啊"
                                ssb = SpannableString(newStr)
                                ssb.setSpan(ImageSpan(audioDrawable,
                                    DynamicDrawableSpan.ALIGN_BASELINE), ssb.length - 1, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                tv_title.text = ssb
                                return@post
                            }
                        } else {
                            tv_title.text = ssb
                        }
                    } catch (e: Exception) {
                        Log.d("Exception", "setAudioTitle: ${e}")
                    }
                }

            } else {
                tv_title.text = ssb
            }
        } else {
            tv_title.text = title
        }
    }

}
