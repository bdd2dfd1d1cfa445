package app.ipc;

import android.os.IInterface;

/**
 * A remote service interface (binder side given by asBinder).
 */
public interface IRemoteService extends IInterface {
}
