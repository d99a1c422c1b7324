package cybemex.project.minigame.model;

import com.common.api.Keepable;
import com.garteria.transport.Transportable;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动一个小游戏所需的数据: 游戏类型, 房间(可为空, 为空时先匹配), 游戏服务器, 游戏页面和加载界面的展示数据.
 * Handed to MiniGameActivity through TransportHelper; the fields carry the server's JSON names.
 */
public class MiniGameLaunch implements Transportable, Keepable {

    public String type;

    public String room_id;

    public String password;

    public String server;

    /**
     * Session id of the game socket.
     */
    public String extra_data;

    /**
     * Zip of the game page; when empty the page is loaded from game_url.
     */
    public String game_download_url;

    public String game_url;

    public String game_icon;

    public String game_name;

    public boolean landscape;

    /**
     * Head images shown while matching.
     */
    public List<String> user_images;

    public ArrayList<MiniGameTip> tips;

    public String getType() {
        return type;
    }

    public String getRoomId() {
        return room_id;
    }

    public String getPassword() {
        return password;
    }

    public String getServer() {
        return server;
    }

    public String getExtraData() {
        return extra_data;
    }

    public String getGameDownloadUrl() {
        return game_download_url;
    }

    public String getGameUrl() {
        return game_url;
    }

    public String getGameIcon() {
        return game_icon;
    }

    public String getGameName() {
        return game_name;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public List<String> getUser_images() {
        return user_images;
    }

    public ArrayList<MiniGameTip> getTips() {
        return tips;
    }
}
