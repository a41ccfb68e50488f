/*
 * Serializable version statement that also acts as a ReviewHistoryEntry. It stores a type code,
 * id, comment, node name, result date, signer, result option and realm, and derives the entry's
 * display strings from them. The interface getters turn a missing signer, signed-for participant,
 * realm or result option into an empty string. getNodeName and getDate return the stored values
 * unchanged, and getDate and getResultDate read the same field.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

public class VersionStatementDTO implements ReviewHistoryEntry, Serializable {
    
    private static final long serialVersionUID = 3542545445063625895L;
    
    /**
     * Codes for the type field; the constructors and setType accept any int and do not limit it to
     * these two.
     */
    public static final int CELL_CONNECTION_STATEMENT = 0;
    public static final int REVIEW_CYCLE_ENTRY_STATEMENT = 1;
    private int type;
    private Integer id;
    private String comment;
    private String nodeName;
    private Date resultDate;
    private SignerDTO signer;
    private ReviewCycleResultOptionDTO resultOption;
    private RealmDTO realm;
    
    /**
     * Private no-argument constructor; code outside this class must supply a type to create an
     * instance.
     */
    private VersionStatementDTO() {
    }
    
    public VersionStatementDTO(int type) {
        this.type = type;
    }
    
    /**
     * Sets the type through the one-argument constructor, then assigns the rest; the signer goes
     * through setSigner, which only stores the reference.
     */
    public VersionStatementDTO(int type, Integer id, String comment, String nodeName,
                               Date resultDate, SignerDTO signer, ReviewCycleResultOptionDTO resultOption,
                               RealmDTO realm) {
        this(type);
        this.id = id;
        this.comment = comment;
        this.nodeName = nodeName;
        this.resultDate = resultDate;
        this.setSigner(signer);
        this.resultOption = resultOption;
        this.realm = realm;
    }
    
    public Integer getId() {
        return id;
    }
    
    @Override
    public String getComment() {
        return comment;
    }
    
    public ReviewCycleResultOptionDTO getResultOption() {
        return resultOption;
    }
    
    public RealmDTO getRealm() {
        return realm;
    }
    
    public void setId(Integer id) {
        this.id = id;
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setResultOption(ReviewCycleResultOptionDTO resultOption) {
        this.resultOption = resultOption;
    }

    public void setRealm(RealmDTO realm) {
        this.realm = realm;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public int getType() {
        return this.type;
    }
    
    public void setResultDate(Date resultDate) {
        this.resultDate = resultDate;
    }
    
    public Date getResultDate() {
        return resultDate;
    }
    
    public void setSigner(SignerDTO signer) {
        this.signer = signer;
    }
    
    public SignerDTO getSigner() {
        return signer;
    }

    @Override
    public Date getDate() {
        return this.resultDate;
    }

    @Override
    public String getIssuerName() {
        // Empty string when no signer pair is stored; otherwise the common name of the signing
        // participant.
        return (this.signer != null) ? this.signer.getSigner().getCommonName() : "";
    }

    @Override
    public String getIssuerOrgName() {
        return (this.signer != null) ? this.signer.getSigner().getOrganisationName() : "";
    }

    @Override
    public String getRealmCode() {
        return (this.realm != null) ? this.realm.getCode() : "";
    }

    @Override
    public String getRealmName() {
        return (this.realm != null) ? this.realm.getName() : "";
    }

    @Override
    public String getResponsibleName() {
        // Needs both the signer pair and its signed-for participant; if either is missing the
        // result is an empty string.
        return (this.signer != null && this.signer.getSignedFor() != null) ? this.signer.getSignedFor().getCommonName() : "";
    }

    @Override
    public String getResponsibleOrgName() {
        return (this.signer != null && this.signer.getSignedFor() != null) ? this.signer.getSignedFor().getOrganisationName() : "";
    }

    @Override
    public String getResult() {
        // The result shown is the option's name, or an empty string when no option is set.
        return (this.resultOption != null) ? this.resultOption.getName() : "";
    }

    @Override
    public String getNodeName() {
        // Returned as stored, so it can be null, unlike the other interface strings, which fall
        // back to empty.
        return this.nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
}
