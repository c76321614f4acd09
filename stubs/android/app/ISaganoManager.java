/*
 * Stand-in for the set-top box framework's "ixneno" service interface, which the box's system image
 * holds and this project cannot have: the methods that the settings app calls, and a Stub that a
 * local Binder carries, as an AIDL interface would have.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISaganoManager extends IInterface {
    void registerChannelScanCallback(ISaganoManagerChannelScanCallback callback) throws RemoteException;
    void unregisterChannelScanCallback(ISaganoManagerChannelScanCallback callback) throws RemoteException;
    void startChannelScan(int type) throws RemoteException;
    void stopChannelScan() throws RemoteException;
    SaganoChannelInfo[] getChannelList(int list) throws RemoteException;
    void updateChannel(int type, SaganoChannelInfo info) throws RemoteException;
    int getLastLivePreview() throws RemoteException;
    int getType(int tuner) throws RemoteException;
    int getAtt(int index) throws RemoteException;
    int getLna(int index) throws RemoteException;
    void setLna(int index, int value) throws RemoteException;
    void setLockMode(int mode) throws RemoteException;

    abstract class Stub extends Binder implements ISaganoManager {
        private static final String DESCRIPTOR = "android.app.ISaganoManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISaganoManager asInterface(IBinder obj) {
            return obj == null ? null : (ISaganoManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
