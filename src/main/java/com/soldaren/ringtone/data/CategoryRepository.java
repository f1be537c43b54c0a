/*
 * Lazily created singleton holding the ring categories read from an XML cache file. Construction
 * parses the cache, falls back to loadDefault when that fails, and then uses a saved timestamp to
 * decide whether to start a background CategoryDownloader. The downloader rewrites the cache and
 * calls parseXml again. parseXml clears and refills the same list object, so callers holding the
 * reference from getCategories see the refreshed data. That refill runs on the downloader's thread
 * with no locking here.
 */
package com.soldaren.ringtone.data;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.TimeConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CategoryRepository
{
    /**
     * One entry parsed from a list element, holding its id, name and two picture URLs; icon starts
     * null.
     */
    public class CategoryItem
    {

        public Drawable icon;
        public String categoryKey;
        public String name;
        public String normalPicUrl;
        public String pressedPicUrl;

        
        public CategoryItem()
        {
            super();
            icon = null;
        }
    }


    private static final String TAG = "CategoryData";
    private static CategoryRepository instance;
    public static final String UPDATE_TIME_KEY = "update_category_time";
    /**
     * Set once by the static block to category.tmp in the app's cache directory;
     * CategoryDownloader writes this file and parseXml reads it.
     */
    static String cacheFile;
    /**
     * Created once per instance and then cleared and refilled by each successful parse rather than
     * replaced.
     */
    private ArrayList<CategoryItem> categories;

    private CategoryRepository()
    {
    	categories = new ArrayList<CategoryItem>();
        init();
    }

    /**
     * Unsynchronized lazy creation; the first call runs init, which parses the cache file on the
     * calling thread and may start a download thread.
     */
    public static CategoryRepository getInstance()
    {
        if (instance == null)
            instance = new CategoryRepository();
        return instance;
    }

    /**
     * Empties the current list and drops the singleton, so the next getInstance builds a fresh
     * instance and re-runs init; anyone still holding the old list sees it empty.
     */
    public void reset()
    {
        if (categories != null)
            categories.clear();
        instance = null;
    }

    public ArrayList<CategoryItem> getCategories()
    {
        return categories;
    }

    /**
     * Decision, for timestamp T stored under UPDATE_TIME_KEY: a T of 0 means never downloaded, so
     * it always downloads; a T older than ONE_DAY_MS downloads even if the cache parsed; a fresh T
     * downloads only when the cache failed to parse. For example, with T ten hours ago and a good
     * cache, nothing is fetched.
     */
    private void init()
    {
        boolean loaded = parseXml(null);
        if (!loaded)
        {
            AppLogger.verbose(TAG, "no cache or cache read filed, load default");
            loadDefault();
        } else
        {
            AppLogger.verbose(TAG, "has cache, load cache success");
        }
        long lastUpdate = PrefsHelper.getLong(AppInfoUtils.getContext(), UPDATE_TIME_KEY, 0L);
        if (lastUpdate != 0L)
        {
            AppLogger.verbose(TAG, "timeLastUpdate = " + lastUpdate);
            AppLogger.verbose(TAG, "current time = " + System.currentTimeMillis());
            // refresh once a day
            if (System.currentTimeMillis() - lastUpdate > TimeConstants.ONE_DAY_MS)
            {
                AppLogger.verbose(TAG, "cache out of data, download new data");
                fetchFromNetwork();
            } else
            if (!loaded)
            {
                AppLogger.verbose(TAG, "cache is available, but read failed, download new data");
                fetchFromNetwork();
                return;
            }
        } else
        {
            AppLogger.verbose(TAG, "no cache, read from net");
            fetchFromNetwork();
            return;
        }
    }

    // Parses the given XML text, or the cache file when the text is empty.
    boolean parseXml(String xml)
    {
        boolean parsed = false;
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document;
            // TextUtils.isEmpty treats null and "" alike, so both init's parseXml(null) and
            // loadDefault's parseXml("") take this file branch.
            if (TextUtils.isEmpty(xml))
            {
                FileInputStream in = new FileInputStream(cacheFile);
                try
                {
                    document = builder.parse(in);
                }
                finally
                {
                    in.close();
                }
            } else
            {
                document = builder.parse(new InputSource(new StringReader(xml)));
            }
            Element element = document.getDocumentElement();
            if (element != null)
            {
                // getElementsByTagName matches descendants at any depth, so every list element
                // anywhere under the root becomes a category, in document order.
                NodeList lists = element.getElementsByTagName("list");
                if (lists != null)
                {
                    // Clearing happens only after the document parsed and has a root, so a failed
                    // read keeps the previous categories. An exception thrown partway through the
                    // loop leaves a partial list, and the method returns false.
                    categories.clear();
                    int i = 0;
                    while (i < lists.getLength()) 
                    {
                        CategoryItem item = new CategoryItem();
                        NamedNodeMap attrs = lists.item(i).getAttributes();
                        item.categoryKey = AppInfoUtils.getAttributeValue(attrs, "id");
                        item.name = AppInfoUtils.getAttributeValue(attrs, "name");
                        // With a picprefix of "icons/pop", the two URLs become
                        // "icons/pop_normal.png" and "icons/pop_pressed.png".
                        item.normalPicUrl = AppInfoUtils.getAttributeValue(attrs, "picprefix") + "_normal.png";
                        item.pressedPicUrl = AppInfoUtils.getAttributeValue(attrs, "picprefix") + "_pressed.png";
                        categories.add(item);
                        i++;
                    }
                    AppLogger.verbose(TAG, "read success, list size:" + categories.size());
                    parsed = true;
                }
            }
        }
        catch (IOException e)
        {
            ;
        }
        catch (SAXException e)
        {
            ;
        }
        catch (ParserConfigurationException e)
        {
            ;
        }
        catch (DOMException e)
        {
            ;
        }
        catch (Exception e)
        {
            ;
        }
        return parsed;
    }

    /**
     * Starts a new thread per call; the result arrives later when CategoryDownloader calls
     * parseXml.
     */
    private void fetchFromNetwork()
    {
        new Thread(new CategoryDownloader(this)).start();
    }

    private void loadDefault()
    {
        if (parseXml(""))
            AppLogger.verbose(TAG, "loadDefault, load success");
        else
            AppLogger.verbose(TAG, "loadDefault, load failed");
    }

    /**
     * Runs when the class loads, before any instance exists, so cacheFile is set before init or
     * CategoryDownloader use it.
     */
    static 
    {
        cacheFile = AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + "category.tmp";
    }
}
