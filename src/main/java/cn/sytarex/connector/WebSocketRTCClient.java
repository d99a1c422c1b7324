/*
 * Signaling client that joins a room over a WebSocket and relays WebRTC session descriptions, ICE
 * candidates and room control messages between the peer-connection code and the server. Outgoing
 * calls post their work onto one private handler thread, so the connection state, the channel and
 * the room fields change in order on that thread. connectToRoom must come first: it stores the
 * room and opens the channel. Once the socket reports connected, the client starts a heartbeat and
 * registers with an enter-room message. Incoming messages are dispatched by their action field
 * into SignalingEvents callbacks, and the room-info reply supplies the default connectorId used
 * whenever a caller passes -1.
 */
package cn.sytarex.connector;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.connect.model.Answer;
import cn.sytarex.connect.model.CloseVideo;
import cn.sytarex.connect.model.ConnectMessage;
import cn.sytarex.connect.model.DirectAnswer;
import cn.sytarex.connect.model.DirectOffer;
import cn.sytarex.connect.model.EnterRoom;
import cn.sytarex.connect.model.IceState;
import cn.sytarex.connect.model.MediaAnswer;
import cn.sytarex.connect.model.MediaOffer;
import cn.sytarex.connect.model.Message;
import cn.sytarex.connect.model.MultiVideoMap;
import cn.sytarex.connect.model.Mute;
import cn.sytarex.connect.model.MuteAll;
import cn.sytarex.connect.model.ReleasePeer;
import cn.sytarex.connect.model.RtcRoom;
import cn.sytarex.connect.model.ScreenShareMessage;
import cn.sytarex.connect.model.UserLeave;
import cn.sytarex.sdk.model.Broadcast;
import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Locale;

import org.appspot.apprtc.AppRTCClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * WebSocketRTCClient to connect with WebSocket server for peer-connection and room enter.
 */
