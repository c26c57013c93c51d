package com.alibaba.cloudgame.service.protocol;

/**
 * Facts about the running game that the host supplies.
 */
public interface CGGameInfoProtocol {
    /** The host that network-access checks reach. */
    String getPingHost();
}
