// Stand-in for Urban Airship's push client (com.urbanairship.push.PushManager), which no registry serves.
// The push service is not rebuilt: this keeps the enabled switch and hands out an APID (a random
// id made once per process) only while push is enabled.
package com.urbanairship.push;

import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private boolean enabled;
	private String apid;

	private PushManager() {
	}

	public static PushManager shared() {
		return INSTANCE;
	}

	public static synchronized void enablePush() {
		INSTANCE.enabled = true;
		if (INSTANCE.apid == null) {
			INSTANCE.apid = UUID.randomUUID().toString();
		}
	}

	public static synchronized void disablePush() {
		INSTANCE.enabled = false;
	}

	/** The push id of this installation, or null while push is disabled. */
	public synchronized String getAPID() {
		return enabled ? apid : null;
	}
}
