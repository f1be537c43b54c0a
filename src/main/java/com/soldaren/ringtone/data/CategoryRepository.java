package com.soldaren.ringtone.data;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PrefsHelper;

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
    static String cacheFile;
    private ArrayList<CategoryItem> categories;

    private CategoryRepository()
    {
    	categories = new ArrayList<CategoryItem>();
        init();
    }

    public static CategoryRepository getInstance()
    {
        if (instance == null)
            instance = new CategoryRepository();
        return instance;
    }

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

    private void init()
    {
        boolean flag = parseXml(null);
        if (!flag)
        {
            AppLogger.verbose("CategoryData", "no cache or cache read filed, load default");
            loadDefault();
        } else
        {
            AppLogger.verbose("CategoryData", "has cache, load cache success");
        }
        long l = PrefsHelper.getLong(AppInfoUtils.getContext(), "update_category_time", 0L);
        if (l != 0L)
        {
            AppLogger.verbose("CategoryData", (new StringBuilder()).append("timeLastUpdate = ").append(l).toString());
            AppLogger.verbose("CategoryData", (new StringBuilder()).append("current time = ").append(System.currentTimeMillis()).toString());
            // refresh once a day
            if (System.currentTimeMillis() - l > 0x5265c00L)
            {
                AppLogger.verbose("CategoryData", "cache out of data, download new data");
                fetchFromNetwork();
            } else
            if (!flag)
            {
                AppLogger.verbose("CategoryData", "cache is available, but read failed, download new data");
                fetchFromNetwork();
                return;
            }
        } else
        {
            AppLogger.verbose("CategoryData", "no cache, read from net");
            fetchFromNetwork();
            return;
        }
    }

    // Parses the given XML text, or the cache file when the text is empty.
    boolean parseXml(String s)
    {
        boolean flag = false;
        try
        {
            DocumentBuilder documentbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document;
            if (TextUtils.isEmpty(s))
            {
                FileInputStream in = new FileInputStream(cacheFile);
                try
                {
                    document = documentbuilder.parse(in);
                }
                finally
                {
                    in.close();
                }
            } else
            {
                StringReader stringreader = new StringReader(s);
                document = documentbuilder.parse(new InputSource(stringreader));
            }
            Element element = document.getDocumentElement();
            if (element != null)
            {
                NodeList nodelist = element.getElementsByTagName("list");
                if (nodelist != null)
                {
                    categories.clear();
                    int i = 0;
                    while (i < nodelist.getLength()) 
                    {
                        CategoryItem ringcategory = new CategoryItem();
                        NamedNodeMap namednodemap = nodelist.item(i).getAttributes();
                        ringcategory.categoryKey = AppInfoUtils.getAttributeValue(namednodemap, "id");
                        ringcategory.name = AppInfoUtils.getAttributeValue(namednodemap, "name");
                        ringcategory.normalPicUrl = (new StringBuilder()).append(AppInfoUtils.getAttributeValue(namednodemap, "picprefix")).append("_normal.png").toString();
                        ringcategory.pressedPicUrl = (new StringBuilder()).append(AppInfoUtils.getAttributeValue(namednodemap, "picprefix")).append("_pressed.png").toString();
                        categories.add(ringcategory);
                        i++;
                    }
                    AppLogger.verbose("CategoryData", (new StringBuilder()).append("read success, list size:").append(categories.size()).toString());
                    flag = true;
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
        return flag;
    }

    private void fetchFromNetwork()
    {
        Thread thread = new Thread(new CategoryDownloader(this));
        thread.start();
    }

    private void loadDefault()
    {
        boolean flag = parseXml("");
        if (flag)
            AppLogger.verbose("CategoryData", "loadDefault, load success");
        else
            AppLogger.verbose("CategoryData", "loadDefault, load failed");
    }

    static 
    {
        cacheFile = (new StringBuilder()).append(AppDirManager.getDirPath(AppDirManager.DirType.CACHE)).append("category.tmp").toString();
    }
}
