/*
 * Tracks pending callbacks waiting for socket server replies and fires them when a matching event
 * arrives or a timeout expires. Each task is stored twice: by its random id for timeout lookups,
 * and in a per-type list for event dispatch. Removal must update both maps. Whichever path removes
 * a task from the id map first wins, and the other path then finds nothing to do. The maps are not
 * synchronized, so callers and the handler are expected to use them from one thread.
 */
package cybemex.project.common.engine

import android.os.Handler
import com.garteria.Logger
import com.common.lifecycle.Destroyable
import com.toolkit.action.Executable
import com.R
import java.util.LinkedList
import java.util.UUID
import cybemex.project.common.engine.task.TaskCallback
import cybemex.project.common.model.ServerMessageEvent
import cybemex.project.common.model.ServerResponseEvent
import cybemex.project.common.utils.MessageUtils

/**
 * The tag gets "TaskManager" appended for logging. A null handler means timeouts passed to addTask
 * are never scheduled.
 */
class SocketEngineTaskManager(tag: String, socketType: String, handler: Handler?) : Destroyable {

    private val TAG: String = tag + "TaskManager"
    private val mSocketType: String = socketType

    private var mHandler: Handler? = handler
    // 根据 type 分
    private val mTaskMapByType = HashMap<String, MutableList<SocketEngineTask>>()
    // 根据 taskId 分
    private val mTaskMapById = HashMap<String, SocketEngineTask>()

    /**
     * @param taskType socket 响应的
     * @param requestId socket 响应的 requestId
     */
    @JvmOverloads
    fun addTask(taskType: String,
                successCallback: TaskCallback?,
                failCallback: TaskCallback?,
                timeOut: Long = 0L,
                requestId: String = "") {
        // Each task gets a fresh UUID as its id, so adding the same type and requestId twice
        // creates two independent tasks.
        val socketEngineTask = SocketEngineTask(taskType, requestId, successCallback, failCallback)
        printLog(socketEngineTask, "is create")
        // The timeout runs on the handler's thread after timeOut ms. With timeOut = 0 or a null
        // handler, the task waits until an event of its type arrives or the manager is destroyed.
        if (timeOut > 0) {
            mHandler?.postDelayed({ timeOutCheck(socketEngineTask) }, timeOut)
        }

        // 存储
        mTaskMapById[socketEngineTask.getTaskId()] = socketEngineTask
        // The per-type list is created lazily on the first task of that type and keeps insertion
        // order, so callbacks of one type fire oldest first.
        var socketEngineTaskList = mTaskMapByType[socketEngineTask.getTaskType()]
        if (null == socketEngineTaskList) {
            socketEngineTaskList = LinkedList()
            socketEngineTaskList.add(socketEngineTask)
            mTaskMapByType[socketEngineTask.getTaskType()] = socketEngineTaskList
        } else {
            socketEngineTaskList.add(socketEngineTask)
        }
        printLogData("After Add Task")
    }

