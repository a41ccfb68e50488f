/*
 * Hibernate data access for actions, their action rules (per network or with no network) and
 * per-action rule defaults, all run on the session from getSession(). Reads use session get, HQL
 * through findHibernate with positional parameters, or Criteria. Writes go straight to session
 * save, merge, update or delete. Each save re-reads the new row by the identifier that save
 * returns. No method here flushes or commits.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.ActionRuleDefault;
import at.cdes.bo.data.role.CDESAction;
import at.cdes.db.dao.ActionDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hibernate.criterion.Restrictions;

public class ActionDAOHibernate extends HibernateDaoSupport implements
		ActionDAO
{
	@Override
	public CDESAction get(final Integer id)
	{
		return (CDESAction) getSession().get(CDESAction.class, id);
	}

	@Override
	public CDESAction get(final String name)
	{
		// Nothing here makes names unique, so the first row of an unordered result is returned,
		// and null when no action has the name.
		List actions = findHibernate(" from CDESAction where name = ?", name);

		if (actions == null || actions.isEmpty())
		{
			return null;
		} else
		{
			return (CDESAction) (actions.get(0));
		}

	}

	@Override
	public List<CDESAction> getAll()
	{
		return loadAllHibernate(CDESAction.class);
	}

	// get all ActionRules related to an action
	@Override
	public List<ActionRule> getActionRules(final Integer actionId,
			final Integer networkId)
	{
		if (actionId == null)
		{
			// returns an empty list instead of null, makes it safer
			return new ArrayList<ActionRule>();
		}
		// A null network id selects rules whose network is unset rather than comparing network.id
		// with null.
		if (networkId == null)
		{
			return findHibernate(
					"from ActionRule where network is null and action.id = ?",
					actionId);
		} else
		{
			return findHibernate(
					"from ActionRule where network.id = ? and action.id = ?",
					networkId, actionId);
		}

	}

	@Override
	public List<ActionRule> getActionRules(final Network network,
			final boolean allWithNetworkReference)
	{
		if (network != null)
		{
			return findHibernate("from ActionRule where network.id = ?",
					network.getId());
		} else
		{
			// With no network given, the flag picks between one rule per action among rules
			// outside destination contexts 1 and 20, and only the rules that have no network.
			if (allWithNetworkReference)
			{
				// rules whose destination context is neither 1 nor 20, one per action
				List<ActionRule> found = findHibernate(
						"from ActionRule where destinationContext.id != ? and destinationContext.id != ?",
						Integer.valueOf(1), Integer.valueOf(20));

				// Keyed by action id, so a later rule overwrites an earlier one: rules R1 and R2
				// for action 5 and R3 for action 7 leave R2 and R3, in HashMap order rather than
				// query order.
				HashMap<Integer, ActionRule> distinct = new HashMap<Integer, ActionRule>();

				for (ActionRule es : found)
				{
					distinct.put(es.getAction().getId(), es);
				}

				return new ArrayList<ActionRule>(distinct.values());
			} else
			{
				return findHibernate("from ActionRule where network is null");
			}
		}
	}

	@Override
	public CDESAction save(final CDESAction action)
	{
		// The identifier from save is cast to Integer, and get then returns the instance the
		// session holds for it.
		return get((Integer) (getSession().save(action)));
	}

	@Override
	public CDESAction merge(CDESAction action) {
		// The caller's object stays detached after merge; only the returned managed copy is
		// tracked.
		action =  (CDESAction) getSession().merge(action);
		return action;
	}
	
	@Override
	public void delete(final CDESAction action)
	{
		getSession().delete(action);
	}

	@Override
	public ActionRule getRule(final Integer id)
	{
		return (ActionRule) getSession().get(ActionRule.class, id);
	}

	@Override
	public ActionRule merge(final ActionRule action)
	{
		return (ActionRule) getSession().merge(action);
	}

	@Override
	public ActionRule save(final ActionRule action)
	{
		return getRule((Integer) (getSession().save(action)));
	}

	@Override
	public void delete(final ActionRule rule)
	{
		getSession().delete(rule);
	}

	@Override
	public ActionRuleDefault getActionRuleDefault(final Integer id)
	{
		return (ActionRuleDefault) getSession().get(ActionRuleDefault.class, id);
	}

	@Override
	public ActionRuleDefault save(final ActionRuleDefault rule)
	{
		return getActionRuleDefault((Integer) (getSession().save(rule)));
	}

	@Override
	public ActionRuleDefault merge(ActionRuleDefault rule) {
		return (ActionRuleDefault)getSession().merge(rule);
	}
	
	@Override
	public void delete(final ActionRuleDefault rule)
	{
		getSession().delete(rule);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getAllActionRuleDefaults()
	{
		return loadAllHibernate(ActionRuleDefault.class);
	}

	@Override
	public ActionRuleDefault getActionRuleDefaultByAction(Integer actionId)
	{
		// Joins the action association and restricts it by id; if several defaults share the
		// action, only the first is returned.
		List<ActionRuleDefault> rules = getSession()
				.createCriteria(ActionRuleDefault.class)
				.createCriteria("action").add(Restrictions.idEq(actionId))
				.list();
		
		if (rules != null && rules.size() > 0)
			return rules.get(0);
		else
			return null;
	}

	@Override
	public ActionRule update(ActionRule rule)
	{
		// Unlike merge, update reattaches and returns the given instance itself, and fails if the
		// session already holds another instance with that id.
		getSession().update(rule);
		return rule;
	}

}
