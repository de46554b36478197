package com.mivorio.dev315366.app303886;

/**
 * ResultListener that shows the stream info for an audio item, or keeps the data of a failed request.
 */
final class Shoutcastradio_1615199699_96a32c176f_TrackInfoResultListener implements StreamInfoFetcher.ResultListener {

    /**
     * The owner receives both the displayed result and lastBadHtml. The item is fixed at
     * construction, so each listener reports for one item only.
     */
    final Shoutcastradio_1615199699_96a32c176f owner;
    final AudioItem item;

    Shoutcastradio_1615199699_96a32c176f_TrackInfoResultListener(Shoutcastradio_1615199699_96a32c176f owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
	/** we got a result: show it for the item */
	@Override
	public void onResult(StreamInfo result) {
	    // Hands the result straight to the owner to display for this item.
	    owner.showTrackInfo(item, result);
    }

	/** we got an error */
    @Override
    public void onError(String url, int appError) {
        // Only error codes -3 and -1 record the url; any other code is ignored.
        if (appError == -3 ||
                appError == -1) {
            // A later -3 or -1 error overwrites any url stored earlier. Other codes leave the
            // earlier value in place.
            owner.lastBadHtml = url;
        }
    }
}
