/*
 * Wraps a mobile-carrier ringback-tone service that is reached over HTTP with XML bodies. One
 * shared instance holds the Android Context. Each async method builds a request with wrapRequest
 * and starts a Runnable task on a new thread, passing it the instance and a CailingCallback. A
 * task posts to mmUrlPrefix plus a URL-encoded command path, and the parse methods turn the XML
 * reply into response objects. The shown tasks read context and write userLevel through the
 * instance. After release clears context, the synchronous calls only log and return null.
 */
package com.soldaren.ringtone.util.chinamobile;

import android.content.Context;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 中国移动sdk封装类
 */

public class ChinaMobileSdk {
    // 两个移动代理主机是设置项（系统属性 ringtone.mm.api 与 ringtone.mm），拼接请求时读取
    public static String mmUrlPrefix() { return System.getProperty("ringtone.mm.api", "http://mm.ringtone-api.example/mm/") + "mm.php?cmd="; }
    /**
     * The system property is read on every call, so a changed host takes effect on the next
     * request. mmSendUrlPrefix below is a fixed string and does not follow either property.
     */
    static String mmUrl(String page) { return System.getProperty("ringtone.mm", "http://mm.ringtone.example/mm/") + page; }
    public static final String mmSendUrlPrefix = "http://mm.ringtone-api.example/mm/mm_send.php?cmd=";

    /**
     * Command paths are URL-encoded and appended as the cmd value. For example, "/crbt/box/query"
     * becomes "%2Fcrbt%2Fbox%2Fquery" after mmUrlPrefix().
     */
    public static final String userQueryPath = "/user/query";
    public static final String crbtOpenPath = "/crbt/open";
    public static final String prelistenPath = "/crbt/prelisten";
    public static final String orderPath = "/crbt/order";
    public static final String boxQueryPath = "/crbt/box/query";
    public static final String boxDefaultPath = "/crbt/box/default";
    public static final String boxDeletePath = "/crbt/box/delete";
    public static final String presentPath = "/crbt/present";
    public static final String msisdnQueryPath = "/crbt/msisdn/query";
    public static final String openCheckPath = "/crbt/open/check";
    public static final String createRingPath = "/diycrbt/createRing";
    public static final String transcodingCrbtIdPath = "/diycrbt/transcoding/crbtId";
    public static final String transcodingPath = "/diycrbt/transcoding";
    public static final String diycrbtOrderPath = "/diycrbt/order";

    private static final String LOG_TAG = "ChinaMobileUtils";

    /**
     * Process-wide singleton. getInstance is synchronized, but peekInstance and release read and
     * write it without a lock.
     */
    private static ChinaMobileSdk instance = null;

    /**
     * Package-private because the task classes read sdk.context directly. It is null after
     * release, and the shown tasks check it before posting.
     */
    Context context;

    /**
     * The first caller's Context is kept. Contexts passed to later calls are ignored until release
     * resets the instance to null.
     */
    public static synchronized ChinaMobileSdk getInstance(Context context) {
        if( null == instance )
            instance = new ChinaMobileSdk(context);

        return instance;
    }

    /**
     * Returns null before the first getInstance call and after release; it never creates an
     * instance.
     */
    public static ChinaMobileSdk peekInstance(){ return instance; }

    private ChinaMobileSdk(Context context) {
        this.context = context;
    }

    /**
     * Tasks already running keep their own reference to this object. After release they see a null
     * context, log a warning and skip their request.
     */
    public void release() {
        this.context = null;
        instance = null;
    }

    /**
     * Runs the check only when AppInfoUtils.isCmcc() is true. It goes through the current
     * singleton rather than this, and the callback only logs the outcome.
     */
    public void checkSdkOnStartup() {
        if (AppInfoUtils.isCmcc()) {
            peekInstance().checkSdk(new SdkStartupCheckCallback(this));
        }
    }

    public final static int CODE_9000 = 9000;
    public final static int CODE_9001 = 9001;
    public final static int CODE_9002 = 9002;
    public final static int CODE_9003 = 9003;
    public final static int CODE_9004 = 9004;
    public final static int CODE_9005 = 9005;
    public final static int CODE_9008 = 9008;
    public final static int CODE_9009 = 9009;
    public final static int CODE_9011 = 9011;

    public enum ChinaMobileState {
        none, //未初始化
        checking, // 正在检查
        initializing, // 正在初始化
        success, //初始化成功
        fail //初始化失败
    }

