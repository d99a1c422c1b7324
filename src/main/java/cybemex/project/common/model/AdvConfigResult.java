/*
 * Carries a single boolean show flag and renders it through toString.
 */
package cybemex.project.common.model;

public class AdvConfigResult {
    public boolean show;

    @Override
    public String toString() {
        return "AdvConfigResult{" +
                ", show='" + show +
                '}';
    }
}
