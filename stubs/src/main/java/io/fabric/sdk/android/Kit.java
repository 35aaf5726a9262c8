// Stand-in for the unserved Fabric library: a kit started by Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
