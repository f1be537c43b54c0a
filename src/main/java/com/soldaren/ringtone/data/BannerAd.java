/*
 * Holds one shared list of banner entries and a banner height, both filled from an XML cache file.
 * Building the object through getInstance runs init, which in both of its branches starts a
 * background thread running a BannerAdLoader given this object. parseCache reads the file at
 * cachePath, takes adHeight from the root element's height attribute, and rebuilds banners from
 * each banner element whose method is one of the four known values. dataReady turns true only
 * after such a parse reaches the banner node list, and getBanners hands out the field itself.
 * reset empties the list and drops the shared reference, so the next getInstance call builds and
 * loads a new object.
 */
package com.soldaren.ringtone.data;

import android.os.Handler;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PrefsHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BannerAd
{
	private static final String TAG = "BannerAdData";
	private static BannerAd instance = null;

    /**
     * Set true by parseCache once a parse reaches the banner node list; nothing here sets it back
     * to false, so after reset only the new instance starts at false.
     */
    boolean dataReady;
    /**
     * Built once when the class loads, from the cache directory plus a fixed file name; parseCache
     * reads only this path.
     */
    static  String  cachePath = AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + "banner_ad.tmp";

    /**
     * Preference key for the last update time; init reads it with a default of 0 and treats 0 as
     * no saved time.
     */
    public static final String UPDATE_TIME_KEY = "update_banner_ad_time";
    Handler handler;

    /**
     * Taken from the root element's height attribute, or 100 when that attribute is missing or not
     * a whole number.
     */
    private int adHeight;

    /**
     * Accepted values of a banner's method attribute; parseCache drops any banner whose method is
     * not one of these four.
     */
    public static final String LIST_METHOD = "list";
    public static final String DOWN_METHOD = "down";
    public static final String WEB_METHOD = "web";
    public static final String SEARCH_METHOD = "search";

    /**
     * One banner entry; every field starts as the empty string and is filled from the matching
     * attribute, with listId read from the lowercase listid attribute.
     */
    public class BannerItem
    {
    	public String method = "";
    	public String title = "";
    	public String tips = "";
    	public String keyword = "";
    	public String pic = "";
    	public String url = "";
        public String listId = "";
    }

    private ArrayList< BannerItem > banners = new ArrayList< BannerItem >();

    /**
     * Private, so instances come only from getInstance; loading starts as soon as the object is
     * built.
     */
    private BannerAd()
    {
    	init();
    }

    /**
     * Creates the shared instance on the first call, which also starts the background load; later
     * calls return that same object.
     */
    public static BannerAd getInstance()
    {
        if ( instance == null )
        {
        	instance = new BannerAd();
        }
        return instance;
    }

    public void setHandler( Handler h )
    {
        handler = h;
    }

    public boolean isDataReady()
    {
        AppLogger.verbose(TAG, "isDataReady:" + dataReady);
        return dataReady;
    }

    /**
     * Clears the list before dropping the reference, so a caller still holding the old object sees
     * an empty list, while the next getInstance builds a new object and loads again.
     */
    public void reset()
    {
        if ( banners != null )
        {
            banners.clear();
        }
        instance = null;
    }

    public  ArrayList<BannerItem>   getBanners()
    {
        return  banners;
    }

    public  int getAdHeight() {
        return  adHeight;
    }

    /**
     * The saved time is read only to log it next to the current time; both branches end in
     * loadAsync, so a load starts whether or not a time was saved.
     */
    private void init()
    {
        long timeLastUpdate = PrefsHelper.getLong( AppInfoUtils.getContext(), UPDATE_TIME_KEY, 0 );
        if ( timeLastUpdate != 0 )
        {
        	AppLogger.verbose(TAG, "timeLastUpdate = " + timeLastUpdate);
        	long timeNow = System.currentTimeMillis();
        	AppLogger.verbose(TAG, "current time = " + timeNow );
            loadAsync();
        }
        else
        {
            AppLogger.verbose(TAG, "no cache, read from net");
            loadAsync();
        }
    }

    /**
     * Runs BannerAdLoader, given this object, on a new thread so the calling thread is not
     * blocked.
     */
    private void loadAsync() {
        new Thread( new BannerAdLoader(this) ).start();
    }

	//解析本地缓存
	final boolean parseCache(){
		// Returns true only when the file parses, has a root element and yields a banner node
		// list; any Exception is logged and gives false.
		boolean	ret = false;
        Document doc = null ;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try{
            // 禁止DOCTYPE，防止外部实体注入；解析器不支持时忽略
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 不支持该特性
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Closed in finally so a parse failure does not leave the file open; a missing file
            // throws IOException here and ends in the catches below.
            InputStream in = new FileInputStream(cachePath);
            try {
                doc = builder.parse(in);
            } finally {
                in.close();
            }
            Element elem = doc.getDocumentElement();
            if ( elem != null ) {
                String heightStr = elem.getAttribute("height");
                try {
                    // Example: height="120" gives 120; a missing attribute comes back from DOM as
                    // an empty string, whose parse fails, so the height falls back to 100.
                    adHeight = Integer.parseInt(heightStr);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    adHeight = 100;
                }
                AppLogger.verbose(TAG, "ad height:" + heightStr);
                NodeList bannerNodes = elem.getElementsByTagName("banner");
                if (bannerNodes != null) {
                    // Cleared only once the new node list is in hand, so a failed file read or
                    // parse keeps the previous banners.
                    banners.clear();
                    for (int i = 0; i < bannerNodes.getLength(); i++) {
                        BannerItem banner = new BannerItem();
                        NamedNodeMap map = bannerNodes.item(i).getAttributes();
                        banner.method = AppInfoUtils.getAttributeValue(map, "method");
                        // Method names are compared case-sensitively; a banner with method "Web"
                        // or any other value is skipped and left out of the list size.
                        if (banner.method.equals(DOWN_METHOD) || banner.method.equals(WEB_METHOD)
                                || banner.method.equals(SEARCH_METHOD) || banner.method.equals(LIST_METHOD)) {
                            banner.title = AppInfoUtils.getAttributeValue(map, "title");
                            banner.keyword = AppInfoUtils.getAttributeValue(map, "keyword");
                            banner.pic = AppInfoUtils.getAttributeValue(map, "pic");
                            banner.url = AppInfoUtils.getAttributeValue(map, "url");
                            banner.tips = AppInfoUtils.getAttributeValue(map, "tips");
                            banner.listId = AppInfoUtils.getAttributeValue(map, "listid");
                            banners.add( banner );
                        }
                    }
                    // Success is reported even when no banner passes the method filter, so an
                    // empty list can still be marked ready.
                    ret = true;
                    dataReady = true;
                    AppLogger.verbose(TAG, "read success, list size:" + banners.size());
                }
            }
        }catch (IOException e) {
            AppLogger.verbose(TAG, "load cache exception");
            AppLogger.logException(e);
        }catch (SAXException e) {
            AppLogger.verbose(TAG, "load cache exception");
            AppLogger.logException(e);
        }catch (ParserConfigurationException e) {
            AppLogger.verbose(TAG, "load cache exception");
            AppLogger.logException(e);
        }catch (DOMException e) {
            AppLogger.verbose(TAG, "load cache exception");
            AppLogger.logException(e);
        }catch (Exception e)
        {
            AppLogger.verbose(TAG, "load cache exception");
            AppLogger.logException(e);
        }
		return ret;
	}
}
