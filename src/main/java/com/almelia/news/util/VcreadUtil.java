/*
 * Reads a vcread XML file into a Vcread object with a pull parser, holding the most recently
 * opened element of each kind in a local variable. Start tags create objects and copy attributes
 * onto them. End tags attach them: bg_img and video to the root, text and focus to the current
 * item, and item to the root's item list. param elements set fields on the open video by name. A
 * missing file or a read or parse error shows a toast and returns null, and null is also returned
 * when no vcread element appears.
 */
package com.almelia.news.util;

import android.util.Xml;

import com.almelia.news.Model.Vcread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VcreadUtil
{
    //将 vcread 文件解析成 Vcread 对象
    public static Vcread getVcread(String folder, String vcreadName)
    {
        // Each holder keeps its last element until a new one of that kind starts; only video is
        // reset at its end tag.
        Vcread vcread = null;
        Vcread.BgImg bgImg = null;
        Vcread.Item item = null;
        Vcread.Focus focus = null;
        Vcread.Text text = null;
        Vcread.VcreadVideo video = null;

        File vcreadFile = new File(folder + "/" + vcreadName);

        FileInputStream is = null;
        try
        {
            is = new FileInputStream(vcreadFile);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "utf-8");// 设置XML数据源
            // The first event is START_DOCUMENT, so the loop starts before any tag.
            int eventType = xmlPullParser.getEventType();// 得到解析事件的类型
            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                // For non-tag events such as text, the name is null and every equals check below
                // is false.
                String tagName = xmlPullParser.getName();
                switch(eventType)
                {
                    case XmlPullParser.START_TAG:// 解析到开始标签
                        if("vcread".equals(tagName))
                        {
                            // A second vcread element would replace the root and discard
                            // everything built so far.
                            vcread = new Vcread();
                        }
                        else if("bg_img".equals(tagName))
                        {
                            bgImg = new Vcread.BgImg();
                            bgImg.setId(xmlPullParser.getAttributeValue(null, "id"));
                            bgImg.setTitle(xmlPullParser.getAttributeValue(null, "title"));
                            // Integer.valueOf throws NumberFormatException for a missing or
                            // non-numeric attribute; that exception is not caught here and leaves
                            // the method, though the finally block still closes the stream.
                            bgImg.setX(Integer.valueOf(xmlPullParser.getAttributeValue(null, "x")));
                            bgImg.setY(Integer.valueOf(xmlPullParser.getAttributeValue(null, "y")));
                            bgImg.setWidth(Integer.valueOf(xmlPullParser.getAttributeValue(null,
                                "width")));
                            bgImg.setHeight(Integer.valueOf(xmlPullParser.getAttributeValue(null,
                                "height")));
                            bgImg.setSrc(xmlPullParser.getAttributeValue(null, "src"));
                            bgImg.setTag(xmlPullParser.getAttributeValue(null, "tag"));
                            bgImg.setSeq(xmlPullParser.getAttributeValue(null, "seq"));
                        }
                        else if("item".equals(tagName))
                        {
                            // An item starts empty; its text and focus are attached when their end
                            // tags arrive.
                            item = new Vcread.Item();
                        }
                        else if("focus".equals(tagName))
                        {
                            focus = new Vcread.Focus();
                            focus.setId(xmlPullParser.getAttributeValue(null, "id"));
                            focus.setTitle(xmlPullParser.getAttributeValue(null, "title"));
                            focus.setX(Integer.valueOf(xmlPullParser.getAttributeValue(null, "x")));
                            focus.setY(Integer.valueOf(xmlPullParser.getAttributeValue(null, "y")));
                            focus.setWidth(Integer.valueOf(xmlPullParser.getAttributeValue(null,
                                "width")));
                            focus.setHeight(Integer.valueOf(xmlPullParser.getAttributeValue(null,
                                "height")));
                            // The sign and destination_area values stay raw strings, unlike the
                            // position and size, which are parsed to int.
                            focus.setSign_x(xmlPullParser.getAttributeValue(null, "sign_x"));
                            focus.setSign_y(xmlPullParser.getAttributeValue(null, "sign_y"));
                            focus.setSign_duration(xmlPullParser.getAttributeValue(null,
                                "sign_duration"));
                            focus.setDestination(xmlPullParser.getAttributeValue(null, "destination"));
                            focus.setAction_type(xmlPullParser.getAttributeValue(null, "action_type"));
                            focus.setDestination_area_relatively(xmlPullParser.getAttributeValue(null,
                                "destination_area_relatively"));
                            focus.setDestination_area_x(xmlPullParser.getAttributeValue(null,
                                "destination_area_x"));
                            focus.setDestination_area_y(xmlPullParser.getAttributeValue(null,
                                "destination_area_y"));
                            focus.setDestination_area_width(xmlPullParser.getAttributeValue(null,
                                "destination_area_width"));
                            focus.setDestination_area_height(xmlPullParser.getAttributeValue(null,
                                "destination_area_height"));
                            focus.setType(xmlPullParser.getAttributeValue(null, "type"));
                            focus.setTag(xmlPullParser.getAttributeValue(null, "tag"));
                            focus.setSeq(xmlPullParser.getAttributeValue(null, "seq"));
                        }
                        else if("text".equals(tagName))
                        {
                            text = new Vcread.Text();
                            text.setId(xmlPullParser.getAttributeValue(null, "id"));
                            text.setTitle(xmlPullParser.getAttributeValue(null, "title"));
                            text.setX(Integer.valueOf(xmlPullParser.getAttributeValue(null, "x")));
                            text.setY(Integer.valueOf(xmlPullParser.getAttributeValue(null, "y")));
                            text.setWidth(Integer.valueOf(xmlPullParser.getAttributeValue(null,
                                "width")));
                            text.setHeight(Integer.valueOf(xmlPullParser.getAttributeValue(null,
                                "height")));
                            text.setType(xmlPullParser.getAttributeValue(null, "type"));
                            text.setContent(xmlPullParser.getAttributeValue(null, "content"));
                            text.setAction_type(xmlPullParser.getAttributeValue(null, "action_type"));
                            text.setBg_color(xmlPullParser.getAttributeValue(null, "bg_color"));
                            text.setFont_color(xmlPullParser.getAttributeValue(null, "font_color"));
                            // font_size is the only text attribute besides position and size
                            // parsed to int, with the same NumberFormatException rule.
                            text.setFont_size(Integer.valueOf(xmlPullParser.getAttributeValue(null,
                                "font_size")));
                            text.setFont_name(xmlPullParser.getAttributeValue(null, "font_name"));
                            text.setTag(xmlPullParser.getAttributeValue(null, "tag"));
                            text.setSeq(xmlPullParser.getAttributeValue(null, "seq"));
                        }
                        else if("video".equals(tagName))
                        {
                            video = new Vcread.VcreadVideo();
                            video.setId(xmlPullParser.getAttributeValue(null, "id"));
                            video.setTitle(xmlPullParser.getAttributeValue(null, "title"));
                            video.setX(Integer.valueOf(xmlPullParser.getAttributeValue(null, "x")));
                            video.setY(Integer.valueOf(xmlPullParser.getAttributeValue(null, "y")));
                            video.setWidth(Integer.valueOf(xmlPullParser.getAttributeValue(null,
                                "width")));
                            video.setHeight(Integer.valueOf(xmlPullParser.getAttributeValue(null,
                                "height")));
                            video.setInterrupt(xmlPullParser.getAttributeValue(null, "interrupt"));
                            video.setPoster(xmlPullParser.getAttributeValue(null, "poster"));
                            video.setAction_type(xmlPullParser.getAttributeValue(null, "action_type"));
                            // The end action comes from the attribute named "action".
                            video.setEnd_action(xmlPullParser.getAttributeValue(null, "action"));
                            video.setTag(xmlPullParser.getAttributeValue(null, "tag"));
                            video.setSeq(xmlPullParser.getAttributeValue(null, "seq"));
                        }
                        else if("param".equals(tagName) && video != null)
                        {//当节点为param 且 video 已解析到非空
                            // Both values are null when the attribute is absent; a param with an
                            // unknown name is ignored.
                            String paramName = xmlPullParser.getAttributeValue(null, "name");
                            String paramValue = xmlPullParser.getAttributeValue(null, "value");

                            if("FileName".equals(paramName))
                            {
                                video.setFileName(paramValue);
                            }
                            else if("PlayCount".equals(paramName))
                            {
                                // Parsed to int, so a missing or non-numeric value throws as
                                // above.
                                video.setPlayCount(Integer.valueOf(paramValue));
                            }
                            else if("AutoStart".equals(paramName))
                            {
                                // Only the exact string "1" gives true; "true", "0" or an absent
                                // value gives false.
                                video.setAutoStart("1".equals(paramValue));
                            }
                            else if("ClickToPlay".equals(paramName))
                            {
                                video.setClickToPlay("1".equals(paramValue));
                            }
                            else if("EnableFullScreenControls".equals(paramName))
                            {
                                video.setEnableFullScreenControls("1".equals(paramValue));
                            }
                            else if("ShowAudioControls".equals(paramName))
                            {
                                video.setShowAudioControls("1".equals(paramValue));
                            }
                            else if("EnableTracker".equals(paramName))
                            {
                                video.setEnableTracker("1".equals(paramValue));
                            }
                            else if("ShowControlBar".equals(paramName))
                            {
                                video.setShowControlBar("1".equals(paramValue));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:// 解析到结束标签
                        // bg_img assumes the vcread start tag came first; otherwise vcread is null
                        // and this throws NullPointerException, which is not among the caught
                        // exceptions.
                        if("bg_img".equals(tagName))
                        {
                            vcread.setBgImg(bgImg);
                        }
                        else if("item".equals(tagName))
                        {
                            // Items are added when they close, so their text and focus must close
                            // inside them first.
                            vcread.getItemsList().add(item);
                        }
                        else if("text".equals(tagName))
                        {
                            // item is never reset, so a text that closes after its item has closed
                            // is set on that last item, which is already in the list; with no item
                            // yet this throws NullPointerException.
                            item.setText(text);
                        }
                        else if("focus".equals(tagName))
                        {
                            item.setFocus(focus);
                        }
                        else if("video".equals(tagName))
                        {
                            vcread.setVideo(video);
                            // Resetting video makes any param after the closing tag fall through
                            // the video != null check.
                            video = null;
                        }

                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();//下一个event
            }
        }
        catch(FileNotFoundException e1)
        {
            // Each caught failure discards any partly built object, so callers get null rather
            // than a partial result.
            ToastUtil.showToast("找不到文件！");
            vcread = null;
        }
        catch(XmlPullParserException e)
        {
            ToastUtil.showToast("读取文件失败！");
            vcread = null;
        }
        catch(IOException e)
        {
            ToastUtil.showToast("读取文件失败！");
            vcread = null;
        }
        finally
        {
            // Runs on every path, including exceptions that escape the method, so the file handle
            // is always released.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Null after a caught failure or when the file had no vcread element.
        return vcread;
    }

}
