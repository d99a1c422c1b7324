/*
 * Plain Serializable result holder with no methods; no field has an initializer, so both user
 * lists and both words start as null until assigned.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;
import java.util.List;

public class VoiceSAFBean implements KeepAttr, Serializable {
    public List<VoiceSimpleUserBean> first;                ///第一个被枪毙的人的列表
    public List<VoiceSimpleUserBean> second;               //第二个被枪毙的人的列表
    public String goodWord;                     //平民词
    public String spyWord;                      //卧底词
    public boolean isSpy;                       //卧底
    public boolean victory;                     //是否胜利了
}