    /**
     * Dispatches a response to every stored task of the same type. Tasks whose requestId matches
     * are completed, callbacks are invoked, and each completed task is cleared and removed from
     * both maps.
     */
    fun handleTask(serverResponseEvent: ServerResponseEvent) {

        val taskType = serverResponseEvent.type

        // Events of a type with no registered tasks are ignored, only logged.
        if (!containsTasKType(taskType)) {
            printLog(taskType + " task not in map")
            return
        }

        val taskList = getTaskTypeFromMapByType(taskType)
        if (null == taskList) {
            printLog(taskType + " task list is null")
            return
        }

        val startTime = System.currentTimeMillis()
        // 查询到对应的任务 执行回调
        var task: SocketEngineTask
        // 遍历副本，处理过程中会从原列表移除任务
        var iterator = taskList.toList().iterator()

        while (iterator.hasNext()) {
            task = iterator.next()

            // A blank requestId is a wildcard. For example, tasks ("login", "") and ("login",
            // "42") receiving a login event with requestId "7" complete only the first; the second
            // stays pending.
            if (task.getRequestId().isNotBlank()) {
                // 这个回调跟 RequestId 有关系 需要比较
                if (task.getRequestId() == serverResponseEvent.requestId) {
                    // 处理
                    try {
                        // Code 1000 counts as success and passes the payload's string form. Any
                        // other code passes the event message to the fail callback instead.
                        if (serverResponseEvent.code == 1000) {
                            task.getSuccessCallBack()?.invoke(serverResponseEvent.payload.toString())
                        } else {
                            // 失败了是否需要把 payload 给回去？
                            task.getFailedCallBack()?.invoke(serverResponseEvent.message)
                        }
                    } catch (e: Exception) {
                        // A throwing callback is only printed, so cleanup of that task and
                        // dispatch to the remaining tasks still happen.
                        e.printStackTrace()
                    }
                    // 清空数据
                    printLog(task, "is success")
                    // Removing the task from the id map here makes a later timeout for it log
                    // "Task has been finished" instead of firing the fail callback.
                    task.destroy()
                    removeTaskFromMapById(task)
                    removeTaskFromMapByType(task)
                }
            } else {
                // 这个回调跟 RequestId 无关 直接处理即可
                // 清空数据
                // 处理
                try {
                    if (serverResponseEvent.code == 1000) {
                        task.getSuccessCallBack()?.invoke(serverResponseEvent.payload.toString())
                    } else {
                        // 失败了是否需要把 payload 给回去？
                        task.getFailedCallBack()?.invoke(serverResponseEvent.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                printLog(task, "is success")
                task.destroy()
                removeTaskFromMapById(task)
                removeTaskFromMapByType(task)
            }
        }

        // Dropping the emptied list makes containsTasKType false for this type until a new task is
        // added.
        if (taskList.isEmpty()) {
            // task list 清空
            removeTaskTypeFromMapByType(taskType)
        }
        val endTime = System.currentTimeMillis()
        printLog("Handle $taskType task cost ${endTime - startTime}")
    }

    /**
     * Same matching and cleanup as the response variant, but there is no result code: every
     * matched task gets its success callback with the payload string. Fail callbacks are never
     * called from here.
     */
    fun handleTask(serverMessageEvent: ServerMessageEvent) {
        val taskType = serverMessageEvent.type
        if (!containsTasKType(taskType)) {
            printLog(taskType + " task not in map")
            return
        }
        val taskList = getTaskTypeFromMapByType(taskType)
        if (null == taskList) {
            printLog(taskType + " task list is null")
            return
        }
        val startTime = System.currentTimeMillis()
        // 查询到对应的任务 执行回调
        var task: SocketEngineTask
        // 遍历副本，处理过程中会从原列表移除任务
        val iterator = taskList.toList().iterator()

        while (iterator.hasNext()) {
            task = iterator.next()

            if (task.getRequestId().isNotBlank()) {
                // 这个回调跟 RequestId 有关系 需要比较
                if (task.getRequestId() == serverMessageEvent.requestId) {
                    // 处理
                    try {
                        task.getSuccessCallBack()?.invoke(serverMessageEvent.payload.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // 清空数据
                    printLog(task, "is success")
                    task.destroy()
                    removeTaskFromMapById(task)
                    removeTaskFromMapByType(task)
                }
            } else {
                // 这个回调跟 RequestId 无关 直接处理即可
                // 清空数据
                // 处理
                try {
                    task.getSuccessCallBack()?.invoke(serverMessageEvent.payload.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                printLog(task, "is success")
                task.destroy()
                removeTaskFromMapById(task)
                removeTaskFromMapByType(task)
            }
        }
        if (taskList.isEmpty()) {
            removeTaskTypeFromMapByType(taskType)
        }
        val endTime = System.currentTimeMillis()
        printLog("Handle $taskType task cost ${endTime - startTime}")
    }

    /**
     * The id map decides whether the task is still pending. A non-null remove means no event
     * completed it, so it is pulled from its type list and failed with the localized timeout text.
     */
    private fun timeOutCheck(task: SocketEngineTask?) {
        // 1. 这里需要根据 taskId 检查是否完成
        if (null != task) {
            printLog(task, "Begin check task")
            val remove = mTaskMapById.remove(task.getTaskId())
            if (null == remove) {
                printLog(task, "Task has been finished")
            } else {
                // 移除 TaskType 的
                removeTaskFromMapByType(remove)
                printLog(remove, "is time out ")
                // The fail callback here is not wrapped in try/catch, unlike in handleTask.
                remove.getFailedCallBack()?.invoke(MessageUtils.getString(R.string.string_action_timeout))
                remove.destroy()
                printLog(remove, "is destroy")
            }
        }
    }

    private fun removeTaskFromMapById(task: SocketEngineTask?) {
        if (null != task) {
            mTaskMapById.remove(task.getTaskId())
            printLogDataById("After removeTaskFromMapById")
        }
    }

    private fun containsTasKType(taskType: String): Boolean {
        return mTaskMapByType.containsKey(taskType)
    }

    private fun getTaskTypeFromMapByType(taskType: String): MutableList<SocketEngineTask>? {
        return mTaskMapByType[taskType]
    }

    /**
     * Returns the removed list, or null if the type had none.
     */
    private fun removeTaskTypeFromMapByType(taskType: String): MutableList<SocketEngineTask>? {
        val remove = mTaskMapByType.remove(taskType)
        printLogDataByType("After removeTaskTypeFromMapByType")
        return remove
    }

    fun endTaskForce(taskType: String) {
    }

    /**
     * The type's list may be left empty here. The next handleTask for that type iterates nothing
     * and then drops the list.
     */
    private fun removeTaskFromMapByType(socketEngineTask: SocketEngineTask?) {
        if (null != socketEngineTask) {
            val removeType = mTaskMapByType[socketEngineTask.getTaskType()]
            if (null != removeType) {
                removeType.remove(socketEngineTask)
                printLogDataByType("after removeTaskFromMapByType")
            }
        }
    }

    /**
     * Clears every task's callbacks and both maps. Timeouts already posted still run later, find
     * nothing in the id map, and only log.
     */
    override fun destroy() {
        for ((_, value) in mTaskMapByType) {
            for (socketEngineTask in value) {
                socketEngineTask.destroy()
            }
            value.clear()
        }
        mTaskMapByType.clear()
        mTaskMapById.clear()
    }

    /**
     * A pending callback pair keyed by type, with an optional requestId filter and a generated id.
     */
    class SocketEngineTask(taskType: String, requestId: String, successCallback: TaskCallback?, failedCallback: TaskCallback?) : Destroyable, Executable {

        private var mTaskType: String = taskType
        private var mTaskId: String = UUID.randomUUID().toString()
        private var mRequestID: String = requestId

        private var mSuccessCallback: TaskCallback? = successCallback
        private var mFailedCallback: TaskCallback? = failedCallback

        /**
         * 业务方传递进来的回调
         */
        fun getSuccessCallBack(): TaskCallback? {
            return mSuccessCallback
        }

        fun getFailedCallBack(): TaskCallback? {
            return mFailedCallback
        }

        fun getTaskId(): String {
            return mTaskId
        }

        fun getTaskType(): String {
            return mTaskType
        }

        fun getRequestId(): String {
            return mRequestID
        }

        override fun execute() {

        }

        /**
         * After destroy, the getters return null, so any later ?.invoke on them does nothing.
         */
        override fun destroy() {
            mSuccessCallback = null
            mFailedCallback = null
        }

        /**
         * The trailing newline makes each task start on its own line when whole maps are logged.
         */
        override fun toString(): String {
            return "SocketEngineTask(mTaskType='$mTaskType', mTaskId='$mTaskId', mRequestID='$mRequestID')\n"
        }
    }

    /**
     * Logs both maps, id map first.
     */
    private fun printLogData(content: String) {
        printLogDataById(content)
        printLogDataByType(content)
    }

    private fun printLogDataByType(content: String) {
        printLog("$content mTaskMapByType ${mTaskMapByType.toString()}")
    }

    private fun printLogDataById(content: String) {
        printLog("$content mTaskMapById ${mTaskMapById.toString()}")
    }

    /**
     * Tolerates a null task by logging "null" for its type and id.
     */
    private fun printLog(task: SocketEngineTask?, content: String) {
        printLog("task[${task?.getTaskType()}，${task?.getTaskId()}]:$content")
    }

    /**
     * Every log line is prefixed with the current thread name and the socket type to tell apart
     * the managers and threads involved.
     */
    private fun printLog(content: String) {
        Logger.log(TAG, "[" + Thread.currentThread().name + "][" + mSocketType + "]" + content)
    }
}
