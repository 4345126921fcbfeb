/*
 * Carries the name of a page shown, passed to analytics platforms.
 */
package unnamed;

/**
 * 页面浏览事件
 */
public class PageViewEvent {
  public String pageName;

  public PageViewEvent(String pageName) {
    this.pageName = pageName;
  }
}
