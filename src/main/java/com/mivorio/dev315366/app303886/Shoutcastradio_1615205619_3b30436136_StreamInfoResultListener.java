/*
 * Forwards the outcome of a StreamInfoRequest for one AudioItem to the owning activity. A result
 * goes to showTrackInfo together with the stored item. An error body is kept in lastBadHtml only
 * for status -3 or -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205619_3b30436136_StreamInfoResultListener implements StreamInfoRequest.Listener
      {

          /**
           * Both fields are set once in the constructor, so each listener stays tied to the
           * activity and item it was created for.
           */
          final Shoutcastradio_1615205619_3b30436136 owner;
          final AudioItem item;

          Shoutcastradio_1615205619_3b30436136_StreamInfoResultListener(Shoutcastradio_1615205619_3b30436136 activity, AudioItem audioItem)
          {
                  owner = activity;
                  item = audioItem;
          }

          @Override
	public final void onResult(StreamInfo info)
          {
                  owner.showTrackInfo(item, info);
          }

          
          @Override
	public final void onError(String body, int status)
          {
                  // keep the response body for these two error codes
                  if ((status == -3) || (status == -1))
                          owner.lastBadHtml = body;
          }
  }
