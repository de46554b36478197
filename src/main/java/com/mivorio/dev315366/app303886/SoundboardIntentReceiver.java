/*
 * Accepts broadcasts and ignores them, since onReceive has an empty body.
 */
package com.mivorio.dev315366.app303886;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoundboardIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
