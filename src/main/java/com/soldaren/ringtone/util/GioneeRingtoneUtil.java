/*
 * Sets the call, second-call, message, notification and alarm sounds on devices that expose extra
 * ringtone types and an audio profile service, reaching those members through reflection.
 * initTypeParams reads the hidden RingtoneManager constants TYPE_RINGTONE2, TYPE_MMS and TYPE_MMS2
 * into static fields, and setRingtone runs it first while initialized is false. setRingtone then
 * looks for a binder registered as audioprofile_service. If the binder exists, it writes each
 * selected type into the active profile through the service proxy that getAudioProfileService
 * builds and caches. Otherwise it calls RingtoneManager.setActualDefaultRingtoneUri, while other
 * helpers read system properties or the running-service list.
 */
package com.soldaren.ringtone.util;

import android.app.ActivityManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.soldaren.ringtone.kernel.AppLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class GioneeRingtoneUtil{
	private static final String TAG = "GioneeUtil";
	/**
	 * Hidden type values filled by initTypeParams; they stay 0 until a lookup succeeds, and
	 * setRingtone passes them as the type for the second-call, sms and sms2 slots.
	 */
	private static int ringtone2Type;
	private static int mmsType; 
	private static int mms2Type; 
	/**
	 * Becomes true only after all three fields were read; while it is false, every setRingtone
	 * call retries initTypeParams.
	 */
	private static boolean initialized = false;

    public static void initTypeParams(){
		// The dual-SIM and profile-service checks here only log their results and do not affect
		// which fields are read.
		if (isDualSim()) {
			AppLogger.verbose(TAG,"initTypeParam in : is dual sim");
		}else {
			AppLogger.verbose(TAG,"initTypeParam in: not dual sim");
		}

		if (isAudioProfileServiceAvailable()) {
            AppLogger.verbose(TAG,"hasAudioProfileMode:true");
		}else {
            AppLogger.verbose(TAG,"hasAudioProfileMode:false");
		}

	//////////////////////////////////
    //get reflect value
    //////////////////////////////////
        Class<?> ringhelper = null;
        try {
			ringhelper = Class.forName("android.media.RingtoneManager");
            // get(null) reads a static field; fields are read in this order, so a missing TYPE_MMS
            // leaves ringtone2Type set but mmsType and mms2Type unchanged and initialized false.
            ringtone2Type = (Integer)ringhelper.getField("TYPE_RINGTONE2").get(null);
            mmsType = (Integer)ringhelper.getField("TYPE_MMS").get(null);
            mms2Type = (Integer)ringhelper.getField("TYPE_MMS2").get(null);
			AppLogger.verbose(TAG,"ringtonemanager_type_ringtone2:"+ringtone2Type);
			AppLogger.verbose(TAG,"ringtonemanager_type_mms:"+mmsType);
			AppLogger.verbose(TAG,"ringtonemanager_type_mms2:"+mms2Type);
			initialized = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
			AppLogger.logException(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
			AppLogger.logException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
			AppLogger.logException(e);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
			AppLogger.logException(e);
        }
		
		AppLogger.verbose(TAG,"initTypeParam out");
	}

	public static boolean isGionee(){
		AppLogger.verbose(TAG,"isGionee in");
		try {
			Class<?> sysProp = Class.forName("android.os.SystemProperties");
			// SystemProperties is a hidden class. Its get is static: no instance is needed (its
			// constructor is private on newer systems).
			Method getPropMethod = sysProp.getMethod("get",new Class[]{String.class, String.class});
			// The second argument is the default returned when the property is unset, so an unset
			// ro.product.name yields "no" and the comparison below, which ignores case, returns
			// false.
			String productName= (String)getPropMethod.invoke(null, "ro.product.name", "no");
			AppLogger.verbose(TAG,"ro.product.name:"+productName);
			if (TextUtils.isEmpty(productName)) {
				AppLogger.verbose(TAG,"ro.product.name is empty, is not gionee phone");
				return false;
			}else {
				boolean gionee = productName.equalsIgnoreCase("GiONEE");
				AppLogger.verbose(TAG,"is gionee phone:"+gionee);
				return gionee;
            	}
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
			AppLogger.logException(e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
			AppLogger.logException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
			AppLogger.logException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
			AppLogger.logException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
			AppLogger.logException(e);
        }catch (Exception e) {
		}
		// Reached only after reflection threw; every failure path reports false.
		AppLogger.verbose(TAG,"exption cache");
		AppLogger.verbose(TAG,"isGionee out");
		return false;
	}
	
	public static boolean isDualSim(){
		AppLogger.verbose(TAG,"isDualSim in");
		String geminiSupport;
		try {
			Class<?> sysProp = Class.forName("android.os.SystemProperties");
			Method getPropMethod = sysProp.getMethod("get",new Class[]{String.class, String.class});
			// The property must equal "yes" ignoring case; an unset property gives the default
			// "no" and so false, as does any reflection failure caught below.
			geminiSupport= (String)getPropMethod.invoke(null, "ro.gn.gemini.support", "no");
			AppLogger.verbose(TAG,"ro.gn.gemini.support:"+geminiSupport);
			if (TextUtils.isEmpty(geminiSupport)) {
				AppLogger.verbose(TAG,"ro.gn.gemini.support is empty, is not dual sim");
				return false;
			}else {
				boolean dualSim = geminiSupport.equalsIgnoreCase("yes");
				AppLogger.verbose(TAG,"is dual sim:"+dualSim);
				return dualSim;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			AppLogger.logException(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			AppLogger.logException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			AppLogger.logException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			AppLogger.logException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			AppLogger.logException(e);
		}
		AppLogger.verbose(TAG,"isDualSim out, exception cache");
		return false;
	}
	 public static Uri getRingtoneUri(Context ctx, int type) {
		 return null;
	 }
	 
	 private static boolean isAudioProfileServiceAvailable() {
	 	IBinder binder = null;
		try {
            // Any exception here, including one from newInstance or the NullPointerException from
            // isBinderAlive when getService returns null, is swallowed and leaves binder null, so
            // the result is false; a non-null binder gives true even if it is not alive.
            Class<?> sm = Class.forName("android.os.ServiceManager");
            Method getService = sm.getMethod("getService", new Class[]{String.class});

            Object smi = sm.newInstance();
            binder = (IBinder) getService.invoke(smi, "audioprofile_service");
            AppLogger.debug(TAG, "isBinderAlive : " + binder.isBinderAlive());
		}catch (Exception e){
			
		}
        
        AppLogger.debug(TAG, "binder : " + binder);     
        return null != binder;
	}
	/**
	 * type is a bitmask, so one call can set several slots. The standard RingtoneManager types
	 * set their own bits; RingSetter.TYPE_CALL_2, TYPE_MESSAGE_2 and TYPE_MESSAGE_3 (0x20, 0x40
	 * and 0x80) select ringtone2, sms and sms2. For example, TYPE_RINGTONE | 0x40 = 0x41 sets the
	 * ringtone and sms.
	 */
	public static void setRingtone(Context context, Uri ringtoneUri, int type)
	{
		// Lazy setup that repeats on each call until the three hidden fields have all been read.
		if (!initialized){
			initTypeParams();
		}
		// Whether the profile service binder exists decides the route: writes through that
		// service, or direct system settings through RingtoneManager.
		if (isAudioProfileServiceAvailable()) {
            AppLogger.verbose(TAG, "setRingTone, hasAudioProfileMode");
		    try {
		        /////////////////////////////////////////////////
		        //use audioprofileservice
		        /////////////////////////////////////////////////
		        Class<?> c;
				c = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
			    Method getActiveProfileKey = c.getMethod("getActiveProfileKey");
                // Every profile write below targets the active profile key fetched here; if
                // getAudioProfileService returns null, invoking this instance method throws and
                // the final catch ends the call with nothing set.
                String strActiveProfileKey = (String) getActiveProfileKey.invoke(getAudioProfileService());
                AppLogger.debug(TAG, "setRingTone,strActiveProfileKey : " + strActiveProfileKey); // For Test.
                
	            Method setRingtoneUri = c.getMethod("setRingtoneUri", new Class[] { String.class, int.class, Uri.class });
	            
	            // Each bit is tested separately, in a fixed order inside one try, so a throw from
	            // one write skips every later type: with 0x41, a failing ringtone write means the
	            // sms write is never tried.
	            if ((type & RingtoneManager.TYPE_RINGTONE) != 0)
	            {
                    AppLogger.verbose(TAG, "setRingTone, type:ringtone");
                    setRingtoneUri.invoke(getAudioProfileService(),
                              new Object[] {                    
                                  strActiveProfileKey, RingtoneManager.TYPE_RINGTONE,
                                        ringtoneUri});
	            }
	        
	            if ((type & RingSetter.TYPE_CALL_2) != 0)
	            {
                	AppLogger.verbose(TAG, "setRingTone, type:ringtone2");
	                setRingtoneUri.invoke(getAudioProfileService(),
                            new Object[] {                    
	                                strActiveProfileKey, ringtone2Type,
	                                      ringtoneUri});
	            }
	        
	            if ((type & RingSetter.TYPE_MESSAGE_2) != 0)
	            {
                	AppLogger.verbose(TAG, "setRingTone, type:sms");
	                setRingtoneUri.invoke(getAudioProfileService(), 
	                            new Object[] {                    
                                    strActiveProfileKey, mmsType, 
                                              ringtoneUri});
	            }
	            
	            if ((type & RingSetter.TYPE_MESSAGE_3) != 0)
                {
                    AppLogger.verbose(TAG, "setRingTone, type:sms2");
	                setRingtoneUri.invoke(getAudioProfileService(), 
	                            new Object[] {                    
	                                    strActiveProfileKey, mms2Type, 
	                                              ringtoneUri});
                }
	           
	            if ((type&RingtoneManager.TYPE_NOTIFICATION) != 0)
	            {
                    AppLogger.verbose(TAG, "setRingTone, type:notification");
	                setRingtoneUri.invoke(getAudioProfileService(),
	                        new Object[] {                    
                                    strActiveProfileKey, RingtoneManager.TYPE_NOTIFICATION,
                                                  ringtoneUri});	
	            }
	            
	            if ((type&RingtoneManager.TYPE_ALARM) != 0)
	            {
                    AppLogger.verbose(TAG, "setRingTone, type:alarm");
	            	// Alarm is the one type not sent to the profile service; it always goes
	            	// straight to RingtoneManager.
	            	RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_ALARM, ringtoneUri);
	            }
		    }
		    catch (ClassNotFoundException e) {
		        e.printStackTrace();
				AppLogger.logException(e);
		    } catch (IllegalArgumentException e) 
			{
		        e.printStackTrace();
				AppLogger.logException(e);
		    } catch (IllegalAccessException e) 
			{
		        e.printStackTrace();
				AppLogger.logException(e);
		    } catch (InvocationTargetException e) 
			{
		        e.printStackTrace();
				AppLogger.logException(e);
		    } catch (NoSuchMethodException e) 
			{
		        e.printStackTrace();
				AppLogger.logException(e);
		    }catch (Exception e) 
			{
		    	
			}
		    AppLogger.verbose(TAG, "setRingTone out");
		}
		else {
            AppLogger.verbose(TAG, "setRingTone, no audioProfileMode");
            // Only IllegalArgumentException is caught on this route, so any other exception from
            // setActualDefaultRingtoneUri reaches the caller; if initTypeParams never succeeded,
            // the second-call and sms slots are written with type 0.
            try {
		    if ((type&RingtoneManager.TYPE_RINGTONE) != 0)
		    {
                AppLogger.verbose(TAG, "setRingTone, type:ringtone");
		        RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_RINGTONE, ringtoneUri);
		    }
	    
		    if ((type & RingSetter.TYPE_CALL_2) != 0)
		    {
                AppLogger.verbose(TAG, "setRingTone, type:ringtone2");
		        RingtoneManager.setActualDefaultRingtoneUri(context, ringtone2Type, ringtoneUri);
		    }
	    
		    if ((type & RingSetter.TYPE_MESSAGE_2) != 0)
		    {
                AppLogger.verbose(TAG, "setRingTone, type:sms");
		        RingtoneManager.setActualDefaultRingtoneUri(context, mmsType, ringtoneUri);
		    }
            
            if ((type & RingSetter.TYPE_MESSAGE_3) != 0)
            {
                AppLogger.verbose(TAG, "setRingTone, type:sms2");
                RingtoneManager.setActualDefaultRingtoneUri(context, mms2Type, ringtoneUri);
            }
		    
		    if ((type&RingtoneManager.TYPE_NOTIFICATION) != 0)
		    {
                AppLogger.verbose(TAG, "setRingTone, type:notification");
		        RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
		    }
	    
		    if ((type&RingtoneManager.TYPE_ALARM) != 0)
		    {
                AppLogger.verbose(TAG, "setRingTone, type:alarm");
		    	RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_ALARM, ringtoneUri);
		    }
            AppLogger.verbose(TAG, "setRingTone out");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                AppLogger.logException(e);
            }
        }
	}
	public static boolean isAudioProfileServiceRunning() {
        // Checks the running-service list for the profile service class name, using the context
        // held by AppInfoUtils rather than one passed in.
        return isServiceRunning(AppInfoUtils.getContext(), "gn.com.android.audioprofile.AudioProfileService");
    }
	private static boolean isServiceRunning(Context context, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 120 running services are returned, so a service beyond that count is not found,
		// and the class name must match exactly.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(120);

		if (serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) {
				if (serviceList.get(i).service.getClassName().equals((className))) {
					isRunning = true;
					break;
				}
			}
		} else {
            AppLogger.verbose(TAG, "running service num:" + serviceList.size());
        }
		return isRunning;
	}
	
	private static IBinder getAudioProfileBinder() {
        // Same lookup as isAudioProfileServiceAvailable, but it returns the binder itself, or null
        // when any step throws.
        IBinder binder = null;
        try {
            Class<?> sm = Class.forName("android.os.ServiceManager");
            Method getService = sm.getMethod("getService", new Class[]{String.class});

            Object smi = sm.newInstance();
            binder = (IBinder) getService.invoke(smi, "audioprofile_service");
            AppLogger.debug(TAG, "isBinderAlive : " + binder.isBinderAlive());
        }
        catch (Exception e) {   
            AppLogger.debug(TAG, "e : " + e);
            
        }
        
        AppLogger.debug(TAG, "binder : " + binder);     
        return binder;
    }
	/**
	 * Cached service proxy; once non-null it is returned directly, and while it is null each call
	 * repeats the whole lookup.
	 */
	private static Object audioProfileService;	
	private static Object getAudioProfileService() {
        if (null != audioProfileService) {
        return audioProfileService;
        }
        try {
            Class<?> c = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
            AppLogger.debug(TAG, "c : " + c);
            IBinder binder = getAudioProfileBinder();
            // The proxy comes from the interface's nested Stub class, whose static asInterface
            // turns the raw binder into the object that setRingtone calls by reflection; only the
            // class with the exact Stub name is used, and if the class, binder or method is
            // missing the exception is logged and the cache stays null.
            Class[] nestedClasses = c.getDeclaredClasses();
            for (int i = 0; i < nestedClasses.length; i++) {
                AppLogger.debug(TAG, "element : " + nestedClasses[i]);
                AppLogger.debug(TAG, "element getName : " + nestedClasses[i].getName());
                if (nestedClasses[i].getName().equals("com.gionee.common.audioprofile.IAudioProfileService$Stub")) {
                   Method asInterface = nestedClasses[i].getMethod("asInterface", new Class[] {IBinder.class});
                   AppLogger.debug(TAG, "o[i].newInstance() ");
                   audioProfileService = asInterface.invoke(nestedClasses[i], new Object[] { binder });
                   AppLogger.debug(TAG, "sService : " + audioProfileService);
                }
            }
        }
        catch (Exception e) {           
            AppLogger.debug(TAG, "e : " + e);           
        }
        return audioProfileService;
   }
	private void setTestRingtone( ){
        AppLogger.debug(TAG, "getAudioProfileInfo ");
    	try{  
    	    Class<?> c = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
            Method getActiveProfileKey = c.getMethod("getActiveProfileKey");
            String strActiveProfileKey = (String) getActiveProfileKey.invoke(getAudioProfileService());
            AppLogger.debug(TAG, "strActiveProfileKey : " + strActiveProfileKey); // For Test.
            
        	Method setRingtoneUri = c.getMethod("setRingtoneUri", new Class[] {String.class, int.class, Uri.class});
        	setRingtoneUri.invoke(getAudioProfileService(), 
                new Object[] {                    
                    "mtk_audioprofile_general", 64, 
                    Uri.parse("content://media/external/audio/media/1635")});
    	}catch(Exception e) {
    	    AppLogger.debug(TAG, " e : " + e);
    	}
    }
}
