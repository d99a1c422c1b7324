/*
 * Response wrapper for one page of conferences: the payload holds paging counters, a server time
 * and the list of ConferenceInfo entries.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ConferenceResult extends ResponseResult {
    public ConferenceList data;

    @Override
    public String toString() {
        return "ConferenceResult{" +
                "data=" + data +
                '}';
    }

    /**
     * Inner class, so constructing it directly needs an enclosing ConferenceResult instance.
     */
    public class ConferenceList implements Serializable{
        public int total;
        public int last_page;
        public int current_page;
        public long current_time;
        public int  count;
        public ArrayList<ConferenceInfo> lists;

        /**
         * Each entry in lists prints through ConferenceInfo.toString inside ArrayList's bracketed
         * form.
         */
        @Override
        public String toString() {
            return "ConferenceList{" +
                    "total=" + total +
                    ", last_page=" + last_page +
                    ", current_page=" + current_page +
                    ", current_time=" + current_time +
                    ", count=" + count +
                    ", lists=" + lists +
                    '}';
        }
    }
}
