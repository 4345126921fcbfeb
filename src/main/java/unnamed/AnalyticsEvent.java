/*
 * Holds one analytics event's category, action, label and count; both factories fill the fields
 * and set the count to 1.
 */
package unnamed;

/**
 * 统计事件封装类
 */
public class AnalyticsEvent {
  /** 必填，分类 */
  public String category;
  /** 必填，标志 */
  public String action;
  /** 必填，标识 */
  public String label;
  /** 非必填，附加值，如次数 这里按统计要求，都统一为属性表示次数 计+1 */
  public long value = 0;

  public static AnalyticsEvent create(String category, String action, String label) {
    AnalyticsEvent event = new AnalyticsEvent();
    event.category = category;
    event.label = label;
    event.action = action;
    // A factory-built event counts as one occurrence; an event made with new keeps value 0 until
    // set.
    event.value = 1;
    return event;
  }

  public static AnalyticsEvent createClickEvent(String category, String label) {
    AnalyticsEvent event = new AnalyticsEvent();
    event.category = category;
    event.label = label;
    // Click events always carry this fixed action string; callers supply only category and label.
    event.action = "点击";
    event.value = 1;
    return event;
  }

  @Override
  public String toString() {
    return "category:" + category + ", action:" + action + ", label:" + label + ", value:" + value;
  }
}
