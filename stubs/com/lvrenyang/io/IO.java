// Stand-in for the connection class of the lvrenyang label printer SDK (com.lvrenyang.io), not
// served by any registry: it only tracks whether the connection is open; no device is reached.
package com.lvrenyang.io;

public class IO {

    private volatile boolean opened;

    /** Opens the connection; returns whether it is open. */
    public boolean Open() {
        opened = true;
        return true;
    }

    public void Close() {
        opened = false;
    }

    public boolean IsOpened() {
        return opened;
    }
}
