// Stand-in for the UROVO scanner SDK's manager (a device): the app only declares a field of it.
package android.device;

public class ScanManager {
}
