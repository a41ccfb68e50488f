package at.cdes.api.service;

import at.cdes.api.dto.StatutoryDuty;

import java.util.List;

/**
 * Services of the GUI backend that the server delegates to.
 */
public interface GwtDelegateService {

	public List<StatutoryDuty> getStatutoryDutiesByNetworkId(Integer networkId);
}
