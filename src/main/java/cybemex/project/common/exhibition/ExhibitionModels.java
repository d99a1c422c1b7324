/*
 * Small holder classes: an empty class, a wrapper for one string and a wrapper for an int kind
 * with three named values. Each value is set in the constructor and read through a getter.
 */
package cybemex.project.common.exhibition;

public class ExhibitionModels {

    public static class EmptyModel {

    }

    public static class NamedValue {
        private String value;

        public NamedValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public static class ExhibitionKind {
        /**
         * Named kind values; the constructor does not check that a given int is one of them.
         */
        public static final int KIND_FIRST = 1;
        public static final int KIND_SECOND = 2;
        public static final int KIND_THIRD = 3;
        private int kind;

        public ExhibitionKind(int kind) {
            this.kind = kind;
        }

        public int getKind() {
            return this.kind;
        }
    }
}
