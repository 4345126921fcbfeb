/*
 * Fans analytics calls out to every registered platform. Static register stores one platform per
 * concrete class in the singleton's map, and hands it the stored log level unless that level is
 * NONE. Calls made through track, trackPageView or the composite adapter from getPlatform all end
 * in dispatch, which runs one PlatformAction against each registered platform. The composite also
 * keeps currentPage. It sets the page on page views, and on onStart or onResume with a String. It
 * clears the page on onStop or onPause only when the same string is passed.
 */
package unnamed;

import com.fenmero.lib_core.analytics.protocols.AnalyticsPlatform;
import com.fenmero.lib_core.analytics.protocols.AnalyticsPlatform.AnaLogLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 统计管理，实现分发代理和平台加载管理
 */
public class Analytics {
  /** 当前打开的页面名称 */
  static String currentPage;
  
  /**
   * Created lazily by getInstance; it owns the log level and the platform map that dispatch walks.
   */
  private static Analytics instance = null;
  /**
   * The composite adapter, built once by getPlatform and shared by all callers.
   */
  private static AnalyticsPlatform platform = null;
  //设置统计平台的日志级别
  private AnaLogLevel logLevel = AnaLogLevel.NONE;
  /**
   * Keyed by the platform's concrete class, so each class holds at most one registered instance.
   */
  private Map<Class<? extends AnalyticsPlatform>, AnalyticsPlatform> platforms
      = new HashMap<Class<? extends AnalyticsPlatform>, AnalyticsPlatform>();

  private Analytics() {

  }

  /**
   * The second null check inside the lock stops two threads that both saw null from each creating
   * an instance.
   */
  public static Analytics getInstance() {
    if (null == instance) {
      synchronized (Analytics.class) {
        if (null == instance) {
          instance = new Analytics();
        }
      }
    }

    return instance;
  }

  public static void register(AnalyticsPlatform platform) {
    if (null != platform) {
      // NONE is the default, so a platform keeps its own log level until a level has been set
      // through the composite's setLogLevel.
      if (getInstance().logLevel != AnaLogLevel.NONE) {
        platform.setLogLevel(getInstance().logLevel);
      }

      Class<? extends AnalyticsPlatform> platformType = platform.getClass();
      // A later registration of an object of the same class replaces the earlier one instead of
      // adding a second entry.
      if (getInstance().platforms.containsKey(platformType)) {
        getInstance().platforms.remove(platformType);
      }
      getInstance().platforms.put(platformType, platform);
    }
  }

  /**
   * Sends the event straight to dispatch; currentPage is not touched.
   */
  public static void track(final AnalyticsEvent event) {
    dispatch(new PlatformAction() {

      @Override
      public void apply(AnalyticsPlatform platformAdapter) {
        platformAdapter.trackEvent(event);
      }

    });
  }
  
  public static String getCurrentPage() {
    return currentPage;
  }

  public static void trackPageView(final String pageName) {
    // Goes through the composite rather than dispatch, so currentPage is updated before the
    // platforms receive the page view.
    getPlatform().trackPageView(new PageViewEvent(pageName));
  }

  public static AnalyticsPlatform getPlatform() {
    // The lock ensures only one composite is built even if several threads call this first.
    synchronized (Analytics.class) {
      if (null == platform) {
        platform = new AnalyticsPlatform() {
          @Override
          public void trackEvent(final AnalyticsEvent event) {
            dispatch(new PlatformAction() {
              @Override
              public void apply(AnalyticsPlatform subPlatform) {
                subPlatform.trackEvent(event);
              }
            });
          }

          @Override
          public void trackPageView(final PageViewEvent property) {
            currentPage = property.pageName;
            dispatch(new PlatformAction() {
              @Override
              public void apply(AnalyticsPlatform subPlatform) {
                subPlatform.trackPageView(property);
              }
            });
          }

          @Override
          public void setLogLevel(final AnaLogLevel level) {
            // Stored, so platforms registered later get it too.
            getInstance().logLevel = level;
            dispatch(new PlatformAction() {
              @Override
              public void apply(AnalyticsPlatform subPlatform) {
                subPlatform.setLogLevel(level);
              }
            });
          }

          @Override
          public void onStart(final Object o) {
            // Only String arguments become the current page; other objects are still forwarded
            // unchanged.
            if (o != null && o instanceof String) {
              currentPage = (String) o;
            }
            dispatch(new PlatformAction() {
              @Override
              public void apply(AnalyticsPlatform subPlatform) {
                subPlatform.onStart(o);
              }
            });
          }

          @Override
          public void onStop(final Object o) {
            // Clears only when the stopped page is the current one: with currentPage "A",
            // onStop("B") leaves "A" in place but still forwards the call.
            if (o != null && currentPage != null && o instanceof String && currentPage.equals(o)) {
              currentPage = null;
            }
            dispatch(new PlatformAction() {
              @Override
              public void apply(AnalyticsPlatform subPlatform) {
                subPlatform.onStop(o);
              }
            });
          }

          @Override
          public void onResume(final Object o) {
            if (o != null && o instanceof String) {
              currentPage = (String) o;
            }
            dispatch(new PlatformAction() {
              @Override
              public void apply(AnalyticsPlatform subPlatform) {
                subPlatform.onResume(o);
              }
            });
          }

          @Override
          public void onPause(final Object o) {
            // Same rule as onStop: a pause of a page other than the current one does not clear
            // currentPage.
            if (o != null && currentPage != null && o instanceof String && currentPage.equals(o)) {
              currentPage = null;
            }
            dispatch(new PlatformAction() {
              @Override
              public void apply(AnalyticsPlatform subPlatform) {
                subPlatform.onPause(o);
              }
            });
          }
        };
      }
    }

    return platform;
  }

  /**
   * A null action is ignored; with no platforms registered the loop does nothing.
   */
  private static void dispatch(PlatformAction action) {
    if (null == action) {
      return;
    }

    Map<Class<? extends AnalyticsPlatform>, AnalyticsPlatform> subPlatforms = getInstance().platforms;
    Set<Class<? extends AnalyticsPlatform>> platformSet = subPlatforms.keySet();
    // Walks the map's key set, so platforms are called in HashMap order, not registration order.
    for (Class<? extends AnalyticsPlatform> key : platformSet) {
      action.apply(subPlatforms.get(key));
    }
  }

  /**
   * One callback, invoked once per registered platform by dispatch.
   */
  interface PlatformAction {
    void apply(AnalyticsPlatform platformAdapter);
  }
}
