/*
 * Receives one yes/no result from a channel matching check.
 */
package com.peltanor.service.listener;

public interface ChannelMatcherListener {

    void onMatch(boolean match);

}
