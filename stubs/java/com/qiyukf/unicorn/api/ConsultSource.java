// Stand-in for the qiyukf (Unicorn) customer-service SDK's ConsultSource (no registry serves the
// SDK): the page a chat is opened from.
package com.qiyukf.unicorn.api;

public class ConsultSource {
    private final String uri;
    private final String title;
    private final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
