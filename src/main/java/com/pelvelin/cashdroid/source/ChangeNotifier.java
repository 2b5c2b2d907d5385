/*
 * Keeps one static list of ChangeListener objects and calls them on data changes, either as a
 * general change or with the set of entity types affected. The list is created on the first add
 * and refuses duplicates by equals. It returns to null when the last listener is removed.
 */
package com.pelvelin.cashdroid.source;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;

public final class ChangeNotifier {
	private static ArrayList listeners;

	public static void notifyChanged() {
		// copy is the same list object, not a snapshot. A listener must therefore not add or
		// remove listeners from inside a callback, or the iteration fails.
		ArrayList copy = listeners;
		if (copy != null) {
			Iterator it = copy.iterator();
			while (it.hasNext()) {
				ChangeListener listener = (ChangeListener) it.next();
				listener.onChanged();
			}
		}
	}

	public static synchronized void notifyType(EntityType type) {
		notifyTypes(EnumSet.of(type));
	}

	public static synchronized void addListener(ChangeListener listener) {
		if (listeners == null) {
			listeners = new ArrayList();
		}
		if (listeners.indexOf(listener) < 0) {
			listeners.add(listener);
		}
	}

	public static synchronized void notifyTypes(EnumSet types) {
		ArrayList copy = listeners;
		if (copy != null) {
			Iterator it = copy.iterator();
			while (it.hasNext()) {
				ChangeListener listener = (ChangeListener) it.next();
				listener.onTypesChanged(types);
			}
		}
	}

	public static synchronized void touchListeners() {
		if (listeners != null) {
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				ChangeListener listener = (ChangeListener) it.next();
				listener.onChanged();
			}
		}
	}

	public static synchronized void removeListener(ChangeListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
			if (listeners.size() == 0) {
				listeners = null;
			}
		}
	}
}
