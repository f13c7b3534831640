/*
 * Maps the app's layout resources to their binding classes so the data binding runtime can build a
 * binding for an inflated view. A layout resource id is first turned into a small local index
 * through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag string then picks the exact binding
 * class, which lets one resource with a landscape variant resolve to two classes. getLayoutId goes
 * the other way, from a tag string back to a resource id, and convertBrIdToString turns a bindable
 * property index into its name. collectDependencies gives the runtime the base adapters mapper as
 * well, and every table is static, filled once on class load and only read afterwards.
 */
package com.brivelin.okanime;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brivelin.okanime.databinding.ActivityDownloadsBindingImpl;
import com.brivelin.okanime.databinding.ActivityEpisodesBindingImpl;
import com.brivelin.okanime.databinding.ActivityExoplayerBindingImpl;
import com.brivelin.okanime.databinding.ActivityFavoriteCartoonsBindingImpl;
import com.brivelin.okanime.databinding.ActivityFavoriteEpisodesBindingImpl;
import com.brivelin.okanime.databinding.ActivityMainBindingImpl;
import com.brivelin.okanime.databinding.ActivityMainBindingLandImpl;
import com.brivelin.okanime.databinding.ActivityOfflineExoplayerBindingImpl;
import com.brivelin.okanime.databinding.ActivityPlayListsBindingImpl;
import com.brivelin.okanime.databinding.ActivitySplashScreenBindingImpl;
import com.brivelin.okanime.databinding.FragmentCartoonBindingImpl;
import com.brivelin.okanime.databinding.LayoutRecyclercartoonItemBindingImpl;
import com.brivelin.okanime.databinding.LayoutRecyclerdownloadItemBindingImpl;
import com.brivelin.okanime.databinding.LayoutRecyclerepisodeItemBindingImpl;
import com.brivelin.okanime.databinding.LayoutRecyclerfavoriteItemBindingImpl;
import com.brivelin.okanime.databinding.LayoutRecyclerplaylistItemBindingImpl;
import com.brivelin.okanime.databinding.LayoutToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; each method reads only the static tables, so any two instances behave
 * the same.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local indexes start at 1 rather than 0 because SparseIntArray.get returns 0 for a key it does
   * not hold, and getDataBinder reads that 0 as "not one of these layouts". Each index must be
   * unique and must match exactly one case in the switch of getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYDOWNLOADS = 1;

  private static final int LAYOUT_ACTIVITYEPISODES = 2;

  private static final int LAYOUT_ACTIVITYEXOPLAYER = 3;

  private static final int LAYOUT_ACTIVITYFAVORITECARTOONS = 4;

  private static final int LAYOUT_ACTIVITYFAVORITEEPISODES = 5;

  private static final int LAYOUT_ACTIVITYMAIN = 6;

  private static final int LAYOUT_ACTIVITYOFFLINEEXOPLAYER = 7;

  private static final int LAYOUT_ACTIVITYPLAYLISTS = 8;

  private static final int LAYOUT_ACTIVITYSPLASHSCREEN = 9;

  private static final int LAYOUT_FRAGMENTCARTOON = 10;

  private static final int LAYOUT_LAYOUTRECYCLERCARTOONITEM = 11;

  private static final int LAYOUT_LAYOUTRECYCLERDOWNLOADITEM = 12;

  private static final int LAYOUT_LAYOUTRECYCLEREPISODEITEM = 13;

  private static final int LAYOUT_LAYOUTRECYCLERFAVORITEITEM = 14;

  private static final int LAYOUT_LAYOUTRECYCLERPLAYLISTITEM = 15;

  private static final int LAYOUT_LAYOUTTOOLBAR = 16;

  /**
   * Keyed by R.layout resource id and valued by the local indexes above, with capacity for the 16
   * layouts put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // A layout that has a binding class needs an entry here and a matching case in getDataBinder;
    // without the entry, the lookup yields 0 and getDataBinder returns null for that layout.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_downloads, LAYOUT_ACTIVITYDOWNLOADS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_episodes, LAYOUT_ACTIVITYEPISODES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_exoplayer, LAYOUT_ACTIVITYEXOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_favorite_cartoons, LAYOUT_ACTIVITYFAVORITECARTOONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_favorite_episodes, LAYOUT_ACTIVITYFAVORITEEPISODES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_offline_exoplayer, LAYOUT_ACTIVITYOFFLINEEXOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_play_lists, LAYOUT_ACTIVITYPLAYLISTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash_screen, LAYOUT_ACTIVITYSPLASHSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cartoon, LAYOUT_FRAGMENTCARTOON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_recyclercartoon_item, LAYOUT_LAYOUTRECYCLERCARTOONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_recyclerdownload_item, LAYOUT_LAYOUTRECYCLERDOWNLOADITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_recyclerepisode_item, LAYOUT_LAYOUTRECYCLEREPISODEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_recyclerfavorite_item, LAYOUT_LAYOUTRECYCLERFAVORITEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_recyclerplaylist_item, LAYOUT_LAYOUTRECYCLERPLAYLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_toolbar, LAYOUT_LAYOUTTOOLBAR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown resource id gives 0 here, so the whole tag check and switch are skipped and the
    // method ends in null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag records which resource folder variant was inflated. For a known layout, a missing
      // tag is treated as an error and throws, rather than giving a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own tag strings. A tag from another layout, or one with a
      // different folder prefix or suffix, throws IllegalArgumentException naming the expected
      // layout and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDOWNLOADS: {
          if ("layout/activity_downloads_0".equals(tag)) {
            return new ActivityDownloadsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_downloads is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEPISODES: {
          if ("layout/activity_episodes_0".equals(tag)) {
            return new ActivityEpisodesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_episodes is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXOPLAYER: {
          if ("layout/activity_exoplayer_0".equals(tag)) {
            return new ActivityExoplayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_exoplayer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFAVORITECARTOONS: {
          if ("layout/activity_favorite_cartoons_0".equals(tag)) {
            return new ActivityFavoriteCartoonsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_favorite_cartoons is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFAVORITEEPISODES: {
          if ("layout/activity_favorite_episodes_0".equals(tag)) {
            return new ActivityFavoriteEpisodesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_favorite_episodes is invalid. Received: " + tag);
        }
        // activity_main has two variants that share one resource id, so the tag decides the class.
        // A view tagged layout-land/activity_main_0 maps to index 6 and then to
        // ActivityMainBindingLandImpl, while layout/activity_main_0 maps to index 6 and then to
        // ActivityMainBindingImpl.
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          if ("layout-land/activity_main_0".equals(tag)) {
            return new ActivityMainBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOFFLINEEXOPLAYER: {
          if ("layout/activity_offline_exoplayer_0".equals(tag)) {
            return new ActivityOfflineExoplayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_offline_exoplayer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPLAYLISTS: {
          if ("layout/activity_play_lists_0".equals(tag)) {
            return new ActivityPlayListsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_play_lists is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASHSCREEN: {
          if ("layout/activity_splash_screen_0".equals(tag)) {
            return new ActivitySplashScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCARTOON: {
          if ("layout/fragment_cartoon_0".equals(tag)) {
            return new FragmentCartoonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_cartoon is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTRECYCLERCARTOONITEM: {
          if ("layout/layout_recyclercartoon_item_0".equals(tag)) {
            return new LayoutRecyclercartoonItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_recyclercartoon_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTRECYCLERDOWNLOADITEM: {
          if ("layout/layout_recyclerdownload_item_0".equals(tag)) {
            return new LayoutRecyclerdownloadItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_recyclerdownload_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTRECYCLEREPISODEITEM: {
          if ("layout/layout_recyclerepisode_item_0".equals(tag)) {
            return new LayoutRecyclerepisodeItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_recyclerepisode_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTRECYCLERFAVORITEITEM: {
          if ("layout/layout_recyclerfavorite_item_0".equals(tag)) {
            return new LayoutRecyclerfavoriteItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_recyclerfavorite_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTRECYCLERPLAYLISTITEM: {
          if ("layout/layout_recyclerplaylist_item_0".equals(tag)) {
            return new LayoutRecyclerplaylistItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_recyclerplaylist_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTOOLBAR: {
          if ("layout/layout_toolbar_0".equals(tag)) {
            return new LayoutToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_toolbar is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource id is missing from INTERNAL_LAYOUT_ID_LOOKUP, because indexes
    // 1 to 16 each have a case that either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for presence. This overload has no switch
      // over layouts, so every path that does not throw returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as a tag absent from the table.
    if (tag == null) {
      return 0;
    }
    // Both activity_main tags resolve to the same resource id, so this reverse lookup cannot tell
    // the variants apart; getDataBinder separates them later from the tag itself. The null check
    // guards the unboxing, since HashMap.get returns null for a missing key.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an index not in the table, such as any value above 11 or
    // below 0, so callers can receive null here.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added below. A new list and a new mapper instance are
    // built on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Index-to-name table for bindable properties, read only by convertBrIdToString. As a nested
   * static class it is initialized on its first access, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(13);

    static {
      // Index 0, _all, is the data binding library's name for every property at once. The
      // remaining names are the app's bindable properties, numbered 1 to 11.
      sKeys.put(0, "_all");
      sKeys.put(1, "downloadList");
      sKeys.put(2, "playlistList");
      sKeys.put(3, "download");
      sKeys.put(4, "playlist");
      sKeys.put(5, "thumb");
      sKeys.put(6, "cartoon");
      sKeys.put(7, "favoriteList");
      sKeys.put(8, "episodeList");
      sKeys.put(9, "cartoonList");
      sKeys.put(10, "title");
      sKeys.put(11, "favorite");
    }
  }

  /**
   * Tag-to-resource table read only by getLayoutId, also initialized on first access. It holds 17
   * entries because activity_main appears twice, once for each folder variant, both pointing to
   * the same resource id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

    static {
      // Keys must match the tags compared in getDataBinder exactly, including the folder prefix
      // and the _0 suffix; a tag spelled differently here makes getLayoutId return 0 for it.
      sKeys.put("layout/activity_downloads_0", R.layout.activity_downloads);
      sKeys.put("layout/activity_episodes_0", R.layout.activity_episodes);
      sKeys.put("layout/activity_exoplayer_0", R.layout.activity_exoplayer);
      sKeys.put("layout/activity_favorite_cartoons_0", R.layout.activity_favorite_cartoons);
      sKeys.put("layout/activity_favorite_episodes_0", R.layout.activity_favorite_episodes);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout-land/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_offline_exoplayer_0", R.layout.activity_offline_exoplayer);
      sKeys.put("layout/activity_play_lists_0", R.layout.activity_play_lists);
      sKeys.put("layout/activity_splash_screen_0", R.layout.activity_splash_screen);
      sKeys.put("layout/fragment_cartoon_0", R.layout.fragment_cartoon);
      sKeys.put("layout/layout_recyclercartoon_item_0", R.layout.layout_recyclercartoon_item);
      sKeys.put("layout/layout_recyclerdownload_item_0", R.layout.layout_recyclerdownload_item);
      sKeys.put("layout/layout_recyclerepisode_item_0", R.layout.layout_recyclerepisode_item);
      sKeys.put("layout/layout_recyclerfavorite_item_0", R.layout.layout_recyclerfavorite_item);
      sKeys.put("layout/layout_recyclerplaylist_item_0", R.layout.layout_recyclerplaylist_item);
      sKeys.put("layout/layout_toolbar_0", R.layout.layout_toolbar);
    }
  }
}
