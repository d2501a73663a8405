package com.ss.union.gamecommon.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners that may be changed while it is iterated.
 */
public class ObserverList<T> extends CopyOnWriteArrayList<T> {
}
