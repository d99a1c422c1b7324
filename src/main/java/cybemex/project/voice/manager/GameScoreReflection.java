/*
 * Maps small integer game values to drawable resource IDs through fixed switch tables, one method
 * per kind of value. Each method starts from the drawable for value 1, so any value outside its
 * cases (0, negatives, or too large) falls back to that first image rather than failing or
 * returning an invalid ID.
 */
package cybemex.project.voice.manager;

import com.R;

public class GameScoreReflection {

    /**
     * Scores 1 through 9 each have their own drawable; e.g. 7 returns ico_voice_game_score_7,
     * while 0 or 12 return the score-1 image.
     */
    public static int scoreToImageId(int score) {
        int resId = R.drawable.ico_voice_game_score_1;
        switch (score) {
            case 1: {
                resId = R.drawable.ico_voice_game_score_1;
                break;
            }
            case 2: {
                resId = R.drawable.ico_voice_game_score_2;
                break;
            }
            case 3: {
                resId = R.drawable.ico_voice_game_score_3;
                break;
            }
            case 4: {
                resId = R.drawable.ico_voice_game_score_4;
                break;
            }
            case 5: {
                resId = R.drawable.ico_voice_game_score_5;
                break;
            }
            case 6: {
                resId = R.drawable.ico_voice_game_score_6;
                break;
            }
            case 7: {
                resId = R.drawable.ico_voice_game_score_7;
                break;
            }
            case 8: {
                resId = R.drawable.ico_voice_game_score_8;
                break;
            }
            case 9: {
                resId = R.drawable.ico_voice_game_score_9;
                break;
            }
        }
        return resId;
    }

    /**
     * Only 1 to 6 have cases, so 7 keeps the initial default and returns the ico_game_dice_1
     * image.
     */
    public static int diceToImageId(int dice) {
        int resId = R.drawable.ico_game_dice_1;
        switch (dice) {
            case 1: {
                resId = R.drawable.ico_game_dice_1;
                break;
            }
            case 2: {
                resId = R.drawable.ico_game_dice_2;
                break;
            }
            case 3: {
                resId = R.drawable.ico_game_dice_3;
                break;
            }
            case 4: {
                resId = R.drawable.ico_game_dice_4;
                break;
            }
            case 5: {
                resId = R.drawable.ico_game_dice_5;
                break;
            }
            case 6: {
                resId = R.drawable.ico_game_dice_6;
                break;
            }
        }
        return resId;
    }

    /**
     * Three cases: 1 gives ico_caiquan_shitou, 2 gives ico_caiquan_jiandao and 3 gives
     * ico_caiquan_bu; any other value yields the value-1 image.
     */
    public static int guessToImageId(int guess) {
        int resId = R.drawable.ico_caiquan_shitou;
        switch (guess) {
            case 1: {
                resId = R.drawable.ico_caiquan_shitou;
                break;
            }
            case 2: {
                resId = R.drawable.ico_caiquan_jiandao;
                break;
            }
            case 3: {
                resId = R.drawable.ico_caiquan_bu;
                break;
            }
        }
        return resId;
    }

    /**
     * Two-way table: only 2 selects ico_coin_damaoxian, and every other value, including 1, gives
     * ico_coin_zhenxinhua.
     */
    public static int coinToImageId(int coin) {
        int resId = R.drawable.ico_coin_zhenxinhua;
        switch (coin){
            case 1:{
                resId = R.drawable.ico_coin_zhenxinhua;
                break;
            }
            case 2:{
                resId = R.drawable.ico_coin_damaoxian;
                break;
            }
        }
        return resId;
    }
}
