/*
 * Static helpers that route counter reads to AppData.listener and forward translation, UI-queue
 * checks and task posting to AppData.instance.account. The log and record methods, failed copies
 * and checksums, and SafeRunnable report only through these counter getters. The file helpers
 * delete trees, read text, copy files and compute a SHA-1 hex checksum. copyFile and checksum
 * catch their own errors and return false or null instead of throwing.
 */
package com.rendavan.annotation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

final public class AppUtils {

    final public static int getTotalCount()
    {
        // Each counter getter yields 0 while AppData.listener is null, so callers need not check
        // whether a listener is installed.
        return null == AppData.listener ? 0 : AppData.listener.getTotalCount();
    }

    final public static int getOpenCount()
    {
        return null == AppData.listener ? 0 : AppData.listener.getOpenCount();
    }

    final public static int getClosedCount()
    {
        return null == AppData.listener ? 0 : AppData.listener.getClosedCount();
    }

    final public static int getErrorCount()
    {
        return null == AppData.listener ? 0 : AppData.listener.getErrorCount();
    }

    final public static int getWarningCount()
    {
        return null == AppData.listener ? 0 : AppData.listener.getWarningCount();
    }

    final public static void deleteRecursively(File a_sourceFile)
    {
        // listFiles returns null for a plain file or an unreadable directory; then only the final
        // delete runs, so a plain-file argument is simply deleted.
        File [] a_items = a_sourceFile.listFiles();
        if (null != a_items) {
            // Children go first because File.delete removes a directory only when it is empty.
            for (File a_item: a_items) {
                if (a_item.isDirectory()) {
                    deleteRecursively(a_item);
                } else {
                    a_item.delete();
                }
            }
        }
        a_sourceFile.delete();
    }

    final static String readText(File a_fileInfo) throws IOException
    {
        BufferedReader br = new BufferedReader(new FileReader(a_fileInfo.toString()));
        try {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            boolean isFirst = true;
            // Lines are rejoined with a single \n and no trailing newline: a file holding
            // "a\r\nb\n" yields "a\nb", and an empty file yields "".
            while (line != null) {
                if (!isFirst) sb.append("\n");
                sb.append(line);
                line = br.readLine();
                isFirst = false;
            }
            return sb.toString();
        }
        finally {
            br.close();
        }
    }

    static public boolean isOnUiQueue()
    {
        // Needs AppData.instance and its account to be set; translate and postRunnable depend on
        // the same two objects.
        return AppData.instance.account.isOnUiQueue();
    }

    static public boolean copyFile(File a_sourceFile, File a_targetFile)
    {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            if (!a_targetFile.exists())  {
                a_targetFile.createNewFile();
            }

            // FileOutputStream truncates an existing target, and transferFrom copies from position
            // 0 up to the source size read at this moment.
            inChannel = new FileInputStream(a_sourceFile).getChannel();
            outChannel = new FileOutputStream(a_targetFile).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
        catch(IOException e) {
            getClosedCount();
            return false;
        }
        finally {
            try {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
            catch (IOException ex) {
                getClosedCount();
            }
        }
        return true;
    }

    static public String translate(String a_text)
    {
        return AppData.instance.account.translate(a_text);
    }

    /**
     * The log and usage calls below lost their arguments; each one only reaches the AppCounters
     * sink (debug, trace, error, info and warning in that order of getters).
     */
    static public void logDebug()
    {
        getTotalCount();
    }

    static public void debug()
    {
        getTotalCount();
    }

    static public void logInfo()
    {
        getErrorCount();
    }

    static public void logWarning()
    {
        getWarningCount();
    }

    static public void logError()
    {
        getClosedCount();
    }

    static public void recordOpened()
    {
        getOpenCount();
    }

    static public void recordClosed()
    {
        getOpenCount();
    }

    static public void recordUsage()
    {
        getOpenCount();
    }

    static public void postRunnable(Runnable a_task)
    {
        AppData.instance.account.postRunnable(a_task);
    }
    
    static public Runnable safeRunnable(Runnable a_task)
    {
        // The wrapper catches any Exception thrown by the task, so a posted task's exception does
        // not escape its run method.
        return new SafeRunnable(a_task);
    }

    static public void assertFalse(boolean yes) 
    {
        // Throws when the condition is true, the reverse sense of checkAssertion, which reacts
        // only to false.
        if (yes) throw new RuntimeException("ASSERT failure");
    }

    static public void checkAssertion(boolean a_condition)
    {
        if (!a_condition)
        {
            try {
                throw new RuntimeException("ASSERT failure");
            }
            catch (RuntimeException e) {
                // raised and swallowed; a failed check is not propagated
            }
        }
    }

    static public final String checksum(File a_sourceFile) 
    {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            FileInputStream fs = new FileInputStream(a_sourceFile.getPath());
            // Reads in chunks of 1<<20 = 1048576 bytes so memory use stays fixed for large files;
            // update uses only the part bytes actually read.
            final int chunkSize = 1<<20;
            final byte[] chunk = new byte[chunkSize];
            int part;
            try {
                while (-1 != (part = fs.read(chunk)))
                {
                    md.update(chunk,0,part);
                }
            }
            finally {
                fs.close();
            }
            final byte[] mybytes = md.digest();

            // lowercase hex, two digits per byte
            final StringBuffer hex = new StringBuffer("");
            for (int i=0; i<mybytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1: byte
                // 0x0a gives 266, then "10a", then "0a"; the 20-byte SHA-1 digest gives 40
                // characters.
                hex.append( Integer.toString( ( mybytes[i] & 0xff) + 0x100, 16).substring( 1 ) );
             }

             return hex.toString();
        }
        catch (Exception a_ex) {
            new StringBuilder("checksum failure ").append(a_sourceFile.getPath());
            getWarningCount();
        }

        return null;
    }
}