    /**
     * checkSdk and initSdk set this before they start their thread, so getState reports checking
     * or initializing immediately after the call returns.
     */
    ChinaMobileState state = ChinaMobileState.none;
    /**
     * Written from the worker thread of UserInfoQueryTask with the memLevel value of the user
     * query reply. It starts as "".
     */
    String userLevel = "";

    /**
     * Shared response with code "-1" that tasks hand to onResponse whenever posting, encoding or
     * parsing fails. The same object is passed to every such callback.
     */
    static final BaseResponse MAINTENANCE_RESULT = new BaseResponse("-1", "对不起，中国移动的彩铃服务正在进行系统维护，请谅解");

    /**
     * Both fields default to "", so getters return "" rather than null when a reply lacks resCode
     * or resMsg.
     */
    public static class BaseResponse {
        String resCode = "";
        String resMsg = "";

        BaseResponse() {
        }

        BaseResponse(String code, String msg) {
            resCode = code;
            resMsg = msg;
        }

        public String getResCode() {
            return resCode;
        }

        public String getResMsg() {
            return resMsg;
        }
    }

    /**
     * Non-static inner class, so only an instance of the enclosing class can create it, as
     * parseUserInfo does. Any subclass fields other than userLevel come from BaseResponse.
     */
    public class UserInfoResponse extends BaseResponse {
        String userLevel = "";

        public String getUserLevel() {
            return userLevel;
        }
    }

    public static class SimpleResult {
        String code;
        String message;
        String url;
    }

    //铃音盒中查询铃声接口协议结果
    static public class ToneInfo {
        /**
         * parseToneBoxResponse fills toneId, toneName, singerName, price, validDay, preListenUrl
         * and toneType. It does not set toneCode, toneFlag or toneRemark, so those stay null after
         * a parse.
         */
        String toneId;
        String toneName;
        String toneCode;
        String singerName;
        String toneFlag;
        String price;
        String validDay;
        String toneRemark;
        String preListenUrl;
        String toneType;

        public String getToneId() {
            return toneId;
        }

        public String getToneName() {
            return toneName;
        }

        public String getSingerName() {
            return singerName;
        }

        public String getValidDay() {
            return validDay;
        }
    }

    /**
     * Inner type produced by parseToneBoxResponse and returned by queryRingBox. tones is an empty
     * list, not null, when the reply has no ToneInfo elements.
     */
    public class ToneBoxResponse extends BaseResponse {
        List<ToneInfo> tones;

        public List<ToneInfo> getTones(){
            return tones;
        }
    }

    /**
     * Static copy of ToneBoxResponse that can exist without an enclosing instance.
     * parseToneBoxResult fills it with the same list object, so both views share the tones.
     */
    public static class ToneBoxResult extends BaseResponse {
        List<ToneInfo> tones;

        public List<ToneInfo> getTones(){
            return tones;
        }
    }

    public class StreamUrlResponse extends BaseResponse {
        String streamUrl;

        public String getStreamUrl() {
            return streamUrl;
        }
    }

    public void onInitComplete(CailingCallback callback) {
    }

    //检查初始化状态
    public void checkSdk(CailingCallback callback) {
        // The state is set on the caller's thread before the worker starts, so it never lags
        // behind the request.
        state = ChinaMobileState.checking;
        new Thread(new InitCheckTask(this, callback)).start();
    }


    public void initSdk(CailingCallback callback) {
        AppLogger.verbose(LOG_TAG, "移动sdk准备初始化");
        state = ChinaMobileState.initializing;

        new Thread(new SdkInitTask(this, callback)).start();
    }

    public void getValidateCode(String mdn, CailingCallback callback) {
        AppLogger.verbose(LOG_TAG, "getValidateCode");
        new Thread(new ValidateCodeTask(this, mdn, callback)).start();
    }

    public void smsLoginAuth(String mdn, String validateCode, CailingCallback callback) {
        AppLogger.verbose(LOG_TAG, "smsLoginAuth");
        new Thread(new SmsLoginAuthTask(this, mdn, validateCode, callback)).start();
    }

    public void checkCailingOpen(String mdn, CailingCallback callback) {
        // The number is concatenated into the XML as given. For mdn "X", the body is "<?xml
        // version='1.0' encoding='UTF-8'?><request><MSISDN>X</MSISDN></request>".
        String request = wrapRequest("<MSISDN>"+mdn+"</MSISDN>");
        new Thread(new OpenCheckTask(this, request, callback)).start();
    }

