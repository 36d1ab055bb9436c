// Stand-in for the parsed request address of the UXCam SDK's (com.uxcam:uxcam) network logging, which is
// not served here: the path and query of a URL, as java.net.URI reads them (decoded).
package uxcam.sdk;

import java.net.URI;

public class ParsedUrl {

    private final URI uri;

    public ParsedUrl(String url) {
        this.uri = URI.create(url);
    }

    public String getPath() {
        return uri.getPath();
    }

    /** The query without '?', or null when the URL has none. */
    public String getQuery() {
        return uri.getQuery();
    }
}
