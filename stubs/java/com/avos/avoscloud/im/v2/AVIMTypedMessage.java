// Stand-in for the LeanCloud IM SDK's AVIMTypedMessage: the base of the rich message types.
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessage extends AVIMMessage {
}
