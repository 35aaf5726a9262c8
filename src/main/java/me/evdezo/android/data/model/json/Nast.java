/*
 * Simple XML model of an ad document rooted at NAST, whose public getters each pull one string
 * value out of the document's Ad. Each getter calls getValueFromAsset with a kind and a type. The
 * kind decides which of the Ad's lists to scan, and the first entry whose kind and type both match
 * supplies its text content. Image, video and text entries share one mixed list under Assets,
 * while actions and trackers have separate lists. Each entry class reports a fixed kind so the
 * shared filter can tell them apart.
 */
package me.evdezo.android.data.model.json;

import android.text.TextUtils;

import rx.Observable;
import rx.functions.Func1;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Version;

@Root(name = "NAST")
public class Nast {

  /**
   * Simple XML fills this from the root element's version attribute.
   */
  @Version
  private double version;

  /**
   * Optional in parsing, but every lookup dereferences it, so each getter requires the document to
   * contain an Ad element.
   */
  @Element(name = "Ad", required = false)
  private Ad ad;

  private Ad getAd() {
    return ad;
  }

  /**
   * For action the Actions list is scanned, for image, video and text the shared Assets list, and
   * for tracker the Trackers list; any other kind leaves assets null and gives null.
   */
  private String getValueFromAsset(final @AssetKind String kind, final String type) {
    List<Asset> assets = null;
    switch (kind) {
      case AssetKind.Action:
        assets = getAd().getActions();
        break;
      case AssetKind.Image:
      case AssetKind.Video:
      case AssetKind.Text:
        assets = getAd().getAssets();
        break;
      case AssetKind.Tracker:
        assets = getAd().getTrackers();
        break;
    }
    String result = null;
    // An absent Actions or Trackers element leaves that list null, which yields null here rather
    // than an error.
    if (assets != null) {
      // RxJava's toBlocking makes the scan synchronous: entries are checked in document order and
      // the first match wins, with null when none matches.
      Asset asset = Observable.from(assets)
              .filter(new Func1<Asset, Boolean>() {
                @Override
                public Boolean call(Asset asset) {
                  // Kind and type must both match because the mixed list reuses types: main occurs
                  // for image, video and text. getMainImageUrl passes image and main, so a Text
                  // with type main is skipped and the first Image with type main is returned.
                  return TextUtils.equals(asset.getKind(), kind) && TextUtils.equals(asset.getType(), type);
                }
              })
              .toBlocking().firstOrDefault(null);
      if (asset != null) {
        result = asset.getValue();
      }
    }
    return result;
  }

  public String getMainImageUrl() {
    return getValueFromAsset(AssetKind.Image, "main");
  }

  public String getIconImageUrl() {
    return getValueFromAsset(AssetKind.Image, "icon");
  }

  public String getVideoUrl() {
    return getValueFromAsset(AssetKind.Video, "main");
  }

  public String getHeadlineText() {
    return getValueFromAsset(AssetKind.Text, "headline");
  }

  public String getMainText() {
    return getValueFromAsset(AssetKind.Text, "main");
  }

  public String getCtaText() {
    return getValueFromAsset(AssetKind.Text, "cta");
  }

  /**
   * Parses the rating text with Float.valueOf. A missing or unparsable rating gives 0, so 0 can't
   * be told apart from a real zero: 4.5 gives 4.5f, while abc gives 0.
   */
  public float getStarRating() {
    String rating = getValueFromAsset(AssetKind.Text, "rating");
    if (rating != null) {
      try {
        return Float.valueOf(rating);
      } catch (NumberFormatException ignore) {
      }
    }
    return 0;
  }

  public String getClickActionUrl() {
    return getValueFromAsset(AssetKind.Action, "click");
  }

  public String getImpTrackerUrl() {
    return getValueFromAsset(AssetKind.Tracker, "impression");
  }

  public String getCompletionTrackerUrl() {
    return getValueFromAsset(AssetKind.Tracker, "completion");
  }

  /**
   * An annotation type used only to hold the kind strings and to mark String parameters and
   * results that should hold one; nothing checks the values at compile time.
   */
  @interface AssetKind {
    String Text = "text";
    String Image = "image";
    String Video = "video";
    String Tracker = "tracker";
    String Action = "action";
  }

  /**
   * One interface over all five entry classes, so one list can hold mixed entries and
   * getValueFromAsset can filter them the same way.
   */
  private interface Asset {
    String getId();

    @AssetKind
    String getKind();

    String getType();

    String getValue();
  }

