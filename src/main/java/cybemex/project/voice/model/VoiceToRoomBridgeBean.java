/*
 * Bundles an EnterRoomResult with two flags; the two-argument constructor leaves
 * isNeedHandleOverMaster false, while the three-argument one sets all three fields.
 */
package cybemex.project.voice.model;

import com.garteria.transport.Transportable;
import com.core.contract.KeepAttr;

import cybemex.project.common.model.EnterRoomResult;

public class VoiceToRoomBridgeBean implements Transportable, KeepAttr {
    public EnterRoomResult result;
    public boolean isFromSW;
    public boolean isNeedHandleOverMaster;

    /**
     * Same as the three-argument form called with isNeedHandleOverMaster false.
     */
    public VoiceToRoomBridgeBean(EnterRoomResult result, boolean isFromSW) {
        this.result = result;
        this.isFromSW = isFromSW;
        this.isNeedHandleOverMaster = false;
    }

    public VoiceToRoomBridgeBean(EnterRoomResult result, boolean isFromSW, boolean isNeedHandleOverMaster) {
        this.result = result;
        this.isFromSW = isFromSW;
        this.isNeedHandleOverMaster = isNeedHandleOverMaster;
    }

}
