/*
 * Provides Hibernate persistence for workflow entities and planning notification orders, plus
 * three filtered searches. The simple create, read, update and delete methods work on the session
 * from getSession, and each save reads the stored row back by its generated id. The task search
 * and the order search turn an OrderFilterDTO into restrictions on joined Criteria, and both use
 * getDisjunction for text fields with several words. The order search can also narrow its result
 * again in memory. The planning notification search filters by network and project in the database
 * and leaves all other filtering to PlanningNotificationFilterEvaluationHelper.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.meta.PlanningNotificationMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationTextMetaInformation;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.workflow.WorkflowEntity;
import at.cdes.bo.data.workflow.WorkflowToken;
import at.cdes.controller.helper.PlanningNotificationFilterEvaluationHelper;
import at.cdes.db.dao.WorkflowEntityDAO;
import at.cdes.hibernate.HibernateDaoSupport;
import at.cdes.oldGwtDto.OrderFilterDTO;
import at.cdes.oldGwtDto.PNFilterDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for interacting with hibernate to retrieve and perform certain queries.
 * 
 */
public class WorkflowEntityDAOHibernate extends HibernateDaoSupport implements WorkflowEntityDAO {

	/**
	 * Used only by getPlanningNotifications, to log how many rows there are before and after
	 * filtering.
	 */
	private static final Logger log = LoggerFactory.getLogger(WorkflowEntityDAOHibernate.class);

	@Override
	public WorkflowEntity get(Integer workflowEntityId) {
		// Session.get returns null when no row has this id.
		return (WorkflowEntity) getSession().get(WorkflowEntity.class, workflowEntityId);
	}

	@Override
	public WorkflowEntity save(WorkflowEntity workflowEntity) {
		// save returns the generated identifier. It is cast to Integer and passed to get, so the
		// caller receives the instance the session now manages.
		return get((Integer) getSession().save(workflowEntity));
	}

	@Override
	public WorkflowEntity update(WorkflowEntity workflowEntity) {
		// update reattaches this very instance, so the argument itself is returned. Hibernate
		// rejects this if the session already holds another instance with the same id; merge below
		// copies the state instead.
		getSession().update(workflowEntity);
		return workflowEntity;
	}

	@Override
	public WorkflowEntity merge(WorkflowEntity workflowEntity) {
		// merge copies the argument's state onto the session's managed instance and returns that
		// instance; the argument stays detached.
		return (WorkflowEntity) getSession().merge(workflowEntity);
	}

	@Override
	public void delete(WorkflowEntity workflowEntity) {
		getSession().delete(workflowEntity);
	}

	@Override
	public PlanningNotificationOrder getPlanningNotificationOrder(Integer planningNotificationOrderId) {
		// Returns null when no order has this id.
		PlanningNotificationOrder pnOrder = (PlanningNotificationOrder) getSession().get(
				PlanningNotificationOrder.class, planningNotificationOrderId);
		return pnOrder;
	}

	@Override
	public PlanningNotificationOrder updatePlanningNotificationOrder(PlanningNotificationOrder planningNotificationOrder) {
		// Returns the managed copy that merge produces, not the argument.
		return (PlanningNotificationOrder) getSession().merge(planningNotificationOrder);
	}

	@Override
	public PlanningNotificationOrder savePlanningNotificationOrder(PlanningNotificationOrder planningNotificationOrder) {
		// Uses the same save-then-reload pattern as save, so the returned order is the session's
		// persistent instance.
		return getPlanningNotificationOrder((Integer) getSession().save(planningNotificationOrder));
	}

	// Matches the field against the tokens in any order
	private Disjunction getDisjunction(String[] tokens, String field) {
		// Builds one AND of LIKE '%token%' tests, so the field must contain every token as a
		// substring, wherever it sits. For the tokens north and gate, 'gate north' matches but
		// 'north' alone does not.
		Conjunction conj = Restrictions.conjunction();
		for (String token : tokens) {
			conj.add(Restrictions.like(field, "%" + token + "%"));
		}
		// The conjunction is wrapped in a disjunction with this single member, so it matches
		// exactly what the conjunction matches.
		Disjunction disj = Restrictions.disjunction();
		disj.add(conj);
		return disj;

	}

