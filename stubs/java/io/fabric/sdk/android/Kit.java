package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK's kit type: a feature module that Fabric.with starts.
 */
public abstract class Kit {
}
