/*
 * Upgrades the box from a firmware package: RecoverySystem verifies the package's signature, the
 * package is copied to the cache partition where recovery can read it, and RecoverySystem hands it
 * to recovery, which reboots and installs it. upgradeFromOta blocks, so it runs on a worker
 * thread, and the listener is called on that thread.
 */
package jp.ixneno.settings;

import android.content.Context;
import android.os.Environment;
import android.os.RecoverySystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

public class OtaUpgradeUtils {

    /** Error codes handed to the listener beside the exception that caused them. */
    private static final int ERROR_INVALID_PACKAGE = 1;
    private static final int ERROR_IO = 2;

    /**
     * onProgress (from RecoverySystem) reports verification from 0 to 100, onCopyProgress the
     * copy from 0 to 100.
     */
    public interface ProgressListener extends RecoverySystem.ProgressListener {
        void onVerifyFailed(int errorCode, Object object);
        void onCopyProgress(int progress);
        void onCopyFailed(int errorCode, Object object);
    }

    private Context mContext;

    public OtaUpgradeUtils(Context context) {
        mContext = context;
    }

    public void upgradeFromOta(String packagePath, ProgressListener listener) {
        File packageFile = new File(packagePath);
        try {
            RecoverySystem.verifyPackage(packageFile, listener, null);
        } catch (GeneralSecurityException e) {
            listener.onVerifyFailed(ERROR_INVALID_PACKAGE, e);
            return;
        } catch (IOException e) {
            listener.onVerifyFailed(ERROR_IO, e);
            return;
        }

        File cacheFile = new File(Environment.getDownloadCacheDirectory(), packageFile.getName());
        try {
            copyFile(packageFile, cacheFile, listener);
            RecoverySystem.installPackage(mContext, cacheFile);
        } catch (IOException e) {
            listener.onCopyFailed(ERROR_IO, e);
        }
    }

    private void copyFile(File from, File to, ProgressListener listener) throws IOException {
        long length = from.length();
        long copied = 0;
        int reported = -1;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                copied += n;
                int progress = (int) (copied * 100 / length);
                if (progress != reported) {
                    reported = progress;
                    listener.onCopyProgress(progress);
                }
            }
        }
    }
}
