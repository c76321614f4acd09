/*
 * Stand-in for the set-top box framework's channel scan callback interface, which the box's system
 * image holds and this project cannot have: the methods that the "ixneno" service calls, and a Stub
 * that a local Binder carries, as an AIDL interface would have.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISaganoManagerChannelScanCallback extends IInterface {
    void onChannelScanNotify(int progress, int frequency, double signal) throws RemoteException;
    void onChannelScanDetect(int channelNo, String channelName) throws RemoteException;
    void onChannelScanResult(int status) throws RemoteException;

    abstract class Stub extends Binder implements ISaganoManagerChannelScanCallback {
        private static final String DESCRIPTOR = "android.app.ISaganoManagerChannelScanCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
