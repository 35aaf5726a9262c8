/*
 * Builds analytics GET requests and queues them for sending, tagging each one with a visitor id
 * and two session ids. The visitor id is the SHA-256 hex of a random UUID; it is kept in
 * SharedPreferences, so it survives app restarts. The dsid and psid are static, so every instance
 * in the process shares them; each is generated lazily when missing. send adds these ids to the
 * caller's map and then hands a TrackingRequest to the queue. That request reads getSSL and
 * getHost back from this object to form its URL, and no host means nothing is sent.
 */
package jp.melrovio.logica.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import jp.melrovio.logica.net.volley.RequestQueue;
import jp.melrovio.logica.analytics.tracking.TrackingRequest;
import jp.melrovio.logica.media.util.AppInfo;
import jp.melrovio.logica.media.util.Logger;
import jp.melrovio.logica.media.util.UserAgentHttpConnection;
import jp.melrovio.logica.net.volley.Volley;

/* 解析を行う時の親オブジェクト */
public final class LogicaTracker implements Serializable {
    private static final long serialVersionUID = 8092407291775801451L;

    private final static String TAG = LogicaTracker.class.getSimpleName();

    private static final int THREAD_POOL_SIZE = 1;
    /** ライフサイクル用データ */
    private String mVuid; // VisitorUniqueID
    /**
     * Static, so it is shared by all instances; pauseCollectingLifecycleData clears it and getDsid
     * creates a new one on the next send.
     */
    private static String mDsid;
    /**
     * Static as well, so resetSession or an "ended" event on any instance gives every instance a
     * new psid.
     */
    private static String mPsid; // PlaySessionID

	/**
	 * Boxed, but the constructor sets it to false; TrackingRequest.build unboxes it to choose
	 * https or http.
	 */
	private Boolean mSsl;
	private Boolean mBeaconPtSend;

	/**
	 * While null, send returns without queueing anything.
	 */
	private String mHost; // 送信先のホスト

    /** ログの送信間隔 */
    private int mLogSpan;
	private final Context mContext;
    private final String mUserAgent;
	private final RequestQueue mQueue;

    public static void collectLifecycleData(Context context) {
    }

	public static void pauseCollectingLifecycleData() {
	    mDsid = null;
	}

	public void resetSession() {
        mPsid = null;
    }


    // 文字列のハッシュ化
	private static String sha256(String base){
		// Output is lowercase hex with two characters per byte, so the 32-byte digest gives 64
		// characters.
		StringBuffer result = new StringBuffer();
		MessageDigest digest = null;
		try{
			digest = MessageDigest.getInstance("SHA-256");
		}catch(NoSuchAlgorithmException nsae){
			System.out.println("指定された暗号化アルゴリズムがありません");
		}
		digest.update(base.getBytes());
		final byte[] sha256Bytes = digest.digest();
		for(int index = 0; index < sha256Bytes.length; index ++){
			// Masking with 0xff turns a negative byte such as -1 into 255 ("ff") rather than a
			// sign-extended "ffffffff"; a byte like 0x0A gives "a", which the branch below pads to
			// "0a".
			String hexStr = Integer.toHexString(0xff & sha256Bytes[index]);
			if(hexStr.length() == 1){
				result.append('0').append(hexStr);
			}else{
				result.append(hexStr);
			}
		}
		return result.toString();
	}

	public LogicaTracker(Context context) {
        this(context, null);
    }

