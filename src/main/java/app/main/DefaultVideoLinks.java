package app.main;

/**
 * Bundled video links used until a link is stored with UserPrefs.setVideoLink. Slots 0 and 1 are
 * the Marathi videos, slots 2 and 3 the same videos for every other language (see
 * UserPrefs.getVideoLink). Placeholder addresses: the real links come from the app's server.
 */
public final class DefaultVideoLinks {
    /**
     * Four entries, looked up by slot, so reordering or removing one changes which video a
     * language gets.
     */
    public static final String[] videoLinks = {
            "https://video.example/krishidiary/mr/0",
            "https://video.example/krishidiary/mr/1",
            "https://video.example/krishidiary/en/0",
            "https://video.example/krishidiary/en/1",
    };

    private DefaultVideoLinks() {
    }
}
