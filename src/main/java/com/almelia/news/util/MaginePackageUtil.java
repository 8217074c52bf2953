/*
 * Reads the content.opf file in a magazine folder with an XmlPullParser and builds a
 * MagzinePackage from it. Start tags create the metadata, dmm, manifest, item, spine and itemref
 * holders or fill their fields. Matching end tags then attach the finished holders to the package,
 * or add them to their parent's list. A missing file or an XML or IO error shows a toast and
 * returns null; otherwise the folder path is stored on the result.
 */
package com.almelia.news.util;

import android.util.Xml;

import com.almelia.news.Model.MagzinePackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析magzine的包的信息
 */
public class MaginePackageUtil {

    /**
     * maziinePath must name the folder itself, since "/content.opf" is appended: "/sdcard/m1"
     * reads "/sdcard/m1/content.opf".
     */
    public static MagzinePackage getMagzine(String maziinePath){
        FileInputStream is = null ;
        MagzinePackage maginePackage = null ;
        File maginePackageFile = new File(maziinePath+"/content.opf");
        try {
            is = new FileInputStream(maginePackageFile) ;
            //初始化一个XmlPullParser
            XmlPullParser parser = Xml.newPullParser();
            //设置解析的数据源
            parser.setInput(is, "utf-8");
            // The loop handles the current event, then advances with parser.next() at the bottom,
            // until END_DOCUMENT.
            int type = parser.getEventType();
            // Each holder is set at its start tag and read at its end tag or by child tags, so
            // children rely on their parent element having opened first; for example title needs
            // metadata and layout needs dmm.
            MagzinePackage.Metadata metadata = null ;
            MagzinePackage.Manifest manifest = null ;
            MagzinePackage.Item item = null ;
            MagzinePackage.Spine spine = null ;
            MagzinePackage.ItemRef itemref = null ;
            MagzinePackage.Dmm dmm = null ;
            while (type != XmlPullParser.END_DOCUMENT) {
                //如果到了节点的末尾 读到了xml的末尾返回的就是XmlPullParser.END_DOCUMENT。
                String name=parser.getName();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:	//开始节点
                        // The package object must exist before any metadata, dmm, manifest or
                        // spine end tag, because those end tags call its setters.
                        if("package".equals(name)){
                            maginePackage = new MagzinePackage();
                        }else if("metadata".equals(name)){
                            metadata = new MagzinePackage.Metadata();
                        }else if("title".equals(name)){
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, which the next parser.next() skips, so text elements never
                            // reach the END_TAG branch.
                            metadata.setTitle(parser.nextText());
                        }else if("language".equals(name)){
                            metadata.setLangueage(parser.nextText());
                        }else if("identifier".equals(name)){
                            metadata.setIdentifier(parser.nextText());
                        }else if("subject".equals(name)){
                            metadata.setSubject(parser.nextText());
                        }else if("description".equals(name)){
                            metadata.setDescription(parser.nextText());
                        }else if("creator".equals(name)){
                            metadata.setCreator(parser.nextText());
                        }else if("publisher".equals(name)){
                            metadata.setPublisher(parser.nextText());
                        }else if("rights".equals(name)){
                            metadata.setRights(parser.nextText());
                        }else if("date".equals(name)){
                            metadata.setDate(parser.nextText());
                        }else if("dmm".equals(name)){
                            dmm = new MagzinePackage.Dmm();
                        }else if("layout".equals(name)){
                            // A missing or non-numeric width or height makes Integer.valueOf throw
                            // NumberFormatException, which none of the catch clauses below handle,
                            // so it reaches the caller.
                            dmm.setWidth(Integer.valueOf(parser.getAttributeValue(null, "width")));
                            dmm.setHeight(Integer.valueOf(parser.getAttributeValue(null, "height")));
                            dmm.setOrientation(parser.getAttributeValue(null, "orientation"));
                        }else if("version".endsWith(name)){
                            dmm.setVersion(parser.nextText());
                        }else if("cdk".equals(name)) {
                            dmm.setCdk(parser.nextText());
                        }else if("manifest".equals(name)){
                            manifest = new MagzinePackage.Manifest();
                        }else if("item".equals(name)){
                            // An item is built only from attributes; any absent attribute is
                            // stored as null. It joins the manifest at its end tag.
                            item = new MagzinePackage.Item();
                            item.setId(parser.getAttributeValue(null,"id"));
                            item.setHref(parser.getAttributeValue(null,"href"));
                            item.setMedia_type(parser.getAttributeValue(null,"media-type"));
                            item.setFirstpage(parser.getAttributeValue(null,"firstpage"));
                            item.setTitle(parser.getAttributeValue(null,"title"));
                            item.setThumbnail(parser.getAttributeValue(null,"thumbnail"));
                        }else if("spine".equals(name)){
                            spine = new MagzinePackage.Spine();
                        }else if("itemref".equals(name)){
                            itemref = new MagzinePackage.ItemRef();
                            itemref.setIdref(parser.getAttributeValue(null,"idref"));
                        }else if("catalog".equals(name)){

                        }else if("fonts".equals(name)){
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // End tags attach completed holders; items and itemrefs are appended as
                        // their tags close, so the lists keep file order.
                        if("metadata".equals(name)){
                            maginePackage.setMetadata(metadata);
                        }else if("dmm".equals(name)){
                            maginePackage.setDmm(dmm);
                        }else if("manifest".equals(name)){
                            maginePackage.setManifest(manifest);
                        }else if("spine".equals(name)){
                            maginePackage.setSpine(spine);
                        }else if("item".equals(name)){
                            manifest.getItemList().add(item);
                        }else if("itemref".equals(name)){
                            spine.getItemrefList().add(itemref);
                        }else if("catalog".equals(name)){

                        }
                        break;
                }
                type = parser.next();
            }
        } catch (FileNotFoundException e) {
            ToastUtil.showToast("杂志不存在!");
            maginePackage = null ;
        } catch (XmlPullParserException e) {
            ToastUtil.showToast("解析文件出错!");
            maginePackage = null ;
        } catch (IOException e) {
            ToastUtil.showToast("解析文件出错!");
            maginePackage = null ;
        } finally{
            // The stream is closed on every path; a failed close is only logged.
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The save path is set only on success; a file with no package tag also returns null.
        if(maginePackage != null){
            maginePackage.setSavePath(maziinePath);
        }
        return maginePackage;
    }
}
