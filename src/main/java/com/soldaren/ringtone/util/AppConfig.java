/*
 * Holds the app's remote configuration as string key/value pairs plus a sorted list of ad platform
 * slots, both read from a cached XML file. The singleton's constructor parses that file through
 * loadCache and falls back to built-in defaults, including a fixed three-slot ad order, when
 * parsing fails. loadServerConfig clears the loaded flag and starts a ConfigLoadThread, which
 * downloads fresh XML, rewrites the cache file, parses it again with loadCache and then notifies
 * the registered ConfigListeners. The value map is also the lock for the map and the ad order
 * list, while listener registration and notification lock the instance itself.
 */
package com.soldaren.ringtone.util;

import android.app.Application;

import com.soldaren.ringtone.kernel.AppLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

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

public class AppConfig {

    /**
     * Keys into the value map. loadCache fills each one from an item element whose name attribute
     * matches case-insensitively, and the item name is not always the key: AD_SWITCH_TIME_KEY
     * comes from the item named ad, and PUSH_ENABLE_KEY from the item named push.
     */
    public static final String AD_SWITCH_TIME_KEY = "ad_switch_time" ;
    public static final String PUSH_ENABLE_KEY = "push_enable" ;
    public static final String UPDATE_CONFIG_TIME_KEY = "update_config_time";
    public static final String UPDATE_VERSION_KEY = "update_version";
    public static final String UPDATE_URL_KEY = "update_url";
    public static final String UPDATE_TYPE_KEY = "update_type";
    public static final String AD_CANCEL_DOWNLOAD_KEY = "ad_cancel_download" ;
    public static final String AD_INSTALL_IMMEDIATELY_KEY = "ad_install_immediately" ;
    public static final String DUODUO_AD_DURATION_KEY = "duoduo_ad_duration" ;
    public static final String DOMOB_AD_DURATION_KEY = "domob_ad_duration" ;
    public static final String BAIDU_AD_DURATION_KEY = "baidu_ad_duration" ;
    public static final String TENCENT_AD_DURATION_KEY = "tencent_ad_duration" ;
    public static final String TAOBAO_AD_DURATION_KEY = "taobao_ad_duration" ;
    public static final String SHAREICON_KEY = "shareicon";
    public static final String DEFAULT_SEARCH_KEY_NAME = "default_search_key";
    public static final String PUSH_URL_KEY = "push_url";
    public static final String BCS_DOMAIN_NAME_KEY = "bcs_domain_name";
    public static final String AD_WALL_DEFAULT_KEY = "ad_wall_default";
    public static final String FREERING_KEY = "freering";
    public static final String FREERING_LIMIT_KEY = "freering_limit";
    public static final String FREERING_EXRATE_KEY = "freering_exrate";
    public static final String FREERING_APPPOINT_KEY = "freering_apppoint";
    public static final String FREERING_ENABLE_KEY = "freering_enable";

    /**
     * Used both as the item name matched in loadCache and as the map key for the game URL.
     */
    public static final String GAME_URL_KEY = "game_url1";
    public static final String TAOBAO_WALL_KEY = "taobao_wall";
    public static final String TAOBAO_WALL_TYPE_KEY = "taobao_wall_type";

