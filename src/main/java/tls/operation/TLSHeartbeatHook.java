package tls.operation;

/**
 * Called by CheckTLSThread right before and right after each heartbeat.
 */
public interface TLSHeartbeatHook {

	void heartbeatPreHook();

	void heartbeatPostHook();
}
