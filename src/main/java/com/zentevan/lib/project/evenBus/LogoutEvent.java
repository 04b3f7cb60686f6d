/*
 * Holds no data; receiving this type is itself the signal.
 */
package com.zentevan.lib.project.evenBus;

public class LogoutEvent {
}
