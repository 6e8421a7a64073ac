package com.beltaro.wa.status.saver.interfaces;

/**
 * Implemented by the hosting activity. ImageFragment and VideoFragment call respond() after each
 * save.
 */
public interface Communicator {
    void respond();
}
