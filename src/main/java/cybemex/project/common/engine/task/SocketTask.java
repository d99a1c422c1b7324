/*
 * Tracks one outstanding socket request until a matching reply, a timeout, a cancel or a stream
 * error ends it. build registers the task in a shared list and subscribes under the request id to
 * both ServerResponseEvent and ServerMessageEvent. Whichever matching event arrives first calls
 * the success or fail callback, and the finished flag stops a second call. A Handler runs the
 * optional timeout, and release clears the callbacks, the pending timeout, the list entry and the
 * subscriptions, once only.
 */
package cybemex.project.common.engine.task;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.R;
import com.garteria.RxHelper;
import com.toolkit.callback.ValueCallback;

import java.util.List;

import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.model.ServerResponseEvent;
import cybemex.project.common.utils.MessageUtils;

import org.json.JSONObject;

public class SocketTask {

    private static final String TAG = "SocketEngineTask";

    /**
     * A reply with this code goes to the success callback; any other code sends the event's
     * message to the fail callback.
     */
    private static final int SUCCESS_CODE = 1000;

    private Handler handler;
    private TaskCallback successCallback;
    private TaskCallback failCallback;
    private List<SocketTask> taskList;
    private String requestId;
    private long timeout;
    /**
     * finished marks that a result, timeout or cancel has been handled; released separately guards
     * release so its cleanup runs once.
     */
    private boolean finished = false;
    private boolean released = false;
    /**
     * When false, the event type and socket type alone decide a match, so a reply for another
     * request of the same type also completes this task.
     */
    private boolean matchByRequestId = false;
    /**
     * When false, a timeout ends and releases the task with neither callback called.
     */
    private boolean failOnTimeout = true;
    /**
     * Compared with each event's source socket type, and events from another socket type are
     * ignored. It is read when an event arrives, so setting it after subscribing in build still
     * applies.
     */
    private String socketType;

    public void setFailOnTimeout(boolean failOnTimeout) {
        this.failOnTimeout = failOnTimeout;
    }

    public void setSocketType(String socketType) {
        this.socketType = socketType;
    }

    /**
     * Runs on the handler once the delay passes; the finished check keeps it from calling back
     * after a reply has already completed the task.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!finished) {
                Log.i(TAG, "Task is Time Out");
                finished = true;
                if (failOnTimeout && failCallback != null) {
                    failCallback.invoke("操作超时");
                    failCallback = null;
                }
                if (successCallback != null) {
                    successCallback = null;
                }
                release();
            }
        }
    };

    private SocketTask() {
    }

    /**
     * A null handler is ignored, which leaves startTimeout unable to schedule anything.
     */
    private void setHandler(Handler handler) {
        if (handler != null) {
            this.handler = handler;
        }
    }

    /*******************************************自定义事件*********************************************/

    public void startTimeout(long second) {
        // Zero or negative disables the timeout. The value goes to postDelayed, which counts
        // milliseconds, so startTimeout(5000) fires after five seconds. With no handler the value
        // is stored but nothing is scheduled.
        if (second > 0) {
            setTimeout(second);
            if (handler != null) {
                handler.postDelayed(timeoutTask, second);
            }
        }
    }


    private void setTaskList(List<SocketTask> taskList) {
        this.taskList = taskList;
    }

    private void setRequestId(String requestId) {
        // A null or empty id is rejected because it keys both subscriptions and the cancel in
        // release.
        if (TextUtils.isEmpty(requestId)) {
            throw new IllegalArgumentException();
        }
        this.requestId = requestId;
    }

    private void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    private void setSuccessCallback(TaskCallback successCallback) {
        this.successCallback = successCallback;
    }

    private void setFailCallback(TaskCallback failCallback) {
        this.failCallback = failCallback;
    }


    /********************************事件接收内容***********************************/

