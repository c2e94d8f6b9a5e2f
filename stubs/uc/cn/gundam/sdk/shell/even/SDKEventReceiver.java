// Stand-in for the UC game SDK's event receiver (stubs/: the real SDK is not served by any registry).
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
