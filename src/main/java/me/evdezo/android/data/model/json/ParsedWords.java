/*
 * JSON result of a word check: the words found, the ng words among them, a flag for whether any
 * were found, and a reason string.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParsedWords {

  private List<String> words;

  @SerializedName(value = "ng_words")
  private List<String> ngWords;

  /**
   * A boxed Boolean, so hasNgWords returns null when the key is absent, and unboxing that result
   * to boolean throws NullPointerException.
   */
  @SerializedName(value = "has_ng_words")
  private Boolean hasNgWords;

  private String reason;

  public List<String> getWords() {
    return words;
  }

  public List<String> getNgWords() {
    return ngWords;
  }

  public String getReason() {
    return reason;
  }

  public Boolean hasNgWords() {
    return hasNgWords;
  }
}
