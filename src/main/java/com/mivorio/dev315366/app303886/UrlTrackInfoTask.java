package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name some pages use for a remote file's tags. */
public class UrlTrackInfoTask extends TrackInfoTask {
    public UrlTrackInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }

    /**
     * A listener that waits only for the read to end (page 202091): it hears no sizes (zeros),
     * as the tags hold none.
     */
    public interface StreamSizeHandler extends InfoTask.Receiver {
        /**
         * Whatever the info holds, every finished read reports zero for all four values, so no
         * listener may treat them as measured.
         */
        @Override
        default void onTrackInfo(TrackInfo info) {
            onStreamSizeReady(0, 0, 0, 0);
        }

        default void onStreamSizeReady(int length, int size, int duration, int offset) {
        }
    }
}
