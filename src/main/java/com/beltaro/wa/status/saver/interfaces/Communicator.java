package com.beltaro.wa.status.saver.interfaces;

/**
 * Implemented by the hosting activity. VideoFragment calls respond() after each save.
 */
public interface Communicator {
    void respond();
}
