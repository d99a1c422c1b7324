/*
 * Orders observer members by ascending memberPosition, returning the difference of the two
 * positions; when either member is null the pair counts as equal.
 */
package cybemex.project.game.comparator;

import com.sort.marker.OrderedMarker;

import java.util.Comparator;

import cybemex.project.game.model.WereWolfObserverMember;

public class WereWolfObserverMemberComparator implements Comparator<WereWolfObserverMember>, OrderedMarker {
    @Override
    public int compare(WereWolfObserverMember runtime_member, WereWolfObserverMember t1) {
        if (runtime_member != null && t1 != null) {
            return runtime_member.memberPosition - t1.memberPosition;
        } else {
            return 0;
        }
    }
}
