package at.cdes.db.dao;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.ActionRuleDefault;
import at.cdes.bo.data.role.CDESAction;

import java.util.List;

/**
 * Saving, merging and deleting methods for
 * the Action, ActionRule and ActionRuleDefault class.
 */
public interface
ActionDAO
{   
    /**
     * Actions can be looked up by numeric ID or by name. A bare null literal matches both
     * overloads and does not compile, so pass a typed variable.
     */
    public CDESAction get( Integer actionid );

    /**
     * The static type of the argument picks this overload. A String means lookup by action name.
     */
    public CDESAction get( String actionname );

    public ActionRule
    getRule( Integer actionruleid );

    public List<CDESAction>
    getAll();

    /**
     * Get all ActionRules of an action in a network.
     *
     * @param actionId
     * ID of an action.
     * @param networkid
     * ID of a network.
     * @return
     * Return all matching ActionRules.
     */
    public List<ActionRule>
    getActionRules( Integer actionId,
                    Integer networkid );


    /**
     * Get all authorized organisation persons
     * on the specific network.
     *
     * @param n
     * Pass the specific network.
     * @param allWithNetworkReference
     * Without a network: whether the rules with a network reference
     * (one per action) are wanted instead of those without.
     * @return
     * Persons authorized for the specific
     * network.
     */
    public List<ActionRule>
    getActionRules( Network n,
                    boolean allWithNetworkReference );

    /**
     * save, merge, update and delete are overloaded across CDESAction, ActionRule and
     * ActionRuleDefault. The declared type of the argument, not its runtime class, picks which one
     * is called.
     */
    public
    CDESAction
    save( CDESAction a );
    
    public ActionRule
    save( ActionRule actionRule );

    public
    CDESAction
    merge( CDESAction a );

    public ActionRule
    merge( ActionRule actionRule );

    public
    void
    delete( CDESAction a );

    public
    void
    delete( ActionRule ar );

    public
    ActionRule
    update( ActionRule actionRule );

    /**
     * The element type is not fixed by this signature, so callers cast each element themselves.
     */
    public List
    getAllActionRuleDefaults();

    public ActionRuleDefault
    getActionRuleDefault( Integer id );

    public ActionRuleDefault
    save( ActionRuleDefault actionRuleDefault );

    public ActionRuleDefault
    merge( ActionRuleDefault actionRuleDefault );

    public
    void
    delete( ActionRuleDefault actionRuleDefault );

    /**
     * Get the {@link at.cdes.bo.data.role.ActionRuleDefault}s by
     * the {@link CDESAction} id.
     *
     * @param actionId
     * @return
     */
    public ActionRuleDefault
    getActionRuleDefaultByAction( Integer actionId );
}
