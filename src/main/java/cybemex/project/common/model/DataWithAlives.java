/*
 * Wraps a single list of integers stored under the alives field.
 */
package cybemex.project.common.model;

import java.util.ArrayList;

public class DataWithAlives {
    public ArrayList<Integer> alives;
}
