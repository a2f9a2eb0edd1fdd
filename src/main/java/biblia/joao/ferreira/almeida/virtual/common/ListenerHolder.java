/*
 * Single-instance enum whose setListener wraps the given listener in a local WeakReference.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import java.lang.ref.WeakReference;

public enum  ListenerHolder {
    INSTANCE;

    public void setListener(p.f_2 listener) {
        final WeakReference<p.f_2> listenerRef = new WeakReference<>(listener);
    }
}