public final class WebSocketRTCClient
		implements IWebSocketDefines, WebSocketEvents, AppRTCClient {
	/**
	 * Local view of the room state: the guarded send methods go through only while it is
	 * CONNECTED, and reportError moves it to ERROR once.
	 */
	private ConnectionState connectionState;
	private WebSocketChannelClient webSocketChannel;
	private Gson gson;
	private Handler handler;
	private SignalingEvents signalingEvents;
	/**
	 * Taken from the RoomInfo in connectToRoom and handed back with most SignalingEvents
	 * callbacks.
	 */
	private String roomId;
	/**
	 * Set by the constructor, then replaced by the self entry of the room-info reply.
	 */
	private User selfUser;
	private User toUserInfo;
	private List<User> userList;
	private RtcRoom rtcRoom;
	private RoomInfo roomInfo;
	/**
	 * Filled from the room-info reply; senders given connectorId -1 fall back to it, so before
	 * that reply they send the int default of 0.
	 */
	private int connectorId;
	/**
	 * This client's own id from the server's uuid message, compared against muteAll senders.
	 */
	private String uuid;
	private String serverUrl;
	private static final String TAG = "WebSocketRTCClient";

	private enum ConnectionState {
		NEW, CONNECTED, CLOSED, ERROR
	}

	/**
	 * Starts a dedicated HandlerThread whose looper runs all posted work one item at a time. Gson
	 * is built with HTML escaping off, so characters such as <, > and = in SDP text are sent as
	 * they are rather than as unicode escapes.
	 */
	public WebSocketRTCClient(SignalingEvents signalingEvents, User selfUser, String signaler) {
		this.signalingEvents = signalingEvents;
		connectionState = ConnectionState.NEW;
		gson = new GsonBuilder().disableHtmlEscaping().create();
		HandlerThread handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		this.selfUser = selfUser;
		this.serverUrl = signaler;
	}


	@Override
	public void connectToRoom(RoomInfo roomInfo) {
		this.roomInfo = roomInfo;
		roomId = roomInfo.getId();
		// The room is stored before the post, so the later startConnection and onConnected runs on
		// the handler thread see it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				startConnection(serverUrl);
			}
		});
	}

	@Override
	public void disconnectFromRoom() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				closeChannel();
				// Quitting the looper ends the handler thread, and later posts no longer run, so
				// this client cannot be reconnected afterwards.
				handler.getLooper().quit();
			}
		});
	}

	private void startConnection(String url) {
		connectionState = ConnectionState.NEW;
		// The state counts as CONNECTED as soon as connecting starts, so guarded sends are
		// accepted before the socket has opened.
		connectionState = ConnectionState.CONNECTED;
		// The channel shares this handler and reports its events to this object through
		// onConnected, onMessage, onClose and onError.
		webSocketChannel = new WebSocketChannelClient(handler, this);
		webSocketChannel.connect(url, null);
	}

	/**
	 * Sends an alive action 14.5 seconds after each previous one; each run schedules the next
	 * until the channel reports CLOSED, and onConnected starts the chain.
	 */
	private void startHeartbeat() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("action", "alive");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				webSocketChannel.send(object.toString());
				if (webSocketChannel.getState() != WebSocketChannelClient.WebSocketConnectionState.CLOSED) {
					startHeartbeat();
				}
			}
		}, 14500);
	}

	/**
	 * Sets CLOSED before disconnecting. webSocketChannel is still null when no connection was ever
	 * started, hence the check.
	 */
	private void closeChannel() {
		Log.d(TAG, "Disconnect. Room state: " + connectionState);
		connectionState = ConnectionState.CLOSED;
		if (webSocketChannel != null) {
			webSocketChannel.disconnect();
		}
	}

	/**
	 * Wraps the local SDP in a MediaOffer with the room and the self user. A connectorId of -1
	 * means the stored connector, e.g. -1 with a stored 7 sends 7, while 3 is sent as 3.
	 */
	@Override
	public void sendOfferSdp(final int connectorId, final SessionDescription sdp) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Outside CONNECTED the offer is not queued; it is dropped, and reportError raises
				// a channel error instead.
				if (connectionState != ConnectionState.CONNECTED) {
					reportError("Sending offer SDP in non connected state.");
					return;
				}
				MediaOffer offer =
						new MediaOffer(roomInfo, selfUser, sdp.type.canonicalForm(), sdp.description);
				if (connectorId == -1) {
					offer.setConnectorId(WebSocketRTCClient.this.connectorId);
				} else {
					offer.setConnectorId(connectorId);
				}
				webSocketChannel.send(offer.toJsonString(gson));
			}
		});
	}

	@Override
	public void mute(final boolean mute) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connectionState != ConnectionState.CONNECTED) {
					reportError("Sending offer SDP in non connected state.");
					return;
				}
				String msgStr = new Mute(mute).toJsonString(gson);
				webSocketChannel.send(msgStr);
			}
		});
	}

	@Override
	public void sendIceState(final PeerConnection.IceConnectionState iceConnectionState, final int connectorId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connectionState != ConnectionState.CONNECTED) {
					reportError("Sending offer SDP in non connected state.");
					return;
				}
				int realConnectorId;
				if (connectorId == -1) {
					realConnectorId = WebSocketRTCClient.this.connectorId;
				} else {
					realConnectorId = connectorId;
				}
				String iceState = iceConnectionState.toString().toLowerCase(Locale.ROOT);
				if (PeerConnection.IceConnectionState.CONNECTED == iceConnectionState) {
					iceState = "success";
				}
				String msgStr = new IceState(iceState, realConnectorId).toJsonString(gson);
				webSocketChannel.send(msgStr);
			}
		});
	}

	@Override
	public void muteAll(final boolean mute) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connectionState != ConnectionState.CONNECTED) {
					reportError("Sending offer SDP in non connected state.");
					return;
				}
				String msgStr = new MuteAll(mute).toJsonString(gson);
				webSocketChannel.send(msgStr);
			}
		});
	}

	/**
	 * Reuses the received message and renames its type to acceptShowComeUser before sending it
	 * back; any accept flag must already be set, as onMessage does.
	 */
	public void sendAcceptShowComeUser(final Message message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connectionState != ConnectionState.CONNECTED) {
					reportError("Sending offer SDP in non connected state.");
					return;
				}
				message.setType("acceptShowComeUser");
				String msgStr = message.toJsonString(gson);
				webSocketChannel.send(msgStr);
			}
		});
	}

	@Override
	public void sendCustomMessage(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connectionState == ConnectionState.CONNECTED) {
					try {
						webSocketChannel.send(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void closeVideo(final boolean bMute) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connectionState != ConnectionState.CONNECTED) {
					reportError("Sending offer SDP in non connected state.");
					return;
				}
				String msgStr = new CloseVideo(bMute).toJsonString(gson);
				webSocketChannel.send(msgStr);
			}
		});
	}

	@Override
	public void sendAnswerSdp(final int connectorId, final SessionDescription sdp) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connectionState != ConnectionState.CONNECTED) {
					reportError("Sending offer SDP in non connected state.");
					return;
				}
				DirectAnswer answer = new DirectAnswer(sdp.description);
				if (connectorId == -1) {
					answer.setConnectorId(WebSocketRTCClient.this.connectorId);
				} else {
					answer.setConnectorId(connectorId);
				}
				webSocketChannel.send(answer.toJsonString(gson));
			}
		});
	}

	/**
	 * Builds a message action of the given type whose data object holds the status, always
	 * addressed to the stored connectorId. It makes no state check and relies on startConnection
	 * having created the channel.
	 */
	public void sendStatusMessage(final int type, final String msgType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				JSONObject data = new JSONObject();
				try {
					object.put("action", "message");
					object.put("type", msgType);
					data.put("status", type);
					object.put("data", data);
					object.put("connectorId", connectorId);
				} catch (Exception e) {
				}
				webSocketChannel.send(object.toString());
			}
		});
	}

	@Override
	public void sendLocalIceCandidate(final int connectorId, final IceCandidate candidate) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendIceCandidate(connectorId, candidate);
			}
		});
	}

	@Override
	public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates) {
	}

	/**
	 * Copies the WebRTC candidate, with the room and self user, into the wire model of the same
	 * name. A connectorId of -1 selects the stored one.
	 */
	private void sendIceCandidate(int connectorId, IceCandidate iceCandidate) {
		cn.sytarex.connect.model.IceCandidate candidate = new cn.sytarex.connect.model.IceCandidate();
		candidate.setRoomInfo(roomInfo);
		candidate.setUserInfo(selfUser);
		candidate.setCandidate(iceCandidate);
		if (connectorId == -1) {
			candidate.setConnectorId(this.connectorId);
		} else {
			candidate.setConnectorId(connectorId);
		}
		String joinMsgstr = candidate.toJsonString(gson);
		webSocketChannel.send(joinMsgstr);
	}

	@Override
	public void onMessage(String msg) {
		if (webSocketChannel.getState() != WebSocketChannelClient.WebSocketConnectionState.REGISTERED) {
			Log.e(TAG, "Got WebSocket message in non registered state.");
			return;
		}
		Log.i("RTCMsg", "GetMessage :" + msg);
		try {
			JSONObject json = new JSONObject(msg);
			MsgType msgType = MsgType.getMsgType(json.optString("action"));
			if (msgType == null) return;

			switch (msgType) {
				case USER_LEAVE:
					UserLeave leaveUser = gson.fromJson(msg, UserLeave.class);
					signalingEvents.onUserLeave(roomId, leaveUser);
					break;
				// The server names the connector whose peer connection should be closed.
				case RELEASE_PEER:
					ReleasePeer releasePeer = gson.fromJson(msg, ReleasePeer.class);
					signalingEvents.onPeerClosed(releasePeer.getConnectorId());
					break;
				case JOIN_ROOM:
					EnterRoom join = gson.fromJson(msg, EnterRoom.class);
					signalingEvents.onUserJoined(roomId, join.getUserInfo());
					break;
				case ICE_CANDIDATE:
					cn.sytarex.connect.model.IceCandidate iceCandidate =
							gson.fromJson(msg, cn.sytarex.connect.model.IceCandidate.class);
					signalingEvents
							.onRemoteCandidate(iceCandidate.getConnectorId(), iceCandidate.getIceCandidate());
					break;
				// Server answers to this client's offers become remote ANSWER descriptions for the
				// named connector.
				case ANSWER:
					Answer answer = gson.fromJson(msg, Answer.class);
					SessionDescription sdp = new SessionDescription(
							SessionDescription.Type.ANSWER, answer.getSdpAnswer());
					signalingEvents.onRemoteDescription(answer.getConnectorId(), sdp);
					break;
				// Offers from another peer are applied as a remote OFFER for that connector.
				case DIRECT_OFFERS:
					DirectOffer directOffer = gson.fromJson(msg, DirectOffer.class);
					SessionDescription desc = new SessionDescription(
							SessionDescription.Type.OFFER, directOffer.offer.sdp);
					signalingEvents.onRemoteDescription(directOffer.getConnectorId(), desc);
					break;
				case MEDIA_ANSWER:
					MediaAnswer mediaAnswer = gson.fromJson(msg, MediaAnswer.class);
					SessionDescription sessionDescription = new SessionDescription(
							SessionDescription.Type.ANSWER, mediaAnswer.getSdpAnswer());
					signalingEvents.onRemoteDescription(mediaAnswer.getConnectorId(), sessionDescription);
					break;
				case CAN_START_BROADCAST:
					signalingEvents.canStartBroadcast();
					break;
				// TIP and MESSAGE share one branch that switches again on the type string; a type
				// matched by none of the checks has no effect.
				case TIP:
				case MESSAGE:
					String type = json.optString("type");
					// onEnterRoom fires only once a non-empty uuid arrives, and that value is kept
					// for the muteAll check below.
					if (TextUtils.equals("uuid", type)) {
						String uuid = json.optString("data");
						if (!TextUtils.isEmpty(uuid)) {
							this.uuid = uuid;
							signalingEvents.onEnterRoom(roomId, uuid);
						}
					} else if (TextUtils.equals("stateChange", type)) {
						Message m = gson.fromJson(msg, Message.class);
						Message.Data data = m.getData();
						String uuid = data.getUuid();
						boolean mute = data.getMute();
						boolean hasVideo = data.getVideo();
						signalingEvents.onChangeMuteStatus(roomId, uuid, mute, hasVideo);
					} else if (TextUtils.equals("muteAll", type)) {
						Message m = gson.fromJson(msg, Message.class);
						Message.Data data = m.getData();
						String muteUUid = data.getUuid();

						// A mute-all sent by this client itself, matched by uuid, or one that
						// unmutes, does not notify the app.
						if ((!TextUtils.equals(muteUUid, this.uuid)) && data.getMute()) {
							Message.UserInfo user = data.getUserInfo();
							String name = user.getName();
							signalingEvents.onMuteAll(roomId, name);
						}
					} else if (TextUtils.equals("canStartBroadcast", type)) {
						signalingEvents.canStartBroadcast();
					} else if (TextUtils.equals("connectInfo", type)) {
						ConnectMessage connectInfo = gson.fromJson(msg, ConnectMessage.class);
						signalingEvents.onConnectChanged(roomId, connectInfo);
					} else if (TextUtils.equals("screenShare", type)) {
						ScreenShareMessage screenShare = gson.fromJson(msg, ScreenShareMessage.class);
						signalingEvents.onShareScreen(roomId, screenShare);
					} else if (TextUtils.equals("showVideoMap", type)) {
						MultiVideoMap multiVideoMap = gson.fromJson(msg, MultiVideoMap.class);
						signalingEvents.onVideoPairInfo(roomId, multiVideoMap);
					} else if (TextUtils.equals("newShowComeUser", type)) {
						// With more than one user the message goes to the app, otherwise it is accepted here.
						Message m = gson.fromJson(msg, Message.class);
						if (m.getData().getUserCount() > 1) {
							signalingEvents.onCustomMessage(roomId, type, msg);
						} else {
							// For a single user, the accept flag is set on the received message,
							// which sendAcceptShowComeUser then posts back under its new type.
							m.getData().setAccept(true);
							sendAcceptShowComeUser(m);
						}
					} else if (TextUtils.equals("tip", type)) {
						Broadcast broadcast = gson.fromJson(msg, Broadcast.class);
						signalingEvents.onBroadcastReceived(roomId, broadcast.getMessage());
					}
					break;
				// The room-info reply sets the self user, the default connectorId and the peer
				// user. Sends that pass -1 reach the right connector only after it arrives.
				// Callbacks follow in this order: connected, user status, then user list.
				case ROOM_INFO:
					rtcRoom = gson.fromJson(msg, RtcRoom.class);
					selfUser = rtcRoom.getSelf();
					connectorId = rtcRoom.getConnectorId();
					toUserInfo = rtcRoom.getToUserInfo();
					signalingEvents.onConnectedToRoom(rtcRoom);
					signalingEvents.onConnectedUserStatus(roomId, connectorId, toUserInfo);
					userList = rtcRoom.getUserList();
					signalingEvents.onRoomUserList(roomId, userList);
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			reportError("WebSocket message JSON parsing error: " + e.toString());
		}
	}

	@Override
	public void onClose(WebSocket.WebSocketCloseNotification code, String reason) {
		signalingEvents.onChannelClose(roomId);
	}

	@Override
	public void onError(String description) {
		reportError("WebSocket error: " + description);
		signalingEvents.onSocketError(description, "WebSocket");
	}

	@Override
	public void onConnected() {
		signalingEvents.onSocketConnected("WebSocket");
		startHeartbeat();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Send enter-room message.
				EnterRoom join = new EnterRoom(roomInfo, selfUser);
				// The room type is copied from the stored RoomInfo onto the message's own roomInfo
				// after construction.
				join.roomInfo.setType(roomInfo.getType());
				String joinMsgstr = join.toJsonString(gson);
				Log.i("RTCMsg", joinMsgstr);
				webSocketChannel.register(joinMsgstr);
			}
		});
	}

	@Override
	public void onDisconnected() {

	}

	/**
	 * Logs right away but changes state on the handler thread. Only the first error since the last
	 * non-error state reaches onChannelError; later ones are only logged.
	 */
	private void reportError(final String errorMessage) {
		Log.e(TAG, errorMessage);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connectionState != ConnectionState.ERROR) {
					connectionState = ConnectionState.ERROR;
					signalingEvents.onChannelError(roomId, errorMessage);
				}
			}
		});
	}

	/**
	 * Runs on the handler thread and drops the message silently while there is no channel yet.
	 */
	@Override
	public void broadcastMessage(final String connectorId, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (webSocketChannel == null) {
					return;
				}
				// The connector id is sent as the given string, without the -1 fallback, and
				// without any connection-state check.
				Broadcast broadcast = new Broadcast();
				broadcast.connectorId = connectorId;
				broadcast.setMessage(msg);
				webSocketChannel.send(broadcast.toJsonString(gson));
			}
		});
	}
}