    public void queryRingsByMsisdn(String receivemdn, CailingCallback callback) {
        // The tag here is lower-case msisdn, unlike MSISDN in checkCailingOpen. Tags are sent
        // exactly as written.
        String request = wrapRequest("<msisdn>" + receivemdn + "</msisdn>");
        new Thread(new QueryUserDefaultRingTask(this, request, callback)).start();
    }

    public void buyCailing(String musicId, CailingCallback callback) {
        String request = wrapRequest("<musicId>" + musicId + "</musicId>");
        new Thread(new BuyRingTask(this, request, callback)).start();
    }

    public void orderRingToMdn(String receiveMdn, String musicId, CailingCallback callback) {
        // orderRingToMdn and sendMusicToMobile build the identical body. Only the task that
        // receives it differs.
        String request = wrapRequest("<receivemdn>"+receiveMdn+"</receivemdn><musicId>"+musicId+"</musicId>");
        new Thread(new GiveRingTask(this, request, callback)).start();
    }

    public void openCailing(CailingCallback callback) {
        new Thread(new OpenRingTask(this, callback)).start();
    }

    public void sendMusicToMobile(String receiveMdn, String musicId, CailingCallback callback) {
        String request = wrapRequest("<receivemdn>"+receiveMdn+"</receivemdn><musicId>"+musicId+"</musicId>");
        new Thread(new GetFreeRingTask(this, request, callback)).start();
    }

    public void deleteUserRing(String crbtId, CailingCallback callback) {
        String request = wrapRequest("<crbtId>"+crbtId+"</crbtId>");
        new Thread(new DeleteUserRingTask(this, request, callback)).start();
    }

    public void setDefaultRing(String crbtId, CailingCallback callback) {
        String request = wrapRequest("<crbtId>"+crbtId+"</crbtId>");
        new Thread(new SetDefaultRingTask(this, request, callback)).start();
    }

    public void queryRingBoxAsync(CailingCallback callback) {
        // No request body is built here; QueryRingBoxTask receives only the instance and the
        // callback.
        new Thread(new QueryRingBoxTask(this, callback)).start();
    }

    //彩铃试听
    public void previewMusic(String musicId, CailingCallback callback) {
        String request = wrapRequest("<musicId>" + musicId + "</musicId>");
        new Thread(new StreamUrlTask(this, request, callback)).start();
    }

    public void queryUserInfo(CailingCallback callback){
        new Thread(new UserInfoQueryTask(this, callback)).start();
    }

