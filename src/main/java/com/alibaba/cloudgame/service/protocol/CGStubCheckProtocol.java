package com.alibaba.cloudgame.service.protocol;

/**
 * A checker that is handed each call by name with its arguments.
 */
public interface CGStubCheckProtocol {
    Object proxy(String method, Object... args);
}
