package lib.media.core.storage;

import android.content.Context;
import android.os.Environment;

public class StorageUtils {

    /**
     * The folder of one device's local recordings: &lt;external storage&gt;/&lt;package&gt;/record/&lt;tid&gt;.
     */
    public static String getRecordDir(Context context, String tid) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/record/" + tid;
    }
}
