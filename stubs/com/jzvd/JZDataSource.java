// Stand-in for the video player library (com.jzvd), written from its callers in this tree:
// the address and title of what a player shows.
package com.jzvd;

public class JZDataSource {
    private final Object url;
    public final String title;

    public JZDataSource(Object url, String title) {
        this.url = url;
        this.title = title;
    }

    public Object getCurrentUrl() {
        return url;
    }

    public boolean containsTheUrl(Object other) {
        return url != null && url.equals(other);
    }
}
