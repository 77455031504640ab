package com.inet.shared.statistics.server.webinterface.handler;

import com.inet.remote.gui.angular.ServiceMethod;

/**
 * Abstract service method for the extensions.
 *
 * @param <INPUT> some POJO representing an input
 * @param <OUTPUT> some POJO representing an output.
 */
public abstract class StatisticsServiceMethod<INPUT, OUTPUT> extends ServiceMethod<INPUT, OUTPUT> {

    @Override
    public short getMethodType() {
        // The same value is used for every statistics handler that extends this class.
        return 1;
    }
}
