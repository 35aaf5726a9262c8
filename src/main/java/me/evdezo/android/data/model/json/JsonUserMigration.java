/*
 * JSON model of a user migration record: when it was issued, when it expires and when it was
 * activated, the user it concerns, and a string id with a password. Unlike most models in this
 * package it does not implement Serializable.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class JsonUserMigration {
  public Date getIssuedAt() {
    return issuedAt;
  }

  @SerializedName(value = "issued_at")
  private Date issuedAt;

  public Date getExpiredAt() {
    return expiredAt;
  }

  @SerializedName(value = "expired_at")
  private Date expiredAt;

  public Date getActivatedAt() {
    return activatedAt;
  }

  /**
   * Null when the JSON has no activated_at value.
   */
  @SerializedName(value = "activated_at")
  private Date activatedAt;

  public JsonUser getUser() {
    return user;
  }

  @SerializedName(value = "user")
  private JsonUser user;

  public String getId() {
    return id;
  }

  /**
   * A String, separate from the int id of the nested user.
   */
  private String id;

  public String getPassword() {
    return password;
  }

  private String password;
}
