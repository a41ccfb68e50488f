/*
 * Serializable record of a version statement: the planner, an optional proxy planner name, the
 * realm as two plain strings, a date, a comment and a result. It has the same shape as the
 * reviewer record in this package, except that the realm is held as separate strings rather than
 * as a realm object. Every field may be null. The empty constructor leaves all of them unset for
 * the setters to fill one at a time, and the seven-argument constructor assigns them without
 * checks.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

public class ReviewHistoryVersionStatementDTO implements Serializable {

    private static final long serialVersionUID = -6887947004110395280L;

    private String plannerName;
    private String plannerProxyName;
    /**
     * Realm kept as a string next to realmName; the two are set independently and nothing keeps
     * them consistent.
     */
    private String realm;
    private String realmName;
    private Date date;
    private String comment;
    private String result;
    
    public ReviewHistoryVersionStatementDTO() {}

    public ReviewHistoryVersionStatementDTO(String plannerName,
                                            String plannerProxyName,
                                            String realm,
                                            String realmName,
                                            Date date,
                                            String comment,
                                            String result) {
        this.plannerName = plannerName;
        this.plannerProxyName = plannerProxyName;
        this.realm = realm;
        this.realmName = realmName;
        this.date = date;
        this.comment = comment;
        this.result = result;
    }

    public String getPlannerName() {
        return plannerName;
    }

    public String getPlannerProxyName() {
        return plannerProxyName;
    }

    public String getRealm() {
        return realm;
    }

    public String getRealmName() {
        return realmName;
    }

    public Date getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public String getResult() {
        return result;
    }

    public void setPlannerName(String plannerName) {
        this.plannerName = plannerName;
    }

    public void setPlannerProxyName(String plannerProxyName) {
        this.plannerProxyName = plannerProxyName;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setRealmName(String realmName) {
        this.realmName = realmName;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