    // the following are default values for keys above
    public static final String DEFAULT_SEARCH_KEY_VALUE = "中国好声音" ;
    /**
     * Defaults are strings because every config value is stored as a string; loadCache swaps a
     * blank or absent attribute for the matching default here.
     */
    public static final String DEFAULT_TRUE_FLAG = "true" ;
    public static final String DEFAULT_FALSE_FLAG = "false" ;
    public static final String DEFAULT_FALSE = "false" ;
    public static final String DEFAULT_PUSH_ENABLE = "true" ;
    public static final String DEFAULT_AD_SWITCH_TIME = "10000" ;
    public static final String DEFAULT_DUODUO_AD_DURATION = "30" ;
    public static final String DEFAULT_DOMOB_AD_DURATION = "60" ;
    public static final String DEFAULT_BAIDU_AD_DURATION = "0" ;
    public static final String DEFAULT_TENCENT_AD_DURATION = "100" ;
    public static final String DEFAULT_TAOBAO_AD_DURATION = "" ;
    /**
     * Built from NetUtils.getServerUrl() when the class is initialised, so the server URL is read
     * once and not again per load.
     */
    public static final String DEFAULT_PUSH_URL = NetUtils.getServerUrl() + "type=push";
    /**
     * Authority part of the server URL, meaning host plus any port; URI.create throws
     * IllegalArgumentException on a malformed URL, which would fail class initialisation.
     */
    public static final String DEFAULT_BCS_DOMAIN = java.net.URI.create(NetUtils.getServerUrl()).getAuthority();
    public static final String DEFAULT_TAOBAO_WALL_TYPE = "web";

    public static final String DEFAULT_AD_WALL = "ebusiness";
    public static final String DEFAULT_FREERING_LIMIT = "1";
    public static final String	DEFAULT_FREERING_EXRATE = "500";
    public static final String	DEFAULT_FREERING_APPPOINT = "100";

    public static final String DEFAULT_GAME_URL = "";


    /**
     * Package-private so ConfigLoadThread logs under the same tag.
     */
    static final String TAG = AppConfig.class.getSimpleName() ;

    /**
     * Platforms an AdOrder can name; loadCache maps item names to DUODUO, DOMOB, BAIDU, TENCENT
     * and TAOBAO, and GOOGLE has neither an item name nor a duration key.
     */
    public static enum AdSource { DOMOB, GOOGLE, DUODUO, BAIDU, TENCENT, TAOBAO };

    // 全局变量
    private static AppConfig _instance = null ;
    /**
     * Static so ConfigLoadThread can hand it to PrefsHelper and PushService; it stays null until
     * setApplication runs.
     */
    static Application _application = null ;
    /**
     * Path of the cached XML: loadCache reads it, and ConfigLoadThread overwrites it with each
     * downloaded copy before reparsing.
     */
    static String _configFilePath = AppDirManager.getConfigPath(AppDirManager.ConfigFile.CONFIG) ;
    /**
     * Static and never cleared, so entries outlive releaseInstance and a new instance starts from
     * the previous values before its own load or defaults.
     */
    static HashMap<String, String> _configValues  = new HashMap<String, String>() ;



    /**
     * Guarded by the instance lock in add, remove and notify.
     */
    private ArrayList<ConfigListener> configListeners;

    // 是否加载配置完成
    boolean _configLoaded = false ;

    // 广告平台
    private static boolean adOrderEnabled = true ;
    /**
     * Platform slots in ascending order; loadCache assigns a fresh list on every call and fills it
     * through parseAdOrder, and the constructor's fallback swaps in initDefaultAdOrders.
     */
    private ArrayList<AdOrder> _adOrders = new ArrayList<AdOrder>() ;


    /**
     * One ad platform slot: duration stays the raw attribute string, and order decides its
     * position after sorting.
     */
    public static class AdOrder {
        public String duration ;
        public int order ;
        public AdSource source ;

        /**
         * order -1 and duration 0 are both values that parseAdOrder treats as disabled, so an
         * unfilled slot is never added to the list.
         */
        public AdOrder() {
            duration = "0" ;
            order = -1 ;
            source = AdSource.BAIDU ;
        }

        public AdOrder(int order, String duration, AdSource source){
            this.duration = duration ;
            this.order = order ;
            this.source = source ;
        }
    } ;


