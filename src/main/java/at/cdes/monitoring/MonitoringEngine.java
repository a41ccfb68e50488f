/*
 * Two-step lifecycle contract, init and uninit, each able to fail with MonitoringException.
 */
package at.cdes.monitoring;

public interface MonitoringEngine {

	public void init() throws MonitoringException;
	
	public void uninit()  throws MonitoringException;
}
