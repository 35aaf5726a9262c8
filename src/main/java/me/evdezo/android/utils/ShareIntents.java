package me.evdezo.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.evdezo.android.R;

public class ShareIntents {

  /**
   * Index 0 is used by createSendIntent; isPackageInstalled takes indices into this array.
   */
  public static final String[] socialPackages = {
      "com.twitter.android",
      "jp.naver.line.android"
  };

  private static String getDefaultShareText(Context context) {
    return context.getString(R.string.share_text_app_default);
  }

  public static String getTopicShareText(Context context, int topicId, String topicName) {
    // A null or empty name gives the app's default text instead of the topic text.
    return TextUtils.isEmpty(topicName)
        ? getDefaultShareText(context)
        : context.getString(R.string.share_text_topic_default, topicName, topicId);
  }

  public static String getTopicUrl(Context context, int topicId) {
    String topicUrl = context.getString(R.string.share_url_topic);
    // A topic id of 0 gives the base URL alone; id 42 appends "42" directly to the resource
    // string.
    return !(topicId == 0)
        ? topicUrl + topicId
        : topicUrl;
  }

  public static Intent createTopicShareIntent(
      Context context, int topicId, String topicName) {
    String text = getTwitterTopicText(context, topicId, topicName);
    Intent sendIntent = createSendIntent();
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
    return sendIntent;
  }

  public static Intent createImageShareIntent(
      Context context, String shareText, String shareImage) {
    String text = getTwitterShareText(context, shareText);
    Intent sendIntent = createSendIntent();
    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
    // The MIME type is always image/png, and the image travels as a parsed URI in EXTRA_STREAM
    // next to the text.
    sendIntent.setType("image/png");
    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareImage));
    return sendIntent;
  }

  public static Intent createTextShareIntent(Context context) {
    String text = getDefaultTwitterText(context);
    Intent sendIntent = createSendIntent();
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
    return sendIntent;
  }

  private static Intent createSendIntent() {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    // Binding the package means only that app can receive the intent.
    sendIntent.setPackage(socialPackages[0]);
    return sendIntent;
  }

  public static Intent createLineTopicIntent(Context context, int topicId, String topicName) {
    Intent sendIntent = createViewIntent();
    sendIntent.setData(Uri.parse(buildLineTextUrl(getTopicShareText(context, topicId, topicName))));
    return sendIntent;
  }

  public static Intent createLineImageIntent(String shareImage) {
    Intent sendIntent = createViewIntent();
    sendIntent.setData(Uri.parse(buildLineImageUrl(shareImage)));
    return sendIntent;
  }

  public static Intent createLineDefaultIntent(Context context) {
    Intent sendIntent = createViewIntent();
    sendIntent.setData(Uri.parse(buildLineTextUrl(getDefaultShareText(context))));
    return sendIntent;
  }

  private static Intent createViewIntent() {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_VIEW);
    return sendIntent;
  }

  /**
   * packageIndex must be 0 or 1; any other value is outside socialPackages.
   */
  public static Boolean isPackageInstalled(int packageIndex, Context context) {
    try {
      context.getPackageManager().getApplicationInfo(socialPackages[packageIndex],
          PackageManager.GET_META_DATA
      );
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  private static String buildLineImageUrl(String shareImage) {
    String lineUrl = "line://msg/image/";
    // The image string is appended as given, without encoding.
    lineUrl += shareImage;
    return lineUrl;
  }

  private static String buildLineTextUrl(String shareText) {
    try {
      // URLEncoder turns spaces into '+' and reserved characters into %XX escapes; if encoding
      // fails, the raw text is appended instead.
      shareText = URLEncoder.encode(shareText, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    String lineUrl = "line://msg/text/";
    lineUrl += shareText;
    return lineUrl;
  }

  private static String getDefaultTwitterText(Context applicationContext) {
    return applicationContext.getString(R.string.share_text_default_twitter);
  }

  private static String getTwitterTopicText(Context context, int topicId, String topicName) {
    String topicShareText =
        String.format(context.getString(R.string.share_text_topic_default), topicName, topicId);
    // Any non-null name, including an empty one, switches to the Twitter-specific format; only
    // null keeps the default topic text.
    if (topicName != null) {
      topicShareText =
          String.format(context.getString(R.string.share_text_topic_twitter), topicName, topicId);
    }
    return topicShareText;
  }

  public static String getTwitterShareText(Context context, String title) {
    // The title fills the single format argument of the Twitter share string.
    return context.getString(R.string.share_text_for_twitter, title);
  }
}
