/*
 * Serializable pair of project participants: the one who signed and the one signed for. The
 * accessors are named signer and signedFor, while the fields are named participant and
 * mainParticipant; each pair refers to the same two values.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class SignerDTO
implements
        Serializable {
    private static final long serialVersionUID = -7114749215551513595L;
    private ProjectParticipantDTO participant;
    /**
     * May be null; VersionStatementDTO checks it before reading the names of the responsible
     * participant.
     */
    private ProjectParticipantDTO mainParticipant;

    public SignerDTO() {}

    public SignerDTO(ProjectParticipantDTO participant, ProjectParticipantDTO mainParticipant) {
        this.participant = participant;
        this.mainParticipant = mainParticipant;
    }

    public ProjectParticipantDTO getSigner() {
        return this.participant;
    }

    public ProjectParticipantDTO getSignedFor() {
        return this.mainParticipant;
    }

    public void setSigner(ProjectParticipantDTO signer) {
        this.participant = signer;
    }

    public void setSignedFor(ProjectParticipantDTO signedFor) {
        this.mainParticipant = signedFor;
    }

}
