/*
 * Listener for one AudioItem that passes a StreamInfo to the activity's static showStreamInfo. It
 * stores a message in streamMessage only for codes -3 and -1 and ignores all other codes.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206135_f22f462f32_StreamInfoResultListener implements com.mivorio.dev315366.app303886.StreamInfoTask2.ResultListener
{

	final Shoutcastradio_1615206135_f22f462f32 outer;

	final AudioItem item;

	Shoutcastradio_1615206135_f22f462f32_StreamInfoResultListener(Shoutcastradio_1615206135_f22f462f32 shoutcastradio_1615206135_f22f462f, AudioItem audioitem)
	{
		super();
		outer = shoutcastradio_1615206135_f22f462f;
		item = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		Shoutcastradio_1615206135_f22f462f32.showStreamInfo(outer, item, streaminfo);
	}

	@Override
	public final void onMessage(String message, int code)
	{
		if(code == -3 || code == -1)
		{
			outer.streamMessage = message;
		}
	}
}
