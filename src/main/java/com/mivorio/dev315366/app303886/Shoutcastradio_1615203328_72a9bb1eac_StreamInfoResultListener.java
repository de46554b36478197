/*
 * StreamInfoTask2 listener tied to one AudioItem. onResult calls the activity's showTrackInfo with
 * that item and the StreamInfo. onError stores the html in lastBadHtml only for code -3 or -1, and
 * any other code leaves it unchanged.
 */
package com.mivorio.dev315366.app303886;

    final class Shoutcastradio_1615203328_72a9bb1eac_StreamInfoResultListener implements StreamInfoTask2.ResultListener {

        Shoutcastradio_1615203328_72a9bb1eac_StreamInfoResultListener(Shoutcastradio_1615203328_72a9bb1eac outer, AudioItem item) {
            this.outer = outer;
            this.item = item;
        }

        final Shoutcastradio_1615203328_72a9bb1eac outer;
        final AudioItem item;

        @Override
        public final void onResult(StreamInfo streamInfo) {
            outer.showTrackInfo(item, streamInfo);
        }

        @Override
        public final void onError(String html, int code) {
            if (code == -3 || code == -1) {
                outer.lastBadHtml = html;
            }
        }
    }