  /**
   * strict = false makes Simple XML ignore elements and attributes this class does not map.
   */
  @Root(name = "Ad", strict = false)
  static class Ad {

    @Element(name = "Assets", required = false)
    private Assets assets;

    /**
     * Entries are Action elements wrapped in an Actions element, and each is built as an Action;
     * data = true has Simple write their content as CDATA when serializing.
     */
    @ElementList(name = "Actions", type = Action.class, entry = "Action", data = true, required = false)
    private List<Asset> actions;

    @ElementList(name = "Trackers", type = Tracker.class, entry = "Tracker", data = true, required = false)
    private List<Asset> trackers;

    /**
     * Goes through the Assets wrapper, so image, video and text lookups require an Assets element;
     * without one, assets is null here.
     */
    List<Asset> getAssets() {
      return assets.getAssets();
    }

    List<Asset> getActions() {
      return actions;
    }

    List<Asset> getTrackers() {
      return trackers;
    }

    @Root(name = "Assets", strict = false)
    static class Assets {

      /**
       * An inline union list: Image, Video and Text elements sit directly under Assets in any
       * order, each element name mapped to its class, and they are collected in document order.
       * Only Image and Video are marked data = true.
       */
      @ElementListUnion({
              @ElementList(type = Image.class, entry = "Image", inline = true, data = true, required = false),
              @ElementList(type = Video.class, entry = "Video", inline = true, data = true, required = false),
              @ElementList(type = Text.class, entry = "Text", inline = true, required = false)
      })
      private List<Asset> assets;

      List<Asset> getAssets() {
        return assets;
      }

      @Root(name = "Text", strict = false)
      static class Text implements Asset {
        @Attribute
        private String id;

        @Attribute
        private String type;

        @org.simpleframework.xml.Text
        private String value;

        @Override
        public String getId() {
          return id;
        }

        @Override
        public String getType() {
          return type;
        }

        @Override
        public String getValue() {
          return value;
        }

        /**
         * This fixed kind is what separates a Text from an Image or Video with the same type in
         * the shared list.
         */
        @AssetKind
        @Override
        public String getKind() {
          return AssetKind.Text;
        }
      }

      /**
       * The height and width attributes are required when parsing but have no getters and play no
       * part in lookup.
       */
      @Root(name = "Image", strict = false)
      static class Image implements Asset {
        @Attribute
        private String id;

        @Attribute
        private String type;

        @Attribute
        private String height;

        @Attribute
        private String width;

        @org.simpleframework.xml.Text
        private String value;

        @Override
        public String getId() {
          return id;
        }

        @Override
        public String getType() {
          return type;
        }

        @Override
        public String getValue() {
          return value;
        }

        @AssetKind
        @Override
        public String getKind() {
          return AssetKind.Image;
        }
      }

      /**
       * Same shape as Image; only the fixed kind returned by getKind differs.
       */
      @Root(name = "Video", strict = false)
      static class Video implements Asset {
        @Attribute
        private String id;

        @Attribute
        private String type;

        @Attribute
        private String height;

        @Attribute
        private String width;

        @org.simpleframework.xml.Text
        private String value;

        @Override
        public String getId() {
          return id;
        }

        @Override
        public String getType() {
          return type;
        }

        @Override
        public String getValue() {
          return value;
        }

        @AssetKind
        @Override
        public String getKind() {
          return AssetKind.Video;
        }
      }
    }

    /**
     * Trackers and actions come from their own lists, but they still report a kind because the
     * shared filter compares kinds for every entry.
     */
    @Root(name = "Tracker", strict = false)
    static class Tracker implements Asset {
      @Attribute
      private String id;

      @Attribute
      private String type;

      @org.simpleframework.xml.Text
      private String value;

      @Override
      public String getId() {
        return id;
      }

      @Override
      public String getType() {
        return type;
      }

      @Override
      public String getValue() {
        return value;
      }

      @AssetKind
      @Override
      public String getKind() {
        return AssetKind.Tracker;
      }

    }

    /**
     * Same shape as Tracker, reporting the action kind for click URLs.
     */
    @Root(name = "Action", strict = false)
    static class Action implements Asset {
      @Attribute
      private String id;

      @Attribute
      private String type;

      @org.simpleframework.xml.Text
      private String value;

      @Override
      public String getId() {
        return id;
      }

      @Override
      public String getType() {
        return type;
      }

      @Override
      public String getValue() {
        return value;
      }

      @AssetKind
      @Override
      public String getKind() {
        return AssetKind.Action;
      }

    }
  }
}
