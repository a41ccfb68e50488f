package at.cdes.controller.actionhandler;

import at.cdes.api.dto.StatutoryDuty;
import at.cdes.api.service.GwtDelegateService;
import at.cdes.bo.data.planningNotification.StatutoryDutyType;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.PlanningNotificationMasterDataDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * The statutory duties of a network are its statutory duty types from the planning notification
 * master data.
 */
public class GwtDelegateServiceImpl implements GwtDelegateService {

	private NetworkDAO networkDAO;
	private PlanningNotificationMasterDataDAO planningNotificationMasterDataDAO;

	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}

	public void setPlanningNotificationMasterDataDAO(PlanningNotificationMasterDataDAO planningNotificationMasterDataDAO) {
		this.planningNotificationMasterDataDAO = planningNotificationMasterDataDAO;
	}

	/**
	 * Without a network there are no statutory duties, and the list is empty.
	 */
	@Override
	public List<StatutoryDuty> getStatutoryDutiesByNetworkId(Integer networkId) {
		List<StatutoryDuty> ret = new ArrayList<StatutoryDuty>();
		if (networkId == null)
			return ret;
		for (Object o : planningNotificationMasterDataDAO.getStatutoryDutyTypesByNetwork(networkDAO.get(networkId))) {
			StatutoryDutyType type = (StatutoryDutyType) o;
			StatutoryDuty duty = new StatutoryDuty();
			duty.setId(type.getId().longValue());
			duty.setName(type.getName());
			duty.setNetworkId(networkId.longValue());
			ret.add(duty);
		}
		return ret;
	}
}
