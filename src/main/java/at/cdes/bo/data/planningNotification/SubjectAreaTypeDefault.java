/*
 * Extends MasterData with a single NetworkType reference behind a plain getter and setter; it
 * stays null until setNetworkType is called.
 */
package at.cdes.bo.data.planningNotification;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.NetworkType;

public class SubjectAreaTypeDefault extends MasterData implements CdesDataObject {
    static final long serialVersionUID = 1L;

    private NetworkType networkType;

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }
}
