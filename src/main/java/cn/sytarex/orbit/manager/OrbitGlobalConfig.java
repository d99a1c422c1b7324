/*
 * Process-wide singleton holding one flag, which defaults to true. The static helpers read and
 * write the same INSTANCE field as the instance methods.
 */
package cn.sytarex.orbit.manager;

/**
 * 部分全局变量的配置
 */
public enum OrbitGlobalConfig {
    INSTANCE;

    private boolean mUnMuteSendPackage = true;

    public boolean isUnMuteSendPackage() {
        return mUnMuteSendPackage;
    }

    public void setUnMuteSendPackage(boolean unMuteSendPackage) {
        mUnMuteSendPackage = unMuteSendPackage;
    }

    /**
     * Has the same effect as the instance setter; passing false clears the flag.
     */
    public static void forceConfigUnMuteSendPackage(boolean force) {
        INSTANCE.setUnMuteSendPackage(force);
    }

    public static boolean getUnMuteSendPackage() {
        return INSTANCE.isUnMuteSendPackage();
    }
}
