package cybemex.project.common.model;

import java.io.Serializable;

/**
 * 用于 EnterRoomUserItem 中可序列化的空对象
 */
public class SerializableObject implements Serializable {
}
