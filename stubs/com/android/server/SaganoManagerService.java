/*
 * Stand-in for the set-top box's "ixneno" system service, which on the box drives the tuner and
 * keeps the channel database. This one keeps all in memory: the host puts stations on the air and
 * sets the tuner values, and a channel scan runs over the stations of one broadcast type on a
 * thread of its own, as a binder call's work would. The host registers it as "ixneno" (here with
 * Robolectric's ShadowServiceManager.addBinderService).
 */
package com.android.server;

import android.app.ISaganoManager;
import android.app.ISaganoManagerChannelScanCallback;
import android.app.SaganoChannelInfo;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SaganoManagerService extends ISaganoManager.Stub {

    /** Weakest signal, in dB, at which a station is received and kept as a channel. */
    private static final double RECEIVABLE_DB = 5.0;

    /** Tuner last used for live preview, the broadcast type of each tuner, and the attributes. */
    public int lastLivePreview = 0;
    public final Map<Integer, Integer> tunerTypes = new HashMap<>();
    public final Map<Integer, Integer> att = new HashMap<>();
    public final Map<Integer, Integer> lna = new HashMap<>();
    public volatile int lockMode = 0;

    private final Map<Integer, List<Station>> air = new HashMap<>();
    private final Map<Integer, List<SaganoChannelInfo>> channels = new HashMap<>();
    private final List<ISaganoManagerChannelScanCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean stopped = false;

    private static class Station {
        int frequency;
        int channelNo;
        String name;
        double signal;
    }

    private interface Call {
        void to(ISaganoManagerChannelScanCallback callback) throws RemoteException;
    }

    /** Puts a station of the given type on the air: frequency in kHz, signal in dB. */
    public synchronized void addStation(int type, int frequency, int channelNo, String name, double signal) {
        Station station = new Station();
        station.frequency = frequency;
        station.channelNo = channelNo;
        station.name = name;
        station.signal = signal;
        air.computeIfAbsent(type, t -> new ArrayList<>()).add(station);
    }

    /**
     * Tunes to each station of the type in turn and reports it; the stations received become the
     * type's channel list, in use and with no remote button, unless the scan was stopped early.
     */
    public void scan(int type) {
        List<Station> stations;
        synchronized (this) {
            stations = new ArrayList<>(air.getOrDefault(type, new ArrayList<>()));
        }
        List<SaganoChannelInfo> found = new ArrayList<>();
        for (int i = 0; i < stations.size() && !stopped; i++) {
            Station station = stations.get(i);
            int progress = (i + 1) * 100 / stations.size();
            each(c -> c.onChannelScanNotify(progress, station.frequency, station.signal));
            if (station.signal >= RECEIVABLE_DB) {
                SaganoChannelInfo info = new SaganoChannelInfo();
                info.setType(type);
                info.setChannelNo(station.channelNo);
                info.setChannelName(station.name);
                info.setVisible(1);
                found.add(info);
                each(c -> c.onChannelScanDetect(station.channelNo, station.name));
            }
        }
        boolean completed = !stopped;
        if (completed) {
            synchronized (this) {
                channels.put(type, found);
            }
        }
        each(c -> c.onChannelScanResult(completed ? 0 : 1));
    }

    private void each(Call call) {
        for (ISaganoManagerChannelScanCallback callback : callbacks) {
            try {
                call.to(callback);
            } catch (RemoteException e) {
                callbacks.remove(callback);
            }
        }
    }

    private static SaganoChannelInfo copy(SaganoChannelInfo info) {
        SaganoChannelInfo copy = new SaganoChannelInfo();
        copy.setType(info.getType());
        copy.setChannelNo(info.getChannelNo());
        copy.setChannelName(info.getChannelName());
        copy.setRemokonNo(info.getRemokonNo());
        copy.setVisible(info.getVisible());
        return copy;
    }

    @Override
    public void registerChannelScanCallback(ISaganoManagerChannelScanCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void unregisterChannelScanCallback(ISaganoManagerChannelScanCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void startChannelScan(int type) {
        stopped = false;
        new Thread(() -> scan(type)).start();
    }

    @Override
    public void stopChannelScan() {
        stopped = true;
    }

    /** Lists 3 to 5 hold all channels of types 0 to 2. */
    @Override
    public synchronized SaganoChannelInfo[] getChannelList(int list) {
        List<SaganoChannelInfo> of = channels.getOrDefault(list - 3, new ArrayList<>());
        SaganoChannelInfo[] copies = new SaganoChannelInfo[of.size()];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = copy(of.get(i));
        }
        return copies;
    }

    @Override
    public synchronized void updateChannel(int type, SaganoChannelInfo info) {
        List<SaganoChannelInfo> of = channels.getOrDefault(type, new ArrayList<>());
        for (int i = 0; i < of.size(); i++) {
            if (of.get(i).getChannelNo() == info.getChannelNo()) {
                of.set(i, copy(info));
            }
        }
    }

    @Override
    public int getLastLivePreview() {
        return lastLivePreview;
    }

    @Override
    public int getType(int tuner) {
        return tunerTypes.getOrDefault(tuner, 0);
    }

    @Override
    public int getAtt(int index) {
        return att.getOrDefault(index, 0);
    }

    @Override
    public int getLna(int index) {
        return lna.getOrDefault(index, 0);
    }

    @Override
    public void setLna(int index, int value) {
        lna.put(index, value);
    }

    @Override
    public void setLockMode(int mode) {
        lockMode = mode;
    }
}
