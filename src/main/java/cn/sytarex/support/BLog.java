/*
 * Sends messages to the Android log and, while a switch file exists, also appends them with a
 * timestamp to a log file. The single enum instance creates the log directory and file when
 * constructed. The static e and i methods log and then call writeLogMsgIntoFile, which checks the
 * switch before each append.
 */
package cn.sytarex.support;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * App log interfaces, also writing to a file while the switch file exists.
 *
 */
public enum BLog {
  INSTANCE;

  private String mFileDir = "/sdcard/acme/";
  private String mFilePath = "/sdcard/acme/ZenithLog.txt";
  private String mLogSwitchPath = "/sdcard/acme/ZenithLogSwitch";

  private File mLogFile = null;
  /**
   * File logging is on whenever this file exists, so creating or deleting it from outside the app
   * also toggles it.
   */
  private File mLogSwitch = new File(mLogSwitchPath);

  private boolean mDirFlag = false;

  BLog() {
    mLogFile = createFile(mFilePath);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
    INSTANCE.writeLogMsgIntoFile(tag, msg);
  }

  public static void i(String tag, String msg) {
    Log.i(tag, msg);
    INSTANCE.writeLogMsgIntoFile(tag, msg);
  }

  public File createFile(String filePath) {
    checkDir();
    File file = new File(filePath);
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return file;
  }

  private void checkDir() {
    // mDirFlag limits the directory check to the first call, even if the directory is later
    // removed.
    if (!mDirFlag) {
      File dir = new File(mFileDir);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      mDirFlag = true;
    }
  }

  public void writeLogMsgIntoFile(String tag, String msg) {
    if (isSwitchOn()) {
      String data = "[" + SdkInfo.formatTimestamp(System.currentTimeMillis())
          + "]\n\n" + msg + "\n\n";
      writeDataintoFile(data);
    }
  }

  /**
   * open the txt file to write the data, the end of file write data
   */
  public void writeDataintoFile(String data) {
    FileOutputStream out = null;
    try {
      // The true flag appends, and the stream is reopened and closed on each write.
      out = new FileOutputStream(mLogFile, true);
      out.write(data.getBytes());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void switchOn() {
    if (!isSwitchOn()) {
      mLogSwitch = createFile(mLogSwitchPath);
    }
  }

  public void switchOff() {
    if (isSwitchOn()) {
      mLogSwitch.delete();
      mLogSwitch = null;
    }
  }

  public boolean isSwitchOn() {
    if (mLogSwitch != null && mLogSwitch.exists()) {
      return true;
    }
    return false;
  }
}
