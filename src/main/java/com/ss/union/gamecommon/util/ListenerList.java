package com.ss.union.gamecommon.util;

/** Another name of ObserverList. */
public class ListenerList<T> extends ObserverList<T> {
}
