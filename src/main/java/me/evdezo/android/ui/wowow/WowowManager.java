/*
 * Stores per-user values in two places: a private SharedPreferences file for the member id, the
 * token with its save time, a user id and the selected topic ids, and Hawk for the lottery flag
 * and a second user id. Topic queries match the saved id list against SettingsManager's preview
 * topics and compare each topic's start and end dates with the current time. getInstance() returns
 * one shared object but replaces the static context on every call, so later reads use the latest
 * caller's context. fetchToken() turns the saved member id into a token request, and
 * getVisitorUid() creates and caches a hashed random visitor id.
 */
package me.evdezo.android.ui.wowow;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.evdezo.android.data.api.PlaybackApi;
import me.evdezo.android.data.model.json.Topic;
import me.evdezo.android.data.model.json.logica.JsonLogicaAuth;
import me.evdezo.android.utils.SettingsManager;

public class WowowManager {
    /**
     * Static and overwritten by each getInstance() call; every SharedPreferences and
     * SettingsManager lookup here goes through it.
     */
    private static Context context;

    private static WowowManager instance;

    private static String lotteryCacheKey = "selected_by_lottery_wowow_cache";
    /**
     * In-memory copy of the Hawk flag; setSelectedByLottery() updates the store and this copy
     * together, so isLotteryEligible() never reads Hawk.
     */
    private boolean selectedByLottery;

    /**
     * The field starts true (not refused yet, so the tab's first check can run) and takes the stored
     * flag only when Hawk.contains(lotteryCacheKey) returns true.
     */
    private WowowManager() {
        selectedByLottery = true;
        if (Hawk.contains(lotteryCacheKey)) {
            selectedByLottery = loadLotteryFlag();
        }
    }

    /**
     * Synchronized so two threads cannot both build an instance; the first call creates it and
     * reads the stored flag once, and later calls only swap the context.
     */
    public static synchronized WowowManager getInstance(Context context) {
        WowowManager.context = context;
        if (instance == null) {
            instance = new WowowManager();
        }
        return instance;
    }

    private boolean isLoggedIn() {
        return SettingsManager.getInstance(context).isWowowPreviewActive();
    }

    public void setSelectedByLottery(boolean e) {
        saveLotteryFlag(e);
        selectedByLottery = e;
    }