    /**
     * Synchronous variant of previewMusic that blocks the calling thread for the whole post. It
     * returns null when context is null, when the body is null or on an encoding error; otherwise
     * it returns whatever parseStreamUrl gives, which may itself be null.
     */
    public StreamUrlResponse getStreamUrl(String musicId){
        String request = wrapRequest("<musicId>"+musicId+"</musicId>");
        try{
            // Java always supports UTF-8, so the catch below is required by the signature rather
            // than reachable in practice.
            byte[] data = request.getBytes("UTF-8");

            if (null != context) {
                String body = HttpPoster.postRequest(context, mmUrlPrefix() + URLEncoder.encode(prelistenPath), data);
                if (null != body) {
                    return parseStreamUrl(body);
                }
                else {
                    AppLogger.warn(LOG_TAG, "getStreamUrl: return null");
                    return null;
                }
            } else {
                AppLogger.warn(LOG_TAG, "context is null, main activity is destroyed");
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AppLogger.warn(LOG_TAG, "getStreamUrl: exception");
            return null;
        }
    }

    public ToneBoxResponse queryRingBox(){
        try{
            // The box query sends an empty body; the command path alone selects the operation.
            byte[] data = "".getBytes("UTF-8");

            if(null != context){
                String body = HttpPoster.postRequest(context, mmUrlPrefix() + URLEncoder.encode(boxQueryPath), data);
                if( null != body ) {
                    return parseToneBoxResponse(body);
                }
                else{
                    AppLogger.warn(LOG_TAG, "queryRingBox, return null");
                }
            }
            else{
                AppLogger.warn(LOG_TAG, "context is null, main activity is destroyed");
            }

            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AppLogger.warn(LOG_TAG, "queryRingBox, exception");
            return null;
        }
    }

    /**
     * Uses getElementsByTagName, which finds resCode and resMsg at any depth and takes the first
     * match in document order. The other parsers only look at direct children of the root. Null or
     * empty input and any parser or DOM exception give null; a missing tag leaves the field "".
     */
    BaseResponse parseBaseResult(String xml) {
        if (null == xml || xml.equals(""))
            return null;

        BaseResponse result = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            if (dbFactory != null) {
                DocumentBuilder db = dbFactory.newDocumentBuilder();
                if (db != null) {
                    Document document = db.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("utf-8"))));
                    if (document != null) {
                        Element rootElement = document.getDocumentElement();
                        if (rootElement != null) {
                            result = new BaseResponse();
                            NodeList nodeList = rootElement.getElementsByTagName("resCode");
                            if (nodeList != null && nodeList.getLength() > 0) {
                                result.resCode = nodeList.item(0).getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                            }
                            nodeList = rootElement.getElementsByTagName("resMsg");
                            if (nodeList != null && nodeList.getLength() > 0) {
                                result.resMsg = nodeList.item(0).getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                            }
                        }
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (DOMException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Scans only the root's direct children, comparing names case-insensitively, so a later
     * duplicate overwrites an earlier one. For example, root children resCode "0" and UserInfo
     * containing memLevel "2" give resCode "0" and userLevel "2". userLevel stays "" when there is
     * no UserInfo or memLevel.
     */
    UserInfoResponse parseUserInfo(String xml) {
        if( null == xml || xml.equals(""))
            return null;

        UserInfoResponse result = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            if (dbFactory != null) {
                DocumentBuilder db = dbFactory.newDocumentBuilder();
                if (db != null) {
                    Document document = db.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("utf-8"))));
                    if (document != null) {
                        Element rootElement = document.getDocumentElement();
                        if (rootElement != null) {
                            result = new UserInfoResponse();

                            NodeList children = rootElement.getChildNodes();
                            if (children != null) {
                                for (int i = 0; i < children.getLength(); i++) {
                                    Node node = children.item(i);
                                    if (node.getNodeName().equalsIgnoreCase("resMsg")) {
                                        result.resMsg = node.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                    }
                                    if (node.getNodeName().equalsIgnoreCase("resCode")) {
                                        result.resCode = node.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                    }
                                    // memLevel is only looked for one level inside UserInfo, by
                                    // walking its sibling chain.
                                    if (node.getNodeName().equalsIgnoreCase("UserInfo")) {
                                        Node child = node.getFirstChild();

                                        while (null != child) {
                                            if (child.getNodeName().equalsIgnoreCase("memLevel")) {
                                                result.userLevel = child.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                            }
                                            child = child.getNextSibling();
                                        }
                                    }
                                }
                            } else {
                                result = null;
                            }
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (DOMException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Walks the root's direct children. resMsg and resCode set the base fields, and each ToneInfo
     * element becomes one ToneInfo appended in document order. Other element names are ignored.
     * Null or empty input and parse errors give null.
     */
    ToneBoxResponse parseToneBoxResponse(String xml) {
        if( null == xml || xml.equals(""))
            return null;

        ToneBoxResponse result = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            if (dbFactory != null) {
                DocumentBuilder db = dbFactory.newDocumentBuilder();
                if (db != null) {
                    Document document = db.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("utf-8"))));
                    if (document != null) {
                        Element rootElement = document.getDocumentElement();
                        if (rootElement != null) {
                            result = new ToneBoxResponse();
                            // The list is created before the scan, so a reply with no ToneInfo
                            // still yields an empty list.
                            result.tones = new ArrayList<ToneInfo>();

                            NodeList children = rootElement.getChildNodes();
                            if (children != null) {
                                for (int i = 0; i < children.getLength(); i++) {
                                    Node node = children.item(i);
                                    if (node.getNodeName().equalsIgnoreCase("resMsg")) {
                                        result.resMsg = node.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                    } else if (node.getNodeName().equalsIgnoreCase("resCode")) {
                                        result.resCode = node.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                    } else if (node.getNodeName().equalsIgnoreCase("ToneInfo")) {
                                        ToneInfo ringInfo = new ToneInfo();
                                        Node child = node.getFirstChild();

                                        while (null != child) {
                                            // Text nodes and empty elements have no first child
                                            // and are skipped with a warning. In pretty-printed
                                            // XML, every whitespace node between tone fields logs
                                            // one such line.
                                            if(null != child.getNodeName() && null != child.getFirstChild()) {
                                                // Reply tag names differ from field names: toneID
                                                // maps to toneId, toneValidDay to validDay and
                                                // tonePreListenAddress to preListenUrl. All
                                                // comparisons ignore case.
                                                if (child.getNodeName().equalsIgnoreCase("toneID")) {
                                                    ringInfo.toneId = child.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                                } else if (child.getNodeName().equalsIgnoreCase("toneName")) {
                                                    ringInfo.toneName = child.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                                } else if (child.getNodeName().equalsIgnoreCase("singerName")) {
                                                    ringInfo.singerName = child.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                                } else if (child.getNodeName().equalsIgnoreCase("price")) {
                                                    ringInfo.price = child.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                                } else if (child.getNodeName().equalsIgnoreCase("toneValidDay")) {
                                                    ringInfo.validDay = child.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                                } else if (child.getNodeName().equalsIgnoreCase("tonePreListenAddress")) {
                                                    ringInfo.preListenUrl = child.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                                } else if (child.getNodeName().equalsIgnoreCase("toneType")) {
                                                    ringInfo.toneType = child.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                                }
                                            } else {
                                                AppLogger.warn("ChinaMobileUtils", "null pointer happens");
                                            }
                                            child = child.getNextSibling();
                                        }

                                        result.tones.add(ringInfo);
                                    }
                                }
                            } else {
                                result = null;
                            }
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (DOMException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Returns null exactly when parseToneBoxResponse does. Otherwise the codes are copied and the
     * tones list is shared.
     */
    ToneBoxResult parseToneBoxResult(String xml){
        ToneBoxResponse src = parseToneBoxResponse(xml);
        ToneBoxResult dest = null;

        if( null != src ) {
            dest = new ToneBoxResult();
            dest.resCode = src.resCode;
            dest.resMsg = src.resMsg;
            dest.tones = src.getTones();
        }

        return dest;
    }

    /**
     * Same direct-child scan as parseUserInfo, but it picks resMsg, resCode and streamUrl.
     * streamUrl stays null when the tag is absent, while the code and message default to "".
     */
    final StreamUrlResponse parseStreamUrl(String xml){
        if( null == xml || xml.equals(""))
            return null;

        StreamUrlResponse result = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            if (dbFactory != null) {
                DocumentBuilder db = dbFactory.newDocumentBuilder();
                if (db != null) {
                    Document document = db.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("utf-8"))));
                    if (document != null) {
                        Element rootElement = document.getDocumentElement();
                        if (rootElement != null) {
                            result = new StreamUrlResponse();

                            NodeList children = rootElement.getChildNodes();
                            if (children != null) {
                                for (int i = 0; i < children.getLength(); i++) {
                                    Node node = children.item(i);
                                    if (node.getNodeName().equalsIgnoreCase("resMsg")) {
                                        result.resMsg = node.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                    }
                                    if (node.getNodeName().equalsIgnoreCase("resCode")) {
                                        result.resCode = node.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                    }
                                    if (node.getNodeName().equalsIgnoreCase("streamUrl")) {
                                        result.streamUrl = node.getFirstChild().getNodeValue(); // 结点名之下的文本是一个Text类型的结点
                                    }
                                }
                            } else {
                                result = null;
                            }
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (DOMException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Every request method goes through here. For "<musicId>m1</musicId>" the result is "<?xml
     * version='1.0' encoding='UTF-8'?><request><musicId>m1</musicId></request>". The content is
     * inserted without escaping.
     */
    String wrapRequest(String content){
        return "<?xml version='1.0' encoding='UTF-8'?><request>" + content + "</request>";
    }

    /**
     * Two upper-case hex digits per byte. For example, byte 10 gives "a", which is padded to "0A",
     * and byte -1 gives "FF".
     */
    String bytesToHex(byte[] b) {
        StringBuffer hexString = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            String s = Integer.toHexString(b[i]);
            s = s.toUpperCase();
            if (s.length() == 1) {
                s = "0" + s;
            } else if (s.length() > 2) {
                // A negative byte is sign-extended to an int, so toHexString returns eight digits.
                // For -1, "ffffffff" becomes "FFFFFFFF", and characters 6 to 8 keep the last two
                // digits, "FF".
                s = s.substring(6, 8);
            }
            hexString.append(s);
        }

        return hexString.toString();
    }

    public ChinaMobileState getState() {
        return state;
    }

    public String getUserLevel() {
        // Never returns null, even if a parsed reply set the field to null.
        return userLevel == null ? "" : userLevel;
    }
}
