/*
 * Carries one pushed command value, set once when built and read with getCmd.
 */
package com.zentevan.lib.project.evenBus;

/**
 * A pushed command, one of ClassType's GCM_CMD_* bits.
 */
public class GcmEvent {
	int cmd;

	public GcmEvent(int cmd) {
		this.cmd = cmd;
	}

	public int getCmd() {
		return cmd;
	}
}
