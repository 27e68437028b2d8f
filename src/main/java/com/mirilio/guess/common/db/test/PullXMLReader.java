/*
 * Parses the answer.xml asset with a pull parser into PictureEntry objects, one per solution
 * element. Each solution's id attribute becomes the picture path, and its idoim and exception
 * children fill the answer and the description; the id, type and pass fields stay null. Any
 * exception during opening or parsing is printed, and the method returns null instead of a partial
 * list.
 */
package com.mirilio.guess.common.db.test;

import android.content.Context;
import android.util.Xml;

import com.mirilio.guess.common.db.pic.PictureEntry;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullXMLReader {
    // 用Pull解析器解析XML  
    public static List<PictureEntry> readXML(Context context) {  
    
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例  
    
        try {  
            InputStream in = context.getAssets().open("answer.xml");  // 将读取到的XML保存为InputStream数据流  
            parser.setInput(in, "UTF-8");  //设置输入流 并指明编码方式  
            
            // pictureList is created at START_DOCUMENT, which a new parser reports first, so the
            // list exists before any entry is added.
            List<PictureEntry> pictureList = null;
            PictureEntry pictureEntry = null;
            int eventType = parser.getEventType();  
            while (eventType != XmlPullParser.END_DOCUMENT) {  
                switch (eventType) {  
                case XmlPullParser.START_DOCUMENT:  
                    pictureList = new ArrayList<PictureEntry>();  
                    break;  
                case XmlPullParser.START_TAG: {
                	
                    String name = parser.getName();  
                    // A solution tag starts a fresh entry, and any earlier entry that was never
                    // closed is dropped.
                    if (name.equalsIgnoreCase("solution")) {
                    	pictureEntry = new PictureEntry();
                    	pictureEntry.col_picturePath = parser.getAttributeValue(null, "id");
                    }else{
                    	// Child tags outside an open solution are skipped, since pictureEntry is
                    	// null there.
                    	if(pictureEntry != null){
                    		if (name.equalsIgnoreCase("idoim")){
								// nextText returns the element's text and leaves the parser on its
								// end tag, so the parser.next call that follows moves past that
								// tag.
								pictureEntry.col_pictureAnswer = parser.nextText();
							}else if (name.equalsIgnoreCase("exception")){
								pictureEntry.col_pictureDesc = parser.nextText();
							} 
                    	}
                    }  
                    
                    break;  
                }  
                case XmlPullParser.END_TAG: {  
                    // An entry joins the list only at its closing solution tag. A solution with no
                    // idoim child is still added, with a null answer.
                    if (parser.getName().equalsIgnoreCase("solution")  
                            && pictureEntry != null) {
                    	pictureList.add(pictureEntry);
                    	pictureEntry = null; 
                    }  
                    break;  
                }  
                }  
                eventType = parser.next();  
            }   
            in.close();
            return pictureList;
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return null;  
    }  
}
