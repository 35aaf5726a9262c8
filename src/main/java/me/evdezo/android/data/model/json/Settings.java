/*
 * Gson model of app settings: topic suffixes, face picture infos, several YouTube API keys,
 * several image server settings and the Wowow preview settings. Where the server sends
 * alternatives, the getters pick one at random on each call.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class Settings implements Serializable {
  @SerializedName(value = "topic_suffix")
  private List<String> topicSuffix;

  public List<String> getTopicSuffix() {
    return topicSuffix;
  }

  @SerializedName(value = "face_picture_infos")
  private List<FacePictureInfo> facePictureInfos;

  public List<FacePictureInfo> getFacePictureInfoList() {
    return facePictureInfos;
  }

  @SerializedName(value = "youtube_api_key")
  private List<String> youtubeApiKey;

  /**
   * Creates a new Random on each call and picks one key. With three keys nextInt(3) returns 0, 1
   * or 2, so any call may return a different key. An empty list makes nextInt throw
   * IllegalArgumentException, and a missing list throws NullPointerException.
   */
  public String getYoutubeApiKey() {
    return youtubeApiKey.get(new Random().nextInt(youtubeApiKey.size()));
  }

  @SerializedName(value = "image_server")
  private List<ImageServerSetting> imageServerSettings;

  /**
   * Same random choice over image servers, with the same failures for an empty or missing list.
   */
  public ImageServerSetting getImageServerSetting() {
    Random random = new Random();
    return imageServerSettings.get(random.nextInt(imageServerSettings.size()));
  }

  @SerializedName(value = "wowow_preview")
  private WowowPreview wowowPreview;

 public WowowPreview getWowowPreview() { return wowowPreview;}
}
