/*
 * The interface lists the commands; Stub turns an incoming Parcel back into a call by switching on
 * the transaction code in onTransact, and Proxy turns a call into a Parcel sent with transact.
 * asInterface decides which side a caller holds: the service's own Stub when in the same process,
 * a Proxy otherwise. Only getPlayList returns data; each other reply carries just the exception
 * status. When the remote end does not accept a code, a Proxy can hand the call to a process-wide
 * default implementation instead.
 */
package com.almelia.news;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.almelia.news.model.Music;

import java.util.List;

/**
 * Command contract of MusicService, sent across Binder: the client (MusicManger) calls these, the
 * service's ClientCallBack runs them. Pairs with MusicServiceCallBack, which carries the events back.
 * Every method has a transaction code in Stub and a case in onTransact, and its arguments are written
 * and read in declaration order.
 */
public interface MusicClientCallBack extends android.os.IInterface {
    /**
     * A null music is allowed and crosses as a 0 flag with no record after it.
     */
    public abstract void playMusic(Music music) throws RemoteException;

    public abstract void playOrPause() throws RemoteException;

    public abstract void seekTo(int progress) throws RemoteException;

    public abstract void next() throws RemoteException;

    public abstract void previous() throws RemoteException;

    public abstract void setPlayerMode(int mode) throws RemoteException;

    public abstract void closePlayer() throws RemoteException;

    public abstract void pausePlayer() throws RemoteException;

    public abstract void resetPlayer() throws RemoteException;

    public abstract void setSpeed(float speed) throws RemoteException;

    public abstract void changeVoice() throws RemoteException;

    public abstract void setCountdown(int seconds) throws RemoteException;

    /**
     * Returns nothing across the binder; the reply holds only the exception status.
     */
    public abstract void getCurrentMusic() throws RemoteException;

    /**
     * The list crosses as a typed list followed by mode and index, in that order.
     */
    public abstract void setPlayList(List<Music> musicList, int mode, int index) throws RemoteException;

    /**
     * The caller receives a new list built from the reply, so changing it does not change the
     * service's list.
     */
    public abstract List<Music> getPlayList() throws RemoteException;

    /**
     * The callback crosses as a binder rather than as data, so the service receives an object it
     * can call back into.
     */
    public abstract void registerCallBack(MusicServiceCallBack callBack) throws RemoteException;

    public abstract void unregisterCallBack(MusicServiceCallBack callBack) throws RemoteException;

    /**
     * Receiving side: the service subclasses this and returns it from onBind.
     */
    public abstract static class Stub extends Binder implements MusicClientCallBack {
        /**
         * Written first into each request by Proxy and checked by enforceInterface in Stub, and
         * also the key that queryLocalInterface looks up; both ends must hold the same string or
         * every call fails the check.
         */
        private static final String DESCRIPTOR = "com.almelia.news.MusicClientCallBack";
        /**
         * Codes shared by onTransact and Proxy; both ends must agree on each number, so a new
         * method takes the next free code (18) rather than renumbering.
         */
        static final int TRANSACTION_playMusic = 1;
        static final int TRANSACTION_playOrPause = 2;
        static final int TRANSACTION_seekTo = 3;
        static final int TRANSACTION_next = 4;
        static final int TRANSACTION_previous = 5;
        static final int TRANSACTION_setPlayerMode = 6;
        static final int TRANSACTION_closePlayer = 7;
        static final int TRANSACTION_pausePlayer = 8;
        static final int TRANSACTION_resetPlayer = 9;
        static final int TRANSACTION_setSpeed = 10;
        static final int TRANSACTION_changeVoice = 11;
        static final int TRANSACTION_setCountdown = 12;
        static final int TRANSACTION_getCurrentMusic = 13;
        static final int TRANSACTION_setPlayList = 14;
        static final int TRANSACTION_getPlayList = 15;
        static final int TRANSACTION_registerCallBack = 16;
        static final int TRANSACTION_unregisterCallBack = 17;

