/*
 * Holds, inside a single-instance enum, a private Task type: a one-shot Runnable wrapper that is a
 * node of a doubly linked chain.
 */
package cybemex.project.common.utils;

public enum  LinkTaskActuator {

    INSTANCE;


    private static class Task implements Runnable {

        private Runnable mRunnable;
        private Task mNext = null;
        private Task mPre = null;
        private boolean mWantedThread = false;


        public Task(Runnable run) {
            mRunnable = run;
            mWantedThread = false;
        }

        public Task(Runnable run, boolean wantedThread) {
            mRunnable = run;
            mWantedThread = wantedThread;
        }

        private Task getNext() {
            return mNext;
        }

        private void setNext(Task next) {
            mNext = next;
        }

        private Task getPre() {
            return mPre;
        }

        private void setPre(Task pre) {
            mPre = pre;
        }

        /**
         * Sets both directions and returns next, so a chain builds as a.link(b).link(c) with each
         * node's mPre pointing back at its predecessor.
         */
        public Task link(Task next) {
            next.setPre(this);
            this.mNext = next;
            return next;
        }

        @Override
        public void run() {
            // Runs the wrapped work at most once: the finally clears mRunnable even when it
            // throws, so a later run() does nothing. An Exception is printed rather than passed to
            // the caller.
            if (mRunnable != null) {
                try {
                    mRunnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mRunnable = null;
                }
            }
        }

        public void execute() {
            // walks back along the chain to the first task
            for (Task pre = mPre; pre != null; pre = pre.getPre()) {
            }

        }
    }
}
