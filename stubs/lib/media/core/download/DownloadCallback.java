// Stand-in for the vendor stream-player SDK's download callback (not available): default no-ops,
// because each caller implements its own subset.
package lib.media.core.download;

public interface DownloadCallback {
    default void onStart() {}

    /** Percent done, 0 to 100. */
    default void onProgress(int progress) {}

    default void onComplete() {}

    /** A 109xx player error code. */
    default void onError(int error) {}
}
