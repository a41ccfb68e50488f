/*
 * Declares the single entry point that runs an action-rule update pass.
 */
package at.cdes.db.masterdata;

public interface IActionRuleUpdater {
    public void startUpdate();
}
