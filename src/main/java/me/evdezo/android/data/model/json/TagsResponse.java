/*
 * Envelope for a list of tags with paging meta.
 */
package me.evdezo.android.data.model.json;

import java.util.List;

import me.evdezo.android.data.api.TopicResponseMapper;

public class TagsResponse {
  private Meta meta;

  private Resources resources;

  public Meta getMeta() {
    return meta;
  }

  public Resources getResources() {
    return resources;
  }

  public class Resources {
    private List<JsonTag> tags;

    /**
     * Does not return the parsed list directly: it runs it through
     * TopicResponseMapper.filterUnknownTags on every call and returns that result.
     */
    public List<JsonTag> getTags() {
      return TopicResponseMapper.filterUnknownTags(tags);
    }
  }
}
