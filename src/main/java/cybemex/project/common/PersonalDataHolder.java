package cybemex.project.common;

import cybemex.project.common.model.PersonalData;

/**
 * Keeps the signed-in user's PersonalData for the room being played (null outside a room).
 * getInstance and getPersonalData return the same object.
 */
public class PersonalDataHolder {

    private static volatile PersonalData personalData;

    public static PersonalData getPersonalData() {
        return personalData;
    }

    public static PersonalData getInstance() {
        return personalData;
    }

    public static void setPersonalData(PersonalData data) {
        personalData = data;
    }
}
