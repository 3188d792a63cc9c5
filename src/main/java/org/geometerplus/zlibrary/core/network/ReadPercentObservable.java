/*
 * A lazily created shared Observable. post marks it changed and notifies registered observers,
 * with or without an argument.
 */
package org.geometerplus.zlibrary.core.network;

import java.util.Observable;

public class ReadPercentObservable extends Observable {
    private static ReadPercentObservable observable;

    public ReadPercentObservable() {
    }

    public synchronized static ReadPercentObservable getInstance(){
        if(observable == null){
            observable = new ReadPercentObservable();
        }
        return observable;
    }

    /**
     * setChanged must come first, because notifyObservers does nothing unless the changed flag is
     * set. The method returns the shared instance, not this.
     */
    public ReadPercentObservable post() {
        setChanged();
        notifyObservers();
        return observable;
    }

    public ReadPercentObservable post(Object object) {
        setChanged();
        notifyObservers(object);
        return observable;
    }
}