    /**
     * Parses the cached file first and writes defaults only when that fails; in both cases
     * _configLoaded stays false, because only the loader thread sets it.
     */
    private AppConfig() {
        configListeners = new ArrayList<ConfigListener>();
        if(loadCache()){
            AppLogger.verbose(TAG, "load server cache success");
        }
        else{

            AppLogger.verbose(TAG, "load server cache failed, set default") ;
            // 填充上默认值
            _configValues.put(DEFAULT_SEARCH_KEY_NAME, DEFAULT_SEARCH_KEY_VALUE) ;
            // Update and share icon entries default to empty strings here, and loadCache also
            // stores them without a default.
            _configValues.put(UPDATE_VERSION_KEY, "") ;
            _configValues.put(UPDATE_URL_KEY, "") ;
            _configValues.put(UPDATE_TYPE_KEY, "") ;
            _configValues.put(SHAREICON_KEY, "") ;
            _configValues.put(AD_CANCEL_DOWNLOAD_KEY, DEFAULT_FALSE_FLAG) ;
            _configValues.put(AD_SWITCH_TIME_KEY, DEFAULT_AD_SWITCH_TIME) ;
            _configValues.put(AD_INSTALL_IMMEDIATELY_KEY, DEFAULT_TRUE_FLAG) ;
            _configValues.put(PUSH_ENABLE_KEY, DEFAULT_TRUE_FLAG) ;
            _configValues.put(PUSH_URL_KEY, DEFAULT_PUSH_URL) ;
            _configValues.put(AD_WALL_DEFAULT_KEY, DEFAULT_AD_WALL);

            // 自由铃声的相关变量
            _configValues.put(FREERING_ENABLE_KEY, DEFAULT_FALSE);
            _configValues.put(FREERING_LIMIT_KEY, DEFAULT_FREERING_LIMIT) ;
            _configValues.put(FREERING_EXRATE_KEY, DEFAULT_FREERING_EXRATE);
            _configValues.put(FREERING_APPPOINT_KEY, DEFAULT_FREERING_APPPOINT);

            // Duration defaults for every platform except GOOGLE, matching the keys parseAdOrder
            // writes.
            _configValues.put(DUODUO_AD_DURATION_KEY, DEFAULT_DUODUO_AD_DURATION) ;
            _configValues.put(DOMOB_AD_DURATION_KEY, DEFAULT_DOMOB_AD_DURATION) ;
            _configValues.put(BAIDU_AD_DURATION_KEY, DEFAULT_BAIDU_AD_DURATION) ;
            _configValues.put(TENCENT_AD_DURATION_KEY, DEFAULT_TENCENT_AD_DURATION) ;
            _configValues.put(TAOBAO_AD_DURATION_KEY, DEFAULT_TAOBAO_AD_DURATION) ;

            _configValues.put(TAOBAO_WALL_TYPE_KEY, DEFAULT_TAOBAO_WALL_TYPE);

            _configValues.put(BCS_DOMAIN_NAME_KEY, DEFAULT_BCS_DOMAIN);

            // The failed loadCache call has already reset _adOrders to an empty list, so this
            // gives the fallback path a non-empty order.
            initDefaultAdOrders() ;
        }
    }

    // 如果没有设置广告平台顺序，则使用默认的广告平台顺序
    private void initDefaultAdOrders() {
        AppLogger.verbose(TAG, "initDefaultAdOrder") ;

        // Builds the list aside and assigns it in one step under the map lock, the same lock
        // loadCache holds while it fills the list.
        synchronized (_configValues) {
            ArrayList<AdOrder> ads = new ArrayList<AdOrder>() ;
            // Tencent gets a literal duration of 120 rather than DEFAULT_TENCENT_AD_DURATION; the
            // other two slots reuse their default constants.
            ads.add(new AdOrder(0, "120", AdSource.TENCENT)) ;
            ads.add(new AdOrder(1, DEFAULT_DOMOB_AD_DURATION, AdSource.DOMOB)) ;
            ads.add(new AdOrder(2, DEFAULT_DUODUO_AD_DURATION, AdSource.DUODUO)) ;
            _adOrders = ads ;
        }
    }

