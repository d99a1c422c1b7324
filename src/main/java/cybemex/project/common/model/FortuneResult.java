/*
 * Holds a result code and a gift; Gift is an inner, non-static class.
 */
package cybemex.project.common.model;

public class FortuneResult {
    public class Gift{
        public String type;
        public String img;
        public String txt;
    }
    public Gift gift;
    public int result;
}
