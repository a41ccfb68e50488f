package at.cdes.api.dto;

import java.io.Serializable;

/**
 * A statutory duty a planning notification order can be subject to.
 */
public class StatutoryDuty implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	/**
	 * Null for a statutory duty that belongs to no network.
	 */
	private Long networkId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getNetworkId() {
		return networkId;
	}

	public void setNetworkId(Long networkId) {
		this.networkId = networkId;
	}
}
