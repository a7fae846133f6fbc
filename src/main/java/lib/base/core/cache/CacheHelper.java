package lib.base.core.cache;

import android.content.Context;

public class CacheHelper {

    /**
     * The app's cache folder (Fresco keeps its disk cache there too).
     */
    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