    // 添加配置监听
    public void addConfigListener( ConfigListener listener ){
        AppLogger.verbose(TAG, "addConfigListener, listener:" + listener.getClass().getSimpleName());
        synchronized ( this ){
            // contains compares with equals, so registering the same listener twice keeps a single
            // entry.
            if( !configListeners.contains(listener) ){
                configListeners.add(listener);
            }

            // 如果配置已经加载好，则直接回调
            if( _configLoaded ){
                listener.onConfigLoaded();
            }
        }
    }

    // 删除配置监听
    public void removeConfigListener( ConfigListener listener ){
        AppLogger.verbose(TAG, "delConfigListener, listener:" + listener.getClass().getSimpleName());
        synchronized ( this ){
            // Compares by identity, not equals, and keeps scanning, so every entry that is this
            // exact object is removed; a listener never added is ignored.
            Iterator<ConfigListener> iterator = configListeners.iterator();
            while( iterator.hasNext() ){
                if( iterator.next() == listener ){
                    iterator.remove();
                }
            }
        }
    }

    // 通知配置发生变化
    final void notifyConfigListeners(){
        AppLogger.verbose(TAG, "informConfigListener");

        // This runs on the loader thread with the instance lock held. It walks a copy of the list,
        // so a callback may add a new listener or remove one.
        synchronized ( this ) {
            for( ConfigListener listener : new ArrayList<ConfigListener>(configListeners) ){
                // Callbacks run in registration order.
                listener.onConfigLoaded();
            }
        }
    }

    /**
     * The loader thread reads this value for PrefsHelper and PushService, so it should be set
     * before loadServerConfig runs.
     */
    public void setApplication(Application application) {
        _application = application ;
    }

    /**
     * Creates the instance lazily on first use, which runs the cache parse or the defaults in the
     * constructor on the calling thread.
     */
    public static AppConfig getInstance() {
        if (_instance == null)
            _instance = new AppConfig() ;

        return _instance ;
    }

    /**
     * Drops only the reference; the static map, file path and application stay, and the next
     * getInstance builds an instance that parses the cache again.
     */
    public static void releaseInstance() {
        _instance = null ;
    }

    /**
     * Returns at once; the result arrives later through onConfigLoaded on the loader thread.
     * Clearing the flag first makes listeners added in the meantime wait for this load instead of
     * being called immediately.
     */
    public void loadServerConfig() {
        AppLogger.verbose(TAG, "begin loadServerConfig");

        _configLoaded = false ;

        startNetworkLoad() ;
    }

    public static void clearAdOrder() {
        AppLogger.verbose(TAG, "Clear Ad order");

        if (adOrderEnabled) {
        }
    }

