/*
 * Loads book details and default reading settings from the "configs.xml" asset and serves them
 * through getters. Instance() creates one shared object on first call, and its constructor parses
 * the asset right away, so the asset is read from Global.context at that moment. Each direct child
 * of the root element whose name matches a known tag, ignoring case, overwrites the matching
 * field. Tags that are absent keep their field initializers. Any exception ends parsing quietly,
 * so fields read before the failure keep their new values and the rest keep their defaults.
 */
package com.cyrinix.book.resource;

import android.content.res.AssetManager;

import com.cyrinix.book.util.Global;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookOriginalInfo {
	private final String CONFIG_RES = "configs.xml";
	private final String NODE_ID = "id";
	private final String NODE_NAME = "name";
	private final String NODE_AUTHOR = "author";
	private final String NODE_CATEGORY = "category";
	private final String NODE_DESC = "description";
	
	private final String NODE_DFONTCOLOR = "dayfontcolor"; 
	private final String NODE_DBACKGROUND = "daybackground";
	private final String NODE_NFONTCOLOR = "nightfontcolor";
	private final String NODE_NBACKGROUND = "nightbackground";
	private final String NODE_FONTSIZE = "fontsize";
	private final String NODE_STAYSCREEN = "stayscreen";
	private final String NODE_LINESPACE = "linespace";
	private final String NODE_ENCRYPT = "encrypt";
	
	private String __bookid = "";
	private String __bookname = "";
	private String __author = "";
	private String __category = "";
	private String __description = "";
	
	/**
	 * Config values replace these through Integer.parseInt, so the XML must hold signed decimal
	 * text; opaque black 0xff000000 is written as -16777216, and a hex form would throw and stop
	 * the load.
	 */
	private int __defaultDayFontColor = 0xff000000;
	private int __defaultDayBackground = 0xffdfd7bb;
	private int __defaultNightFontColor = 0xffffffff;
	private int __defaultNightBackground = 0xff000000;
	private int __defaultFontSize = 15;
	private int __defaultLineSpace = 2;
	private int __defaultStayScreen = 0;
	private boolean __encrypt = true;
	
	private static BookOriginalInfo __origInfo = null;
	
	private BookOriginalInfo() {
		LoadConfigs();
	}
	
	/**
	 * The first call does the whole XML parse; later calls return the same object without
	 * re-reading the asset.
	 */
	public static BookOriginalInfo Instance() {
		if (__origInfo == null) {
			__origInfo = new BookOriginalInfo();
		}
		return __origInfo;
	}
	
	/**
	 * Returns null when the asset cannot be opened or the context is unset, because every
	 * exception is swallowed here.
	 */
	private InputStream LoadAssetFile(String filename) {
		InputStream is = null;
		try {
			AssetManager am = Global.context.getAssets();
			is = am.open(filename);
		} catch (Exception e) {
		}
		return is;
	}
	
	//ReadXML
	private void LoadConfigs() {
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		InputStream is = null;
		try {
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			is = LoadAssetFile(CONFIG_RES);
			// A null stream makes parse throw, which jumps to the catch so every field keeps its
			// default.
			Document doc = dombuilder.parse(is);
			Element root = doc.getDocumentElement();
			// Only direct children of the root are checked; whitespace text nodes between elements
			// have names like "#text" and match no tag.
			NodeList configs = root.getChildNodes();
			if (configs != null) {
				// The checks are independent, so a tag that appears twice leaves the value of its
				// last occurrence.
				for (int i = 0; i < configs.getLength(); i++) {
					Node config = configs.item(i);
					if (config.getNodeName().equalsIgnoreCase(NODE_ID)) {
						__bookid = getNodeValue(config);
					}
					if (config.getNodeName().equalsIgnoreCase(NODE_NAME)) {
						__bookname = getNodeValue(config);
					}
					if (config.getNodeName().equalsIgnoreCase(NODE_AUTHOR)) {
						__author = getNodeValue(config);
					}
					if (config.getNodeName().equalsIgnoreCase(NODE_CATEGORY)) {
						__category = getNodeValue(config);
					}
					if (config.getNodeName().equalsIgnoreCase(NODE_DESC)) {
						__description = getNodeValue(config);
						// The match is literal and case-sensitive, so "<BR>" is left in the text.
						__description = __description.replaceAll("<br>", " ");
					}
					
					if (config.getNodeName().equalsIgnoreCase(NODE_DFONTCOLOR)) {
						// A value that is not an integer throws here and ends the loop, so tags
						// after it in the file are never read.
						__defaultDayFontColor = Integer.parseInt(getNodeValue(config));
					}
					if (config.getNodeName().equalsIgnoreCase(NODE_DBACKGROUND)) {
						__defaultDayBackground = Integer.parseInt(getNodeValue(config));
					}
					
					if (config.getNodeName().equalsIgnoreCase(NODE_NFONTCOLOR)) {
						__defaultNightFontColor = Integer.parseInt(getNodeValue(config));
					}
					if (config.getNodeName().equalsIgnoreCase(NODE_NBACKGROUND)) {
						__defaultNightBackground = Integer.parseInt(getNodeValue(config));
					}
					
					if (config.getNodeName().equalsIgnoreCase(NODE_FONTSIZE)) {
						__defaultFontSize = Integer.parseInt(getNodeValue(config));
					}
					if (config.getNodeName().equalsIgnoreCase(NODE_STAYSCREEN)) {
						__defaultStayScreen = Integer.parseInt(getNodeValue(config));
					}
					if (config.getNodeName().equalsIgnoreCase(NODE_LINESPACE)) {
						__defaultLineSpace = Integer.parseInt(getNodeValue(config));
					}
					if (config.getNodeName().equalsIgnoreCase(NODE_ENCRYPT)) {
						// Only the value 1 turns encryption on; 0 or any other integer turns it
						// off.
						int iEncrypt = Integer.parseInt(getNodeValue(config));
						if (iEncrypt == 1) {
							__encrypt = true;
						} else {
							__encrypt = false;
						}
					}
				}
			}
		} catch (Exception e) {
			
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
    //获取节点值
    private String getNodeValue(Node node) {
        // Returns the first child whose value is not blank, without trimming it; for "<fontsize>
        // 15 </fontsize>" that is " 15 ", which Integer.parseInt rejects, so numeric tags need no
        // surrounding spaces. An element with no such child gives "".
        Node childNode = node.getFirstChild();
        while (childNode != null) {
            String sValue = childNode.getNodeValue();
            if (!sValue.trim().equals("")) {
                return sValue;
            }
            childNode = childNode.getNextSibling();
        }
        return "";
    }
	
	public String getBookId() {
		return __bookid;
	}
	
	public String getBookName() {
		return __bookname;
	}
	
	public String getAuthor() {
		return __author;
	}
	
	public String getCategory() {
		return __category;
	}
	
	public String getDescription() {
		return __description;
	}
	public int getDefaultDayFontColor() {
		return __defaultDayFontColor;
	}
	
	public int getDefaultDayBackground() {
		return __defaultDayBackground;
	}
	
	public int getDefaultNightFontColor() {
		return __defaultNightFontColor;
	}
	
	public int getDefaultNightBackground() {
		return __defaultNightBackground;
	}
	
	public int getDefaultFontSize() {
		return __defaultFontSize;
	}
	
	public int getDefaultLineSpace() {
		return __defaultLineSpace;
	}
	
	public int getDefaultStayScreen() {
		return __defaultStayScreen;
	}
	
	public boolean getEncrypt() {
		return __encrypt;
	}
}