    public void saveUserId(int id) {
        SharedPreferences pref = context.getSharedPreferences("pref_wowow_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("key_user_id", id);
        editor.apply();
    }

    public void saveVcmsUserId(int id) {
        Hawk.put("key_vcms_user_id", id);
    }

    public int getVcmsUserId() {
        // Precondition: saveVcmsUserId() has stored a value, since the result is cast and unboxed
        // to int.
        return (int) Hawk.get("key_vcms_user_id");
    }

    // 会員IDを保存する
    public void setMemberId(String memberId) {
        SharedPreferences pref = context.getSharedPreferences("pref_wowow_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("key_member_id", memberId);
        editor.apply();
    }

    public String getMemberId() {
        SharedPreferences pref
                = context.getSharedPreferences("pref_wowow_manager", Context.MODE_PRIVATE);
        // Returns an empty string when no member id has been saved, and fetchToken() parses this
        // value as an int.
        return pref.getString("key_member_id", "");
    }

    // 応募の条件を満たしてる??
    public boolean isLotteryEligible() {
        // Both conditions must hold: the lottery flag, which is true until set otherwise, and the
        // preview setting from SettingsManager.
        return selectedByLottery && isLoggedIn();
    }


    private boolean loadLotteryFlag() {
        // Called only after Hawk.contains() has confirmed the key, so the cast unboxes a stored
        // Boolean.
        return (boolean) Hawk.get(lotteryCacheKey);
    }

    private void saveLotteryFlag(boolean e) {
        Hawk.put(lotteryCacheKey, e);
    }

    // トークンと保存日時を保持
    public void saveWToken(String token) {
        SharedPreferences pref
                = context.getSharedPreferences("pref_wowow_manager", Context.MODE_PRIVATE);
        // The token and its save time go into one edit, so isTokenExpired() measures from the
        // latest saveWToken() call.
        pref.edit()
                .putString("key_w_token", token)
                .putLong("key_token_put_date", System.currentTimeMillis())
                .apply();
    }

    public String getWToken() {
        SharedPreferences pref
                = context.getSharedPreferences("pref_wowow_manager", Context.MODE_PRIVATE);
        return pref.getString("key_w_token", "");
    }

    public boolean isTokenExpired() {
        SharedPreferences pref
                = context.getSharedPreferences("pref_wowow_manager", Context.MODE_PRIVATE);
        // -1 means no token was ever saved, which counts as expired. Otherwise the limit is
        // 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. Example: a token saved 8 days
        // ago gives 691,200,000 ms, so it is expired.
        long date = pref.getLong("key_token_put_date", -1);
        if (date < 0) {
            return true;
        } else if (System.currentTimeMillis() - date > 7 * 24 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    public void setTopics(List<Integer> topics) {
        // Stored as one comma-joined string; for example, [3, 12] becomes "3,12", which
        // getTopics() splits back.
        String str = TextUtils.join(",", topics);
        SharedPreferences pref
                = context.getSharedPreferences("pref_wowow_manager", Context.MODE_PRIVATE);
        pref.edit().putString("key_topics", str).apply();
    }

    public List<Integer> getTopics() {
        SharedPreferences pref
                = context.getSharedPreferences("pref_wowow_manager", Context.MODE_PRIVATE);
        // With no saved value, or an empty one, the loop is skipped and an empty list comes back;
        // otherwise each piece must parse as an int.
        String str = pref.getString("key_topics", null);
        List<Integer> l = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            for(String s : str.split(",")) {
                l.add(Integer.parseInt(s));
            }
        }
        return l;
    }

    // 選択された参加topic中、まだ期間中のtopic
    public List<Integer> getActiveTopics() {
        // Result order follows getPreviewTopics(), not the saved selection order. An id saved twice is
        // added twice.
        List<Integer> _t = new ArrayList<>();
        // getTopics() is read again from preferences for every preview topic, so the work grows
        // with both list sizes.
        for (Topic t : SettingsManager.getInstance(context).getPreviewTopics()) {
            for (int i : getTopics()) {
                if (i == t.getId()) {
                    if (isActive(t)) {
                        _t.add(i);
                    }
                }
            }
        }
        return _t;
    }

    // 選択された参加topic中、まだ期間中かつ一番最近のtopic
    public int getLatestActiveTopicId() {
        // "Latest" means the last active match in getPreviewTopics() order. Returns -1 when nothing is
        // active.
        List<Integer> activeIds = getActiveTopics();
        if (activeIds.isEmpty()) {
            return -1;
        } else {
            return activeIds.get(activeIds.size()-1);
        }
    }

    public int getLogicaMetaId(int id) {
        for (Topic t : SettingsManager.getInstance(context).getPreviewTopics()) {
            if (id == t.getId()) return t.getLogicaMetaId();
        }
        // -1 when the id is not in getPreviewTopics().
        return -1;
    }

    /**
     * Returns the first preview topic with this id, or null when none matches.
     */
    public Topic getTopicById(int id) {
        for (Topic t : SettingsManager.getInstance(context).getPreviewTopics()) {
            if (id == t.getId()) {
                return t;
            }
        }
        return null;
    }

    // 参加したtopicの中に終了時間が過ぎたlive topicが存在する
    public boolean hasEndedTopic() {
        List<Integer> currentTopics = getTopics();
        // Returns false at once without a saved selection; otherwise returns true as soon as any
        // selected topic has ended.
        if (currentTopics.isEmpty()) return false;
        for (Topic t : SettingsManager.getInstance(context).getPreviewTopics()) {
            if (currentTopics.contains(t.getId())
                    && (isEnded(t))) {
                return true;
            }
        }
        return false;
    }

    // 参加予定のtopicの中に開始時間前のlive topicが存在する
    public boolean hasUpcomingTopic() {
        List<Integer> currentTopics = getTopics();
        // Same shape as hasEndedTopic(), but tests isUpcoming().
        if (currentTopics.isEmpty()) return false;
        for (Topic t : SettingsManager.getInstance(context).getPreviewTopics()) {
            if (currentTopics.contains(t.getId())
                    && (isUpcoming(t))) {
                return true;
            }
        }
        return false;
    }

    public boolean isEnded(Topic topic) {
        Date now = Calendar.getInstance().getTime();
        // Strictly before now, so a topic whose end equals now is neither ended nor active.
        if (topic.getEndDate().before(now)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isUpcoming(Topic topic) {
        Date now = Calendar.getInstance().getTime();
        // Strictly after now, so at the exact start instant a topic is neither upcoming nor
        // active.
        if (topic.getStartDate().after(now)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isActive(Topic topic) {
        Date now = Calendar.getInstance().getTime();
        // An open interval, start < now < end; with isEnded() and isUpcoming(), only the exact
        // start and end instants fall into none of the three.
        if (topic.getStartDate().before(now) && now.before(topic.getEndDate())) {
            return true;
        } else {
            return false;
        }
    }

    public String formatPeriod(Topic topic) {
        // Example: a topic from March 5 to April 2 gives "3月5日 ~ 4月2日".
        return String.format(Locale.getDefault(), "%s ~ %s", formatDate(topic.getStartDate()), formatDate(topic.getEndDate()));
    }

    public String formatDate(Date date) {
        // getMonth() is zero-based, hence the +1: March returns 2 and prints as 3.
        return String.format(Locale.getDefault(), "%d月%d日", date.getMonth() + 1, date.getDate());
    }

    public rx.Observable<String> fetchToken() {
        // Parses the saved member id as an int before any request, so an empty id throws
        // NumberFormatException here. The response is then mapped to its token string.
        return PlaybackApi.getService()
                .authWol(Integer.parseInt(getMemberId()))
                .map(new rx.functions.Func1() {

                    @Override
                    public Object call(Object o) {
                        return extractToken((JsonLogicaAuth) o);
                    }

                    public String extractToken(final JsonLogicaAuth jsonLogicaAuth) {
                        return jsonLogicaAuth.getToken();
                    }
                });
    }

    /**
     * Cached after the first getVisitorUid() call, so later calls skip the preferences read.
     */
    private String visitorUid;

    public String getVisitorUid(Context context) {
        if (visitorUid != null) {
            return visitorUid;
        }
        SharedPreferences sp = context.getSharedPreferences(
                "io.logica.analytics", Context.MODE_PRIVATE);
        visitorUid = sp.getString(
                "io.logica.analytics.vuid", null);

        if (visitorUid == null) {
            // A new id is a random UUID with its dashes removed, which is 32 hex characters,
            // hashed by sha256Hex() to 64 lowercase hex characters.
            visitorUid = sha256Hex(UUID.randomUUID().toString().replaceAll("-", ""));

            if (visitorUid != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(
                        "io.logica.analytics.vuid", visitorUid);
                editor.apply();
            }
        }
        return visitorUid;
    }

    private static String sha256Hex(String str) {
        StringBuffer s = new StringBuffer();
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("SHA-256");

        } catch (NoSuchAlgorithmException e) {
            System.out.println("指定された暗号化アルゴリズムがありません");
        }

        digest.update(str.getBytes());
        byte[] buf = digest.digest();

        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString() gives
            // "ff" and not a sign-extended int.
            int a = buf[i] & 0xFF;
            String tmp = Integer.toHexString(a);

            // Pads single digits: byte 0x0a gives "a", which is written as "0a", so the output
            // stays two characters per byte.
            if (tmp.length() == 1) {
                s.append('0').append(tmp);
            } else {
                s.append(tmp);
            }
        }
        return s.toString();
    }
}
