/*
 * Stand-in for the camera vendor's stream SDK (not served by any registry): a device's reply to
 * one command, its command number and its parameters. Written for this project from its callers.
 */
package com.jieli.lib.stream.beans;

import java.io.Serializable;

public class StateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String cmdNumber;
    private final String[] param;

    public StateInfo(String cmdNumber, String[] param) {
        this.cmdNumber = cmdNumber;
        this.param = param;
    }

    public String getCmdNumber() {
        return cmdNumber;
    }

    public String[] getParam() {
        return param;
    }
}
