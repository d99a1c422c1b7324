/*
 * Carries the list of integer positions in a cupid selection.
 */
package cybemex.project.common.model;

import java.util.List;

public class CupidSelectData {
    public List<Integer> positions;
}
