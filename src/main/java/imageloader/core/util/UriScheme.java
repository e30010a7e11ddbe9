/*
 * Gives each recognized scheme its lowercase text, which toString returns so callers can build and
 * compare URI strings.
 */
package imageloader.core.util;

/**
 * The schemes that the ImageLoader recognizes in the urls it loads.
 */
public enum UriScheme {
    Http("http"),
    Https("https"),
    File("file"),
    Resource("android.resource"),
    Content("content")
    ;

    private String value;
    private UriScheme(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Matches by exact, case-sensitive equality against every constant, so "HTTP" or a null scheme
     * returns false.
     */
    public static boolean isKnownScheme(String scheme){
        boolean result = false;
        for (UriScheme us : values()){
            if (us.toString().equals(scheme)){
                result = true;
                break;
            }
        }
        return result;
    }

}
