/*
 * A singleton wrapping two Umeng social services, one configured for sharing ringtones to several
 * platforms and one used for login. getInstance(Context) must be called first with an Activity,
 * because the constructor casts the context and registers platform settings; the no-argument
 * getInstance returns the stored instance, or null after release. share builds text and media per
 * platform and then calls performShare. doAuth either fetches profile data directly or authorizes
 * first through AuthResultListener, which then calls fetchPlatformInfo. The listener classes read
 * the package-private context, userUid and userName fields.
 */
package com.soldaren.ringtone.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.soldaren.ringtone.kernel.AppLogger;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.media.UMusic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 友盟社会化组件相关的工具集
 */
public class ShareManager {
	/**
	 * These are the what-codes that AuthResultListener, PlatformInfoListener and AvatarLoadTask
	 * send to the handler the caller passed in, so callers switch on these values.
	 */
	public final static int AUTH_SUCCESS_CODE = 101;
	public final static int AUTH_FAILED_CODE = 102;
	public final static int AUTH_CANCEL_CODE = 104;
	public final static int LOGIN_SUCCESS_CODE = 105;
	public final static int AVATAR_LOADED_CODE = 106;
	private final static String LOG_TAG = "UmengSocialUtils";
	private static ShareManager instance = null; // 保持唯一

	// 保存用户登录信息
	String userUid;
	String userName;

	private String appId = "YOUR_WEIXIN_APP_ID";
	private final UMSocialService shareService = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService(
			"com.umeng.share", com.umeng.socialize.controller.RequestType.SOCIAL);
	private final UMSocialService loginService = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService(
			"com.umeng.login", com.umeng.socialize.controller.RequestType.SOCIAL);
	/**
	 * When non-null, this must be an Activity, because the constructor, share and performShare
	 * cast it. It becomes null after release, and the listeners check for that before showing
	 * toasts.
	 */
	Context context;

	private ShareManager() {
	}
	
	/**
	 * Passing a context that is not an Activity throws ClassCastException here, because of the
	 * casts below.
	 */
	private ShareManager(Context context){
		this.context = context;

		shareService.a(com.umeng.socialize.bean.SHARE_MEDIA.RENREN, "http://www.ringapp.example");
		
		shareService.a(com.umeng.socialize.bean.SHARE_MEDIA.QZONE, "http://www.umeng.com/social");
		
		shareService.a().d(new com.umeng.socialize.c.d());

		// 添加QZone平台
		shareService.a().d(new com.umeng.socialize.c.a_2((Activity) context));

		shareService.a().d(new com.umeng.socialize.c.e());

		 shareService.a().a((Activity)context, "http://www.ringapp.example");
		shareService.a().f(false);

		// 微信分享
		shareService.a()
				.a((Activity) context, appId, "http://www.ringapp.example").c(
						"铃声多多");
		shareService.a().b((Activity) context, appId, "http://www.ringapp.example")
				.d("铃声多多");

		com.umeng.socialize.bean.SocializeConfig sinaConfig = shareService.a();
		sinaConfig.a(com.umeng.socialize.bean.SHARE_MEDIA.SINA, "YOUR_SINA_APP_KEY");
		sinaConfig.a(new ShareStatusListener(this));
	}


	/**
	 * Only the first call's context is kept, so later calls with another Activity still get the
	 * instance bound to the first one until release is called.
	 */
	public static synchronized ShareManager getInstance(Context context) {
		if (instance == null) {
			instance = new ShareManager(context);
		}

		return instance;
	}

	public static synchronized ShareManager getInstance() {
		return instance;
	}

	/**
	 * Clears both the context and the static instance, so the next getInstance(Context) builds a
	 * fresh manager. Callers still holding this object keep it, but performShare and the listener
	 * toasts then do nothing because context is null.
	 */
	public void release() {
		context = null;
		instance = null;
	}

	/**
	 * @return 分享服务
	 */
	public UMSocialService getShareService() {
		return shareService;
	}

