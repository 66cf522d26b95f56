// Stand-in for the Fabric SDK: the common type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

/**
 * Has no members, unlike the SDK's Kit, which is generic and declares abstract methods.
 */
public abstract class Kit {
}