    private void subscribeEvents(String type) {
        RxHelper.create(requestId, ServerResponseEvent.class)
                .setCallback(new ValueCallback<ServerResponseEvent>() {
                    @Override
                    public void func(ServerResponseEvent o) {
                        handleResponse(o);
                    }

                    public void handleResponse(ServerResponseEvent event) {
                        // Events from another socket type are dropped before any type or id
                        // matching.
                        if(!TextUtils.equals(event.getFromSocketType(),socketType)){
                            return;
                        }
                        if (matchByRequestId) {
                            if (TextUtils.equals(event.type, type) && TextUtils.equals(event.getRequestId(), requestId)) {
                                //请求成功
                                complete(event.code, event.message, event.payload);
                            }
                        } else {
                            if (TextUtils.equals(event.type, type)) {
                                complete(event.code, event.message, event.payload);
                            }
                        }
                    }

                    private void complete(int code, String message, JSONObject payload) {
                        if (!finished) {
                            // For example, code 1000 with payload {"a":1} sends the text {"a":1}
                            // to success; code 1000 with no payload sends a fixed placeholder;
                            // code 500 sends the event's message to fail.
                            if (code == SUCCESS_CODE) {
                                if (successCallback != null) {
                                    if (payload != null) {
                                        successCallback.invoke(payload.toString());
                                    } else {
                                        successCallback.invoke("success!!");
                                    }
                                }
                            } else {
                                if (failCallback != null) {
                                    failCallback.invoke(message);
                                }
                            }
                            // Set after calling back; release then clears both callbacks, so the
                            // other subscription or the timeout cannot call a second time.
                            finished = true;
                            release();
                        }
                    }
                }).setListener(new com.toolkit.callback.TaskCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onCancel() {
                // A cancel ends the task without calling either callback.
                finished = true;
                release();
            }

            @Override
            public void onError(Throwable e) {
                // A stream error is reported as the network being unavailable; once released, the
                // callback is null, so a later error sends nothing.
                if (failCallback != null) {
                    failCallback.invoke(MessageUtils.getString(R.string.network_is_unavailable));
                }
                finished = true;
                release();
            }
        }).execute();

        // A second subscription under the same request id, with the same matching rules, for
        // pushed messages instead of responses.
        RxHelper.create(requestId, ServerMessageEvent.class).setCallback(new ValueCallback<ServerMessageEvent>() {
            @Override
            public void func(ServerMessageEvent o) {

                handleMessage(o);

            }

            public void handleMessage(ServerMessageEvent message) {
                if(!TextUtils.equals(message.getFromSocketType(),socketType)){
                    return;
                }
                if (matchByRequestId) {
                    if (TextUtils.equals(message.type, type) && TextUtils.equals(message.getRequestId(), requestId)) {
                        //请求成功
                        complete(message.code, message.message, message.payload);
                    }
                } else {
                    if (TextUtils.equals(message.type, type)) {
                        complete(message.code, message.message, message.payload);
                    }
                }
            }


            // Same outcome rules as the response path; a task already completed there is finished,
            // so nothing is called again.
            private void complete(int code, String message, JSONObject payload) {
                if (!finished) {
                    if (code == SUCCESS_CODE) {
                        if (successCallback != null) {
                            if (payload != null) {
                                successCallback.invoke(payload.toString());
                            } else {
                                successCallback.invoke("success!!");
                            }
                        }
                    } else {
                        if (failCallback != null) {
                            failCallback.invoke(message);
                        }
                    }
                    finished = true;
                    release();
                }
            }
        }).setListener(new com.toolkit.callback.TaskCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onCancel() {
                finished = true;
                release();
            }

            @Override
            public void onError(Throwable e) {
                if (failCallback != null) {
                    failCallback
                            .invoke(MessageUtils.getString(R.string.network_is_unavailable));
                }
                finished = true;
                release();
            }
        }).execute();
    }

    public void release() {
        // The guard lets release run from the timeout, a completion, a cancel or the owner, in any
        // order, with cleanup done once.
        if (!released) {
            released = true;
            successCallback = null;
            failCallback = null;
            if (handler != null) {
                handler.removeCallbacks(timeoutTask);
                handler = null;
            }
            if (taskList != null) {
                // Removes this task from the shared list that build added it to.
                taskList.remove(this);
                taskList = null;
            }
            //任务取消
            RxHelper.cancel(requestId);
            Log.i("SocketEngineTask", "Task is release");
        }
    }


    /*********************对外方法******************************/

    public boolean isMatchByRequestId() {
        return matchByRequestId;
    }

    public void setMatchByRequestId(boolean matchByRequestId) {
        this.matchByRequestId = matchByRequestId;
    }


    /**
     * taskList must be non-null, since the task is added to it. No timeout is started here;
     * callers call startTimeout afterwards if they want one.
     */
    public static SocketTask build(String requestId, List<SocketTask> taskList, String type, TaskCallback success, TaskCallback fail, Handler handler, boolean matchByRequestId, String socketType) {
        SocketTask socketTask = new SocketTask();
        socketTask.setRequestId(requestId);
        socketTask.setHandler(handler);
        socketTask.setSuccessCallback(success);
        socketTask.setFailCallback(fail);
        socketTask.setMatchByRequestId(matchByRequestId);
        socketTask.subscribeEvents(type);
        socketTask.setSocketType(socketType);
        socketTask.setTaskList(taskList);
        taskList.add(socketTask);
        Log.i(TAG, "buildOne: create a Task Type is " + type);
        return socketTask;
    }

}
