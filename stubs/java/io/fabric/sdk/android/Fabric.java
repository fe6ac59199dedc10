package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK's entry point, which starts the kits (here crash reporting) once
 * per process. Nothing is reported from this machine: it only keeps the kits it was started with.
 */
public class Fabric {

	private static Fabric singleton;

	private final Kit[] kits;

	private Fabric(Kit[] kits) {
		this.kits = kits;
	}

	/** The first call starts the kits; later calls return the same instance. */
	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric(kits.clone());
		}
		return singleton;
	}
}
