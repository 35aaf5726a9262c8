/*
 * Request body wrapping a list of TagRequest entries under a tags key.
 */
package me.evdezo.android.data.model.json;

import java.util.List;

public class TagsRequest {
  private List<TagRequest> tags;

  public TagsRequest(List<TagRequest> tags) {
    this.tags = tags;
  }
}
