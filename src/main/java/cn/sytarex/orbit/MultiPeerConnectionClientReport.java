/*
 * Singleton registry that fans a ResultCode out to listeners. report calls onReport on each
 * registered listener in the order added. A listener added twice stays in the list twice and is
 * notified twice.
 */
package cn.sytarex.orbit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum MultiPeerConnectionClientReport {
    Reporter;

    private List<ReportListener> reporters = new ArrayList<ReportListener>();

    public void addReporter(ReportListener listener) {
        // Null listeners are dropped here, so report never calls onReport on null.
        if (listener != null) {
            reporters.add(listener);
        }
    }

    public void removeReporter(ReportListener listener) {
        reporters.remove(listener);
    }

    public void clearReporters() {
        reporters.clear();
    }

    public void report(ResultCode result) {
        Iterator<ReportListener> iterator = reporters.iterator();
        while (iterator.hasNext()) {
            ReportListener listener = iterator.next();
            listener.onReport(result);
        }
    }

    public interface ReportListener {
    	// 报告结果
        void onReport(ResultCode result);
    }
}
