/*
 * Holds the available node action listeners keyed by name and resolves listener types to them by
 * their listener name.
 */
package at.cdes.bo.cycle.listener;

import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeActionListenerType;
import at.cdes.bo.service.ReviewCycleNodeActionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReviewCycleNodeActionListenerRegistry implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Keyed by each listener's getName(), so a later listener with the same name replaces the
     * earlier one.
     */
    private HashMap<String, ReviewCycleNodeActionListener> listeners = new HashMap<String, ReviewCycleNodeActionListener>();

    public List<ReviewCycleNodeActionListener> getListeners(
            Collection listenerTypes) {

        // An empty registry yields null, not an empty list, so callers must check for null.
        if (listeners == null || listeners.size() < 1)
            return null;

        List<ReviewCycleNodeActionListener> l = new ArrayList<ReviewCycleNodeActionListener>();
        Iterator<ReviewCycleNodeActionListenerType> it = listenerTypes
                .iterator();
        // The result follows the order of listenerTypes, unknown names are skipped, and repeated
        // types give repeated entries.
        while (it.hasNext()) {
            String key = it.next().getListenerName();
            if (listeners.containsKey(key))
                l.add(listeners.get(key));
        }

        return l;
    }

    public ReviewCycleNodeActionListener lookupListener(
            ReviewCycleNodeActionListenerType type) {

        // A null type and an unknown name both give null.
        if (type == null || listeners == null || listeners.size() < 1)
            return null;

        if (listeners.containsKey(type.getListenerName())) {
            return listeners.get(type.getListenerName());
        }
        return null;
    }

    public void setListeners(List<ReviewCycleNodeActionListener> listens) {
        for (ReviewCycleNodeActionListener listener : listens)
            listeners.put(listener.getName(), listener);
    }
}
