/*
 * Builds click analytics events for the given category and label, with a fixed action label and a
 * value of 1.
 */
package unnamed;

public class EventFactory {


    public static AnalyticsEvent createClickEvent(String category, String label) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.action = "点击";
        event.category = category;
        event.label = label;
        event.value = 1L;
        return event;
    }
}