	@Override
	public List<WorkflowToken> getPlanningNotificationTasksByFilter(OrderFilterDTO filter, Integer organisationPersonId) {
		// Returns the workflow tokens whose owner position belongs to the given organisation
		// person, then narrows them by the filter fields of the workflow's entities.
		Criteria criteria = getSession().createCriteria(WorkflowToken.class);
		// The joins below go through collections, so one token can come back once for each
		// matching row; the distinct root transformer keeps one copy of each token.
		criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		Criteria criteriaOwner = criteria.createCriteria("owner");
		// Joins owner, workflowNode, workflow and workflowEntities. Every filter restriction below
		// is added to this join, so a token is kept when at least one entity of its workflow meets
		// all of them together.
		Criteria criteriaWorkflowEntities = criteriaOwner.createCriteria("workflowNode").createCriteria("workflow")
				.createCriteria("workflowEntities");
		Criteria criteriaProjectParticipation = criteriaOwner.createCriteria("projectParticipation");
		Criteria criteriaProjectParticipants = criteriaProjectParticipation.createCriteria("projectParticipants");
		Criteria criteriaOrganisationPerson = criteriaProjectParticipants.createCriteria("organisationPerson");
		// The person restriction is applied even when filter is null.
		criteriaOrganisationPerson.add(Restrictions.idEq(organisationPersonId));

		if (filter != null) {
			if (filter.getPlanningNotificationOrderText() != null && filter.getPlanningNotificationOrderText().length() > 0) {
				// The text is split on single spaces. Text without a space gives one token and
				// takes the plain LIKE branch. Two spaces in a row give an empty token, whose '%%'
				// pattern matches any non-null value.
				String[] tokens = filter.getPlanningNotificationOrderText().split(" ");
				if (tokens.length > 1) {
					criteriaWorkflowEntities.add(getDisjunction(tokens, "text"));
				} else {
					criteriaWorkflowEntities
							.add(Restrictions.like("text", "%" + filter.getPlanningNotificationOrderText() + "%"));
				}
			}

			// Uses the same token rule as the order text, applied to documentPosition; the
			// inspector filter below does the same with authorizedInspector.
			if (filter.getPointPage() != null && filter.getPointPage().length() > 0) {
				String[] tokens = filter.getPointPage().split(" ");
				if (tokens.length > 1) {
					criteriaWorkflowEntities.add(getDisjunction(tokens, "documentPosition"));
				} else {
					criteriaWorkflowEntities.add(Restrictions.like("documentPosition", "%" + filter.getPointPage() + "%"));
				}
			}

			if (filter.getAuthorizedInspector() != null && filter.getAuthorizedInspector().length() > 0) {
				String[] tokens = filter.getAuthorizedInspector().split(" ");
				if (tokens.length > 1) {
					criteriaWorkflowEntities.add(getDisjunction(tokens, "authorizedInspector"));
				} else {
					criteriaWorkflowEntities.add(Restrictions.like("authorizedInspector",
							"%" + filter.getAuthorizedInspector() + "%"));
				}

			}

			if (filter.getStatutoryDuty() != null) {
				criteriaWorkflowEntities.add(Restrictions.eq("statutoryDuty", filter.getStatutoryDuty()));
			}

			// The range is applied only when both bounds are set; a single bound is ignored here.
			// Both ends are inclusive under between.
			if (filter.getDueDateStart() != null && filter.getDueDateEnd() != null) {
				Calendar start = new GregorianCalendar();
				Calendar end = new GregorianCalendar();

				start.setTime(filter.getDueDateStart());
				end.setTime(filter.getDueDateEnd());

				// The bounds are passed as Calendar values holding the exact filter times, with no
				// widening to whole days.
				criteriaWorkflowEntities.add(Restrictions.between("dueDate", start, end));
			}

			if (filter.getStatus() != null && filter.getStatus().length() > 0) {
				// The status text nicht initiiert selects entities that have no status. Any other
				// text joins the status entity and compares its name with LIKE, so text without
				// wildcards must equal a status name.
				if (filter.getStatus().equals("nicht initiiert")) {
					criteriaWorkflowEntities.add(Restrictions.isNull("status"));
				} else {
					criteriaWorkflowEntities.createCriteria("status").add(Restrictions.like("name", filter.getStatus()));
				}

			}

		}

		return criteria.list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PlanningNotificationOrder> getPlanningNotificationOrders(OrderFilterDTO filter) {

		// Searches orders in four stages: project and token restrictions on the joined planning
		// notification, scalar filters on the order itself, an optional due date join through
		// workflow positions, and a final in-memory token check.
		Criteria criteria = getSession().createCriteria(PlanningNotificationOrder.class);
		Criteria planningNotificationCrit = criteria.createCriteria("planningNotification");

		// A project id of 0 counts as no project, so no associatedProjects join is made.
		if (filter != null && filter.getProjectId() != null && filter.getProjectId() != 0) {
			planningNotificationCrit.createCriteria("associatedProjects").add(Restrictions.idEq(filter.getProjectId()));
		}

		if (filter != null && PlanningNotificationFilterEvaluationHelper.isToFilter(filter.getPlanningNotification())) {
			// The title or a text meta information must contain one of the selected values; the
			// in-memory pass below filters the result again.
			Disjunction anyToken = Restrictions.disjunction();
			// Each token adds two alternatives: a case-insensitive match on the title, and an id
			// match against a subquery of text meta information rows whose value contains the
			// token.
			for (String token : filter.getPlanningNotification()) {
				anyToken.add(Restrictions.ilike("title", "%" + token + "%"));
				anyToken.add(Subqueries.propertyIn("id", DetachedCriteria.forClass(PlanningNotificationTextMetaInformation.class)
						.add(Restrictions.ilike("value", "%" + token + "%")).setProjection(Projections.property("planningNotification.id"))));
			}
			planningNotificationCrit.add(anyToken);
		}

		if (filter != null) {
			if (filter.getNetworkId() != null) {
				planningNotificationCrit.createCriteria("network").add(Restrictions.idEq(filter.getNetworkId()));
			}

			if (filter.getSerialNumber() != null && filter.getSerialNumber().length() > 0) {
				// A serial number that does not parse as a long adds no restriction, so the search
				// runs as if the field were empty.
				try {
					Long serial = Long.valueOf(filter.getSerialNumber());
					criteria.add(Restrictions.like("serialNumber", serial));
				} catch (Exception e) {
				}

			}
			if (filter.getPlanningNotificationOrderText() != null && filter.getPlanningNotificationOrderText().length() > 0) {
				String[] tokens = filter.getPlanningNotificationOrderText().split(" ");
				if (tokens.length > 1) {
					criteria.add(getDisjunction(tokens, "text"));
				} else {
					criteria.add(Restrictions.like("text", "%" + filter.getPlanningNotificationOrderText() + "%"));
				}
			}

			if (filter.getPointPage() != null && filter.getPointPage().length() > 0) {
				String[] tokens = filter.getPointPage().split(" ");
				if (tokens.length > 1) {
					criteria.add(getDisjunction(tokens, "documentPosition"));
				} else {
					criteria.add(Restrictions.like("documentPosition", "%" + filter.getPointPage() + "%"));
				}
			}

			if (filter.getStatutoryDutyId() != null) {
				criteria.add(Restrictions.like("statutoryDutyId", filter.getStatutoryDutyId()));
			}

			if (filter.getAuthorizedInspector() != null && filter.getAuthorizedInspector().length() > 0) {
				String[] tokens = filter.getAuthorizedInspector().split(" ");
				if (tokens.length > 1) {
					criteria.add(getDisjunction(tokens, "authorizedInspector"));
				} else {
					criteria.add(Restrictions.like("authorizedInspector", "%" + filter.getAuthorizedInspector() + "%"));
				}
			}

			if (filter.getStatus() != null && filter.getStatus().length() > 0) {
				if (filter.getStatus().equals("nicht initiiert")) {
					criteria.add(Restrictions.isNull("status"));
				} else {
					criteria.createCriteria("status").add(Restrictions.like("name", filter.getStatus()));
				}

			}

			// Either bound alone turns on the date filter. The join reaches the positions of the
			// workflow's nodes, so an order matches when any one of its positions has a due date
			// in range.
			if (filter.getDueDateStart() != null || filter.getDueDateEnd() != null) {
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				Criteria positionCrit = criteria.createCriteria("workflow").createCriteria("workflowNodes")
						.createCriteria("workflowNodePositions");
				// Without the distinct root transformer, an order would appear once for each
				// matching position.
				criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
				if (filter.getDueDateStart() != null) {
					start.setTime(filter.getDueDateStart());
					// The bounds are widened to whole days: the start becomes 00:00:00 of its day
					// and the end 23:59:59 of its day. A range from one day to the same day
					// therefore covers that whole day.
					start.set(Calendar.HOUR_OF_DAY, 0);
					start.set(Calendar.MINUTE, 0);
					start.set(Calendar.SECOND, 0);
				}
				if (filter.getDueDateEnd() != null) {
					end.setTime(filter.getDueDateEnd());
					end.set(Calendar.HOUR_OF_DAY, 23);
					end.set(Calendar.MINUTE, 59);
					end.set(Calendar.SECOND, 59);
				}
				// A missing bound leaves its Calendar at the current time, but that value is not
				// used; each bound that is set becomes a between, ge or le restriction.
				if (filter.getDueDateStart() != null && filter.getDueDateEnd() != null) {
					positionCrit.add(Restrictions.between("dueDate", start.getTime(), end.getTime()));
				} else if (filter.getDueDateStart() != null) {
					positionCrit.add(Restrictions.ge("dueDate", start.getTime()));
				} else if (filter.getDueDateEnd() != null) {
					positionCrit.add(Restrictions.le("dueDate", end.getTime()));
				}
			}
			// Repeats the token test in Java on the loaded orders. An order is kept when its title
			// or one of its text meta values contains a token, ignoring case. Kept orders stay in
			// the order the query returned them.
			if (filter.getPlanningNotification() != null && filter.getPlanningNotification().size() > 0) {
				List<PlanningNotificationOrder> ret = new ArrayList<PlanningNotificationOrder>();
				List<PlanningNotificationOrder> orders = criteria.list();
				List<String> tokens = filter.getPlanningNotification();

				for (PlanningNotificationOrder order : orders) {
					boolean matched = false;
					Collection<PlanningNotificationMetaInformation> metaInfos = order.getPlanningNotification()
							.getPlanningNotificationMetaInformations().values();

					for (String token : tokens) {
						// A null title moves straight on to the meta information check for that
						// token.
						if (order.getPlanningNotification().getTitle() != null
								&& order.getPlanningNotification().getTitle().toLowerCase().contains(token.toLowerCase())) {
							matched = true;
							break;
						} else {
							for (PlanningNotificationMetaInformation metaInfo : metaInfos) {
								if (metaInfo instanceof PlanningNotificationTextMetaInformation) {
									if (((PlanningNotificationTextMetaInformation) metaInfo).getValue().toLowerCase()
											.contains(token.toLowerCase())) {
										matched = true;
										break;
									}
								}

							}
							// Stops at the first token that matches, since further tokens cannot
							// change the result.
							if (matched) {
								break;
							}
						}
					}

					if (matched) {
						ret.add(order);
					}

				}

				return ret;
			} else
				return criteria.list();

		} else {
			return criteria.list();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PlanningNotification> getPlanningNotifications(PNFilterDTO filter, Integer networkId) {
		log.info("Started getPlanningNotifications");
		// Without a network id the method returns null rather than an empty list, so callers must
		// check for null.
		if (networkId == null)
			return null;
		Criteria crit = getSession().createCriteria(PlanningNotification.class);

		if (networkId != null) {
			crit.createCriteria("network").add(Restrictions.idEq(networkId));
		}

		if (filter != null && filter.getProjectId() != null && filter.getProjectId() != 0) {
			crit.createCriteria("associatedProjects").add(Restrictions.idEq(filter.getProjectId()));
		}

		// Only the network and the project narrow the database query. The helper evaluates every
		// other PNFilterDTO field in memory over this full list.
		List<PlanningNotification> networkPlanningNotifications = crit.list();
		log.info("Finished with crit.list(), received [" + networkPlanningNotifications.size() + "] PlanningNotifications");
		List<PlanningNotification> filteredPlanningNotifications = PlanningNotificationFilterEvaluationHelper.filterPlanningNotifications(filter,
				networkPlanningNotifications);
		log.info("Filtered PlanningNotifications, remaining: [" + filteredPlanningNotifications.size() + "]");
		return filteredPlanningNotifications;

	}

	@Override
	public void delete(PlanningNotificationOrder planningNotificationOrder) {
		// This overload is chosen by the static type of the argument; it deletes orders, not
		// workflow entities.
		getSession().delete(planningNotificationOrder);
	}

}
