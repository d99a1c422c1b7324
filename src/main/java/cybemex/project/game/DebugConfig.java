/*
 * Holds process-wide static switches for debug play and two helpers that pick random seat
 * positions for tests. Both helpers draw count picks with replacement and bar only the same index
 * twice in a row, so a result like [A, B, A] is possible. reset clears the two force-select flags
 * but leaves debugMode and debugSelectCount as they are.
 */
package cybemex.project.game;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.model.SelectCandidate;

public class DebugConfig {

	private final static String TAG = "WereWolfDebugConfig";
	public static boolean debugMode = false;
	public static int debugSelectCount = 1;
	public static boolean forceSelect = false;
	public static boolean forceSelectNext = false;

	public static void reset() {
		forceSelectNext = false;
		forceSelect = false;
	}

	/**
	 * 选出数量为{count}的用户供测试使用
	 */
	public static List<Integer> pickRandomIds(List<SelectCandidate> candidates, int count) {
		int candidateLength = candidates.size();
		List<Integer> ids = new ArrayList<>();
		//防止Random 结果重复
		int lastCandidate = -1;
		Random random = null;
		for (int i = 0; i < count; i++) {
			random = new Random();
			int index = random.nextInt(candidateLength);
			// The redraw runs only when there is more than one candidate, so one candidate with
			// count 3 yields its position three times. An empty list makes nextInt(0) throw
			// IllegalArgumentException.
			while (index == lastCandidate && candidateLength > 1) {
				index = random.nextInt(candidateLength);
			}
			lastCandidate = index;
			ids.add(candidates.get(index).memberPosition);
		}
		Log.i(TAG, "GetSelectForDebug: " + ids);
		return ids;
	}

	public static List<Integer> pickRandomPositions(List<WereWolfSelectMember> candidates, int count) {
		int candidateLength = candidates.size();
		List<Integer> ids = new ArrayList<>();
		//防止Random 结果重复
		int lastCandidate = -1;
		Random random = null;
		for (int i = 0; i < count; i++) {
			random = new Random();
			int index = random.nextInt(candidateLength);
			while (index == lastCandidate && candidateLength > 1) {
				index = random.nextInt(candidateLength);
			}
			lastCandidate = index;
			ids.add(candidates.get(index).memberPosition);
		}
		Log.i(TAG, "GetSelectForDebug: " + ids);
		return ids;
	}
}
