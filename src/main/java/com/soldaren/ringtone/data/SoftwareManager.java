/*
 * Loads a list of software entries from the network or a local XML cache, in the same pattern as
 * HotKeyManager. refresh starts a FamilyLoadThread, which calls loadFromNetwork or loadFromCache.
 * Each posts its parsed list to a FamilyHandler, which stores it, updates the loading and failed
 * flags, and notifies the listener. The cache file name also picks which network source is used.
 * Managers built with the default name fetch getFamilyData, and all others fetch
 * getOtherFamilyData.
 */
package com.soldaren.ringtone.data;

import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.NetUtils;

import java.io.ByteArrayInputStream;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SoftwareManager {
    public static final int MSG_LOADED = 0;
    public static final int MSG_LOAD_FAILED = 1;
    public static final int MSG_FROM_CACHE = 2;

    static final String TAG = SoftwareManager.class.getSimpleName();
    /**
     * Null until a load succeeds. refresh keys off this null.
     */
    ArrayList<SoftwareInfo> softwares;
    DataListener<SoftwareManager> listener = null;
    boolean loading = false;
    boolean failed = false;
    Handler handler = null;
	/**
	 * Created in the constructor. The load thread checks its expiry, and both load methods use it.
	 */
	SoftwareCache cache = null;
    private String fileName;

    /**
     * Uses the default file name. This also selects the getFamilyData network source in
     * loadFromNetwork.
     */
    public SoftwareManager() {
    	this("duoduo_family.tmp");
    }
    
	/**
	 * The name is used as given for the cache file, with no fallback for null or empty.
	 */
	public SoftwareManager(String fileName) {
		handler = new FamilyHandler(this);
		this.cache = new SoftwareCache(fileName);
		this.fileName = fileName;
	}
	
    public void setListener(DataListener<SoftwareManager> listener) {
        this.listener = listener;
    }

    /**
     * Parses the stream into one SoftwareInfo per "software" element found at any depth under the
     * root. The final catch of Exception turns any failure into a null result. A root with no
     * software elements yields an empty list.
     */
    public static ArrayList<SoftwareInfo> parseSoftwares(InputStream stream) {
        ArrayList<SoftwareInfo> softwares = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(stream);

            if (doc == null)
                return softwares;

            Element root = doc.getDocumentElement();
            if (root == null)
                return softwares;
            NodeList nodes = root.getElementsByTagName("software");
            if (nodes == null)
                return softwares;

            ArrayList<SoftwareInfo> parsed = new ArrayList<SoftwareInfo>();
            for (int i = 0; i < nodes.getLength(); i++) {
                AppLogger.verbose(TAG, "soft " + i);
                NamedNodeMap map = nodes.item(i).getAttributes();
                SoftwareInfo software = new SoftwareInfo();
                // Only the first child is read. For a text child that is its text. For a child
                // element, DOM returns null as the value.
                Node node = nodes.item(i).getFirstChild();
                if (null != node) {
                    software.description = node.getNodeValue();
                } else {
                    software.description = "";
                }
                // Attributes are read through AppInfoUtils.getAttributeValue. The parser does not
                // check for missing attributes.
                software.name = AppInfoUtils.getAttributeValue(map, "name");
                software.pic = AppInfoUtils.getAttributeValue(map, "pic");
                software.url = AppInfoUtils.getAttributeValue(map, "url");
                parsed.add(software);
            }
            // Assigned only after the loop completes, so a failure part-way through returns null
            // rather than a partial list.
            softwares = parsed;
        } catch (ParserConfigurationException e) {
            // parse errors leave the result null
        } catch (SAXException e) {
        } catch (IOException e) {
        } catch (DOMException e) {
        } catch (Exception e) {
        }

        return softwares;
    }

    /**
     * Picks the network source by file name, parses the bytes, saves them to the cache and posts
     * MSG_LOADED. Returns false without posting when no bytes arrive or parsing fails, leaving the
     * fallback to FamilyLoadThread.
     */
    final boolean loadFromNetwork() {
        byte[] data;
        if ("duoduo_family.tmp".equals(fileName)) {
            data = NetUtils.getFamilyData();
        }
        else {
            data = NetUtils.getOtherFamilyData();
        }
        ArrayList<SoftwareInfo> softwares = null;

        if (data != null) {
            InputStream stream = new ByteArrayInputStream(data);
            softwares = parseSoftwares(stream);
            if (softwares != null) {
                AppLogger.verbose(TAG, softwares.size() + " softwares in family.");
                // The cache is rewritten before the message is posted, so a later cache load
                // matches what the UI shows.
                cache.saveSoftwares(softwares);
                Message msg = handler.obtainMessage(MSG_LOADED, softwares);
                handler.sendMessage(msg);
                return true;
            }
        }

        return false;
    }

    /**
     * Posts MSG_FROM_CACHE only for a parsed file, and returns false otherwise so that the load
     * thread can try the network.
     */
    final boolean loadFromCache() {
        ArrayList<SoftwareInfo> softwares = cache.loadSoftwares();
        if (softwares != null) {
            AppLogger.verbose(TAG, softwares.size() + " softwares in family. read from cache.");
            Message msg = handler.obtainMessage(MSG_FROM_CACHE, softwares);
            handler.sendMessage(msg);
            return true;
        }

        return false;
    }

    /**
     * A no-op once a list has loaded. Calls made before the first result arrives each start a new
     * thread.
     */
    public void refresh() {
        if (softwares == null) {
            loading = true;
            failed = false;
            new FamilyLoadThread(this).start();
        }
    }

    /**
     * Returns 0 before any load and after a failure.
     */
    public int getCount() {
        return (softwares == null) ? 0 : softwares.size();
    }

    /**
     * Out-of-range positions or an unloaded list give null rather than an exception.
     */
    public SoftwareInfo getSoftware(int pos) {
        if (softwares == null || pos < 0 || pos >= softwares.size())
            return null;
        return softwares.get(pos);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isFailed() {
        return failed;
    }
}
