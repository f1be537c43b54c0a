/*
 * Loads rings for a category list, a search or the user's tone box, and keeps them as one list
 * that grows page by page. refresh sets loading and starts CacheOrNetworkLoader when no list is
 * held, or MoreRingsLoader while hasMore is true. Results come back as messages to the
 * RingListHandler built in the constructor, which merges the items and updates area, hasMore,
 * baseUrl and the flags. buildRequestBytes turns a page number into request bytes, and the two
 * static parsers turn a server XML reply into a result. queryCaiLingLib fills the tone-box list
 * from its cache or from the SDK query and reports through the same handler.
 */
package com.soldaren.ringtone.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.chinamobile.CaiLingProvider;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.ToneBoxResponse;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.ToneInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RingListLoader extends RingDataSource {
	/**
	 * Status codes sent as Message.what to RingListHandler and passed on to the listener; only the
	 * first three change loading and error there.
	 */
	public static final int STATE_SUCCESS_RETRIEVE_DATA = 0;
	public static final int STATE_FAIL_RETRIEVE_DATA = 1;
	public static final int STATE_FAIL_NET_ERROR = 2;
	public static final int STATE_JUMP_BUY_PAGE = 3;
	public static final int STATE_SUCCESS_RETRIEVE_DATA_FROM_NETWORK = 4;
	public static final int STATE_FAIL_USER_NON_CAILING = 5;

	public static final int TYPE_LIST_ZERO = 0;
	public static final int TYPE_LIST_ONE = 1;
	public static final int TYPE_LIST_FIVE = 5;
	public static final int TYPE_LIST_TEN = 10;
	public static final int TYPE_LIST_ELEVEN = 11;
    public static final int TYPE_LIST_TWENTY = 20;
	public static final int TYPE_LIST_TWENTY_FOUR = 24;
	public static final int TYPE_LIST_TWENTY_FIVE = 25;

	/**
	 * The type picks the cache file name in the second constructor, the request builder branch in
	 * buildRequestBytes and the text returned by getSourceName.
	 */
	public static enum SourceType {
		// 列表
		list,
		// 搜索
		search,
		// 用户彩铃库
		cailing_lib
	}

	/**
	 * 每页加载的铃声个数
	 */
	static final int MAX_LENGTH = 25;
	final static String TAG = RingListLoader.class.getSimpleName();
	/**
	 * Parsed from the constructor's id string. It stays 0 when that string is empty or not an
	 * integer, and the search constructor never sets it.
	 */
	private int id;

	SourceType type;
	/**
	 * Overwritten by the handler with the area attribute of each page that arrives, so it reflects
	 * the latest page only.
	 */
	String area;
	/**
	 * Set from the hasmore attribute of each page. Once it is false, refresh does nothing.
	 */
	boolean hasMore = true;
	/**
	 * Set true by refresh just before a worker starts; the handler sets it false on a success or
	 * on either failure code.
	 */
	boolean loading = false;
	/**
	 * Cleared by refresh and by a success message, set by STATE_FAIL_RETRIEVE_DATA or
	 * STATE_FAIL_NET_ERROR.
	 */
	boolean error = false;
	/**
	 * Created with the no-argument Handler constructor inside each constructor, so messages run on
	 * the looper of the thread that builds the loader.
	 */
	Handler handler;
	RingListCache cache = null;
	/**
	 * Returned by getUrl; it is null until the first page arrives and is replaced by each later
	 * page's baseurl attribute.
	 */
	String baseUrl = null;

    /**
     * Drawn once per loader in the range 1 to 100, then reused in the cache file name and in every
     * request, so a loader's requests and cache file always carry the same suffix.
     */
    private int randomSuffix = 0;
    private boolean useRandomSuffix = false;
    private String tag = "";

    private String keyword = "";
    private String searchKey;

	/**
	 * When true at a success message, the handler saves the merged result through cache and clears
	 * the flag, so one pending write stores exactly one result.
	 */
	boolean cacheWritePending = false;

	/**
	 * Search loader. The type argument is ignored, so the type is always search. Requests use id
	 * (searchKey), while getSourceName uses keyword. The cache file is named from id's hash code, so
	 * id must be non-null, and two ids with equal hash codes share one file.
	 */
	public RingListLoader(SourceType type, String id, String keyword) {
		this.searchKey = id;
		this.keyword = keyword;
		this.type = SourceType.search;
		// The handler must exist before any work starts, because every result and status reaches
		// the loader through it.
		this.handler = new RingListHandler(this);
		cache = new RingListCache(searchKey.hashCode() + ".tmp");
	}

    /**
     * @param isRandomSuffix 请求带后缀，且后缀是随机的
     */
	public RingListLoader(SourceType type, String id, boolean isRandomSuffix, String tag) {
		this.type = type;

		// An empty id leaves the field at 0, and a non-numeric id is logged and also leaves 0. The
		// raw string is still used in the list cache name, so "abc" gives requests for id 0 but
		// the file "list_abc.tmp".
		if (!TextUtils.isEmpty(id)) {
			try {
				this.id = Integer.parseInt(id);
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
		}
        this.useRandomSuffix = isRandomSuffix;
        this.tag = tag;

		this.handler = new RingListHandler(this);
		// Cache names come from the raw id, the tag and the suffix. For example, id "12" with tag
		// "hot" and suffix 37 gives "list_12_hot_37.tmp", and id "12" with no tag and no suffix
		// gives "list_12.tmp".
		if (type == SourceType.list) {
            if (!TextUtils.isEmpty(tag)) {
                if (isRandomSuffix) {
                    // nextInt(100) yields 0 to 99, so the suffix is 1 to 100. A new loader usually
                    // draws a different suffix and therefore reads a different cache file from an
                    // earlier loader with the same id and tag.
                    this.randomSuffix = new Random().nextInt(100) + 1;
                    cache = new RingListCache("list_" + id + "_" + tag + "_" + randomSuffix + ".tmp");
                }
                else {
                    cache = new RingListCache("list_" + id + "_" + tag + ".tmp");
                }
            }
            else {
                if (isRandomSuffix) {
                    this.randomSuffix = new Random().nextInt(100) + 1;
                    cache = new RingListCache("list_" + id + "_" + randomSuffix + ".tmp");
                }
                else {
                    cache = new RingListCache("list_" + id + ".tmp");
                }
            }
		}else if(type == SourceType.cailing_lib){
			cache = new RingListCache("cailing.tmp");
		} else {
			cache = new RingListCache("unknown.tmp");
		}
	}

	/**
	 * Yields the baseurl of the latest page. That is an empty string when the attribute was absent
	 * and null before any page or after a tone-box result.
	 */
	@Override
	public String getUrl() {
		return baseUrl;
	}
	
	public SourceType getType() {
		return type;
	}

	/**
	 * Builds a display or logging key from the type. For example, a list loader with id 12 gives
	 * "12" and a search for "rain" gives "search_rain"; the tone box always gives "user_cailing".
	 */
	@Override
	public String getSourceName() {
		String name = "";

		switch (type) {
		case list:
			name = "" + id;
			break;
		case search:
			name = "search_" + keyword;
			break;
		case cailing_lib:
			name = "user_cailing";
			break;
		default:
			name = "unknown";
			break;
		}

		return name;
	}
	
    /**
     * Parses one page of ring XML into RingData items. It returns null for a null stream, for an
     * I/O, DOM, SAX or parser-configuration error, or when any ring's playcnt is not an integer.
     * An ArrayIndexOutOfBoundsException is rethrown instead. The area and baseurl attributes come
     * back as empty strings, not null, when absent.
     */
    public static RingListResult parseRingList(InputStream xml) throws ArrayIndexOutOfBoundsException
    {
        RingListResult result = null;
        String area = null;
        String baseUrl = null;
        boolean hasMore = false;
                
        try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        if (dbf == null) {
                                return null;
                        }
                        
                        DocumentBuilder db;
                        
                        db = dbf.newDocumentBuilder();
                        if (db == null || xml == null) {
                                return null;
                        }
                        // external entities are never loaded
                        db.setEntityResolver(new EntityResolver() {
                                @Override
                                public InputSource resolveEntity(String publicId, String systemId) {
                                        return new InputSource(new StringReader(""));
                                }
                        });
                    
                        Document dc;
                        
                        // Malformed XML throws SAXException here, which the catch below swallows,
                        // so the method returns null.
                        dc = db.parse(xml);
                        if (dc == null) {
                                return null;
                        }
                        
                        Element root;
                        root = dc.getDocumentElement();
                        if (root == null) {
                                return null;
                        }
                        
                        NodeList listRingNode;
                        int rootLen;
                        
                        String hasMoreAttr;
                        hasMoreAttr = root.getAttribute("hasmore");
                        // getAttribute returns "" for an absent attribute, so a missing hasmore
                        // means no further pages.
                        if (hasMoreAttr.equalsIgnoreCase("true")) {
                                hasMore = true;
                        }
                        
                        area = root.getAttribute("area");
                        baseUrl = root.getAttribute("baseurl");

                        // getElementsByTagName matches ring elements at any depth under the root,
                        // in document order, so nested ring elements are collected too.
                        listRingNode = root.getElementsByTagName("ring");
                        if (listRingNode == null) {
                                return null;
                        }
                        
                        rootLen = listRingNode.getLength();
                        
                        ArrayList<RingData> listRing = new ArrayList<RingData>();
                        for (int nodeIndex = 0; nodeIndex < rootLen; nodeIndex++) {

                                // Items in this list are elements, so getAttributes returns their
                                // attribute map rather than null.
                                NamedNodeMap attrs = listRingNode.item(nodeIndex).getAttributes();
                                
                                RingData ring = new RingData();
                                boolean parseSuccess;
                                
                                ring.name = AppInfoUtils.getAttributeValue(attrs,"name");
                                ring.artist = AppInfoUtils.getAttributeValue(attrs,"artist");

                                // Each numeric attribute follows the same pattern:
                                // Integer.parseInt throws NumberFormatException for null, empty or
                                // non-integer text, and the field falls back to 0. For example,
                                // duration="abc" gives a duration of 0.
                                parseSuccess = false;
                                try {
                                        ring.duration = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs,"duration"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.duration = 0;
                                }
                                
                                parseSuccess = false;
                                try {
                                        ring.score = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs,"score"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.score = 0;
                                }

                                parseSuccess = false;
                                try {
                                        ring.playCount = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "playcnt"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                // playcnt is the only attribute that cannot be defaulted. If 24
                                // rings parse and one has playcnt="", the whole page yields null
                                // rather than 24 items.
                                if (!parseSuccess) {
									ring.playCount = -1;
                                    AppLogger.verbose(TAG, "RingList:readCache: playcnt出错了，返回null");
                                    return null;
                                }
                                
                                // Attribute-to-field mapping: hurl/hbr fill mp3Path/mp3Bitrate,
                                // lurl/lbr fill aacPath/aacBitrate, mp3url/mp3br fill
                                // ringPath/ringBitrate, and bdurl fills album.
                                ring.rid = AppInfoUtils.getAttributeValue(attrs, "rid");
                                ring.album = AppInfoUtils.getAttributeValue(attrs, "bdurl");
                                
                                parseSuccess = false;
                                try {
                                        ring.mp3Bitrate = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "hbr"));
                                        parseSuccess=true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.mp3Bitrate = 0;
                                }
                                
                                ring.mp3Path = AppInfoUtils.getAttributeValue(attrs, "hurl");
                                
                                parseSuccess = false;
                                try {
                                        ring.aacBitrate = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "lbr"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.aacBitrate = 0;
                                }
                                
                                ring.aacPath = AppInfoUtils.getAttributeValue(attrs, "lurl");
                                
                                parseSuccess = false;
                                try {
                                        ring.ringBitrate = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "mp3br"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1){
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.ringBitrate = 0;
                                }
                                
                                ring.ringPath = AppInfoUtils.getAttributeValue(attrs, "mp3url");
                                
                                parseSuccess = false;
                                try {
                                        ring.isNew = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "isnew"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1){
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.isNew = 0;
                                }
                                
                                // String attributes are stored exactly as getAttributeValue
                                // returns them, with no default applied.
                                ring.cailingId = AppInfoUtils.getAttributeValue(attrs, "cid");
                                ring.validDate = AppInfoUtils.getAttributeValue(attrs, "valid");
                                ring.singerId = AppInfoUtils.getAttributeValue(attrs, "singerId");
                                
                                parseSuccess = false;
                                try {
                                        ring.price = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "price"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.price = 0;
                                }
                                
                                parseSuccess = false;
                                try {
                                        ring.hasMedia = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "hasmedia"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.hasMedia = 0;
                                }
                                listRing.add(ring);

                        }

                        // The result is built only after every ring has parsed, so a failure
                        // partway through never yields a partial page.
                        result = new RingListResult();
                        result.items = listRing;
                        result.hasMore = hasMore;
                        result.area = area;
                        result.baseUrl = baseUrl;
                        
                        return result;
                } catch (java.lang.ArrayIndexOutOfBoundsException e1) {
                        throw e1;
                } catch (IOException | DOMException | SAXException | ParserConfigurationException e2) {
                }

                // Reached only after a caught parse or I/O error, when result is still null.
                return result;
        }

        /**
         * Applies the same rules as parseRingList, including null for a bad playcnt, but builds
         * MakeRingData items. It also reads the date attribute into makeDate, and it does not read
         * the mp3url or mp3br attributes.
         */
        public static MakeRingListResult parseMakeRingList(InputStream xml) throws ArrayIndexOutOfBoundsException
        {
                MakeRingListResult result = null;
                String area = null;
                String baseUrl = null;
                boolean hasMore = false;
                
                try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        if(dbf==null){
                                return null; 
                        }
                        
                        DocumentBuilder db;
                        
                        db = dbf.newDocumentBuilder();

                        if(db==null||xml==null){
                                return null;
                        }
                        // external entities are never loaded
                        db.setEntityResolver(new EntityResolver() {
                                @Override
                                public InputSource resolveEntity(String publicId, String systemId) {
                                        return new InputSource(new StringReader(""));
                                }
                        });
                    
                        Document dc;
                        
                        dc = db.parse(xml);
                        if(dc==null){
                                return null;
                        }
                        
                        Element root;
                        root = dc.getDocumentElement();
                        if(root==null){
                                return null;
                        }
                        
                        NodeList listRingNode;
                        int rootLen;
                        
                        String hasMoreAttr;
                        hasMoreAttr = root.getAttribute("hasmore");
                        if (hasMoreAttr.equalsIgnoreCase("true")) {
                                hasMore = true;
                        }
                        
                        area = root.getAttribute("area");
                        baseUrl = root.getAttribute("baseurl");

                        listRingNode = root.getElementsByTagName("ring");
                        if(listRingNode == null)
                        {
                                return null;
                        }
                        
                        rootLen = listRingNode.getLength();
						
                        ArrayList<MakeRingData> listRing = new ArrayList<MakeRingData>();
						AppLogger.verbose(TAG,"parseContent: listRing size = " + listRing.size());
                        // Fields are read in the same order and with the same fallbacks as in
                        // parseRingList, except for the absent mp3 ring fields.
                        for (int nodeIndex = 0; nodeIndex < rootLen; nodeIndex++) {

                                NamedNodeMap attrs = listRingNode.item(nodeIndex).getAttributes();
                                
                                MakeRingData ring = new MakeRingData();
                                boolean parseSuccess;
                                
                                ring.name = AppInfoUtils.getAttributeValue(attrs,"name");
                                ring.artist = AppInfoUtils.getAttributeValue(attrs,"artist");

                                parseSuccess = false;
                                try {
                                        ring.duration = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs,"duration"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.duration = 0;
                                }
                                
                                parseSuccess = false;
                                try {
                                        ring.score = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs,"score"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.score = 0;
                                }

                                parseSuccess = false;
                                try {
                                        ring.playCount = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "playcnt"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
									ring.playCount = -1;
                                    AppLogger.verbose(TAG, "RingList:readCache: playcnt出错了，返回null");
                                        // As in parseRingList, one ring without an integer playcnt
                                        // discards the whole page.
                                        return null;
                                }
                                
                                ring.rid = AppInfoUtils.getAttributeValue(attrs, "rid");
                                ring.album = AppInfoUtils.getAttributeValue(attrs, "bdurl");
                                
                                parseSuccess = false;
                                try {
                                        ring.mp3Bitrate = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "hbr"));
                                        parseSuccess=true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.mp3Bitrate = 0;
                                }
                                
                                ring.mp3Path = AppInfoUtils.getAttributeValue(attrs, "hurl");
                                
                                parseSuccess = false;
                                try {
                                        ring.aacBitrate = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "lbr"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.aacBitrate = 0;
                                }
                                
                                ring.aacPath = AppInfoUtils.getAttributeValue(attrs, "lurl");
                                                                
                                parseSuccess = false;
                                try {
                                        ring.isNew = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "isnew"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1){
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.isNew = 0;
                                }
                                
                                ring.cailingId = AppInfoUtils.getAttributeValue(attrs, "cid");
                                ring.validDate = AppInfoUtils.getAttributeValue(attrs, "valid");
                                ring.singerId = AppInfoUtils.getAttributeValue(attrs, "singerId");
                                
                                parseSuccess = false;
                                try {
                                        ring.price = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "price"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.price = 0;
                                }
                                
                                parseSuccess = false;
                                try {
                                        ring.hasMedia = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "hasmedia"));
                                        parseSuccess = true;
                                } catch (NumberFormatException e1) {
                                        parseSuccess = false;
                                }
                                
                                if (!parseSuccess) {
                                        ring.hasMedia = 0;
                                }
								// makeDate is copied as text, with no parsing or default.
								ring.makeDate = AppInfoUtils.getAttributeValue(attrs, "date");
                                listRing.add(ring);

                        }
                        

                        result = new MakeRingListResult();
                        result.items = listRing;
                        result.hasMore = hasMore;
                        result.area = area;
                        result.baseUrl = baseUrl;
                        
                        return result;
                } catch (java.lang.ArrayIndexOutOfBoundsException e1) {
                        throw e1;
                } catch (IOException | DOMException | SAXException | ParserConfigurationException e2) {
                }

                return result;
        }
	
	/**
	 * The first call, while no list is held, starts CacheOrNetworkLoader. Later calls start
	 * MoreRingsLoader only while hasMore is true. Each start sets loading and clears error
	 * beforehand, and the handler updates both flags when a success or failure code arrives.
	 */
	public void refresh() {
		
		if (ringList == null) {
			loading = true;
			error = false;
			new CacheOrNetworkLoader(this).start();
		} else if (hasMore) {
			loading = true;
			error = false;
			new MoreRingsLoader(this).start();
		}
	}

	/**
	 * Builds the user's tone-box list. The cache is used when it has not expired at 4 a.m. and the
	 * NeedUpdateCaiLingLib preference is 0. Otherwise queryRingBox is called, kept tones are
	 * converted to RingData, and the result is marked for caching. Early returns taken when the
	 * SDK or provider instance is null send no message, so loading keeps its current value.
	 */
	final void queryCaiLingLib()
	{
		AppLogger.verbose(TAG,"彩铃，查询移动个人铃音库");
		if (ChinaMobileSdk.peekInstance() == null || CaiLingProvider.getInstance((Context) null)==null) {
			AppLogger.warn(TAG,"main activity is destroyed");
			return;
		}
		// The preference defaults to 1, so a missing value forces a network query. A successful
		// query stores 0, which lets later calls use the cache until it expires.
		if(!cache.isExpiredAt4am()&&PrefsHelper.getInt(null,"NeedUpdateCaiLingLib", 1)==0){
			AppLogger.verbose(TAG, "RingList: cache is available! Use Cache!");
			RingListResult result = cache.loadList();
			if (result != null) {
				AppLogger.verbose(TAG,"RingList: Read RingList Cache Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
				ClientLogger.getInstance().logRetrieveListData(type, true, true);
				Message msg = handler.obtainMessage(STATE_SUCCESS_RETRIEVE_DATA, result);
				handler.sendMessage(msg);
				return;
			} else {
				// A failed cache read is logged and control falls through to the network query
				// below.
				ClientLogger.getInstance().logRetrieveListData(type, false, true);
			}
		}
		AppLogger.verbose(TAG,"RingList: cache is out of date or cache failed!");
		// Collects the response code, message and network type for the call at the end of the
		// method; early returns skip that call.
		HashMap<String,String> event = new HashMap<String, String>();
		ToneBoxResponse rsp = ChinaMobileSdk.getInstance(AppInfoUtils.getContext()).queryRingBox();
		// Checked again after queryRingBox returns, so a result is not processed once either
		// instance is null.
		if (ChinaMobileSdk.peekInstance() == null  || CaiLingProvider.getInstance((Context) null)==null) {
			AppLogger.warn(TAG,"main activity is destroyed 2");
			return;
		}
		if (rsp != null) {
			event.put("res","code:"+rsp.getResCode()+" msg:"+rsp.getResMsg()+" netType:"+ NetUtils.getNetworkType());

			if (rsp.getResCode()!=null&&rsp.getResCode().equals("301001")) {
				// 非彩铃用户返回301001，提示开通咪咕特级会员
				AppLogger.verbose(TAG, "查询失败，用户非彩铃用户，提示开通咪咕特级会员");
				// This code is not handled by RingListHandler's cases, so loading and error keep
				// their values while the listener still receives it.
				handler.sendEmptyMessage(STATE_FAIL_USER_NON_CAILING);
			}
			else if(rsp.getResCode()!=null&&rsp.getResCode().equals("000000")){
				AppLogger.verbose(TAG, "查询成功");
				List<ToneInfo> list = rsp.getTones();
				List<ToneInfo> userToneInfo = list;
				// A null tone list is sent as a success with no payload. The handler then only
				// clears the flags and keeps any list it already holds.
				if(userToneInfo==null){
					AppLogger.verbose(TAG,"userToneInfo == null");
					Message msg = handler.obtainMessage(STATE_SUCCESS_RETRIEVE_DATA, null);
					handler.sendMessage(msg);
					return;
				}else{
					RingListResult result = new RingListResult();
					ArrayList<RingData> arrayList = new ArrayList<RingData>();
					for(int i=0;i<userToneInfo.size();i++){
						// Only tones whose id is exactly 32 characters are kept; others are
						// dropped without a message.
						if(!userToneInfo.get(i).getToneId().equals("") && userToneInfo.get(i).getToneId().length() == 32){

							RingData rd = new RingData();
							rd.name = userToneInfo.get(i).getToneName();
							rd.artist = userToneInfo.get(i).getSingerName();
							rd.cailingId = userToneInfo.get(i).getToneId();
							AppLogger.verbose(TAG,"用户铃音库：name:"+rd.name +" 彩铃id："+rd.cailingId);
							
							// Keeps the text before the first space. A value with no space, or
							// with a space at index 0, is kept whole, and a null value ends in the
							// catch and becomes an empty string.
							String str = userToneInfo.get(i).getValidDay();
							try{
							if(str.indexOf(" ")>0){
								String str2 = str.substring(0,str.indexOf(" "));
								rd.validDate = str2;
							}else {
								rd.validDate = str;
							}
							}catch (Exception e) {
								rd.validDate = "";
								e.printStackTrace();
							}
							rd.hasMedia = 0;
							// Checked for each tone before toRid; if the provider is null partway
							// through, the tones gathered so far are dropped and no message is
							// sent.
							if (CaiLingProvider.getInstance((Context) null)==null) {
								AppLogger.warn(TAG,"main activity is destroyed 3");
								return;
							}
							// The rid is derived from the tone id by the provider, so an entry
							// built here never carries its own rid.
							rd.rid = CaiLingProvider.getInstance((Context) null).toRid(rd.cailingId);
							arrayList.add(rd);
						}
					}
					result.items = arrayList;
					// With hasMore false the tone box never pages. area and baseUrl stay null,
					// which sets the loader's area and baseUrl to null in the handler.
					result.hasMore = false;
					// Set before sending, so the handler saves this merged result to the tone-box
					// cache file when the message arrives.
					cacheWritePending = true;
					PrefsHelper.putInt(null,"NeedUpdateCaiLingLib", 0);
					Message msg = handler.obtainMessage(STATE_SUCCESS_RETRIEVE_DATA, result);
					handler.sendMessage(msg);
				}
			}else{
				// Any other code, or a null code, is reported as a plain retrieval failure.
				handler.sendEmptyMessage(STATE_FAIL_RETRIEVE_DATA);
				AppLogger.warn(TAG,"查询失败，res："+rsp.getResMsg());
			}
		}else{
			event.put("res","rsp == null"+" netType:"+ NetUtils.getNetworkType());
			AppLogger.warn(TAG,"查询失败，cRsp == null");
			handler.sendEmptyMessage(STATE_FAIL_RETRIEVE_DATA);
		}
		event.put("netType",NetUtils.getNetworkType()+"");

		com.umeng.a.f.a(AppInfoUtils.getContext(),"CM_GET_USER_CAILING_LIB",event);

	}
	

    /**
     * Builds the request for the given page, always asking for MAX_LENGTH (25) items.
     * The random suffix is the same one used in the cache file name. cailing_lib and other
     * non-search types take the default branch with the numeric id.
     */
    byte[] buildRequestBytes(int page) {
        // Every branch assigns req, so one byte array is returned for each type.
        byte[] req;

        switch (type) {
        case list:
            // List requests take one of four forms, depending on whether tag is non-empty and
            // whether the random suffix is on.
            if (!TextUtils.isEmpty(tag)) {
                if (useRandomSuffix) {
                    req = NetUtils.getRingListData(id, page, MAX_LENGTH, tag, randomSuffix);
                }
                else {
                    req = NetUtils.getRingListData(id, page, MAX_LENGTH, tag);
                }
            }
            else {
                if (useRandomSuffix) {
                    req = NetUtils.getRingListData(id, page, MAX_LENGTH, randomSuffix);
                }
                else {
                    req = NetUtils.getRingListData(id, page, MAX_LENGTH);
                }
            }


            break;
        case search:
            // Search requests use searchKey; keyword is not sent.
            req = NetUtils.getSearchData(searchKey, page, MAX_LENGTH);
            break;
        default:
            if (useRandomSuffix) {
                req = NetUtils.getRingListData(id, page, MAX_LENGTH, randomSuffix);
            }
            else {
                req = NetUtils.getRingListData(id, page, MAX_LENGTH);
            }

            break;
        }
        return req;
    }

	/**
	 * Counts every item merged across all pages so far, or 0 before the first success message
	 * carries data.
	 */
	public int getCount() {
		return ringList == null ? 0 : ringList.size();
	}

	public String getArea() {
		return area;
	}
	
	/**
	 * Mirrors the hasmore attribute of the latest page; it is false after a tone-box query and
	 * true before any page has arrived.
	 */
	public boolean isHasMore() {
		return hasMore;
	}

	/**
	 * True from refresh until the handler receives a success or failure code; other codes leave it
	 * unchanged.
	 */
	public boolean isLoading() {
		return loading;
	}

	public boolean hasError() {
		return error;
	}

	private void release() {
		
	}
}
