/*
 * Reads a resource description from an XML stream into a ResDescription that may carry a list of
 * VcomResourse file entries. parseStream hands the stream to parseXml, which walks the pull-parser
 * events in one pass. It creates the ResDescription at the VCOM tag and fills its fields from the
 * child tags that follow. Each bodList element builds one VcomResourse, which is appended to
 * res_list when that element closes. Any exception makes the result null, and the stream is closed
 * on every path.
 */
package com.obteria.macyandlarry.parser;

import android.util.Xml;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.ResDescription;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ResDescriptionParser extends BaseParser {
    
    @Override
    public ApplicationEntity parseStream(InputStream inputStream) {
        return parseXml(inputStream);
    }
	
	@Override
	public ApplicationEntity parse(JSONObject jsonObject) {
		return parseJson(jsonObject);
	}

	/**
	 * The caller gives up the stream here, because it is closed in the finally block whether
	 * parsing succeeds or fails.
	 */
	public ResDescription parseXml(InputStream xml) {
		ResDescription resDescription = null;
		VcomResourse vcom = null;
		XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			LogUtil.i("xml解析开始");
			pullParser.setInput(xml, "utf_8"); // 设置输入流 并指明编码方式 

			int eventType = pullParser.getEventType();

			// getName is read for every event but used only for start and end tags. For text
			// events it is null, and the default branch ignores it.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("VCOM")) {
						resDescription = new ResDescription();
					} else if(resDescription!=null && !(name.equalsIgnoreCase("errorCode") || name.equalsIgnoreCase("errorMessage"))) {
						// nextText returns the element's text and leaves the parser on that
						// element's end tag. The next() at the bottom of the loop then steps past
						// it, so the END_TAG case never sees these simple fields.
						if (name.equalsIgnoreCase("RCode")) {
							resDescription.RCode = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RTitle")) {
							resDescription.RTitle = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RKsId")) {
							resDescription.RKsId = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RDesc")) {
							resDescription.RDesc = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RAuthor")) {
							resDescription.RAuthor = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RPublisher")) {
							resDescription.RPublisher = pullParser.nextText();
						} else if (name.equalsIgnoreCase("jiangShiName")) {
							resDescription.jiangShiName = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RTypecode")) {
							resDescription.RTypecode = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RFormatMark")) {
							resDescription.RFormatMark = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RSize")) {
							resDescription.RSize = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RCreatedate")) {
							resDescription.RCreatedate = pullParser.nextText();
						} else if (name.equalsIgnoreCase("imagePic")) {
							resDescription.imagePic = pullParser.nextText();
						} else if (name.equalsIgnoreCase("feiType")) {
							resDescription.feiType = pullParser.nextText();
						} else if (name.equalsIgnoreCase("feiNumber")) {
							resDescription.feiNumber = pullParser.nextText();
						} else if (name.equalsIgnoreCase("downNumber")) {
							resDescription.downNumber = pullParser.nextText();
						} else if (name.equalsIgnoreCase("houseNumber")) {
							resDescription.houseNumber = pullParser.nextText();
						} else if (name.equalsIgnoreCase("recommendNumber")) {
							resDescription.recommendNumber = pullParser.nextText();
						} else if (name.equalsIgnoreCase("rsflag")) {
							resDescription.rsflag = pullParser.nextText();
						} else if (name.equalsIgnoreCase("lianXi")) {
							resDescription.lianXi = pullParser.nextText();
						} else if (name.equalsIgnoreCase("jiangYi")) {
							resDescription.jiangYi = pullParser.nextText();
						} else if (name.equalsIgnoreCase("bodLists")) {
						    // bodLists only starts an empty list. Without it, bodList entries are
						    // still built but never added, because the end-tag check needs a
						    // non-null res_list.
						    resDescription.res_list = new ArrayList<VcomResourse>();
						} else if (name.equalsIgnoreCase("bodList")) {
						    vcom = new VcomResourse();
						} else if (name.equalsIgnoreCase("file_id")) {
						    vcom.file_id = pullParser.nextText();
						} else if (name.equalsIgnoreCase("file_name")) {
						    vcom.file_name = pullParser.nextText();
						} else if (name.equalsIgnoreCase("file_type")) {
						    vcom.file_type = pullParser.nextText();
						} else if (name.equalsIgnoreCase("start_time")) {
						    vcom.start_time = pullParser.nextText();
						} else if (name.equalsIgnoreCase("end_time")) {
						    vcom.end_time = pullParser.nextText();
						} else if (name.equalsIgnoreCase("path")) {
						    vcom.path = pullParser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
				    // Closing a bodList appends the finished entry and clears vcom. For example,
				    // two bodList elements each holding a file_id give res_list two entries in
				    // document order.
				    if (name.equalsIgnoreCase("bodList") && resDescription.res_list != null) {
                        resDescription.res_list.add(vcom);
                        vcom = null;
                    }
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			// Partial results are thrown away, so any read or parse exception returns null rather
			// than a half-filled object.
			resDescription = null;
			e.printStackTrace();
			LogUtil.e("xml解析出错");
		} finally {
			try {
				xml.close();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e("xml解析出错");
			}
		}
		LogUtil.i("xml解析完毕");
		return resDescription;
	}
	
	public ResDescription parseJson(JSONObject root) {
		return null;
	}

}