    @SuppressWarnings("unchecked")
    final boolean loadCache() {
        AppLogger.verbose(TAG, "begin loadCache");

        synchronized (_configValues) {
            // The list is reset before parsing, so after a failure _adOrders is left empty; only
            // the constructor path refills it with defaults.
            _adOrders = new ArrayList<AdOrder>() ;
            try {
                // 解析XML
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // 禁止解析外部实体
                try {
                    // Turning off external general and parameter entities stops the parser from
                    // pulling in entity content from outside the file; a parser that rejects these
                    // features keeps its defaults.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException pce) {
                    // 解析器不支持时沿用默认设置
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                // 用DOM生成指定XML文件的文档对象, 从流中读取
                FileInputStream fis = new FileInputStream(_configFilePath);
                Document xmlDoc;
                // The finally closes the stream whether parse returns or throws.
                try {
                    xmlDoc = builder.parse(fis);
                } finally {
                    fis.close();
                }
                Element root = xmlDoc.getDocumentElement();
                // Returning false here skips all the writes below, so the map keeps its earlier
                // entries.
                if (root == null)
                    return false;

                // getElementsByTagName matches item elements at any depth under the root, in
                // document order.
                NodeList nodes = root.getElementsByTagName("item");
                // Each local starts empty; after the loop an empty value means the item or
                // attribute gave nothing, and most keys then take their default.
                String search_key_name = "";
                String update_version = "", update_url = "", update_type = "";
                String ad_cancel_download = "", ad_switch_time = "", ad_install_immediately = "";
                String shareicon = "";
                String push_enable = "";
                String push_url = "";
                String bcs_domain_name = "";
                String ad_wall_default = "";
                String freering_enable = "", freering_limit = "";
                String freering_exrate = "", freering_apppoint = "";
                String taobao_wall_type = "";
                String game_url = "";

                // When two items share a name, the later one wins for plain values, but every
                // qualifying ad item is appended, so one platform can hold two slots.
                for (int i=0; i<nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    NamedNodeMap attrs = node.getAttributes();
                    String attrName = AppInfoUtils.getAttributeValue(attrs, "name");
                    // Names compare ignoring case, so an item named UPDATE is handled like update.
                    if (attrName.equalsIgnoreCase(DEFAULT_SEARCH_KEY_NAME)) {
                        search_key_name = AppInfoUtils.getAttributeValue(attrs, "value");
                    } else if (attrName.equalsIgnoreCase("update")) {
                        update_version = AppInfoUtils.getAttributeValue(attrs, "ver");
                        update_url = AppInfoUtils.getAttributeValue(attrs, "url");
                        update_type = AppInfoUtils.getAttributeValue(attrs, "type");
                    } else if (attrName.equalsIgnoreCase("ad")) {
                        ad_cancel_download = AppInfoUtils.getAttributeValue(attrs, "cancel_enable") ;
                        ad_switch_time = AppInfoUtils.getAttributeValue(attrs, "switch_time") ;
                        ad_install_immediately = AppInfoUtils.getAttributeValue(attrs, "install_immediately") ;
                    } else if (attrName.equalsIgnoreCase("duoduo_ad")) {
                        // Ad items skip the locals: parseAdOrder appends the slot and writes the
                        // duration key straight into the map.
                        parseAdOrder(attrs, AdSource.DUODUO) ;
                    } else if (attrName.equalsIgnoreCase("domob_ad")) {
                        parseAdOrder(attrs, AdSource.DOMOB) ;
                    } else if (attrName.equalsIgnoreCase("baidu_ad")) {
                        parseAdOrder(attrs, AdSource.BAIDU) ;
                    } else if (attrName.equalsIgnoreCase("tencent_ad")) {
                        parseAdOrder(attrs, AdSource.TENCENT) ;
                    } else if (attrName.equalsIgnoreCase("taobao_ad")) {
                        parseAdOrder(attrs, AdSource.TAOBAO) ;
                    } else if (attrName.equalsIgnoreCase(SHAREICON_KEY)) {
                        shareicon = AppInfoUtils.getAttributeValue(attrs, "url");
                    } else if (attrName.equalsIgnoreCase("push")) {
                        push_enable = AppInfoUtils.getAttributeValue(attrs, "enable");
                        push_url = AppInfoUtils.getAttributeValue(attrs, "url");
                    } else if (attrName.equalsIgnoreCase("continuous_play_force_switch")) {
                        // Applied at once through AppInfoUtils instead of being stored in the map;
                        // any enable value other than true, ignoring case, turns continuous play
                        // off.
                        String value = AppInfoUtils.getAttributeValue(attrs, "enable");
                        if (value != null && value.equalsIgnoreCase("true"))
                            AppInfoUtils.setContinuousPlayEnabled(true);
                        else
                            AppInfoUtils.setContinuousPlayEnabled(false);
                    }
                    else if (attrName.equalsIgnoreCase("ad_wall") ) {
                        ad_wall_default = AppInfoUtils.getAttributeValue(attrs, "default");
                    }
                    else if (attrName.equalsIgnoreCase(GAME_URL_KEY) ) {
                        game_url = AppInfoUtils.getAttributeValue(attrs, "url");
                    }
                    else if (attrName.equalsIgnoreCase(FREERING_KEY) ) {
                        freering_enable = AppInfoUtils.getAttributeValue(attrs, "enable");
                        freering_limit = AppInfoUtils.getAttributeValue(attrs, "limit");
                        freering_exrate = AppInfoUtils.getAttributeValue(attrs, "ex_rate") ;
                        freering_apppoint = AppInfoUtils.getAttributeValue(attrs, "app_point") ;
                    }
                    else if (attrName.equalsIgnoreCase(TAOBAO_WALL_KEY) ) {
                        taobao_wall_type = AppInfoUtils.getAttributeValue(attrs, "type");

                    }
                    else if (attrName.equalsIgnoreCase(BCS_DOMAIN_NAME_KEY)) {
                        bcs_domain_name = AppInfoUtils.getAttributeValue(attrs, "value");
                    }
                }

                AppLogger.verbose(TAG, "update ver = " + update_version + "url = " + update_url + "type = " + update_type) ;
                // Example: with no item named default_search_key the local stays empty and
                // DEFAULT_SEARCH_KEY_VALUE is stored. The ad duration keys are not written here,
                // so a platform whose item disappears keeps the duration from an earlier load.
                _configValues.put(DEFAULT_SEARCH_KEY_NAME, "".equals(search_key_name) ? DEFAULT_SEARCH_KEY_VALUE : search_key_name) ;

                // Update values and the share icon are stored as parsed, with no default to fall
                // back on.
                _configValues.put(UPDATE_VERSION_KEY, update_version) ;
                _configValues.put(UPDATE_URL_KEY, update_url) ;
                _configValues.put(UPDATE_TYPE_KEY, update_type) ;
                _configValues.put(AD_CANCEL_DOWNLOAD_KEY, "".equals(ad_cancel_download) ? DEFAULT_FALSE_FLAG : ad_cancel_download) ;
                _configValues.put(AD_SWITCH_TIME_KEY, "".equals(ad_switch_time) ? DEFAULT_AD_SWITCH_TIME : ad_switch_time) ;
                _configValues.put(AD_INSTALL_IMMEDIATELY_KEY, "".equals(ad_install_immediately) ? DEFAULT_TRUE_FLAG : ad_install_immediately) ;
                _configValues.put(SHAREICON_KEY, shareicon) ;
                _configValues.put(PUSH_ENABLE_KEY, "".equals(push_enable) ? DEFAULT_TRUE_FLAG : push_enable) ;
                _configValues.put(PUSH_URL_KEY, "".equals(push_url) ? DEFAULT_PUSH_URL : push_url) ;
                _configValues.put(AD_WALL_DEFAULT_KEY, "".equals(ad_wall_default) ? DEFAULT_AD_WALL : ad_wall_default) ;
                _configValues.put(GAME_URL_KEY, "".equals(game_url) ? DEFAULT_GAME_URL : game_url);
                _configValues.put(FREERING_ENABLE_KEY, "".equals(freering_enable) ? DEFAULT_FALSE : freering_enable);
                _configValues.put(FREERING_LIMIT_KEY, "".equals(freering_limit) ? DEFAULT_FREERING_LIMIT : freering_limit);
                _configValues.put(FREERING_EXRATE_KEY, "".equals(freering_exrate) ? DEFAULT_FREERING_EXRATE : freering_exrate);
                _configValues.put(FREERING_APPPOINT_KEY, "".equals(freering_apppoint) ? DEFAULT_FREERING_APPPOINT : freering_apppoint);
                _configValues.put(BCS_DOMAIN_NAME_KEY, "".equals(bcs_domain_name) ? DEFAULT_BCS_DOMAIN : bcs_domain_name);
                _configValues.put(TAOBAO_WALL_TYPE_KEY, "".equals(taobao_wall_type) ? DEFAULT_TAOBAO_WALL_TYPE : taobao_wall_type);

                // 按order从小到大排序
                Collections.sort(_adOrders, new AdOrderComparator(this)) ;

                AppLogger.verbose(TAG, "banner ad 顺序");
                for (AdOrder adOrder : _adOrders) {
                    AppLogger.verbose(TAG, adOrder.source + " order:" + adOrder.order + " duration:" + adOrder.duration);
                }
            } catch (IOException e) {
                // Each failure returns false while keeping any map entries parseAdOrder already
                // wrote during this call.
                return false;
            } catch (SAXException e) {
                return false;
            } catch (ParserConfigurationException e) {
                return false;
            } catch (DOMException e) {
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        AppLogger.verbose(TAG, "end load cache! return TRUE!" );
        return true;
    }

    /**
     * Builds one slot from the neworder and duration attributes, appends it to _adOrders when
     * enabled, and stores the duration under the platform's key; it relies on the caller holding
     * the map lock, which loadCache does.
     */
    private AdOrder parseAdOrder(NamedNodeMap attrs, AdSource source) {
        AdOrder order = new AdOrder() ;
        order.duration = AppInfoUtils.getAttributeValue(attrs, "duration") ;
        try {
            // A non-numeric neworder throws NumberFormatException and becomes -1, which disables
            // the slot below.
            order.order = Integer.valueOf(AppInfoUtils.getAttributeValue(attrs, "neworder")) ;
        } catch (NumberFormatException ne) {
            order.order = -1 ;
        }
        order.source = source ;

        // 将这条广告加入到adOrders中
        if (order.order >= 0 && !order.duration.equalsIgnoreCase("0") && !order.duration.equalsIgnoreCase("")) {
            _adOrders.add(order) ;
        }

        // 设置对应的key
        switch(source) {
            case DUODUO:
                _configValues.put(DUODUO_AD_DURATION_KEY, "".equals(order.duration) ? DEFAULT_DUODUO_AD_DURATION : order.duration) ;
                break ;
            case DOMOB:
                _configValues.put(DOMOB_AD_DURATION_KEY, "".equals(order.duration) ? DEFAULT_DOMOB_AD_DURATION : order.duration) ;
                break ;
            case BAIDU:
                _configValues.put(BAIDU_AD_DURATION_KEY, "".equals(order.duration) ? DEFAULT_BAIDU_AD_DURATION : order.duration) ;
                break ;
            case TENCENT:
                _configValues.put(TENCENT_AD_DURATION_KEY, "".equals(order.duration) ? DEFAULT_TENCENT_AD_DURATION : order.duration) ;
                break ;
            case TAOBAO:
                _configValues.put(TAOBAO_AD_DURATION_KEY, "".equals(order.duration) ? DEFAULT_TAOBAO_AD_DURATION : order.duration) ;
                break ;
            default:break;
        }

        // loadCache ignores this return value.
        return order ;
    }

    /**
     * True only after the loader thread has parsed a download; a successful cache parse in the
     * constructor leaves it false.
     */
    public boolean isLoaded() {
        return _configLoaded ;
    }

    /**
     * Returns the list itself without taking the lock; loadCache later assigns a new list, so a
     * caller holding this reference keeps the old slots.
     */
    public ArrayList<AdOrder> getAdOrders() {
        return _adOrders ;
    }

    /**
     * Returns null for a key never stored, for example GAME_URL_KEY in a fresh process whose
     * constructor fell back to defaults.
     */
    public String getConfigValue(String key) {
        synchronized (_configValues) {
            String value = null;
            if (_configValues.containsKey(key))
                value = _configValues.get(key);

            return value ;
        }
    }


    // private method for loading server config
    private void startNetworkLoad(){
        // Each call starts a new thread, so overlapping calls load side by side; the map lock in
        // loadCache keeps their parses from interleaving.
        new Thread( new ConfigLoadThread(this) ).start();
    }
}
