/*
 * Holds four display flags, all false by default, that LCIMChatItemHolder.setHolderOption reads to
 * decide whether a right-side sent message shows its time and a read or delivered label; when both
 * read and delivered are true, the read label is the one shown.
 */
package cybemex.thirdparty.leancloud.chatkit.viewholder;

public class LCIMChatHolderOption {

    private boolean isShowTime = false;//是否显示时间，默认不显示
    private boolean isShowName = false;//是否显示名字,默认不显示
    private boolean isShowRead = false;//是否显示已经读取
    private boolean isShowDelivered = false;//是否显示已经到达

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    public boolean isShowName() {
        return isShowName;
    }

    public void setShowName(boolean showName) {
        isShowName = showName;
    }

    public boolean isShowRead() {
        return isShowRead;
    }

    public void setShowRead(boolean showRead) {
        isShowRead = showRead;
    }

    public boolean isShowDelivered() {
        return isShowDelivered;
    }

    public void setShowDelivered(boolean showDelivered) {
        isShowDelivered = showDelivered;
    }
}