	/* 引数をもとに解析オブジェクト作成。 */
    public LogicaTracker(Context context, String host) {
        // The same preferences file is read by every instance, so all of them share one persisted
        // vuid.
        SharedPreferences pref = context.getSharedPreferences("io.logica.analytics",Context.MODE_PRIVATE);
        mVuid = pref.getString("io.logica.analytics.vuid", null);
        if (mVuid == null) {
    		// A hyphen-free UUID (32 hex characters) is hashed into the 64-character vuid and
    		// stored, so later launches reuse it.
    		mVuid = sha256(UUID.randomUUID().toString().replaceAll("-", ""));
            if (mVuid != null) {
        	    SharedPreferences.Editor editor = pref.edit();
        	    editor.putString("io.logica.analytics.vuid", mVuid);
        	    editor.apply();
        	}
        }

		//user-agent
		WebView view = new WebView(context);
		String defaultUser = view.getSettings().getUserAgentString();
		view.destroy();

        mHost = host;
	    // For example, "<default UA> Logica(com.example.app)/1.2"; getVersionName gives "" when
	    // the package lookup fails.
	    mUserAgent = defaultUser + " Logica(" + context.getPackageName() + ")/" + getVersionName(context);
	    mContext = context;

        // The queue is built with a pool size of 1 and with a connection object that carries the
        // combined user agent.
        mQueue = Volley.newRequestQueue(context, new UserAgentHttpConnection(context, mUserAgent), THREAD_POOL_SIZE);
	    mSsl = false;
	    mBeaconPtSend = false;
    }

    public Context getContext() {
        return mContext;
    }
    
	public void setSSL( Boolean ssl ) {
	    mSsl = ssl;
	}

	public Boolean getSSL() {
		return mSsl;
	}

    /**
     * Creates a 32-character hex id when missing, so it never returns null.
     */
    private String getDsid() {
        if (mDsid == null) {
            mDsid = UUID.randomUUID().toString().replaceAll("-", "");
        }
        return mDsid;
    }

    public String getPsid() {
        if (mPsid == null) {
            mPsid = UUID.randomUUID().toString().replaceAll("-", "");
        }
        return mPsid;
    }

	/**
	 * 渡されたパラメータをGet用のLogica用のURLに投げる.
	 * @param params
	 * @param page 呼び出し元の固有名（送られてくるURLを分けるため）
	 */
	public void send(HashMap<String, String> params, String page) {
	    if (mHost == null) {
	        return;
	    }
        if (mVuid != null) {
            params.put("vuid", mVuid);
        }
	    // getDsid and getPsid create their ids on demand, so both keys are always added; the
	    // caller's map is changed in place.
	    if (getDsid() != null) {
            params.put("dsid", getDsid());
	    }
        if (getPsid() != null) {
            params.put("psid", getPsid());
        }

        // ended時にpsidを削除する
        String event = params.get("event");
        // psid is cleared only after it has been added, so the "ended" request carries the old
        // session and the next send starts a new one.
        if (event != null) {
            if ("ended".equals(event)) {
                mPsid = null;
            }
        }

        // page becomes the URL path, with "track" used when it is empty; the null listener means
        // no callback follows.
        mQueue.add(new TrackingRequest.Builder().addParams(params).build(this, page, null));
	}
    
    // Config
    public void setHost(String host) {
    	mHost = host;
    }
    
    /**
     * ログの送信間隔を指定します。
     * 
     * @param span
     *            ミリ秒単位で指定。
     */
    public void setLogSpan( int span ) {
    	// PlaybackTracker.startTimer uses this as the beacon period; values of 0 or less fall back
    	// to 10000 ms.
    	mLogSpan = span;
    }
    
    /**
     * PlayTime送信タイミングを設定します。
     *  
     * @param set
     *            beacon毎に送る場合はtrue
     */
    public void setBeaconPtSend( boolean set ) {
    	// When true, beacon requests carry pt, the seconds elapsed since the first play.
    	mBeaconPtSend = set;
    }
    
    public String getHost() {
    	return mHost;
    }
    
    public int getLogSpan() {
    	return mLogSpan;
    }
    
    public boolean getBeaconPtSend() {
    	return mBeaconPtSend;
    }
    
    private static String getVersionName(Context context) {
        String version_name = "";
        
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            version_name = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        
        return version_name; 
    }

    /**
     * The copy gets the same context and host and reads the same stored vuid, and it shares the
     * static dsid and psid; SSL, log span and the beacon pt flag return to their defaults.
     */
    public LogicaTracker copy() {
        return new LogicaTracker(getContext(), getHost());
    }
}
