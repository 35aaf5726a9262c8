/*
 * Gson model of a response whose resources.result holds a user's current achievement and the next
 * one, read from the JSON keys current and next.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

public class AchievementResponse {

  private Resources resources;

  public Resources getResources() {
    return resources;
  }

  public class Resources {
    private Result result;

    public Result getResult() {
      return result;
    }

    public class Result {
      /**
       * Either achievement stays null when its key is absent from the JSON.
       */
      @SerializedName("current")
      private JsonAchievement currentAchievement;
      @SerializedName("next")
      private JsonAchievement nextAchievement;

      public JsonAchievement getNextAchievement() {
        return nextAchievement;
      }

      public JsonAchievement getCurrentAchievement() {
        return currentAchievement;
      }
    }
  }
}
