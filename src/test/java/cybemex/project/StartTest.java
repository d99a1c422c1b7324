package cybemex.project;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import cn.cybemex.werewolfChina.R;
import cybemex.project.game.WereWolfGameActivity;

/** The start's path for one call: the lobby logs in and enters a werewolf room, whose screen opens. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartTest {

    @Test
    public void lobbyEntersAWerewolfRoomAndTheRoomScreenOpens() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call("rnEnterRoom '' simple_9 ''");

            Activity room = run.top();
            assertEquals(WereWolfGameActivity.class, room.getClass());
            assertEquals("simple_9", run.game.received("enter").get(1).getJSONObject("payload").getString("type"));
            assertEquals("房间号 1001", text(room, R.id.id_werewolf_game_roomid));
            assertEquals("小狼", text(room, R.id.id_werewolf_member_location_name));
        }
    }

    /**
     * Casts the view found by id to TextView, so an id that is missing or not a TextView fails the
     * test here.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
