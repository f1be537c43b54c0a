/*
 * Loads a list of keywords from the network or a local XML cache and exposes them to the UI.
 * refresh starts a HotKeyLoadThread, which calls loadFromNetwork or loadFromCache. Each of these
 * parses XML with parseKeywords and posts the list to a HotKeyHandler. The handler stores it in
 * keywords, clears loading and failed, and notifies the listener. The fields are package-private
 * because the thread and handler write them directly. Callers should poll isLoading, isFailed and
 * getKeywords only after a listener callback.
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
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HotKeyManager {
    public static final int MSG_LOADED = 0;
    public static final int MSG_LOAD_FAILED = 1;
    public static final int MSG_FROM_CACHE = 2;

    static final String TAG = HotKeyManager.class.getSimpleName();
    /**
     * Stays null until a load succeeds. refresh treats null as "not yet loaded".
     */
    ArrayList<Keyword> keywords;
    DataListener<HotKeyManager> listener = null;
    boolean loading = false;
    boolean failed = false;
    Handler handler = null;
	/**
	 * Set only by the public constructor. The load thread and loadFromNetwork both use it.
	 */
	KeywordCache cache = null;
    private String fileName;
    
    /**
     * Builds only the handler and leaves cache and fileName unset.
     */
    private HotKeyManager() {
    	handler = new HotKeyHandler(this);
    }

    /**
     * A null or empty name falls back to "hotkey.tmp". For example, new HotKeyManager("") caches
     * to hotkey.tmp in the cache directory.
     */
    public HotKeyManager(String file) {
		if ((file == null) || file.length() == 0) {
            file = "hotkey.tmp";
        }
        handler = new HotKeyHandler(this);
		this.cache = new KeywordCache(file);
		this.fileName = file;
	}
	
    public void setListener(DataListener<HotKeyManager> listener) {
        this.listener = listener;
    }

    /**
     * Parses the stream as a DOM document and collects every "key" element under the root. Each
     * becomes a Keyword whose text is the "txt" attribute. Returns null if the document or root is
     * missing, or if one of the caught exceptions is thrown. Returns an empty list if the root has
     * no key elements. The stream is never closed here.
     */
    public static ArrayList<Keyword> parseKeywords(InputStream stream) {
        ArrayList<Keyword> keywords = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(stream);

            if (doc == null)
                return keywords;

            Element root = doc.getDocumentElement();
            if (root == null) {
                AppLogger.verbose(TAG, "cannot find root node");
                return keywords;
            }

            // getElementsByTagName matches key elements at any depth below the root, not only its
            // direct children.
            NodeList nodes = root.getElementsByTagName("key");
            if (nodes == null) {
                AppLogger.verbose(TAG, "cannot find node named \"key\"");
                return keywords;
            }

            ArrayList<Keyword> parsed = new ArrayList<Keyword>();
            for (int i = 0; i < nodes.getLength(); i++) {
                NamedNodeMap map = nodes.item(i).getAttributes();
                Keyword keyword = new Keyword();
                nodes.item(i).getFirstChild();
                keyword.text = AppInfoUtils.getAttributeValue(map, "txt");
                parsed.add(keyword);
            }
            // The result is published only after the loop finishes. A parse error part-way through
            // still yields null rather than a partial list.
            keywords = parsed;

        } catch (ParserConfigurationException e) {
            // parse errors leave the result null
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (SAXException e) {
        } catch (IOException e) {
        } catch (DOMException e) {
        }

        // Other runtime exceptions are not caught and propagate to the caller, which on a load is
        // the load thread.
        return keywords;
    }

    /**
     * Fetches raw bytes from NetUtils.getHotKeyData and parses them. On success it rewrites the
     * cache file before posting MSG_LOADED, so the next cache load sees fresh data. Returns false
     * on missing data or a parse failure and posts nothing. The caller then decides on the
     * fallback.
     */
    final boolean loadFromNetwork() {
        byte[] data;
		data = NetUtils.getHotKeyData();
    	ArrayList<Keyword> keywords = null;

        if (data != null) {
            InputStream stream = new ByteArrayInputStream(data);
            keywords = parseKeywords(stream);
            if (keywords != null) {
                AppLogger.verbose(TAG, keywords.size() + " keywords.");
                cache.saveKeywords(keywords);
                Message msg = handler.obtainMessage(MSG_LOADED, keywords);
                handler.sendMessage(msg);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Posts MSG_FROM_CACHE only when the cache file parsed. A missing or unreadable file returns
     * false so that the load thread can try the network.
     */
    final boolean loadFromCache() {
    	ArrayList<Keyword> keywords = cache.loadKeywords();
        if (keywords != null) {
            AppLogger.verbose(TAG, keywords.size() + " keywords. read from cache.");
            Message msg = handler.obtainMessage(MSG_FROM_CACHE, keywords);
            handler.sendMessage(msg);
            return true;
        }
    	
        return false;
    }

    /**
     * Does nothing once a list is loaded, so cached results stay until the manager is discarded.
     * While a load is running, keywords is still null, so a second call starts another thread.
     */
    public void refresh() {
        if (keywords == null) {
            loading = true;
            failed = false;
            new HotKeyLoadThread(this).start();
        }
    }

    public int getCount() {
        // Returns 0 both before loading and after a failure.
        return (keywords == null) ? 0 : keywords.size();
    }

    public ArrayList<Keyword> getKeywords() {
    	return keywords;
    }
    
    /**
     * Returns null instead of throwing for negative or too-large positions, or when nothing is
     * loaded.
     */
    public Keyword getKeyword(int pos) {
        if (keywords == null || pos < 0 || pos >= keywords.size())
            return null;
        return keywords.get(pos);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isFailed() {
        return failed;
    }

}