	/**
	 * 分享图片到“微信好友”、“人人网”、“新浪微博”、“腾讯微博”、“QQ”、“QQ空间”
	 */
	public void share(String name, String sid, String albumArtUrl, String path,
			com.umeng.socialize.bean.SHARE_MEDIA platform) {
		// The share text ends with the jump link, which carries the ringtone sid and a src tag
		// naming the platform; for example, sid 42 on QQ appends "?sid=42&src=qq".
		String content = "分享手机铃声   “" + name
				+ "”  来自  @铃声多多 ，快来听听吧！ 试听地址>> ";
		String baseUrl = "http://"+AppConfig.getInstance().getConfigValue(AppConfig.BCS_DOMAIN_NAME_KEY)
				+ "/duoduo-ring";
		String albumUrl = baseUrl + "/share/icon114.png";
		String jumpUrl = "http://main.ringapp.example/share/index.html";
		UMediaObject media = null;
		String src = "&src=";

		// Each case picks the media object and the src tag. QQ, WEIXIN, WEIXIN_CIRCLE and QZONE
		// also pass the sid-specific jump link to the service configuration calls. SMS and
		// platforms without a case leave media null.
		switch (platform) {
		case QQ:
			media = new UMImage(context, albumUrl);
			src += "qq";
			shareService.a()
					.a((Activity) context, jumpUrl + "?sid=" + sid + src);
			break;
		case WEIXIN:
			media = new UMusic(path);
			((UMusic) media).b(name); // 设置音乐标题
			((UMusic) media).c(albumUrl);
			src += "weixin";
			
			shareService
					.a()
					.a((Activity) context, appId,
							jumpUrl + "?sid=" + sid + src).c("铃声多多");
			break;
		case WEIXIN_CIRCLE:
			media = new UMusic(path);
			((UMusic) media).b(name); // 设置音乐标题
			((UMusic) media).c(albumUrl);
			src += "weixin_circle";
			
			shareService.a().b((Activity) context, appId, jumpUrl + "?sid=" + sid + src)
					.d("铃声多多");
			break;
		case QZONE:
			com.umeng.socialize.c.a_2 qZoneSsoHandler = new com.umeng.socialize.c.a_2((Activity) context);  
			media = new UMImage(context, albumUrl);
			src += "qqzone";
			com.umeng.socialize.c.a_2.a(jumpUrl + "?sid=" + sid + src);
			shareService.a().d(qZoneSsoHandler);
			break;
		case SINA:
			media = new UMImage(context, albumUrl);
			src += "weibo";
			break;
		case TENCENT:
			media = new UMImage(context, albumUrl);
			src += "tencent";
			break;
		case RENREN:
			media = new UMImage(context, albumUrl);
			src += "renren";
			break;
		case SMS:
			src += "sms";
			break;
		default:
			break;
		}
		// 设置分享文字
		content += jumpUrl + "?sid=" + sid + src;
		shareService.a(content);
		
		// 设置QQ,微信分享图片
		if (null != media) {
			shareService.a(media);
		} else {
			shareService.a((UMediaObject) null);
		}

		performShare(platform);
	}

	/**
	 * 执行分享操作
	 */
	private void performShare(com.umeng.socialize.bean.SHARE_MEDIA platform) {
		AppLogger.verbose(LOG_TAG, "share media:" + platform);

		// Skips the post silently when release has cleared the context or the Activity is
		// finishing; no ShareResultListener callback happens then.
		if (null != context && !((Activity) context).isFinishing()) {
			shareService.b(context, platform, new ShareResultListener(this));
		}
	}

	/**
	 * 授权。如果授权成功，则获取用户信息
	 * 
	 * @param handler
	 */
	public void doAuth(final Context c,
			final com.umeng.socialize.bean.SHARE_MEDIA platform,
			final Handler handler) {
		AppLogger.verbose(LOG_TAG, "doAuth, media:" + platform.toString());

		// An already-authorized platform goes straight to fetchPlatformInfo, so no
		// AUTH_SUCCESS_CODE is sent on this path. The check and the login use the caller's c,
		// while the toast and the fetch use the stored context.
		if (com.umeng.socialize.db.OauthHelper.isAuthenticated(c, platform)) {
			AppLogger.verbose(LOG_TAG, "doAuth, has Authenticated, try get platformInfo");
			Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
			fetchPlatformInfo(platform, handler);
		} else {
			AppLogger.verbose(LOG_TAG, "doAuth, has not Authenticated");
			loginService.a(c, platform, new AuthResultListener(this, handler, platform));
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param handler
	 */
	final void fetchPlatformInfo(
			final com.umeng.socialize.bean.SHARE_MEDIA platform, final Handler handler) {
		loginService.a(this.context, platform, new PlatformInfoListener(this, platform, handler));
	}
	
	/**
	 * 下载图片的Task，用于从网络下载图片
	 */
	abstract static class ImageDownloadTask extends
			AsyncTask<Void, Void, Drawable> {
		private String url;
		private String fileName;

		public ImageDownloadTask(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;

		}

		@Override
		protected Drawable doInBackground(Void... params) {
			InputStream content = null;
			ByteArrayOutputStream bytes = null;

			try {
				content = (InputStream) new URL(url).openConnection()
						.getContent();
				bytes = new ByteArrayOutputStream();
				int bytesRead;
				byte[] buffer = new byte[4096];

				while (true) {
					bytesRead = content.read(buffer);
					if (bytesRead == -1)
						break;
					else
						bytes.write(buffer, 0, bytesRead);
				}
				byte[] avatarData = bytes.toByteArray();
				try {
					// The path is the cache directory string plus fileName plus ".png", for
					// example "sina_123.png", and a later download with the same name overwrites
					// it.
					File file = new File(
							AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + fileName
									+ ".png");
					FileOutputStream fileStream = new FileOutputStream(file);
					fileStream.write(avatarData);
					fileStream.flush();
					fileStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 解码下载的图片内容
				Bitmap bitmap = BitmapFactory.decodeByteArray(avatarData, 0,
						avatarData.length);

				// decodeByteArray returns null for bytes that are not a decodable image, such as
				// an HTML error page, and that becomes a null result.
				if (null != bitmap) {
					return new BitmapDrawable(bitmap);
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (content != null) {
						content.close();
						content = null;
					}
					if (bytes != null) {
						bytes.close();
						bytes = null;
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			onImageLoaded(result);

		}

		/**
		 * 图片加载完成后的回调函数
		 * 
		 * @param drawable
		 */
		abstract public void onImageLoaded(Drawable drawable);
	}
}
