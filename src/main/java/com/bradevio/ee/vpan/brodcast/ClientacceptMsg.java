/*
 * Broadcast receiver whose onReceive takes no action on the intent it gets.
 */
package com.bradevio.ee.vpan.brodcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClientacceptMsg extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
	}

}
