/*
 * Bundles one Project with the side data an export carries alongside it, each held in a separate
 * list and set or read through plain accessors. No equals or hashCode is defined, so two instances
 * are equal only when they are the same object.
 */
package at.cdes.bo.data.project;

import java.util.List;

/**
 * A project together with the data outside it that an export needs: actions and their rules,
 * attachments, original document and plot orders, digest calculator types and labels. Not
 * persistent.
 */
public class ProjectExport {

	private Project project;
	/**
	 * These lists are raw, so element types are not checked at compile time; whoever fills a list
	 * decides what it holds, and each getter returns null until its setter has run.
	 */
	private List actions;
	private List actionRules;
	private List attachments;
	private List originalDocOrders;
	private List digestCalculatorTypes;
	private List plottOrders;
	private List labels;

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public List getActions() {
		return actions;
	}

	public void setActions(List actions) {
		this.actions = actions;
	}

	public List getActionRules() {
		return actionRules;
	}

	public void setActionRules(List actionRules) {
		this.actionRules = actionRules;
	}

	public List getAttachments() {
		return attachments;
	}

	public void setAttachments(List attachments) {
		this.attachments = attachments;
	}

	public List getOriginalDocOrders() {
		return originalDocOrders;
	}

	public void setOriginalDocOrders(List originalDocOrders) {
		this.originalDocOrders = originalDocOrders;
	}

	public List getDigestCalculatorTypes() {
		return digestCalculatorTypes;
	}

	public void setDigestCalculatorTypes(List digestCalculatorTypes) {
		this.digestCalculatorTypes = digestCalculatorTypes;
	}

	public List getPlottOrders() {
		return plottOrders;
	}

	public void setPlottOrders(List plottOrders) {
		this.plottOrders = plottOrders;
	}

	public List getLabels() {
		return labels;
	}

	public void setLabels(List labels) {
		this.labels = labels;
	}
}
