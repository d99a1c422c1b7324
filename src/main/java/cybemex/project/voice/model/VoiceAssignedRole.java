/*
 * Carries a role string and an int duration for an assigned role; both start as an empty string
 * and zero, so a fresh instance has no null role.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;

public class VoiceAssignedRole implements KeepAttr, Serializable {
    public String role = "";//角色
    public int duration = 0;//持续时间（截止）

    @Override
    public String toString() {
        return "VoiceAssignedRole{" +
                "role='" + role + '\'' +
                ", duration=" + duration +
                '}';
    }
}