        public Stub() {
            // Registers this object under DESCRIPTOR, which lets asInterface find it in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. In the same process the local Stub is returned and calls
         * run directly without parceling; otherwise calls go through a Proxy.
         */
        public static MusicClientCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from this process yields the Stub itself; one from another process yields
            // nothing locally and is wrapped in a new Proxy.
            return iin instanceof MusicClientCallBack ? (MusicClientCallBack) iin : new MusicClientCallBack.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads arguments in the order Proxy wrote them, calls the
         * abstract method on this object and writes the no-exception marker.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_playMusic: {
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors Proxy.playMusic: a 1 flag means a Music record follows, 0 means
                    // null.
                    Music _arg0 = 0 != data.readInt() ? Music.CREATOR.createFromParcel(data) : null;
                    this.playMusic(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playOrPause: {
                    data.enforceInterface(DESCRIPTOR);
                    this.playOrPause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.seekTo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_next: {
                    data.enforceInterface(DESCRIPTOR);
                    this.next();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_previous: {
                    data.enforceInterface(DESCRIPTOR);
                    this.previous();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPlayerMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.setPlayerMode(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_closePlayer: {
                    data.enforceInterface(DESCRIPTOR);
                    this.closePlayer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pausePlayer: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pausePlayer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resetPlayer: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resetPlayer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSpeed: {
                    data.enforceInterface(DESCRIPTOR);
                    // readFloat pairs with writeFloat in Proxy.setSpeed; reading an int here would
                    // misread the value.
                    float _arg0 = data.readFloat();
                    this.setSpeed(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_changeVoice: {
                    data.enforceInterface(DESCRIPTOR);
                    this.changeVoice();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCountdown: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.setCountdown(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentMusic: {
                    data.enforceInterface(DESCRIPTOR);
                    this.getCurrentMusic();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPlayList: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the list, then mode, then index, matching the write order in
                    // Proxy.setPlayList.
                    List<Music> _arg0 = data.createTypedArrayList(Music.CREATOR);
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    this.setPlayList(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlayList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<Music> _result = this.getPlayList();
                    // The status is written before the list because Proxy.getPlayList calls
                    // readException before reading the list.
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_registerCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strong binder read here is wrapped by MusicServiceCallBack's own
                    // asInterface before being handed on.
                    MusicServiceCallBack _arg0 = MusicServiceCallBack.Stub.asInterface(data.readStrongBinder());
                    this.registerCallBack(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    MusicServiceCallBack _arg0 = MusicServiceCallBack.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallBack(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // IBinder.INTERFACE_TRANSACTION answers a descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed here go to Binder's handling; a false result there makes
                    // the caller's transact return false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side: marshals each call into a Parcel and sends it through the remote binder.
         */
        private static class Proxy implements MusicClientCallBack {
            /**
             * The binder of the service-side Stub; every call is sent through it.
             */
            private IBinder mRemote;
            /**
             * Static, so one default implementation is shared by all Proxy instances in the
             * process.
             */
            public static MusicClientCallBack sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void playMusic(Music music) throws RemoteException {
                // Both parcels come from Parcel's pool and are recycled in finally, including when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first, since onTransact checks it before reading
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (music != null) {
                        _data.writeInt(1);
                        // Written after the 1 flag so the receiver knows a record follows.
                        music.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make a two-way call: this thread waits until the service's method
                    // has returned and the reply is filled.
                    boolean _status = this.mRemote.transact(TRANSACTION_playMusic, _data, _reply, 0);
                    // A false status means the remote did not handle the code; with a default
                    // implementation set, the call runs on it locally and the reply is not read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().playMusic(music);
                        return;
                    }
                    // Rethrows an exception the service wrote into the reply in place of the
                    // no-exception marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void playOrPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token; the code alone selects the command.
                    boolean _status = this.mRemote.transact(TRANSACTION_playOrPause, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().playOrPause();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void seekTo(int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, matching the single readInt in the seekTo case.
                    _data.writeInt(progress);
                    boolean _status = this.mRemote.transact(TRANSACTION_seekTo, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().seekTo(progress);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void next() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_next, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().next();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void previous() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_previous, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().previous();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setPlayerMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The mode goes as a plain int; the value is passed through unchecked.
                    _data.writeInt(mode);
                    boolean _status = this.mRemote.transact(TRANSACTION_setPlayerMode, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setPlayerMode(mode);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void closePlayer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_closePlayer, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().closePlayer();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void pausePlayer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_pausePlayer, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pausePlayer();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void resetPlayer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_resetPlayer, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().resetPlayer();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setSpeed(float speed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a float so the receiving readFloat gets the same value.
                    _data.writeFloat(speed);
                    boolean _status = this.mRemote.transact(TRANSACTION_setSpeed, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setSpeed(speed);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void changeVoice() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_changeVoice, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().changeVoice();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setCountdown(int seconds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as one int, read back with readInt in the setCountdown case.
                    _data.writeInt(seconds);
                    boolean _status = this.mRemote.transact(TRANSACTION_setCountdown, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setCountdown(seconds);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getCurrentMusic() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The reply holds only a status, so a result must arrive some other way.
                    boolean _status = this.mRemote.transact(TRANSACTION_getCurrentMusic, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().getCurrentMusic();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setPlayList(List<Music> musicList, int mode, int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // For three tracks, mode 2 and index 1 the request holds the token, the count
                    // 3, three Music records, then 2, then 1.
                    _data.writeTypedList(musicList);
                    _data.writeInt(mode);
                    _data.writeInt(index);
                    boolean _status = this.mRemote.transact(TRANSACTION_setPlayList, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setPlayList(musicList, mode, index);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<Music> getPlayList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getPlayList, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The default implementation's list is returned as is, with no parcel
                        // round trip.
                        return getDefaultImpl().getPlayList();
                    }
                    // The exception status must be read before the list, as onTransact wrote it
                    // first.
                    _reply.readException();
                    // Builds a new ArrayList of new Music objects from the reply.
                    return _reply.createTypedArrayList(Music.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerCallBack(MusicServiceCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerCallBack, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerCallBack(callBack);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterCallBack(MusicServiceCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same binder must be sent as at registration for the service to match it.
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterCallBack, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterCallBack(callBack);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Can be set once per process, and a second call while one is set throws
         * IllegalStateException. A null impl changes nothing and returns false.
         */
        public static boolean setDefaultImpl(MusicClientCallBack impl) {
            // Checked before impl, so even a null impl throws once a default is set.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static MusicClientCallBack getDefaultImpl() {
            // Null until setDefaultImpl stores a non-null impl.
            return Stub.Proxy.sDefaultImpl;
        }
    }
}
